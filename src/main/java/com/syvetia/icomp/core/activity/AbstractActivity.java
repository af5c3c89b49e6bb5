/*
 * Keeps an activity's status and cancel flag and reports each real change through a
 * PropertyChangeSupport. Subclasses supply the enable, disable and cancel steps and call the
 * protected setters. Events are named by the notification prefix, a dot and the property name, for
 * example "Scan.Status".
 */
package com.syvetia.icomp.core.activity;

import com.syvetia.icomp.core.util.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

@Deprecated
public abstract class AbstractActivity implements Activity {

	protected static final Logger LOGGER = Logger.getLogger();

	private final PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);
	private boolean mMayCancel = false;
	/**
	 * Starts at Off, so a new activity reports isEnabled() false until a subclass moves it to
	 * another status.
	 */
	private Status mStatus = Status.Off;

	protected AbstractActivity() {
	}

	@Override
	abstract public void enable();

	@Override
	abstract public void disable();

	@Override
	abstract public void cancel();

	@Override
	public Status getStatus() {
		return mStatus;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean mayCancel() {
		return mMayCancel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean mayDisable() {
		// Every status except Ongoing allows disabling, including Off and Error.
		return mStatus != Status.Ongoing;
	}

	@Override
	public boolean isEnabled() {
		// Any status other than Off counts as enabled, so Idle, Ongoing, Complete, Cancelled and
		// Error are all enabled.
		return mStatus != Status.Off;
	}

	protected void setStatus(Status pStatus) {
		if (mStatus != pStatus) {
			LOGGER.info("Activity %s status change: %s --> %s", getName(), mStatus, pStatus);
			// Java evaluates arguments left to right, so the old status is passed before the
			// assignment inside the last argument stores the new one.
			mPropertyChangeSupport.firePropertyChange(getNotificationPrefix() + "." + STATUS_PROPERTY_NAME, mStatus,
					mStatus = pStatus);
		}
	}

	protected void setMayCancel(boolean pMayCancel) {
		if (mMayCancel != pMayCancel) {
			LOGGER.info("Activity %s cancel-able change: %s --> %s", getName(), mMayCancel, pMayCancel);
			// The old flag is read as an argument before the inline assignment replaces it.
			mPropertyChangeSupport.firePropertyChange(getNotificationPrefix() + "." + MAY_CANCEL_PROPERTY_NAME,
					mMayCancel, mMayCancel = pMayCancel);
		}
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return mPropertyChangeSupport;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pListener) {
		mPropertyChangeSupport.addPropertyChangeListener(pListener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pListener) {
		mPropertyChangeSupport.removePropertyChangeListener(pListener);
	}
}
