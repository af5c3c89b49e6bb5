package com.syvetia.icomp.core.launch;

import java.io.PrintStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/** A launch listener that prints the resolved properties, sorted by name,
    to a stream (System.out by default) when the container is starting. */
public class PropertySpy extends LaunchAdapter {
    private final PrintStream mDebugOutput;

    public PropertySpy() {
        this(System.out);
    }

    public PropertySpy(PrintStream pDebugOutput) {
        mDebugOutput = pDebugOutput;
    }

    public void containerStarting(Properties pProperties) {
        super.containerStarting(pProperties);
        // A null stream turns the dump off.
        if (mDebugOutput != null) {
            mDebugOutput.println("Begin property dump:");
            // TreeSet orders the names, so keys must be mutually comparable, and non-String keys
            // make the cast below throw.
            Set<Object> names = new TreeSet<Object>(pProperties.keySet());
            for (Object name : names) {
                mDebugOutput.println(name + "=" + pProperties.getProperty((String) name));
            }
            mDebugOutput.println("End property dump.");
        }
    }
}
