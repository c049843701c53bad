/*
 * Shows one or more numeric arrays as series of a JavaFX line or area chart inside a StackPane,
 * with an overlay of statistics labels and a row of radio buttons that picks one dataset. Each
 * dataset is a ChartData kept in dataMap under an integer id, and that id is also the index its
 * series tries to take in the chart's data list. selectedDataId is shared state: the selector, the
 * mouse-driven crosshair markers, the details labels and the min/max lines all read it. Most
 * public calls post their UI work with Platform.runLater, so the work runs on the FX thread in
 * call order. The create methods replace the chart and re-add every stored dataset.
 */
package com.telnorix.ui.charts;

import com.telnorix.imaging.math.MathTools;

import java.lang.reflect.Array;
import java.util.Formatter;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.Chart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

/**
 * JavaFX chart for comparing datasets.
 *
 */
public class DataFxChart {

	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Root node handed out by getPane; it holds detailsBox, dataSelectorBox and the current chart,
	 * and later children paint above earlier ones.
	 */
	private final StackPane stackPane = new StackPane();
	private Chart chart;
	/**
	 * Key is the dataset id, which ChartData also uses as its position in the chart's series list.
	 */
	private final ConcurrentHashMap<Integer, ChartData> dataMap = new ConcurrentHashMap<Integer, ChartData>(5);
	/**
	 * Both axes are replaced by every create method; the mouse handler reads these fields, so it
	 * always converts against the current axes.
	 */
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	
	private final VBox detailsBox = new VBox();
	private final HBox dataSelectorBox = new HBox();
	private final ToggleGroup dataSelectorGroup = new ToggleGroup();
	
	/**
	 * The marker series each keep exactly two points: the X series draws a horizontal line at the
	 * marker's y, and the Y series draws a vertical line at the marker's x. updateMarkerPosition
	 * edits these points in place.
	 */
	private final Series<Number, Number> markerXSeries = new Series<Number, Number>();
	private final Series<Number, Number> markerYSeries = new Series<Number, Number>();
	/**
	 * Two-point horizontal lines at the selected dataset's minimum and maximum, refilled each time
	 * they are attached.
	 */
	private final Series<Number, Number> minSeries = new Series<Number, Number>();
	private final Series<Number, Number> maxSeries = new Series<Number, Number>();
	
	private final Label labelMarker = new Label("Marker position: 0, 0");
	private final Label labelDeviation = new Label("Standard deviation: ");
	private final Label labelAverage = new Label("Average: ");
	private final Label labelMin = new Label("Min: ");
	private final Label labelMax = new Label("Max: ");
	
	// properties
	private boolean keepData = false;
	private boolean minVisible = false;
	private boolean maxVisible = false;
	private boolean markersVisible = false;
	/**
	 * When true, the marker x snaps to the nearest data index and y is taken from the data.
	 */
	private boolean markersBindToData = false;
	/**
	 * When false, the marker is clamped to x in [0, dataLength-1] and y in [0, dataMax].
	 */
	private boolean markersOverflow = false;
	private boolean legendVisible = false;
	private boolean detailsVisible = false;
	private boolean dataSelectorVisible = false;
	private boolean showSymbols = false;
	private boolean showGrid = false;
	/**
	 * Id of the dataset that markers, details and min/max lines describe; set by the latest
	 * addData and by the radio selector.
	 */
	private int selectedDataId = 0;
	
	/**
	 * Builds the overlays only; chart stays null until a create method runs.
	 */
	public DataFxChart(){
		
		// details box
        detailsBox.setId("details");
        detailsBox.setSpacing(5.0);
        detailsBox.getChildren().addAll(labelMarker, labelDeviation, labelAverage, labelMin, labelMax);
        detailsBox.setAlignment(Pos.TOP_RIGHT);
        detailsBox.setVisible(detailsVisible);
        
        dataSelectorBox.setSpacing(5.0);
        dataSelectorBox.setAlignment(Pos.TOP_CENTER);
        dataSelectorBox.setVisible(dataSelectorVisible);
        
        // stack panel
        stackPane.setId("stack");
        stackPane.getChildren().clear();
        stackPane.getChildren().add(detailsBox);
        stackPane.getChildren().add(dataSelectorBox);
        
        // init series
        markerXSeries.setName("markerXLine");
        markerYSeries.setName("markerYLine");
        minSeries.setName("minimum");
        maxSeries.setName("maximum");
        // Each marker series starts with two zero points so the index 0 and index 1 lookups in
        // updateMarkerPosition always exist.
        markerXSeries.getData().add(new Data<Number, Number>(0, 0));
        markerXSeries.getData().add(new Data<Number, Number>(0, 0));
        markerYSeries.getData().add(new Data<Number, Number>(0, 0));
        markerYSeries.getData().add(new Data<Number, Number>(0, 0));
        
        // The selected radio button carries its dataset id as user data. When toggles are cleared
        // the selection becomes null and selectedDataId keeps its last value.
        dataSelectorGroup.selectedToggleProperty().addListener(
                (ov, old_toggle, new_toggle) -> {
                	if(dataSelectorGroup.getSelectedToggle() != null)
                		selectedDataId = (int) dataSelectorGroup.getSelectedToggle().getUserData();
                });
	}
	
