/*
 * Side-panel row for a rectangular selection. After the shared selection setup it lays out the
 * corner labels and the area, width and height labels beside the icon. It ends with the fill-alpha
 * slider and the label that shows its value.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.RectangularSelectionComponent;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class RectangularSelectionFxUIGroup extends SelectionFxUIGroup<RectangularSelectionComponent> {
    private transient Logger logger = Logger.getLogger(this.getClass());


    public RectangularSelectionFxUIGroup(RectangularSelectionComponent component) {
        super(component);
        // Must be set before initCommon, which builds the icon path from it; init then places the
        // icon and labels created there.
        iconName = "select_rectangle.png";
        super.initCommon();
        init();
    }

    private void init() {
        // Refreshes the corner labels from the component before they are placed in the grid.
        componentPointsChanged();

        GridPane gridPane = new GridPane();
        gridPane.setVgap(0);
        gridPane.setHgap(4);
        gridPane.setAlignment(Pos.CENTER_LEFT);
        gridPane.setPadding(new Insets(5, 5, 5, 5));

        gridPane.add(pointALabel, 0, 0);
        gridPane.add(pointBLabel, 0, 1);

        // The second column stacks area, width and height in rows 0 to 2, while the first column
        // holds only the two corner labels.
        gridPane.add(selectionAreaLabel, 1, 0);
        gridPane.add(selectionWidthLabel, 1, 1);
        gridPane.add(selectionHeightLabel, 1, 2);

        HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setMaxWidth(MAXWIDTH);
        hBox.getChildren().add(iconImageView);
        hBox.getChildren().add(gridPane);
        // The slider writes each value to the component's fill alpha, and the label after it shows
        // that value with two fraction digits.
        hBox.getChildren().add(sliderAlpha);
        hBox.getChildren().add(selectionFillAlphaLabel);
        group.getChildren().add(hBox);
    }
}
