package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.charset.DicomCharsetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class represents a DICOM Person Name.<br><br>
 *
 * The toString() and construct-from-string methods
 * use DICOM format.
 * <br><br>
 *
 * PersonName ::=<br>
 * single byte SPN = ideographic SPN = phonetic SPN
 * <br><br>
 *
 * SPN ::= family^given^middle^prefix^suffix
 * <br><br>
 *
 * This class does not change the Person Name component group order.
 */
public class Person {
    private static final int groupDelimiter = '=';
    private static final int componentDelimiter = '^';

    public String familyName = "";
    public String givenName = "";
    public String middleName = "";
    public String prefix = "";
    public String suffix = "";
    public String familyNameIdeographic = "";
    public String givenNameIdeographic = "";
    public String middleNameIdeographic = "";
    public String prefixIdeographic = "";
    public String suffixIdeographic = "";
    public String familyNamePhonetic = "";
    public String givenNamePhonetic = "";
    public String middleNamePhonetic = "";
    public String prefixPhonetic = "";
    public String suffixPhonetic = "";

    /**
     * Read position shared by successive parseComponent calls. The constructor moves it past each
     * '=' before it parses the next group.
     */
    private int parsePosition;
    /**
     * Number of '^' that ended the single-byte group in the parsed string, and
     * singleByteComponentGroup keeps that many trailing '^'. It stays 0 with the no-argument
     * constructor, so all trailing '^' are dropped.
     */
    private int trailingDelimiterCount = 0;

    public Person() {
    }

    /**
     * Parses up to three '='-separated groups of up to five '^'-separated components. Groups after
     * the third and components after the fifth are not kept. A null name throws
     * NullPointerException. Example: "Doe^John^^^" gives familyName "Doe", givenName "John", the
     * other fields empty, and trailingDelimiterCount 3.
     */
    public Person(String personName) {
        int previousParsePosition = 0;
        int groupLength = 0;

        // For the first group, the end index equals its length because parsing starts at 0.
        groupLength = findGroupEnd(previousParsePosition, personName);
        trailingDelimiterCount =
                countTrailingDelimiters(personName, groupLength);

        // An empty first group, as in "" or "=X", leaves all single-byte fields empty.
        if (groupLength != 0) {
            familyName = parseComponent(personName, groupLength);
            givenName = parseComponent(personName, groupLength);
            middleName = parseComponent(personName, groupLength);
            prefix = parseComponent(personName, groupLength);
            suffix = parseComponent(personName, groupLength);
        }
        if (personName.length() > groupLength) {
            // Skip the '=' so the next group starts after it. An empty group, as in the middle of
            // "A==B", ends where it starts and yields empty fields.
            parsePosition = groupLength + 1;
            groupLength = findGroupEnd(parsePosition, personName);
            // From here on groupLength is an absolute end index in personName, not a length.
            if (groupLength != 0) {
                familyNameIdeographic =
                        parseComponent(personName, groupLength);
                givenNameIdeographic =
                        parseComponent(personName, groupLength);
                middleNameIdeographic =
                        parseComponent(personName, groupLength);
                prefixIdeographic = parseComponent(personName, groupLength);
                suffixIdeographic = parseComponent(personName, groupLength);
            }
            if (personName.length() > groupLength) {
                parsePosition = groupLength + 1;
                groupLength = findGroupEnd(parsePosition, personName);
                if (groupLength != 0) {
                    familyNamePhonetic =
                            parseComponent(personName, groupLength);
                    givenNamePhonetic =
                            parseComponent(personName, groupLength);
                    middleNamePhonetic =
                            parseComponent(personName, groupLength);
                    prefixPhonetic = parseComponent(personName, groupLength);
                    suffixPhonetic = parseComponent(personName, groupLength);
                }
            }
        }
    }

    /**
     * Sets number of trailing component delimiters to 0,
     * so all trailing component delimiters are removed.
     */
    public void clearTrailingComponentDelimiters() {
        trailingDelimiterCount = 0;
    }

    /**
     * Calls {@link #toDICOMString() toDICOMString()}.
     */
    public String toString() {
        return toDICOMString();
    }

