package com.syvetia.icomp.core.activity;

import com.syvetia.icomp.core.property.PropertyChangeProvider;

/**
 * An on-off activity (its something that happens in a while).
 */
@Deprecated
public interface Activity extends PropertyChangeProvider {

	/**
	 * AbstractActivity treats only Off as not enabled. Every other status counts as enabled.
	 */
	enum Status {
		Off, Idle, Ongoing, Complete, Cancelled, Error;
	}

	/**
	 * Property of type {@link Status}: The current activity status.
	 */
	String STATUS_PROPERTY_NAME = "Status";
	/** Deprecated. */
	@Deprecated
	String DISABLE_PROPERTY_NAME = "MayDisable";

	/** Property of type boolean: True, if the current activity is "cancel-able".  (Indicates whether the cancel() method is allowed).*/
	String MAY_CANCEL_PROPERTY_NAME = "MayCancel";

	/**
	 * Implementations may ignore the call when the activity is already enabled.
	 */
	void enable();

	void disable();

	void cancel();

	Status getStatus();

	/** @return a human-readable name describing the activity. */
	String getName();

	/** @return a string that prefixes property-change notifications. */
	String getNotificationPrefix();

	/**
	 * Reports whether the activity is enabled, which for AbstractActivity means any status except
	 * Off.
	 */
	boolean isEnabled();

	/** @return true, if the {@link #cancel()} method can be executed. */
	boolean mayCancel();

	/** Deprecated.
	 *
	 * @return true, if the {@link #disable()} method can be executed. */
	@Deprecated
	boolean mayDisable();
}
