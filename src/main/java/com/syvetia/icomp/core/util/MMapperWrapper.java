package com.syvetia.icomp.core.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

/**
 * Maps a name to a field by prefixing a small m.
 */

public class MMapperWrapper extends MapperWrapper {
	private ReflectionProvider mReflectionProvider;
	
	public MMapperWrapper(Mapper pNext, ReflectionProvider pReflectionProvider) {
		super(pNext);
		mReflectionProvider = pReflectionProvider;
	}
	
	public static XStream createWrappedXStream() {
		return new XStream(new PureJavaReflectionProvider()) {
			@Override
			protected MapperWrapper wrapMapper(MapperWrapper pNext) {
				return new MMapperWrapper(pNext, getReflectionProvider());
			}
		};
	}

	private String addPrefix(String pName) {
		// Maps "name" to "mName". An empty name throws StringIndexOutOfBoundsException.
		return "m" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
	}
	
	private String removePrefix(String pName) {
		// Only "m" before a capital is a prefix, so "mName" becomes "name" and "max" stays "max".
		return pName.startsWith("m") && pName.length() > 1 && Character.isUpperCase(pName.charAt(1)) ?
			Character.toLowerCase(pName.charAt(1)) + pName.substring(2) :
			pName;
	}
	
	@Override
	public String realMember(Class pType, String pSerialized) {
		String newName = addPrefix(pSerialized);
		// Uses the prefixed field only if the class defines it, otherwise the name as serialized.
		// Without a reflection provider, the prefix is always added.
		return mReflectionProvider == null || mReflectionProvider.fieldDefinedInClass(newName, pType) ?
			super.realMember(pType, newName) :
			super.realMember(pType, pSerialized);
	}
	
	@Override
	public String serializedMember(Class pType, String pMemberName) {
		return super.serializedMember(pType, removePrefix(pMemberName));
	}
	
	@Override
	public boolean isImmutableValueType(Class pType) {
		// Left to XStream, so shared and circular references are written as references.
		return super.isImmutableValueType(pType);
	}
}
