package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.event.AcquisitionOverEvent;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.event.ResponseEvent;
import com.syvetia.icomp.core.event.TimeEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Objects;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base class for components using introspection to call the methods and exchange the properties. This class implements
 * a <code>PropertyChangeListener</code> so it can bind to other properties.
 */
public abstract class AbstractComponent extends AbstractEventReceiver {

  // Protected
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new instance of this component.<br>
   * <b>Note:</b><br>
   * Since {@linkplain #setPropertyDefinitionDictionary(PropertyDefinitionDictionary) the dictionary is set after the
   * call of the constructor}, the component interface is not available within the constructor.
   */
  protected AbstractComponent() {
    super();
  }

  /**
   * Dispatches a received event: acquisition-over events and time events are handled here, all others by the super
   * class.
   *
   * @param pReceived The received event.
   */
  @Override
  protected void processEvent(Event pReceived) {
    // The acquisition-over test comes first, so such an event never reaches processTime.
    if (pReceived instanceof AcquisitionOverEvent) {
      AcquisitionOverEvent e = (AcquisitionOverEvent) pReceived;
      processAcquisitionOver(e.getTimeEvent(), e.getOrigin());
    } else if (pReceived instanceof TimeEvent) {
      processTime((TimeEvent) pReceived);
    } else {
      super.processEvent(pReceived);
    }
  }

  protected void processTime(TimeEvent pTimeSlice) {
    // empty
  }

  /**
   * Method called when an acquisition-over event arrives. If acquisitions to wait for are set, the acquisition is
   * processed and an acquisition-over event is published as soon as all of them have arrived for the current time
   * slice.
   *
   * @param pTimeSlice    The time slice with the time the event occurred.
   * @param pOriginSource The name of the component having sent the event.
   */
  protected void processAcquisitionOver(TimeEvent pTimeSlice, String pOriginSource) {
    // With nothing to wait for, acquisition events are ignored: no processing and no republishing.
    if ((mWaitForAcquisitions == null) || mWaitForAcquisitions.isEmpty()) {
      return;
    }

    // A slice not equal to the current one either starts a new round or is skipped. A null current
    // slice always counts as new.
    if (!pTimeSlice.equals(mCurrentTimeSlice)) {
      Date time = pTimeSlice.getTimeStamp();
      // Only an older timestamp is skipped, and its sender stays pending for the current slice.
      if ((mCurrentTimeSlice != null) && (time.compareTo(mCurrentTimeSlice.getTimeStamp()) < 0)) {
        getLogger().debug("'%s' skipping received time-slice because it is busy with a more recent one.", getName());
        return;
      } else {
        mCurrentTimeSlice = pTimeSlice;
        // Names still pending from an unfinished slice stay in the set alongside the new ones.
        mRemainingAcquisitions.addAll(mWaitForAcquisitions);
      }
    }

    // Removing a name that is not awaited has no effect.
    mRemainingAcquisitions.remove(pOriginSource);
    if (mRemainingAcquisitions.isEmpty()) {
      processAcquisition(mCurrentTimeSlice);
      publish(getEventFactory().createAcquisitionOverEvent(getName(), mCurrentTimeSlice));
      // Clearing the slice makes the next event start a new round with a refilled set.
      mCurrentTimeSlice = null;
    }
  }

  /**
   * Processes the data from the time slice. The method is called after the acquisitions of all awaited components for
   * a time slice are over.
   *
   * @param pTimeSlice The time slice in which the acquisition took place.
   */
  protected void processAcquisition(TimeEvent pTimeSlice) {
    // empty
  }

  @Override
  protected void processPublish() {
    // Collected in a TreeSet, so the properties must be comparable. Entries comparing equal are
    // kept once.
    Set<Property<?>> set = new TreeSet<Property<?>>();

    for (PropertyInterface pi : mInterface.getProperties()) {
      try {
        Object result = ComponentInterfaceHelper.getComponentProperty(this, pi);

        // An indexed property yields one Property per element. For example, an array of 3 gives
        // indices 0, 1 and 2. A null or non-array value fails the assertion.
        if (pi.getDefinition().isIndexed()) {
          Assert.notNull(result, "The property %s should by a valid array but it is null.", pi.getName());
          Assert.isTrue(result.getClass().isArray(), "The property %s should be a valid array.", pi.getName());

          int len = Array.getLength(result);

          for (int i = 0; i < len; i++) {
            set.add(ComponentInterfaceHelper.createProperty(pi, Array.get(result, i), i));
          }
        } else {
          set.add(ComponentInterfaceHelper.createProperty(pi, result));
        }
      } catch (InvocationTargetException e) {
        // A failing getter is reported, and the other properties are still sent.
        getExceptionHandler().handle(this, "Publishing of properties of component %s failed.", e.getCause(),
            getName());
      }
    }

    sendValues(set);
  }

