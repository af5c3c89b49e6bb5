/*
 * Builds attribute checks from an XML definition and hands each one to a CheckReceiver. configure
 * parses the resource into a DOM tree and walks the root's child elements. Each element's name
 * selects the kind of check, and its attributes supply the checked class, the attribute and any
 * parameters. The instance is its own SAX error handler: validation errors reported during a parse
 * clear the shared mParsingOk flag, which parseDocument reads afterwards. An optional
 * EntityResolver must be set before configure is called for it to apply to that parse.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import com.syvetia.icomp.core.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.core.io.Resource;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class VerifierConfigurator implements ErrorHandler {

	protected static final Logger LOGGER = Logger.getLogger();
	
	/**
	 * Package of AttributeCheck, computed in the static block below; for a class named
	 * a.b.AttributeCheck it becomes "a.b".
	 */
	private static final String DEFAULT_CHECK_PACKAGE;
	
	private static final String CHECK_PACKAGE_ATTRIBUTE = "package";
	private static final String CHECKED_CLASS_ATTRIBUTE = "class";
	private static final String CHECKED_ATTRIBUTE_ATTRIBUTE = "attribute";
	private static final String MANDATORY_ATTRIBUTE = "mandatory";
	private static final String VALUE_TYPE_ATTRIBUTE = "type";
	private static final String DEFAULT_VALUE_ATTRIBUTE = "defaultValue";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String MAX_LENGTH_ATTRIBUTE = "maxLength";
	private static final String TRUNCATE_ATTRIBUTE = "truncate";
	private static final String TRUNCATION_MARK_ATTRIBUTE = "truncationMark";
	private static final String MIN_ATTRIBUTE = "min";
	private static final String MAX_ATTRIBUTE = "max";
	private static final String ALLOW_NULL_ATTRIBUTE = "allow-null";
	
	/**
	 * Reset to true just before each parse and cleared by error(), so it only reflects the most
	 * recent parse.
	 */
	private boolean mParsingOk;
	private EntityResolver mEntityResolver;
    
	static {
		String checkName = AttributeCheck.class.getName();
		int idx = checkName.lastIndexOf('.');
		DEFAULT_CHECK_PACKAGE = checkName.substring(0, idx);
	}
	
	
	/**
	 * Returns false if the document can't be read or if any check definition is rejected. A bad
	 * definition does not stop the loop, so the valid checks before and after it are still added.
	 */
	public boolean configure(CheckReceiver pCheckReceiver, Resource pXmlResource) {
		boolean okSoFar = true;
		
        Document doc = parseDocument(pXmlResource);
        if (doc == null) {
        	return false;
        }
        
        Element documentElement = doc.getDocumentElement();
        
        NodeList childs = documentElement.getChildNodes();
        int nbChilds = childs.getLength();
        // Only direct children of the root are visited; text and other non-element nodes are
        // skipped.
        for (int index = 0; index < nbChilds; index++) {
        	Node child = childs.item(index);
        	if (child instanceof Element) {
        		AttributeCheck check = configureCheck((Element)child);
        		
        		if (check == null) {
        			okSoFar = false;
        		} else {
        			pCheckReceiver.addCheck(check);
        		}
        	}
        }
        
		return okSoFar;
	}


	/**
	 * Returns null, after logging, when the class or attribute attribute is missing or the checked
	 * class can't be loaded, and configure counts that as a failure.
	 */
	private AttributeCheck configureCheck(Element pCheckDefinition) {
		String checkClassName = pCheckDefinition.getNodeName();
		
		String checkClassPackage = getStringAttribute(pCheckDefinition, CHECK_PACKAGE_ATTRIBUTE);
		if (checkClassPackage == null) {
			checkClassPackage = DEFAULT_CHECK_PACKAGE;
		}
		
		String checkedClassName = getStringAttribute(pCheckDefinition, CHECKED_CLASS_ATTRIBUTE);
		if (checkedClassName == null) {
			LOGGER.error("Missing '%s' attribute for check %s.", CHECKED_CLASS_ATTRIBUTE, checkClassName);
			return null;
		}
		
		String checkedAttributeName = getStringAttribute(pCheckDefinition, CHECKED_ATTRIBUTE_ATTRIBUTE);
		if (checkedAttributeName == null) {
			LOGGER.error("Missing '%s' attribute for check %s.", CHECKED_ATTRIBUTE_ATTRIBUTE, checkClassName);
			return null;
		}
		
		Class<?> checkedClass;
		try {
			// Needs a fully qualified name. Any load failure, not just ClassNotFoundException, is
			// caught and turned into a rejected check.
			checkedClass = Class.forName(checkedClassName);
		} catch (Exception exc) {
			LOGGER.error("Unable to find checked class '%s'", exc, checkedClassName);
			return null;
		}
		
		// Build check class
		return createCheck(pCheckDefinition, checkClassName, checkedClass, checkedAttributeName);
	}


	/**
	 * The element name is matched exactly and case-sensitively against the known check kinds. An
	 * unknown name is logged and yields null.
	 */
	private AttributeCheck createCheck(Element pCheckDefinition, String pCheckClassName, 
			Class<?> pCheckedClass,	String pCheckedAttributeName) {
		
		if (pCheckClassName.equals("AttributeMandatoryCheck")) {
			return createAttributeMandatoryCheck(pCheckDefinition, pCheckClassName, pCheckedClass, pCheckedAttributeName);
		} else if (pCheckClassName.equals("AttributeValueCheck")) {
			return createAttributeValueCheck(pCheckDefinition, pCheckClassName, pCheckedClass, pCheckedAttributeName);
		} else if (pCheckClassName.equals("AttributeLengthCheck")) {
			return createAttributeLengthCheck(pCheckDefinition, pCheckClassName, pCheckedClass, pCheckedAttributeName);
		} else if (pCheckClassName.equals("AttributeRangeCheck")) {
			// Either bound is null when it is absent or isn't a valid float; it is passed on as
			// null in that case.
			Float min = getFloatAttribute(pCheckDefinition, MIN_ATTRIBUTE);
			Float max = getFloatAttribute(pCheckDefinition, MAX_ATTRIBUTE);
			
			return new AttributeRangeCheck(pCheckedClass, pCheckedAttributeName, min, max);
		} else if (pCheckClassName.equals("AttributeInListCheck")) {
			Boolean allowNull = getBooleanAttribute(pCheckDefinition, ALLOW_NULL_ATTRIBUTE);
			List<String> listElements = getListElements(pCheckDefinition, allowNull);
			
			return new AttributeInListCheck(pCheckedClass, pCheckedAttributeName, listElements);
		}  else if (pCheckClassName.equals("AttributeTranslateCheck")) {
			Map<String, String> translationMap = getTranslationMap(pCheckDefinition);
			
			return new AttributeTranslateCheck(pCheckedClass, pCheckedAttributeName, translationMap);
		} else {
			LOGGER.error("Invalid check type : %s.", pCheckClassName);
			return null;
		}
	}


	/**
	 * The type attribute is needed only when a defaultValue is given, because it decides how the
	 * text is converted. With type="Integer" and defaultValue="12" the default is Integer 12. With
	 * defaultValue="abc", getIntegerAttribute logs and returns null, so the check is still built
	 * with a null default.
	 */
	private AttributeCheck createAttributeMandatoryCheck(Element pCheckDefinition, String pCheckClassName,
			Class<?> pCheckedClass,	String pCheckedAttributeName) {

		String valueType = getStringAttribute(pCheckDefinition, VALUE_TYPE_ATTRIBUTE);
		
		String defaultValueStr = getStringAttribute(pCheckDefinition, DEFAULT_VALUE_ATTRIBUTE);
		Object defaultValue = null;
		if (defaultValueStr != null) {
			if (valueType == null) {
				LOGGER.error("A '%s' attribute is required is you provide a '%s' for check %s.", 
						VALUE_TYPE_ATTRIBUTE, DEFAULT_VALUE_ATTRIBUTE, pCheckClassName);
				return null;
			} else if (valueType.equals("String")) {
				defaultValue = defaultValueStr;
			} else if (valueType.equals("Boolean")) {
				// Boolean.valueOf gives true only for "true" in any letter case, so "1" or "yes"
				// becomes false.
				defaultValue = getBooleanAttribute(pCheckDefinition, DEFAULT_VALUE_ATTRIBUTE);
			} else if (valueType.equals("Float")) {
				defaultValue = getFloatAttribute(pCheckDefinition, DEFAULT_VALUE_ATTRIBUTE);
			} else if (valueType.equals("Integer")) {
				defaultValue = getIntegerAttribute(pCheckDefinition, DEFAULT_VALUE_ATTRIBUTE);;
			} else {
				LOGGER.error("Unexpected type '%s' for default value of attribute %s of class %s.", 
						valueType, pCheckedAttributeName, pCheckClassName);
            	return null;
			}
		}
		
		return new AttributeMandatoryCheck(pCheckedClass, pCheckedAttributeName, defaultValue);
	}


	private AttributeCheck createAttributeValueCheck(Element pCheckDefinition, String pCheckClassName, Class<?> pCheckedClass,
			String pCheckedAttributeName) {

		// Any present mandatory text passes the null test below, since only an absent attribute
		// yields null.
		Boolean mandatory = getBooleanAttribute(pCheckDefinition, MANDATORY_ATTRIBUTE);
		String valueType = getStringAttribute(pCheckDefinition, VALUE_TYPE_ATTRIBUTE);
		String valueStr = getStringAttribute(pCheckDefinition, VALUE_ATTRIBUTE);
		// All three attributes must be present; there is no default for any of them.
		if ((valueStr == null) || (valueType == null) || (mandatory == null)) {
			LOGGER.error("'%s', '%s' and '%s' attributes are required for check %s.", 
					VALUE_TYPE_ATTRIBUTE, VALUE_ATTRIBUTE, MANDATORY_ATTRIBUTE, pCheckClassName);
			return null;
		}
		
		Object value = null;
		if (valueType.equals("String")) {
			value = valueStr;
		} else if (valueType.equals("Boolean")) {
			value = getBooleanAttribute(pCheckDefinition, VALUE_ATTRIBUTE);
		} else if (valueType.equals("Float")) {
			value = getFloatAttribute(pCheckDefinition, VALUE_ATTRIBUTE);
		} else if (valueType.equals("Integer")) {
			value = getIntegerAttribute(pCheckDefinition, VALUE_ATTRIBUTE);;
		} else {
			LOGGER.error("Unexpected type '%s' for required value of attribute %s of class %s.", 
					valueType, pCheckedAttributeName, pCheckClassName);
        	return null;
		}
		
		return new AttributeValueCheck(pCheckedClass, pCheckedAttributeName, value, mandatory);
	}


	private AttributeCheck createAttributeLengthCheck(Element pCheckDefinition, String pCheckClassName, Class<?> pCheckedClass,
			String pCheckedAttributeName) {

		// Null both when maxLength is absent and when it is not a valid integer, such as "10.5";
		// either case rejects the check.
		Integer maxLength = getIntegerAttribute(pCheckDefinition, MAX_LENGTH_ATTRIBUTE);
		if (maxLength == null) {
			LOGGER.error("Missing '%s' attribute for check %s.", MAX_LENGTH_ATTRIBUTE, pCheckClassName);
			return null;
		}
		
		Boolean truncate = getBooleanAttribute(pCheckDefinition, TRUNCATE_ATTRIBUTE);
		if (truncate == null) {
			truncate = false;
		}
		
		// May be null when absent; it is passed to the check unchanged.
		String truncationMark = getStringAttribute(pCheckDefinition, TRUNCATION_MARK_ATTRIBUTE);
		
		return new AttributeLengthCheck(pCheckedClass, pCheckedAttributeName, maxLength, truncate, truncationMark);
	}


	/**
	 * Collects the value of each ListElement. When allowNull is true, null is added first so that
	 * a missing value counts as accepted.
	 */
	private List<String> getListElements(Element pCheckDefinition, Boolean pAllowNull) {
		List<String> list = new ArrayList<String>();
		
		// A missing allow-null attribute means null is not allowed
		if (Boolean.TRUE.equals(pAllowNull)) {
			list.add(null);
		}
		
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList nodes = pCheckDefinition.getElementsByTagName("ListElement");
		for (int index = 0; index < nodes.getLength(); index++) {
			Node node = nodes.item(index);
			if (node instanceof Element) {
				// A ListElement without a value attribute adds null to the list.
				list.add(getStringAttribute((Element)node, "value"));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the key-to-value map from MapElement descendants. With a repeated key the later
	 * element wins, and a missing key or value is stored as null.
	 */
	private Map<String, String> getTranslationMap(Element pElement) {
		Map<String, String> translationMap = new HashMap<String, String>();
		
		NodeList nodes = pElement.getElementsByTagName("MapElement");
		for (int index = 0; index < nodes.getLength(); index++) {
			Node node = nodes.item(index);
			if (node instanceof Element) {
				String key = getStringAttribute((Element)node, "key");
				String value = getStringAttribute((Element)node, "value");
				translationMap.put(key, value);
			}
		}
		
		return translationMap;
	}


	/**
	 * Returns null when the builder can't be created, when the parser throws, or when the error
	 * handler reported any problem during the parse.
	 */
	private Document parseDocument(Resource pXmlResource) {
        // Parse the xml to get the DOM tree.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // DTD validation reports its errors through the ErrorHandler rather than by throwing, so
        // the result is judged by mParsingOk after parse returns.
        dbf.setValidating(true);
        dbf.setIgnoringComments(true);
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setCoalescing(true);
        dbf.setExpandEntityReferences(false);
        // Do not resolve external general entities; the DTD used for validation is still loaded
        try {
            // If the parser does not support this feature, the failure is only logged and parsing
            // goes ahead.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException exc) {
            LOGGER.error("Unable to disable external entities for XML parsing.", exc);
        }
        
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException exc) {
            LOGGER.error("Unable to start XML parsing of document: parser not configured.", exc);
            return null;
        }
        // Set an ErrorHandler before parsing
        db.setErrorHandler(this);
        if (mEntityResolver != null) {
            db.setEntityResolver(mEntityResolver);
        }

        Document doc;
        // Must be set before parse, because the callbacks during parse can only clear it.
        mParsingOk = true;
        try {
            doc = db.parse(pXmlResource.getInputStream());
        } catch (SAXException exc) {
            LOGGER.error("Unable to parse Checks definition.", exc);
            return null;
        } catch (IOException exc) {
        	LOGGER.error("Unable to read Checks definition.", exc);
			return null;
		}

        if (mParsingOk) {
            return doc;
        } else {
			return null;
		}
	}
	
	/**
	 * getAttributeNode is used so that an absent attribute (null) can be told apart from an empty
	 * one (""), which is returned as "".
	 */
	private String getStringAttribute(Element pElement, String pAttributeName) {
		Attr attr = pElement.getAttributeNode(pAttributeName);
		if (attr == null) {
			return null;
		} else {
			return attr.getValue();
		}
	}
	
	/**
	 * Returns null for an absent attribute and, after logging, for text Integer.valueOf rejects.
	 * Callers cannot tell these two cases apart.
	 */
	private Integer getIntegerAttribute(Element pElement, String pAttributeName) {
		String attribute = getStringAttribute(pElement, pAttributeName);
		if (attribute == null) {
			return null;
		}
		
		try {
			return Integer.valueOf(attribute);
		} catch (NumberFormatException exc) {
			LOGGER.error("Unable to read Integer attribute %s: Invalid Integer value : %s.", pAttributeName, attribute);
			return null;
		}
	}
	
	private Float getFloatAttribute(Element pElement, String pAttributeName) {
		String attribute = getStringAttribute(pElement, pAttributeName);
		if (attribute == null) {
			return null;
		}
		
		try {
			// Float.valueOf also accepts forms such as "1e3" and "NaN".
			return Float.valueOf(attribute);
		} catch (NumberFormatException exc) {
			LOGGER.error("Unable to read Float attribute %s: Invalid Float value : %s.", pAttributeName, attribute);
			return null;
		}
	}
	
	/**
	 * Boolean.valueOf maps any text other than a case-insensitive "true" to false.
	 */
	private Boolean getBooleanAttribute(Element pElement, String pAttributeName) {
		String attribute = getStringAttribute(pElement, pAttributeName);
		if (attribute == null) {
			return null;
		}
		
		try {
			return Boolean.valueOf(attribute);
		} catch (NumberFormatException exc) {
			LOGGER.error("Unable to read Boolean attribute %s: Invalid Boolean value : %s.", pAttributeName, attribute);
			return null;
		}
	}
	
    @Override
	public void error(SAXParseException pException) {
        LOGGER.error("Error while parsing check specification : %s (col: %s line: %s PublicId: %s SystemId: %s)",
        		pException, pException.getMessage(), pException.getColumnNumber(), pException.getLineNumber(),
        		pException.getPublicId(), pException.getSystemId());
        mParsingOk = false;
	}
	
    @Override
	public void fatalError(SAXParseException pException) {
		// Fatal errors take the same path as errors.
		error(pException);
	}
	
    @Override
	public void warning(SAXParseException pException) {
		// Warnings also clear mParsingOk, so a document that draws only warnings is still
		// rejected.
		error(pException);
	}


	/**
	 * Applies only to parses started after this call.
	 */
	public void setEntityResolver(EntityResolver pEntityResolver) {
		this.mEntityResolver = pEntityResolver;
	}
}
