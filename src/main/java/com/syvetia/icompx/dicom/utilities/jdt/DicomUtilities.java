package com.syvetia.icompx.dicom.utilities.jdt;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDateRange;
import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Person;
import com.garberex.dicom.TagValue;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.DicomObjectWrapper;
import com.syvetia.icompx.dicom.utilities.DicomRepresentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for reading, converting, copying and saving DICOM objects.
 */
public final class DicomUtilities {

    /**
     * Not to be instantiated.
     */
    private DicomUtilities() {
    }
    
    /** Logger used to record logs. */
    protected static final Logger LOGGER = Logger.getLogger();

    /** Extension for DICOM fragment files. */
    public static final String DICOM_FRAGMENT_EXTENSION = ".dcmf";

    /** The number of HEX characters used to display data. */
    private static final int DDICT_HEX_CHARS = 4;

    /**
     * Validate a value, regarding its represented DICOM type.
     * @param pValue - The value to be validated
     * @param pType - The type represented by the value
     * @param pAllowNullOrEmpty - Tells if null or empty values are allowed
     * @return An error message, or <code>null</code> in case of valid value.
     */
    public static String validateValue(String pValue, int pType, boolean pAllowNullOrEmpty) {
        if ((pValue == null) || (pValue.equals(""))) {
            return pAllowNullOrEmpty ? null : "Null value is not allowed";
        }
        switch (pType) {
            case 1:
            case 3:
            case 5:
            case 15:
            case 19:
            case 23:
                try {
                    Integer.valueOf(pValue);
                } catch (NumberFormatException exc) {
                    return "Invalid Integer format (" + pValue + ")";
                } catch (NullPointerException exc) {
                    return "Null integer string";
                }
                break;
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
                break;
            case 11:
                try {
                    new DDate(pValue);
                } catch (NumberFormatException exc) {
                    return "Invalid date (" + pValue + ") : should follow format yyyymmdd.";
                } catch (NullPointerException exc) {
                    return "Null date string";
                }
                break;
            case 16:
            case 26:
                try {
                    Float.valueOf(pValue);
                } catch (NumberFormatException exc) {
                    return "Invalid Float format (" + pValue + ")";
                } catch (NullPointerException exc) {
                    return "Null float string";
                }
                break;
            case 20:
                try {
                    Double.valueOf(pValue);
                } catch (NumberFormatException exc) {
                    return "Invalid Double format (" + pValue + ")";
                } catch (NullPointerException exc) {
                    return "Null double string";
                }
                break;
            default:
                return "Dicom Type " + getTypeDescription(pType) + " not supported";
        }

        return null;
    }

    /**
     * Get the DICOM representation of a given value.
     *
     * @param pEntry - The DICOM element description.
     * @param pValue - The value to be represented in DICOM format.
     * @return The String representation.
     */
    public static String getDicomString(DDictEntry pEntry, Object pValue) {
        switch (pEntry.getType()) {
            case 1:
            case 3:
            case 5:
            case 15:
            case 16:
            case 19:
            case 20:
            case 23:
            case 26:
                return pValue.toString();
            case 11:
                if (pValue instanceof DDate) {
                    return ((DDate) pValue).toDICOMString();
                } else if (pValue instanceof DDateRange) {
                    return ((DDateRange) pValue).toDICOMString();
                } else {
                    throw new RuntimeException("?JDT BUG? Unexpected type for " + pEntry.getDescription() + " : should be DDate or DDateRange");
                }
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 17:
            case 18:
                return (String) pValue;
            case 14:
                return ((Person) pValue).toDICOMString();
            case 10:
                return null;
            default:
                return pValue.toString();
        }
    }

    /**
     * Make a clone of the input object.
     *
     * @param pInput - The object to be cloned.
     * @return The object clone ; or, if a problem occurred, <code>null</code>.
     */
    public static Object clone(Object pInput) {
        if (!(pInput instanceof DicomObject)) {
            return pInput;
        }

        DicomObject input = (DicomObject) pInput;
        DicomObject output = new DicomObject();
        try {
            for (Enumeration enuAllVRs = input.enumerateVRs(false); enuAllVRs.hasMoreElements();) {
                TagValue value = (TagValue) enuAllVRs.nextElement();
                int size = value.size();
                if (size == 1) {
                    output.set_ge(value.getGroup(), value.getElement(), clone(value.getValue()));
                } else {
                    for (int index = 0; index < size; index++) {
                        output.set_ge(value.getGroup(), value.getElement(), clone(value.getValue(index)), index);
                    }
                }
            }
        } catch (DicomException exc) {
            return null;
        }

        return output;
    }

