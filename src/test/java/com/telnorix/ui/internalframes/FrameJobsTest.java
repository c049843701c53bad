/*
 * Tests each tool window: the histogram, combining two images, batch applying saved commands, and
 * the data viewer. Each test builds the window, puts its inputs straight into private controller
 * fields by reflection, and calls handler methods on the FX thread through FxTestSupport.fx.
 * Results come back through OperationManager, a JDesktopPane swapped into MainWindow, files under
 * a TempDir, DataProvider, and the AppConfig preferences. These singletons keep their state
 * between tests, so each test replaces the state it later reads.
 */
package com.telnorix.ui.internalframes;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddFilterUC;
import com.telnorix.manager.commands.AddShippedFilterTest;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.ResizeImageUC;
import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.services.AppConfig;
import com.telnorix.services.FiltersProvider;
import com.telnorix.services.ToolsProvider;
import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.internalframes.applycommands.ApplyCommandsController;
import com.telnorix.ui.internalframes.combine.CombineImagesController;
import com.telnorix.ui.internalframes.dataviewer.DataViewerController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per frame job: histogram, combine, batch apply and data viewer.
 */
class FrameJobsTest {

    @BeforeAll
    static void startFx() {
        // FX must be running before any window loads FXML or builds FX nodes.
        FxTestSupport.startFx();
    }

