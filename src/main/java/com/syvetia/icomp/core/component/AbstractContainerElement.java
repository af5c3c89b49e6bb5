package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.container.Container;
import com.syvetia.icomp.core.property.PropertyChangeProvider;
import com.syvetia.icomp.core.util.Assert;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base class for a <code>ContainerElement</code> which adds the <code>PropertyChange</code> logic to the class as well
 * as a standard implementation for the <code>PropertyChangeProvider</code> interface.
 */
public abstract class AbstractContainerElement extends AbstractPropertyChangeProvider implements PropertyChangeListener {

  @Override
  public void propertyChange(PropertyChangeEvent pEvt) {
    if ((pEvt.getSource() == mContainer) && (pEvt.getPropertyName() == Container.STATE_PROPERTY)) {
      // Only STARTED and STOPPING trigger hooks. Other states are ignored.
      if (pEvt.getNewValue() == Container.State.STARTED) {
        containerStarted();
      }
      if (pEvt.getNewValue() == Container.State.STOPPING) {
        containerStopping();
      }
    }
  }

  public abstract boolean isInitialized();

  protected abstract void containerStarted();

  protected void containerStopping() {
    // empty
  }

  // Protected
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Adds a <code>PropertyChangeListener</code> if the given property change provider is <b>not</b> <code>null</code>.
   *
   * @param pProvider The property change provider.
   */
  protected void addListenerIfNotNull(PropertyChangeProvider pProvider) {
    if (pProvider != null) {
      pProvider.addPropertyChangeListener(this);
    }
  }

  /**
   * Removes a <code>PropertyChangeListener</code> from the given provider if it is <b>not</b> <code>null</code>.
   *
   * @param pProvider The property change provider.
   */
  protected void removeListenerIfNotNull(PropertyChangeProvider pProvider) {
    if (pProvider != null) {
      pProvider.removePropertyChangeListener(this);
    }
  }

  /**
   * Returns the <code>Container</code> this element currently runs in.
   *
   * @return The <code>Container</code> this element currently runs in; or <code>null</code> if there is none.
   */
  public Container getContainer() {
    return mContainer;
  }

  /**
   * Sets the <code>Container</code> this element currently runs in.
   *
   * @param pContainer The <code>Container</code> this element currently runs in.
   */
  public void setContainer(Container pContainer) {
    // Can be set once. Setting null leaves it unset and adds no listener, so a later call may
    // still set a container.
    Assert.state(mContainer == null, "The container may not have been set.");
    mContainer = pContainer;
    // Listening to the container delivers the state changes that propertyChange turns into the
    // start and stop hooks.
    addListenerIfNotNull(mContainer);
  }

  // Private
  //--------------------------------------------------------------------------------------------------------------------

  private Container mContainer;

}
