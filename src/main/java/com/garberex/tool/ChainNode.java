package com.garberex.tool;

/**
 * A node of a singly linked chain; clone copies the whole remaining chain.
 */

class ChainNode {

	int key;
	int height;
	int size;
	ChainNode next;

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	protected Object clone() {
		ChainNode copy = new ChainNode();
		copy.key = this.key;
		copy.height = this.height;
		copy.size = this.size;
		// Copies the rest of the chain recursively. The recursion depth equals the remaining
		// length.
		copy.next = this.next != null ? (ChainNode) this.next.clone() : null;
		return copy;
	}
}
