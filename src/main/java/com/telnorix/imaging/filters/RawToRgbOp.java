/*
 * Splits a single-channel Bayer mosaic into red, green and blue site buffers and rebuilds a full
 * RGB image by averaging neighbours. filterProcess sizes the three buffers from the image
 * dimensions and reads the pattern name from patternCombo. For BAYER_GR it passes everything to
 * computePatternGR, which fills the buffers and the output pixels in one row-major pass.
 * showRGBImages then displays the buffers, so it relies on the width, height and buffers left by
 * the latest filterProcess call. setPattern must supply the combo before filtering.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.controls.parameters.TextComboControlParameter;

import org.apache.log4j.Logger;

public class RawToRgbOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass()); // Don't serialize this
    private static final long serialVersionUID = 1L;
    // Attributes
    private TextComboControlParameter patternCombo;
    /**
     * Overwritten on every filterProcess call from the combo's value.
     */
    private Pattern pattern = Pattern.BAYER_GR;
    private int[] reds;
    private int[] greens;
    private int[] blues;
    private int width;
    private int height;

    public enum Pattern {

        BAYER_GR, BAYER_RG, BAYER_BG, BAYER_GB
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {
        // create pixels buffer
        int pixels[] = new int[originalPixels.length];

        // define dimensions
        this.width = width;
        this.height = height;

        // set buffers: with an odd width or height the even rows and columns hold one site more
        this.reds = new int[((height + 1) / 2) * (width / 2)];
        this.greens = new int[((height + 1) / 2) * ((width + 1) / 2) + (height / 2) * (width / 2)];
        this.blues = new int[(height / 2) * ((width + 1) / 2)];

        // set pattern
        this.pattern = Pattern.valueOf(patternCombo.getValue());
        switch (pattern) {
            case BAYER_GR:
                computePatternGR(width, height, pixels, originalPixels, reds, greens, blues);
                break;
            case BAYER_RG:
                break;
            case BAYER_BG:
                break;
            case BAYER_GB:
        }

        return pixels;

    }

    public void showRGBImages() {
        // Red and blue are shown at half size in both directions, green at half width and full
        // height, matching the buffer sizes (an odd width shears the green image, whose rows then
        // alternate in length). Call only after filterProcess has filled the buffers.
        NewImageUC redImage = new NewImageUC(FormatConverter.convertIntArrayToImage(reds, (width / 2), ((height + 1) / 2)));
        redImage.setFrameTitle("Red Pixels");
        OperationManager.getInstance().executeCommand(redImage.getIif(), redImage);

        NewImageUC blueImage = new NewImageUC(FormatConverter.convertIntArrayToImage(blues, ((width + 1) / 2), (height / 2)));
        blueImage.setFrameTitle("Blue Pixels");
        OperationManager.getInstance().executeCommand(blueImage.getIif(), blueImage);

        NewImageUC greenImage = new NewImageUC(FormatConverter.convertIntArrayToImage(greens, (width / 2), (height)));
        greenImage.setFrameTitle("Green Pixels");
        OperationManager.getInstance().executeCommand(greenImage.getIif(), greenImage);
    }

    /**
     * Walks the pixels in row-major order and takes the low 8 bits of each as the sample. In GR
     * layout, even rows alternate green (even x) and red (odd x), and odd rows alternate blue
     * (even x) and green (odd x). Each sample is appended to its channel buffer in scan order, and
     * the missing channels are averages of the two or four neighbours of the matching colour.
     */
    public void computePatternGR(int width, int height, int[] pixels, int[] originalPixels, int[] reds, int[] greens, int[] blues) {
        // Running write positions into each channel buffer; they end equal to the buffer lengths
        // computed in filterProcess.
        int indexR = 0;
        int indexG = 0;
        int indexB = 0;
        for (int i = 0; i < (width * height); i++) {
            int x = i % width;
            int y = i / width;
            int r = 0;
            int g = 0;
            int b = 0;

            if (y % 2 == 0) {
                if (x % 2 == 0) {
                    // is G channel
                    greens[indexG] = originalPixels[i] & 0xFF;
                    indexG++;

                    // A neighbour index below 0 or past the end throws
                    // ArrayIndexOutOfBoundsException, which is caught. Channels not yet assigned
                    // when it is thrown stay 0, so in the top row g is kept but r or b may be
                    // lost.
                    try {
                        g = originalPixels[i] & 0xFF;
                        r = ((originalPixels[i + 1] & 0xFF) + (originalPixels[(i - 1)] & 0xFF)) / 2;
                        b = ((originalPixels[i + width] & 0xFF) + (originalPixels[i - width] & 0xFF)) / 2;
                    } catch (Exception ex) {
                    }
                } else {
                    // is R channel
                    reds[indexR] = originalPixels[i] & 0xFF;
                    indexR++;

                    try {
                        r = originalPixels[i] & 0xFF;
                        // A red site's four direct neighbours are green and its diagonals are
                        // blue. Example: samples 10, 20, 30 and 40 average to 100 / 4 = 25, with
                        // integer division truncating.
                        g = ((originalPixels[i + 1] & 0xFF) + (originalPixels[i - 1] & 0xFF)
                                + (originalPixels[i + width] & 0xFF) + (originalPixels[i - width] & 0xFF)) / 4;
                        b = ((originalPixels[i + width + 1] & 0xFF) + (originalPixels[i + width - 1] & 0xFF)
                                + (originalPixels[i - width + 1] & 0xFF) + (originalPixels[i - width - 1] & 0xFF)) / 4;
                    } catch (Exception ex) {
                    }
                }
            } else {
                if (x % 2 == 0) {
                    // is B channel
                    blues[indexB] = originalPixels[i] & 0xFF;
                    indexB++;

                    try {
                        b = originalPixels[i] & 0xFF;
                        // Mirrors the red case: the direct neighbours are green and the diagonals
                        // are red.
                        g = ((originalPixels[i + 1] & 0xFF) + (originalPixels[i - 1] & 0xFF)
                                + (originalPixels[i + width] & 0xFF) + (originalPixels[i - width] & 0xFF)) / 4;
                        r = ((originalPixels[i + width + 1] & 0xFF) + (originalPixels[i + width - 1] & 0xFF)
                                + (originalPixels[i - width + 1] & 0xFF) + (originalPixels[i - width - 1] & 0xFF)) / 4;
                    } catch (Exception ex) {
                    }
                } else {
                    // is G channel
                    greens[indexG] = originalPixels[i] & 0xFF;
                    indexG++;

                    try {
                        g = originalPixels[i] & 0xFF;
                        // On odd rows, green lies between blue to the left and right and red above
                        // and below, the reverse of the even-row green case.
                        b = ((originalPixels[i + 1] & 0xFF) + (originalPixels[i - 1] & 0xFF)) / 2;
                        r = ((originalPixels[i + width] & 0xFF) + (originalPixels[i - width] & 0xFF)) / 2;
                    } catch (Exception ex) {
                    }
                }
            }
            // Packs the 8-bit channels as 0xRRGGBB and leaves the top byte 0, so no alpha is set.
            pixels[i] = (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Returns the combo control, not a Pattern value.
     */
    public TextComboControlParameter getPattern() {
        return patternCombo;
    }

    public void setPattern(TextComboControlParameter patternCombo) {
        this.patternCombo = patternCombo;
    }
}
