/*
 * Drives the Off/Idle status cycle, with overridable hooks that can veto each step. Each public
 * action checks the current state first. It then runs its hook, and only when the hook returns
 * true does it set the status and clear the cancel flag.
 */
package com.syvetia.icomp.core.activity;

import com.syvetia.icomp.core.util.Logger;

@Deprecated
public class DefaultActivity extends AbstractActivity {

	protected static final Logger LOGGER = Logger.getLogger();

	@Override
	public void enable() {
		LOGGER.debug("enable()");
		if (isEnabled()) {
			LOGGER.warn("Already enabled - nothing to do()");
			return;
		}

		// A false result from doEnable leaves the status at Off, so a later enable() tries again.
		if (this.doEnable()) {
			setStatus(Status.Idle);
			setMayCancel(false);
		}
	}

	@Override
	public void disable() {
		LOGGER.debug("disable()");
		if (!isEnabled()) {
			LOGGER.debug("already disabled - nothing to do()");
			return;
		}

		// Disabling is not guarded by mayDisable(), so an Ongoing activity can still be switched
		// Off here.
		if (doDisable()) {
			setStatus(Status.Off);
			setMayCancel(false);
		}
	}

	@Override
	public void cancel() {
		LOGGER.debug("cancel()");
		if (!isEnabled()) {
			LOGGER.warn("Not enabled!");
			return;
		}
		if (getStatus() == Status.Idle) {
			LOGGER.warn("Already idle!");
			return;
		}
		// Every step in this class sets the flag to false, so cancel only gets past this point
		// after a subclass calls setMayCancel(true).
		if (!mayCancel()) {
			LOGGER.warn("Unable to perform a cancel!");
			return;
		}

		if (doCancel()) {
			setStatus(Status.Idle);
			setMayCancel(false);
		}
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getNotificationPrefix() {
		// The prefix equals the simple class name, so status events are named like
		// "DefaultActivity.Status".
		return getName();
	}

	protected boolean doDisable() {
		return true;
	}

	protected boolean doEnable() {
		return true;
	}

	protected boolean doCancel() {
		return true;
	}
}
