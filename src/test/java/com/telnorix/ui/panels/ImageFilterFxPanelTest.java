/*
 * Exercises the Filter tab and filter parameter controls on the FX thread. It covers a Threshold
 * filter dropped on a frame and re-tuned by its slider, numeric input under a German locale, the
 * Global intensity operand when AND is chosen, a queued panel reset racing a new active frame,
 * statistics table cells, and building every shipped filter's properties pane. The fx helper runs
 * a Callable on the FX thread and blocks for its result. TestFrame queues images given to the
 * frame after construction, so tests can wait for filter output. Filters come from the
 * FiltersProvider singleton, which is loaded or imported only when the needed entry is missing.
 */
package com.telnorix.ui.panels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.GlobalIntensityOp;
import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.controls.parameters.NumericTextControlParameter;
import com.telnorix.ui.panels.filters.NumericTextGroupCreator;
import com.telnorix.ui.panels.platform.StatisticsFxPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * A shipped filter dropped first on the strip of the Filter tab, then tuned with its slider.
 */
class ImageFilterFxPanelTest {

	/** The program's image frame, recording the images the filter process shows. */
	static class TestFrame extends ImageInternalFrame {
		final LinkedBlockingQueue<BufferedImage> shown = new LinkedBlockingQueue<>();
		TestFrame(BufferedImage image) { super(image); }
		@Override
		public void setImage(BufferedImage image) {
			super.setImage(image);
			// shown is still null while super(image) runs, because field initializers run after
			// the super constructor. If that constructor calls setImage, the check avoids a
			// NullPointerException, and such an image is not recorded.
			if (shown != null)
				shown.add(image);
		}
	}

