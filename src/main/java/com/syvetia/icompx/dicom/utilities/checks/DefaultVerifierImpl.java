/*
 * Holds attribute checks grouped by the class they inspect, and runs them against objects. init()
 * passes this instance, the XML resource and the entity resolver to a VerifierConfigurator, so
 * both setters must be called before init(). checkObject applies each check registered for the
 * object's class.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.xml.sax.EntityResolver;

public class DefaultVerifierImpl implements CheckReceiver, Verifier
{
  /** Map<Class,List<AttributeCheck>> */
  private Map<Class<?>, List<AttributeCheck>> mClassChecks = new HashMap<Class<?>, List<AttributeCheck>>();
  private Resource           mXmlResource;         // XML verifier list
  private EntityResolver     mEntityResolver;

  public DefaultVerifierImpl()
  {
  }

  public void setXmlResource(Resource pResource)
  {
    Assert.notNull(pResource, "The resource may not be null.");
    mXmlResource = pResource;
  }

  public void init()
  {
    VerifierConfigurator config = new VerifierConfigurator();
    config.setEntityResolver(mEntityResolver);
    config.configure(this, mXmlResource);
  }

  public boolean checkObject(Object checkedObject, Logger logger) throws InvalidCheckException
  {
    boolean okSoFar = true;

    // Lookup uses the exact runtime class, so checks registered for a superclass do not apply; an
    // unregistered class passes.
    List<AttributeCheck> checks = mClassChecks.get(checkedObject.getClass());
    if (checks == null)
    {
      return true;
    }

    for (AttributeCheck check : checks)
    {
      // The non-short-circuit &= keeps running later checks after a failure, so every problem is
      // logged and correcting checks still rewrite their attributes.
      okSoFar &= check.check(checkedObject, logger);
    }

    return okSoFar;
  }

  public void addCheck(AttributeCheck attributeCheck)
  {
    Class<?> checkedClass = attributeCheck.getCheckedClass();
    List<AttributeCheck> checksByClass = mClassChecks.get(checkedClass);
    if (checksByClass == null)
    {
      checksByClass = new ArrayList<AttributeCheck>();
      mClassChecks.put(checkedClass, checksByClass);
    }
    checksByClass.add(attributeCheck);
  }

  public void setEntityResolver(EntityResolver pEntityResolver)
  {
    mEntityResolver = pEntityResolver;
  }
}
