package com.syvetia.icomp.core.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each {@link ParameterCompatibleConverter}.
 */
public final class ParameterCompatibleMap {
	private static final Map<Class<?>, ParameterCompatibleConverter> CONVERTERS =
		new HashMap<Class<?>, ParameterCompatibleConverter>();

	private ParameterCompatibleMap() {
	}

	public static synchronized ParameterCompatibleConverter instantiate(
		Class<? extends ParameterCompatibleConverter> pClass) {
		ParameterCompatibleConverter c = CONVERTERS.get(pClass);
		if (c == null) {
			try {
				c = pClass.newInstance();
			} catch (Exception e) {
				throw new ComponentAnalyzeException("The converter " + pClass + " cannot be created: " + e);
			}
			CONVERTERS.put(pClass, c);
		}
		return c;
	}

	/**
	 * @return The converter named by the {@link ParameterCompatible} annotation of the type, or <code>null</code>.
	 */
	public static ParameterCompatibleConverter converterFor(Class<?> pType) {
		ParameterCompatible pc = pType.getAnnotation(ParameterCompatible.class);
		return pc == null ? null : instantiate(pc.value());
	}
}
