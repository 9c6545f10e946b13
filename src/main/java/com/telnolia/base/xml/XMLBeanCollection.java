package com.telnolia.base.xml;

import java.io.Serializable;
import java.util.Vector;

/**
 * A Collection of {@link XMLBeanElement} elements.
 */
public class XMLBeanCollection extends Vector implements Serializable { }