	/**
	 * Create new LineChart with defined xAxis parameters
	 * @param from
	 * @param to
	 * @param step
	 */
	public void createLineChart(double from, double to, double step){
		// The three-argument NumberAxis constructor turns auto ranging off, so x stays fixed at
		// from..to with ticks every step, e.g. 0..255 by 32.
		xAxis = new NumberAxis(from, to, step);
		yAxis = new NumberAxis();
		// The y axis auto ranges but need not include zero, so values between 100 and 120 fill the
		// plot height.
		yAxis.setForceZeroInRange(false);
		
		// apply changes
		stackPane.getChildren().remove(chart);
		// The old chart leaves the pane right away; the new one is added later, inside initChart's
		// runLater task.
		chart = null;
    	chart = new LineChart<Number, Number>(xAxis, yAxis);
    	initChart();
	}
	
	/**
	 * Create new LineChart with dynamic xAxis
	 */
	public void createLineChart(){
		// With the no-argument constructor the x axis auto ranges over all attached series, marker
		// and min/max lines included.
		xAxis = new NumberAxis();
		yAxis = new NumberAxis();
		yAxis.setForceZeroInRange(false);
		
		// apply changes
		stackPane.getChildren().remove(chart);
		chart = null;
    	chart = new LineChart<Number, Number>(xAxis, yAxis);
    	initChart();
	}
	
	/**
	 * Create new AreaChart with defined xAxis parameters
	 * @param from
	 * @param to
	 * @param step
	 */
	public void createAreaChart(double from, double to, double step){
		xAxis = new NumberAxis(from, to, step);
		yAxis = new NumberAxis();
		yAxis.setForceZeroInRange(false);
		
		// apply changes
		stackPane.getChildren().remove(chart);
		chart = null;
    	chart = new AreaChart<Number, Number>(xAxis, yAxis);
    	initChart();
	}
	
	/**
	 * Create new AreaChart with dynamic xAxis
	 */
	public void createAreaChart(){
		xAxis = new NumberAxis();
		yAxis = new NumberAxis();
		yAxis.setForceZeroInRange(false);
		
		// apply changes
		stackPane.getChildren().remove(chart);
		chart = null;
    	chart = new AreaChart<Number, Number>(xAxis, yAxis);
    	initChart();
	}
	
	/**
	 * On the FX thread, re-adds stored datasets in ascending id order so each insert lands at a
	 * valid index. For example, with ids 0 and 3 on an empty chart, id 0 goes to index 0, and id 3
	 * fails set(3) and is added at min(3, 1) = 1. Marker and min/max series are not re-added here.
	 */
	private void initChart(){
    	Platform.runLater(new Runnable(){ 
    		@Override 
    		public void run() {
    			
    			// add datasets the chart
    			SortedSet<Integer> sortedKeys = new TreeSet<Integer>(dataMap.keySet());
    			for(Integer key : sortedKeys){
    				ChartData chartData = dataMap.get(key);
    	    		chartData.addToChart();
    			}
    	    	
    			// set chart style
    	    	xAxis.setTickLabelFill(Color.WHITE);
    	    	yAxis.setTickLabelFill(Color.WHITE);
    	    	((XYChart<Number, Number>)chart).setAlternativeColumnFillVisible(showGrid);
    	    	((XYChart<Number, Number>)chart).setAlternativeRowFillVisible(showGrid);
    	    	// The legend starts hidden whatever legendVisible holds; setLegendVisible changes
    	    	// it afterwards.
    	    	chart.setLegendVisible(false);
    	    	chart.setPadding(Insets.EMPTY);
    	    	chart.setAnimated(false);
    	    	// Symbols start off; setShowSymbols can turn them on later.
    	    	if(chart instanceof LineChart)
    	    		((LineChart<Number, Number>)chart).setCreateSymbols(false);
    	    	stackPane.getChildren().add(chart);
    	    	
    	    	// The chart was added last and would cover the overlays, so both boxes are raised
    	    	// above it.
    	    	detailsBox.toFront();
            	dataSelectorBox.toFront();
            	
            	// listen for marker position changes
            	stackPane.setOnMouseMoved(new EventHandler<MouseEvent>() {
    				@Override
    				public void handle(MouseEvent event) {
    					if(markersVisible){
    						Point2D displayPosition = new Point2D(event.getSceneX(), event.getSceneY());
        					// For example, a pointer halfway along an x axis spanning 0..100 gives
        					// x = 50 before any clamping.
        					updateMarkerPosition(xAxis.getValueForDisplay(xAxis.sceneToLocal(displayPosition).getX()).doubleValue(), yAxis.getValueForDisplay(yAxis.sceneToLocal(displayPosition).getY()).doubleValue());
    					}
    					event.consume();
    				}
    			});
            	
    		}});
	}
	
