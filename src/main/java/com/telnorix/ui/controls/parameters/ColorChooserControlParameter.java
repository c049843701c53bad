/*
 * Color parameter whose red, green, blue and alpha components can come from an initialColor
 * string. Every component getter and getColor parse that string lazily on first use, overwriting
 * the components and setting resolved. After that, the stored fields are returned as they are.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.ColorChooserGroupCreator;

import javafx.scene.paint.Color;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@GroupCreator(creatorClass = ColorChooserGroupCreator.class)
public class ColorChooserControlParameter  extends ControlParameter {
    String  initialColor;
    
    @XmlElement(required = false, type = Integer.class)
    int red;        
    
    @XmlElement(required = false, type = Integer.class)
    int green;     
    
    @XmlElement(required = false, type = Integer.class)
    int blue;     
    
    @XmlElement(required = false, type = Integer.class)
    int alpha=255;     
    
    
    @XmlTransient
    int color;
    
    /**
     * Stays false after a failed parse, so each later getter tries parsing again.
     */
    @XmlTransient
    private boolean resolved=false;
    
    /**
     * Components are scaled from 0.0-1.0 to 0-255 and truncated; for "red" this gives 255, 0, 0
     * and 255.
     */
    private void resolveColor()
    {        
        // initialColor is parsed with javafx.scene.paint.Color.valueOf;
        // a missing or unparsable string leaves the components unchanged
        try {
            Color color=Color.valueOf(initialColor);
            red=(int)(color.getRed()*255);
            green=(int)(color.getGreen()*255);
            blue=(int)(color.getBlue()*255);
            // An opaque color gives 255, as the default field value.
            alpha=(int)(color.getOpacity()*255);
            resolved=true;
        }
        catch(IllegalArgumentException | NullPointerException ex)
        {            
        }
        
    }

    public String getInitialColor() {
        return initialColor;
    }

    public void setInitialColor(String initialColor) {
        this.initialColor = initialColor;        
    }

    public int getRed() {
        if (!resolved)
        {
            resolveColor();
        }
        return red;
    }

    /**
     * A value set here before the first getter call is overwritten by that call if initialColor
     * parses.
     */
    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        if (!resolved)
        {
            resolveColor();
        }        
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        if (!resolved)
        {
            resolveColor();
        }
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getAlpha() {
        if (!resolved)
        {
            resolveColor();
        }        
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Built from the components, not the color field set by setColor; alpha goes into the top byte.
     */
    public int getColor() {
        if (!resolved)
        {
            resolveColor();
        }        
        // For opaque red this packs to 0xFFFF0000, which as an int is negative (-65536) because
        // alpha fills the sign bit.
        return ((alpha & 0xFF)<<24) | ((red & 0xFF)<<16)| ((green & 0xFF) << 8)| (blue & 0xFF);
    }

    public void setColor(int color) {
        this.color = color;
    }
    
    
}
