/*
 * Swing internal frame that hosts the control bar FXML. It is placed at the control-bar
 * coordinates from UIController, sized 360 wide by the configured minimum height less 35, and
 * shown at once with a custom dark UI.
 */
package com.telnorix.ui.controls;

import com.telnorix.ui.UIController;
import com.telnorix.ui.internalframes.WFxInternalFrame;
import com.telnorix.ui.tools.CustomInternalFrameUI;

import java.awt.Color;
import java.awt.Dimension;

import org.apache.log4j.Logger;

public class FxControlBarFrame extends WFxInternalFrame {

    private Logger logger = Logger.getLogger(this.getClass());

    public FxControlBarFrame() {
        // The FXML is resolved relative to FxControlBarController's package.
        super(360, UIController.getInstance().CONTROLBAR_MINHEIGHT - 35, "Control bar", FxControlBarController.class.getResource("FxControlBar.fxml"),
                true, false, false, false);
        this.setLocation(UIController.getInstance().CONTROLBAR_X, UIController.getInstance().CONTROLBAR_Y);
        this.setMinimumSize(new Dimension(370, UIController.getInstance().CONTROLBAR_MINHEIGHT));
        this.setUI(new CustomInternalFrameUI(this,new Color(33, 33, 33),new Color(124,124,124)));
        
        this.setVisible(true);
    }

}
