package com.pelnetro.uv1g.widget;

/**
 * An interface for text components allowing greater control
 * over paste operations.
 */
public interface Pasteable {
    
    /**
     * Sets whether the component participates in a group of
     * pasteable fields.
     * 
     * @param grouped true if the component is to participate in an
     * array of grouped pasteable fields 
     */
    public void setGroupPasting(boolean grouped);
    
    /**
     * Transfers a single pasteable field to the component.
     * 
     * @param field the field text to paste
     */
    public void paste(String field);

}
