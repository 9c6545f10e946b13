package com.telnolia.base.web.html;

/**
 * Interface to a grid row.
 */
public interface Row {
}
