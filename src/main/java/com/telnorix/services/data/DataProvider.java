/*
 * Keeps one process-wide list of named numeric arrays, each wrapped in a Data record that works
 * out its min, max and summary statistics once, when it is built. After every successful add or
 * remove, each registered ListChangeListener gets a ListChangeEvent built over that list. The
 * first add also opens a data viewer frame in the main window and sets a flag so later adds reuse
 * it; clearing the flag through setDataViewerOpened makes the next add open a new frame. Data
 * takes one- or two-dimensional arrays, and two-dimensional ones get their statistics from their
 * last column.
 */
package com.telnorix.services.data;

import com.telnorix.imaging.math.MathTools;
import com.telnorix.manager.events.ListChangeEvent;
import com.telnorix.manager.events.ListChangeListener;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.internalframes.DataViewerIF;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataProvider {

    /**
     * Used only to log array arguments that addData turns away.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * getDataList hands out this list itself and each event is built from it, so there is one
     * shared list and no locking around it.
     */
    private List<Data> dataList = new ArrayList<Data>();
    private List<ListChangeListener> listeners = new ArrayList<ListChangeListener>();
    /**
     * True once addData has opened the viewer frame.
     */
    private boolean dataViewerOpened = false;

    /**
     * The JVM builds the instance when getInstance first touches this holder class, and class
     * initialization runs once, so one instance exists without explicit locking.
     */
    private static class SingletonHolder {

        public static final DataProvider SINGLETONINSTANCE = new DataProvider();
    }

    public static DataProvider getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    private DataProvider() {
    }

    /**
     * A non-array is dropped with only a debug log and no event, and a null dataArray throws
     * NullPointerException at getClass. Data's constructor throws IllegalArgumentException for
     * arrays of more than two dimensions, and that reaches the caller.
     */
    public void addData(Object dataArray, String name) {
        if (!dataArray.getClass().isArray()) {
            logger.debug("Wrong argument");
            return;
        }

        if (!dataViewerOpened) {
            MainWindow.getInstance().addNewInternalFrame(new DataViewerIF());
            dataViewerOpened = true;
        }

        // Data is an inner class, so each record is tied to this provider; this overload stores no
        // header labels.
        dataList.add(new Data(dataArray, name, null));
        this.fireChangeEvent(new ListChangeEvent(dataList));
    }

    /**
     * The labels are stored as given, and nothing checks their count against the number of
     * columns.
     */
    public void addData(Object dataArray, String name, String[] columnHeaderLabels) {
        if (!dataArray.getClass().isArray()) {
            logger.debug("Wrong argument");
            return;
        }

        if (!dataViewerOpened) {
            MainWindow.getInstance().addNewInternalFrame(new DataViewerIF());
            dataViewerOpened = true;
        }

        dataList.add(new Data(dataArray, name, columnHeaderLabels));
        this.fireChangeEvent(new ListChangeEvent(dataList));
    }


    /**
     * An index out of range throws from the list before any event is fired.
     */
    public void removeData(int index) {
        dataList.remove(index);
        this.fireChangeEvent(new ListChangeEvent(dataList));

    }

    /**
     * The records are gathered before anything is removed, because removing by index one at a time
     * would shift later indices. Example: indices [0, 2] on [a, b, c] pick a and c, leaving [b]. A
     * duplicate index only gathers the same record twice. An empty list still fires an event.
     */
    public void removeAllData(List<Integer> indices) {
        List<Data> toRemove = new ArrayList<Data>();
        for (Integer index : indices) {
            toRemove.add(dataList.get(index));
        }
        dataList.removeAll(toRemove);
        this.fireChangeEvent(new ListChangeEvent(dataList));
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void addChangeListener(ListChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ListChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they registered. A listener that adds or removes listeners
     * inside listChanged makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void fireChangeEvent(ListChangeEvent event) {
        Iterator<ListChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().listChanged(event);
        }
    }

    public boolean isDataViewerOpened() {
        return dataViewerOpened;
    }

    public void setDataViewerOpened(boolean dataViewerOpened) {
        this.dataViewerOpened = dataViewerOpened;
    }

    public class Data {

        private String name;
        private int dataLength;
        /**
         * The extremes start at the widest doubles so the first element replaces both. For an
         * empty array they stay there, and both indices stay -1.
         */
        private double dataMin = Double.MAX_VALUE;
        private double dataMax = -Double.MAX_VALUE;
        private int dataMinIndex = -1;
        private int dataMaxIndex = -1;
        /**
         * The four statistics hold -1 until the constructor sets them.
         */
        private double average = -1;
        private double deviation = -1;
        private double geometricMean = -1;
        private double harmonicMean = -1;

        private Object dataArray;

        private int numberOfArrayDimension = -1;
        private int numberOfColumns = -1;

        private String[] columnHeaderLabels;

        public Data(Object data, String name, String[] columnHeaderLabels) {
            dataArray = data;
            this.name = name;
            this.columnHeaderLabels = columnHeaderLabels;

            Class cls = dataArray.getClass();

            boolean isArray = cls.isArray();

            String clsName = cls.getName();
            if (!isArray) {
                throw new IllegalArgumentException("Only Array types are accepted");
            }

            // JVM array class names begin with one '[' per dimension; for double[][] the name is
            // "[[D", lastIndexOf gives 1, and the dimension comes out as 2.
            numberOfArrayDimension = clsName.lastIndexOf('[') + 1;

            if (numberOfArrayDimension > 2) {
                throw new IllegalArgumentException("Array dimenesion " + numberOfArrayDimension + " > 2");
            }

            // Two-dimensional data takes its min, max and statistics from its last column (the
            // measured value), with rows as the min/max positions.
            if (numberOfArrayDimension == 1) {
                numberOfColumns = 1;
                dataLength = Array.getLength(dataArray);
                int n = Array.getLength(dataArray);
                for (int i = 0; i < n; i++) {
                    // Array.getDouble widens any primitive numeric element, but throws
                    // IllegalArgumentException for boxed or other object arrays such as Double[].
                    double value = Array.getDouble(dataArray, i);
                    // Strict comparisons keep the first position on ties, so [3, 1, 1] gives a min
                    // index of 1. A NaN never compares true here, so it never becomes min or max.
                    if (value < dataMin) {
                        dataMin = value;
                        dataMinIndex = i;
                    }

                    if (value > dataMax) {
                        dataMax = value;
                        dataMaxIndex = i;
                    }
                }
                //Compute the stats
                deviation = MathTools.sdFast(dataArray);
                average = MathTools.average(dataArray);
                geometricMean = MathTools.geometricMean(dataArray);
                harmonicMean = MathTools.harmonicMean(dataArray);
            } else {
                // The column count comes from row 0 alone. An empty outer array throws here, and a
                // row shorter than row 0 throws when its last column is read.
                numberOfColumns = Array.getLength(Array.get(dataArray, 0));
                dataLength = Array.getLength(dataArray);
                double[] lastColumn = new double[dataLength];
                for (int i = 0; i < dataLength; i++) {
                    lastColumn[i] = Array.getDouble(Array.get(dataArray, i), numberOfColumns - 1);
                }
                // A nested one-dimensional Data computes the column's figures, and they are copied
                // across; that nested record is never added to dataList. Example: rows {{0, 5},
                // {1, 2}} give the column [5, 2], so min 2 at row 1 and max 5 at row 0.
                Data column = new Data(lastColumn, name, null);
                dataMin = column.dataMin;
                dataMax = column.dataMax;
                dataMinIndex = column.dataMinIndex;
                dataMaxIndex = column.dataMaxIndex;
                average = column.average;
                deviation = column.deviation;
                geometricMean = column.geometricMean;
                harmonicMean = column.harmonicMean;
            }
        }

        public int getDataLength() {
            return dataLength;
        }

        public double getDataMin() {
            return dataMin;
        }

        public double getDataMax() {
            return dataMax;
        }

        public double getAverage() {
            return average;
        }

        public double getDeviation() {
            return deviation;
        }

        public int getDataMinIndex() {
            return dataMinIndex;
        }

        public int getDataMaxIndex() {
            return dataMaxIndex;
        }

        public double getGeometricMean() {
            return geometricMean;
        }

        public double getHarmonicMean() {
            return harmonicMean;
        }

        /**
         * This is the stored array itself, and figures computed at construction are not updated if
         * a caller changes it.
         */
        public Object getData() {
            return dataArray;
        }

        public String getName() {
            return name;
        }

        public int getNumberOfArrayDimension() {
            return numberOfArrayDimension;
        }

        public int getNumberOfColumns() {
            return numberOfColumns;
        }

        public String[] getColumnHeaderLabels() {
            return columnHeaderLabels;
        }
    }

}