	/**
	 * Add data array to chart
	 * @param data
	 * @param classId differ by each data container
	 */
	public void appendData(Object data, String classId, Color color, int id){
		
		// Reusing an id replaces its dataMap entry and overwrites the chart slot at that index.
		Platform.runLater(new Runnable(){ 
    		@Override 
    		public void run() {
    			addData(data, classId, color, id);
    		}});
	}
	
	/**
	 * Clear chart and add data array to it
	 * @param data
	 * @param classId differ by each data container
	 */
	public void cleanAndAddData(Object data, String classId, Color color, int id){
		// Clears every chart series, including marker and min/max lines, which return only when
		// their setters are called with true again. Then it adds the one new dataset.
		Platform.runLater(new Runnable(){ 
    		@Override 
    		public void run() {
    			((XYChart<Number, Number>)chart).getData().clear();
    			dataMap.clear();
    			dataSelectorGroup.getToggles().clear();
    			dataSelectorBox.getChildren().clear();
    			addData(data, classId, color, id);
    		}});
	}
	
	/**
	 * Runs on the FX thread. A non-array argument throws IllegalArgumentException there. The new
	 * ChartData puts its series into the chart during construction.
	 */
	private void addData(Object data, String classId, Color color, int id){

    	if (! data.getClass().isArray()) {
    		throw new IllegalArgumentException("data is not an array");
    	}

    	ChartData chartData = new ChartData(data, classId, color, id);
    	dataMap.put(id, chartData);
    	// The button is selected before it joins the group, so the group takes it as the new
    	// selection, unselects the previous button and fires the listener with this same id.
    	selectedDataId = id;
    	
    	// add viewer button
    	RadioButton rb = new RadioButton(classId);
        rb.setSelected(true);
        rb.setUserData(id);
        rb.setToggleGroup(dataSelectorGroup);
        dataSelectorBox.getChildren().add(rb);
	}
    
	/**
	 * Update existing data in chart
	 * @param data
	 * @param id differ by each data container
	 */
    public void updateData(Object data, int id){
    	// The checks run on the calling thread. Non-array data or an unknown id is ignored without
    	// notice. The series points are replaced in place, and the marker's vertical line top
    	// follows the new maximum.
    	if (data.getClass().isArray() && dataMap.containsKey(id)) {
    		Platform.runLater(() -> {
    			dataMap.get(id).setData(data);
    			if(selectedDataId == id && markersVisible)
	            	markerYSeries.getData().get(1).setYValue(dataMap.get(selectedDataId).dataMax);
		    	if(selectedDataId == id && detailsVisible)
		    		updateDetails();
    		});
    	}
    }
    
    /**
     * Set new color for data with given id
     * @param color
     * @param id
     */
    public void setColor(Color color, int id) {
    	if(dataMap.containsKey(id))
    		Platform.runLater(new Runnable(){ 
    			@Override 
    			public void run() {
    				dataMap.get(id).setColor(color);
    			}});
	}
	
	/**
	 * contains prevents adding the markers twice. A series node only exists once the series is in
	 * a chart, so the CSS ids are set after adding.
	 */
	private void setUpMarkers(){
		
		if(chart != null && markersVisible && !((XYChart<Number, Number>)chart).getData().contains(markerXSeries)){
			((XYChart<Number, Number>)chart).getData().add(markerXSeries);
			((XYChart<Number, Number>)chart).getData().add(markerYSeries);
			
			markerXSeries.getNode().setId("markerXLine");
	        markerYSeries.getNode().setId("markerYLine");
		}
	}
	
