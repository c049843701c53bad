/*
 * Blurs an image by distance from a line the user drags on the active frame. Pixels up to
 * sharpArea*transition from the line are copied. Pixels up to sharpArea get a 5x5 Gaussian blur
 * whose strength rises with distance. Pixels beyond that get the full blur plus a brightness
 * change. The first filterProcess call creates the line tool, and propertyChange copies the tool's
 * anchor points into startX..endY and asks for the frame to be filtered again.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.math.MathTools;
import com.telnorix.imaging.utils.Geometry;
import com.telnorix.imaging.utils.Neighborhood;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.DistanceMeasureComponent;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class LinearBlurOp extends AbstractOp implements PropertyChangeListener {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter strength; //Blurring strength
    private DoubleControlParameter transition; //Start of the transition, relative to the sharp area
    private DoubleControlParameter brightness; //Brightness change per unit of distance
    private DoubleControlParameter sharpArea; //Width of the sharp region
    private DistanceMeasureComponent directionComponent;
    /**
     * The reference line's endpoints in pixel coordinates. They start as a centred horizontal line
     * and are replaced from the tool's anchor points whenever the tool reports a change.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Initial line length in pixels. It is refreshed from the tool, but is only read when the tool
     * is first created.
     */
    private int length = 80;

    public LinearBlurOp() {
    }

    public int[] filterProcess(int[] pixels, int width, int height) {

        // The tool is created only on the first call, as a horizontal line through the centre: at
        // 400x300 it runs from (160,150) to (240,150). Registering this op as a listener is what
        // routes later drags to propertyChange.
        if (directionComponent == null) {
            startX = width / 2 - length / 2;
            startY = height / 2;
            endX = width / 2 + length / 2;
            endY = height / 2;
            directionComponent = new DistanceMeasureComponent(width, height, 0, startX, startY, endX, endY);

            directionComponent.addPropertyListener(this);

            // The tool is added to the active frame through a command, and the cast needs that
            // frame to be a LayeredInternalFrame.
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddToolUC((LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(), directionComponent));
        }

        /* Create the new image array */
        int[] out = new int[pixels.length];

        int alpha = 0xFF000000;

        int kernelLength = 25;

        /* Neighbor offsets of a 5x5 window */
        int[] neighborMatrix = Neighborhood.getNeighborMatrix(5, 5, width);

        /* Calculate the convolution values */
        int start = 2 * width + 2;
        // The range starts two rows and two columns in and stops the same distance before the end,
        // so every 5x5 offset from i stays inside the array. Pixels outside this range remain 0 in
        // out.
        int end = width * height - 2 * width - 2;

        double[] kernelValues;
        // The full-strength kernel is built once per call, while the transition band builds a new
        // kernel for each of its pixels.
        kernelValues = MathTools.createGaussianKernel(5, strength.getValue());

        for (int i = start; i < end; i++) {

            double rt = 0;
            double gt = 0;
            double bt = 0;

            int y = i / width;
            int x = i % width;

            double d = Geometry.getPointLineDistance(x, y, startX, startY, endX, endY);

            // The order of the branches sets the bands. With sharpArea 100 and transition 0.5, d
            // 120 gets the full blur, d 75 a partial blur, and d 40 is copied unchanged.
            if (d >= sharpArea.getValue()) {

                for (int j = 0; j < kernelLength; j++) {
                    int argb = pixels[i + neighborMatrix[j]];

                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int b = (argb) & 0xFF;

                    rt += r * kernelValues[j];
                    gt += g * kernelValues[j];
                    bt += b * kernelValues[j];
                }

                if (brightness.getValue() != 0) {
                    // The brightness change grows with distance past sharpArea: d 120, sharpArea
                    // 100 and brightness 0.5 add 10 to each channel before clamping.
                    int brightnessChange = (int) ((d - sharpArea.getValue()) * brightness.getValue());

                    rt += brightnessChange;

                    if (rt < 0) {
                        rt = 0;
                    } else if (rt > 255) {
                        rt = 255;
                    }

                    gt += brightnessChange;

                    if (gt < 0) {
                        gt = 0;
                    } else if (gt > 255) {
                        gt = 255;
                    }

                    bt += brightnessChange;

                    if (bt < 0) {
                        bt = 0;
                    } else if (bt > 255) {
                        bt = 255;
                    }
                }

                out[i] = alpha | (((int) rt) << 16) | (((int) gt) << 8) | ((int) bt);

            } else if (d > sharpArea.getValue() * transition.getValue()) {

                // Strength ramps linearly from 0 at sharpArea*transition to the full value at
                // sharpArea. With strength 4, sharpArea 100, transition 0.5 and d 75, the ratio is
                // 25 / 50, giving 2.
                double s = strength.getValue() * (1 - (sharpArea.getValue() - d) / (sharpArea.getValue() - sharpArea.getValue() * transition.getValue()));

                double[] cKernelValues = MathTools.createGaussianKernel(5, s);

                for (int j = 0; j < kernelLength; j++) {
                    int argb = pixels[i + neighborMatrix[j]];

                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int b = (argb) & 0xFF;

                    rt += r * cKernelValues[j];
                    gt += g * cKernelValues[j];
                    bt += b * cKernelValues[j];
                }

                // This band applies no brightness change or clamping, so the weighted sums are
                // packed as computed.
                out[i] = alpha | (((int) rt) << 16) | (((int) gt) << 8) | ((int) bt);

            } else {
                // Pixels in the sharp band keep their input value, including its alpha.
                out[i] = pixels[i];
            }
        }
        /* Return the filtered image */
        return out;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A move and a new measurement are handled alike: all four endpoints and the length are
        // reloaded from anchor points 0 and 1, and the active frame is filtered again with the new
        // line. Other property names are ignored.
        switch (evt.getPropertyName()) {
            case "position":
            case "measuredValue":
                startX = directionComponent.getAnchorPoint(0).getPixelCoordinateX();
                startY = directionComponent.getAnchorPoint(0).getPixelCoordinateY();
                endX = directionComponent.getAnchorPoint(1).getPixelCoordinateX();
                endY = directionComponent.getAnchorPoint(1).getPixelCoordinateY();
                length = directionComponent.getAPDistance(0, 1);
                OperationManager.getInstance().filterActiveFrame();
                break;
            default:
                break;
        }
    }

    @Override
    public void removingFilter() {
        // Takes the line tool that filterProcess added back off the active frame, again through a
        // command on a LayeredInternalFrame.
        OperationManager.getInstance().executeCommandOnActiveFrame(new DeleteToolsUC((LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(), directionComponent));
    }

    /**
     * The getters return the current numeric value, while the setters take the whole parameter
     * object.
     */
    public double getStrength() {
        return strength.getValue();
    }

    public void setStrength(DoubleControlParameter strength) {
        this.strength = strength;
    }

    public double getTransition() {
        return transition.getValue();
    }

    public void setTransition(DoubleControlParameter transition) {
        this.transition = transition;
    }

    public double getBrightness() {
        return brightness.getValue();
    }

    public void setBrightness(DoubleControlParameter brightness) {
        this.brightness = brightness;
    }

    public double getSharpArea() {
        return sharpArea.getValue();
    }

    public void setSharpArea(DoubleControlParameter sharpRegionWidth) {
        this.sharpArea = sharpRegionWidth;
    }
}