    /** Stands in for what a drop or a folder dialog hands the controller. */
    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField only searches the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException if the name is missing; setAccessible allows private fields.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static BufferedImage image(int... rgb) {
        // Builds a strip one pixel high with one pixel per argument, so image(1, 2, 3, 4) is 4 by
        // 1.
        BufferedImage image = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < rgb.length; x++) {
            image.setRGB(x, 0, rgb[x]);
        }
        return image;
    }

    @Test
    void histogramCountsEachChannelOfTheActiveImage() throws Exception {
        NewImageUC uc = new NewImageUC(image(0xFF0000, 0xFF0000, 0x00FF00, 0xFFFFFF), "known");
        // The histogram window reads the active frame, so the active frame is set before the
        // window is built.
        OperationManager.getInstance().setActiveFrame(uc.getIif());

        HistogramIF frame = new HistogramIF();
        // The chart data is read on the FX thread, which owns the chart.
        double[][] counts = fx(() -> new double[][]{
                frame.dataFxChart.getDataMap().get(0).getData(),
                frame.dataFxChart.getDataMap().get(1).getData(),
                frame.dataFxChart.getDataMap().get(2).getData()});

        assertTrue(frame.isFxLoaded());
        // The title is "Histogram - " followed by the active frame's title.
        assertEquals("Histogram - known", frame.getTitle());
        assertEquals(256, counts[0].length);
        // Pixels are red, red, green and white. Red is 0 only in the green pixel (1) and 255 in
        // the other three (3).
        assertArrayEquals(new double[]{1, 3}, new double[]{counts[0][0], counts[0][255]});
        // Green is 0 in the two red pixels and 255 in the green and white ones, giving 2 and 2.
        assertArrayEquals(new double[]{2, 2}, new double[]{counts[1][0], counts[1][255]});
        // Blue is 0 in red, red and green (3) and 255 only in white (1).
        assertArrayEquals(new double[]{3, 1}, new double[]{counts[2][0], counts[2][255]});
    }

    @Test
    void combineOpensTheWeightedResultAsANewFrame() throws Exception {
        // A fresh desktop pane means the combine result is the only frame on it.
        JDesktopPane desktop = new JDesktopPane();
        set(MainWindow.getInstance(), "desktop", desktop);

        FXMLLoader loader = new FXMLLoader(CombineImagesController.class.getResource("CombineImages.fxml"));
        // FXML is loaded on the FX thread; getController is only usable after load.
        fx(loader::load);
        CombineImagesController controller = loader.getController();
        set(controller, "imageA", image(0x64320A));
        set(controller, "imageB", image(0x0A141E));
        set(controller, "frameTitleA", "a");
        set(controller, "frameTitleB", "b");

        fx(() -> {
            ((ComboBox<String>) loader.getNamespace().get("comboBoxOperation")).getSelectionModel().select("ADD");
            ((TextField) loader.getNamespace().get("textFiledWeightB")).setText("2");
            // The handler ignores nothing it needs from its event argument here, so it is called
            // with null.
            controller.combineImages(null);
            return null;
        });

        // The new frame is taken from the injected desktop, the only place the controller adds it.
        JInternalFrame result = desktop.getAllFrames()[0];
        assertEquals("a ADD b", result.getTitle());
        // (100,50,10) + 2 * (10,20,30)
        assertEquals(0x785A46, OperationManager.getInstance().getLastImage((com.telnorix.ui.ImageInternalFrame) result).getRGB(0, 0) & 0xFFFFFF);
    }

    /** A file dropped on a view is refused; with a view left empty, Combine opens nothing. */
    @Test
    void combineTakesOnlyDroppedFramesAndWaitsForBoth(@TempDir Path dir) throws Exception {
        JDesktopPane desktop = new JDesktopPane();
        set(MainWindow.getInstance(), "desktop", desktop);
        FXMLLoader loader = new FXMLLoader(CombineImagesController.class.getResource("CombineImages.fxml"));
        fx(loader::load);
        CombineImagesController controller = loader.getController();
        ImageView viewB = (ImageView) loader.getNamespace().get("imageViewB");
        set(controller, "imageA", image(0x64320A));
        File file = dir.resolve("file.png").toFile();
        ImageIO.write(image(0x0A141E), "png", file);

        // Records the view's starting image so the test can prove the drop did not replace it.
        Image empty = viewB.getImage();
        DragEvent drop = fx(() -> {
            // The dragboard is built through JavaFX internal helpers, because a DragEvent needs a
            // dragboard carrying the file list.
            Dragboard files = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            files.setContent(Map.of(DataFormat.FILES, List.of(file)));
            DragEvent event = new DragEvent(DragEvent.DRAG_DROPPED, files, 5, 5, 5, 5, TransferMode.COPY, null, null, null);
            // The view's own drop handler is called directly, then Combine runs with imageB never
            // set.
            viewB.getOnDragDropped().handle(event);
            controller.combineImages(null);
            return event;
        });

        // Refusing the drop leaves it incomplete, the view's image unchanged, and the desktop
        // without frames.
        assertFalse(drop.isDropCompleted());
        assertSame(empty, viewB.getImage());
        assertEquals(0, desktop.getAllFrames().length);
    }

    @Test
    void batchRunAppliesTheCommandsAndSavesEveryImage(@TempDir Path dir) throws Exception {
        File in1 = dir.resolve("p1.png").toFile(), in2 = dir.resolve("p2.png").toFile();
        ImageIO.write(image(1, 2, 3, 4), "png", in1);
        ImageIO.write(image(5, 6, 7, 8), "png", in2);
        // Results are saved into their own subfolder, so they cannot be confused with the inputs.
        File out = Files.createDirectory(dir.resolve("out")).toFile();

        ApplyCommandsIF frame = new ApplyCommandsIF();
        // The controller is read on the FX thread, where the window creates it.
        ApplyCommandsController controller = fx(() -> (ApplyCommandsController) frame.controller);
        set(controller, "filesSelected", new java.util.ArrayList<>(List.of(in1, in2)));
        set(controller, "saveDirectory", out);

        fx(() -> {
            // the resize filters the frame again: the batch saves only once the Invert has been reapplied
            ((ListView<Object>) frame.page.lookup("#listViewCommand")).getItems().addAll(new AddFilterUC(null,
                    AddShippedFilterTest.shippedFilter("intensity.xml", "Intensity transforms", "Invert").copy()), new ResizeImageUC(null, 2, 3));
            ((ComboBox<?>) frame.page.lookup("#choiceBoxSaveOptions")).getSelectionModel().select(1);
            ((TextField) frame.page.lookup("#textFieldSaveOptions")).setText("_small");
            controller.applyFired(null);
            return null;
        });

        for (String name : Arrays.asList("p1_small.png", "p2_small.png")) {
            BufferedImage saved = null;
            // the batch runs on its own thread
            for (int i = 0; i < 100 && (saved == null || saved.getWidth() != 2); i++) {
                Thread.sleep(100);
                try {
                    saved = ImageIO.read(new File(out, name));
                } catch (Exception notYetWritten) {
                }
            }
            assertEquals(2, saved.getWidth(), name);
            assertEquals(3, saved.getHeight(), name);
            // The inputs only had values in the blue byte, so red and green start at 0 and read
            // 0xFF after Invert; the blue byte is left out of the comparison.
            assertEquals(0xFFFF00, saved.getRGB(1, 2) & 0xFFFF00, name);
        }
    }

    private static void writeCommandList(File file, List<?> commands) throws Exception {
        // The whole list is written as one object, and try-with-resources closes the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(commands);
        }
    }

    /** A command list as Merge commands writes it is read whole; a file holding other classes is refused. */
    @Test
    void batchReadsTheCommandListsTheProgramWritesAndNoOtherClasses(@TempDir Path dir) throws Exception {
        RunningApplication.desktop();
        NewImageUC uc = new NewImageUC(image(1, 2, 3, 4), "commands");
        ImageInternalFrame iif = uc.getIif();
        // Executing the new-image command on the event thread opens the frame; the loop then waits
        // up to 200 * 100 ms for it to show.
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().executeCommand(iif, uc));
        for (int i = 0; i < 200 && !iif.isShowing(); i++) {
            Thread.sleep(100);
        }
        // Adds the first Smoothing filter and a GRID tool, so the history holds a new image, a
        // filter and a tool.
        SwingUtilities.invokeAndWait(() -> {
            OperationManager.getInstance().executeCommand(iif, new AddFilterUC(iif, FiltersProvider.getInstance()
                    .getFilterGroups().stream().filter(g -> g.getName().equals("Smoothing")).findFirst().get().getFilters().get(0).copy()));
            OperationManager.getInstance().executeCommand(iif,
                    new AddToolUC(iif, ToolsProvider.getInstance().getToolComponent(iif, "GRID")));
        });
        // Copies the history so the list written to disk does not change with later commands.
        List<UndoableCommand> history = new ArrayList<>(OperationManager.getInstance().getCommandHistory(iif));
        File merged = dir.resolve("merged.wcm").toFile(), other = dir.resolve("other.wcm").toFile();
        writeCommandList(merged, history);
        // This list also holds a Date, which is not one of the program's command classes.
        writeCommandList(other, new ArrayList<>(List.of(new ResizeImageUC(null, 2, 3), new Date(0))));

        ApplyCommandsIF frame = new ApplyCommandsIF();
        ApplyCommandsController controller = fx(() -> (ApplyCommandsController) frame.controller);
        ListView<?> commands = fx(() -> (ListView<?>) frame.page.lookup("#listViewCommand"));
        // Opens the merged list first and the other file second, each through a chooser that
        // returns that file.
        for (File file : List.of(merged, other)) {
            set(controller, "fileChooser", new WFileChooserDecorator() {
                @Override
                public File showOpenDialog() {
                    return file;
                }
            });
            fx(() -> {
                controller.browseCommandFired(null);
                return null;
            });
        }

        // The view still shows the merged list's size and path after the second file, so the
        // refused file changed neither.
        assertEquals(Arrays.asList(history.size(), merged.getPath()), fx(() -> Arrays.asList(commands.getItems().size(),
                ((TextField) frame.page.lookup("#textFieldCommand")).getText())));
    }

    /** Step 2: Previous from step 3 comes back with Next on; clearing the name shows every image again. */
    @Test
    void wizardGoesBackAndForthAndCountsTheImagesTheNameLets(@TempDir Path dir) throws Exception {
        // Three one-pixel files, of which only one name starts with "b".
        for (String name : Arrays.asList("apple.png", "banana.png", "cherry.png")) {
            ImageIO.write(image(1), "png", dir.resolve(name).toFile());
        }
        ApplyCommandsIF frame = new ApplyCommandsIF();
        ApplyCommandsController controller = fx(() -> (ApplyCommandsController) frame.controller);
        set(controller, "directory", dir.toFile());

        List<String> seen = fx(() -> {
            ((ListView<Object>) frame.page.lookup("#listViewCommand")).getItems().add(new ResizeImageUC(null, 2, 3));
            // Two Next calls reach step 3, and one Previous call comes back to step 2, where the
            // Next button is checked.
            controller.nextFired(null);
            controller.nextFired(null);
            controller.previousFired(null);
            ((ComboBox<String>) frame.page.lookup("#choiceBoxNameOptions")).getSelectionModel().select("Starts with");
            TextField name = (TextField) frame.page.lookup("#textFieldFilterName");
            Label count = (Label) frame.page.lookup("#labelNumberOfFiles");
            // The count label is read right after each text change, showing 1 match for "b" and
            // all 3 once the field is cleared.
            name.setText("b");
            String filtered = count.getText();
            name.setText("");
            return Arrays.asList(String.valueOf(((Button) frame.page.lookup("#buttonNext")).isDisabled()), filtered, count.getText());
        });

        assertEquals(Arrays.asList("false", "1", "3"), seen);
    }

    /** Restores the style the frames show, and waits until the frames have heard of it. */
    private static void restyle(Preferences preferences) throws Exception {
        // The latch is released by a listener on the same preferences, the one this helper adds.
        CountDownLatch delivered = new CountDownLatch(1);
        PreferenceChangeListener last = event -> delivered.countDown();
        preferences.addPreferenceChangeListener(last);
        // Writes back the current style (or "default"), so the test changes no setting yet still
        // triggers a change event.
        preferences.put("Style", preferences.get("Style", "default"));
        // Preference change events arrive on a separate thread, so the helper waits up to 20
        // seconds for this one.
        assertTrue(delivered.await(20, TimeUnit.SECONDS));
        preferences.removePreferenceChangeListener(last);
        // An empty task through fx runs after anything the frames queued on the FX thread before
        // it.
        fx(() -> null);
    }

    /** An open frame takes a new style on the FX thread; a closed frame no longer hears of it. */
    @Test
    void framesFollowTheStyleOnTheFxThreadUntilClosed() throws Exception {
        Preferences preferences = AppConfig.getInstance().getPreferences();
        CombineImagesIF frame = new CombineImagesIF();
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        fx(() -> {
            // Records, for each change to the stylesheet list, whether it ran on the FX thread.
            frame.page.getStylesheets().addListener((ListChangeListener<String>) change
                    -> onFxThread.add(Platform.isFxApplicationThread()));
            return null;
        });

        restyle(preferences);
        // Set.of(true) needs at least one change, and every change must have been on the FX
        // thread.
        assertEquals(Set.of(true), Set.copyOf(onFxThread));

        SwingUtilities.invokeAndWait(() -> frame.setClosed(true));
        onFxThread.clear();
        restyle(preferences);
        // After the frame is closed, restyling must cause no stylesheet change at all.
        assertEquals(List.of(), onFxThread);
    }

    @Test
    void dataViewerShowsStatisticsExportsAndClearsItsFlagOnClose(@TempDir Path dir) throws Exception {
        DataViewerIF frame = new DataViewerIF();
        // Building the window sets the shared opened flag, and closing the window must clear it
        // again.
        assertTrue(DataProvider.getInstance().isDataViewerOpened());
        File file = dir.resolve("data.txt").toFile();

        String average = fx(() -> {
            // Average of 4, 1 and 3 is 8 / 3; the minimum 1 at index 1 is shown as position 2.
            DataProvider.getInstance().addData(new int[]{4, 1, 3}, "row");
            return ((Label) frame.page.lookup("#statAverage")).getText()
                    + "|" + ((Label) frame.page.lookup("#statMinimum")).getText();
        });
        fx(() -> {
            ((TextField) frame.page.lookup("#exportPathTextField")).setText(file.getPath());
            ((DataViewerController) frame.controller).saveTxtFired(null);
            return null;
        });

        // String.format uses the default locale, as the expected label text does.
        assertEquals(String.format("%.3f", 8 / 3.0) + "|1.0 at position 2", average);
        // The export writes one tab-separated row of two-decimal values, with no trailing newline.
        assertEquals(String.format("%.2f\t%.2f\t%.2f", 4.0, 1.0, 3.0), Files.readString(file.toPath()));

        SwingUtilities.invokeAndWait(() -> frame.setClosed(true));
        assertFalse(DataProvider.getInstance().isDataViewerOpened());
    }

    @Test
    void dataViewerStatisticsOfTwoDimensionalSetsUseTheLastColumn() {
        // rows as the measure tools give them: Ax, Ay, Bx, By, L
        DataProvider.Data data = DataProvider.getInstance().new Data(
                new double[][]{{0, 0, 3, 4, 5}, {0, 0, 6, 8, 10}, {0, 0, 0, 3, 3}}, "distances", null);

        // Statistics use the last column 5, 10 and 3: min 3 at index 2, max 10 at index 1, average
        // 18 / 3 = 6.
        assertArrayEquals(new double[]{3, 2, 10, 1, 6}, new double[]{data.getDataMin(), data.getDataMinIndex(),
                data.getDataMax(), data.getDataMaxIndex(), data.getAverage()});
        // The differences from 6 are -1, 4 and -3; their squares sum to 26, and dividing by 3
        // gives the variance.
        assertEquals(Math.sqrt(26 / 3.0), data.getDeviation(), 1e-9);
    }
}
