/*
 * What a workflow row points at, a lot or a document, stored by name.
 */
package com.telnolia.sped.model;

public enum WorkflowTarget {

	LOT, DOCUMENT;
}
