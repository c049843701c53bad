/*
 * Adds a row of caption, editable path field and Browse button for a file parameter. Browse opens
 * a chooser; a chosen file is written into the field and stored on the parameter. Every change to
 * the field's text, whether typed or set by Browse, is copied to the parameter's path. When
 * filterOnChange is set, each such change refilters the active frame from this filter's chain
 * position.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.controls.parameters.FileBrowseControlParameter;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class FileBrowseGroupCreator extends ParameterGroupCreator<FileBrowseControlParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final FileBrowseControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        final TextField pathTextField = new TextField(parameter.getPath());
        Button browse = new Button("Browse");
        final WFileChooserDecorator fileChooser = new WFileChooserDecorator();

        browse.setOnAction(new EventHandler<ActionEvent>() {

            @Override

            public void handle(ActionEvent e) {
                try {

                    // A null result, as when the dialog is dismissed without a choice, leaves both
                    // the field and the parameter unchanged.
                    File file = fileChooser.showOpenDialog();
                    if (file != null) {
                        // setText fires the text listener below synchronously, so setPath and any
                        // refilter run before setFile stores the File.
                        pathTextField.setText(file.getPath());
                        parameter.setFile(file);
                    }

                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        });

        pathTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                                String old_val, String new_val) {
                // The listener runs per text change, so typing a path updates the parameter and,
                // with filterOnChange, refilters on every keystroke.
                parameter.setPath(new_val);
                if (parameter.isFilterOnChange()) {
                    OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
                }
            }
        });

        // All three controls sit on one row: caption in column 0, field in column 1, button in
        // column 2. Only the last add advances rowIndex.
        grid.add(createCaption(parameter), 0, rowIndex.get());
        grid.add(pathTextField, 1, rowIndex.get());
        grid.add(browse, 2, rowIndex.getAndIncrement());
    }


}
