package com.syvetia.icomp.core.checks;

/**
 * The result of a check.
 */
public enum CheckResult {

  // Public
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * The check returned "ok".
   */
  OK,

  /**
   * The check returned "could be a problem".
   */
  WARNING,

  /**
   * The check returned "does not work".
   */
  ERROR
}
