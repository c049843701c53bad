package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class ContrastStretchControlFxChart {
	private Logger logger = Logger.getLogger(getClass());
	
	private LineChart<Number, Number> lChart;
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	
	private boolean boundsCalculated = false;
	private double xScale = 0;
	private double xZero = 0;
	private double yScale = 0;
	private double yZero = 0;
	
	private XYChart.Series<Number, Number> lineChartDataSeries;
	
	/**
	 * Look-up table: maps each input intensity i (0 <= i < 256)
	 * to its output intensity lookUpTable[i].
	 */
	public byte[] lookUpTable = new byte[256];
	private LookupOpDecorator lookupOp;
	private ImageFrame iif;
	private Filter filter;
	
	public ContrastStretchControlFxChart(LookupOpDecorator lookupOp, ImageFrame iif, Filter filter) {
		this.filter = filter;
		this.lookupOp = lookupOp;
		this.iif = iif;
		
		// Starts as the identity mapping, so output equals input until a point is moved.
		for (int i = 0; i < lookUpTable.length; i++) {
			lookUpTable[i] = (byte)i;	
		}
	}
	
	public LineChart<Number, Number> createChart() {
		xAxis = new NumberAxis(0, 255, 50);
		yAxis = new NumberAxis(0, 255, 50);
		xAxis.setTickLabelFill(Color.WHITE);
		yAxis.setTickLabelFill(Color.WHITE);
		
		//creating the series for red
		lineChartDataSeries = new XYChart.Series<Number, Number>();
		lineChartDataSeries.setName("Red");
		// The first and last points are fixed at (0,0) and (255,255). Only indices 1 and 2 can be
		// dragged, and createLookupTable assumes the outer ends are these corners.
		lineChartDataSeries.getData().add(new XYChart.Data<Number, Number>(0, 0));
		lineChartDataSeries.getData().add(new XYChart.Data<Number, Number>(50, 50));
		lineChartDataSeries.getData().add(new XYChart.Data<Number, Number>(200, 200));
		lineChartDataSeries.getData().add(new XYChart.Data<Number, Number>(255, 255));
		
		lChart = new LineChart<Number,Number>(xAxis,yAxis);
		lChart.getData().add(lineChartDataSeries);
		lChart.setLegendVisible(false);
		lChart.setPadding(Insets.EMPTY);
		lChart.setAlternativeColumnFillVisible(false);
		lChart.setAlternativeRowFillVisible(false);
		lChart.setAnimated(false);
		
		lChart.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				//lets find if the data point was selected
				String target = event.getTarget().toString();
				XYChart.Data<Number, Number> dt1 = lineChartDataSeries.getData().get(1);
				XYChart.Data<Number, Number> dt2 = lineChartDataSeries.getData().get(2);
				if (target.contains("data")) {
					// The offsets and scales are measured once, on the first drag, and are never
					// recomputed if the chart is later resized.
					if (!boundsCalculated) {
						xZero = xAxis.getLayoutX();
						yZero = xAxis.getLayoutY();
						
						// This gives data units per pixel. For example, a 510 px wide axis gives
						// 0.5.
						xScale = 255 / xAxis.getWidth();
						yScale = 255 / yAxis.getHeight();
						boundsCalculated = true;
					}
					//lets calculate x, y data for it
					int targetPoint = Integer.parseInt(target.substring(target.indexOf("data")+4, target.indexOf("data")+5));
					if (targetPoint == 1 || targetPoint == 2) {
						//we can move only second and third points
						//top / left padding
						double x = (event.getX()-6 - xZero);
						// Screen y grows downward, so it is inverted here to make chart y grow
						// upward.
						double y = (150 - (event.getY()-6) - (150 - yZero)); //in pixels
						x *= xScale; 
						y *= yScale;
						//lets prevent moving of data points outside the graph area
						if (x < 0) {
							x = 0;
						} else if (x > 255) {
							x = 255;
						}
						if (y <0) {
							y = 0;
						} else if (y > 255) {
							y = 255;
						}
						if (targetPoint == 1) {
							//the point may not pass the other movable point
							if (x > dt2.getXValue().intValue()) {
								dt1.setXValue(dt2.getXValue());
								dt1.setYValue(y);
							} else {
								dt1.setXValue(x);
								dt1.setYValue(y);
							}
						} else if (targetPoint == 2) {
							//the point may not pass the other movable point
							if (x < dt1.getXValue().intValue()) {
								dt2.setXValue(dt1.getXValue());
								dt2.setYValue(y);
							} else {
								dt2.setXValue(x);
								dt2.setYValue(y);
							}
						}
					}
					createLookupTable(dt1, dt2);
					lookupOp.setLookupTable(lookUpTable);
					// The chain is re-filtered on every drag event so the image updates live.
					OperationManager.getInstance().filter(iif, filter.getPositionInChain(), 
							false, false);
					event.consume();
				}
			}
		});
		
		lChart.setOnMouseReleased(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// The frame-modified event fires only on release, not on each drag step.
				OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
			}
		});
		return lChart;
	}
	
	/**
	 * The transfer function for the LUT is a set of 
	 * three linear segments through (0, 0), (x1, y1), (x2, y2)
	 * and (255, 255). The X-axis represents the input levels
	 * and the Y-axis the output intensity levels.
	 * a) for i <= x1
	 * <PRE>
	 * Y = (y1 * i) / x1
	 * </PRE>
	 * 
	 * b) for x1 < i <= x2
	 * <PRE>
	 * Y = y1 + ((y2 - y1) * (i - x1)) / (x2 - x1)
	 * </PRE>
	 * c) for i > x2
	 * <PRE>
	 * Y = y2 + ((255 - y2) * (i - x2)) / (255 - x2)
	 * </PRE>
	 * When a denominator is zero the segment is vertical and its
	 * end value is used instead. The result is clamped to 0..255.
	 */
	protected void createLookupTable(XYChart.Data<Number, Number> data1, XYChart.Data<Number, Number> data2) {
		double x1 = data1.getXValue().doubleValue();		
		double x2 = data2.getXValue().doubleValue();
		double x3 = 255;
		
		double y1 = data1.getYValue().doubleValue();
		double y2 = data2.getYValue().doubleValue();
		double y3 = 255;
		
		// The gap is truncated to int, so points less than one unit apart give dx1 = 0 and segment
		// b collapses to the constant y2.
		int dx1 = (int)(x2-x1);
		int dx2 = (int)(x3-x2);
		double dy1 = y2 - y1;
		double dy2 = y3 - y2;
		
		double factor1 = 0;
		double factor2 = 0;
		if (dx1 != 0) {
			factor1 = dy1/dx1;
		}
		if (dx2 != 0) {
			factor2 = dy2/dx2;
		}
		double value = 0;
		for (int i=0; i<256; i++) {
			if (i<=x1) {
				// When x1 is 0, only i = 0 reaches this branch, and it takes y1 directly instead
				// of dividing by zero.
				if (x1 == 0) {
					value = y1;
				} else {
					value = ((i * y1) / x1);
				}
			} else if (x1<i && i<=x2) {
				// A vertical middle segment jumps straight to y2.
				if (dx1 == 0) {
					value = y2;
				} else {
					value = y1 + factor1*(i-x1);
				}
			} else {
				// A vertical last segment maps straight to 255.
				if (dx2 == 0) {
					value = y3;
				} else {
					value = y2 + factor2*(i-x2);
				}
			}
			//clamp to the byte range
			if (value > 255) {
				value = 255;
			}
			if (value < 0) {
				value = 0;
			}
			// Values 128..255 do not fit a signed byte, so they are stored as negative bytes, e.g.
			// 200 becomes -56 and reads back as 200 when treated as unsigned.
			lookUpTable[i] = (byte)(((int)value) & 0xFF); 
		}
	}	
}
