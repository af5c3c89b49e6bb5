package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

/**
 * Interface for Objects capable of performing checks on objects.
 * 
 */
public interface Verifier
{
  /**
   * @throws InvalidCheckException
   *           if a check went byond the normal error logging (crashed). The verifier itself may
   *           also crash.
   */
  public boolean checkObject(Object checkedObject, Logger logger) throws InvalidCheckException;
}