  /**
   * Creates a new Property object for the named property with the given value and passes it on as a change. Nothing
   * happens if the component has no such property.
   *
   * @param pPropertyName The name of the property.
   * @param pIndex        The property index. Normally this should be set to -1.
   * @param pNewValue     The new value of the property.
   */
  protected <T> void changeProperty(String pPropertyName, T pNewValue, int pIndex) {
    // Before the dictionary is set, changes are dropped silently.
    if (mInterface != null) {
      PropertyInterface pi = mInterface.getProperty(pPropertyName);
      if (pi != null) {
        change(ComponentInterfaceHelper.createProperty(pi, pNewValue, pIndex));
      }
    }
  }

  @Override
  protected <T> void firePropertyChange(String pPropertyName, T pOldValue, T pNewValue) {
    // An unchanged value fires neither the listener event nor the property change.
    if (!Objects.equals(pNewValue, pOldValue)) {
      super.firePropertyChange(pPropertyName, pOldValue, pNewValue);
      changeProperty(pPropertyName, pNewValue, -1);
    }
  }

  @Override
  protected <T> void firePropertyChange(String pPropertyName, T pOldValue, T pNewValue, int pIndex) {
    if (!Objects.equals(pNewValue, pOldValue)) {
      super.firePropertyChange(pPropertyName, pOldValue, pNewValue, pIndex);
      changeProperty(pPropertyName, pNewValue, pIndex);
    }
  }

  @Override
  protected void processSet(Set<Property<?>> pSet) {
    for (Property<?> p : pSet) {
      processSet(p);
    }
  }

  /**
   * Sets the given property.
   *
   * @param pProperty The property.
   */
  protected void processSet(Property<?> pProperty) {
    PropertyDefinition def = pProperty.getPropertyDefinition();
    // Properties this component does not define are ignored.
    PropertyInterface pi = mInterface.getProperty(def);
    if (pi != null) {
      try {
        ComponentInterfaceHelper.setComponentProperty(this, pi, pProperty.getValue(), pProperty.getIndex());
      } catch (InvocationTargetException e) {
        getExceptionHandler().handle(this, "The component %s could not set the property %s.", e.getCause(),
            getName(), pi.getName());
      }
    }
  }

  public Callback getCallback() {
    // During a request this is that request's callback, otherwise Callbacks.get(). The wrapper
    // converts results before passing them on.
    return new CallbackWrapper(mCurrentCallback != null ? mCurrentCallback : Callbacks.get());
  }

