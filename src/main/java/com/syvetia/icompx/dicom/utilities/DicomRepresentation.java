package com.syvetia.icompx.dicom.utilities;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TagValue;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Textual and XML representations of DICOM objects, types and commands.
 * 
**/
public final class DicomRepresentation {

    /**
     * One indentation step of three spaces. The same instance is passed as a prefix, so prefixes
     * may only be appended from, never appended to.
     */
    private static final StringBuffer LEVEL_PREFIX = new StringBuffer("   ");

    /**
     * Holds 37 zeros. toHexString can pad at most 37 characters; a larger gap makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private static final String ZEROES = "0000000000000000000000000000000000000";

    private static final Map< Integer, String > TYPES = new HashMap< Integer, String >();

    private static final Map< Integer, String> CMDS;
    
    static {
      // Keys are codes from DDictBase.getTypeCode. toString treats 0 (unknown) and 10 (sequence)
      // specially. Unlisted codes give a null description, printed as "null".
      put( TYPES, 0, "UNKNOWN_TYPE");
      put( TYPES, 1, "UL");
      put( TYPES, 2, "UI");
      put( TYPES, 3, "US");
      put( TYPES, 4, "AE");
      put( TYPES, 5, "AT");
      put( TYPES, 6, "LO");
      put( TYPES, 7, "SH");
      put( TYPES, 8, "OB");
      put( TYPES, 9, "CS");
      put( TYPES, 10, "SQ");
      put( TYPES, 11, "DA");
      put( TYPES, 12, "TM");
      put( TYPES, 13, "ST");
      put( TYPES, 14, "PN");
      put( TYPES, 15, "IS");
      put( TYPES, 16, "DS");
      put( TYPES, 17, "AS");
      put( TYPES, 18, "LT");
      put( TYPES, 19, "SL");
      put( TYPES, 20, "FD");
      put( TYPES, 21, "US_SS");
      put( TYPES, 22, "OW_OB");
      put( TYPES, 23, "SS");
      put( TYPES, 24, "OW");
      put( TYPES, 25, "NONE");
      put( TYPES, 26, "FL");
      put( TYPES, 27, "UT");
      put( TYPES, 28, "DT");
    }
    
    static {
    
      CMDS = new HashMap<Integer, String>();

      // A response code is its request code with bit 0x8000 set, e.g. C_ECHO 0x0030 -> 0x8030.
      put( CMDS, 0xFFF, "C_CANCEL_FIND_REQUEST");
      put( CMDS, 0x0030, "C_ECHO_REQUEST");
      put( CMDS, 0x8030, "C_ECHO_RESPONSE");
      put( CMDS, 0x0020, "C_FIND_REQUEST");
      put( CMDS, 0x8020, "C_FIND_RESPONSE");
      put( CMDS, 0x0010, "C_GET_REQUEST");
      put( CMDS, 0x8010, "C_GET_RESPONSE");
      put( CMDS, 0x0021, "C_MOVE_REQUEST");
      put( CMDS, 0x8021, "C_MOVE_RESPONSE");
      put( CMDS, 0x0001, "C_STORE_REQUEST");
      put( CMDS, 0x8001, "C_STORE_RESPONSE");
      put( CMDS, 0x0130, "N_ACTION_REQUEST");
      put( CMDS, 0x8130, "N_ACTION_RESPONSE");
      put( CMDS, 0x0140, "N_CREATE_REQUEST");
      put( CMDS, 0x8140, "N_CREATE_RESPONSE");
      put( CMDS, 0x0150, "N_DELETE_REQUEST");
      put( CMDS, 0x8150, "N_DELETE_RESPONSE");
      put( CMDS, 0x0100, "N_EVENT_REPORT_REQUEST");
      put( CMDS, 0x8100, "N_EVENT_REPORT_RESPONSE");
      put( CMDS, 0x0110, "N_GET_REQUEST");
      put( CMDS, 0x8110, "N_GET_RESPONSE");
      put( CMDS, 0x0120, "N_SET_REQUEST");
      put( CMDS, 0x8120, "N_SET_RESPONSE");
    }
    
    /**
     * Does nothing.
     */
    private DicomRepresentation() {

      super();
    }

    private static void put(Map< Integer, String> pMap, int pValue, String pRepresentation)
    {
      pMap.put( Integer.valueOf( pValue ), pRepresentation );
    }