    /**
     * Copy all elements from the given list, from the first object to the second one.
     *
     * @param pFrom - Object from which the elements are to be copied.
     * @param pTo - Object to which the element are to be copied.
     * @param pTags - List of elements.
     * @throws DicomException In case of problem.
     */
    public static void copyTags(DicomObject pFrom, DicomObject pTo, int[] pTags) throws DicomException {
        for (int index = 0; index < pTags.length; index++) {
            copyTag(pFrom, pTo, pTags[index]);
        }
    }

    /**
     * Copy the given element from the first object to the second one.
     *
     * @param pFrom - Object from which the element is to be copied.
     * @param pTo - Object to which the element is to be copied.
     * @param pTag - The element.
     * @throws DicomException In case of problem.
     */
    public static void copyTag(DicomObject pFrom, DicomObject pTo, int pTag) throws DicomException {
        int multiplicity = pFrom.getSize(pTag);
        for (int index = 0; index < multiplicity; index++) {
            pTo.set(pTag, pFrom.get(pTag, index), index);
        }
    }

    /**
     * Copy the given element from the first object to the second one.
     * If the element length is 0 in the source object, set its length to 0 in the destination object too.
     *
     * @param pFrom - Object from which the element is to be copied.
     * @param pTo - Object to which the element is to be copied.
     * @param pTag - The element.
     * @throws DicomException In case of problem.
     */
    public static void copyTagOrEmpty(DicomObject pFrom, DicomObject pTo, int pTag) throws DicomException {
        int multiplicity = pFrom.getSize(pTag);
        if (multiplicity < 1) {
            pTo.set(pTag, null);
        } else {
            for (int index = 0; index < multiplicity; index++) {
                pTo.set(pTag, pFrom.get(pTag, index), index);
            }
        }
    }

    /**
     * Copy the given element from the TagValue object to the DicomObject.
     *
     * @param pTagValue - TagValue object from which the element is to be copied.
     * @param pTo - DicomObject object to which the element is to be copied.
     * @throws DicomException In case of problem.
     */
    public static void copyTag(TagValue pTagValue, DicomObject pTo) throws DicomException {
        int multiplicity = pTagValue.size();
        for (int index = 0; index < multiplicity; index++) {
            pTo.set_ge(pTagValue.getGroup(), pTagValue.getElement(), pTagValue.getValue(index), index);
        }
    }

    /**
     * Set the value of the given element in the object, only if not already set (either NULL, or not present in the object).
     * We assume the element is never multi-valued.
     * @param pObject DicomObject to modify.
     * @param pTag Target element.
     * @param pValue Value to set.
     * @throws DicomException In case of improper tag type.
     */
    public static void setIfNull(DicomObject pObject, int pTag, Object pValue) throws DicomException {
        Object currentValue = pObject.get(pTag);
        if (currentValue == null) {
            pObject.set(pTag, pValue);
        }
    }

    /**
     * Extract a JAVA Date object from a DICOM date and time.
     *
     * @param pDicomDate - A DICOM date.
     * @param pDicomTime - A DICOM time.
     * @return The JAVA date, or <code>null</code> in case of problem.
     */
    public static Date extractDate(DDate pDicomDate, String pDicomTime) {
        LOGGER.debug("ExtractDate(%s, %s)", pDicomDate, pDicomTime);
        if (pDicomDate == null) {
            LOGGER.error("Failed to extract date : date is null.");
            return null;
        }
        if (pDicomTime == null) {
            LOGGER.error("Failed to extract date : time is null.");
            return null;
        }

        // Try with all possible formats
        final String dateOnlyFormatStr = "d M yyyy";
        DateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyFormatStr);
        String s = pDicomDate.toString(dateOnlyFormat) + " " + pDicomTime;
        String[] timeFormats = { " HHmmss.SSS", " HHmmss.", " HHmmss", " HHmm", " HH" };
        for (String timeFormat : timeFormats) {
            Date answer = parseDate(s, dateOnlyFormatStr + timeFormat);
            if (answer != null) {
                return answer;
            }
        }

