/*
 * Read-only rule definition: source tag and group, target tag and group, a from/to value pair, a
 * default, a mask, a truncation size and a removal flag.
 */
package com.evbenix.sped.model;

/**
 * A rule applied to the fields of an incoming RPS: default, mask, conversion, copy, truncation or removal.
 */
public interface IntegrationRules {

	String getTagGroup();

	String getTag();

	String getTagGroupTo();

	String getTagTo();

	String getValueFrom();

	String getValueTo();

	String getDefaultValue();

	String getMaskFormat();

	Integer getTrunkSize();

	boolean isRemoveTag();
}
