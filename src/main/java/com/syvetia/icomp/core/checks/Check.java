package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.property.PropertyChangeProvider;

/**
 * Interface for all Checks.
 */
public interface Check extends PropertyChangeProvider {
	/** Property of type String: The name of the check.*/
	String NAME_PROPERTY = "name";

	/** Property of type String: The group the check belongs to.*/
	String GROUP_PROPERTY = "group";

	/** Property of type boolean: True if the check is active.*/
	String ACTIVE_PROPERTY = "active";

	/** Property of type {@link CheckResult}: The result of the last check invocation*/
	String RESULT_PROPERTY = "result";

	/**
	 * Returns the name of this check.
	 * @return a name that is different from all other check names
	 */
	String getName();

	/**
	 * Returns the group this check belongs to.
	 * @return a name describing the group this check belongs to
	 */
	String getGroup();

	/**
	 * Returns the active of this check.
	 * @return true if the check is active
	 */
	boolean isActive();

	/**
	 * Returns the result of this check.
	 * @return the result of this check
	 */
	CheckResult getResult();
}
