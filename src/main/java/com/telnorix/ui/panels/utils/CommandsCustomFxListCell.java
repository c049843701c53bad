package com.telnorix.ui.panels.utils;

import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.ui.panels.CommandsFxPanel;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

/**
 * This class provides a custom list call for undoable commands in Javafx
 */
public class CommandsCustomFxListCell extends ListCell<UndoableCommand> {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * This holds the index last rendered, so a redundant rebuild of the same row can be skipped;
     * -1 means nothing has been rendered yet.
     */
    int currentIndex = -1;

    /**
     * This method is responsible for updating the view on each change on its list.
     * The cell content is rebuilt on the FX thread only when the index or the command changed.
     */
    @Override
    public void updateItem(UndoableCommand item, boolean empty) {

        // The list calls this on the FX thread; the cell is updated during the call, so layout
        // sees the new item and no late update can bring back an older one.
        {

            // The previous item has to be read before super.updateItem replaces it, otherwise the
            // comparison below would always see the new item.
            UndoableCommand currentItem = getItem();
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                int index = getIndex();

                // The skip applies only when the index is unchanged and the items are equal, or
                // both are null; rebuilding recreates the pane, so an expanded pane collapses
                // again.
                if (currentIndex == index && (currentItem != null ? currentItem.equals(item) : item == null)) {
                    return;
                }

                currentIndex = index;
                Group cellContent = createCellContent(item);
                setGraphic(cellContent);
                setText(null);

            }
        }

    }


    /**
     * creation of the visual component
     */
    private Group createCellContent(UndoableCommand command) {

        Group group = new Group();
        TitledPane titlePane = new TitledPane();
        titlePane.getStyleClass().add("ws-titledpane-command");
        titlePane.setText(command.getCommandName());
        // The icon name is appended to the icons folder, so a command whose icon is missing yields
        // a null stream for the Image.
        Image labelImage = new Image(CommandsFxPanel.class
                .getResourceAsStream("/com/telnorix/resources/icons/" + command.getCommandIcon()));
        titlePane.setGraphic(new ImageView(labelImage));
        titlePane.setContent(introspectCommandProperties(command));
        titlePane.setExpanded(false);
        group.getChildren().add(titlePane);
        return group;

    }

    /**
     * Auxiliary function that introspects the command for its properties
     */
    private VBox introspectCommandProperties(Object command) {

        VBox propBox = new VBox();
        propBox.setPadding(new Insets(3, 5, 3, 30));
        propBox.setSpacing(0);
        propBox.setPrefWidth(300);

        // If introspection fails, an empty box is returned, so the pane just shows no properties.
        BeanInfo bi = null;
        try {
            bi = Introspector.getBeanInfo(command.getClass());
        } catch (IntrospectionException e) {
            logger.debug("Failed to get beanInfo for " + command.getClass().getName());
            return propBox;
        }

        PropertyDescriptor[] properties = bi.getPropertyDescriptors();

        for (int i = 0; i < properties.length; i++) {

            Class propertyType = properties[i].getPropertyType();

            // A null property type marks an indexed-only property, and those are skipped.
            if (propertyType != null) {
                String currentName = properties[i].getName();
                // These names are left out because they are either already shown in the title and
                // icon or are not meant to be listed.
                if (!currentName.equals("class") && !currentName.equals("commandIcon") &&
                        !currentName.equals("commandName") && !currentName.equals("imageFrame") &&
                        !currentName.equals("iif")) {
                    String propValue = "unknown";
                    Method readMethod = properties[i].getReadMethod();
                    if (readMethod != null) {
                        try {
                            // Reading each property invokes its getter, so a getter that throws
                            // only logs an error and leaves the value shown as "unknown".
                            Object obj = readMethod.invoke(command, (Object[]) null);
                            if (obj != null) {
                                propValue = obj.toString();
                            }
                        } catch (Exception ex) {
                            logger.error("Could not inrospect property :: " + properties[i].getName());
                        }
                    }
                    Label label = new Label(properties[i].getName() + ": " + propValue);
                    label.setTextOverrun(OverrunStyle.ELLIPSIS);
                    propBox.getChildren().add(label);
                }
            }
        }

        return propBox;

    }


}
