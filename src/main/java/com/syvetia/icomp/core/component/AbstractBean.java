/*
 * Base for component beans: the constructor resolves the component interface for the concrete
 * class once. Property change events are first given to the super class for container-state
 * handling, then dispatched to the methods that interface lists for the event. Container start
 * runs the beanInitialized hook.
 */
package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.util.Assert;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class for beans meant to be used as components.
 */
public class AbstractBean extends AbstractContainerElement {

  // Protected
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new instance of this bean.
   */
  protected AbstractBean() {
    mInterface = ComponentInterfaceMap.interfaceOf(AbstractBean.class, getClass(), true);
  }

  @Override
  protected void publishLockedProperties() {
    // empty
  }

  @Override
  protected void containerStarted() {
    // isInitialized returns true here, so this assertion only fails if a subclass overrides it.
    Assert.state(isInitialized(), "The component is not yet initialized.");
    beanInitialized();
  }

  protected void beanInitialized() {
    // empty
  }

  @Override
  public boolean isInitialized() {
    return true;
  }

  @Override
  public void propertyChange(PropertyChangeEvent pEvt) {
    super.propertyChange(pEvt);

    PropertyChangeMethodInterface[] list = mInterface.getPropertyChangeMethods(pEvt);

    for (PropertyChangeMethodInterface m : list) {
      try {
        // An exception from one method goes to the exception handler with its cause, and the
        // remaining methods still run.
        ComponentInterfaceHelper.callPropertyChangeMethod(this, m, pEvt);
      } catch (InvocationTargetException e) {
        getExceptionHandler().handle(this, "A property change method threw an exception.", e.getCause());
      }
    }
  }

  public Callback getCallback() {
    // Unlike AbstractComponent, this returns the callback without wrapping it.
    return Callbacks.get();
  }

  protected ComponentInterface getComponentInterface() {
    return mInterface;
  }

  // Private
  //--------------------------------------------------------------------------------------------------------------------

  private ComponentInterface mInterface;

}
