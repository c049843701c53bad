/*
 * Color picker built on a palette image: moving the mouse over the image reads the pixel under the
 * pointer and makes it the current color. The palette is loaded twice from the same resource, once
 * as an AWT BufferedImage for pixel lookups and once as a JavaFX Image for display, so a mouse
 * position maps to the pixel shown there. setColor is the one place that writes the shared
 * selectedColor property, fills the swatch and sets the three 0..255 value labels.
 */
package com.telnorix.ui.panels;

import com.telnorix.services.AppConfig;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.beans.property.ObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ColorPickerContextFxPanel extends Parent {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Source for pixel lookups; stays null if reading fails, and picking then does nothing.
     */
    private BufferedImage dst = null;

    private final Label rLabel = new Label();
    private final Label gLabel = new Label();
    private final Label bLabel = new Label();
    private final Rectangle rect = new Rectangle(20.0, 20.0);

    private ObjectProperty<Color> selectedColor;

    /**
     * Builds the panel first, then seeds it from initialColor; for example a red component of 0.5
     * becomes round(127.5) = 128.
     */
    public ColorPickerContextFxPanel(ObjectProperty<Color> selectedColor, Color initialColor) {
        this(selectedColor);
        // Color components are in 0..1, setColor expects 0..255.
        setColor((int) Math.round(initialColor.getRed() * 255), (int) Math.round(initialColor.getGreen() * 255),
                (int) Math.round(initialColor.getBlue() * 255));
    }

    public ColorPickerContextFxPanel(ObjectProperty<Color> selectedColor) {
        this.selectedColor = selectedColor;

        // If reading fails, the exception is only logged and the mouse handler below skips every
        // event.
        try {
            dst = ImageIO.read(this.getClass().getResourceAsStream("/com/telnorix/resources/color_picker.png"));
            Graphics2D g2 = dst.createGraphics();
            g2.drawImage(dst, null, null);
            g2.dispose();
        } catch (Exception ex) {
            logger.error(ex);
        }

        rect.setStroke(Color.BLACK);
        // Red until a color is picked or set by the other constructor.
        rect.setFill(Color.RED);

        rLabel.setStyle("-fx-text-fill: white;");
        gLabel.setStyle("-fx-text-fill: white;");
        bLabel.setStyle("-fx-text-fill: white;");

        Image image = new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/color_picker.png"));
        ImageView imv = new ImageView(image);
        imv.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(final MouseEvent evt) {
                if (dst != null) {
                    // The event coordinates are relative to the ImageView and are truncated to int
                    // to index dst directly, so the view must show the image at its natural size,
                    // unscaled.
                    int pixel = dst.getRGB((int) evt.getX(), (int) evt.getY());
                    // getRGB returns packed ARGB; shifting and masking extracts each 8-bit
                    // channel, e.g. 0xFF336699 gives r = 51, g = 102, b = 153.
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    setColor(r, g, b);
                }
            }
        });

        Label redLabel = new Label("Red: ");
        redLabel.setStyle("-fx-text-fill: white;");
        Label greenLabel = new Label("Green: ");
        greenLabel.setStyle("-fx-text-fill: white;");
        Label blueLabel = new Label("Blue: ");
        blueLabel.setStyle("-fx-text-fill: white;");

        GridPane grid = new GridPane();
        // The image spans rows 0 to 3 of column 0; the swatch and the three name and value label
        // pairs stack in columns 1 and 2.
        grid.add(imv, 0, 0, 1, 4);
        grid.add(rect, 1, 0);
        grid.add(redLabel, 1, 1);
        grid.add(rLabel, 2, 1);
        grid.add(greenLabel, 1, 2);
        grid.add(gLabel, 2, 2);
        grid.add(blueLabel, 1, 3);
        grid.add(bLabel, 2, 3);
        GridPane.setValignment(blueLabel, VPos.TOP);
        GridPane.setValignment(bLabel, VPos.TOP);
        this.getChildren().add(grid);

        // Replaces any existing stylesheets with the application's configured style path.
        this.getStylesheets().clear();
        this.getStylesheets().add(AppConfig.getInstance().getStylePath());

    }

    private void setColor(int r, int g, int b) {
        // The property is written first and the swatch is filled from it, so both show the same
        // color.
        selectedColor.setValue(Color.rgb(r, g, b));
        rect.setFill(selectedColor.get());
        rLabel.setText("" + r);
        gLabel.setText("" + g);
        bLabel.setText("" + b);
    }

}
