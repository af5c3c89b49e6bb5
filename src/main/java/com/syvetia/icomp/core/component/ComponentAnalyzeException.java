package com.syvetia.icomp.core.component;

/**
 * Thrown when a component class does not describe a valid interface.
 */
public class ComponentAnalyzeException extends RuntimeException {
	public ComponentAnalyzeException(String pMessage) {
		super(pMessage);
	}
}
