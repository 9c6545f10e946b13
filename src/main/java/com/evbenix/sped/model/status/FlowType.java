/*
 * Direction of a flow: inbound or outbound.
 */
package com.evbenix.sped.model.status;

public enum FlowType {

	IN, OUT;
}
