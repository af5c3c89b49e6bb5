package com.syvetia.icomp.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a proxy method called by the listener events of its remote component; the event defaults to the method
 * name without "fire".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProxyListenerMethod {
	String event() default "";
}
