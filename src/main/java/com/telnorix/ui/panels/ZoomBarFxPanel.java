/*
 * Status-bar row showing the pointer's pixel X and Y and the zoom percentage. Three integer
 * properties are bound both ways to labels through an integer NumberFormat, so setting a property
 * rewrites its label text. The setters post their updates with Platform.runLater, so callers on
 * any thread change the labels on the FX thread. A shared instance comes from getInstance,
 * although the constructor is also public.
 */
package com.telnorix.ui.panels;

import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class ZoomBarFxPanel extends Parent {
    private Logger logger = Logger.getLogger(this.getClass());
    private final IntegerProperty xProperty = new SimpleIntegerProperty(0);
    private final IntegerProperty yProperty = new SimpleIntegerProperty(0);
    private final IntegerProperty zoomProperty = new SimpleIntegerProperty(0);

    /**
     * Holder idiom: SINGLETONINSTANCE is built the first time getInstance touches this class, and
     * class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {

        public static final ZoomBarFxPanel SINGLETONINSTANCE = new ZoomBarFxPanel();

    }

    public static ZoomBarFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    public ZoomBarFxPanel() {
        Label xCoordinate = new Label("0");
        Label yCoordinate = new Label("0");
        Label zoom = new Label();
        // getIntegerInstance follows the default locale, so grouping separators can appear, e.g.
        // 1234 shows as "1,234" in an English locale.
        Bindings.bindBidirectional(xCoordinate.textProperty(), xProperty, NumberFormat.getIntegerInstance());
        Bindings.bindBidirectional(yCoordinate.textProperty(), yProperty, NumberFormat.getIntegerInstance());
        Bindings.bindBidirectional(zoom.textProperty(), zoomProperty, NumberFormat.getIntegerInstance());


        HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.getChildren().addAll(new Label("X:"), xCoordinate, new Label("Y:"),
                yCoordinate, new Label("Zoom:"), zoom, new Label("%"));

        getChildren().add(hBox);
    }

    /**
     * Both coordinates are set inside one posted task, so the labels change together in a single
     * FX pulse.
     */
    public void setCurrentPixelPosition(int x, int y) {
        Platform.runLater(() -> {
            xProperty.setValue(x);
            yProperty.setValue(y);
        });


    }

    /**
     * The value is shown as a whole percentage followed by the "%" label, e.g. 150 reads "Zoom:
     * 150 %".
     */
    public void setZoom(int zoom) {
        Platform.runLater(() -> zoomProperty.setValue(zoom));
    }

}
