/*
 * Builds the contents of the control bar once its FXML has been loaded. The injected panes receive
 * their panels, three tab panes are created for the still-image, video and platform sections, and
 * each of the three titled sections gets a listener that pins its height to its expanded state.
 * Panels come either from getInstance or from a fresh constructor call. All of them are attached
 * in initialize, which FXMLLoader calls after the @FXML fields have been injected. The stylesheet
 * is set first, before any panel is added.
 */
package com.telnorix.ui.controls;

import com.sun.javafx.css.StyleManager;
import com.telnorix.services.AppConfig;
import com.telnorix.ui.charts.HistogramControlFxChart;
import com.telnorix.ui.panels.AnnotationFxPanel;
import com.telnorix.ui.panels.CommandsFxPanel;
import com.telnorix.ui.panels.DeviceBarFxPanel;
import com.telnorix.ui.panels.FeaturesFxPanel;
import com.telnorix.ui.panels.HightAdjustableFxPanel;
import com.telnorix.ui.panels.ImageDetailsFxPanel;
import com.telnorix.ui.panels.ImageFilterFxPanel;
import com.telnorix.ui.panels.LoupeFxPanel;
import com.telnorix.ui.panels.MeasureFxPanel;
import com.telnorix.ui.panels.MemoryFxPanel;
import com.telnorix.ui.panels.NavigateFxPanel;
import com.telnorix.ui.panels.SelectionFxPanel;
import com.telnorix.ui.panels.SystemFxPanel;
import com.telnorix.ui.panels.ZoomBarFxPanel;
import com.telnorix.ui.panels.platform.StatisticsFxPanel;
import com.telnorix.ui.panels.utils.ControlTabCreator;
import com.telnorix.ui.panels.video.CameraControlFxPanel;
import com.telnorix.ui.panels.video.CameraFeaturesFxPanel;
import com.telnorix.ui.panels.video.CameraFiltersFxPanel;
import com.telnorix.ui.panels.video.CameraListFxPanel;
import com.telnorix.ui.panels.video.SensorFxPanel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The field names must match the fx:id values in FxControlBar.fxml; a field whose id is absent
 * stays null, and initialize then fails with a NullPointerException when it adds to it.
 */
public class FxControlBarController implements Initializable {

    @FXML
    TitledPane stillImageTitlePane;
    @FXML
    TitledPane videoTitlePane;
    @FXML
    TitledPane platformTitlePane;
    @FXML
    AnchorPane histogramPane;
    @FXML
    AnchorPane imageDetailsPane;
    @FXML
    AnchorPane commandsPane;
    @FXML
    AnchorPane loupePane;
    @FXML
    AnchorPane navigatePane;
    @FXML
    VBox stillImageVBox;
    @FXML
    HBox zoomHBox;
    @FXML
    AnchorPane memoryPane;
    @FXML
    AnchorPane systemPane;
    @FXML
    VBox platformVBox;
    @FXML
    AnchorPane videoDevicesPane;
    @FXML
    AnchorPane videoSensorPane;
    @FXML
    VBox videoVBox;
    @FXML
    HBox deviceHBox;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Passing null restores the default user-agent stylesheet for the whole application; the
        // configured stylesheet is then added on top, so its rules extend the default rather than
        // replace it.
        Application.setUserAgentStylesheet(null);
        StyleManager.getInstance().addUserAgentStylesheet(AppConfig.getInstance().getStylePath());   
        
        // Shared panels from getInstance go in first; the histogram, details and commands panels
        // are new objects, and the commands panel contributes its root node rather than itself.
        zoomHBox.getChildren().add(ZoomBarFxPanel.getInstance());
        loupePane.getChildren().add(LoupeFxPanel.getInstance());
        navigatePane.getChildren().add(NavigateFxPanel.getInstance());
        histogramPane.getChildren().add(new HistogramControlFxChart());
        imageDetailsPane.getChildren().add(new ImageDetailsFxPanel());
        commandsPane.getChildren().add( (new CommandsFxPanel()).getRoot() );
        
        
        // Tab titles and panels are written in matching order, e.g. the second title "Measure"
        // beside the second panel MeasureFxPanel, so a new tab needs an entry at the same position
        // in both arrays.
        TabPane imageControlTabs = ControlTabCreator.createTabs(new String[]{"Filter", "Measure", "Selection", "Features", "Annotation"},
                new HightAdjustableFxPanel[]{new ImageFilterFxPanel(), new MeasureFxPanel(), new SelectionFxPanel(), new FeaturesFxPanel(), new AnnotationFxPanel()});
        stillImageVBox.getChildren().add(imageControlTabs);
        // ALWAYS lets the tab pane take any spare height in the VBox, so it grows and shrinks with
        // its section.
        VBox.setVgrow(imageControlTabs, Priority.ALWAYS);
        
        
        deviceHBox.getChildren().add(DeviceBarFxPanel.getInstance());
        videoDevicesPane.getChildren().add(CameraListFxPanel.getInstance());
        videoSensorPane.getChildren().add(SensorFxPanel.getInstance());
        
        TabPane videoControlTabs = ControlTabCreator.createTabs(new String[]{"Control", "Features", "Filter"},
                new HightAdjustableFxPanel[]{CameraControlFxPanel.getInstance(), CameraFeaturesFxPanel.getInstance(), CameraFiltersFxPanel.getInstance()});
        videoVBox.getChildren().add(videoControlTabs);
        VBox.setVgrow(videoControlTabs, Priority.ALWAYS);    
        
        
        
        // init() is called before adding, and its return value is what goes into the pane.
        memoryPane.getChildren().add(new MemoryFxPanel().init());
        systemPane.getChildren().add(new SystemFxPanel());
        
        
        TabPane platformControlTabs = ControlTabCreator.createTabs(new String[]{"Statistics"},
                new HightAdjustableFxPanel[]{new StatisticsFxPanel()});
        platformVBox.getChildren().add(platformControlTabs);
        VBox.setVgrow(platformControlTabs, Priority.ALWAYS);        

        
        // Pref, min and max get the same value so the layout can neither stretch nor squeeze the
        // section: 246 when expanded (t1 true), 20 when collapsed; the video and still-image
        // sections below repeat this with the same numbers.
        platformTitlePane.expandedProperty().addListener((ov, t, t1) -> {
            if (t1) {
                platformTitlePane.setPrefHeight(246);
                platformTitlePane.setMinHeight(246);
                platformTitlePane.setMaxHeight(246);
            } else {
                platformTitlePane.setPrefHeight(20);
                platformTitlePane.setMinHeight(20);
                platformTitlePane.setMaxHeight(20);
            }
        });
        
        videoTitlePane.expandedProperty().addListener((ov, t, t1) -> {
            if (t1) {
                videoTitlePane.setPrefHeight(246);
                videoTitlePane.setMinHeight(246);
                videoTitlePane.setMaxHeight(246);
            } else {
                videoTitlePane.setPrefHeight(20);
                videoTitlePane.setMinHeight(20);
                videoTitlePane.setMaxHeight(20);
            }
        });
        
        stillImageTitlePane.expandedProperty().addListener((ov, t, t1) -> {
            if (t1) {
                stillImageTitlePane.setPrefHeight(246);
                stillImageTitlePane.setMinHeight(246);
                stillImageTitlePane.setMaxHeight(246);
            } else {
                stillImageTitlePane.setPrefHeight(20);
                stillImageTitlePane.setMinHeight(20);
                stillImageTitlePane.setMaxHeight(20);
            }
        });        
    }

}
