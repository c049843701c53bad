/*
 * Numeric text parameter that adds a character filter, NUMERIC unless set otherwise, chosen from
 * an enum of allowed character sets.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.NumericTextGroupCreator;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@GroupCreator(creatorClass = NumericTextGroupCreator.class)
public class NumericTextControlParameter extends DoubleControlParameter {

        NumericFilterTypes numericFilter=NumericFilterTypes.NUMERIC;

        public NumericFilterTypes getNumericFilter() {
            return numericFilter;
        }

        public void setNumericFilter(NumericFilterTypes numericFilter) {
            this.numericFilter = numericFilter;
        }


    @XmlType(name = "numericfilter")    
    @XmlEnum      
        public enum NumericFilterTypes{
            NUMERIC("0123456789,-."),
            POSITIVENUMERIC("0123456789,."),
            NATURAL("0123456789-"),
            POSITIVENATURAL("0123456789"),
            BINARY("01");

        private String pattern;
        NumericFilterTypes(String pattern)
        {
            this.pattern=pattern;            
        }

        public String pattern() {
            return pattern;
        }
        
        public String value() {
            return name();
        }

        /**
         * Maps a constant name such as "BINARY" back to its constant; any other string throws
         * IllegalArgumentException.
         */
        public static NumericFilterTypes fromValue(String v) {
            return valueOf(v);
        }
        }

}
