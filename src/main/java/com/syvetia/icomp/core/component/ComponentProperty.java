package com.syvetia.icomp.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component property; the name defaults to the one of the member.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ComponentProperty {
	String property() default "";

	/** The id of the property definition. */
	String definition() default "";
}
