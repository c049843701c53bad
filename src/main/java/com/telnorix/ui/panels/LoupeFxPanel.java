/*
 * Shows a magnified grid of the pixels around the current position in the active image, with the
 * centre pixel's value and the minimum, maximum and average of red, green, blue and luminance over
 * the block. The base panel hands in the current image through updateImage, and
 * setCurrentPixelPosition moves the centre; both redraw through drawShapes, which does its work on
 * the FX application thread. The block width comes from the radius field (width = 2 × radius + 1).
 * The position is offset by the "FirstPixelValue" preference, so coordinates that start at 1 map
 * to index 0. One shared instance is built on first use by the holder class.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.services.AppConfig;
import com.telnorix.ui.tools.WFxUtils;

import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class LoupeFxPanel extends FrameDependentFxPanel {
    private Logger logger = Logger.getLogger(getClass());

//encapsulates the Singleton Holder idiom
    private static class SingletonHolder {
        /**
         * The JVM initialises the holder class once, on the first getInstance call, so the panel
         * is built lazily and only once.
         */
        public static final LoupeFxPanel SINGLETONINSTANCE = new LoupeFxPanel();
    }

    //singleton pattern
    public static LoupeFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    /**
     * Zero-based image indices of the block centre, already reduced by shift in
     * setCurrentPixelPosition.
     */
    private int x;  //current pixel position
    private int y;
    private Image currentImage;
    /**
     * Pixels per side of the sampled block. The radius field only ever sets it to an odd 2r + 1,
     * so a single centre cell exists; the default of 9 matches the field's initial radius of 4.
     */
    private int blockWidth = 9;
    private int shift = 0;  //the offset pixels for loupe origin

    private GraphicsContext gc;

    /**
     * The four statistic arrays are reused by every redraw and reset at the start of drawShapes.
     * They are written and read only inside the FX-thread task.
     */
    private final int redChannelData[] = new int[4];     // 0 - value, 1 - minimum, 2 - maximum, 3- average
    private final int greenChannelData[] = new int[4];
    private final int blueChannelData[] = new int[4];
    private final int luminance[] = new int[4];

    private final Label redValue = new Label("0");
    private final Label redMinimum = new Label("0");
    private final Label redMaximum = new Label("0");
    private final Label redAverage = new Label("0");
    private final Label greenValue = new Label("0");
    private final Label greenMinimum = new Label("0");
    private final Label greenMaximum = new Label("0");
    private final Label greenAverage = new Label("0");
    private final Label blueValue = new Label("0");
    private final Label blueMinimum = new Label("0");
    private final Label blueMaximum = new Label("0");
    private final Label blueAverage = new Label("0");
    private final Label luminanceValue = new Label("0");
    private final Label luminanceMinimum = new Label("0");
    private final Label luminanceMaximum = new Label("0");
    private final Label luminanceAverage = new Label("0");

    private LoupeFxPanel() {
        init();
        // The preference is stored as a double and truncated here. The default of 1 makes position
        // (1,1) map to pixel (0,0).
        shift = (int) AppConfig.getInstance().getPreferences().getDouble("FirstPixelValue", 1);
        // Keeps shift in step with later edits to the same preference, so the next
        // setCurrentPixelPosition uses the new offset.
        AppConfig.getInstance().getPreferences().addPreferenceChangeListener(new PreferenceChangeListener() {
            @Override
            public void preferenceChange(PreferenceChangeEvent evt) {
                // A non-numeric or removed (null) new value is ignored, so shift keeps its previous value.
                if (evt.getKey().equals("FirstPixelValue") && evt.getNewValue() != null) {
                    try {
                        shift = (int) Double.parseDouble(evt.getNewValue());
                    } catch (NumberFormatException ex) {
                    }
                }
            }
        });
    }

    @Override
    protected void updateImage(ImageFrame imageFrame) {
        // Always shows the frame's latest processed image, converted to an FX image, and redraws
        // at the existing position.
        currentImage = SwingFXUtils.toFXImage(OperationManager.getInstance().getLastImage(imageFrame), null);
        drawShapes();
    }

    @Override
    protected void noImageOpened() {
        // With no image, drawShapes skips all drawing, so the canvas and labels keep whatever they
        // last showed.
        currentImage = null;
    }

    private void init() {
        // The 150 × 150 size is repeated literally in drawShapes for clearing and cell sizing, so
        // both places must change together.
        Canvas canvas = new Canvas(150, 150);
        gc = canvas.getGraphicsContext2D();

        GridPane grid = new GridPane();
        grid.setStyle("-fx-padding: 5;");
        grid.setHgap(5);
        grid.setVgap(3);

        // The canvas spans column 0 across rows 0 to 5, beside the whole table and the radius row.
        grid.add(canvas,0,0,1,6);
        grid.add(new Label("Channel"),1,0);

        grid.add(new Label("Red"),1,1);
        grid.add(new Label("Green"),1,2);
        grid.add(new Label("Blue"),1,3);
        grid.add(new Label("Lumin."),1,4);

        grid.add(new Label("Val."),2,0);
        grid.add(new Label("Min."),3,0);
        grid.add(new Label("Max."),4,0);
        grid.add(new Label("Avg."),5,0);

        grid.add(redValue,2,1);        grid.add(redMinimum,3,1);    grid.add(redMaximum,4,1);    grid.add(redAverage,5,1);
        grid.add(greenValue,2,2);    grid.add(greenMinimum,3,2);    grid.add(greenMaximum,4,2);    grid.add(greenAverage,5,2);
        grid.add(blueValue,2,3);    grid.add(blueMinimum,3,3);    grid.add(blueMaximum,4,3);    grid.add(blueAverage,5,3);
        grid.add(luminanceValue,2,4);    grid.add(luminanceMinimum,3,4);    grid.add(luminanceMaximum,4,4);    grid.add(luminanceAverage,5,4);


        TextField textField = new TextField();
        textField.setText("4");
        textField.setPrefWidth(40);
        textField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNaturalNumericFilter());
        // Maps the typed radius to an odd block width, e.g. "4" gives 9 and "7" gives 15. The key
        // filter limits what may be typed.
        textField.textProperty().addListener((observable, oldValue, newValue) -> blockWidth = Integer.parseInt(newValue) * 2 + 1);

        HBox hBox = new HBox();
        hBox.setSpacing(8);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.getChildren().addAll(new Label("Block radius:"),textField);
        // The radius row spans columns 1 to 5 under the table.
        grid.add(hBox,1,5, 5,1);

        //add grid and controls to the panel
        getChildren().add(grid);
    }

    private void drawShapes() {
        // Canvas and label updates must happen on the FX thread. The task reads x, y and
        // blockWidth when it runs, so it uses the latest values.
        Platform.runLater(() -> {
            if (currentImage != null) {
                gc.clearRect(0, 0, 150, 150);
                // Cells stretch to fill the canvas, e.g. a width of 9 gives about 16.67 canvas
                // pixels per image pixel.
                double blockSize = 150d / blockWidth;
                // top-left pixel of the block centred on the current position
                int startX = x - blockWidth / 2;
                // Example: blockWidth 9 and x = 100 give startX = 96, so the block covers columns
                // 96 to 104 and the centre falls at i = 4.
                int startY = y - blockWidth / 2;

                // The extremes start at the opposite limits, so the first pixel read replaces
                // both. The sums restart from zero.
                redChannelData[1] = Integer.MAX_VALUE;    greenChannelData[1] = Integer.MAX_VALUE;    blueChannelData[1] = Integer.MAX_VALUE;    luminance[1] = Integer.MAX_VALUE;
                redChannelData[2] = Integer.MIN_VALUE;    greenChannelData[2] = Integer.MIN_VALUE;    blueChannelData[2] = Integer.MIN_VALUE;    luminance[2] = Integer.MIN_VALUE;
                redChannelData[3] = 0;                    greenChannelData[3] = 0;                    blueChannelData[3] = 0;                    luminance[3] = 0;

                int valueAdded = 0;
                int r=0, g=0, b=0, lum =0 ;
                for (int i = 0; i < blockWidth; i++) {
                    for (int j = 0; j < blockWidth; j++) {
                        try {
                            // A read that fails, such as one for a cell outside the image, jumps
                            // to the catch. That cell is painted black and left out of every
                            // statistic.
                            gc.setFill(currentImage.getPixelReader().getColor(startX+i, startY+j));
                            //get color components
                            int argb = currentImage.getPixelReader().getArgb(startX + i, startY + j);
                            // Unpacks the 8-bit channels from the packed ARGB int; alpha is
                            // ignored.
                            r = (argb >> 16) & 0xFF;
                            g = (argb >> 8) & 0xFF;
                            b = argb & 0xFF;
                            // Uses the ITU-R BT.601 luma weights, e.g. pure red (255,0,0) gives
                            // 76.245, which rounds to 76.
                            lum = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                            //the minimum values
                            if (r < redChannelData[1]) redChannelData[1] = r;           if (g < greenChannelData[1]) greenChannelData[1] = g;
                            if (b < blueChannelData[1]) blueChannelData[1] = b;         if (lum < luminance[1]) luminance[1] = lum;
                            //the maximum values
                            if (r > redChannelData[2]) redChannelData[2] = r;           if (g > greenChannelData[2]) greenChannelData[2] = g;
                            if (b > blueChannelData[2]) blueChannelData[2] = b;         if (lum > luminance[2]) luminance[2] = lum;
                            //the accumulator for average values
                            redChannelData[3] += r;             greenChannelData[3] += g;
                            blueChannelData[3] += b;            luminance[3] += lum;
                            // Counts only pixels actually read, so averages near the image edge
                            // cover just the in-image part of the block.
                            valueAdded++;

                        } catch (Exception ex) {
                            gc.setFill(Color.BLACK);
                        }
                        // Every cell is filled, whether it was read or not, so the grid always
                        // covers the whole canvas.
                        gc.fillRect(i * blockSize, j * blockSize, blockSize, blockSize);

                        // Only the cell where i and j both equal blockWidth / 2 is the centre; it
                        // gets a yellow outline and supplies the "Val." column. All other cells
                        // get dark grey.
                        if (i == blockWidth / 2 && i == j) {    // the center position
                            gc.setStroke(Color.rgb(255, 255, 0));
                            redChannelData[0] = r;  greenChannelData[0] = g;    blueChannelData[0] = b;
                            luminance[0] = lum;
                        } else {
                            gc.setStroke(Color.rgb(25, 25, 25));
                        }
                        gc.setLineWidth(1);
                        gc.strokeRect(i * blockSize, j * blockSize, blockSize, blockSize);
                    }
                }
                // When the whole block lies outside the image nothing was read, and the labels
                // keep their previous numbers.
                if (valueAdded > 0) {
                    //compute the average
                    redChannelData[3] /= valueAdded;  greenChannelData[3] /= valueAdded; blueChannelData[3] /= valueAdded; luminance[3] /= valueAdded;
                    //update label data
                    redValue.setText("" + redChannelData[0]);redMinimum.setText("" + redChannelData[1]);redMaximum.setText("" + redChannelData[2]);redAverage.setText("" + redChannelData[3]);
                    greenValue.setText("" + greenChannelData[0]);greenMinimum.setText("" + greenChannelData[1]);greenMaximum.setText("" + greenChannelData[2]);greenAverage.setText("" + greenChannelData[3]);
                    blueValue.setText("" + blueChannelData[0]);blueMinimum.setText("" + blueChannelData[1]);blueMaximum.setText("" + blueChannelData[2]);blueAverage.setText("" + blueChannelData[3]);
                    luminanceValue.setText("" + luminance[0]);luminanceMinimum.setText("" + luminance[1]);luminanceMaximum.setText("" + luminance[2]);luminanceAverage.setText("" + luminance[3]);
                }

            }
        });
    }

    public void setCurrentPixelPosition(int x, int y) {
        // Converts from the displayed coordinate system to indices, e.g. with shift 1, position
        // (1,1) becomes (0,0).
        this.x = x-shift;//toolbox default coordinate system starts at (1;1)
        this.y = y-shift;
        drawShapes();
    }
}
