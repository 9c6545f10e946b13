package com.telnolia.base.util;

import java.util.Enumeration;

import javax.ejb.EJBLocalObject;
import javax.rmi.PortableRemoteObject;

/**
 * Utilitiy class to wrap a collection of EJBObjects, narrowing every element of
 * the collection into its corresponding EJB remote interface.
 * <P>
 * An example of use is: <br>
 * Enumeration en = new NarrowIterator(ejbHome.findAll(), RemoteInterface.class);
 */
public class NarrowIterator implements java.util.Iterator,java.util.Enumeration {

    private Class narrowClass;

    private Enumeration delegated;
    
    private boolean local;

    public NarrowIterator(Enumeration en, Class narrowClass) {
        // Local mode is inferred when narrowClass is an EJBLocalObject subtype. Local references
        // need no narrowing.
        this( en, narrowClass, EJBLocalObject.class.isAssignableFrom( narrowClass ));
    }
    
    public NarrowIterator(Enumeration en, Class narrowClass,boolean local) {
        this.delegated = en;
        this.narrowClass = narrowClass;
        this.local = local;
    }

    public boolean hasNext() {
        return delegated.hasMoreElements();
    }
    
    public boolean hasMoreElements() {
        return delegated.hasMoreElements();
    }
    
    public Object next() {
        // next and nextElement advance the same enumeration, so mixing both styles still visits
        // each element once.
        Object obj = delegated.nextElement();
        // Remote elements are narrowed to narrowClass. Local ones are returned unchanged.
        return local?obj:PortableRemoteObject.narrow(obj, narrowClass);
    }
    
    public Object nextElement() {
        Object obj = delegated.nextElement();
        return local?obj:PortableRemoteObject.narrow(obj, narrowClass);
    }
    
    public void remove() {
        throw new UnsupportedOperationException("remove() not allowed");
    }
    
    public boolean isLocal() {
        return local;
    }
}
