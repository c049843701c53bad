/*
 * Defines length units, each with a factor in metres, converts values between units by going
 * through metres, and looks units up by their constant name.
 */
package com.telnorix.imaging.utils;

import org.apache.log4j.Logger;

public class Scaling {

private static Logger logger = Logger.getLogger(Scaling.class);
    
    public enum ScaleUnit{
        PIXEL("px", -1),
        KILOMETER("km", 1000),
        METER("m", 1),
        CENTIMETER("cm", 1./100),
        MILIMETER("mm", 1./1000),
        MICROMETER("um", 1./1000000),
        NANOMETER("nm", 1./1000000000),
        INCH("in", 0.0254),
        MILE("mi", 1609.34);
        
        
        private final String displayName;
        private double relativeToMeter = 0;
        
        private ScaleUnit(String displayName, double relativeToMeter) {
            this.displayName = displayName;
            this.relativeToMeter = relativeToMeter;
        }
        
        public String getDisplayValue(){
            return this.displayName;
        }
        
        /**
         * Matches the constant name, not the display name, ignoring case: "meter" gives METER,
         * while "m" throws IllegalArgumentException, as does null.
         */
        public static ScaleUnit getEnum(String value) {
            if(value == null) {
                throw new IllegalArgumentException();
            }
            for(ScaleUnit v : values()) {
                if(value.equalsIgnoreCase(v.name())) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }
        
        public double convert(double value, ScaleUnit newUnit){
            // Goes through metres: 2.5 KILOMETER to METER is 2.5 * 1000 / 1 = 2500.
            return value * this.relativeToMeter / newUnit.relativeToMeter;
        }
    }

}
