/*
 * Ensures an attribute has a value. Empty Strings count as missing, a missing value is replaced by
 * the configured default, and only a missing value with no default fails the check.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.utilities.MutableBoolean;

public class AttributeMandatoryCheck extends AttributeCheck
{
  private Object mDefaultValue;

  public AttributeMandatoryCheck(Class checkedClass, String attributeName, Object defaultValue)
  {
    super(checkedClass, attributeName);
    mDefaultValue = defaultValue;
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    Object value = getAttributeValue(target);

    // Every String value is written back, with "" turned into null first, so the target holds null
    // before any default is applied.
    if (value != null && (value instanceof String))
    {
      if (value.equals(""))
      {
        value = null;
      }

      setAttributeValue(target, value);
    }

    MutableBoolean ok = new MutableBoolean(true);
    Object newValue = checkMandatory(value, mCheckedClass.getName() + "." + mAttributeName,
        mDefaultValue, ok, logger);
    // Reference comparison: the setter runs again only when checkMandatory substituted the
    // default.
    if (newValue != value)
    {
      setAttributeValue(target, newValue);
    }

    return ok.isTrue();
  }

  private Object checkMandatory(Object value, String elementName, Object defaultValue,
      MutableBoolean ok, Logger logger)
  {
    if (value != null)
    {
      return value;
    }
    else if (defaultValue != null)
    {
      logger.info("%s : value not found --> using default : <<%s>>", elementName, defaultValue);

      return defaultValue;
    }

    ok.set(false);
    logger.error("Mandatory attribute %s null.", elementName);

    return null;
  }

}
