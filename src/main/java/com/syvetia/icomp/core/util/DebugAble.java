/*
 * Prints debug messages, formatted with String.format, to an optional stream; with no stream set,
 * the default, formatting and output are both skipped.
 */
package com.syvetia.icomp.core.util;

import java.io.PrintStream;

public class DebugAble {
	private PrintStream mDebugOutput;
	
	public DebugAble() {
		this(null);
	}
	
	public DebugAble(PrintStream pDebugOutput) {
		super();
		mDebugOutput = pDebugOutput;
	}
	
	public PrintStream getDebugOutput() {
		return mDebugOutput;
	}
	
	public void setDebugOutput(PrintStream pDebugOutput) {
		mDebugOutput = pDebugOutput;
	}
	
	public void debug(String pMessage, Object...pArgs) {
		if (mDebugOutput != null)
			mDebugOutput.println(String.format(pMessage, pArgs));
	}
}
