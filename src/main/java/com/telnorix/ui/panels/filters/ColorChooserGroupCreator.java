/*
 * Adds a captioned colour chooser that starts at the parameter's red, green and blue values. Each
 * pick writes the colour back to the parameter as three 0–255 integers. When the parameter asks
 * for it, each pick also refilters the active frame from this filter's position in the chain.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.components.fx.ColorChooser;
import com.telnorix.ui.controls.parameters.ColorChooserControlParameter;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class ColorChooserGroupCreator extends ParameterGroupCreator<ColorChooserControlParameter> {
    private transient Logger logger = Logger.getLogger(this.getClass());

    @Override
    public void createParameterGroup(final Filter filter, final ColorChooserControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        final ColorChooser colorChooser = new ColorChooser();
        // Color.rgb expects each component in 0–255, so the parameter's stored channels must stay
        // in that range.
        colorChooser.selectedColor.setValue(Color.rgb(parameter.getRed(), parameter.getGreen(), parameter.getBlue()));

        colorChooser.selectedColor.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> {
            // JavaFX channels are doubles from 0.0 to 1.0. Scaling by 255 and casting truncates,
            // e.g. 0.5 × 255 = 127.5 becomes 127, while 1.0 gives 255.
            parameter.setRed((int) (newValue.getRed() * 255));
            parameter.setGreen((int) (newValue.getGreen() * 255));
            parameter.setBlue((int) (newValue.getBlue() * 255));

            if (parameter.isFilterOnChange()) {
                // The step to refilter from is recorded before filterActiveFrame runs, so the
                // re-run starts at this filter's op.
                setStepToFilterFrom(filter.getBufferedImageOp());
                OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
            }
        });

        // Caption and chooser share one row, and only the second add advances the counter.
        grid.add(createCaption(parameter), 0, rowIndex.get());
        grid.add(colorChooser, 1, rowIndex.getAndIncrement());
    }


}
