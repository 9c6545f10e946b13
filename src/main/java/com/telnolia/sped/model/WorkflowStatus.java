/*
 * States a workflow row moves through; WorkflowTO stores them by constant name.
 */
package com.telnolia.sped.model;

public enum WorkflowStatus {

	CREATED, PROCESSING, PROCESSED, ERROR, DISABLED;
}
