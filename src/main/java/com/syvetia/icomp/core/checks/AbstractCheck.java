package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.component.AbstractBean;

@SuppressWarnings("com.syvetia.bugfinder.catch.log.level")
public abstract class AbstractCheck extends AbstractBean implements Check {
	/**
	 * The defaults are an empty name and group, inactive, with result OK.
	 */
	protected AbstractCheck() {
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name of this check.
	 * @param pName a name that is different from all other check names
	 */
	public void setName(final String pName) {
		// Fires an event with the old and new value whether or not the value changed.
		String old = mName;
		// AbstractCheckManager asserts that names are unique when the check list is built and when
		// a check is renamed.
		mName = pName;
		firePropertyChange(NAME_PROPERTY, old, mName);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public String getGroup() {
		return mGroup;
	}

	/**
	 * Sets the group of this check.
	 * @param pGroup a name describing the group this check belongs to
	 */
	public void setGroup(final String pGroup) {
		String old = mGroup;
		mGroup = pGroup;
		firePropertyChange(GROUP_PROPERTY, old, mGroup);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * Sets the active of this check.
	 * @param pActive true if the check is active
	 */
	public void setActive(final boolean pActive) {
		boolean old = mActive;
		mActive = pActive;
		firePropertyChange(ACTIVE_PROPERTY, old, mActive);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public CheckResult getResult() {
		return mResult;
	}

	/**
	 * Sets the result of this check.
	 * @param pResult the result of this check
	 */
	public void setResult(final CheckResult pResult) {
		CheckResult old = mResult;
		mResult = pResult;
		firePropertyChange(RESULT_PROPERTY, old, mResult);
	}

	/**
	 * Returns a string representation of this object; useful for testing and debugging.
	 */
	public String toString() {
		// Shows only the group and name, not the active flag or the result.
		return "Check(Group:" + mGroup + ",Name:" + mName + ")";
	}

    /** Stores the name of this check. */
	private String mName = "";

	/** Stores the group of this check. */
	private String mGroup = "";

	/** Stores the active flag of this check. */
	private boolean mActive = false;

	/** Stores the result of this check. */
	private CheckResult mResult = CheckResult.OK;
}
