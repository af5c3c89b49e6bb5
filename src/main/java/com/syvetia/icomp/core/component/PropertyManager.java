package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.PropertiesValueEvent;
import com.syvetia.icomp.core.event.PublishPropertiesEvent;
import com.syvetia.icomp.core.event.SetPropertiesEvent;
import com.syvetia.icomp.core.property.ListablePropertyDefinitionDictionary;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyChangeProvider;
import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertySetHolder;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Property manager to handle local and remote components. This class works with
 * the following events: 1) {@link PropertiesChangedEvent}: Local components may
 * fire this event to indicate changes in their local properties. 2)
 * {@link PublishPropertiesEvent}: Publishes the property values of a local
 * component. All local properties are considered as changed implicitly. 3)
 * {@link SetPropertiesEvent}: Sets the property values for a specified sub
 * component. 4) {@link PropertiesValueEvent}: Carries the property values of a
 * local component.
 * 
 * Local property changes are fired after the event has been published to all
 * other components.
 * 
 */
public class PropertyManager implements EventReceiver, PropertyChangeProvider {

	// Class constants  --------------------------------------------------------

	/** Map from property-definition type to class */
	private static final Map<PropertyDefinition.Type, Class<?>> CLASS_MAP;

	/** Map from property-definition type to default value */
	private static final Map<PropertyDefinition.Type, Object> DEFAULT_MAP;

	static {

		// Both maps must cover the same types. A type missing here fails the value check in
		// setValue, and a type missing in DEFAULT_MAP fails construction.
		CLASS_MAP = new EnumMap<PropertyDefinition.Type, Class<?>>(PropertyDefinition.Type.class);

		CLASS_MAP.put(PropertyDefinition.Type.BOOLEAN, Boolean.class);
		CLASS_MAP.put(PropertyDefinition.Type.INTEGER, Integer.class);
		CLASS_MAP.put(PropertyDefinition.Type.LONG, Long.class);
		CLASS_MAP.put(PropertyDefinition.Type.DOUBLE, Double.class);
		CLASS_MAP.put(PropertyDefinition.Type.STRING, String.class);
		CLASS_MAP.put(PropertyDefinition.Type.DATE, Date.class);

		DEFAULT_MAP = new EnumMap<PropertyDefinition.Type, Object>(PropertyDefinition.Type.class);

		DEFAULT_MAP.put(PropertyDefinition.Type.BOOLEAN, Boolean.FALSE);
		DEFAULT_MAP.put(PropertyDefinition.Type.INTEGER, 0);
		DEFAULT_MAP.put(PropertyDefinition.Type.LONG, 0L);
		DEFAULT_MAP.put(PropertyDefinition.Type.DOUBLE, 0.);
		DEFAULT_MAP.put(PropertyDefinition.Type.STRING, "");
		DEFAULT_MAP.put(PropertyDefinition.Type.DATE, new Date(0));
	}

	// Instance fields  --------------------------------------------------------

	private final Logger mLogger = Logger.getLogger(getClass());

	private final String mLocalName;

	private final String mRemoteName;

	private final String mPrefix;

	private final boolean mIsProxy;

	private EventBus mEventBus;

	private EventFactory mFactory;

	private final ListablePropertyDefinitionDictionary mDictionary;

	private Map<String, Object> mProperties;

	private PropertyChangeSupport mSupport;

	private Set<Property<?>> mChanged;

	private int mLocked;

	// Constructors  -----------------------------------------------------------

	/**
	 * Constructor that initializes the required properties.
	 * 
	 * @param pDictionary
	 *            The dictionary with property-definitions.
	 * @param pPropertyPrefix
	 *            The prefix that identifies local properties in the dictionary.
	 * @param pComponentName
	 *            The name of the local component.
	 */
	public PropertyManager(
		ListablePropertyDefinitionDictionary pDictionary, String pPropertyPrefix,
		String pComponentName) {
		this(pDictionary, pPropertyPrefix, pComponentName, null, false);
	}