	/**
	 * Works in data units and does nothing when no dataset matches selectedDataId. Example:
	 * dataLength 100, dataMax 50, overflow off, pointer at (120.4, -3) gives x = 99 and y = 0.
	 * With binding on, x = 37.6 becomes 38 and y becomes the value at index 38.
	 */
	private void updateMarkerPosition(double x, double y){
		
		if(dataMap.containsKey(selectedDataId)){
			
			double dataMax = dataMap.get(selectedDataId).dataMax;
			int dataLength = dataMap.get(selectedDataId).dataLength;
			if(! markersOverflow ){
				if(y < 0)
					y = 0;
				else if(y > dataMax)
					y = dataMax;
				
				if(x < 0)
					x = 0;
				else if(x > dataLength - 1)
					x = dataLength - 1;
			}
			if(markersBindToData){
				// Clamps again after rounding because overflow may have let x leave the index
				// range, and getYValue needs a valid index.
				x = Math.round(x);
				if(x < 0)
					x = 0;
				else if(x > dataLength - 1)
					x = dataLength - 1;
				y = dataMap.get(selectedDataId).getYValue((int) x);
			}
			
			labelMarker.setText("Marker Position: " + String.format("%.2f", x) + "; " + String.format("%.2f", y) );
			
			// new markers positions
	        markerXSeries.getData().get(0).setXValue(0);
	        markerXSeries.getData().get(0).setYValue(y);
	        markerXSeries.getData().get(1).setXValue(dataLength - 1);
	        markerXSeries.getData().get(1).setYValue(y);
	
	        markerYSeries.getData().get(0).setXValue(x);
	        markerYSeries.getData().get(0).setYValue(0);
	        markerYSeries.getData().get(1).setXValue(x);
	        markerYSeries.getData().get(1).setYValue(dataMax);
		}
	}
	
	/**
	 * Shows the selected dataset's stored statistics, each to two decimals.
	 */
	private void updateDetails(){
		
		labelDeviation.setText("Standard deviation: " + String.format("%.2f", dataMap.get(selectedDataId).deviation));
		labelAverage.setText("Average: " + String.format("%.2f", dataMap.get(selectedDataId).average));
		labelMin.setText("Min: " + String.format("%.2f", dataMap.get(selectedDataId).dataMin));
		labelMax.setText("Max: " + String.format("%.2f", dataMap.get(selectedDataId).dataMax));
	}
	
	/**
	 * The line runs from x 0 to x dataLength, one step past the last index.
	 */
	private void setUpMinLine(){
		
		if(chart != null && minVisible){
			
			double dataMin = dataMap.get(selectedDataId).dataMin;
			double dataLength = dataMap.get(selectedDataId).dataLength;
			
			// The points are set on each attach, so later data changes do not move an attached
			// min line.
			if(! ((XYChart<Number, Number>)chart).getData().contains(minSeries)){
				minSeries.getData().clear();
				minSeries.getData().add(new Data<Number, Number>(0, dataMin));
	    		minSeries.getData().add(new Data<Number, Number>(dataLength, dataMin));
	    		((XYChart<Number, Number>)chart).getData().add(minSeries);
	    		minSeries.getNode().setId("minLine");
			}
		}
	}
	
	/**
	 * Same as the min line but at dataMax; it is only filled when not yet attached, so hiding and
	 * showing it picks up new data.
	 */
	private void setUpMaxLine(){
		
		if(chart != null && maxVisible && !((XYChart<Number, Number>)chart).getData().contains(maxSeries)){
			
			double dataMax = dataMap.get(selectedDataId).dataMax;
			double dataLength = dataMap.get(selectedDataId).dataLength;
			
			maxSeries.getData().clear();
			maxSeries.getData().add(new Data<Number, Number>(0, dataMax));
    		maxSeries.getData().add(new Data<Number, Number>(dataLength, dataMax));
    		((XYChart<Number, Number>)chart).getData().add(maxSeries);
    		maxSeries.getNode().setId("minLine");
		}
	}
    
    /**
     * Same clearing as cleanAndAddData without adding data. selectedDataId keeps its value, and
     * updateMarkerPosition then finds no entry and does nothing.
     */
    public void removeSeries(){
    	Platform.runLater(() -> {
    		((XYChart<Number, Number>)chart).getData().clear();
    		dataMap.clear();
    		dataSelectorGroup.getToggles().clear();
    		dataSelectorBox.getChildren().clear();
    	});
    }
    
