/*
 * Limits a String attribute to mMaxLength characters. Without truncation a longer value fails the
 * check. With truncation the value is cut, ends with the optional mark, and is written back
 * through the setter, and the check passes. Null values pass; any other non-String type raises
 * InvalidCheckException.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

public class AttributeLengthCheck extends AttributeCheck
{
  private int mMaxLength;
  private boolean mTruncate;
  private String mTruncationMark;

  public AttributeLengthCheck(Class checkedClass, String attributeName, int maxLength,
      boolean truncate, String truncationMark)
  {
    super(checkedClass, attributeName);
    mMaxLength = maxLength;
    mTruncate = truncate;
    mTruncationMark = truncationMark;
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    Object value = getAttributeValue(target);

    if (value == null)
    {
      return true;
    }
    else if (value instanceof String)
    {
      String strValue = (String)value;

      if (strValue.length() > mMaxLength)
      {
        if (mTruncate)
        {
          strValue = strValue.substring(0, mMaxLength);
          // The mark replaces the last characters rather than being appended, so the result stays
          // exactly mMaxLength long: with max 5, mark ".." and value "abcdefg", "abcde" becomes
          // "abc..". A mark longer than the limit is left out.
          if (mTruncationMark != null && mMaxLength >= mTruncationMark.length())
          {
            strValue = strValue.substring(0, strValue.length() - mTruncationMark.length())
                + mTruncationMark;
          }
          setAttributeValue(target, strValue);
          logger.warn("Attribute %s (='%s') was too long - Truncated to %s char : is now '%s'",
              mAttributeName, value, mMaxLength, strValue);
          return true;
        }
        else
        {
          logger.error("Length check failed for %s: Should be shorter than %d char, is %d ('%s')",
              mAttributeName, mMaxLength, ((String)value).length(), value);
          return false;
        }
      }
      else
      {
        return true;
      }
    }
    else
    {
      throw new InvalidCheckException("Attribute " + mAttributeName
          + " is not a String - Can not check length-range." + " (actual type "
          + value.getClass() + ")");
    }
  }

}