	/**
	 * Constructor that initializes the required properties.
	 * 
	 * @param pDictionary
	 *            The dictionary with property-definitions.
	 * @param pPropertyPrefix
	 *            The prefix that identifies local properties in the dictionary.
	 * @param pProxyName
	 *            The name of the local proxy component.
	 * @param pComponentName
	 *            The name of the remote component.
	 */
	public PropertyManager(
		ListablePropertyDefinitionDictionary pDictionary, String pPropertyPrefix,
		String pProxyName, String pComponentName) {
		this(pDictionary, pPropertyPrefix, pProxyName, pComponentName, true);
	}

	/**
	 * Constructor that initializes the required properties. The additional flag
	 * indicates the context in which the manager is used.
	 * 
	 * @param pDictionary
	 *            The dictionary with property-definitions.
	 * @param pPropertyPrefix
	 *            The prefix that identifies local properties in the dictionary.
	 * @param pLocalName
	 *            The name of the local component.
	 * @param pRemoteName
	 *            The name of the remote component.
	 * @param pIsProxy
	 *            <code>true</code>: we are in proxy-mode;<br>
	 *            <code>false</code>: we are in local component-mode
	 */
	private PropertyManager(
		ListablePropertyDefinitionDictionary pDictionary, String pPropertyPrefix,
		String pLocalName, String pRemoteName, boolean pIsProxy) {
		super();
		Assert.notNull(pDictionary, "The dictionary may not be null.");
		Assert.notNull(pPropertyPrefix, "The prefix may not be null.");
		Assert.notNull(pLocalName, "The local name may not be null.");
		if (pIsProxy) {
			// The remote name is required only in proxy mode; in local mode it stays null.
			Assert.notNull(pRemoteName, "The remote name may not be null.");
		}
		this.mSupport = new PropertyChangeSupport(this);
		this.mLocalName = pLocalName;
		this.mRemoteName = pRemoteName;
		this.mIsProxy = pIsProxy;
		this.mDictionary = pDictionary;
		this.mProperties = new TreeMap<String, Object>();
		// TreeSet without a comparator requires Property elements to be Comparable, and it uses
		// compareTo for equality.
		this.mChanged = new TreeSet<Property<?>>();
		this.mLocked = 0;
		// The prefix is normalised to end in a dot. For example, "comp" becomes "comp.", so
		// "comp.speed" is stored as "speed" and "compX.speed" is not matched.
		this.mPrefix =
			pPropertyPrefix.endsWith(".") ? pPropertyPrefix : pPropertyPrefix.concat(".");
		for (String id : pDictionary.getPropertyDefinitions()) {
			if (id.startsWith(this.mPrefix)) {
				PropertyDefinition def =
					pDictionary.getPropertyDefinition(id);
				Object val = DEFAULT_MAP.get(def.getType());
				// Every local definition must have a type listed in DEFAULT_MAP, or construction
				// fails.
				Assert.state(val != null, "The type is not valid.");
				if (def.isIndexed()) {
					// Indexed properties start as an empty array of the default value's class, for
					// example Integer[0] for INTEGER. Array versus non-array is how every other
					// method tells indexed from plain properties.
					val =
						Array.newInstance(val.getClass(), 0);
				}
				this.mProperties.put(id.substring(this.mPrefix.length()), val);
			}
		}
	}

	// Instance Methods  -------------------------------------------------------

	/**
	 * Resizes indexed properties; every item is reset to the default value.
	 * 
	 * @param pLengths
	 *            The new lengths, keyed by local property name.
	 */
	public void setIndexedPropertyLengths(Map<String, Integer> pLengths) {
		for (Map.Entry<String, Integer> e : pLengths.entrySet()) {
			String name = e.getKey();
			Object val =
				this.mProperties.get(name);
			// Entries handled before an unknown name stay resized; the method is not
			// all-or-nothing.
			if (val == null) {
				throw new IllegalArgumentException(
					"Unknown property.");
			}
			PropertyDefinition def =
				getPropertyDefinition(name);
			Class<?> valueClass = val.getClass();
			Assert.isTrue(
				valueClass.isArray(), "The property is not indexed.");
			int len =
				e.getValue().intValue();
			Assert.isTrue(
				len >= 0, "The length is not valid.");
			Object array =
				Array.newInstance(valueClass.getComponentType(), len);
			// The cast holds because indexed arrays are always created with a boxed or reference
			// component type. For example, a length of 3 for INTEGER gives {0, 0, 0}. Replacing
			// the array fires no change event.
			Arrays.fill((Object[])array, DEFAULT_MAP.get(def.getType()));
			this.mProperties.put(name, array);
		}
	}

