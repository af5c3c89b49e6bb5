package com.syvetia.icomp.core.checks;

/**
 * This interface should only be used by the check manager.
 */
public interface InternalCheck extends Check {

  /**
   * Sets whether or not this check is active.
   *
   * @param pActive Whether or not this check is active.
   */
  public void setActive(boolean pActive);

  /**
   * Executes the check and returns true to indicate a change of value or false otherwise. Each time a change in the
   * results is found this method has to return <code>true</code>. If the result does not change, the method must
   * return <code>false</code>.
   *
   * @param pTime The time at which the execution started.
   * @return Whether or not the check was changed.
   */
  public boolean perform(long pTime);

  /**
   * Reset this check.
   */
  public void reset();

}
