/*
 * Builds a dictionary of property definitions from one or more XML resources read with XStream,
 * keyed by "component.property". The nested Xml* classes are the XML element types: components
 * hold properties, and either can be declared or be a synonym of a declared one. load() parses
 * every resource, then registers every declared definition, and only then resolves synonyms, so a
 * synonym may point at a component from any resource. Resources and the property factory must be
 * set before load().
 */
package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icomp.core.util.MMapperWrapper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.Resource;

public class XmlPropertyDefinitionDictionary implements ListablePropertyDefinitionDictionary {

	protected static final Logger LOGGER = Logger.getLogger();

	/**
	 * Root element; the implicit list means component elements sit directly under
	 * propertyDefinitions with no wrapper element.
	 */
	@XStreamAlias("propertyDefinitions")
	public static class XmlProperties implements Serializable {

		public XmlProperties(XmlComponent ...pComponents) {
			mComponents = Arrays.asList(pComponents);
		}

		public List<XmlComponent> getComponents() {
			return mComponents;
		}

		@XStreamImplicit
		private List<XmlComponent> mComponents;

	}

	/**
	 * Each property's identifier becomes "name.property"; several declared components may share a
	 * name and are grouped together by load().
	 */
	@XStreamAlias("component")
	public static class XmlDeclaredComponent implements XmlComponent {

		public XmlDeclaredComponent(String pName, XmlProperty ...pProperties) {
			mName = pName;
			mPropertyDefinitions = Arrays.asList(pProperties);
		}

		@Override
		public String getName() {
			return mName;
		}

		public List<XmlProperty> getPropertyDefinitions() {
			return mPropertyDefinitions;
		}

		private String mName;

		@XStreamImplicit
		private List<XmlProperty> mPropertyDefinitions;

	}

	/**
	 * Re-exposes every property of the declared components named by mComponent under this
	 * component's own name.
	 */
	@XStreamAlias("synonymComponent")
	public static class XmlSynonymComponent implements XmlComponent {

		public XmlSynonymComponent(String pName, String pComponent) {
			mName = pName;
			mComponent = pComponent;
		}

		@Override
		public String getName() {
			return mName;
		}

		public String getComponent() {
			return mComponent;
		}

		private String mName;

		private String mComponent;

	}

	/**
	 * Becomes a DefaultPropertyDefinition whose identifier is its component name, a dot and its
	 * own name.
	 */
	@XStreamAlias("propertyDefinition")
	public static class XmlDeclaredProperty implements XmlProperty {

		public XmlDeclaredProperty(String pName, PropertyDefinition.Type pType, boolean pIndexed,
		                           boolean pWritable, boolean pConfiguration,
		                           String pDescription) {
			mName = pName;
			mType = pType;
			mIndexed = pIndexed;
			mWritable = pWritable;
			mConfiguration = pConfiguration;
			mDescription = pDescription;
		}

		@Override
		public String getName() {
			return mName;
		}

		public PropertyDefinition.Type getType() {
			return mType;
		}

		public boolean isIndexed() {
			return mIndexed;
		}

		public boolean isWritable() {
			return mWritable;
		}

		public boolean isConfiguration() {
			return mConfiguration;
		}

		public String getDescription() {
			return mDescription;
		}

		private String mName;

		private PropertyDefinition.Type mType;

		private boolean mIndexed;

		private boolean mWritable;

		private boolean mConfiguration;

		private String mDescription;

	}

	/**
	 * Refers to the definition identified by mComponent, a dot and mPropertyDefinition, which must
	 * be a declared definition.
	 */
	@XStreamAlias("synonymPropertyDefinition")
	public static class XmlSynonymProperty implements XmlProperty {

		public XmlSynonymProperty(String pName, String pComponent, String pPropertyDefinition) {
			mName = pName;
			mComponent = pComponent;
			mPropertyDefinition = pPropertyDefinition;
		}

		@Override
		public String getName() {
			return mName;
		}

		public String getComponent() {
			return mComponent;
		}

		public String getPropertyDefinition() {
			return mPropertyDefinition;
		}

		private String mName;

		private String mComponent;

		private String mPropertyDefinition;

	}

	public interface XmlProperty extends Serializable {

		public String getName();

	}

	public interface XmlComponent extends Serializable {

		public String getName();

	}

	public XmlPropertyDefinitionDictionary() {
		mPropertyDefinitions = new HashMap<String, PropertyDefinition>();
	}

	/**
	 * Replaces any previously set resources with a one-element list.
	 */
	public void setXmlResource(Resource pResource) {
		Assert.notNull(pResource, "The resource may not be null.");
		mXmlResources = new ArrayList<Resource>(1);
		mXmlResources.add(pResource);
	}

	/**
	 * One of the two resource setters must be called before load(), which iterates over this list.
	 */
	public void setXmlResources(List<Resource> pResources) {
		Assert.notNull(pResources, "The resources may not be null.");
		mXmlResources = pResources;
	}

	/**
	 * The factory is attached to each definition when load() creates it, so it must be set before
	 * load(); a later change does not reach definitions already built.
	 */
	public void setPropertyFactory(PropertyFactory pFactory) {
		Assert.notNull(pFactory, "The factory may not be null.");
		mPropertyFactory = pFactory;
	}

	@Override
	public PropertyDefinition getPropertyDefinition(String pId) {
		return mPropertyDefinitions.get(pId);
	}

	/**
	 * The returned set is a read-only view of the keys, so it reflects later loads.
	 */
	@Override
	public Set<String> getPropertyDefinitions() {
		return Collections.unmodifiableSet(mPropertyDefinitions.keySet());
	}