	/**
	 * Must not be called on the FX thread: runLater would queue the task behind the caller and get
	 * would time out. Exceptions from the callable come back wrapped in ExecutionException.
	 */
	static <T> T fx(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Reads the low byte, blue, of each pixel in row 0. The test images have equal R, G and B, so
	 * this is the grey level.
	 */
	static int[] gray(BufferedImage image) {
		int[] values = new int[image.getWidth()];
		for (int x = 0; x < values.length; x++)
			values[x] = image.getRGB(x, 0) & 0xff;
		return values;
	}

	static void startFx() {
		try {
			// startup throws IllegalStateException when the toolkit already runs, for example
			// after an earlier test in the same JVM. That case is ignored.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	@Test
	void tuningTheFirstDroppedFilterRefiltersItAndKeepsTheOriginal() throws Exception {
		startFx();
		FiltersProvider provider = FiltersProvider.getInstance();
		// The file is resolved against the working directory and imported only when no Thresholds
		// group exists, so a second test in the run does not import it twice.
		if (provider.getFilterGroups().stream().noneMatch(g -> g.getName().equals("Thresholds")))
			provider.importFilterSet(new File("filters", "thresholds.xml"));
		Filter palette = provider.getFilterGroups().stream().filter(g -> g.getName().equals("Thresholds"))
				.map(FilterGroup::getFilters).flatMap(l -> l.stream()).filter(f -> f.getLabel().equals("Threshold")).findFirst().get();

		BufferedImage original = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		int[] levels = { 50, 100, 150, 200 };
		for (int x = 0; x < 4; x++)
			original.setRGB(x, 0, levels[x] * 0x010101);
		TestFrame frame = new TestFrame(original);
		OperationManager manager = OperationManager.getInstance();
		manager.addImage(frame, original);

		ImageFilterFxPanel panel = fx(() -> {
			ImageFilterFxPanel p = new ImageFilterFxPanel();
			// applyCss has no effect on a node outside a scene, so a throwaway Scene is set up
			// before applyCss and layout.
			new Scene(new Group(p));
			p.applyCss();
			p.layout();
			return p;
		});
		manager.setActiveFrame(frame);
		// drop a palette copy on the strip, as the list's release handler does
		fx(() -> {
			// The release handler works on draggedBox, so it is set to a fresh copy and added to
			// root first, as a drag would leave them.
			panel.draggedBox = panel.copyFilterBox(panel.new FilterBox(palette));
			panel.root.getChildren().add(panel.draggedBox);
			// A primary-button release at (0,0) with no buttons held and no pick result.
			panel.mouseReleaseEvent.handle(new MouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, false, false, false, false, false, true, null));
			return null;
		});
		BufferedImage first = frame.shown.poll(10, TimeUnit.SECONDS);
		assertNotNull(first, "the dropped filter did not run");
		// Levels 50, 100, 150 and 200 give 0, 0, 255 and 255, so the default threshold splits
		// these inputs between 100 and 150.
		assertArrayEquals(new int[] { 0, 0, 255, 255 }, gray(first));

		// Entry 0 of the frame's filter list is the instance the drop created, and its own
		// controls, not the palette's, are tuned.
		Filter dropped = manager.getFiltersSubList(frame).get(0);
		fx(() -> {
			Slider slider = (Slider) dropped.getFilterPropertyParser().getGroup().lookup(".slider");
			// At 175 only the pixel at 200 stays above, giving 0, 0, 0, 255.
			slider.setValue(175);
			return null;
		});
		BufferedImage tuned = frame.shown.poll(10, TimeUnit.SECONDS);
		assertNotNull(tuned, "changing the slider did not re-filter");
		assertArrayEquals(new int[] { 0, 0, 0, 255 }, gray(tuned));
		// Starting from the first output (0, 0, 255, 255), threshold 175 would keep 255 at x=2.
		// The result 0, 0, 0, 255 plus the kept first image show re-filtering starts from the
		// original.
		assertSame(original, manager.getFirstImage(frame));
		assertSame(tuned, manager.getLastImage(frame));
	}

	/** A numeric field shown as 1,000.5 (grouping) or 1.000,5 (decimal comma) is edited further. */
	@Test
	void numericFieldTakesEditsOfValuesShownInTheDefaultLocale() throws Exception {
		startFx();
		NumericTextControlParameter parameter = new NumericTextControlParameter();
		parameter.setName("size");
		parameter.setMax(100000);
		parameter.setValue(1000.5);
		Locale locale = Locale.getDefault();
		// Germany writes 1000.5 as 1.000,5. The old default is restored in finally, so later tests
		// keep their locale even on failure.
		Locale.setDefault(Locale.GERMANY);
		try {
			TextField field = fx(() -> {
				GridPane grid = new GridPane();
				new NumericTextGroupCreator().createParameterGroup(globalIntensity(), parameter, grid, new AtomicInteger());
				// Child index 1 of the grid is taken as the text field the creator adds.
				return (TextField) grid.getChildren().get(1);
			});
			fx(() -> {
				// Appending 1 to the shown text, for example 1.000,5, gives 1.000,51, which must
				// parse back as 1000.51 and not fail on the grouping dot.
				field.setText(field.getText() + "1");
				return null;
			});
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1000.51, parameter.getValue());
	}

	/** A fractional operand turned binary keeps its whole part, and the op takes the new combination. */
	@Test
	void globalIntensitySwitchesAFractionalOperandToABinaryOperation() throws Exception {
		startFx();
		Filter filter = globalIntensity();
		TextField operand = fx(() -> (TextField) filter.getFilterPropertyParser().getGroup().lookup(".text-field"));
		fx(() -> {
			// The text is set before AND is chosen, so the switch has to convert an operand that
			// is already fractional.
			operand.setText("2.5");
			((ComboBox<?>) filter.getFilterPropertyParser().getGroup().lookup(".combo-box")).getSelectionModel()
					.select(CombineImages.Combination.AND.ordinal());
			return null;
		});
		assertEquals(CombineImages.Combination.AND, ((GlobalIntensityOp) filter.getBufferedImageOp()).getSelectedCombination());
		assertEquals("10", operand.getText());
	}

	/** A copy of the shipped Global intensity filter. */
	static Filter globalIntensity() {
		FiltersProvider provider = FiltersProvider.getInstance();
		// loadFilters runs only when the entry is missing. Callers work on what copy() returns
		// rather than the provider's own entry.
		if (provider.getFilters().stream().noneMatch(f -> f.getLabel().equals("Global intensity")))
			provider.loadFilters();
		return provider.getFilters().stream().filter(f -> f.getLabel().equals("Global intensity")).findFirst().get().copy();
	}

	/** The active frame closes and another one is made active before the FX thread resets the panel. */
	@Test
	void aFrameMadeActiveBeforeTheQueuedResetStaysActive() throws Exception {
		startFx();
		ImageFilterFxPanel panel = fx(() -> new ImageFilterFxPanel());
		OperationManager manager = OperationManager.getInstance();
		BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		TestFrame closing = new TestFrame(image);
		TestFrame next = new TestFrame(image);
		manager.addImage(closing, image);
		manager.addImage(next, image);
		// All three calls run in one FX task, so anything frameClosed queues on the FX thread runs
		// only after next is active.
		fx(() -> {
			manager.setActiveFrame(closing);
			manager.frameClosed(closing);
			manager.setActiveFrame(next);
			return null;
		});
		// Read through fx, so it runs after every task queued earlier on the FX thread, including
		// the reset.
		assertSame(next, fx(() -> panel.activeFrame));
	}

	/** Statistics rows hold their filter, and rows that turn empty show nothing. */
	@Test
	void statisticsCellsFollowTheirRows() throws Exception {
		startFx();
		// Called for its side effect of loading the shipped filters, which the table's first item
		// depends on.
		globalIntensity();
		TableView<?> table = fx(() -> {
			StatisticsFxPanel panel = new StatisticsFxPanel();
			// The height and a shown Stage give the table a real size, so layout creates cells for
			// lookupAll to find.
			panel.setNewHeightAvailable(250);
			Stage stage = new Stage();
			stage.setScene(new Scene(new Group(panel), 400, 300));
			stage.show();
			panel.layout();
			return (TableView<?>) panel.getChildrenUnmodifiable().get(0);
		});
		String first = fx(() -> ((StatisticsFxPanel.Statistics) table.getItems().get(0)).getName());
		// A cell must carry the first row's name both as its item and as its text.
		assertTrue(fx(() -> cells(table).anyMatch(c -> first.equals(c.getText()) && first.equals(c.getItem()))));
		fx(() -> {
			// After the rows are cleared and laid out again, reused cells must not keep the old
			// name as text.
			table.getItems().clear();
			table.layout();
			return null;
		});
		assertTrue(fx(() -> cells(table).allMatch(c -> c.getText() == null || c.getText().isEmpty())));
	}

	static Stream<TableCell<?, ?>> cells(TableView<?> table) {
		return table.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n);
	}

	/** Every shipped entry's properties pane builds, whatever order its parameters come in. */
	@Test
	void everyShippedFilterOpensItsPropertiesPane() throws Exception {
		startFx();
		FiltersProvider provider = FiltersProvider.getInstance();
		provider.loadFilters();
		// Groups not named here are skipped.
		List<String> shipped = List.of("Smoothing", "Edges and corners", "Thresholds", "Morphology", "Noise reduction",
				"Intensity transforms", "Colour", "Photo effects");
		for (FilterGroup group : provider.getFilterGroups()) {
			if (!shipped.contains(group.getName()))
				continue;
			for (Filter filter : group.getFilters()) {
				Filter copy = filter.copy();
				// Building the pane on a copy. Any exception, whatever the parameter order,
				// surfaces from fx as an ExecutionException and fails the test.
				fx(() -> copy.getFilterPropertyParser());
			}
		}
	}
}
