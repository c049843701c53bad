/*
 * Shows a point cloud component as an icon, a title and a live point count, laid out in a
 * three-column grid with the same widths as the edge panels. A listener on the component rewrites
 * the count label on the JavaFX application thread whenever a "numberOfPoints" event arrives, and
 * other property names are ignored.
 */
package com.telnorix.ui.panels.injection.edges;

import com.telnorix.ui.components.PointCloudComponent;
import com.telnorix.ui.panels.MeasureFxPanel;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.beans.PropertyChangeEvent;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import org.apache.log4j.Logger;

public class PointCloudFxUIGroup implements InjectableFxUIGroup {
    private Logger logger = Logger.getLogger(this.getClass());

    protected Group group = new Group();
    private Label numberOfPointsLabel = new Label();
    protected PointCloudComponent component = null;

    public PointCloudFxUIGroup(PointCloudComponent component){
        this.component = component;
        init();
    }

    protected void init(){
        // The icon is loaded as a classpath resource through MeasureFxPanel's class, using an
        // absolute resource path.
        Image labelImage = new javafx.scene.image.Image(MeasureFxPanel.class.getResourceAsStream("/com/telnorix/resources/icons/pointcloud.png"));
        ImageView iconImageView = new ImageView(labelImage);

        GridPane gridpane = new GridPane();
        gridpane.setMaxWidth(MAXWIDTH);
        gridpane.getColumnConstraints().add(new ColumnConstraints(40));
        gridpane.getColumnConstraints().add(new ColumnConstraints(120));
        gridpane.getColumnConstraints().add(new ColumnConstraints(120));
        gridpane.setHgap(5);

        numberOfPointsLabel.setText("Points: #"+component.getNumberOfPoints());
        // The icon spans three rows of column 0, and column 2 stays empty.
        gridpane.add(iconImageView, 0,0,1,3);
        gridpane.add(new Label("Point cloud"), 1,0);
        gridpane.add(numberOfPointsLabel, 1,1);
        group.getChildren().add(gridpane);

        component.addPropertyListener((PropertyChangeEvent evt)->{
            // runLater defers the label update to the FX application thread, where scene graph
            // changes must happen, whatever thread fired the event.
            Platform.runLater(()-> {
                switch (evt.getPropertyName()) {
                    case "numberOfPoints":
                        numberOfPointsLabel.setText("Points: #" + component.getNumberOfPoints());
                        break;
                }
            });
        });


    }

    @Override
    public Group getGroup() {
        return group;
    }
}
