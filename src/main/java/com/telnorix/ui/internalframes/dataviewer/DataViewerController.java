/*
 * Lists the data sets held by the shared DataProvider, shows the selected one as a numbered table
 * with summary statistics, and exports it to a text file with chosen separators. The DataProvider
 * change listener calls updateDataList, which refills the list and selects the last entry; that
 * selection fires the index listener, which rebuilds the table and the statistics from
 * selectedData. Merge and remove act on the selected indices, which line up with dataList. The two
 * separator combo boxes write into shared StringBuffers that saveTxtFired reads when it writes the
 * file.
 */
package com.telnorix.ui.internalframes.dataviewer;

import com.telnorix.manager.events.ListChangeEvent;
import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.tools.WFxUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.MapValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class DataViewerController implements Initializable {

    @FXML
    ListView dataListView;
    @FXML
    TableView dataTableView;
    @FXML
    Label statLength;
    @FXML
    Label statMinimum;
    @FXML
    Label statMaximum;
    @FXML
    Label statDeviation;
    @FXML
    Label statGeometricMean;
    @FXML
    Label statharmonicMean;
    @FXML
    Label statAverage;
    @FXML
    ComboBox exportSeparatorComboBox;
    @FXML
    TextField exportSeparatorTextField;
    @FXML
    ComboBox exportRowSeparatorComboBox;
    @FXML
    TextField exportRowSeparatorTextField;
    @FXML
    TextField exportPathTextField;
    @FXML
    TextField exportFloatingPointsTextField;

    
    /**
     * Replaced wholesale by updateDataList; the list view's items are added in the same order, so
     * a list view index is also a valid index here.
     */
    private List<DataProvider.Data> dataList;
    /**
     * Set by the selection listener and read by updateStatistics and saveTxtFired; it keeps its
     * last value when the list is cleared.
     */
    private DataProvider.Data selectedData = null;

    /**
     * Mutable buffers rather than Strings so that the listener registered in setSeparator can
     * rewrite the contents in place. saveTxtFired writes this one between the columns of a
     * multi-column row.
     */
    private StringBuffer currentDataRowSeparator = new StringBuffer();
    /**
     * Written by saveTxtFired after every row except the last, and between the single values of
     * one-column data.
     */
    private StringBuffer currentDataSeparator = new StringBuffer();
    private WFileChooserDecorator fileChooser = new WFileChooserDecorator("Datafile (*.txt)", "*.txt", "currentDataExportFolder");


    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Each constant pairs the text shown in the read-only field with the characters actually
     * written. CUSTOM has neither; its characters come from the text field when the file is saved.
     */
    private enum Delimiter {
        TAB("'\\t'", "\t"), SPACE("' '", " "), ENTER("'\\r\\n'", "\r\n"), CUSTOM("", "");
        String delimiter;
        String sequence;

        Delimiter(String delimiter, String sequence) {
            this.delimiter = delimiter;
            this.sequence = sequence;
        }
        public String getSeparator() {
            return delimiter;
        }
        public String getSequence() {
            return sequence;
        }
    };
    /**
     * Used when a data set has no header labels. It has fourteen entries, so it labels at most
     * fourteen columns. The labels also serve as the keys of each row map.
     */
    private static final String[] defaultColumnHeaderText = {"X", "Y", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T"};

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        dataTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        dataListView.setCellFactory(new Callback<ListView<DataProvider.Data>, ListCell<DataProvider.Data>>() {
            @Override
            public ListCell<DataProvider.Data> call(ListView<DataProvider.Data> list) {
                return new DataListCell();
            }
        });

        // Shows at most three decimals, dropping trailing zeros: 2.5 shows as "2.5" and 1.23456 as
        // "1.235".
        final DecimalFormat formatter = new DecimalFormat("#.###");

        // With several rows selected, getSelectedIndex in the listener reports the most recently
        // selected one, and only that data set is shown in the table.
        dataListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        dataListView.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {

            public void changed(ObservableValue<? extends Number> observable, Number oldIndex, Number newIndex) {
                int selectedIndex = dataListView.getSelectionModel().getSelectedIndex();

                // The index is -1 when the selection is cleared, as happens when updateDataList
                // empties the list.
                if (selectedIndex < 0) {
                    return;
                }
                selectedData = dataList.get(selectedIndex);
                if (selectedData != null) {
                    dataTableView.getColumns().clear();
                    int numberOfColumns = selectedData.getNumberOfColumns();
                    // Fill the column header
                    String[] columnHeaderText = selectedData.getColumnHeaderLabels();
                    // Labels from the data set must cover every column, because they are indexed
                    // up to numberOfColumns - 1.
                    if (columnHeaderText == null) {
                        columnHeaderText = defaultColumnHeaderText;
                    }

                    ObservableList<Map> rows = FXCollections.observableArrayList();

                    // Set the counter column
                    TableColumn<Map, Number> rowCounterColumn = new TableColumn<Map, Number>("");
                    // The counter column has a fixed width of 40 and shows the 1-based row number
                    // stored under the "" key.
                    rowCounterColumn.setPrefWidth(40);
                    rowCounterColumn.setMaxWidth(40);
                    rowCounterColumn.setMinWidth(40);
                    rowCounterColumn.setCellValueFactory(new MapValueFactory(""));
                    rowCounterColumn.setCellFactory(new Callback<TableColumn<Map, Number>, TableCell<Map, Number>>() {

                        @Override
                        public TableCell<Map, Number> call(TableColumn<Map, Number> column) {
                            return new TableCell<Map, Number>() {
                                @Override
                                public void updateItem(Number item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (!isEmpty()) {
                                        setId("counterColumnCell");
                                        setText(item.toString());
                                    }
                                }

                            };
                        }
                    });
                    dataTableView.getColumns().add(rowCounterColumn);


                    // Set the data columns
                    for (int i = 0; i < numberOfColumns; i++) {
                        TableColumn<Map, Number> column = new TableColumn<Map, Number>(columnHeaderText[i]);
                        if (numberOfColumns > 1) {
                            // The 42 pixels are subtracted before the width is split evenly: a
                            // table 442 wide with 4 columns gives each data column 100. A single
                            // column is left to the constrained resize policy.
                            column.prefWidthProperty().bind(dataTableView.widthProperty().subtract(42).divide(numberOfColumns));
                            column.maxWidthProperty().bind(dataTableView.widthProperty().subtract(42).divide(numberOfColumns));
                        }
                        column.setCellValueFactory(new MapValueFactory(columnHeaderText[i]));
                        column.setCellFactory(new Callback<TableColumn<Map, Number>, TableCell<Map, Number>>() {

                            @Override
                            public TableCell<Map, Number> call(TableColumn<Map, Number> tableColumn) {
                                return new TableCell<Map, Number>() {
                                    @Override
                                    public void updateItem(Number item, boolean empty) {
                                        super.updateItem(item, empty);
                                        if (!isEmpty()) {
                                            setText(formatter.format(item.doubleValue()));
                                        }
                                    }

                                };
                            }
                        });
                        dataTableView.getColumns().add(column);
                    }
                    logger.debug("Number of Columns ::: " + numberOfColumns);


                    // Fill all rows with the data
                    Object dataArray = selectedData.getData();


                    // Each row is a map holding "" -> i + 1 plus one entry per header label.
                    // Columns with equal labels would therefore read the same entry.
                    for (int i = 0; i < selectedData.getDataLength(); i++) {
                        Map<String, Number> dataRow = new HashMap<String, Number>();
                        dataRow.put("", i + 1);
                        // One-column data is read as a flat array of doubles. Otherwise each
                        // element of the data array must be a double[] row.
                        if (selectedData.getNumberOfColumns() == 1) {
                            dataRow.put(columnHeaderText[0], Array.getDouble(dataArray, i));
                        } else {
                            double[] rowData = (double[]) Array.get(dataArray, i);

                            for (int j = 0; j < selectedData.getNumberOfColumns(); j++) {
                                dataRow.put(columnHeaderText[j], Array.getDouble(rowData, j));
                            }
                        }

                        rows.add(dataRow);
                    }

                    dataTableView.setItems(rows);
                    updateStatistics();                    
                }
            }
        });

        // Each change in the provider's list rebuilds the list view, so newly added data, such as
        // a merge result, ends up selected.
        DataProvider.getInstance().addChangeListener(new com.telnorix.manager.events.ListChangeListener() {

            @Override
            public void listChanged(ListChangeEvent evt) {
                updateDataList();
            }
        });

        updateDataList();
        // Both combo boxes share one options list; only their selections differ.
        final ObservableList<Delimiter> options = FXCollections.observableArrayList(Delimiter.values());
        setSeparator(exportSeparatorComboBox, exportSeparatorTextField, options, currentDataSeparator);
        setSeparator(exportRowSeparatorComboBox, exportRowSeparatorTextField, options, currentDataRowSeparator);

        // The key filter limits what can be typed in the decimals field, whose text saveTxtFired
        // parses as an int.
        exportFloatingPointsTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNaturalNumericFilter());
    }


    /**
     * Requires at least one selected entry; the first selected entry sets the row count, the
     * column count and the header labels of the result. The result is stored under the name
     * "MergedData".
     */
    public void mergeSelectedItems(ActionEvent event) {
        ObservableList<Integer> selectedItems = dataListView.getSelectionModel().getSelectedIndices();

        int numberOFColumns = dataList.get(selectedItems.get(0)).getNumberOfColumns();
        int numberOFRows = dataList.get(selectedItems.get(0)).getDataLength();

        // Inherit header labels from first element
        String[] columnHeaderLabels = dataList.get(selectedItems.get(0)).getColumnHeaderLabels();
        int index = 0;

        // For one-dimensional sources each selected series becomes a column. With lengths 5, 5 and
        // 4, the result is 5x3 and the third column stays zero, because the mismatched series is
        // skipped.
        if (dataList.get(selectedItems.get(0)).getNumberOfArrayDimension() == 1) {
            double[][] mergedDataArray = new double[numberOFRows][selectedItems.size()];

            for (int i = 0; i < numberOFRows; i++) {
                index = 0;
                for (Integer dataIndex : selectedItems) {
                    if (dataList.get(dataIndex).getDataLength() == numberOFRows) {
                        mergedDataArray[i][index] = ((double[]) dataList.get(dataIndex).getData())[i];
                        index++;
                    }
                }
            }

            DataProvider.getInstance().addData(mergedDataArray, "MergedData", columnHeaderLabels);
        } else if (dataList.get(selectedItems.get(0)).getNumberOfArrayDimension() == 2) {
            // For two-dimensional sources each selected item adds one row. Items with a different
            // column count are skipped, which leaves zero rows at the end.
            double[][] mergedDataArray = new double[selectedItems.size()][numberOFColumns];

            for (Integer dataIndex : selectedItems) {
                if (dataList.get(dataIndex).getNumberOfColumns() == numberOFColumns) {
                    // Only row 0 of each source is taken; any further rows of that item are not
                    // copied.
                    mergedDataArray[index] = ((double[][]) dataList.get(dataIndex).getData())[0];
                    index++;
                }
            }

            DataProvider.getInstance().addData(mergedDataArray, "MergedData", columnHeaderLabels);
        }
    }

    /**
     * The whole index list goes to the provider in one call; the view is refreshed through the
     * change listener, not here.
     */
    public void removeSelectedItems(ActionEvent event) {
        ObservableList<Integer> selectedItems = dataListView.getSelectionModel().getSelectedIndices();

        DataProvider.getInstance().removeAllData(selectedItems);
    }

    /**
     * Binds one combo box to its read-only text field and its shared buffer. textField and
     * separator are captured by the listener, so they must not be reassigned.
     */
    private void setSeparator(ComboBox comboBox, TextField textField, ObservableList<Delimiter> options, StringBuffer separator) {
        comboBox.setItems(options);
        comboBox.valueProperty().addListener(new ChangeListener<Delimiter>() {

            @Override
            public void changed(ObservableValue<? extends Delimiter> ov, Delimiter old, Delimiter newValue) {
                // Choosing CUSTOM leaves the buffer unchanged; saveTxtFired copies the typed text
                // into the buffer only when the file is saved.
                if (newValue == Delimiter.CUSTOM) {
                    textField.setEditable(true);
                    textField.setText("");
                    textField.requestFocus();
                } else {
                    textField.setText(newValue.getSeparator());
                    textField.setEditable(false);
                    // Clearing before appending replaces the buffer's contents instead of adding
                    // to them.
                    separator.delete(0, separator.length());
                    separator.append(newValue.getSequence());
                }
            }
        });

        // Selecting only after the listener is registered makes it fire for TAB, so both the field
        // and the buffer start filled rather than empty.
        comboBox.getSelectionModel().select(0);
    }

    /**
     * Only fills the path field; the file is written later by saveTxtFired.
     */
    public void browsePathFired(ActionEvent event) {
        try {

            File file = fileChooser.showSaveDialog();

            if (file != null) {
                exportPathTextField.setText(file.getAbsolutePath());
            }

        } catch (Exception ex) {
            logger.error("Failed to export data :: " + ex.getMessage());
        }
    }

    /**
     * With 3 rows, 2 columns, 2 decimals, TAB as data separator and SPACE as row separator, the
     * file holds "1.00 2.00\t3.00 4.00\t5.00 6.00", with no trailing separator. Any failure is
     * logged and the export stops.
     */
    public void saveTxtFired(ActionEvent event) {
        try {
            // CUSTOM text is taken at save time, so edits made after choosing CUSTOM are included.
            if(exportSeparatorComboBox.getSelectionModel().getSelectedItem().equals(Delimiter.CUSTOM)) {
                currentDataSeparator.delete(0, currentDataSeparator.length());
                currentDataSeparator.append(exportSeparatorTextField.getText());
            }
            if(exportRowSeparatorComboBox.getSelectionModel().getSelectedItem().equals(Delimiter.CUSTOM)) {
                currentDataRowSeparator.delete(0, currentDataRowSeparator.length());
                currentDataRowSeparator.append(exportRowSeparatorTextField.getText());
            }

            // An empty or unparsable decimals field throws here, so nothing is written.
            int numberOfDecimals = Integer.parseInt(exportFloatingPointsTextField.getText());
            File file = new File(exportPathTextField.getText());

            // The File is never null here, so this check really depends on whether a data set has
            // been selected.
            if(file != null && selectedData != null) {

                int length = selectedData.getDataLength();

                // These last indices stop a separator from being written after the final row or
                // column.
                int lastBeforeRow = length - 1;
                int lastBeforeColumn = selectedData.getNumberOfColumns() - 1;

                Object dataArray = selectedData.getData();

                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);
                for(int i = 0; i < length; i++) {
                    if (selectedData.getNumberOfColumns() == 1) {
                        // String.format uses the default locale, so the decimal mark may be a
                        // comma.
                        bw.write(String.format("%." + numberOfDecimals + "f", Array.getDouble(dataArray, i)));
                        if (i < lastBeforeRow) {
                            bw.write(currentDataSeparator.toString());
                        }
                    } else {
                        double[] rowData = (double[]) Array.get(dataArray, i);

                        for (int j = 0; j < selectedData.getNumberOfColumns(); j++) {
                            bw.write(String.format("%." + numberOfDecimals + "f", Array.getDouble(rowData, j)));
                            if(j < lastBeforeColumn) {
                                bw.write(currentDataRowSeparator.toString());
                            }
                        }
                        if (i < lastBeforeRow) {
                            bw.write(currentDataSeparator.toString());
                        }
                    }
                }
                bw.close();
            }
        } catch (Exception ex) {
            logger.error("Failed to export data :: " + ex.getMessage());
        }
    }

    /**
     * Reads the figures from selectedData and shows the minimum and maximum positions as 1-based.
     */
    private void updateStatistics() {
        statLength.setText("" + selectedData.getDataLength());
        statMinimum.setText("" + selectedData.getDataMin() + " at position " + (selectedData.getDataMinIndex() +1));
        statMaximum.setText("" + selectedData.getDataMax() + " at position " + (selectedData.getDataMaxIndex() +1));
        statDeviation.setText(String.format("%.3f", selectedData.getDeviation()));
        statGeometricMean.setText(String.format("%.3f", selectedData.getGeometricMean()));
        statharmonicMean.setText(String.format("%.3f", selectedData.getHarmonicMean()));
        statAverage.setText(String.format("%.3f", selectedData.getAverage()));
    }

    /**
     * Called at startup and on every provider change; it replaces dataList with the provider's
     * current list.
     */
    private void updateDataList() {
        // Clearing the items also clears the selection, and the selection listener returns early
        // on index -1.
        dataTableView.getColumns().clear();
        dataListView.getItems().clear();       
        
        // Add all data from the DataProvider to the DataList
        dataList = DataProvider.getInstance().getDataList();
        
        for (Iterator<DataProvider.Data> it = dataList.iterator(); it.hasNext();) {
            DataProvider.Data data = it.next();
            dataListView.getItems().add(data);
        }
        // Selecting the last entry fires the selection listener, which rebuilds the table for that
        // data set. An empty list selects nothing.
        dataListView.getSelectionModel().selectLast();
    }
    
    // Helperclass to represent the content of the dataList.
    static class DataListCell extends ListCell<DataProvider.Data> {

        /**
         * Empty cells clear both text and graphic so that a reused cell does not keep a previous
         * name. Filled cells show the name as a Label graphic.
         */
        @Override
        public void updateItem(DataProvider.Data item, boolean empty) {
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                if (item != null) {
                    setGraphic(new Label(item.getName()));
                }
            }
        }
    }
}
