/*
 * Parameter that adds a single className string to the shared fields of ControlParameter.
 */
package com.telnorix.ui.controls.parameters;

public class CustomParameter extends ControlParameter{
    
    String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    
    
}
