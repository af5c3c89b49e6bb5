package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves a PUBLID ID to a DTD which is located in the classpath. The DTD:s are taken from a Map.
 * <p>
 * The mDtdMap is set using setDtdMap() Use PUBLIC IDs as keys!
 */
public class DtdClassPathEntityResolver implements EntityResolver
{
  private Map<String, String> mDtdMap;

  public DtdClassPathEntityResolver()
  {
  }

  public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
      IOException
  {
    try
    {
      // A PUBLIC ID found in the map takes precedence. Otherwise the system ID is used.
      String path = (publicId != null && mDtdMap != null) ? mDtdMap.get(publicId) : null;
      if (path == null)
      {
        throw new IOException("Must use system id.");
      }

      return getInputSource(path);
    }
    catch (IOException ex)
    {
      // Reached both when no mapping exists and when the mapped path is not on the classpath. If
      // the system ID also fails, the exception goes to the parser.
      return getInputSource(systemId);
    }
  }

  private InputSource getInputSource(String pPath) throws IOException
  {
    Assert.notNull(pPath, "The path may not be null.");

    String path = pPath;
    // IDs may be given as file URLs, for example, "file:/dtd/mydtd.dtd"
    if (path.startsWith("file:"))
    {
      path = path.substring("file:".length());
    }
    // Class loader resource paths take no leading slash, so "file:/dtd/mydtd.dtd" becomes
    // "dtd/mydtd.dtd".
    while (path.startsWith("/"))
    {
      path = path.substring("/".length());
    }

    InputStream is = getClass().getClassLoader().getResourceAsStream(path);
    if (is == null)
    {
      throw new FileNotFoundException("The DTD " + pPath + " does not exist.");
    }

    return new InputSource(is);
  }

  /**
   * Set the map of DTD ids to paths in the classpath. The PUBLIC IDs are used as keys into this Map
   */
  public void setDtdMap(Map<String, String> pDtdMap)
  {
    mDtdMap = pDtdMap;
  }
}
