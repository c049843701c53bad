package com.telnorix.ui.panels.platform;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.services.FiltersProvider;
import com.telnorix.services.RuntimeStatistics;
import com.telnorix.ui.panels.HightAdjustableFxPanel;

import java.util.Iterator;
import java.util.List;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.apache.log4j.Logger;

/**
 * This panel holds the runtime statistics for each filter
 */
public class StatisticsFxPanel extends HightAdjustableFxPanel {

    private Logger logger = Logger.getLogger(this.getClass());

    private TableView<Statistics> table = new TableView<Statistics>();

    private ObservableList<Statistics> tableData;

    /**
     * Class Constructor
     */
    public StatisticsFxPanel() {

        // The column is left raw so the typed cell factory from getNameCellFactory can be
        // assigned; PropertyValueFactory reads the value through getName() by reflection.
        TableColumn nameCol = new TableColumn("Filter");
        nameCol.setMinWidth(170);
        nameCol.setCellValueFactory(new PropertyValueFactory<Statistics, String>("name"));
        nameCol.setCellFactory(getNameCellFactory());

        TableColumn usageCol = new TableColumn("Usage");
        usageCol.setMinWidth(60);
        // No custom cell factory here, so the default cell renders the integer count as plain
        // text.
        usageCol.setCellValueFactory(new PropertyValueFactory<Statistics, String>("usage"));

        TableColumn runtimeCol = new TableColumn("Runtime [ms]");
        runtimeCol.setMinWidth(110);
        // The cell factory below is typed for Double, which matches the double returned by
        // getRuntime().
        runtimeCol.setCellValueFactory(new PropertyValueFactory<Statistics, String>("runtime"));
        runtimeCol.setCellFactory(getCustomCellFactory());

        table.getColumns().addAll(nameCol, usageCol, runtimeCol);
        table.setPrefWidth(360);
        // The height follows heightAvailableProperty, which heightAvailableChanged keeps 20 pixels
        // below the preferred height.
        table.prefHeightProperty().bind(heightAvailableProperty);
        table.getStyleClass().add("ws-tableview");

        // The table must be filled before it is added, since the rows are read once here and never
        // refreshed afterwards.
        listFilters();
        getChildren().add(table);

    }

    /**
     * list the filters in the table
     */
    private void listFilters() {

        tableData = FXCollections.observableArrayList();

        List<Filter> filterList = FiltersProvider.getInstance().getFilters();
        Iterator<Filter> it = filterList.iterator();
        while (it.hasNext()) {
            Filter filter = it.next();
            // A filter that has never run has no statistics entry; the first slot holds the usage
            // count and the second the runtime.
            double[] stat = RuntimeStatistics.getInstance().getStatistics(filter.getLabel());
            if (stat == null) {
                // A zero row keeps every filter listed, showing usage 0 and runtime 0.000.
                stat = new double[]{0, 0, 0};
            }
            // The count is truncated to int, so a stored 3.9 shows as 3.
            tableData.add(new Statistics(filter.getLabel(), (int) stat[0], stat[1]));
        }
        table.setItems(tableData);

    }

    /**
     * provide a custom cell factory for runtime value
     */
    private Callback<TableColumn<Statistics, Double>, TableCell<Statistics, Double>> getCustomCellFactory() {

        return new Callback<TableColumn<Statistics, Double>, TableCell<Statistics, Double>>() {
            @Override
            public TableCell<Statistics, Double> call(TableColumn<Statistics, Double> param) {
                return new TableCell<Statistics, Double>() {

                    @Override
                    public void updateItem(Double item, boolean empty) {
                        // The cell takes its item first, and a reused cell that turns empty has
                        // its text cleared.
                        super.updateItem(item, empty);
                        if (item != null) {
                            // Three decimals are shown, so a runtime of 12.34567 ms appears as
                            // 12.346.
                            setText(String.format("%.3f", item));
                        } else {
                            setText(null);
                        }
                    }
                };
            }
        };

    }

    /**
     * provide a custom cell factory for the label text
     */
    private Callback<TableColumn<Statistics, String>, TableCell<Statistics, String>> getNameCellFactory() {
        return column -> {
            TableCell<Statistics, String> cell = new TableCell<Statistics, String>() {
                @Override
                public void updateItem(String item, boolean empty) {
                    // As with the runtime cell, the cell takes its item and an empty cell loses
                    // its old text.
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(item);
                    } else {
                        setText(null);
                    }
                }
            };
            // The id lets the stylesheet align the filter names to the left.
            cell.setId("columnAlignLeft");
            return cell;
        };
    }

    @Override
    protected void heightAvailableChanged() {
        // The 20 pixel margin leaves room below the table inside the panel.
        heightAvailableProperty.set(preferredHeight - 20);
    }

    /**
     * Inner class Statistics. Here is defined the structure of data that populates the table where the
     * runtime statistics are listed
     */
    public static class Statistics {

        private final SimpleStringProperty name;
        private final SimpleIntegerProperty usage;
        private final SimpleDoubleProperty runtime;

        public Statistics(String name, int usage, double runtime) {
            this.name = new SimpleStringProperty(name);
            this.usage = new SimpleIntegerProperty(usage);
            this.runtime = new SimpleDoubleProperty(runtime);
        }

        public double getRuntime() {
            return runtime.get();
        }

        public void setRuntime(double runtime) {
            this.runtime.set(runtime);
        }

        public int getUsage() {
            return usage.get();
        }

        public void setUsage(int usage) {
            this.usage.set(usage);
        }

        public String getName() {
            return name.get();
        }

        public void setName(String name) {
            this.name.set(name);
        }
    }

}
