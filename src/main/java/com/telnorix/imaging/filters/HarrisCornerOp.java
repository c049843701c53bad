/*
 * Detects corners with a staged Harris pipeline whose progress is held in stepNumber, so filter
 * can resume at a later stage and reuse arrays computed earlier. The stages run in order: Gaussian
 * smoothing, Sobel products A, B and C smoothed by a 7x7 binomial kernel, the response Q = det -
 * sensitivity*trace^2, local maxima above threshold*max(Q), then greedy removal of corners within
 * dMin of a kept one. Kept corners are shown through a PointCloudComponent added to the active
 * frame on the first call and repainted on later ones. The source image is returned unchanged.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.math.MathTools;
import com.telnorix.imaging.tools.WeightedPoint;
import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.imaging.utils.Neighborhood;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddPointCloudUC;
import com.telnorix.ui.components.PointCloudComponent;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Harris corner detector.
 */
public class HarrisCornerOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private static final long serialVersionUID = 1L;
    /**
     * Index of the first stage the next filter call runs, and each completed stage increments it.
     * After a full run it is 5, so later calls skip straight to display unless setStepNumber
     * lowers it. Being transient, it reads 0 after deserialization.
     */
    private transient int stepNumber = 0;
    private int imageSize;
    private int imageWidth;
    private int imageHeight;
    /**
     * Fraction of the largest response a pixel must reach; with a maximum of 1000 and 0.5 the cut
     * is 500.
     */
    private float threshold = 0.5f;
    private float maxIntensity;
    /**
     * The factor on trace squared in Q; a larger value lowers every response by more.
     */
    private float sensitivity = 0.05f;
    /**
     * Side of the square window for the local-maximum test; doubled, it also sets the border where
     * Q stays 0.
     */
    private int neighborhoodSize = 5;
    /**
     * Minimum distance allowed between two kept corners.
     */
    private int dMin = 10;
    private List<WeightedPoint> corners = new ArrayList<WeightedPoint>();
    private List<WeightedPoint> filteredCorners = new ArrayList<WeightedPoint>();
    private transient BufferedImage smoothedImage;
    private transient BufferedImage cornerResponseFunction;
    private FilterKernel smoothFilter;
    private FilterKernel blurFilter;
    private FilterKernel derivativeOperator;
    /**
     * Per-pixel arrays kept between calls so a later stage can rerun without recomputing the
     * earlier ones.
     */
    private float[] A;
    private float[] B;
    private float[] C;
    private float[] Q;
    /**
     * Created on the first call that reaches display; being transient, it is created again after
     * deserialization.
     */
    private transient PointCloudComponent pointCloudComponent = null;

    public HarrisCornerOp() {
        // Default kernels; setSmoothFilter and setDerivativeOperator replace them, and a change
        // takes effect only when stage 0 or 1 runs again.
        smoothFilter = new FilterKernel(5, 5, new Object[]{FilterConstants.GAUSSIAN5BY5});
        derivativeOperator = new FilterKernel(3, 3, new Object[]{FilterConstants.SOBELX, FilterConstants.SOBELY});
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {

//----------------------------------------------------------------------------------
//        Smooth the image 
//----------------------------------------------------------------------------------
        if (stepNumber <= 0) {
            // Dimensions are recorded only in stage 0, so a later-stage call still uses the size
            // from the last stage-0 run.
            imageWidth = src.getWidth();
            imageHeight = src.getHeight();
            imageSize = imageWidth * imageHeight;

            ConvolveOpDecorator conv = new ConvolveOpDecorator(smoothFilter);
            smoothedImage = conv.filter(src, null);

            stepNumber++;
        }

//----------------------------------------------------------------------------------
//      Compute A B C on the smoothed image
//----------------------------------------------------------------------------------
        if (stepNumber <= 1) {

            // EdgeOp is used only for its kept directional derivatives; its filtered image is
            // discarded.
            EdgeOp derivative = new EdgeOp(derivativeOperator);
            derivative.setKeepDirectionalDerivatives(true);
            derivative.filter(smoothedImage, null);
            int[] Ix = derivative.getdX();
            int[] Iy = derivative.getdY();

            A = new float[imageSize];
            B = new float[imageSize];
            C = new float[imageSize];
            Q = new float[imageSize];

            for (int i = 0; i < imageSize; i++) {
                // A, B and C are the per-pixel entries of the gradient structure matrix; smoothing
                // them sums each over a window.
                A[i] = Ix[i] * Ix[i];
                B[i] = Iy[i] * Iy[i];
                C[i] = Ix[i] * Iy[i];
            }

            //smooth A, B and C
            A = smooth(A, src.getWidth(), imageSize);
            B = smooth(B, src.getWidth(), imageSize);
            C = smooth(C, src.getWidth(), imageSize);
            stepNumber++;
        }

//----------------------------------------------------------------------------------
//       Compute Q
//----------------------------------------------------------------------------------
        if (stepNumber <= 2) {
            // Only pixels with x and y strictly between 2*neighborhoodSize and the size minus that
            // get a response. The rest keep the 0 from allocation in stage 1, so no corner is
            // found in that strip.
            int borderDistance = neighborhoodSize * 2;
            for (int i = 0; i < imageSize; i++) {

                int y = i / imageWidth;
                int x = i % imageWidth;

                if (x > borderDistance && x < imageWidth - borderDistance && y > borderDistance && y < imageHeight - borderDistance) {
                    float a = A[i];
                    float b = B[i];
                    float c = C[i];

                    float det = a * b - c * c;
                    float trace = a + b;
                    // Negative responses are clamped to 0. Example: a=100, b=100, c=0 gives det
                    // 10000 and trace 200, so Q = 10000 - 0.05*40000 = 8000.
                    Q[i] = det - sensitivity * (trace * trace);

                    if (Q[i] < 0) {
                        Q[i] = 0;
                    }
                }
            }
            // The maximum sets the scale for the relative threshold in stage 3.
            maxIntensity = MathTools.findMaxArrayElement(Q);
            stepNumber++;
        }

//----------------------------------------------------------------------------------
//       Keep the local maxima above the threshold
//----------------------------------------------------------------------------------
        float[] Qfiltered = new float[imageSize];
        // Qfiltered is allocated on every call outside this guard, so when stage 3 is skipped it
        // stays all zero and the debug image is blank.
        if (stepNumber <= 3) {
            corners.clear();
            int[] neighborMatrix = Neighborhood.getNeighborMatrix(neighborhoodSize, neighborhoodSize, imageWidth);
            float th = maxIntensity * threshold;
            for (int i = 0; i < imageSize; i++) {
                // A pixel is kept only if its response meets the threshold and Neighborhood
                // reports it as a maximum over the neighborhoodSize window.
                if (Q[i] >= th && Neighborhood.isLocalMaximum(neighborMatrix, Q, i)) {
                    Qfiltered[i] = Q[i];
                    int x = i % imageWidth;
                    int y = i / imageWidth;
                    corners.add(new WeightedPoint(x, y, Q[i]));
                } else {
                    Qfiltered[i] = 0;
                }
            }
            stepNumber++;
        }

//----------------------------------------------------------------------------------
//       Drop corners closer than dMin to an already kept one
//----------------------------------------------------------------------------------
        if (stepNumber <= 4) {

            filteredCorners.clear();
            // The greedy pass keeps whichever corner comes first in WeightedPoint's natural order,
            // so that order decides which of two close corners survives.
            Collections.sort(corners);

            // Working on a clone leaves corners intact, so this stage can rerun alone.
            List<WeightedPoint> cornersCopy = (ArrayList<WeightedPoint>) ((ArrayList) corners).clone();

            while (cornersCopy.isEmpty() == false) {

                // Each pass keeps the head and removes every remaining corner closer than dMin to
                // it, so any two kept corners end up at least dMin apart.
                WeightedPoint wp = cornersCopy.remove(0);
                filteredCorners.add(wp);

                Iterator<WeightedPoint> it = cornersCopy.iterator();
                while (it.hasNext()) {
                    WeightedPoint weightedPoint = it.next();
                    if (wp.getDistance(weightedPoint) < dMin) {
                        it.remove();
                    }

                }
            }
            stepNumber++;
        }

        // The component is built once around filteredCorners; later calls only repaint it and
        // signal that the points changed.
        if (pointCloudComponent == null) {
            pointCloudComponent = new PointCloudComponent(imageWidth, imageHeight, filteredCorners);
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddPointCloudUC(pointCloudComponent));
        } else {
            pointCloudComponent.repaint();
            pointCloudComponent.pointsUpdated();
        }

        // render the corner response as an image for debugging
        try {
            // The integer log2 of the largest value, plus one, gives the bit depth passed to the
            // converter; e.g. max 1000 gives 9+1 = 10. Any exception is caught and ignored,
            // leaving cornerResponseFunction at its previous value.
            int[] QfilteredInt = FormatConverter.maskFloatValuesToIntArray(Qfiltered);
            int max = MathTools.findMaxArrayElement(QfilteredInt);
            int base = (int) (Math.log(max) / Math.log(2)) + 1;
            logger.debug("MAX :: " + max);
            logger.debug("BASE :: " + base);
            cornerResponseFunction = FormatConverter.convertIntArrayToImage(QfilteredInt, src.getWidth(), src.getHeight(), new int[]{base}, ColorSpace.CS_GRAY);
        } catch (Exception e) {
        }

        return src;
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        // Only the whole-image filter path is supported.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private float[] smooth(float[] A, int width, int size) {

        // s is 1/64, the sum of the 1-D weights 1,6,15,20,15,6,1. The normalised 2-D weights
        // therefore sum to 1 and keep the array's scale.
        float s = 0.015625f;

        float[] kernel = {1 * s, 6 * s, 15 * s, 20 * s, 15 * s, 6 * s, 1 * s};
        int kwidth = 7;

        float[] smoothed = new float[size];
        for (int i = 0; i < size; i++) {
            try {
                // The 7x7 weights are the products of the horizontal and vertical binomial
                // weights, centered on i; near the top and bottom rows the read fails and the
                // pixel stays 0.
                float sum = 0;
                for (int yOffset = -kwidth / 2; yOffset <= kwidth / 2; yOffset++) {
                    for (int xOffset = -kwidth / 2; xOffset <= kwidth / 2; xOffset++) {
                        sum += kernel[yOffset + kwidth / 2] * kernel[xOffset + kwidth / 2] * A[i + yOffset * width + xOffset];
                    }
                }
                smoothed[i] = sum;
            } catch (Exception e) {
            }
        }
        return smoothed;
    }

    /**
     * @param stepNumber the step the next call to filter starts from:
     * 0 = smooth the image, 1 = compute A B C, 2 = compute Q,
     * 3 = select the local maxima, 4 = remove corners that are too close
     */
    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public void setSmoothFilter(FilterKernel smoothFilter) {
        this.smoothFilter = smoothFilter;
    }

    public void setDerivativeOperator(FilterKernel derivativeOperator) {
        this.derivativeOperator = derivativeOperator;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public int getNeighborhoodSize() {
        return neighborhoodSize;
    }

    /**
     * Changes both the local-maximum window in stage 3 and the border width in stage 2.
     */
    public void setNeighborhoodSize(int neighborhoodSize) {
        this.neighborhoodSize = neighborhoodSize;
    }

    public int getdMin() {
        return dMin;
    }

    public void setdMin(int dMin) {
        this.dMin = dMin;
    }
}
