/*
 * Shows read-only properties of the most recent image of a frame as lines of text in a styled
 * list. updateImage fetches that image from OperationManager on the calling thread, then clears
 * and refills the list on the JavaFX thread. noImageOpened only clears the list.
 */
package com.telnorix.ui.panels;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.UIController;

import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import org.apache.log4j.Logger;

public class ImageDetailsFxPanel extends FrameDependentFxPanel {
	private Logger logger = Logger.getLogger(this.getClass());
        /**
         * Its items are changed only inside Platform.runLater, because JavaFX nodes must be
         * modified on the JavaFX application thread.
         */
        protected final ListView<String> list = new ListView<String>();

	public ImageDetailsFxPanel() {
           list.setPrefSize(UIController.INNERBOX_WIDTH, UIController.INNERBOX_HEIGHT);
           list.getStyleClass().add("ws-list");          
           getChildren().add(list);
	}

	@Override
	protected void updateImage(ImageFrame imageFrame) {
           // Frames of any other ImageFrame type are ignored, and the list keeps its previous
           // content.
           if (imageFrame instanceof ImageInternalFrame){
              updateImageProperties((ImageInternalFrame)imageFrame);
           }
	}

	@Override
	protected void noImageOpened() {
            Platform.runLater(() -> {
               list.getItems().clear();
            });
	}

	private void updateImageProperties(ImageInternalFrame imageFrame) {
           // The image is read here, before the hop to the FX thread, and the lambda captures this
           // reference.
           BufferedImage bif = OperationManager.getInstance().getLastImage(imageFrame);
           Platform.runLater(() -> {
           	list.getItems().clear();
                ObservableList<String> items = FXCollections.observableArrayList ();
                // Class toString gives text such as "class java.awt.image.DirectColorModel"; the
                // substring after the last dot further down shortens it to "DirectColorModel".
                String colorModel = bif.getColorModel().getClass().toString();
                String sampleModel = bif.getSampleModel().getClass().toString();
                int numberOfBands = bif.getSampleModel().getNumBands();
                StringBuilder sampleSize = new StringBuilder();
                sampleSize.append("Sample size: ");
                // There is one entry per band, joined by commas with none after the last, so three
                // 8-bit bands give "Sample size: 8 bit, 8 bit, 8 bit".
                for (int i=0;i<numberOfBands;i++){				
                   sampleSize.append(bif.getSampleModel().getSampleSize(i));
                   if (i!=numberOfBands-1) sampleSize.append(" bit, "); else sampleSize.append(" bit");
                }

                items.add("Width: "+bif.getWidth());
                items.add("Height: "+bif.getHeight());
                items.add("Has alpha: "+bif.getColorModel().hasAlpha());
                items.add("Alpha premultiplied: "+bif.isAlphaPremultiplied());
                // The type and transfer codes are shown through the Constants lookups rather than
                // as raw ints.
                items.add("Image type: "+Constants.BufferedImageType.getByValue(bif.getType()));
                items.add("Color model: "+colorModel.substring(colorModel.lastIndexOf(".")+1));
                items.add("Color channels: "+bif.getColorModel().getNumComponents());
                items.add("Transfer type: "+Constants.DataBufferType.getByValue(bif.getColorModel().getTransferType()));
                items.add("Bits per pixel: "+bif.getColorModel().getPixelSize());
                items.add("Sample model: "+sampleModel.substring(sampleModel.lastIndexOf(".")+1));
                items.add("Number of raster banks: "+bif.getRaster().getDataBuffer().getNumBanks());
                items.add("Number of sample banks: "+numberOfBands);
                items.add(sampleSize.toString());

                // All rows are added in one call after the earlier clear, so the list is replaced
                // rather than appended to.
                list.getItems().addAll(items);
           });
	}
}
