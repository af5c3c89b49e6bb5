/*
 * Signals that a check could not be carried out, as opposed to failing.
 */
package com.syvetia.icompx.dicom.utilities.checks;

public class InvalidCheckException extends Exception
{
  public InvalidCheckException(String msg)
  {
    super(msg);
  }

  public InvalidCheckException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
