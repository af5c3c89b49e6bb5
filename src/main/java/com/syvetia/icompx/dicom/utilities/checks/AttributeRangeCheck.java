/*
 * Checks that a numeric attribute lies within inclusive bounds, where a null bound leaves that
 * side open. Null values pass, and non-Number values raise InvalidCheckException.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

public class AttributeRangeCheck extends AttributeCheck
{
  private Float mMin;
  private Float mMax;

  public AttributeRangeCheck(Class checkedClass, String attributeName, Float min, Float max)
  {
    super(checkedClass, attributeName);
    mMin = min;
    mMax = max;
  }
  
  /**
   * Convenience form with both bounds set.
   */
  public AttributeRangeCheck(Class checkedClass, String attributeName, float min, float max)
  {
    this(checkedClass, attributeName, Float.valueOf(min), Float.valueOf(max));
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    Object value = getAttributeValue(target);
    
    if (value == null)
    {
      return true;
    }
    else if (value instanceof Number)
    {
      // Any Number is compared as a float, so long or double values may lose precision first.
      float fValue = ((Number)value).floatValue();

      // Bounds are inclusive: with min 0 and max 100, a value of 100 passes and 100.5 fails the
      // max test.
      if (mMin != null && fValue < mMin)
      {
        logger.error("Range check failed for %s: Should be bigger than %f, is %f.",
            mAttributeName, mMin, fValue);
        return false;
      }
      if (mMax != null && fValue > mMax)
      {
        logger.error("Range check failed for %s: Should be smaller than %f, is %f.",
            mAttributeName, mMax, fValue);
        return false;
      }
      return true;
    }
    else
    {
      throw new InvalidCheckException("Attribute " + mAttributeName
          + " is not a Number - Can not check range." + " (actual type " + value.getClass() + ")");
    }
  }

}
