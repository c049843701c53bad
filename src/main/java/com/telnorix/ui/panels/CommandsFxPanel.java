/*
 * Panel that lists an image frame's undoable command history and can save selected commands to a
 * .wcm file or replay such a file on the active frame. The list is rebuilt on the JavaFX thread
 * when OperationManager reports a history change or a new active frame, and cleared when no image
 * frame is open. Selection changes are copied into selectedIndices, which the merge button reads
 * to serialize the chosen commands as one ArrayList. The run button deserializes such a list
 * through COMMAND_LIST_FILTER and executes it as a single CombinedUC. Callers place the panel in a
 * scene through getRoot.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.CombinedUC;
import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.panels.utils.CommandsCustomFxListCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class CommandsFxPanel {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Classes a command list (.wcm) may hold: the program's own, and the JDK classes its commands,
     * filters and tools are written with. Any other class in a file is refused before it is built.
     */
    public static final ObjectInputFilter COMMAND_LIST_FILTER = ObjectInputFilter.Config.createFilter(
            "com.telnorix.**;java.lang.Object;java.lang.Enum;java.lang.Number;java.lang.Double;"
            + "java.util.ArrayList;java.util.Random;java.util.Locale;java.io.File;java.awt.Color;java.awt.Point;"
            + "java.awt.Dimension;java.awt.Rectangle;java.awt.Polygon;java.awt.Cursor;java.awt.Font;"
            + "java.awt.Component;java.awt.Container;java.awt.ComponentOrientation;java.awt.geom.GeneralPath;"
            + "java.awt.geom.Path2D$Float;javax.swing.JComponent;javax.swing.event.EventListenerList;"
            + "javax.swing.plaf.FontUIResource;!*");

    protected Group root;
    protected HBox hBoxMenu;
    protected ListView<UndoableCommand> list = new ListView<UndoableCommand>();
    /**
     * Copy of the selected row indices, kept in step by the selection listener in init; the merge
     * handler reads it.
     */
    protected ObservableList<Integer> selectedIndices = FXCollections.observableArrayList();
    protected ImageInternalFrame activeImageInternalFrame;

    private FileChooser fileChooser = new FileChooser();
    private FileChooser.ExtensionFilter extFilter
            = new FileChooser.ExtensionFilter("Combined commands (*.wcm)", "*.wcm");

    public CommandsFxPanel() {
        // init runs first so root, hBoxMenu and the buttons exist before either listener below can
        // fire.
        init();

        // If a command history changes.
        OperationManager.getInstance().commandListeners.addChangeListener(new WChangeListener() {
            @Override
            public void onChanged(WChangeEvent event) {
                createList((ImageInternalFrame) event.getSource());
            }
        });

        // If a new image frame is selected / new image gets active.
        OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter() {
            @Override
            public void activeFrameChanged(ActiveFrameChangeEvent event) {
                createList((ImageInternalFrame) event.getSource());
            }

            @Override
            public void noImageFrameOpened() {
                // Clearing is queued on the JavaFX thread, while the field below is reset
                // immediately on the calling thread.
                Platform.runLater(() -> list.getItems().clear());
                activeImageInternalFrame = null;
            }
        });

        // One chooser serves both the open and save dialogs, so both offer the .wcm filter.
        fileChooser.getExtensionFilters().add(extFilter);

    }

    private void init() {
        root = new Group();

        hBoxMenu = new HBox();
        hBoxMenu.setSpacing(5);
        hBoxMenu.setAlignment(Pos.CENTER_RIGHT);

        list.getStyleClass().add("ws-list-command");
        list.setPrefSize(336.0, 150.0);
        // Multiple selection lets the merge button save several commands at once.
        list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        list.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<UndoableCommand>() {

            @Override
            public void changed(ObservableValue<? extends UndoableCommand> observable,
                    UndoableCommand oldCommand, UndoableCommand newCommand) {
                // The copy is cleared when nothing is selected or the first index is -1; otherwise
                // every selected index is copied.
                if (list.getSelectionModel().getSelectedIndices().isEmpty()
                        || list.getSelectionModel().getSelectedIndices().get(0) == -1) {
                    selectedIndices.clear();
                } else {
                    // Get multiple selected items and transform to observable list with integers.
                    selectedIndices.setAll(list.getSelectionModel().getSelectedIndices());
                }
            }
        });

        list.setCellFactory(new Callback<ListView<UndoableCommand>, ListCell<UndoableCommand>>() {
            @Override
            public ListCell<UndoableCommand> call(ListView<UndoableCommand> list) {
                return new CommandsCustomFxListCell();
            }
        });

        ImageView imvRun = createImageView("commands_run.png", "Run command");
        imvRun.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                try {
                    // A null owner gives an unowned dialog; it returns null when the user cancels,
                    // and then nothing happens.
                    File file = fileChooser.showOpenDialog(null);
                    if (file != null) {
                        FileInputStream fileIn = new FileInputStream(file);
                        ObjectInputStream in = new ObjectInputStream(fileIn);
                        // The filter is set before readObject, so a class outside the allowed list
                        // is refused during reading; readObject then throws InvalidClassException,
                        // which is caught below.
                        in.setObjectInputFilter(COMMAND_LIST_FILTER);
                        // The cast checks only that the object is a List; element types are not
                        // checked here.
                        List<UndoableCommand> commandList = (List<UndoableCommand>) in.readObject();
                        in.close();
                        fileIn.close();

                        // The commands run against whichever frame is active now, not necessarily
                        // the one they were saved from.
                        ImageInternalFrame iif = (ImageInternalFrame) OperationManager.getInstance().getActiveFrame();
                        // The whole list goes to executeCommand as one command.
                        OperationManager.getInstance().executeCommand(iif, new CombinedUC(iif, commandList));
                    }

                } catch (Exception ex) {
                    // Any failure while choosing, reading or executing is logged and otherwise
                    // ignored.
                    logger.error(ex);
                }
            }
        });

        ImageView imvMerge = createImageView("commands_merge.png", "Merge commands");
        imvMerge.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                try {
                    File file = fileChooser.showSaveDialog(null);
                    if (file != null) {
                        FileOutputStream fileOut = new FileOutputStream(file);
                        ObjectOutputStream out = new ObjectOutputStream(fileOut);
                        List<UndoableCommand> commandList = new ArrayList<UndoableCommand>();
                        // Commands are picked by the copied indices; with no selection an empty
                        // list is written.
                        for (int i = 0; i < selectedIndices.size(); i++) {
                            UndoableCommand command = list.getItems().get(selectedIndices.get(i));
                            commandList.add(command);
                        }
                        // Written as one ArrayList, the form the run handler reads back and a
                        // class COMMAND_LIST_FILTER allows.
                        out.writeObject(commandList);
                        out.flush();
                        out.close();
                        fileOut.flush();
                        fileOut.close();
                    }

                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        });

        VBox vBox = new VBox();
        vBox.setSpacing(0);
        vBox.getChildren().addAll(list, hBoxMenu);

        root.getChildren().add(vBox);
    }

    /**
     * Create list GUI representation.
     *
     * @param iif
     */
    private void createList(final ImageInternalFrame iif) {
        logger.debug("Creating list...");
        // The rebuild runs later on the JavaFX application thread, and the history is read at that
        // point rather than when the event fired.
        Platform.runLater(() -> {
            // Cleared first, so a frame without a history (null) leaves the list empty.
            list.getItems().clear();
            Stack<UndoableCommand> commands = OperationManager.getInstance().getCommandHistory(iif);
            if (commands == null) {
                return;
            }
            // The loop walks a shallow copy of the Stack rather than the live history; Stack
            // iterates from bottom to top, so the oldest command is listed first.
            Stack<UndoableCommand> commandsClone = (Stack<UndoableCommand>) commands.clone();
            for (UndoableCommand uc : commandsClone) {
                list.getItems().add(uc);
            }
        });
    }

    /**
     * Loads the icon from the icons resource folder, attaches a tooltip and hover cursor, and
     * appends it to hBoxMenu, so icons appear left to right in call order and hBoxMenu must
     * already exist.
     */
    protected ImageView createImageView(String icon, String toolTipText) {
        // Load the icon and create a ImageView.
        Image imageIcon = new Image(getClass().getResourceAsStream("/com/telnorix/resources/icons/" + icon));
        ImageView imv = new ImageView(imageIcon);

        Tooltip toolTip = new Tooltip(toolTipText);
        Tooltip.install(imv, toolTip);

        imv.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The hand cursor appears only at full opacity, so an icon with lowered opacity
                // keeps the default cursor.
                if (imv.getOpacity() == 1) {
                    imv.setCursor(Cursor.HAND);
                }
            }
        });

        imv.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                imv.setCursor(Cursor.DEFAULT);
            }
        });

        hBoxMenu.getChildren().add(imv);
        return imv;
    }

    public Group getRoot() {
        return root;
    }

}
