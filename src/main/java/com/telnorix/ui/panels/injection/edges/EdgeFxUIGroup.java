/*
 * Builds a JavaFX summary panel for an edge component: a scaled preview path of its shape, plus
 * labels for length, point count, closedness and area. Closedness and area are held in observable
 * properties bound to their labels, so the component listener only has to update those properties,
 * on the FX application thread. Subclasses call this constructor first and then add their own
 * labels to the third grid column.
 */
package com.telnorix.ui.panels.injection.edges;

import com.telnorix.ui.components.edges.EdgeComponent;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.tools.WFxUtils;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

import org.apache.log4j.Logger;

public class EdgeFxUIGroup<T extends EdgeComponent> implements InjectableFxUIGroup {
    private Logger logger = Logger.getLogger(this.getClass());

    protected Group group = new Group();

    /**
     * The grid has three columns: the preview box, the common metrics, and a third column left
     * empty here for subclasses to fill.
     */
    protected GridPane gridpane = new GridPane();

    protected T component = null;
    protected Path path = null;
    /**
     * Holds the closed flag; both the closed label's text and the area label's visibility come
     * from it.
     */
    protected BooleanProperty closedProperty = new SimpleBooleanProperty();
    protected Label closedPropertyLabel = new Label();
    /**
     * Holds the last area read from the component, and the area label's text is recomputed from
     * it.
     */
    protected DoubleProperty areaProperty = new SimpleDoubleProperty();
    protected Label areaPropertyLabel = new Label();