    /**
     * Returns the single byte component group.
     */
    public String singleByteComponentGroup() {
        StringBuffer temp = new StringBuffer();

        temp.append(familyName);
        temp.append((char) componentDelimiter);
        temp.append(givenName);
        temp.append((char) componentDelimiter);
        temp.append(middleName);
        temp.append((char) componentDelimiter);
        temp.append(prefix);
        temp.append((char) componentDelimiter);
        temp.append(suffix);

        // Worked example: the fields Doe, John and three empty ones build "Doe^John^^^". With
        // trailingDelimiterCount 3 nothing is removed; with 0 all three '^' go, giving "Doe^John".
        // A count larger than the actual run makes length negative, and then nothing is removed.
        int length = 0;
        int i = temp.length() - 1;

        while (i >= 0 && temp.charAt(i) == componentDelimiter) {
            i--;
            length++;
        }
        length -= trailingDelimiterCount;
        for (int j = 0; j < length; j++) {
            temp.deleteCharAt(temp.length() - 1);
            if (temp.length() == 0) {
                break;
            }
        }
        return temp.toString();
    }

    /**
     * Returns the ideographic component group.
     */
    public String ideographicComponentGroup() {
        StringBuffer temp = new StringBuffer();

        temp.append(familyNameIdeographic);
        temp.append((char) componentDelimiter);
        temp.append(givenNameIdeographic);
        temp.append((char) componentDelimiter);
        temp.append(middleNameIdeographic);
        temp.append((char) componentDelimiter);
        temp.append(prefixIdeographic);
        temp.append((char) componentDelimiter);
        temp.append(suffixIdeographic);

        // Unlike the single-byte group, all trailing '^' are always removed here, and
        // trailingDelimiterCount does not apply.
        int i = temp.length() - 1;

        while (temp.charAt(i) == componentDelimiter) {
            i--;
            temp.deleteCharAt(i + 1);
            // Stops once the buffer is empty, as when all five fields are empty, so charAt is
            // never called with -1.
            if (temp.length() == 0) {
                break;
            }
        }
        return temp.toString();
    }

    /**
     * Returns the phonetic component group.
     */
    public String phoneticComponentGroup() {
        StringBuffer temp = new StringBuffer();

        temp.append(familyNamePhonetic);
        temp.append((char) componentDelimiter);
        temp.append(givenNamePhonetic);
        temp.append((char) componentDelimiter);
        temp.append(middleNamePhonetic);
        temp.append((char) componentDelimiter);
        temp.append(prefixPhonetic);
        temp.append((char) componentDelimiter);
        temp.append(suffixPhonetic);

        // Same trimming as ideographicComponentGroup: every trailing '^' is removed.
        int i = temp.length() - 1;

        while (temp.charAt(i) == componentDelimiter) {
            i--;
            temp.deleteCharAt(i + 1);
            if (temp.length() == 0) {
                break;
            }
        }
        return temp.toString();
    }

    /**
     * Returns the Person Name in DICOM format,
     * without trailing group delimiters.
     */
    public String toDICOMString() {
        StringBuffer temp = new StringBuffer();

        temp.append(singleByteComponentGroup());
        temp.append((char) groupDelimiter);
        temp.append(ideographicComponentGroup());
        temp.append((char) groupDelimiter);
        temp.append(phoneticComponentGroup());
        // temp always holds both '=', so the last index is in range. Only trailing '=' are
        // removed. Empty inner groups stay, as in "A==C", and a name with only a single-byte group
        // comes out without any '='.
        int i = temp.length() - 1;

        while (temp.charAt(i) == groupDelimiter) {
            i--;
            temp.deleteCharAt(i + 1);
            if (temp.length() == 0) {
                break;
            }
        }
        return temp.toString();
    }

