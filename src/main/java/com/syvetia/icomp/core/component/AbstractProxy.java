package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.util.Assert;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

/**
 * Base class for the local image of a remote component: the values the remote component publishes go to the
 * annotated setters and fields, its listener events to the {@link ProxyListenerMethod} methods, and requests are sent
 * to it.
 */
public abstract class AbstractProxy extends AbstractEventReceiver {
	protected AbstractProxy() {
	}

	/**
	 * @param pName The name of the remote component.
	 */
	public void setRemoteName(String pName) {
		Assert.notNull(pName, "The remote name may not be null.");
		mRemoteName = pName;
	}

	public void setPropertyDefinitionDictionary(PropertyDefinitionDictionary pDictionary) {
		Assert.notNull(pDictionary, "The dictionary may not be null.");
		mInterface = ComponentInterfaceMap.interfaceOf(AbstractProxy.class, getClass(), pDictionary);
	}

	@Override
	public boolean isInitialized() {
		return super.isInitialized() && mRemoteName != null && mInterface != null;
	}

	@Override
	protected void containerStarted() {
		Assert.state(isInitialized(), "The proxy is not yet initialized.");
		super.containerStarted();
		// Asks the remote component for all its values.
		publish(mRemoteName);
	}

	/**
	 * Sends a request to the remote component.
	 */
	protected void proxyRequest(String pOperation, Object... pParameters) {
		request(mRemoteName, pOperation, pParameters);
	}

	@Override
	protected void processValues(String pName, Set<Property<?>> pSet) {
		if (pName.equals(mRemoteName)) {
			for (Property<?> p : pSet) {
				PropertyInterface pi = mInterface.getProperty(p.getPropertyDefinition());
				if (pi != null) {
					try {
						setProperty(pi, p.getValue(), p.getIndex());
					} catch (InvocationTargetException e) {
						getExceptionHandler().handle(this, "The proxy %s could not set the property %s.", e.getCause(),
							getName(), pi.getName());
					}
				}
			}
		}
	}

	@Override
	protected void processListener(String pName, String pEvent, Object... pParameters) {
		if (pName.equals(mRemoteName)) {
			MethodInterface mi = mInterface.getListener(pEvent, pParameters);
			if (mi != null) {
				try {
					ComponentInterfaceHelper.callComponentMethod(this, mi, pParameters);
				} catch (InvocationTargetException e) {
					getExceptionHandler().handle(this, "Listener '%s' of proxy %s failed.", e.getCause(), pEvent, getName());
				}
			}
		}
	}

	private void setProperty(PropertyInterface pProperty, Object pValue, int pIndex) throws InvocationTargetException {
		if (pProperty.getSetter() != null) {
			ComponentInterfaceHelper.setComponentProperty(this, pProperty, pValue, pIndex);
			return;
		}
		// A field has no setter to fire the change, so it is fired here.
		Object old = getProperty(pProperty, pIndex);
		ComponentInterfaceHelper.setComponentProperty(this, pProperty, pValue, pIndex);
		if (pIndex < 0) {
			firePropertyChange(pProperty.getName(), old, getProperty(pProperty, pIndex));
		} else {
			firePropertyChange(pProperty.getName(), old, getProperty(pProperty, pIndex), pIndex);
		}
	}

	private Object getProperty(PropertyInterface pProperty, int pIndex) throws InvocationTargetException {
		Object v = ComponentInterfaceHelper.getComponentProperty(this, pProperty);
		return pIndex < 0 ? v : Array.get(v, pIndex);
	}

	private String mRemoteName;

	private ComponentInterface mInterface;
}