    protected double pathBoxSize = 40;
    /**
     * Prints at most two fraction digits and drops trailing zeros, so 3.14159 shows as 3.14 and
     * 2.0 shows as 2.
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public EdgeFxUIGroup(T component) {
        this.component = component;
        initCommon();
    }

    protected void initCommon() {
        // With no shape, the method returns before anything is added to the group, so the panel
        // stays empty, path stays null, no listener is registered, and labels that a subclass adds
        // later are never shown.
        if(component.getShape() == null){
            logger.debug("SHAPE IS NULL");
            return;
        }
        path = convertShapeToFxPath(component.getShape(), WFxUtils.convertToFxColor(component.getColor()), pathBoxSize);

        closedProperty.setValue(component.isShapeClosed());
        // The anonymous binding names closedProperty as its dependency in its initializer block,
        // so the text is recomputed whenever that property changes.
        closedPropertyLabel.textProperty().bind(new StringBinding(){
            {
                super.bind(closedProperty);
            }
            @Override
            protected String computeValue() {
                return "Closed: "+closedProperty.getValue();
            }
        });
        // The area is read once here, and after that only when an "area" event arrives.
        areaProperty.setValue(component.getShapeArea());
        areaPropertyLabel.textProperty().bind(new StringBinding(){
            {
                super.bind(areaProperty);
            }
            @Override
            protected String computeValue() {
                return "Area: "+decimalFormat.format(areaProperty.getValue())+" px2";
            }
        });

        // the area is only meaningful for closed shapes
        areaPropertyLabel.visibleProperty().bind(closedProperty);
        // The point count is read once, and none of the events handled below refresh it.
        Label numOfPointsLabel = new Label("Points: "+component.numberOfEdgePoints());

        areaPropertyLabel.getStyleClass().add("measureLabel");
        numOfPointsLabel.getStyleClass().add("measureLabel");
        closedPropertyLabel.getStyleClass().add("measureLabel");
        gridpane.setMaxWidth(MAXWIDTH);
        // The first column is as wide as the preview box so the scaled path fits, and the other
        // two columns are fixed at 120.
        gridpane.getColumnConstraints().add(new ColumnConstraints(pathBoxSize));
        gridpane.getColumnConstraints().add(new ColumnConstraints(120));
        gridpane.getColumnConstraints().add(new ColumnConstraints(120));
        gridpane.setHgap(5);

        GridPane.setHalignment(path, HPos.CENTER);
        GridPane.setValignment(areaPropertyLabel, VPos.TOP);

        // The preview spans all four rows of column 0, beside the four metric labels in column 1.
        gridpane.add(path, 0,0,1,4);
        gridpane.add(new Label("Length: "+ decimalFormat.format(component.getEdgeLengthInPixels())+" px"), 1,0);
        gridpane.add(numOfPointsLabel, 1,1);
        gridpane.add(closedPropertyLabel, 1,2);
        gridpane.add(areaPropertyLabel, 1,3);



        group.getChildren().add(gridpane);
        component.addPropertyListener((PropertyChangeEvent evt)->{
            logger.debug("PropertyChangeEvent :: "+evt);
            // Handling runs inside runLater because scene graph nodes and their bound properties
            // may only be changed on the JavaFX application thread; the captured event is read
            // there later.
            Platform.runLater(()->{
                switch(evt.getPropertyName()){
                    case "color":
                        logger.debug("Color changed");
                        path.setStroke(WFxUtils.convertToFxColor((Color)evt.getNewValue()));
                        break;
                    // When the shape becomes closed, the area is recomputed first, and only then
                    // is the flag set, which makes the area label visible.
                    case "closed":
                        if(component.isShapeClosed()){
                            component.countArea();
                        }
                        closedProperty.setValue(component.isShapeClosed());

                        break;
                    case "area":
                        areaProperty.setValue(component.getShapeArea());
                        break;
                }
            });
        });
    }

    /**
     * Walks the AWT shape's path iterator and rebuilds each segment as the matching JavaFX path
     * element, after a uniform scale that fits the larger side of the shape to pathBoxSize.
     */
    protected Path convertShapeToFxPath(Shape shape, javafx.scene.paint.Color color, double pathBoxSize){
        Path fxPath = new Path();
        fxPath.setStrokeWidth(1);
        fxPath.setStroke(color);
        fxPath.getElements().clear();
        fxPath.prefWidth(pathBoxSize);
        fxPath.maxWidth(pathBoxSize);
        fxPath.prefHeight(pathBoxSize);

        double scaleX = pathBoxSize/(shape.getBounds2D().getWidth());
        double scaleY = pathBoxSize/(shape.getBounds2D().getHeight());

        // Taking the smaller factor keeps the aspect ratio: for bounds of 200 by 100 and a box of
        // 40, scaleX is 0.2 and scaleY is 0.4, so 0.2 is used and the shape becomes 40 by 20.
        double scale = Math.min(scaleX, scaleY);
        AffineTransform transformer = new AffineTransform();
        transformer.scale(scale, scale);
        PathIterator pi = shape.getPathIterator(transformer);
        while(!pi.isDone()){
            // Six slots are enough for the largest segment, a cubic curve with two control points
            // and an end point.
            double[] coordinates = new double[6];
            int type = pi.currentSegment(coordinates);
            switch (type){
                case PathIterator.SEG_MOVETO:
                    fxPath.getElements().add(new MoveTo(coordinates[0], coordinates[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    fxPath.getElements().add(new LineTo(coordinates[0], coordinates[1]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    fxPath.getElements().add(new CubicCurveTo(coordinates[0], coordinates[1],coordinates[2], coordinates[3],coordinates[4], coordinates[5]));
                    break;
                case PathIterator.SEG_CLOSE:
                    fxPath.getElements().add(new ClosePath());
                    break;
            }
            pi.next();
        }

        return fxPath;
    }


    /**
     * Uses the same scaling and segment walk as convertShapeToFxPath, but draws onto a square
     * canvas of pathBoxSize and fills the result in the given colour.
     */
    protected Canvas convertShapeToFxCanvas(Shape shape, javafx.scene.paint.Color color, double pathBoxSize){
        Canvas canvas = new Canvas(pathBoxSize, pathBoxSize);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.setStroke(color);
        gc.setFill(color);
        gc.setLineWidth(5);
        gc.beginPath();



        double scaleX = pathBoxSize/(shape.getBounds2D().getWidth());
        double scaleY = pathBoxSize/(shape.getBounds2D().getHeight());

        double scale = Math.min(scaleX, scaleY);
        AffineTransform transformer = new AffineTransform();
        transformer.scale(scale, scale);
        // Because the transform concatenates scale and then translate, points are translated
        // first, which moves the top-left corner of the bounds to the canvas origin before
        // scaling.
        transformer.translate(-shape.getBounds2D().getX(),-shape.getBounds2D().getY());
        PathIterator pi = shape.getPathIterator(transformer);

        while(!pi.isDone()){
            double[] coordinates = new double[6];
            int type = pi.currentSegment(coordinates);
            switch (type){
                case PathIterator.SEG_MOVETO:
                    gc.moveTo(coordinates[0], coordinates[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    gc.lineTo(coordinates[0], coordinates[1]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    gc.bezierCurveTo(coordinates[0], coordinates[1],coordinates[2], coordinates[3],coordinates[4], coordinates[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    gc.closePath();
                    break;
            }
            pi.next();
        }
        // The closing closePath ends any open subpath, so the fill covers the area of the outline.
        gc.closePath();
        gc.fill();
        logger.debug("Canvas dobe");


        return canvas;
    }


    /**
     * Returns the same group on every call; it holds the grid only if the shape existed at
     * construction.
     */
    @Override
    public Group getGroup() {
        return group;
    }
}
