/*
 * Replaces an attribute's value with the value mapped to it in the translation map. A value that
 * is not a key fails the check and is left unchanged.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

import java.util.Map;

public class AttributeTranslateCheck extends AttributeCheck
{
  private Map mTranslationMap;

  public AttributeTranslateCheck(Class checkedClass, String attributeName, Map translationMap)
  {
    super(checkedClass, attributeName);
    mTranslationMap = translationMap;
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    Object value = getAttributeValue(target);

    // containsKey is used rather than a null from get, so a key mapped to null still translates.
    if (!mTranslationMap.containsKey(value))
    {
      logger.error("The attribute %s.%s does not have a valid value (%s) that can be translated",
          mCheckedClass.getName(), mAttributeName, value);
      return false;
    }

    Object translated = mTranslationMap.get(value);
    setAttributeValue(target, translated);

    return true;
  }
}
