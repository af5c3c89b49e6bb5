/*
 * Converts values between their component form and the form events carry, and reads, writes or
 * invokes component members through reflection. Outgoing values pass through toEvent or
 * convertFrom, and incoming ones through fromEvent. Each tries a converter first, then enum names,
 * and otherwise leaves the value unchanged. Accessors prefer the getter or setter and fall back to
 * the field.
 */
package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.util.Assert;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Moves values between events and the members of a component. Events carry enums as their names and converted
 * types as arrays.
 */
public final class ComponentInterfaceHelper {
	private ComponentInterfaceHelper() {
	}

	public static Property<?> createProperty(PropertyInterface pProperty, Object pValue) {
		return createProperty(pProperty, pValue, -1);
	}

	public static Property<?> createProperty(PropertyInterface pProperty, Object pValue, int pIndex) {
		// The getter's value interface decides the conversion, so an enum value reaches the
		// definition as its constant name; the two-argument form passes -1 as the index.
		return pProperty.getDefinition().createProperty(toEvent(pProperty.getGetterValueInterface(), pValue), pIndex);
	}

	/**
	 * @return The value of the getter, else of the field; the whole array of an indexed property.
	 */
	public static Object getComponentProperty(Object pComponent, PropertyInterface pProperty)
		throws InvocationTargetException {
		if (pProperty.getGetter() != null) {
			return invoke(pProperty.getGetter(), pComponent);
		}
		return get(pProperty.getField(), pComponent);
	}

	/**
	 * Sets a value from an event through the setter, else the field.
	 */
	public static void setComponentProperty(Object pComponent, PropertyInterface pProperty, Object pValue, int pIndex)
		throws InvocationTargetException {
		ParameterInterface pi = pProperty.getSetterValueInterface();
		// Checked before conversion, because a property without a setter value interface has
		// nothing to convert the incoming value with.
		Assert.state(pi != null, "The property %s cannot be set.", pProperty.getName());
		Object v = fromEvent(pi, pValue);
		boolean indexed = pProperty.getDefinition().isIndexed();
		Method setter = pProperty.getSetter();
		if (setter != null) {
			if (indexed) {
				invoke(setter, pComponent, pIndex, v);
			} else {
				invoke(setter, pComponent, v);
			}
		} else if (indexed) {
			// Without a setter, an indexed property is written in place into the array held by the
			// field: index 2 replaces element 2, and an index outside the array makes Array.set
			// throw.
			Array.set(get(pProperty.getField(), pComponent), pIndex, v);
		} else {
			try {
				pProperty.getField().set(pComponent, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static Object callComponentMethod(Object pComponent, MethodInterface pMethod, Object... pParameters)
		throws InvocationTargetException {
		ParameterInterface[] pis = pMethod.getArguments();
		Object[] args = new Object[pParameters.length];
		// The loop runs over the given parameters and pairs each with the argument interface at
		// the same position, so more parameters than declared arguments fail here before any
		// invoke.
		for (int i = 0; i < args.length; i++) {
			args[i] = fromEvent(pis[i], pParameters[i]);
		}
		return invoke(pMethod.getMethod(), pComponent, args);
	}

	public static void callPropertyChangeMethod(Object pTarget, PropertyChangeMethodInterface pMethod,
		PropertyChangeEvent pEvent) throws InvocationTargetException {
		invoke(pMethod.getMethod(), pTarget, pMethod.toArgumentList(pEvent));
	}

	/**
	 * @return The values as events carry them.
	 */
	public static Object[] convertFrom(Object... pValues) {
		Object[] r = new Object[pValues.length];
		for (int i = 0; i < r.length; i++) {
			Object v = pValues[i];
			if (v instanceof Enum) {
				v = ((Enum<?>) v).name();
			} else if (v != null) {
				// Unlike toEvent, the converter comes from the ParameterCompatible annotation on
				// the value's own runtime class, because no parameter interface is available here.
				ParameterCompatibleConverter c = ParameterCompatibleMap.converterFor(v.getClass());
				if (c != null) {
					v = c.toParameter(v);
				}
			}
			r[i] = v;
		}
		return r;
	}

	private static Object toEvent(ParameterInterface pInterface, Object pValue) {
		if (pValue == null) {
			return null;
		} else if (pInterface.getValueConverter() != null) {
			return pInterface.getValueConverter().toParameter(pValue);
		}
		return pInterface.isValueEnum() ? ((Enum<?>) pValue).name() : pValue;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromEvent(ParameterInterface pInterface, Object pValue) {
		if (pValue == null) {
			return null;
		} else if (pInterface.getValueConverter() != null) {
			// A converted value arrives as an Object[], which the cast assumes. An enum arrives as
			// its constant name, and a name with no matching constant makes Enum.valueOf throw
			// IllegalArgumentException.
			return pInterface.getValueConverter().fromParameter((Object[]) pValue);
		}
		return pInterface.isValueEnum() ? Enum.valueOf((Class) pInterface.getValueType(), (String) pValue) : pValue;
	}

	private static Object invoke(Method pMethod, Object pTarget, Object... pArgs) throws InvocationTargetException {
		try {
			// Access failures become IllegalStateException, while InvocationTargetException passes
			// through so callers see what the component method itself threw.
			return pMethod.invoke(pTarget, pArgs);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Field pField, Object pTarget) {
		try {
			return pField.get(pTarget);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
