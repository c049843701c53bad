/*
 * Shows a web page in a WebView, with a default placeholder pane covering it until a load
 * finishes. initialize starts loading the home page and binds the progress bar to the WebEngine
 * load worker's progress. It also listens on the worker's state and hides the placeholder once a
 * load reaches SUCCEEDED. The three action handlers load other pages into the same engine, so
 * their loads drive the same bar and listener.
 */
package com.telnorix.ui.internalframes.startupframe;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressBar;
import javafx.scene.effect.BlendMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.log4j.Logger;

/**
 * Manage the progress loader then hide the default view.
 *
 */
public class StartupPageController implements Initializable {

    @FXML
    WebView browser;

    @FXML
    AnchorPane defaultView;

    @FXML
    ProgressBar loadProgressBar;

    private Logger logger = Logger.getLogger(this.getClass());

    private WebEngine webEngine;

    public ReadOnlyObjectProperty< Worker.State> state;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // DARKEN keeps the darker value of each color channel between the page and what lies
        // beneath it.
        browser.setBlendMode(BlendMode.DARKEN);

        webEngine = browser.getEngine();
        webEngine.load("http://www.startup-portal.example/GenericWeb/faces/resources/pages/appStartup/apphome.xhtml"); 

        // Bound rather than copied, so the bar keeps following every later load, since the engine
        // has a single load worker.
        loadProgressBar.progressProperty().bind(webEngine.getLoadWorker().progressProperty());

        state = webEngine.getLoadWorker().stateProperty();

        state.addListener( new ChangeListener< Worker.State>() {

            @Override
            public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                // Only SUCCEEDED hides the placeholder. A failed or cancelled load leaves it
                // visible, and nothing here shows it again once hidden.
                if (newState == Worker.State.SUCCEEDED) {
                    defaultView.setVisible(false);
                }
            }
        });
    }

    /**
     * Reloads the same page that initialize opens.
     */
    public void actionFreshNews(ActionEvent event) {
        webEngine.load("http://www.startup-portal.example/GenericWeb/faces/resources/pages/appStartup/apphome.xhtml");      
    }
    
    public void actionPolling(ActionEvent event) {
        webEngine.load("http://www.startup-portal.example/GenericWeb/faces/resources/pages/appStartup/apppolling.xhtml");      
    }
    
    public void actionProduct(ActionEvent event) {
        webEngine.load("http://www.startup-portal.example/GenericWeb/faces/resources/pages/appStartup/appproducts.xhtml");      
    }
    

}
