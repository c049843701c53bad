/*
 * Drives a three-step wizard that replays a saved list of image commands over the files of a
 * chosen folder. Step one reads the command list from a serialized file into the list view. Step
 * two picks the source folder and narrows filesSelected by format and name, and step three picks
 * the output folder and naming option. applyFired then runs a background Task that opens each file
 * as a frame, runs every command on it and saves the result, while the Task progress drives the
 * bar. panelIndex and setPanelVisible decide which pane and buttons are live.
 */
package com.telnorix.ui.internalframes.applycommands;

import com.telnorix.manager.FilterProcess;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddFilterUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.SaveImageUC;
import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.services.AppConfig;
import com.telnorix.services.FileFormatProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.panels.CommandsFxPanel;
import com.telnorix.ui.panels.utils.CommandsCustomFxListCell;
import com.telnorix.ui.tools.WFxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class ApplyCommandsController implements Initializable {

    @FXML
    Pane pane1, pane2, pane3;

    @FXML
    Button buttonBrowseCommand, buttonBrowseFiles, buttonPrevious, buttonNext, buttonCancel, buttonApply;

    @FXML
    TextField textFieldCommand, textFieldPath;

    @FXML
    Label labelStep1, labelStep2, labelStep3;

    /**
     * Holds the UndoableCommand objects read in step one; applyFired replays them in list order.
     */
    @FXML
    ListView listViewCommand;

    @FXML
    Label labelNumberOfFiles;

    /**
     * choiceBoxFormat lists the supported formats and choiceBoxNameOptions the name match modes;
     * both are read by filter().
     */
    @FXML
    ComboBox choiceBoxFormat, choiceBoxNameOptions;

    @FXML
    TextField textFieldFilterName, textFieldFilterSizeWidth, textFieldFilterSizeHeight,
    textFieldSavePath;

    @FXML
    Button buttonBrowseSaveFolder;

    /**
     * Chooses how each output file is named from the source name and textFieldSaveOptions.
     */
    @FXML
    ComboBox choiceBoxSaveOptions;

    @FXML
    TextField textFieldSaveOptions;

    @FXML
    Label labelProgress;

    @FXML
    ProgressBar progressBar;

    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * The same preference key that initialize reads for the directory chooser's starting folder is
     * passed here.
     */
    private WFileChooserDecorator fileChooser = new WFileChooserDecorator("Combined commands (*.wcm)", "*.wcm",
            "currentOpenFolder");
    private DirectoryChooser directoryChooser = new DirectoryChooser();
    /**
     * Current wizard step, 1 to 3; setPanelVisible disables Previous at step 1 and Next at step 3,
     * which keeps the increments in previousFired and nextFired inside that range.
     */
    private int panelIndex = 1;
    /**
     * Source folder from step two; filter() and applySizeFilter do nothing while it is null.
     */
    private File directory = null;
    private File saveDirectory = null;
    /**
     * Files the batch will process; rebuilt from the whole folder listing before each filtering
     * pass, so one pass never narrows the result of an earlier one.
     */
    private List<File> filesSelected = null;
    private int numberOfFilesSelected = 0;

    public void initialize(URL url, ResourceBundle rb){
        //custom command list cell factory
        listViewCommand.setCellFactory(new Callback<ListView<UndoableCommand>, ListCell<UndoableCommand>>() {
            @Override
            public ListCell<UndoableCommand> call(ListView<UndoableCommand> list) {
                return new CommandsCustomFxListCell();
            }
        });

        //set supported formats
        choiceBoxFormat.setItems(FXCollections.observableArrayList(FileFormatProvider.getInstance().getSupportedFormats()));
        choiceBoxNameOptions.setItems(FXCollections.observableArrayList(
                        "Starts with",
                        "Ends with",
                        "Contains",
                        "Don't filter"
                )
        );
        choiceBoxSaveOptions.setItems(FXCollections.observableArrayList(
                        "Keep original",
                        "Add after original",
                        "Add before original"
                )
        );
        // Preselecting Keep original means applyFired finds an option selected even if the user
        // never touches this box.
        choiceBoxSaveOptions.getSelectionModel().select(0);

        //filter name change listener
        textFieldFilterName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                String option = (String)choiceBoxNameOptions.getSelectionModel().getSelectedItem();
                // Typing in the name field refilters only when a real name mode is chosen.
                if(option == null || option.equals("Don't filter"))
                    return;
                filter();
            }
        });

        //filter width change listener
        textFieldFilterSizeWidth.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNaturalNumericFilter());
        textFieldFilterSizeWidth.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                applySizeFilter();
            }
        });

        //filter height change listener
        textFieldFilterSizeHeight.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNaturalNumericFilter());
        textFieldFilterSizeHeight.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                applySizeFilter();
            }
        });

        //show first panel
        setPanelVisible(panelIndex);

        try{
            // With no stored currentOpenFolder, get returns null and new File(null) throws
            // NullPointerException; the empty catch then leaves the chooser at its default
            // starting folder.
            directoryChooser.setInitialDirectory(new File(AppConfig.getInstance().getPreferences().get("currentOpenFolder", null)));
        }catch(Exception ex){

        }
    }

    /**
     * Loads the command list for step one; Next is enabled once a file has been read, even if the
     * list in it is empty.
     */
    public void browseCommandFired(ActionEvent event){
        try{
            File file = fileChooser.showOpenDialog();
            if(file == null)
                return;

            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            // The filter is set before readObject, so it governs every object read from the
            // stream.
            in.setObjectInputFilter(CommandsFxPanel.COMMAND_LIST_FILTER);
            @SuppressWarnings("unchecked")
            List<UndoableCommand> commandList = (List<UndoableCommand>)in.readObject();
            in.close();
            fileIn.close();

            //set path to text field
            textFieldCommand.setText(file.getPath());

            // The list is cleared only after a successful read; a failed read jumps to the catch
            // and keeps the previous list and path text.
            listViewCommand.getItems().clear();
            if(commandList != null){
                for(UndoableCommand uc : commandList)
                    listViewCommand.getItems().add(uc);
                buttonNext.setDisable(false);
            }
        }catch(Exception ex){
            logger.error(ex);
        }
    }

    /**
     * The full listing, subfolders included, becomes the starting file set; if listFiles returns
     * null, Arrays.asList throws and the error is only logged.
     */
    public void browsePathFired(ActionEvent event){
        try{
            directory = directoryChooser.showDialog(null);
            if(directory != null){
                //set path to text field
                textFieldPath.setText(directory.getPath());

                //list all files in the directory
                filesSelected = new ArrayList<>(Arrays.asList(directory.listFiles()));
                numberOfFilesSelected = filesSelected.size();
                labelNumberOfFiles.setText(Integer.toString(numberOfFilesSelected));
            }
        }catch (Exception ex){
            logger.error(ex);
        }
    }

    /**
     * Choosing an output folder enables Apply; setPanelVisible disables it again outside step
     * three and restores it there while saveDirectory is set.
     */
    public void browseSavePathFired(ActionEvent event){
        try{
            saveDirectory = directoryChooser.showDialog(null);
            if(saveDirectory != null){
                //set path to text field
                textFieldSavePath.setText(saveDirectory.getPath());

                //activate apply button
                buttonApply.setDisable(false);
            }
        }catch (Exception ex){
            logger.error(ex);
        }
    }

    /**
     * Picking a format runs the combined filter, so the chosen name mode and text still apply.
     */
    public void filterByFormatFired(ActionEvent event){
        String suffix = (String)choiceBoxFormat.getSelectionModel().getSelectedItem();
        if(suffix.equals("Don't filter"))
            return;
        filter();
    }

    /**
     * Refilters only for non-empty name text; filter() itself skips the name test when no mode or
     * Don't filter is chosen.
     */
    public void filterByNameFired(ActionEvent event){
        String nameFilter = textFieldFilterName.getText();
        if(nameFilter == null || nameFilter.equals(""))
            return;
        filter();
    }

    /**
     * Narrows by format first and then by name, each step writing the remaining count to
     * labelNumberOfFiles.
     */
    private void filter(){
        if(directory == null)
            return;

        //recreate the list
        filesSelected = new ArrayList<>(Arrays.asList(directory.listFiles()));

        //filter for each of the combo boxes
        String suffix = (String)choiceBoxFormat.getSelectionModel().getSelectedItem();
        if(suffix != null && !suffix.equals("Don't filter"))
            applyFormatFilter(suffix);

        String option = (String)choiceBoxNameOptions.getSelectionModel().getSelectedItem();
        if(option != null && !option.equals("Don't filter"))
            applyNameFilter(option, textFieldFilterName.getText());
    }

    /**
     * Keeps only regular files with a dot in the name that end with the chosen format text; for a
     * format png, a.png stays while notes.txt and any subfolder are removed.
     */
    private void applyFormatFilter(String suffix){
        //filter the list
        Iterator<File> it = filesSelected.iterator();
        while(it.hasNext()){
            File file = it.next();
            String name = file.getName();
            if(!file.isFile() || !name.contains(".")){
                it.remove();
                continue;
            }
            if(!name.endsWith(suffix))
                it.remove();
        }

        //display the number
        labelNumberOfFiles.setText(Integer.toString(filesSelected.size()));
    }

    /**
     * Compares the part before the first dot, so photo.final.png is tested as photo: Ends with
     * final removes it, Starts with ph keeps it. Empty filter text keeps every file, and an
     * unknown option removes only non-files.
     */
    private void applyNameFilter(String option, String nameFilter){
        //filter the list
        Iterator<File> it = filesSelected.iterator();
        while(it.hasNext()){
            File file = it.next();
            String name = file.getName();
            if(!file.isFile() || !name.contains(".")){
                it.remove();
                continue;
            }

            //remove suffix and compare name
            name = name.substring(0, name.indexOf('.'));
            switch(option){
                case "Starts with":
                    if(!name.startsWith(nameFilter))
                        it.remove();
                    break;
                case "Ends with":
                    if(!name.endsWith(nameFilter))
                        it.remove();
                    break;
                case "Contains":
                    if(!name.contains(nameFilter))
                        it.remove();
                    break;
            }
        }

        //display the number
        labelNumberOfFiles.setText(Integer.toString(filesSelected.size()));
    }

    /**
     * Resets filesSelected to the full folder listing and parses both size fields; a parse
     * failure, such as from an empty field, is only logged.
     */
    private void applySizeFilter(){
        if(directory == null)
            return;

        //recreate the list
        filesSelected = new ArrayList<>(Arrays.asList(directory.listFiles()));

        //parse the width and height from the text fields
        try{
            Integer.parseInt(textFieldFilterSizeWidth.getText());
            Integer.parseInt(textFieldFilterSizeHeight.getText());
        }catch(Exception e){
            logger.error(e);
        }
    }

    public void filterBySizeFired(ActionEvent event){

    }

    public void previousFired(ActionEvent event){
        setPanelVisible(--panelIndex);
    }

    public void nextFired(ActionEvent event){
        setPanelVisible(++panelIndex);
    }

    public void cancelFired(ActionEvent event){

    }

    /**
     * Task.updateProgress may be called from the worker thread, and the bar is bound to the task
     * progress before that thread starts.
     */
    public void applyFired(ActionEvent event){
        Task task = new Task<Void>(){
            @Override
            protected Void call() throws Exception {
                //the batch activates its own frames; the frame active before is restored at the end
                ImageFrame previousActiveFrame = OperationManager.getInstance().getActiveFrame();
                try{
                    int currentFileNumber = 1;
                    // total counts every entry while currentFileNumber advances only for files
                    // that opened as frames; with three good files the bar shows 1/3, 2/3 and 3/3.
                    int total = filesSelected.size();

                    //disable all fire events while processing
                    OperationManager.getInstance().enableAllFireEvents(false);
                    OperationManager.getInstance().setFilterInOrder(true);

                    //for each of the images in the list, execute the commands and save
                    ListIterator<File> fileIterator = filesSelected.listIterator();
                    while(fileIterator.hasNext()){
                        File currentFile = fileIterator.next();

                        //make sure this is a file
                        if(!currentFile.isFile())
                            continue;

                        //update progress bar
                        updateProgress(currentFileNumber, total);

                        //create new iif from the file
                        try{
                            // A null frame skips the file without counting it, and any exception
                            // is logged so the next file is still tried.
                            ImageInternalFrame iif = new NewImageUC(currentFile).getIif();
                            if(iif != null){
                            	//activate the frame
                                OperationManager.getInstance().setActiveFrame(iif);
                                
                                String option = (String)choiceBoxSaveOptions.getSelectionModel().getSelectedItem();
                                //execute the command list
                                if(iif != null){
                                    // The same command objects are reused for every file; setFrame
                                    // points each one at the current frame before it runs.
                                    ListIterator<UndoableCommand> iterator =  listViewCommand.getItems().listIterator();
                                    while(iterator.hasNext()){
                                        UndoableCommand command = iterator.next();
                                        command.setFrame(iif);
                                        
                                        
                                       //special treatment for filter command
                                        if(command instanceof AddFilterUC){
                                        	
                                        	
                                        	// The filter is added to the frame's filter list and
                                        	// FilterProcess reapplies that sub-list to the frame's
                                        	// first image; run() is called on this worker thread,
                                        	// so it finishes before the save below.
                                        	AddFilterUC filterCommand = (AddFilterUC)command;
                                        	
                                        	OperationManager.getInstance().addFilter(iif, filterCommand.getFilter());
                                        	FilterProcess filterProcess= new FilterProcess(
	                                    			  OperationManager.getInstance().getFiltersSubList(iif),
	                                    			  OperationManager.getInstance().getFirstImage(iif), iif,false,false);
	                                        filterProcess.run();
                                        }
                                        //execute any other command normally
                                        else{
                                        	 // Every other command goes through the manager with
                                        	 // the frame passed in explicitly.
                                        	 OperationManager.getInstance().executeCommand(iif ,command);
                                        }

                                        //save the image after each command
                                        String name = currentFile.getName();
                                        // The save sits inside the command loop and targets the
                                        // same file after each command, so the last save holds the
                                        // result of all commands.
                                        String nameToSave;
                                        // Name and suffix split at the first dot: a.b.png gives a
                                        // and .b.png, so with text _bw Add after original saves
                                        // a_bw.b.png and Add before original saves _bwa.b.png. A
                                        // name with no dot makes substring throw, which the
                                        // per-file catch logs.
                                        String suffix = name.substring(name.indexOf('.'));
                                        name = name.substring(0, name.indexOf('.'));
                                        switch(option){
                                            // Keep original and any other value reuse the source
                                            // file name inside saveDirectory.
                                            default:
                                                nameToSave = currentFile.getName();
                                                break;

                                            case "Add after original":
                                                nameToSave = name + textFieldSaveOptions.getText() + suffix;
                                                break;

                                            case "Add before original":
                                                nameToSave = textFieldSaveOptions.getText() + name + suffix;
                                                break;
                                        }

                                        //execute a save command with the new name
                                        new SaveImageUC(iif, new File(saveDirectory, nameToSave)).execute();
                                    }

                                    //notify the manager that the frame is closed
                                    OperationManager.getInstance().frameClosed(iif);

                                    //current file progress
                                    currentFileNumber++;
                                }
                            }
                        }catch(Exception ex){
                            logger.error(ex);
                        }
                    }

                    //free memory
                    System.gc();
                }catch(Exception e){
                    logger.error(e);
                }finally{
                	//enable all events again
                	 OperationManager.getInstance().enableAllFireEvents(true);
                	 OperationManager.getInstance().setFilterInOrder(false);
                    // The frame active before the batch is restored; if there was none,
                    // setActiveFrame is not called again.
                    if(previousActiveFrame != null)
                        OperationManager.getInstance().setActiveFrame(previousActiveFrame);
                    // Forces the bar to full, since skipped entries can leave progress short of
                    // total.
                    updateProgress(1,1);
                }
                return null;
            }
        };

        progressBar.progressProperty().bind(task.progressProperty());
        new Thread(task).start();
    }

    /**
     * Shows only the pane for the given step and greys out later step labels. Next is off at step
     * 3 or while no commands are loaded, and Apply is on only at step 3 with a save folder chosen.
     */
    private void setPanelVisible(final int panelNumber)
    {
        pane1.setVisible(panelNumber == 1);
        pane2.setVisible(panelNumber == 2);
        pane3.setVisible(panelNumber == 3);

        labelStep2.setDisable(panelNumber < 2);
        labelStep3.setDisable(panelNumber < 3);

        buttonPrevious.setDisable(panelNumber <= 1);

        if(panelNumber == 3) {
            buttonNext.setDisable(true);
            buttonApply.setDisable(saveDirectory == null);
        } else {
            buttonApply.setDisable(true);
            buttonNext.setDisable(listViewCommand.getItems().isEmpty());
        }
    }
}
