/*
 * Declares the contract for one grid column. A column has a title, a value type held as a Class, a
 * width, alignment, CSS class and inline style. It also carries flags for visibility, value
 * copying, filtering and sorting, and a toHTML call that renders it.
 */
package com.telnolia.base.web.html;

/**
 * Interface to a grid column.
 */
public interface Column {
    
    public void setTitle(String title);
    
    public String getTitle();
    
    public void setType(Class type);
    
    public Class getType();
    
    public void setWidth(String width);
    
    public String getWidth();
    
    public void setVerticalAlignment(String aligment);
    
    public String getVerticalAlignment();
    
    public void setHorizontalAlignment(String aligment);
    
    public String getHorizontalAligment();
    
    public void setCSS(String cssClass);
    
    public String getCSS();
    
    public void setStyle(String style);
    
    public String getStyle();
    
    public void setVisible(boolean visible);
    
    public boolean isVisible();
    
    public void setCopyValues(boolean isCopy);
    
    /**
     * Reads the flag set by setCopyValues; unlike the other getters, its name has no is or get
     * prefix.
     */
    public boolean copyValues();
    
    public void setFilterable(boolean filterable);
    
    public boolean isFilterable();
    
    public void setSortable(boolean sortable);
    
    public boolean isSortable();
    
    public String toHTML();
}
