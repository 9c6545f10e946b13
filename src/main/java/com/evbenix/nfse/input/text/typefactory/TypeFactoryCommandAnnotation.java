/*
 * Marker annotation for types, visible at runtime through reflection; it declares no members.
 */
package com.evbenix.nfse.input.text.typefactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeFactoryCommandAnnotation {

}