    /**
     * Encodes this object and returns the result in a byte-array.
     *
     * @param singleByteCharset the charset to be used for single byte
     *                          component groups.
     * @param ideographicCharset the charset to be used as second
     *                           subcomponent group.
     * @param phoneticCharset the charset to be used as third
     *                        subcomponent group.
     * @return component group in byte array format.
     */
    byte[] encode(DicomCharset singleByteCharset,
                  DicomCharset ideographicCharset,
                  DicomCharset phoneticCharset)
            throws DicomCharsetException {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(Jdt.getCharsetCoder().encode(this.
                    singleByteComponentGroup(), singleByteCharset));
            // The group delimiter is written as one raw byte and is not passed through a charset.
            stream.write(groupDelimiter);
            stream.write(Jdt.getCharsetCoder().encode(this.
                    ideographicComponentGroup(),
                                                      ideographicCharset));
            stream.write(groupDelimiter);
            stream.write(Jdt.getCharsetCoder().encode(this.
                    phoneticComponentGroup(),
                                                      phoneticCharset));

            byte[] arr = stream.toByteArray();
            int i = arr.length - 1;

            // remove trailing delimiters (allowed)
            while (i >= 0 && arr[i] == groupDelimiter) {
                i--;
            }
            // If every group encodes to nothing, i ends at -1 and an empty array is returned.
            byte[] temp = new byte[i + 1];

            System.arraycopy(arr, 0, temp, 0, temp.length);
            return temp;
        } catch (IOException iOE) {
            // The IOException comes from the OutputStream write signature and is passed on as a
            // DicomCharsetException.
            throw new DicomCharsetException(iOE.getMessage(),
                                            iOE);
        }
    }

    /**
     * Parse string for another component, using endIndex as end.
     * A component is the string between '^'-characters.
     * Advance parsePosition "instance variable".
     */
    private String parseComponent(String personString, int endIndex) {
        String result = "";

        // Once the group is used up, the remaining components are empty and parsePosition is left
        // unchanged.
        if (parsePosition >= endIndex) {
            return result;
        }

        // endIndex - 1 is passed because findComponentEnd's end bound is inclusive. Without a '^'
        // it returns endIndex, so the component runs to the group end.
        int delimiterIndex = findComponentEnd(parsePosition, endIndex - 1,
                                              personString);

        // delimiterIndex is 0 only when the component at index 0 is empty, and the result then
        // stays "".
        if (delimiterIndex != 0) {
            result = personString.substring(parsePosition, delimiterIndex);
            parsePosition = delimiterIndex + 1;
        } else {
            parsePosition = delimiterIndex + 1; // ignore the component
        }
        return result;
    }

    /**
     * Parse string for '='-character.
     * @param startIndex the parse position from where to start parsing.
     * @return the index of the first occurence of '='-character in string
     * s from startIndex, or the length of s if such character does not
     * occur there.
     */
    private int findGroupEnd(int startIndex, String s) {
        for (int i = startIndex; i < s.length(); i++) {
            if (s.charAt(i) == groupDelimiter) {
                return i;
            }
        }
        return s.length();
    }

    /**
     * Parse string for '^'-character.
     * @param startIndex the parse position from where to start parsing.
     * @param endIndex the 0-based position to end parsing.
     * @param s the string to parse.
     * @return the index of the first occurence of '^'-character in string
     * s (from startIndex to endIndex), or endIndex+1 if such character does
     * not occur in s (in the parse range).
     */
    private int findComponentEnd(int startIndex, int endIndex, String s) {
        for (int i = startIndex; i <= endIndex; i++) {
            if (s.charAt(i) == componentDelimiter) {
                return i;
            }
        }
        return endIndex + 1;
    }

    /**
     * Counts the '^'-characters directly before index endIndex,
     * parsing in reverse order.
     * @param s the string.
     * @param endIndex the 0-based position to end parsing.
     * @return the number of trailing '^'-characters before the
     * character at index endIndex (base 0).
     */
    private int countTrailingDelimiters(String s, int endIndex) {
        // With endIndex 0 the loop never runs and 0 is returned.
        int i = endIndex - 1;
        int delCount = 0;

        while (i >= 0) {
            if (s.charAt(i--) == componentDelimiter) {
                delCount++;
            } else {
                break;
            }
        }
        return delCount;
    }
}