	/**
	 * @return Returns the local component name.
	 */
	public String getLocalName() {
		return this.mLocalName;
	}

	/**
	 * @return Returns the remote component name.
	 */
	public String getRemoteName() {
		return this.mRemoteName;
	}

	/**
	 * The bus and the factory must be set before any change is published or any event is received,
	 * or publishing throws NullPointerException.
	 */
	public void setEventBus(EventBus pEventBus) {
		Assert.notNull(pEventBus, "The event-bus may not be null.");
		this.mEventBus = pEventBus;
	}

	public EventBus getEventBus() {
		return this.mEventBus;
	}

	public void setEventFactory(EventFactory pFactory) {
		Assert.notNull(pFactory, "The event-factory may not be null.");
		this.mFactory = pFactory;
	}

	public EventFactory getEventFactory() {
		return this.mFactory;
	}

	// Interface implementations  ----------------------------------------------

	/**
	 * {@inheritDoc}
	 * 
	 * Receives all events that may be interesting for properties and handles
	 * them, if possible.
	 * 
	 * @see com.syvetia.icomp.core.event.EventReceiver#receive(Event)
	 */
	@Override
	public void receive(Event pEvent) {
		if (pEvent instanceof PublishPropertiesEvent) {
			// A local component answers publish and set requests, while a proxy only takes in
			// value and changed events from its remote component.
			if (!this.mIsProxy) {
				publishProperties();
			}
		} else if (pEvent instanceof SetPropertiesEvent) {
			if (!this.mIsProxy) {
				updateValues(
					((SetPropertiesEvent)pEvent).getProperties());
			}
		} else if (pEvent instanceof PropertiesValueEvent ||
			pEvent instanceof PropertiesChangedEvent) {
			if (this.mIsProxy) {
				updateValues(
					((PropertySetHolder)pEvent).getProperties());
			}
		}
	}

	// Protected Methods  ------------------------------------------------------

	/**
	 * Gets the definition for a given (local) property.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @return The property definition or <code>null</code>, if it does not
	 *         exist.
	 */
	protected PropertyDefinition getPropertyDefinition(
		String pName) {
		return
			this.mDictionary.getPropertyDefinition(this.mPrefix.concat(pName));
	}

	/**
	 * Gets the property with the specified name. If the property is indexed,
	 * the method always returns <code>null</code>. For indexed properties,
	 * {@link #getProperty(String, int)} must be used.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @return The property or <code>null</code>, if no such property exists.
	 */
	public Property<?> getProperty(String pName) {
		Object value = this.mProperties.get(pName);
		// Keys in mProperties all come from the dictionary, so the definition lookup cannot return
		// null for a stored name.
		if (value != null && !value.getClass().isArray()) {
			return getPropertyDefinition(pName).createProperty(value);
		}
		return null;
	}

	/**
	 * Gets the value of a property or a property item. If the property is not
	 * indexed, the index is ignored. If the property is indexed, the index must
	 * be valid.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pIndex
	 *            The index of the property.
	 * @return The value of the property item or <code>null</code>, if the
	 *         property does not exist or the index is invalid.
	 */
	public Object getValue(String pName, int pIndex) {
		Object value = this.mProperties.get(pName);
		if (value != null) {
			if (!value.getClass().isArray()) {
				return value;
			} else if (pIndex>=0 && pIndex<Array.getLength(value)) {
				return Array.get(value, pIndex);
			}
		}
		return null;
	}

