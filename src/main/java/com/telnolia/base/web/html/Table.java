package com.telnolia.base.web.html;

import java.util.List;

/**
 * Interface to a sortable and pageable table.
 */
public interface Table extends Grid {
    
    /**
     * Declared as Object, so callers must cast to whatever type the implementation returns.
     */
    public Object getRowProvider();
    
    public List getModel();
    
    public boolean getPagingMode();
}
