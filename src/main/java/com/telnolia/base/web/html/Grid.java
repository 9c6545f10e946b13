/*
 * Declares the contract for an HTML grid. It covers table-level settings: width, cell padding and
 * spacing, border, title, CSS class and style. It also holds its size in rows and columns, row
 * separators, and detach and collapse flags. Columns, rows and single cells can be read or
 * replaced, and toHTML renders the whole grid.
 */
package com.telnolia.base.web.html;

/**
 * Interface to an HTML grid.
 */
public interface Grid {
    
    public void setWidth(String width);
    
    public String getWidth();
    
    public void setCellPadding(String size);
    
    public String cellPadding();
    
    public void setCellSpacing(String spacing);
    
    public String cellSpacing();
    
    public void setNumberOfCols(int cols);
    
    public int getNumberOfCols();
    
    public void setNumberOfRows(int rows);
    
    public int getNumberOfRows();
    
    public void setBorder(int size);
    
    public int getBorder();
    
    public void setTitle(String title);
    
    public String getTitle();
    
    /**
     * Separators are passed as an array of row indexes.
     */
    public void setSeparators(int[] rows);
    
    public int[] getSeparators();
    
    public void setDetach(boolean isDetach);
    
    public boolean detach();
    
    public void setCollapse(boolean isCollapse);
    
    public boolean collapse();
    
    public void setCSS(String cssClass);
    
    public String getCSS();
    
    public void setStyle(String style);
    
    public String getStyle();
    
    public void setColumns(Column[] columns);
    
    public void setColumn(int index, Column column);
    
    public Column[] getColumns();
    
    public Column getColumn(int index);
    
    public void setRows(Row[] rows);
    
    public void setRow(int index, Row row);
    
    public Row[] getRows();
    
    public Row getRow(int index);
    
    /**
     * Cells are addressed with the row index first, then the column index.
     */
    public void setCell(int row, int col, Cell cell);
    
    public Cell getCell(int row, int col);
    
    /**
     * Sets a cell's value by row and column without passing a Cell object.
     */
    public void setValue(int row, int col, Object value);
    
    public String toHTML();
}