	/**
	 * Gets the value of a property. If the property exists and is indexed, a
	 * copy of the array is returned.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @return The value of the property or copy of an array or array values or
	 *         <code>null</code>, if the property does not exist.
	 */
	public Object getValue(String pName) {
		Object value = this.mProperties.get(pName);
		if (value != null) {
			if (value.getClass().isArray()) {
				// This is a shallow copy: the elements themselves are shared.
				return ((Object[])value).clone();
			}
			return value;
		}
		return null;
	}

	/**
	 * Sets the value of a property item.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pIndex
	 *            The index of the property.
	 * @param pValue
	 *            The new value of the property.
	 * @throws IllegalArgumentException
	 *             If the property-name, -index, or value are not valid.
	 */
	public void setValue(String pName, int pIndex, Object pValue) {
		setValue(pName, pIndex, pValue, false);
	}

	/**
	 * Sets the value of a property item.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pIndex
	 *            The index of the property.
	 * @param pValue
	 *            The new value of the property.
	 * @param pUpdate
	 *            <code>true</code> property will be updated, even if it is not
	 *            writable;<br>
	 *            <code>false</code> property will only be updated if it is
	 *            writable.
	 * @throws IllegalArgumentException
	 *             If the property-name, -index, or value are not valid.
	 */
	private void setValue(String pName, int pIndex, Object pValue, boolean pUpdate) {
		Object old = this.mProperties.get(pName);
		Assert.notNull(old, "The property does not exist.");
		PropertyDefinition def =
			getPropertyDefinition(pName);
		// The writable check applies only to callers of a proxy; a local component may set any of
		// its own properties.
		if (!pUpdate && this.mIsProxy) {
			Assert.isTrue(
				def.isWritable(), "The property is not writable.");
		}
		Assert.isInstanceOf(
			pValue, CLASS_MAP.get(def.getType()), "The value is not valid.");
		if (def.isIndexed()) {
			int len =
				Array.getLength(old);
			Assert.isTrue(
				pIndex >= 0 && pIndex < len, "The index is not valid.");
			// In proxy mode a caller's change is not stored locally. It is only sent to the remote
			// component, and the local array changes when the remote value comes back as an
			// update. Listeners are therefore not notified here.
			if (this.mIsProxy && !pUpdate) {
				fireChange(pName, pIndex, false, false, null, pValue);
			} else {
				Object val =
					Array.get(old, pIndex);
				// Equal values are skipped, so setting the same value again publishes nothing and
				// notifies no listener.
				if (!pValue.equals(val)) {
					// The stored array is changed in place. getValue(String) hands out clones so
					// callers cannot bypass this path.
					Array.set(old, pIndex, pValue);
					fireChange(pName, pIndex, pUpdate, true, val, pValue);
				}
			}
		} else if (this.mIsProxy && !pUpdate) {
			fireChange(pName, pIndex, false, false, null, pValue);
		} else if (!pValue.equals(old)) {
			this.mProperties.put(pName, pValue);
			fireChange(pName, pIndex, pUpdate, true, old, pValue);
		}
	}

	/**
	 * Sets the whole property. An array of values may be specified for indexed
	 * properties.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pValue
	 *            The new value of the property.
	 * @throws IllegalArgumentException
	 *             If the property-name, -index, or value are not valid.
	 */
	public void setValue(final String pName, final Object pValue) {
		setValue(pName, pValue, false);
	}

