/*
 * Base for checks the manager can run. perform calls the subclass's doPerform only while the check
 * is active and returns whether it ran. The setters skip unchanged values, so only real changes
 * are logged and fired.
 */
package com.syvetia.icomp.core.checks;

@SuppressWarnings("com.syvetia.bugfinder.catch.log.level")
public abstract class AbstractInternalCheck extends AbstractCheck implements InternalCheck {
	@Override
	public void setActive(boolean pActive) {
		if (pActive != isActive()) {
			getLogger().info("Check %s activity changes from %s to %s.", getName(), isActive(), pActive);
			super.setActive(pActive);
		}
	}

	@Override
	public void setResult(CheckResult pResult) {
		if (pResult != getResult()) {
			getLogger().info("Check %s new result is %s.", getName(), pResult);
			super.setResult(pResult);
		}
	}

	@Override
	public boolean perform(long pTimestamp) {
		if (isActive()) {
			doPerform(pTimestamp);
			return true;
		} else {
			return false;
		}
	}

	protected abstract void doPerform(long pTimestamp);

	/**
	 * Does nothing by default, so resetChecks has no effect unless a subclass overrides this.
	 */
	@Override
	public void reset() {
	}
}
