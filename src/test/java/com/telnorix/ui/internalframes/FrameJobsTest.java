package com.telnorix.ui.internalframes;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.ResizeImageUC;
import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.internalframes.applycommands.ApplyCommandsController;
import com.telnorix.ui.internalframes.combine.CombineImagesController;
import com.telnorix.ui.internalframes.dataviewer.DataViewerController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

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
        FxTestSupport.startFx();
    }

    /** Stands in for what a drop or a folder dialog hands the controller. */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static BufferedImage image(int... rgb) {
        BufferedImage image = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < rgb.length; x++) {
            image.setRGB(x, 0, rgb[x]);
        }
        return image;
    }

    @Test
    void histogramCountsEachChannelOfTheActiveImage() throws Exception {
        NewImageUC uc = new NewImageUC(image(0xFF0000, 0xFF0000, 0x00FF00, 0xFFFFFF), "known");
        OperationManager.getInstance().setActiveFrame(uc.getIif());

        HistogramIF frame = new HistogramIF();
        double[][] counts = fx(() -> new double[][]{
                frame.dataFxChart.getDataMap().get(0).getData(),
                frame.dataFxChart.getDataMap().get(1).getData(),
                frame.dataFxChart.getDataMap().get(2).getData()});

        assertTrue(frame.isFxLoaded());
        assertEquals("Histogram - known", frame.getTitle());
        assertEquals(256, counts[0].length);
        assertArrayEquals(new double[]{1, 3}, new double[]{counts[0][0], counts[0][255]});
        assertArrayEquals(new double[]{2, 2}, new double[]{counts[1][0], counts[1][255]});
        assertArrayEquals(new double[]{3, 1}, new double[]{counts[2][0], counts[2][255]});
    }

    @Test
    void combineOpensTheWeightedResultAsANewFrame() throws Exception {
        JDesktopPane desktop = new JDesktopPane();
        set(MainWindow.getInstance(), "desktop", desktop);

        FXMLLoader loader = new FXMLLoader(CombineImagesController.class.getResource("CombineImages.fxml"));
        fx(loader::load);
        CombineImagesController controller = loader.getController();
        set(controller, "imageA", image(0x64320A));
        set(controller, "imageB", image(0x0A141E));
        set(controller, "frameTitleA", "a");
        set(controller, "frameTitleB", "b");

        fx(() -> {
            ((ComboBox<String>) loader.getNamespace().get("comboBoxOperation")).getSelectionModel().select("ADD");
            ((TextField) loader.getNamespace().get("textFiledWeightB")).setText("2");
            controller.combineImages(null);
            return null;
        });

        JInternalFrame result = desktop.getAllFrames()[0];
        assertEquals("a ADD b", result.getTitle());
        // (100,50,10) + 2 * (10,20,30)
        assertEquals(0x785A46, OperationManager.getInstance().getLastImage((com.telnorix.ui.ImageInternalFrame) result).getRGB(0, 0) & 0xFFFFFF);
    }

    @Test
    void batchRunAppliesTheCommandsAndSavesEveryImage(@TempDir Path dir) throws Exception {
        File in1 = dir.resolve("p1.png").toFile(), in2 = dir.resolve("p2.png").toFile();
        ImageIO.write(image(1, 2, 3, 4), "png", in1);
        ImageIO.write(image(5, 6, 7, 8), "png", in2);
        File out = Files.createDirectory(dir.resolve("out")).toFile();

        ApplyCommandsIF frame = new ApplyCommandsIF();
        ApplyCommandsController controller = fx(() -> (ApplyCommandsController) frame.controller);
        set(controller, "filesSelected", new java.util.ArrayList<>(List.of(in1, in2)));
        set(controller, "saveDirectory", out);

        fx(() -> {
            ((ListView<Object>) frame.page.lookup("#listViewCommand")).getItems().add(new ResizeImageUC(null, 2, 3));
            ((ComboBox<?>) frame.page.lookup("#choiceBoxSaveOptions")).getSelectionModel().select(1);
            ((TextField) frame.page.lookup("#textFieldSaveOptions")).setText("_small");
            controller.applyFired(null);
            return null;
        });

        for (String name : Arrays.asList("p1_small.png", "p2_small.png")) {
            BufferedImage saved = null;
            // the batch runs on its own thread
            for (int i = 0; i < 100 && saved == null; i++) {
                Thread.sleep(100);
                try {
                    saved = ImageIO.read(new File(out, name));
                } catch (Exception notYetWritten) {
                }
            }
            assertEquals(2, saved.getWidth(), name);
            assertEquals(3, saved.getHeight(), name);
        }
    }

    @Test
    void dataViewerShowsStatisticsExportsAndClearsItsFlagOnClose(@TempDir Path dir) throws Exception {
        DataViewerIF frame = new DataViewerIF();
        assertTrue(DataProvider.getInstance().isDataViewerOpened());
        File file = dir.resolve("data.txt").toFile();

        String average = fx(() -> {
            DataProvider.getInstance().addData(new int[]{4, 1, 3}, "row");
            return ((Label) frame.page.lookup("#statAverage")).getText()
                    + "|" + ((Label) frame.page.lookup("#statMinimum")).getText();
        });
        fx(() -> {
            ((TextField) frame.page.lookup("#exportPathTextField")).setText(file.getPath());
            ((DataViewerController) frame.controller).saveTxtFired(null);
            return null;
        });

        assertEquals(String.format("%.3f", 8 / 3.0) + "|1.0 at position 2", average);
        assertEquals(String.format("%.2f\t%.2f\t%.2f", 4.0, 1.0, 3.0), Files.readString(file.toPath()));

        SwingUtilities.invokeAndWait(() -> frame.setClosed(true));
        assertFalse(DataProvider.getInstance().isDataViewerOpened());
    }

    @Test
    void dataViewerStatisticsOfTwoDimensionalSetsUseTheLastColumn() {
        // rows as the measure tools give them: Ax, Ay, Bx, By, L
        DataProvider.Data data = DataProvider.getInstance().new Data(
                new double[][]{{0, 0, 3, 4, 5}, {0, 0, 6, 8, 10}, {0, 0, 0, 3, 3}}, "distances", null);

        assertArrayEquals(new double[]{3, 2, 10, 1, 6}, new double[]{data.getDataMin(), data.getDataMinIndex(),
                data.getDataMax(), data.getDataMaxIndex(), data.getAverage()});
        assertEquals(Math.sqrt(26 / 3.0), data.getDeviation(), 1e-9);
    }
}
