/*
 * Data-layer error carrying only a message, passed to BaseException.
 */
package com.telnolia.base.data;

import com.telnolia.base.BaseException;

public class DataException extends BaseException {

    public DataException(String msg) {
        super(msg);
    }
}
