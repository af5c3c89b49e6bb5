package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.PropertyChangeProvider;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icomp.core.util.handler.ExceptionHandler;
import com.syvetia.icomp.core.util.handler.ExceptionHandlers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Array;

/**
 * <p>The class {@link AbstractPropertyChangeProvider} is an abstract mutualization of various usage relative to the use
 * of a {@link PropertyChangeSupport support} for the use of property-change and indexed property-change events.</p>
 *
 * @see #firePropertyChange(String, Object, Object)
 * @see #firePropertyChange(String, Object[], Object[])
 */
public abstract class AbstractPropertyChangeProvider implements PropertyChangeProvider {
	/**
	 * Construct a new {@link AbstractPropertyChangeProvider} object.
	 */
	protected AbstractPropertyChangeProvider() {
		// Nothing to do.
	} // AbstractPropertyChangeProvider();
	/**
	 * Return a reference to the logger associated with this component.
	 *
	 * <p>The logger for the current property-change-provider is based on the name of the class.</p>
	 *
	 * @return A reference to the logger of the current property-change-provider.
	 */
	public Logger getLogger() {
		// The logger is created in a field initializer with getClass(), so it is named after the
		// concrete subclass.
		return mLogger;
	} // getLogger();
	/**
	 * Return a reference to the exception-handler of the current class.
	 *
	 * @return A reference to the exception-handler of the current class, not <code>null</code>.
	 */
	public ExceptionHandler getExceptionHandler() {
		return mExceptionHandler;
	} // getExceptionHandler();
	/**
	 * Set the exception-handler to be used for the current object.
	 *
	 * <p>By default the exception-handler that is set is the default exception-handler defined by the class {@link
	 * ExceptionHandlers}.</p>
	 *
	 * @param pExceptionHandler The new exception-handler to set to the current class, not <code>null</code>.
	 */
	public void setExceptionHandler(ExceptionHandler pExceptionHandler) {
		Assert.notNull(pExceptionHandler, "The exception handler may not be null.");
		mExceptionHandler = pExceptionHandler;
	} // setExceptionHandler();
	/**
	 * Return a reference to the {@link PropertyChangeSupport currently} used property-change support.
	 *
	 * @return A reference to the property-change-support used by the current provider.
	 */
	protected PropertyChangeSupport getPropertyChangeSupport() {
		return mSupport;
	} // getPropertyChangeSupport();
	/**
	 * Register a new property-change listener.
	 *
	 * @param pListener A reference to the listener to register for receiving property-change events.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener pListener) {
		mSupport.addPropertyChangeListener(pListener);
	} // addPropertyChangeListener();
	/**
	 * Unregister a property-change listener.
	 *
	 * @param pListener A reference to the listener to unregister for receiving property-change events.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener pListener) {
		mSupport.removePropertyChangeListener(pListener);
	} // removePropertyChangeListener();
	/**
	 * Indicate if the changes to the properties are locked.
	 *
	 * @return <code>True</code> if the properties are locked, and <code>False</code> otherwise.
	 */
	protected boolean isPropertiesLocked() {
		return mLockProperties > 0;
	} // isPropertiesLocked();
	/**
	 * Lock the event sending of the event-receiver's properties.
	 *
	 * <p>The locking of the properties is re-entrant for multiple and simultaneous locks. Locks are incremented and
	 * decremented until reaching zero, point at which time the changed properties are published.</p>
	 *
	 * @see #unlockProperties()
	 */
	protected void lockProperties() {
		mLockProperties++;
	} // lockProperties();
	/**
	 * Unlock the event sending of all the event-receiver's properties.
	 *
	 * <p>When the property lock-counter reaches zero, the properties that are currently accumulated for sending are
	 * published.</p>
	 *
	 * @see #lockProperties()
	 */
	protected void unlockProperties() {
		// The guard keeps the counter from going below zero on an unmatched unlock. Publishing
		// happens only on the transition to zero: lock, lock, unlock leaves 1 and sends nothing;
		// the next unlock reaches 0 and publishes.
		if ((mLockProperties > 0) && (--mLockProperties == 0)) {
			publishLockedProperties();
		} // if;
	} // unlockProperties();
	// ===================================================================================================================
	// PUBLISH API.
	// ===================================================================================================================
	/**
	 * The change method based on generics.
	 */
	protected <T> void firePropertyChange(String pPropertyName, T pOldValue, T pNewValue) {
		// PropertyChangeSupport fires nothing when old and new are both non-null and equal, so
		// firing (5, 5) does nothing.
		mSupport.firePropertyChange(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * An indexed change method based on generics.
	 */
	protected <T> void firePropertyChange(String pPropertyName, T pOldValue, T pNewValue, int pIndex) {
		// PropertyChangeSupport takes the index before the values, the reverse of this method's
		// parameter order.
		mSupport.fireIndexedPropertyChange(pPropertyName, pIndex, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * Fire one indexed change per element of the given (new) array, under a single lock of the properties.
	 */
	protected void firePropertyChangeArray(String pPropertyName, Object pOldValue, Object pNewValue) {
		// Every element change is deferred under one lock, so a receiver batches the whole array
		// into a single publication when the outermost lock is released.
		lockProperties();
		try {
			// The length comes from the new array only. A null new value or a non-array throws
			// here; extra old elements are ignored.
			final int len = Array.getLength(pNewValue);
			for (int i = 0 ; i < len ; i += 1) {
				// Without an old array or past its end the old value is null, and
				// PropertyChangeSupport then always fires. With an old array, equal elements fire
				// nothing: old {1,2}, new {1,3} fires only index 1, 2 to 3.
				firePropertyChange(pPropertyName, pOldValue == null || i >= Array.getLength(pOldValue) ? null : Array.get(pOldValue, i), Array.get(pNewValue, i), i);
			} // for;
		} finally {
			// The unlock is in finally, so a failure midway does not leave the properties locked
			// for good.
			unlockProperties();
		} // try;
	} // firePropertyChangeArray();
	/**
	 * The "All" indexed change method based on generics...
	 *
	 * <p>With arrays, we consider that all data has been change. Each indexed change will hold the valid index, and no
	 * old value is provided.</p>
	 */
	protected <T> void firePropertyChange(String pPropertyName, T[] pNewValue) {
		firePropertyChangeArray(pPropertyName, null, pNewValue);
	} // firePropertyChange();
	/**
	 * The indexed change method based on generics...
	 */
	protected <T> void firePropertyChange(String pPropertyName, T[] pOldValue, T[] pNewValue) {
		firePropertyChangeArray(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * The indexed change method based on generics for a single element...
	 */
	@Deprecated
	protected <T> void firePropertyChange(String pPropertyName, T[] pNewValue, int pIndex) {
		// The old value is always null, so this event always fires, even when the element did not
		// change.
		firePropertyChange(pPropertyName, null, pNewValue[pIndex], pIndex);
	} // firePropertyChange();
	/**
	 * The {@link Boolean} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, boolean pOldValue, boolean pNewValue) {
		// Boxing selects the generic overload; the value-equality suppression applies to the boxed
		// values.
		firePropertyChange(pPropertyName, Boolean.valueOf(pOldValue), Boolean.valueOf(pNewValue));
	} // firePropertyChange();
	/**
	 * The indexed {@link Boolean} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, boolean pOldValue, boolean pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, Boolean.valueOf(pOldValue), Boolean.valueOf(pNewValue), pIndex);
	} // firePropertyChange();
	/**
	 * Primitive arrays are read through reflection, and each element reaches listeners boxed.
	 */
	protected void firePropertyChange(String pPropertyName, boolean[] pNewValue) {
		firePropertyChangeArray(pPropertyName, null, pNewValue);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, boolean[] pOldValue, boolean[] pNewValue) {
		firePropertyChangeArray(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * The {@link Boolean} indexed change method based on generics...
	 */
	@Deprecated
	protected void firePropertyChange(String pPropertyName, boolean[] pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, null, Boolean.valueOf(pNewValue[pIndex]), pIndex);
	} // firePropertyChange();
	/**
	 * The {@link Integer} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, int pOldValue, int pNewValue) {
		firePropertyChange(pPropertyName, Integer.valueOf(pOldValue), Integer.valueOf(pNewValue));
	} // firePropertyChange();
	/**
	 * The indexed {@link Integer} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, int pOldValue, int pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, Integer.valueOf(pOldValue), Integer.valueOf(pNewValue), pIndex);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, int[] pNewValue) {
		firePropertyChangeArray(pPropertyName, null, pNewValue);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, int[] pOldValue, int[] pNewValue) {
		firePropertyChangeArray(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * The {@link Integer} indexed change method based on generics...
	 */
	@Deprecated
	protected void firePropertyChange(String pPropertyName, int[] pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, null, Integer.valueOf(pNewValue[pIndex]), pIndex);
	} // firePropertyChange();
	/**
	 * The {@link Long} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, long pOldValue, long pNewValue) {
		firePropertyChange(pPropertyName, Long.valueOf(pOldValue), Long.valueOf(pNewValue));
	} // firePropertyChange();
	/**
	 * The indexed {@link Long} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, long pOldValue, long pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, Long.valueOf(pOldValue), Long.valueOf(pNewValue), pIndex);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, long[] pNewValue) {
		firePropertyChangeArray(pPropertyName, null, pNewValue);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, long[] pOldValue, long[] pNewValue) {
		firePropertyChangeArray(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * The {@link Long} indexed change method based on generics...
	 */
	@Deprecated
	protected void firePropertyChange(String pPropertyName, long[] pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, null, Long.valueOf(pNewValue[pIndex]), pIndex);
	} // firePropertyChange();
	/**
	 * The {@link Double} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, double pOldValue, double pNewValue) {
		firePropertyChange(pPropertyName, Double.valueOf(pOldValue), Double.valueOf(pNewValue));
	} // firePropertyChange();
	/**
	 * The indexed {@link Double} change method based on generics...
	 */
	protected void firePropertyChange(String pPropertyName, double pOldValue, double pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, Double.valueOf(pOldValue), Double.valueOf(pNewValue), pIndex);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, double[] pNewValue) {
		firePropertyChangeArray(pPropertyName, null, pNewValue);
	} // firePropertyChange();
	protected void firePropertyChange(String pPropertyName, double[] pOldValue, double[] pNewValue) {
		firePropertyChangeArray(pPropertyName, pOldValue, pNewValue);
	} // firePropertyChange();
	/**
	 * The {@link Double} indexed change method based on generics...
	 */
	@Deprecated
	protected void firePropertyChange(String pPropertyName, double[] pNewValue, int pIndex) {
		firePropertyChange(pPropertyName, null, Double.valueOf(pNewValue[pIndex]), pIndex);
	} // firePropertyChange();
	/**
	 * Send the events corresponding to the properties of the current object that are currently locked.
	 *
	 * @see #lockProperties()
	 * @see #unlockProperties()
	 */
	protected abstract void publishLockedProperties();
	// ===================================================================================================================
	// FIELDS.
	// ===================================================================================================================
	/** The {@link Logger} class used to issue message for the source information of the current class. */
	private final Logger mLogger = Logger.getLogger(getClass());
	/**
	 * The depth number of locks on the properties (indicating more than zero that the properties changes should not be
	 * dispatched immediately).
	 */
	private int mLockProperties;
	/**
	 * The property-change support used to register listeners and fire property-change events, with the current
	 * instance as source.
	 */
	private PropertyChangeSupport mSupport = new PropertyChangeSupport(this);
	/**
	 * The exception-handler currently set to the current class.
	 *
	 * <p>By default this attribute is initialized to the default exception-handler defined by the class {@link
	 * ExceptionHandlers}.</p>
	 */
	private ExceptionHandler mExceptionHandler = ExceptionHandlers.DEFAULT;
} // AbstractPropertyChangeProvider;