	/**
	 * Sets the whole property. An array of values may be specified for indexed
	 * properties.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pValue
	 *            The new value of the property.
	 * @param pUpdate
	 *            <code>true</code> property will be updated, even if it is not
	 *            writable;<br>
	 *            <code>false</code> property will only be updated if it is
	 *            writable.
	 * @throws IllegalArgumentException
	 *             If the property-name, -index, or value are not valid.
	 */
	private void setValue(final String pName, final Object pValue, boolean pUpdate) {
		PropertyDefinition def =
			getPropertyDefinition(pName);
		Assert.notNull(
			def, "The name is not a valid property.");
		if (!pUpdate && this.mIsProxy) {
			Assert.isTrue(
				def.isWritable(), "The property is not writable.");
		}
		if (def.isIndexed()) {
			// A null value throws NullPointerException here, before the assertion message.
			Assert.isTrue(
				pValue.getClass().isArray(),
				"The value is not an array.");
			Assert.isTrue(
				CLASS_MAP.get(def.getType()).isAssignableFrom(
					pValue.getClass().getComponentType()), "The value is not compatible.");
			int len =
				Array.getLength(pValue);
			// The lock makes all items go out in one event. A value array longer than the stored
			// one fails the index check partway through, and the earlier items stay set. A shorter
			// array changes only the leading items.
			lockProperties();
			try {
				for (int i = 0; i < len; i++) {
					setValue(pName, i, Array.get(pValue, i), pUpdate);
				}
			} finally {
				unlockProperties();
			}
		} else {
			setValue(pName, -1, pValue, pUpdate);
		}
	}

	/**
	 * Gets the property for the specified index. If the property is not
	 * indexed, the index is ignored.
	 * 
	 * @param pName
	 *            The local name of the property.
	 * @param pIndex
	 *            The index of the property.
	 * @return The property or <code>null</code>, if no such property exists.
	 */
	public Property<?> getProperty(String pName, int pIndex) {
		Object value = getValue(pName, pIndex);
		if (value == null) {
			return null;
		}
		return getPropertyDefinition(pName).createProperty(value, pIndex);
	}

	/**
	 * Sets the property for the specified index. If the property is not
	 * indexed, the index is ignored.
	 * 
	 * @param pProperty
	 *            The property.
	 * @param pValue
	 *            The new value of the property.
	 * @throws IllegalArgumentException
	 *             If the name, index or value are not valid.
	 */
	public void setProperty(Property<?> pProperty, Object pValue) {
		Assert.notNull(
			pProperty, "The property may not be null.");
		PropertyDefinition def =
			pProperty.getPropertyDefinition();
		// Properties of other components are logged and ignored rather than rejected.
		if (!def.getId().startsWith(this.mPrefix)) {
			this.mLogger.info("Property is not a local property: %s.", def.getId());
			return;
		}
		String name =
			def.getId().substring(this.mPrefix.length());
		setValue(name, pProperty.getIndex(), pValue);
	}

	/**
	 * Publishes the local properties using an event. Override this method to
	 * implement a specific behavior.
	 */
	public void publishProperties() {
		// A proxy holds no authoritative values, so it asks the remote component to publish. The
		// answer arrives as a PropertiesValueEvent.
		if (this.mIsProxy) {
			this.mEventBus.publish(
				this.mFactory.createPublishPropertiesEvent(this.mLocalName, this.mRemoteName));
			return;
		}
		Set<Property<?>> set =
			new HashSet<Property<?>>();
		for (Map.Entry<String, Object> p : this.mProperties.entrySet()) {
			PropertyDefinition def =
				getPropertyDefinition(p.getKey());
			Object val = p.getValue();
			if (val.getClass().isArray()) {
				int len =
					Array.getLength(val);
				for (int i = 0; i < len; i++) {
					// Each array item is sent as its own property with its index, and plain
					// properties use index -1.
					set.add(def.createProperty(Array.get(val, i), i));
				}
			} else {
				set.add(def.createProperty(val, -1));
			}
		}
		this.mEventBus.publish(
			this.mFactory.createPropertiesValueEvent(this.mLocalName, set));
	}

