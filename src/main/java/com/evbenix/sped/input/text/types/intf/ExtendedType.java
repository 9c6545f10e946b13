package com.evbenix.sped.input.text.types.intf;

/**
 * An AbstractType whose nodes go only into the extended document.
 */
public interface ExtendedType {

}
