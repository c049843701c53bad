/*
 * A single shared panel draws a camera controller: a background image, four arc buttons for play,
 * pause, stop and snapshot, and a status text. The buttons act on the camera given to setCamera
 * and do nothing while none is set. A one-second timeline, started by play and paused by pause and
 * stop, writes the camera's frame rate into the status text while it streams. Property change
 * events from the camera write into the same text through Platform.runLater, because they may come
 * from a thread other than the FX thread.
 */
package com.telnorix.ui.panels.video;

import com.telnorix.services.video.AbstractCamera;
import com.telnorix.ui.components.fx.ArcButton;
import com.telnorix.ui.components.fx.ArcButtonSkin;
import com.telnorix.ui.panels.HightAdjustableFxPanel;
import com.telnorix.ui.tools.WeakPropertyChangeListener;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.effect.Bloom;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/**
 * This class provides the Camera control panel
 */
public class CameraControlFxPanel extends HightAdjustableFxPanel {

    private Logger logger = Logger.getLogger(this.getClass());

    private AbstractCamera camera;
    private Text stateText;
    private Timeline frameRateUpdate;


    /**
     * Singleton design pattern for the CameraControlFxPanel class.
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * runs once, so one instance is built.
         */
        public static final CameraControlFxPanel SINGLETONINSTANCE = new CameraControlFxPanel();
    }

    /**
     * Singleton design pattern for the CameraControlFxPanel class.
     */
    public static CameraControlFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    /**
     * private constructor
     */
    private CameraControlFxPanel() {
        init();
    }

    /**
     * Initialize the panel
     */
    public void init() {

        // The single key frame fires after one second, and the indefinite cycle count repeats it
        // every second until the timeline is paused. The handler runs on the FX thread, so it can
        // set the text directly.
        frameRateUpdate = new Timeline(
                new KeyFrame(
                        Duration.seconds(1),
                        new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                // Ticks while there is no camera, or while it is not streaming,
                                // leave the last text in place.
                                if (camera != null && camera.isStreaming()) {
                                    stateText.setText("Playing\n" + camera.getFrameRate() + " fps");
                                }
                            }
                        }
                )
        );
        frameRateUpdate.setCycleCount(Timeline.INDEFINITE);

        // Play Button
        ArcButton abPlay = new ArcButton();
        // All four buttons use the same arc shape; the translation places each one around the
        // background and the rotation turns it to match: 90 for play, none for pause, 270 for stop
        // and 180 for snapshot.
        abPlay.setTranslateX(93);
        abPlay.setTranslateY(64);
        abPlay.setRotate(90);
        abPlay.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if (camera != null) {
                    camera.play();
                    // Frame-rate updates start together with playback.
                    frameRateUpdate.play();
                }
            }
        });

        // Pause Button
        ArcButton abPause = new ArcButton();
        abPause.setTranslateX(45);
        abPause.setTranslateY(14);
        abPause.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if (camera != null) {
                    camera.pause();
                    // The timeline is paused rather than stopped, so a later play resumes its
                    // cycle.
                    frameRateUpdate.pause();
                }
            }
        });

        // Stop Button
        ArcButton abStop = new ArcButton();
        abStop.setTranslateX(-5);
        abStop.setTranslateY(64);
        abStop.setRotate(270);
        abStop.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if (camera != null) {
                    camera.stop();
                    // Stopping the camera also only pauses the timeline; the status text keeps
                    // whatever was last written.
                    frameRateUpdate.pause();
                }
            }
        });

        // Snapshot Button
        ArcButton abSnapshot = new ArcButton();
        abSnapshot.setTranslateX(45);
        abSnapshot.setTranslateY(112);
        abSnapshot.setRotate(180);
        abSnapshot.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if (camera != null) {
                    // A snapshot leaves the timeline and the status text untouched.
                    camera.snapshot();
                }
            }
        });

        // This text is shown until a camera reports a state or the timeline writes a frame rate.
        stateText = new Text("Select Device");
        stateText.setTextOrigin(VPos.CENTER);
        stateText.setTextAlignment(TextAlignment.CENTER);
        stateText.setWrappingWidth(120);
        stateText.setFill(Color.WHITE);
        stateText.setTranslateX(53);
        stateText.setTranslateY(108);
        stateText.setEffect(new Bloom());
        stateText.setFont(new Font(14));

        Group controller = new Group();
        ImageView bgImageView = new ImageView();
        Image img = new Image(ArcButtonSkin.class.getResourceAsStream("/com/telnorix/resources/camcontrol.png"));
        bgImageView.setImage(img);
        bgImageView.setTranslateX(0);
        bgImageView.setTranslateY(0);

        controller.prefWidth(223);
        controller.prefHeight(226);
        controller.getChildren().add(bgImageView);
        controller.getChildren().add(abPlay);
        controller.getChildren().add(abPause);
        controller.getChildren().add(abStop);
        controller.getChildren().add(abSnapshot);
        controller.getChildren().add(stateText);

        BorderPane borderPane = new BorderPane();
        borderPane.setPrefWidth(360);
        borderPane.setCenter(controller);
        getChildren().add(borderPane);

    }


    /**
     * Set the status text of the camera
     */
    public void setStatusText(final String text) {
        // The text is changed later on the FX thread, so this can be called from any thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                stateText.setText(text);
            }
        });
    }

    /**
     * Set the camera controlled by this panel
     */
    public void setCamera(AbstractCamera camera) {
        this.camera = camera;
        // The camera must not be null here. Each call adds one more listener to the given camera,
        // and the event's new value is cast to String, so the camera must send string values.
        this.camera.addPropertyListener(new WeakPropertyChangeListener(evt -> setStatusText((String) evt.getNewValue()), this.camera));
        // The timeline is brought in line with whether the new camera is streaming at the moment
        // it is set.
        if (this.camera.isStreaming()) {
            frameRateUpdate.play();
        } else {
            frameRateUpdate.pause();
        }
    }

    public AbstractCamera getCamera() {
        return camera;
    }

    /**
     * The panel keeps a fixed layout and ignores changes in available height.
     */
    @Override
    protected void heightAvailableChanged() {
    }
}