    /**
     * Null until a create method has run.
     */
    public Chart getChart() {
		return chart;
	}
    
    public Node getPane(){
    	return stackPane;
    }
    
    public boolean isShowGrid() {
		return showGrid;
	}

	/**
	 * The flag is also kept so the next initChart applies it to a new chart.
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		Platform.runLater(new Runnable(){ 
    		@Override 
    		public void run() {
    			((XYChart<Number, Number>)chart).setAlternativeColumnFillVisible(showGrid);
		    	((XYChart<Number, Number>)chart).setAlternativeRowFillVisible(showGrid);
    		}});
	}

    public boolean isShowSymbols() {
		return showSymbols;
	}

	/**
	 * The task reads the field when it runs, so if several calls are queued, the last value wins.
	 */
	public void setShowSymbols(boolean showSymbols) {
		this.showSymbols = showSymbols;
		if(chart != null && chart instanceof LineChart)
			Platform.runLater(new Runnable(){ 
	    		@Override 
	    		public void run() {
	    			((LineChart<Number, Number>) chart).setCreateSymbols(DataFxChart.this.showSymbols);
	    		}});
	}

    public boolean isDataSelectorVisible() {
		return dataSelectorVisible;
	}

	public void setDataSelectorVisible(boolean dataSelectorVisible) {
		this.dataSelectorVisible = dataSelectorVisible;
		Platform.runLater(() -> dataSelectorBox.setVisible(dataSelectorVisible));
	}
    
    public boolean isDetailsVisible() {
		return detailsVisible;
	}

	/**
	 * Unlike the other setters this runs on the calling thread, so call it from the FX thread;
	 * updateDetails reads the selected dataset.
	 */
	public void setDetailsVisible(boolean detailsVisible) {
		this.detailsVisible = detailsVisible;
		detailsBox.setVisible(detailsVisible);
		updateDetails();
	}

    public boolean isKeepData() {
		return keepData;
	}

	public void setKeepData(boolean keepData) {
		this.keepData = keepData;
	}

	public boolean isMarkersVisible() {
		return markersVisible;
	}

	/**
	 * The mouse handler also checks this flag, so hidden markers stop following the pointer.
	 */
	public void setMarkersVisible(boolean markersVisible) {
		this.markersVisible = markersVisible;
		Platform.runLater(() -> {
			if(this.markersVisible)
				setUpMarkers();
			else if(chart != null){
				((XYChart<Number, Number>)chart).getData().remove(markerXSeries);
				((XYChart<Number, Number>)chart).getData().remove(markerYSeries);
			}
		});
	}

	public boolean isMarkersBindToData() {
		return markersBindToData;
	}

	/**
	 * Read on every mouse move and takes effect at the next movement.
	 */
	public void setMarkersBindToData(boolean markersBindToData) {
		this.markersBindToData = markersBindToData;
	}

	public boolean isMarkersOverflow() {
		return markersOverflow;
	}

	public void setMarkersOverflow(boolean markersOverflow) {
		this.markersOverflow = markersOverflow;
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
		Platform.runLater(() ->{
			if(this.legendVisible)
				chart.setLegendVisible(true);
			else
				chart.setLegendVisible(false);
		});
	}
	
	public boolean isMinVisible() {
		return minVisible;
	}

	/**
	 * Turning the line off and on again re-reads dataMin from the selected dataset.
	 */
	public void setMinVisible(boolean minVisible) {
		this.minVisible = minVisible;
		Platform.runLater(() -> {
			if(this.minVisible)
				setUpMinLine();
			else if(chart != null)
				((XYChart<Number, Number>)chart).getData().remove(minSeries);
		});
	}

	public boolean isMaxVisible() {
		return maxVisible;
	}

	public void setMaxVisible(boolean maxVisible) {
		this.maxVisible = maxVisible;
		Platform.runLater(() -> {
			if(this.maxVisible)
				setUpMaxLine();
			else if(chart != null)
				((XYChart<Number, Number>)chart).getData().remove(maxSeries);
		});
	}
	
	/**
	 * Returns the live map, so changes made through it affect the chart state directly.
	 */
	public ConcurrentHashMap<Integer, ChartData> getDataMap() {
		return dataMap;
	}

	/**
	 * Inner class, so it uses the outer chart and logger. position is the dataset id and the
	 * series' target index.
	 */
	public class ChartData{
		
