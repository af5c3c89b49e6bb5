package com.syvetia.icomp.core.checks;

import java.util.List;

/**
 * Default implementation of a check manager.
 */
public class DefaultCheckManager extends AbstractCheckManager {

  // Public
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Sets the list of checks.
   *
   * @param pChecks The list of checks.
   */
  public void setCheckList(List<? extends InternalCheck> pChecks) {
    // The checks must be InternalCheck so the manager can activate, perform and reset them.
    createCheckList(pChecks);
  }
}
