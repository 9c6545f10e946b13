/*
 * Builds a BaseException whose two message arguments are the simple class name and the value
 * given.
 */
package com.telnolia.base.data;

import com.telnolia.base.BaseException;

public class IdentificationException extends BaseException {

    /**
     * Keeps the text after the last dot, so com.telnolia.Foo gives Foo.
     */
    public IdentificationException(String msg, Class type, String value) {
        super(msg,
               type.getName().substring(type.getName().lastIndexOf('.') + 1),
               value, null);
    }
    
    public IdentificationException(String msg, Class type, String value, Throwable e) {
        super(msg,
                type.getName().substring(type.getName().lastIndexOf('.') + 1),
                value, e);
    }

}