    /**
     * Returns the representation associated to a DICOM type identifier.
     *
     * @param pType The identifier.
     * @return The representation.
     */
    public static String getTypeDescription(int pType) {
       // Returns null for codes not in the table.
       return TYPES.get( Integer.valueOf( pType ) );
    }


    /**
     * Returns the representation associated to a DICOM command type identifier.
     *
     * @param pType The identifier.
     * @return The representation.
     */
    public static String getCommandTypeDescription(int pType) {
       // Returns null for command values not in the table.
       return CMDS.get( Integer.valueOf( pType ) );
    }
    
    /**
     * Returns the specified text wrapped in a CDATA section if it contains
     * a "<" or a "&"; returns the input unchanged otherwise.
     *
     * @param pInput The text to escape.
     * @return The escaped input.
     */
    public static StringBuffer escaped( StringBuffer pInput ) {

        // Example: "a<b" becomes "<![CDATA[a<b]]>". Unchanged input is returned as the same
        // instance, so appending to the result also changes the argument.
        if ((pInput.toString().indexOf('<') != -1) || (pInput.toString().indexOf('&') != -1)) {
            return new StringBuffer("<![CDATA[").append(pInput).append("]]>");
        } else {
            return pInput;
        }
    }


    /**
     * Returns the DICOM object representation in a textual XML format.
     *
     * @param pData The data to convert in text.
     * @return The XML textual representation of the object.
     */
    public static String toString(DicomObject pData) {

        return toString(pData, true);
    }

    /**
     * Returns the DICOM object representation in a textual format
     * depending on the required mode.
     *
     * @param pData The data to convert in text
     * @param pAsXML True if the textual representation should be in XML.
     * @return The XML textual representation of the object if <code>asXml</code>
     * is true, "normal" representation otherwise.
     */
    public static String toString(DicomObject pData, boolean pAsXML) {

        if( pAsXML ) {

            // Top-level elements in XML are indented one step inside <DicomObject>. Plain text
            // starts with no indentation.
            return new StringBuffer("<DicomObject>\n").append(toString(pData, LEVEL_PREFIX, true))
                            .append("</DicomObject>").toString();
        }
        return toString(pData, new StringBuffer( "" ), false).toString();
    }


    /**
     * Returns an unknown DICOM values.
     * This method is the same as
     * <code>dumpUnknownValue(pElement, true)</code>
     *
     * @param pElement The DICOM element to display.
     * @return The dump of the input as a <code>StringBuffer</code>
     * @see #dumpUnknownValue(Object element, boolean withTextRepresentation)
     */
    public static StringBuffer dumpUnknownValue( Object pElement ) {

        return dumpUnknownValue( pElement, true );
    }


    /**
     * Returns an unknown DICOM values.
     *
     * @param pElement The DICOM element to display.
     * @param pWithTextRepresentation In the result, display the text representation
     * of the input <code>o</code> if it is itself a <code>byte[]</code>
     * @return The dump of the input as a <code>StringBuffer</code>
     */
    public static StringBuffer dumpUnknownValue( Object pElement, boolean pWithTextRepresentation ) {

        StringBuffer valueText;

        if( pElement instanceof String ) {
            valueText = new StringBuffer( (String)pElement );
        } else if( pElement instanceof byte[] ) {
            valueText = new StringBuffer( "[" );
            byte[] byteData = (byte[])pElement;

            for( int index = 0; index < byteData.length; index++ ) {
                valueText.append( byteData[index] + " " );
            }
            valueText.append( "]" );
            if( pWithTextRepresentation ) {
                // new String(byte[]) decodes with the platform default charset.
                valueText.append( " ?= \"" ).append( new String( byteData ) ).append( "\"" );
            }
        } else if( pElement != null ) {
            valueText = new StringBuffer( "unknown class : " ).append( pElement.getClass().getName() ).append(
                            " - Value : " + pElement );
        } else {
            valueText = new StringBuffer( "null" );
        }

        return valueText;
    }



