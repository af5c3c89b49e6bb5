/*
 * Requires an attribute to equal one fixed value. A null value fails only when the check is
 * mandatory; otherwise it passes.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

public class AttributeValueCheck extends AttributeCheck
{
  private Object  mRequiredValue;
  private boolean mMandatory;

  public AttributeValueCheck(Class checkedClass, String attributeName, Object req,
      boolean mandatory)
  {
    super(checkedClass, attributeName);
    mRequiredValue = req;
    mMandatory = mandatory;
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    // Comparison uses value.equals, so types must match: Integer 1 does not equal Long 1.
    Object value = getAttributeValue(target);

    if (value == null)
    {
      if (mMandatory)
      {
        logger.error("Required attribute %s.%s is missing.", mCheckedClass.getName(),
            mAttributeName);
        return false;
      }
    }
    else if (!value.equals(mRequiredValue))
    {
      logger.error("Wrong value for attribute %s.%s : is '%s' - should be '%s'.", mCheckedClass
          .getName(), mAttributeName, value, mRequiredValue);
      return false;
    }

    return true;
  }
}
