/*
 * Passes when the attribute's value is an element of the configured list, compared by
 * List.contains and so by equals; otherwise logs an error and fails.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

import java.util.List;

public class AttributeInListCheck extends AttributeCheck
{
  private List mList;

  public AttributeInListCheck(Class checkedClass, String attributeName, List list)
  {
    super(checkedClass, attributeName);
    mList = list;
  }

  public List getList()
  {
    return mList;
  }

  public boolean check(Object target, Logger logger) throws InvalidCheckException
  {
    Object value = getAttributeValue(target);
    // A null value passes only if the list itself holds null.
    boolean ok = getList().contains(value);
    if (!ok)
    {
      logger.error("%s.%s: its value (%s) is not in the list of valid items.",
          mCheckedClass.getName(), mAttributeName, value);
    }
    return ok;
  }
}
