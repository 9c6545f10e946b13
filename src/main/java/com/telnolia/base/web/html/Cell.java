/*
 * Declares the contract for one grid cell: a value plus presentation settings (vertical and
 * horizontal alignment, CSS class, inline style, column span) and a toHTML call that renders the
 * cell.
 */
package com.telnolia.base.web.html;

/**
 * Interface to a grid cell.
 */
public interface Cell {

    public static final String ALIGNMENT_CENTER = "center";
    public static final String ALIGNMENT_RIGHT = "right";
    public static final String ALIGNMENT_LEFT = "left";
    /**
     * The default is the same string as ALIGNMENT_LEFT, so a comparison against either constant
     * matches "left".
     */
    public static final String ALIGNMENT_DEFAULT = ALIGNMENT_LEFT;
    
    public void setValue(Object value);
    
    public Object getValue();
    
    public void setVerticalAlignment(String aligment);
    
    public String getVerticalAlignment();
    
    public void setHorizontalAlignment(String aligment);
    
    public String getHorizontalAligment();
    
    public void setCSS(String cssClass);
    
    public String getCSS();
    
    public void setStyle(String style);
    
    public String getStyle();
    
    public void setColSpan(int colspan);
    
    public int getColSpan();
    
    public String toHTML();
}
