package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.property.PropertyChangeProvider;

import java.util.List;

/**
 * Abstraction of a manager for checks.
 */
public interface CheckManager extends PropertyChangeProvider {

  // Public
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * The name of the manager status property.
   */
  public static final String MANAGER_STATUS_PROPERTY = "managerStatus";

  /**
   * The name of the check number property.
   */
  public static final String CHECK_NUMBER_PROPERTY = "checkNumber";

  /**
   * Returns the accumulated status for all active checks.
   *
   * @return The accumulated check result for all active checks.
   */
  public CheckResult getManagerStatus();

  /**
   * Returns the number of checks supported by this manager.
   *
   * @return The number of checks supported by this manager.
   */
  public int getCheckNumber();

  /**
   * Returns a check registered with the given name.
   *
   * @param pCheckName The name of a check.
   * @return The check or <code>null</code> if no such check exists.
   */
  public Check getCheck(String pCheckName);

  /**
   * Returns a list of all currently registered checks. The list is unmodifiable and non-null.
   *
   * @return The list with all currently registered checks.
   */
  public List<Check> getChecks();

  /**
   * Returns a list of all currently registered checks with the given group. The list is modifiable and non-null.
   *
   * @param pCheckGroup The name of the check group.
   * @return The list with all currently registered checks which belong to the given check group.
   */
  public List<Check> getChecks(String pCheckGroup);

  /**
   * Resets all check results.
   */
  public void reset();

  /**
   * Marks exactly the given checks of the given check group as active.
   *
   * @param pCheckGroup The check group name the checks belong to.
   * @param pChecks     An array of checks to mark as active.
   */
  public void activateChecks(String pCheckGroup, Check... pChecks);

  /**
   * Removes the internal results of the given checks.
   *
   * @param pChecks An array of checks to reset.
   */
  public void resetChecks(Check... pChecks);

}