    private static StringBuffer toString( DicomObject pData, StringBuffer pPrefix, boolean pAsXML ) {

        StringBuffer answer = new StringBuffer();
        Enumeration< ? > vrs = pData.enumerateVRs(false);

        while (vrs.hasMoreElements()) {
            TagValue tagValue = (TagValue)vrs.nextElement();
            int dictEntryCode = DDictBase.lookupDDict(tagValue.getGroup(), tagValue.getElement());
            Object element = pData.get_ge(tagValue.getGroup(), tagValue.getElement());
            String groupText = toHexString(tagValue.getGroup(), 4);
            String elementText = toHexString(tagValue.getElement(), 4);
            String typeText = getTypeDescription( DDictBase.getTypeCode(dictEntryCode));
            // Characters that may not stand in an XML name become underscores because the
            // description is used as the XML element name.
            String descriptionText = DDictBase.getDescription(dictEntryCode).replaceAll("[^\\w.-]", "_");

            StringBuffer valueText;

            switch (DDictBase.getTypeCode(dictEntryCode)) {
            case 0: // unknown type
                descriptionText = "UNKNOWN_TAG";
                // Raw bytes get their text rendering only in plain mode. In XML the dump is
                // escaped instead.
                valueText = dumpUnknownValue(element, !pAsXML);

                if (pAsXML) {
                    valueText = escaped(valueText);
                }
                break;
            case 10: // sequence
                valueText = new StringBuffer("" );
                // Item tags sit one step deeper than the sequence, and item contents two steps
                // deeper. Nested sequences keep adding steps.
                StringBuffer newPrefix = new StringBuffer().append(pPrefix).append(LEVEL_PREFIX);

                if (!pAsXML) {
                    valueText.append("BEGIN ..............\n");
                }

                int nbItems = pData.getSize(dictEntryCode);

                for (int index = 0; index < nbItems; index++) {
                    if( pAsXML ) {
                        valueText.append("\n").append(newPrefix).append("<item from=\"").append(
                          descriptionText).append("\">\n");
                    } else {
                        valueText.append(newPrefix).append("************* ITEM ").append( index ).append(" of ")
                          .append( descriptionText ).append("\n");
                    }
                    valueText.append(toString((DicomObject)pData.get(dictEntryCode, index), new StringBuffer()
                                    .append(newPrefix).append(LEVEL_PREFIX), pAsXML));

                    if (pAsXML) {
                        valueText.append(newPrefix).append("</item>");
                    } else {
                        valueText.append(newPrefix).append("*********** ITEM END\n");
                    }
                }

                if (pAsXML) {
                    valueText.append("\n").append(pPrefix);
                } else {
                    valueText.append(pPrefix).append(descriptionText).append(" END ................");
                }
                break;
            default:
                int multiplicity = tagValue.size();

                if (multiplicity == 1) {
                    // A single null value prints as "--NULL--". Multi-valued tags are read element
                    // by element through get(code, index).
                    valueText = escaped(new StringBuffer(element == null ? "--NULL--" : element.toString()));
                } else {
                    valueText = new StringBuffer("[");

                    for (int cpt = 0; cpt < multiplicity; cpt++) {
                        if (cpt != 0) {
                            valueText.append(" / ");
                        }
                        valueText.append(escaped(new StringBuffer(pData.get(dictEntryCode, cpt).toString()))).append(
                          " ");
                    }
                    valueText.append("]");
                }
            }

            if( pAsXML ) {
                answer.append(pPrefix).append( "<" ).append(descriptionText).append(" group=\"").append(groupText)
                .append("\" element=\"").append(elementText).append("\" type=\"").append(typeText).append("\">")
                .append(valueText).append("</").append(descriptionText).append(">")
                .append("\n");
            } else {
                answer.append(pPrefix).append("(").append(groupText).append(",")
                .append(elementText).append(")").append(typeText).append(" ")
                .append(descriptionText).append(" : ").append(valueText).append("\n");
            }
        }
        return answer;
    }

    /**
     * Returns the
     * <code>int</code> in an uppercased hexadecimal.
     *
     * @param pValue The integer to represent in hexadecimal.
     * @param pLength The minimum length of the result, which is left-padded with zeros.
     * Should be
     * <ul>
     * <li>2 - for bytes</li>
     * <li>4 - for half-words</li>
     * <li>8 - for words</li>
     *</uL>
     * @return The result.
     */
    public static String toHexString(int pValue, int pLength) {
        String answer = Integer.toHexString(pValue).toUpperCase();
        int currentLength = answer.length();

        if (currentLength < pLength) {
            // Example: toHexString(0x1A, 4) gives "001A". Longer results are returned unchanged,
            // e.g. (0x12345, 4) gives "12345", and -1 gives "FFFFFFFF".
            return DicomRepresentation.ZEROES.substring(0, pLength - currentLength) + answer;
        }
        return answer;
    }

}
