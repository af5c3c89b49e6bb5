/*
 * Base for checks that read, and may rewrite, one named property of an object by reflection.
 * Subclasses implement check(): it reads the value with getAttributeValue, judges it, logs any
 * problem to the given Logger and may write a corrected value back with setAttributeValue.
 * Accessors are found by naming convention. For example, patientName maps to getPatientName(), to
 * setPatientName(T), and to a field mPatientName whose type T selects the setter overload.
 * Reflection failures are wrapped in InvalidCheckException, which separates a check that could not
 * run from one that returned false.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// common chckups to peroform on an attribute-value
public abstract class AttributeCheck
{
  /**
   * The class searched for getters, setters and fields; getCheckedClass exposes it so checks can
   * be grouped per class.
   */
  protected Class  mCheckedClass;
  protected String mAttributeName;

  public AttributeCheck(Class checkedClass, String attributeName)
  {
    mCheckedClass = checkedClass;
    mAttributeName = attributeName;
  }

  public Class getCheckedClass()
  {
    return mCheckedClass;
  }

  // perform the checkup - returns true if all is OK.
  public abstract boolean check(Object target, Logger logger) throws InvalidCheckException;

  protected Object getAttributeValue(Object target) throws InvalidCheckException
  {
    String attributeName = getCapitalizedAttributeName();

    Method reader;
    try
    {
      // getDeclaredMethod sees only methods declared directly on mCheckedClass, so an inherited
      // getter is not found and raises InvalidCheckException.
      reader = mCheckedClass.getDeclaredMethod("get" + attributeName);
    }
    catch (NoSuchMethodException e)
    {
      throw new InvalidCheckException("Method get" + attributeName + "() not found in class "
          + mCheckedClass.getName(), e);
    }

    try
    {
      return reader.invoke(target);
    }
    catch (InvocationTargetException e)
    {
      throw new InvalidCheckException("Reader invocation failed on " + mCheckedClass.getName()
          + ", attribute " + attributeName, e);
    }
    catch (IllegalAccessException e)
    {
      throw new InvalidCheckException("Reader invocation failed on " + mCheckedClass.getName()
          + ", attribute " + attributeName, e);
    }
  }

  protected void setAttributeValue(Object target, Object value) throws InvalidCheckException
  {
    String attributeName = getCapitalizedAttributeName();

    // The field is read only for its type, which picks the setter overload: a String field
    // mPatientName leads to setPatientName(String).
    Field field = getAttributeField();
    Method writer;
    try
    {
      writer = mCheckedClass.getDeclaredMethod("set" + attributeName, field.getType());
    }
    catch (NoSuchMethodException e)
    {
      throw new InvalidCheckException("Method set" + attributeName + "(" + field.getType()
          + ") not found in class " + mCheckedClass.getName(), e);
    }

    String errorMsg = "Writer invocation failed for attribute " + mAttributeName
        + " of class " + mCheckedClass.getName();

    try
    {
      writer.invoke(target, value);
    }
    catch (IllegalArgumentException e)
    {
      throw new InvalidCheckException(errorMsg, e);
    }
    catch (InvocationTargetException e)
    {
      throw new InvalidCheckException(errorMsg, e);
    }
    catch (IllegalAccessException e)
    {
      throw new InvalidCheckException(errorMsg, e);
    }
    catch (NullPointerException e)
    {
      throw new InvalidCheckException(errorMsg, e);
    }
    catch (ExceptionInInitializerError e)
    {
      throw new InvalidCheckException(errorMsg, e);
    }
  }

  // mAttributeName is given with a lower-case 1st letter
  // this converts it to "AttributeName", which can be used to find the GET/SET
  // methods (getAttributeName())
  protected String getCapitalizedAttributeName()
  {
    // For example "patientName" becomes "PatientName"; the name must be non-empty, since
    // substring(0, 1) throws on an empty string.
    return mAttributeName.substring(0, 1).toUpperCase() + mAttributeName.substring(1);
  }

  protected Field getAttributeField() throws InvalidCheckException
  {
    try
    {
      // The field name is "m" followed by the capitalised attribute name, e.g. "patientName"
      // gives "mPatientName".
      return mCheckedClass.getDeclaredField("m" + getCapitalizedAttributeName());
    }
    catch (NoSuchFieldException e)
    {
      throw new InvalidCheckException("Field " + mAttributeName + " not found in class "
          + mCheckedClass.getName(), e);
    }
  }
}
