package com.syvetia.icomp.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method called on bean property changes; the property defaults to the method name without "on".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProxyPropertyChange {
	String value() default "";

	String[] names() default {};
}