		private int position;
		private int dataLength;
		private Series<Number, Number> series = new Series<Number, Number>();
		private Color dataColor;
		private String cssClassId = "";
		/**
		 * These start so that the first value replaces both; with an empty array they stay at
		 * these extremes.
		 */
		private double dataMin = Double.MAX_VALUE;
	    private double dataMax = -Double.MAX_VALUE;
	    
	    /**
	     * Both stay -1 until setData computes them.
	     */
	    private double average = -1;
   	    private double deviation = -1;
		
		/**
		 * Fills the series first, then inserts it into the current chart at once.
		 */
		public ChartData(Object data, String cssClassId, Color color, int position){
			
			this.cssClassId = cssClassId;
			this.position = position;
			dataColor = color;
			
			setData(data);
			addToChart();
		}
		
		/**
		 * Invalid input is logged and ignored, leaving the previous points. The existing series'
		 * points are replaced in place, so an attached series stays attached. Point x is the array
		 * index.
		 */
		public void setData(Object data){
			
			if (data == null || ! data.getClass().isArray()) {
				logger.debug("Data is inappropriate");
	    		return;
	    	}
	    	
	    	dataMin = Double.MAX_VALUE;
	    	dataMax = -Double.MAX_VALUE;
	    	dataLength = Array.getLength(data);
	    	ObservableList<Data<Number, Number>> dataList = series.getData();
			dataList.clear();
			
			for(int i = 0; i < dataLength; i++){
				// Array.getDouble widens any primitive numeric element to double; other element
				// types throw IllegalArgumentException.
				dataList.add(new Data<Number, Number>(i, Array.getDouble(data, i)));
				
				double value = Array.getDouble(data, i);
		    	if(value > dataMax)
		    		dataMax = value;
		    	if(value < dataMin)
		    		dataMin = value;
			}
			
			// Computed from the raw array, not from the series points.
			deviation = MathTools.sdFast(data);
			average = MathTools.average(data);
		}
		
		private void addToChart(){
			
			// Writing to an existing index replaces that slot; an index past the end throws, and
			// the handler then adds the series there, or at the end when the position is larger
			// than the current series count.
			try{
				((XYChart<Number, Number>)chart).getData().set(position, series);
			}catch(IndexOutOfBoundsException e) {
				((XYChart<Number, Number>)chart).getData().add(Math.min(position, ((XYChart<Number, Number>)chart).getData().size()), series);
			}catch(Exception e) {
				logger.error("Adding data ( at position " + position + " ) failed");
			}
			
			// Name, id and style are set after the insert because the series node only exists once
			// the series is in a chart.
			series.setName(cssClassId);
			series.getNode().setId(cssClassId);
			series.getNode().setStyle(colorToStyle(dataColor));
		}
		
		/**
		 * Before the series is attached its node is null; the color is still stored, and
		 * addToChart applies it later.
		 */
		public void setColor(Color color){
			dataColor = color;
			Node node = series.getNode();
			if(node != null)
				series.getNode().setStyle(colorToStyle(dataColor));
		}
		
		/**
		 * Each format call appends to the same Formatter, so the last call returns all three hex
		 * pairs. Example: red 1.0, green 0.5, blue 0 gives 255, 127, 0 and "-fx-stroke: #ff7f00;".
		 * Opacity is not included.
		 */
		private String colorToStyle(Color color){
			Formatter formatter = new Formatter();
			formatter.format("%02x", (int) (color.getRed()*255));
			formatter.format("%02x", (int) (color.getGreen()*255));
			return "-fx-stroke: #" + formatter.format("%02x", (int) (color.getBlue()*255)) + ";";
		}
		
		/**
	     * Y value are treated as one dimentional array
	     * @param x position
	     * @return y value
	     */
	    @SuppressWarnings("unchecked")
		public double getYValue(int x){
			// Returns 0 for an index outside 0..dataLength-1.
			double y = 0;
			if(x >= 0 && x < dataLength)
				y = series.getData().get(x).getYValue().doubleValue();
			return y;
		}
		
		@SuppressWarnings("unchecked")
		public double[] getData(){
			// Rebuilds a fresh array from the series y values, one entry per index.
			double[] data = new double[dataLength];
			for(int i = 0; i < data.length; i++)
				data[i] = series.getData().get(i).getYValue().doubleValue();
			return data;
		}

		public String getCssClassId() {
			return cssClassId;
		}
	}
}