	public void load() throws IOException {
		XStream stream = MMapperWrapper.createWrappedXStream();
		stream.processAnnotations(new Class[] {
			XmlProperties.class, XmlDeclaredComponent.class, XmlSynonymComponent.class,
			XmlDeclaredProperty.class, XmlSynonymProperty.class
		});

		// Cleared before reading, so an IOException from a resource leaves the dictionary empty.
		mPropertyDefinitions.clear();

		// Read the XML resources.
		List<XmlComponent> components = new ArrayList<XmlComponent>();
		for (Resource r : mXmlResources) {
			InputStream is = r.getInputStream();
			try {
				// The root element must map to XmlProperties, otherwise the cast throws; the
				// stream is closed even when parsing fails.
				XmlProperties pds = (XmlProperties) stream.fromXML(is);
				components.addAll(pds.getComponents());
			} finally {
				is.close();
			}
		}

		// Add declared properties and index declared components by name to handle synonyms later.
		Map<String, List<XmlDeclaredComponent>> declaredComponents =
			new HashMap<String, List<XmlDeclaredComponent>>();
		// First pass: registers declared properties only, so every target a synonym may refer to
		// exists before the second pass.
		for (XmlComponent c : components) {
			if (!(c instanceof XmlDeclaredComponent)) {
				continue;
			}
			XmlDeclaredComponent dc = (XmlDeclaredComponent) c;
			for (XmlProperty o : dc.getPropertyDefinitions()) {
				if (o instanceof XmlDeclaredProperty) {
					addDefinition(c.getName(), (XmlDeclaredProperty) o);
				}
			}
			List<XmlDeclaredComponent> cs = declaredComponents.get(c.getName());
			if (cs == null) {
				cs = new ArrayList<XmlDeclaredComponent>();
				declaredComponents.put(c.getName(), cs);
			}
			cs.add(dc);
		}

		// Now handle synonyms.
		for (XmlComponent c : components) {
			if (c instanceof XmlDeclaredComponent) {
				XmlDeclaredComponent dc = (XmlDeclaredComponent) c;
				for (XmlProperty o : dc.getPropertyDefinitions()) {
					// With no parent component, declared properties are skipped here since the
					// first pass added them; only synonym properties produce entries.
					addSynonym(c.getName(), null, o);
				}
			}
			if (!(c instanceof XmlSynonymComponent)) {
				continue;
			}
			XmlSynonymComponent sc = (XmlSynonymComponent) c;
			// Every declared component registered under the referenced name is expanded, not just
			// the first.
			List<XmlDeclaredComponent> cs = declaredComponents.get(sc.getComponent());
			if (cs == null) {
				LOGGER.warn("The synonym component %s does not refer to an existing component, ignoring.", c.getName());
				continue;
			}
			for (XmlDeclaredComponent dc : cs) {
				for (XmlProperty o : dc.getPropertyDefinitions()) {
					// Example: a synonymComponent "b" referring to component "a" that holds
					// property "x" yields "b.x" pointing to "a.x".
					addSynonym(c.getName(), dc.getName(), o);
				}
			}
		}

	}

	/**
	 * On a duplicate identifier the first definition read is kept and later ones are dropped with
	 * a warning.
	 */
	private void addDefinition(String pName, XmlDeclaredProperty pDefinition) {
		String id = pName + "." + pDefinition.getName();
		if (mPropertyDefinitions.containsKey(id)) {
			LOGGER.warn("The property definition %s has not an unique identification, ignoring.", id);
			return;
		}
		DefaultPropertyDefinition pd = new DefaultPropertyDefinition(
			id, pDefinition.getType(), pDefinition.isIndexed(), pDefinition.isWritable());
		pd.setPropertyFactory(mPropertyFactory);
		mPropertyDefinitions.put(id, pd);
	}

	/**
	 * Synonym properties point to their own target; declared properties point to the same property
	 * name in the parent component when one is given.
	 */
	private void addSynonym(String pName, String pParentComponent, XmlProperty pProperty) {
		if (pProperty instanceof XmlSynonymProperty) {
			XmlSynonymProperty sp = (XmlSynonymProperty) pProperty;
			addSynonym(pName, sp.getName(), sp.getComponent(), sp.getPropertyDefinition());
		} else if (pParentComponent != null) {
			addSynonym(pName, pProperty.getName(), pParentComponent, pProperty.getName());
		}
	}

	private void addSynonym(String pName, String pPropertyName, String pRefComponent, String pRefProperty) {
		String id = pName + "." + pPropertyName;
		String refid = pRefComponent + "." + pRefProperty;
		PropertyDefinition refd = mPropertyDefinitions.get(refid);
		// Rejecting synonym targets keeps every synonym exactly one step from a declared
		// definition; a synonym of a synonym is dropped with a warning.
		if (refd == null || refd instanceof SynonymPropertyDefinition) {
			LOGGER.warn("The synonym property definition %s does not refer to a property definition, ignoring.", id);
			return;
		}
		// A synonym never replaces an existing entry, whether declared or an earlier synonym.
		if (mPropertyDefinitions.containsKey(id)) {
			LOGGER.warn("The synonym property definition %s has not an unique identification, ignoring.", id);
			return;
		}
		SynonymPropertyDefinition spd = new SynonymPropertyDefinition(id, refd);
		spd.setPropertyFactory(mPropertyFactory);
		mPropertyDefinitions.put(id, spd);
	}

	private List<Resource> mXmlResources;

	private Map<String, PropertyDefinition> mPropertyDefinitions;

	private PropertyFactory mPropertyFactory;

}