  /**
   * Processes a method call by calling the method of this component matching the operation and parameters, and
   * publishes the response.
   */
  @Override
  protected void processRequest(String pName, String pOperation, Object... pParameters) {
    // processRequest relies on the handled event being a RequestEvent.
    CallbackImpl cb = new CallbackImpl(this, (RequestEvent) getHandledEvent());

    // With no matching method, no response is published.
    MethodInterface mi = mInterface.getMethod(pOperation, pParameters);

    if (mi != null) {
      try {
        // Cleared in finally, so getCallback outside a request never returns a stale callback.
        mCurrentCallback = cb;
        ComponentInterfaceHelper.callComponentMethod(this, mi, pParameters);
      } catch (InvocationTargetException e) {
        getExceptionHandler().handle(this, "Call '%s' of component %s failed.", e.getCause(), pOperation, getName());
        // The failure response carries the target exception's string.
        cb.callFailed(e.getTargetException().toString());
      } finally {
        mCurrentCallback = null;
      }

      // If the method never used the callback, an empty success is sent, so every handled request
      // gets a response.
      if (cb.getResponse() == null) {
        getLogger().info("Component %s does not handle call-backs for method '%s'.", getName(), pOperation);
        cb.callSucceeded();
      }

      publish(cb.getResponse());
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent pEvt) {
    super.propertyChange(pEvt);

    PropertyChangeMethodInterface[] list = mInterface.getPropertyChangeMethods(pEvt);

    for (PropertyChangeMethodInterface m : list) {
      try {
        ComponentInterfaceHelper.callPropertyChangeMethod(this, m, pEvt);
      } catch (InvocationTargetException e) {
        getExceptionHandler().handle(this, "A property change method of component %s threw an exception.", e.getCause(),
            getName());
      }
    }
  }

  @Override
  public boolean isInitialized() {
    // True only after setPropertyDefinitionDictionary has built the interface.
    return super.isInitialized() && (mInterface != null);
  }

  @Override
  protected void containerStarted() {
    Assert.state(isInitialized(), "The component is not yet initialized.");
    super.containerStarted();

    componentInitialized();
  }

  /**
   * Method called when the container has started in order to indicate that the component is initialized.
   */
  protected void componentInitialized() {
    // Publishes every property once when the container starts.
    processPublish();
  }

  /**
   * Returns the property definition dictionary used by this component.
   *
   * @return The property definition dictionary.
   */
  public PropertyDefinitionDictionary getPropertyDefinitionDictionary() {
    return mDictionary;
  }

  /**
   * Sets the property definition dictionary used by this component.
   *
   * @param pDictionary The property definition dictionary.
   */
  public void setPropertyDefinitionDictionary(PropertyDefinitionDictionary pDictionary) {
    Assert.notNull(pDictionary, "The dictionary may not be null.");
    mDictionary = pDictionary;

    // The interface needs the dictionary, so mInterface stays null until this call.
    mInterface = ComponentInterfaceMap.interfaceOf(AbstractComponent.class, getClass(), pDictionary);
  }

  /**
   * Sets the set of acquisitions to wait for. When this method is called with a non-null and non-empty parameter the
   * method <code>processAcquisition</code> is called after all the components have sent an acquisition for a time
   * slice.
   *
   * @param pComponents The names of the component to wait for.
   */
  public void setWaitForAcquisitions(Set<String> pComponents) {
    // Replacing the set discards any slice in progress. The copy keeps removals from touching the
    // caller's set. Null or empty turns waiting off.
    mCurrentTimeSlice = null;
    mWaitForAcquisitions = pComponents;
    mRemainingAcquisitions = (mWaitForAcquisitions == null) ? null : new HashSet<String>(mWaitForAcquisitions);
  }

  protected ComponentInterface getComponentInterface() {
    return mInterface;
  }

  // Inner Class
  //--------------------------------------------------------------------------------------------------------------------

  private static class CallbackImpl extends CallbackAdapter {

    public CallbackImpl(AbstractComponent pComponent, RequestEvent pRequest) {
      mComponent = pComponent;
      mRequest = pRequest;
      mResponse = null;
    }

    @Override
    public void callSucceeded(Object... pResult) {
      super.callSucceeded(pResult);
      setResponse(false, pResult);
    }

    @Override
    public void callFailed(Object... pResult) {
      super.callFailed(pResult);
      setResponse(true, pResult);
    }

    public RequestEvent getRequest() {
      return mRequest;
    }

    public ResponseEvent getResponse() {
      return mResponse;
    }

    private void setResponse(boolean pFailure, Object... pResult) {
      // A second call replaces the earlier response, so only the last one is published.
      if (mResponse != null) {
        mComponent.getLogger().warn("The method for the operation '%s' of '%s' calls the call-back multiple times.",
            mRequest.getOperation(), mComponent.getName());
      }

      // The response is tied to the request being answered.
      mResponse = mComponent.getEventFactory().createResponseEvent(mComponent.getName(), mRequest, pFailure, pResult);
    }

    private final AbstractComponent mComponent;

    private final RequestEvent mRequest;

    private ResponseEvent mResponse;
  }

  private static class CallbackWrapper implements Callback {

    @Override
    public void callSucceeded(Object... pResult) {
      mDelegate.callSucceeded(ComponentInterfaceHelper.convertFrom(pResult));
    }

    @Override
    public void callFailed(Object... pResult) {
      mDelegate.callFailed(ComponentInterfaceHelper.convertFrom(pResult));
    }

    public CallbackWrapper(Callback pDelegate) {
      mDelegate = pDelegate;
    }

    @Override
    public void callTimedOut() {
      mDelegate.callTimedOut();
    }

    private final Callback mDelegate;
  }

  // Members
  //--------------------------------------------------------------------------------------------------------------------

  private PropertyDefinitionDictionary mDictionary;

  private ComponentInterface mInterface;

  private Set<String> mWaitForAcquisitions;

  private Set<String> mRemainingAcquisitions;

  private TimeEvent mCurrentTimeSlice;

  private Callback mCurrentCallback;

}
