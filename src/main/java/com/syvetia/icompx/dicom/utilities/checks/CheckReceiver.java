package com.syvetia.icompx.dicom.utilities.checks;

// a Receiver of Checks
public interface CheckReceiver
{
  /**
   * DefaultVerifierImpl groups received checks by their checked class, in the order they arrive.
   */
  void addCheck(AttributeCheck check);
}