        // No match
        LOGGER.error("Failed to parse date from %s - %s.", pDicomDate, pDicomTime);
        return null;
    }

    /**
     * Parse the input string with given format.
     *
     * @param pString - String to be parsed, giving a JAVA date.
     * @param pFormat - Format of the given input string.
     * @return The resulting JAVA date, or <code>null</code> in case of problem.
     */
    private static Date parseDate(String pString, String pFormat) {
        try {
            return new SimpleDateFormat(pFormat).parse(pString);
        } catch (ParseException exc) {
            return null;
        }
    }

    /**
     * Return a String value corresponding to the given Tag, present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @return String value, or <code>null</code> if not set.
     */
    public static String asString(DicomObject pObject, int pTag) {
        return asString(pObject, pTag, 0);
    }

    /**
     * Return the String value of the index-th value of the given Tag present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @param pIndex Index of the wanted value, for multi-valued elements.
     * @return String value, or <code>null</code> if not set.
     */
    public static String asString(DicomObject pObject, int pTag, int pIndex) {
        Object value = pObject.get(pTag, pIndex);
        try {
            if (value == null) {
                return null;
            } else if (value instanceof byte[]) {
                return new String((byte[]) value);
            } else {
                return String.class.cast(value);
            }
        } catch (ClassCastException exc) {
            logFailedDowncast(value, pTag, "String", exc);
            return null;
        }
    }

    /**
     * Return an Integer value corresponding to the given Tag, present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @return Integer value, or <code>null</code> if not set.
     */
    public static Integer asInteger(DicomObject pObject, int pTag) {
        return asInteger(pObject, pTag, 0);
    }

    /**
     * Return the Integer value of the index-th value of the given Tag present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @param pIndex Index of the wanted value, for multi-valued elements.
     * @return Integer value, or <code>null</code> if not set.
     */
    public static Integer asInteger(DicomObject pObject, int pTag, int pIndex) {
        Object value = pObject.get(pTag, pIndex);
        try {
            if (value == null) {
                return null;
            }

            switch (DDictBase.getTypeCode(pTag)) {
            case 23:
                return Short.class.cast(value).intValue();
            default:
                return Integer.class.cast(value);
            }
        } catch (ClassCastException exc) {
            logFailedDowncast(value, pTag, "Integer", exc);
            return null;
        }
    }

    /**
     * Return a Float value corresponding to the given Tag, present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @return Float value, or <code>null</code> if not set.
     */
    public static Float asFloat(DicomObject pObject, int pTag) {
        return asFloat(pObject, pTag, 0);
    }

    /**
     * Return a Float value corresponding to the given Tag, present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @param pIndex Index of the wanted value, for multi-valued elements.
     * @return Float value, or <code>null</code> if not set.
     */
    @SuppressWarnings("boxing")
    private static Float asFloat(DicomObject pObject, int pTag, int pIndex) {
        Object value = pObject.get(pTag, pIndex);
        if (value == null) {
            return null;
        }
        try {
            if (DDictBase.getTypeCode(pTag) == 26) {
                Object floatNumber = Float.class.cast(value);
                return Float.valueOf(floatNumber.toString());
            }
            LOGGER.error("Only support FL type. Other types like DS, FS please call asDouble instead of asFloat!");
        } catch (ClassCastException exc) {
            logFailedDowncast(value, pTag, "Float", exc);
        }
        return null;
    }

    /**
     * Return a Double value corresponding to the given Tag, present in the DicomObject.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @return Double value, or <code>null</code> if not set.
     */
    public static Double asDouble(DicomObject pObject, int pTag) {
        return asDouble(pObject, pTag, 0);
    }

    /**
     * Return a Double value corresponding to the given Tag, present in the DicomObject.
     * DS values are read as BigDecimal (decimal string), other types like FL and FD are cast directly.
     *
     * @param pObject A DicomObject.
     * @param pTag Searched Tag.
     * @param pIndex Index of the wanted value, for multi-valued elements.
     * @return Double value, or <code>null</code> if not set.
     */
    public static Double asDouble(DicomObject pObject, int pTag, int pIndex) {
        Object value = pObject.get(pTag, pIndex);
        if (value == null) {
            return null;
        }
        Object floatNumber = null;
        try {
            switch (DDictBase.getTypeCode(pTag)) {
            case 20:
                floatNumber = Double.class.cast(value);
                break;
            case 26:
                floatNumber = Float.class.cast(value);
                break;
            case 16:
                floatNumber = pObject.getBigDecimal(pTag, pIndex);
                break;
            default:
                floatNumber = Double.class.cast(value);
                break;
            }
        } catch (DicomException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        } catch (ClassCastException e) {
            logFailedDowncast(value, pTag, "Double", e);
            return null;
        }
        return Double.valueOf(floatNumber.toString());
    }

    /**
     * Logs a "downcast failure" message.
     *
     * @param pValue Value
     * @param pTag Target DICOM tag
     * @param pType Type of downcast
     * @param pExc Exception
     */
    private static void logFailedDowncast(Object pValue, int pTag, String pType, Exception pExc) {

        LOGGER.error("Failed to downcast object to %s : %s : <<%s>>", pExc, pType, DDictBase.getDescription(DDictBase.lookupDDict(DDictBase.getGroup(pTag),
                        DDictBase.getElement(pTag))), pValue);
    }


    /**
     * Convert the String value of the given Tag into an Integer.
     *
     * @param pData A DicomObject.
     * @param pTag Searched Tag.
     * @return the integer, or <code>null</code> if not set or not a number.
     */
    public static Integer toInteger(DicomObject pData, int pTag) {
        if (pData == null) {
            return null;
        }

        String strValue = asString(pData, pTag);
        if (strValue == null) {
            return null;
        }

        try {
            return Integer.valueOf(strValue);
        } catch (NumberFormatException exc) {
            LOGGER.error("Invalid String - unable to convert it to a number - got %s.", strValue);
            return null;
        }
    }

    /**
     * Search inside a given DicomObject, the item in the given sequence that contain given value for given "key" attribute.
     *
     * @param pContainer - Item container.
     * @param pSequence - Tag of the sequence inside the container.
     * @param pKey - Tag of the "key" attribute.
     * @param pKeyValue - Value of the "key" attribute defining the wanted item in the sequence.
     * @return The item described by the "key", or <code>null</code> if not found or in case of problem.
     */
    public static DicomObject getItemFromSequence(DicomObject pContainer, int pSequence, int pKey, Object pKeyValue) {
        if (pContainer == null) {
            LOGGER.error("No container - Unable to find item with %s=%s in sequence %s.", DDictBase.getDescription(pKey), pKeyValue, DDictBase
                    .getDescription(pSequence));
            return null;
        }

        int nbItems = pContainer.getSize(pSequence);
        for (int index = 0; index < nbItems; index++) {
            DicomObject item = (DicomObject) pContainer.get(pSequence, index);
            Object id = item.get(pKey);
            if (id != null && id.equals(pKeyValue)) {
                return item;
            }
        }

        LOGGER.debug("Unable to find item with %s=%s in sequence %s", DDictBase.getDescription(pKey), pKeyValue, DDictBase.getDescription(pSequence));
        return null;
    }

    /**
     * Find all Fraction Groups in the given RT-Plan, containing Fraction item referencing the given beam number.
     *
     * @param pPlan - A RT-Plan object (or nearly RT-Plan).
     * @param pBeamNumber - The targeted beam number.
     * @return The list of the corresponding Fraction Group items.
     */
    public static List<DicomObject> findReferencingFraction(DicomObject pPlan, int pBeamNumber) {
        LOGGER.debug("findReferencingFraction() for beam number %d.", pBeamNumber);
        final List<DicomObject> results = new LinkedList<DicomObject>();
        int nbItems = pPlan.getSize(891);
        for (int index = 0; index < nbItems; index++) {
            DicomObject fractionGroup = (DicomObject) pPlan.get(891, index);
            DicomObject fraction = getItemFromSequence(fractionGroup, 1075, 1076, pBeamNumber);
            if (fraction != null) {
                LOGGER.debug("  found one in fraction Group %s.", fractionGroup.get(892));
                results.add(fraction);
            }
        }
        return results;
    }

    /**
     * Return a human-readable dump of a object.
     *
     * @param pObject - A DICOM object to be dumped.
     * @return A human-readable String representation of the object.
     */
    public static String dump(DicomObject pObject) {
        final OutputStream out = new ByteArrayOutputStream();
        try {
            pObject.dumpVRs(out);
        } catch (IOException exc) {
            return null;
        }
        return out.toString();
    }
    
    /**
     * Escape language specific characters like accents or brackets.
     * @param pInput DICOM string that contains language specific chars.
     * @return DICOM string with escape code instead of language specific chars.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.escaped() instead.
     */
    @Deprecated
    public static StringBuffer escaped(final StringBuffer pInput) {
        return DicomRepresentation.escaped(pInput);
    }

    /**
     * Get a human-readable String representation of the given DicomObject.
     * @param pData the DicomObject to represent.
     * @return a String representation of the given DicomObject.
     */
    public static String toString(final DicomObject pData) {
        return toString(pData, true);
    } 

    /**
     * Get a human-readable String representation of the given DicomObject.
     * The result of this method as XML data will not be valid without adding a declaration header.
     * Otherwise the result could be loaded in a XMLDocument. 
     * @param pData the DicomObject to represent.
     * @param pAsXML true if you want XML tags in the result, false for a plain text.
     * @return a String representation of the given DicomObject.
     */
    public static String toString(final DicomObject pData, boolean pAsXML) {
        return DicomRepresentation.toString(pData, pAsXML);
    }

    /**
     * Return a human-readable string representation of the unknown value in pElement.
     *
     * @param pElement - An Object to be represented.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.dumpUnknownValue() instead.
     * @return String representation.
     */
    @Deprecated
    public static StringBuffer dumpUnknownValue(Object pElement) {
        return DicomRepresentation.dumpUnknownValue(pElement);
    }
    
    /**
     * Return a human-readable string representation of the unknown value in pElement.
     *
     * @param pElement - An Object to be represented.
     * @param pWithTextRepresentation - Tells if text representation is to be included.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.dumpUnknownValue() instead.
     * @return String representation.
     */
   @Deprecated
    public static StringBuffer dumpUnknownValue(final Object pElement, final boolean pWithTextRepresentation) {
       return DicomRepresentation.dumpUnknownValue(pElement, pWithTextRepresentation);
    }


    /**
     * Add an entry into JDT dictionary.
     *
     * @param pGroup - Tag Group.
     * @param pElement - Tag Element.
     * @param pVR - Element VR.
     * @param pDescription - Element description.
     * @return Code for the newly created entry, or of the already present one.
     */
    public static int addDDictEntry(int pGroup, int pElement, int pVR, String pDescription) {
        try {
            return DDictBase.addEntry(new DDictEntry(pGroup, pElement, pVR, pDescription, "VM???"));
        } catch (DicomException exc) {
            LOGGER.info("WARN  %s.AddDDictEntry: Item already present in dictionary: %s", DicomUtilities.class.getName(), getEntryDesc(pGroup, pElement));
            return DDictBase.lookupDDict(pGroup, pElement); // return the code of the entry already present
        }
    }
    
    /**
     * Look the given Dicom element into the Dictionary and get its dict entry code(int).
     * @param pEntry the element to be found
     * @return dict entry code, or Integer.MAX_VALUE if not found.
     */
    public static int getEntryCode(DDictEntry pEntry) {
    	return DDictBase.lookupDDict(pEntry.getGroup(), pEntry.getElement());
    }

    /**
     * Get a String representation of the given DDict type.
     *
     * @param pType - Type code.
     * @return String representation.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.getTypeDescription(int) instead.
     */
    @Deprecated
    public static String getTypeDescription(int pType) {
        return DicomRepresentation.getTypeDescription(pType);
    }
    
    /**
     * Get a String representation of the given DDict command type.
     *
     * @param pType - Type code.
     * @return String representation.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.getCommandTypeDescription(int) instead.
     */
    @Deprecated
    public static String getCommandTypeDescription(int pType) {
        return DicomRepresentation.getCommandTypeDescription(pType);    	
    }

    /**
     * Get the tag describer from the DICOM dictionary.
     *
     * @param pDictEntry - The searched element.
     * @return The full element description.
     */
    public static String getEntryDesc(DDictEntry pDictEntry) {
        return getEntryDesc(pDictEntry.getGroup(), pDictEntry.getElement());
    }

    /**
     * Get the tag describer from the DICOM dictionary.
     *
     * @param pGroup - The searched element group.
     * @param pElement - The searched element.
     * @return The full element description.
     */
    public static String getEntryDesc(int pGroup, int pElement) {
        int dictEntryCode = DDictBase.lookupDDict(pGroup, pElement);
        if (dictEntryCode == Integer.MAX_VALUE) {
            return "(" + DicomUtilities.toHexString(pGroup, DDICT_HEX_CHARS) + "," + DicomUtilities.toHexString(pElement, DDICT_HEX_CHARS) + ") " + "UNKNOWN_TAG";
        }

        return getEntryDesc(dictEntryCode);
    }

    /**
     * Get the tag describer from the DICOM dictionary.
     *
     * @param pDictEntryCode - Code of the searched element.
     * @return The full element description.
     */
    public static String getEntryDesc(int pDictEntryCode) {
        return "(" + DicomUtilities.toHexString(DDictBase.getGroup(pDictEntryCode), DDICT_HEX_CHARS) + ","
                + DicomUtilities.toHexString(DDictBase.getElement(pDictEntryCode), DDICT_HEX_CHARS) + ") "
                + DicomUtilities.getTypeDescription(DDictBase.getTypeCode(pDictEntryCode)) + " " + DDictBase.getDescription(pDictEntryCode);
    }


    /**
     * Dump a UIDEntry.
     *
     * @param pEntry UIDEntry.
     * @return dumped UIDEntry.
     */
    public static String dumpUIDEntry(UIDEntry pEntry) {
        if (pEntry == null) {
            return "NULL";
        }

        return "Name : " + pEntry.getName() + " - Type : " + pEntry.getType() + " " + getUIDEntryTypeDescription(pEntry.getType()) + " - Value : "
                + pEntry.getValue();
    }

    /**
     * @param pObject A DicomObject object.
     * @return a string representation of Object UID
     */
    public static String dumpSopClassUID(DicomObject pObject) {
        UIDEntry sopClassEntry = getSopClassUID(pObject);
        return dumpUIDEntry(sopClassEntry);
    }

    /**
     * @param pObject A DicomObject object.
     * @return the SopClassUID
     */
    public static UIDEntry getSopClassUID(DicomObject pObject) {
        try {
            String sopClassUID = pObject.getS(62);
            return UID.getUIDEntry(sopClassUID);
        } catch (Exception exc) {
            LOGGER.info(exc.getMessage());
            return null;
        }

    }

    /**
     * @param pType - An UIDEntry type.
     * @return a string representation of a SOPClass UID
     */
    public static String getUIDEntryTypeDescription(int pType) {
        switch (pType) {
            case 1:
                return "SOPClass";
            case 2:
                return "WellknownSOPInstance";
            case 3:
                return "TransferSyntax";
            case 4:
                return "MetaSOPClass";
            case 5:
                return "ApplicationContextName";
            default:
                return "UNKNOWN UID TYPE";
        }
    }
    
    /**
     * Return a string representation of an int in hexadecimal.
     *
     * @param pValue An int to convert.
     * @param pLength Number of digits representing the value.
     * @deprecated Use/call com.syvetia.icompx.dicom.utilities.DicomRepresentation.toHexString() instead.
     * @return A string of length characters for the given int
     */
    @Deprecated
    public static String toHexString(final int pValue, final int pLength) {
    	return DicomRepresentation.toHexString(pValue, pLength);
    }

    /**
     * Parse a file.
     *
     * @param pFileName The name of file to parse.
     * @param pParsePixelData If <code>true</code>, then the pixel data of all
     * the frames are wrapped in an
     * <code>ArrayList</code> and save into the
     * <code>DicomObject</code>.
     * @return The object resulting of the parsing.
     */
    public static DicomObject parseFile(String pFileName, boolean pParsePixelData) {
        InputStream in = null;

        try {
            in = new FileInputStream(pFileName);
        } catch (FileNotFoundException e) {
            LOGGER.info(e.getMessage());
            return null;
        }

        return parseFile(in, pParsePixelData);
    }

    /**
     * Parse a file.
     *
     * @param pIn Inputstream of the file to parse.
     * @param pParsePixelData If <code>true</code>, then the pixel data of all
     * the frames are wrapped in an
     * <code>ArrayList</code> and save into the
     * <code>DicomObject</code>.
     * @return The object resulting of the parsing.
     */
    public static DicomObject parseFile(InputStream pIn, boolean pParsePixelData) {
        try {
            DicomObject data = new DicomObject();
            data.read(pIn, pParsePixelData);
            return data;
        } catch (DicomException exc) {
            LOGGER.info(exc.getMessage());
            return null;
        } catch (IOException exc) {
            LOGGER.info(exc.getMessage());
            return null;
        } finally {
            if (pIn != null) {
                try {
                    pIn.close();
                } catch (IOException exc) {
                    exc.getMessage();
                }
            }
        }
    }
    


    

    /**
     * Parse a file.
     *
     * @param pFileName The name of file to parse.
     * @return The object resulting of the parsing, or <code>null</code> in case of problem.
     * It parses file for all transfer syntax.
     */
    public static DicomObject parseFile(String pFileName) {
    	DicomObject dicomObject = null;
    	TransferSyntaxUID[] transferSyntaxes = new TransferSyntaxUID[] {
    			null,
    			TransferSyntax.ExplicitVRBigEndianUID, 
    			TransferSyntax.ExplicitVRLittleEndianUID,
    			TransferSyntax.ImplicitVRLittleEndianUID, 
    			TransferSyntax.DeflatedExplicitVRLittleEndianUID
    	};
    	for (TransferSyntaxUID transferSyntaxUID : transferSyntaxes) {
    		dicomObject = openFile(pFileName, transferSyntaxUID);
    		if (dicomObject != null)
    			return dicomObject;
		}
    	return null;
    }
    
    /**
     * Open a file, considering current TransferSyntax.
     * @param pFileName The name of the file to open.
     * @param pTransferSyntax The TransferSyntax for which the file must be parsed.
     * To ensure TransferSyntax independency, <code>null</code> value can be passed.
     * @return The object resulting of the parsing, or <code>null</code> in case of problem.
     */
    public static DicomObject openFile(String pFileName, TransferSyntaxUID pTransferSyntax) {
    	try (FileInputStream in = new FileInputStream(pFileName)) {
            final DicomReader reader = new DicomReader();
            DicomObject object = null;
            if (pTransferSyntax == null) {
                    object = reader.read(in, true);
                    if (object.getFileMetaInformation() == null) { // no meta-header: the object is treated as empty
                            LOGGER.warn("File successfully read but seems empty --> probably because no meta-header.");
                            object = null;
                    }
            } else {
                    object = reader.read(in, pTransferSyntax.getConstant(), true);
                    if (object != null)
                            LOGGER.info("File successfully read with TransferSyntax=%s.", pTransferSyntax.getName());
            }
            in.close();
            return object;
	    } catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Read a Dicom object from a binary stream.
     *
     * @param pObjectInputStream the stream to read from.
     * @return The dicom object, or <code>null</code> in case of problem.
     * @throws IOException Stream read problem.
     * @throws ClassNotFoundException Object read problem.
     */
    public static DicomObject readDicomObjectFromStream(ObjectInputStream pObjectInputStream) throws IOException, ClassNotFoundException {
        // Read object first
        final Object object = pObjectInputStream.readObject();

        // First object must be a DicomObjectWrapper
        if (!(object instanceof DicomObjectWrapper)) {
            return null;
        }

        // Return the DicomObject
        return ((DicomObjectWrapper) object).getDicomObject();
    }

    /**
     * Save a DICOM object to a file.
     *
     * @param pObject Object to save.
     * @param pFileName Target file.
     * @return A message describing the problem or <code>null</code> if everything is fine.
     */
    public static String save(DicomObject pObject, String pFileName) {
        return save(pObject, pFileName, true);
    }

    /**
     * Save a DICOM object to a file.
     *
     * @param pObject Object to save.
     * @param pFileName Target file.
     * @param pAsFile true if a file meta header is to be set.
     * @return A message describing the problem or <code>null</code> if everything is fine.
     */
    public static String save(DicomObject pObject, String pFileName, boolean pAsFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pFileName);
            pObject.write(out, pAsFile);
            return null;
        } catch (FileNotFoundException exc) {
            return exc.toString();
        } catch (IOException exc) {
            return exc.toString();
        } catch (DicomException exc) {
            return exc.toString();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exc) {
                    exc.getMessage();
                }
            }
        }
    }


    /**
     * Retrieve the group from an integer coded tag value.
     * 
     * @param pAt integer coded tag value according to transfer syntax data representation
     * @param pLittleEndianSyntax if transfer syntax is little(true) or big(false) endian
     * @return the group of the given tag
     */
    public static int getGroupFromAT(Integer pAt, boolean pLittleEndianSyntax) {
        int value = pAt.intValue();
            
        if (pLittleEndianSyntax) {
            return ((value & 0x00ff0000) >> 8) + ((value & 0xff000000) >>> 24);
        } else {
            return (value & 0xffff0000) >>> 16;
        }
    }
    /**
     * Retrieve the element from an integer coded tag value.
     * 
     * @param pAt integer coded tag value according to transfer syntax data representation
     * @param pLittleEndianSyntax if transfer syntax is little(true) or big(false) endian
     * @return the element of the given tag
     */
    public static int getElementFromAT(Integer pAt, boolean pLittleEndianSyntax) {
        int value = pAt.intValue();
            
        if (pLittleEndianSyntax) {
            return ((value & 0x000000ff) << 8) + ((value & 0x0000ff00) >> 8);
        } else {
            return value & 0x0000ffff;
        }
    }
    /**
     * create a tag value according to transfer syntax data representation
     * 
     * @param pTag the tag with group and element information
     * @param pLittleEndianSyntax if transfer syntax is little(true) or big(false) endian
     * @return the coded tag value following the data representation
     */
    public static Integer getAT(int pTag, boolean pLittleEndianSyntax) {
        return getAT(DDictBase.getGroup(pTag), 
                     DDictBase.getElement(pTag), 
                     pLittleEndianSyntax);
    }
    /**
     * create a tag value according to data representation
     * 
     * @param pGroup the tag group
     * @param pElement the tag element
     * @param pLittleEndianSyntax if transfer syntax is little(true) or big(false) endian
     * @return the coded tag value following the data representation
     */
    public static Integer getAT(int pGroup, int pElement, boolean pLittleEndianSyntax) {
                int value;
                if (pLittleEndianSyntax) {
                    value = ((pGroup & 0xff00) << 8) + ((pGroup & 0xff) << 24) + 
                            ((pElement & 0xff00) >> 8) + ((pElement & 0xff) << 8);
                } else {
                    value = ((pGroup & 0xffff) << 16) + (pElement & 0xffff);
                }
                return value;
    }

    /**
     * Set the private creator code for the block of the given private tag.
     *
     * @param pItem New item to prepare.
     * @param pPrivateTag Private tag to set.
     * @param pCreator Private tag creator.
     * @throws DicomException If problem.
     */
    public static void setPrivateCreatorCodes(DicomObject pItem, int pPrivateTag, String pCreator) throws DicomException {
        final int group = DDictBase.getGroup(pPrivateTag);
        final int element = DDictBase.getElement(pPrivateTag);
        final int creatorElement = (element >> 8);
        pItem.set_ge(group, creatorElement, pCreator);
    }


    /**
     * saveAsDicomFragment.
     * 
     * @param pFragment DicomFragment
     * @param pFilename FileName
     * @throws IOException I/O Exception
     */
    public static void saveAsDicomFragment(final DicomObject pFragment, final String pFilename) throws IOException {
        final DicomObjectWrapper serializable = new DicomObjectWrapper(pFragment);
        final FileOutputStream out = new FileOutputStream(pFilename);
        final ObjectOutputStream objectOut = new ObjectOutputStream(out);
        objectOut.writeObject(serializable);
        out.close();
    }

    /**
     * @param pFile - file to read
     * @return dicom object
     */
    public static DicomObject parseDicomFileOrFragment(final File pFile) {
        if (pFile.getName().toUpperCase().endsWith(".DCM")) {
            return parseFile(pFile.getAbsolutePath());
        }
        if (pFile.getName().endsWith(DICOM_FRAGMENT_EXTENSION)) {
            try (FileInputStream in = new FileInputStream(pFile)) {
                ObjectInputStream ois = new ObjectInputStream(in);
                final DicomObject dicomObject = readDicomObjectFromStream(ois);
                ois.close();
                return dicomObject;
            } catch (Throwable e) {
                LOGGER.warn("Unable to read DICOM Fragment %s.", e, pFile.getName());
            }
        }

        return null;
    }
    

}