	/**
	 * Updates the properties using the property map from the specified event.
	 * 
	 * @param pSet
	 *            The set of new property values. The properties for the local
	 *            component only are taken, the other are ignored.
	 */
	private void updateValues(final Set<Property<?>> pSet) {
		// The lock turns all changes in the set into a single event. If one property fails, the
		// rest are skipped and the exception is only logged. The unlock in finally still publishes
		// what was set before the failure.
		lockProperties();
		try {
			for (Property<?> p : pSet) {
				PropertyDefinition def = p.getPropertyDefinition();
				if (!def.getId().startsWith(this.mPrefix)) {
					continue;
				}
				String name =
					def.getId().substring(this.mPrefix.length());
				// A proxy passes update=true, so it stores remote values even for non-writable
				// properties. A local component passes false, so it publishes its own changes.
				setValue(name, p.getIndex(), p.getValue(), this.mIsProxy);
			}
		} catch (Exception e) {
			this.mLogger.info("Exception while updating properties.", e);
		} finally {
			unlockProperties();
		}
	}

	/**
	 * Management method to fire a property change.
	 * 
	 * @param pName
	 *            The name of the property.
	 * @param pIndex
	 *            The index of the property.
	 * @param pUpdate
	 *            <code>true</code> the change is an update and is not
	 *            published;<br>
	 *            <code>false</code> the change is published using an event.
	 * @param pNotify
	 *            <code>true</code> notify local listeners;<br>
	 *            <code>false</code> do not notify local listeners.
	 * @param pOldValue
	 *            The old value of the property.
	 * @param pNewValue
	 *            The new value of the property.
	 */
	protected void fireChange(String pName, int pIndex, boolean pUpdate,
		boolean pNotify, Object pOldValue, Object pNewValue) {
		PropertyDefinition def =
			getPropertyDefinition(pName);
		// pUpdate is true only for values received from the bus. Publishing them here would send
		// the received values back onto the bus.
		if (!pUpdate) {
			Property<?> newProperty =
				def.createProperty(pNewValue, def.isIndexed() ? pIndex : -1);
			// A set keeps the element already present on add, so the held property equal to this
			// one is removed first. Without the removal an older value for the same entry could
			// stay queued and be published instead of the newest one.
			if (this.mLocked>0) {
				this.mChanged.remove(newProperty);
				this.mChanged.add(newProperty);
			} else {
				Set<Property<?>> set =
					new HashSet<Property<?>>();
				set.add(newProperty);
				this.mEventBus.publish(createEvent(set));
			}
		}
		if (pNotify) {
			if (def.isIndexed()) {
				this.mSupport.fireIndexedPropertyChange(pName, pIndex, pOldValue, pNewValue);
			} else {
				this.mSupport.firePropertyChange(pName, pOldValue, pNewValue);
			}
		}
	}

	/**
	 * Creates the event to publish the property change.
	 * 
	 * @param pSet
	 *            The set with the new properties.
	 * @return The newly created event-object.
	 */
	private Event createEvent(Set<Property<?>> pSet) {
		// A proxy addresses a set request to its remote component, while a local component
		// broadcasts the change under its own name.
		return this.mIsProxy ?
			this.mFactory.createSetPropertiesEvent(this.mLocalName, this.mRemoteName, pSet) :
			this.mFactory.createPropertiesChangedEvent(this.mLocalName, pSet);
	}

	/**
	 * Locks the properties, so they will not be published until they are
	 * unlocked.
	 */
	public void lockProperties() {
		this.mLocked++;
	}

	/**
	 * Unlocks the properties. If they are unlocked (lock-count 0), the changed
	 * properties are published using an event.
	 */
	public void unlockProperties() {
		// An unlock without a matching lock is ignored, so the count never goes below zero.
		if (this.mLocked>0) {
			this.mLocked--;
			// Publishing happens only when the outermost lock is released, so nested lock and
			// unlock pairs send one event. An empty change set publishes nothing.
			if (this.mLocked==0 && this.mChanged.size()>0) {
				// The queued properties are copied before clear() because the published set must
				// not be emptied, and changes made after this point must not be added to it.
				Set<Property<?>> set =
					new HashSet<Property<?>>(this.mChanged);
				this.mChanged.clear();
				this.mEventBus.publish(createEvent(set));
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pListener) {
		this.mSupport.addPropertyChangeListener(pListener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pListener) {
		this.mSupport.removePropertyChangeListener(pListener);
	}

}
