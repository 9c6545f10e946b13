package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Node;

/**
 * An AbstractType whose node goes before a given child of its parent rather than at the end.
 */
public interface FixedPositionNode {

	/**
	 * The child of the parent the node goes before; null appends it.
	 */
	Node insertBefore(Node parentNode);
}
