/*
 * Converts the program's event objects to XML text and back, using an XmlPull serializer for
 * writing and an XmlPull parser for reading. On the write side, fromEvent picks a convert overload
 * by the event's interface. That overload emits one root element: the common header fields, then
 * the fields of that kind, with values tagged by type through writeObject. On the read side,
 * toEvent dispatches on the root element's name to a convertXxx method that reads the same
 * children in the same fixed order, so writer and reader must change together. Reading properties
 * needs the property definition dictionary, and reading system events needs the system event
 * dictionary.
 */
package com.syvetia.icomp.core.event.xml;

import com.syvetia.icomp.core.event.AcquisitionOverEvent;
import com.syvetia.icomp.core.event.DefaultAcquisitionOverEvent;
import com.syvetia.icomp.core.event.DefaultListenerEvent;
import com.syvetia.icomp.core.event.DefaultPropertiesChangedEvent;
import com.syvetia.icomp.core.event.DefaultPropertiesValueEvent;
import com.syvetia.icomp.core.event.DefaultPublishPropertiesEvent;
import com.syvetia.icomp.core.event.DefaultRequestEvent;
import com.syvetia.icomp.core.event.DefaultResponseEvent;
import com.syvetia.icomp.core.event.DefaultSetPropertiesEvent;
import com.syvetia.icomp.core.event.DefaultSystemEvent;
import com.syvetia.icomp.core.event.DefaultTimeEvent;
import com.syvetia.icomp.core.event.DefaultValueChangedEvent;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventConverter;
import com.syvetia.icomp.core.event.ListenerEvent;
import com.syvetia.icomp.core.event.NotificationEvent;
import com.syvetia.icomp.core.event.PointToPointEvent;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.PropertiesValueEvent;
import com.syvetia.icomp.core.event.PublishPropertiesEvent;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.event.ResponseEvent;
import com.syvetia.icomp.core.event.SetPropertiesEvent;
import com.syvetia.icomp.core.event.SystemEvent;
import com.syvetia.icomp.core.event.SystemEventDictionary;
import com.syvetia.icomp.core.event.TimeEvent;
import com.syvetia.icomp.core.event.ValueChangedEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlEventConverter implements EventConverter<String> {
    /**
     * Shared empty result that readParameters returns when a parameters element has no children,
     * so callers receiving it all see the same instance.
     */
    private static final Object[] EMPTY_PARAMETERS = new Object[0];
    /**
     * Keyed by exact runtime class, because getTypeName looks up getClass(); subclasses or arrays
     * like String[] do not match and fall through to the map or object handling.
     */
    private static final Map<Class<?>, String> TYPE_NAMES;

    static {
        TYPE_NAMES = new HashMap<Class<?>, String>();
        TYPE_NAMES.put(boolean.class, "boolean");
        TYPE_NAMES.put(Boolean.class, "boolean");
        TYPE_NAMES.put(int.class, "int");
        TYPE_NAMES.put(Integer.class, "int");
        TYPE_NAMES.put(long.class, "long");
        TYPE_NAMES.put(Long.class, "long");
        TYPE_NAMES.put(double.class, "double");
        TYPE_NAMES.put(Double.class, "double");
        TYPE_NAMES.put(String.class, "string");
        TYPE_NAMES.put(Date.class, "date");
        TYPE_NAMES.put(FinalDate.class, "date");
        TYPE_NAMES.put(Object[].class, "array");
    }

    /**
     * Maps a value to the XML element name used for it: exact class lookup first, then "map" for
     * any Map, otherwise "object", which writeObject serializes through XStream. A null argument
     * throws from getClass().
     */
    private String getTypeName(Object pObject) {
        String result = TYPE_NAMES.get(pObject.getClass());
        if (result == null) {
            if (pObject instanceof Map) {
                return "map";
            }
            return "object";
        }
        return result;
    }

    /**
     * Creates a fresh serializer or pull parser per conversion call; the factory itself is set
     * once in the constructor.
     */
    private XmlPullParserFactory mFactory;
    /**
     * Read only by readProperties to turn a property id into a definition; it must be set before
     * reading any properties element, or the lookup fails on null.
     */
    private PropertyDefinitionDictionary mPropertyDefinitions;
    /**
     * Read only by convertSystemEvent, which looks up level and description by mnemonic; it must
     * be set before reading a systemEvent element.
     */
    private SystemEventDictionary mSystemEvents;
    private final XStream mXStream;

    /**
     * A factory that cannot be created is reported as IllegalStateException, so a constructed
     * converter always holds a factory and an XStream instance.
     */
    public XmlEventConverter() {
        try {
            mFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
        mXStream = new XStream();
        // Object parameters are read back only as the plain value types of XStream's default allowlist.
        XStream.setupDefaultSecurity(mXStream);
    }

    /**
     * Uses the no-argument constructor first so the factory and XStream exist before the
     * dictionaries are stored.
     */
    public XmlEventConverter(PropertyDefinitionDictionary pPdd, SystemEventDictionary pSed) {
        this();
        setPropertyDefinitionDictionary(pPdd);
        setSystemEventDictionary(pSed);
    }

    public void setPropertyDefinitionDictionary(PropertyDefinitionDictionary pPropertyDefinitions) {
        mPropertyDefinitions = pPropertyDefinitions;
    }

    public void setSystemEventDictionary(SystemEventDictionary pSystemEvents) {
        mSystemEvents = pSystemEvents;
    }

    /**
     * Writes a full document with an XML declaration naming UTF-8 into an in-memory string; any
     * failure, including an unknown event kind, is rethrown as IllegalArgumentException carrying
     * the event's toString.
     */
    public String fromEvent(Event pEvent) {
        try {
            StringWriter sw = new StringWriter();
            XmlSerializer ser = mFactory.newSerializer();
            ser.setOutput(sw);
            ser.startDocument("UTF-8", null);
            fromEvent(ser, pEvent);
            ser.endDocument();
            return sw.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not convert event '" + pEvent + "'.", e);
        }
    }

    /**
     * The instanceof chain is checked top to bottom, so an event implementing several of these
     * interfaces is written as the first one matched; an event matching none is rejected.
     */
    public void fromEvent(XmlSerializer pOutput, Event pEvent) throws IOException {
        if (pEvent instanceof RequestEvent) {
            convert(pOutput, (RequestEvent)pEvent);
        } else if (pEvent instanceof ResponseEvent) {
            convert(pOutput, (ResponseEvent)pEvent);
        } else if (pEvent instanceof ListenerEvent) {
            convert(pOutput, (ListenerEvent)pEvent);
        } else if (pEvent instanceof SystemEvent) {
            convert(pOutput, (SystemEvent)pEvent);
        } else if (pEvent instanceof PublishPropertiesEvent) {
            convert(pOutput, (PublishPropertiesEvent)pEvent);
        } else if (pEvent instanceof PropertiesValueEvent) {
            convert(pOutput, (PropertiesValueEvent)pEvent);
        } else if (pEvent instanceof SetPropertiesEvent) {
            convert(pOutput, (SetPropertiesEvent)pEvent);
        } else if (pEvent instanceof PropertiesChangedEvent) {
            convert(pOutput, (PropertiesChangedEvent)pEvent);
        } else if (pEvent instanceof TimeEvent) {
            convert(pOutput, (TimeEvent)pEvent);
        } else if (pEvent instanceof AcquisitionOverEvent) {
            convert(pOutput, (AcquisitionOverEvent)pEvent);
        } else if (pEvent instanceof ValueChangedEvent) {
            convert(pOutput, (ValueChangedEvent)pEvent);
        } else {
            throw new IllegalArgumentException("Unknown event kind '" + pEvent + "'.");
        }
    }

    /**
     * Writes a leaf element with no namespace whose only content is the given text, for example
     * name "origin" and value "a" gives <origin>a</origin>.
     */
    protected void write(XmlSerializer pOutput, String pName, String pValue) throws IOException {
        pOutput.startTag(null, pName);
        pOutput.text(pValue);
        pOutput.endTag(null, pName);
    }

    /**
     * Header for notification-style events: container, sequenceNumber, timeStamp and origin, in
     * the order the convertXxx readers expect them.
     */
    protected void writeCommon(XmlSerializer pOutput, NotificationEvent pEvent) throws IOException {
        write(pOutput, "container", pEvent.getContainer());
        write(pOutput, "sequenceNumber", Long.toString(pEvent.getSequenceNumber()));
        // The same FinalDate.DATE formatter is used by toDate for parsing, so the written text
        // must be parseable by it.
        write(pOutput, "timeStamp", FinalDate.DATE.get().format(pEvent.getTimeStamp()));
        write(pOutput, "origin", pEvent.getOrigin());
    }

    /**
     * Same header as the notification form plus a trailing target element, which readers such as
     * convertRequestEvent and convertSetPropertiesEvent read right after origin.
     */
    protected void writeCommon(XmlSerializer pOutput, PointToPointEvent pEvent) throws IOException {
        write(pOutput, "container", pEvent.getContainer());
        write(pOutput, "sequenceNumber", Long.toString(pEvent.getSequenceNumber()));
        write(pOutput, "timeStamp", FinalDate.DATE.get().format(pEvent.getTimeStamp()));
        write(pOutput, "origin", pEvent.getOrigin());
        write(pOutput, "target", pEvent.getTarget());
    }

    /**
     * Writes one typed value; pName only replaces the tag of scalar values, and when it is null
     * the type name becomes the tag, so 5 gives <int>5</int> while name "index" would give
     * <index>5</index>.
     */
    @SuppressWarnings("unchecked")
    protected void writeObject(XmlSerializer pOutput, String pName, Object pValue) throws IOException {
        final String typeName = getTypeName(pValue);
        Assert.notNull(typeName, "The parameter type is not valid.");
        // Unlisted types become
        // <object><serializer>xstream</serializer><string><![CDATA[...]]></string></object>; pName
        // is ignored here, and readSerializedObject expects exactly this layout.
        if ("object".equals(typeName)) {
            pOutput.startTag(null, "object");
            writeObject(pOutput, "serializer", "xstream");
            pOutput.startTag(null, "string");
            pOutput.cdsect(mXStream.toXML(pValue));
            pOutput.endTag(null, "string");
            pOutput.endTag(null, "object");
        } else if ("map".equals(typeName)) {
            Assert.isTrue(pName == null, "The parameter type is not valid.");
            final Map<?, ?> map = (Map<?, ?>) pValue;
            pOutput.startTag(null, "map");
            // Iteration order follows the map's own entry set, and readMap rebuilds into a
            // HashMap, so entry order is not kept across a round trip.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                pOutput.startTag(null, "entry");
                writeObject(pOutput, "name", entry.getKey());
                writeObject(pOutput, null, entry.getValue());
                pOutput.endTag(null, "entry");
            }
            pOutput.endTag(null, "map");
        } else if ("array".equals(typeName)) {
            Assert.isTrue(pName == null, "The parameter type is not valid.");
            pOutput.startTag(null, typeName);
            for (Object o : (Object[]) pValue) {
                writeObject(pOutput, null, o);
            }
            pOutput.endTag(null, typeName);
        } else {
            // Dates, including FinalDate, go through the shared date formatter; every other listed
            // type uses toString, which the readObject parsers must accept back.
            final String stringValue = pValue instanceof Date ? FinalDate.DATE.get().format((Date) pValue)
                : pValue.toString();
            write(pOutput, pName == null ? typeName : pName, stringValue);
        }
    }

    /**
     * Varargs spreads an Object[] argument into one child per element; an argument whose static
     * type is not an array becomes a single child.
     */
    protected void writeParameters(XmlSerializer pOutput, Object... pList) throws IOException {
        pOutput.startTag(null, "parameters");
        for (Object o : pList) {
            writeObject(pOutput, null, o);
        }
        pOutput.endTag(null, "parameters");
    }

    /**
     * Each property becomes
     * <property><definition><id>…</id></definition>value<index>n</index></property>, the exact
     * nesting readProperties walks through.
     */
    protected void writeProperties(XmlSerializer pOutput, Set<Property<?>> pProperties) throws IOException {
        pOutput.startTag(null, "properties");
        for (Property<?> property : pProperties) {
            pOutput.startTag(null, "property");
            pOutput.startTag(null, "definition");
            write(pOutput, "id", property.getId());
            pOutput.endTag(null, "definition");
            writeObject(pOutput, null, property.getValue());
            write(pOutput, "index", Integer.toString(property.getIndex()));
            pOutput.endTag(null, "property");
        }
        pOutput.endTag(null, "properties");
    }

    /**
     * Request root holds the header, the operation name and the parameter list;
     * convertRequestEvent reads target after origin, so the header written here must include it.
     */
    protected void convert(XmlSerializer pOutput, RequestEvent pEvent) throws IOException {
        pOutput.startTag(null, "request");
        writeCommon(pOutput, pEvent);
        write(pOutput, "operation", pEvent.getOperation());
        writeParameters(pOutput, pEvent.getParameters());
        pOutput.endTag(null, "request");
    }

    /**
     * A response embeds its whole request element straight after the header, then failure and the
     * result list; convertResponseEvent expects the nested <request> immediately after origin.
     */
    protected void convert(XmlSerializer pOutput, ResponseEvent pEvent) throws IOException {
        pOutput.startTag(null, "response");
        writeCommon(pOutput, pEvent);
        convert(pOutput, pEvent.getRequestEvent());
        write(pOutput, "failure", Boolean.toString(pEvent.isFailure()));
        writeParameters(pOutput, pEvent.getResult());
        pOutput.endTag(null, "response");
    }

    protected void convert(XmlSerializer pOutput, ListenerEvent pEvent) throws IOException {
        pOutput.startTag(null, "listener");
        writeCommon(pOutput, pEvent);
        write(pOutput, "event", pEvent.getEvent());
        writeParameters(pOutput, pEvent.getParameters());
        pOutput.endTag(null, "listener");
    }

    /**
     * Only the mnemonic and parameters travel; the level and description are recovered from the
     * system event dictionary when read back.
     */
    @Deprecated
    protected void convert(XmlSerializer pOutput, SystemEvent pEvent) throws IOException {
        pOutput.startTag(null, "systemEvent");
        writeCommon(pOutput, pEvent);
        write(pOutput, "mnemonic", pEvent.getMnemonic());
        writeParameters(pOutput, pEvent.getParameters());
        pOutput.endTag(null, "systemEvent");
    }

    /**
     * Carries header fields only; the reader takes a target element after origin.
     */
    protected void convert(XmlSerializer pOutput, PublishPropertiesEvent pEvent) throws IOException {
        pOutput.startTag(null, "publishProperties");
        writeCommon(pOutput, pEvent);
        pOutput.endTag(null, "publishProperties");
    }

    /**
     * Header followed by the properties list; this layout is identical for the setProperties and
     * propertiesChanged roots except for the root name and the target header field.
     */
    protected void convert(XmlSerializer pOutput, PropertiesValueEvent pEvent) throws IOException {
        pOutput.startTag(null, "propertiesValue");
        writeCommon(pOutput, pEvent);
        writeProperties(pOutput, pEvent.getProperties());
        pOutput.endTag(null, "propertiesValue");
    }

    protected void convert(XmlSerializer pOutput, SetPropertiesEvent pEvent) throws IOException {
        pOutput.startTag(null, "setProperties");
        writeCommon(pOutput, pEvent);
        writeProperties(pOutput, pEvent.getProperties());
        pOutput.endTag(null, "setProperties");
    }

    protected void convert(XmlSerializer pOutput, PropertiesChangedEvent pEvent) throws IOException {
        pOutput.startTag(null, "propertiesChanged");
        writeCommon(pOutput, pEvent);
        writeProperties(pOutput, pEvent.getProperties());
        pOutput.endTag(null, "propertiesChanged");
    }

    /**
     * Header fields only; convertAcquisitionOverEvent also reads this element when it is nested.
     */
    protected void convert(XmlSerializer pOutput, TimeEvent pEvent) throws IOException {
        pOutput.startTag(null, "time");
        writeCommon(pOutput, pEvent);
        pOutput.endTag(null, "time");
    }

    /**
     * Nests a complete time element after the header, read back through convertTimeEvent.
     */
    protected void convert(XmlSerializer pOutput, AcquisitionOverEvent pEvent) throws IOException {
        pOutput.startTag(null, "acquisitionOver");
        writeCommon(pOutput, pEvent);
        convert(pOutput, pEvent.getTimeEvent());
        pOutput.endTag(null, "acquisitionOver");
    }

    /**
     * The values are written without a name, and convertValueChangedEvent reads them back with
     * readMap, so they are expected to be written as a map element.
     */
    protected void convert(XmlSerializer pOutput, ValueChangedEvent pEvent) throws IOException {
        pOutput.startTag(null, "valueChanged");
        writeCommon(pOutput, pEvent);
        writeObject(pOutput, null, pEvent.getValues());
        pOutput.endTag(null, "valueChanged");
    }

    /**
     * Parses a whole document holding exactly one event; after the root end tag the next token
     * must be the end of the document, so trailing elements fail. Every failure is rethrown as
     * IllegalArgumentException carrying the input text.
     */
    public Event toEvent(String pObj) {
        try {
            final StringReader sr = new StringReader(pObj);
            final XmlPullParser xpp = mFactory.newPullParser();
            xpp.setInput(sr);
            final Event e = toEvent(xpp);
            Assert.isTrue(xpp.next() == XmlPullParser.END_DOCUMENT, "Missing end tag.");
            return e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not convert event '" + pObj + "'.", e);
        }
    }

    /**
     * nextTag skips the prolog and whitespace to the root start tag. Each convertXxx reads
     * children from there and must stop on the root's end tag, which the require after it checks.
     */
    public Event toEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, null);
        final String name = pInput.getName();
        final Event e;
        if ("request".equals(name)) {
            e = convertRequestEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "request");
        } else if ("response".equals(name)) {
            e = convertResponseEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "response");
        } else if ("listener".equals(name)) {
            e = convertListenerEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "listener");
        } else if ("systemEvent".equals(name)) {
            e = convertSystemEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "systemEvent");
        } else if ("publishProperties".equals(name)) {
            e = convertPublishPropertiesEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "publishProperties");
        } else if ("propertiesValue".equals(name)) {
            e = convertPropertiesValueEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "propertiesValue");
        } else if ("setProperties".equals(name)) {
            e = convertSetPropertiesEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "setProperties");
        } else if ("propertiesChanged".equals(name)) {
            e = convertPropertiesChangedEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "propertiesChanged");
        } else if ("time".equals(name)) {
            e = convertTimeEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "time");
        } else if ("acquisitionOver".equals(name)) {
            e = convertAcquisitionOverEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "acquisitionOver");
        } else if ("valueChanged".equals(name)) {
            e = convertValueChangedEvent(pInput);
            pInput.require(XmlPullParser.END_TAG, null, "valueChanged");
        } else {
            throw new IllegalArgumentException("Unknown event '" + name + "'.");
        }
        return e;
    }

    /**
     * Advances to the next tag, which must be a start tag named pName, and returns its text; the
     * parser is left on that element's end tag, the position the following read or nextTag call
     * builds on.
     */
    protected String read(XmlPullParser pInput, String pName) throws XmlPullParserException, IOException {
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, pName);
        final String result = pInput.nextText();
        pInput.require(XmlPullParser.END_TAG, null, pName);
        return result;
    }

    /**
     * Parsing uses the same formatter as writing; unparseable text becomes
     * IllegalArgumentException, so a bad timeStamp fails the whole event.
     */
    protected Date toDate(String pValue) {
        try {
            return FinalDate.DATE.get().parse(pValue);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Inverse of getTypeName and writeObject: the parser must be on the value's start tag, and it
     * is left on that value's end tag. The element name alone selects the Java type.
     */
    protected Object readObject(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.require(XmlPullParser.START_TAG, null, null);
        final String name = pInput.getName();
        if ("object".equals(name)) {
            return readSerializedObject(pInput);
        }
        if ("map".equals(name)) {
            return readMap(pInput);
        }
        // Reads children until the array's end tag, each through a recursive call, and returns a
        // plain Object[] whatever the element types were.
        if ("array".equals(name)) {
            final List<Object> list = new ArrayList<Object>();
            while (pInput.nextTag() == XmlPullParser.START_TAG) {
                list.add(readObject(pInput));
            }
            pInput.require(XmlPullParser.END_TAG, null, name);
            return list.toArray(new Object[list.size()]);
        }
        // Scalars are plain text; Boolean.valueOf gives false for anything other than "true" in
        // any case, and the numeric valueOf calls throw NumberFormatException for bad or
        // out-of-range text.
        final String value = pInput.nextText();
        pInput.require(XmlPullParser.END_TAG, null, name);
        if ("boolean".equals(name)) {
            return Boolean.valueOf(value);
        }
        if ("int".equals(name)) {
            return Integer.valueOf(value);
        }
        if ("long".equals(name)) {
            return Long.valueOf(value);
        }
        if ("double".equals(name)) {
            return Double.valueOf(value);
        }
        if ("string".equals(name)) {
            return value;
        }
        // Dates come back as the Date returned by toDate, so a written FinalDate is not restored
        // as a FinalDate.
        if ("date".equals(name)) {
            return toDate(value);
        }
        throw new IllegalArgumentException("Invalid data type '" + name + "'.");
    }

    /**
     * Expects <serializer> text equal to "xstream" ignoring case, then the CDATA text of <string>,
     * which XStream deserializes under the default security set up in the constructor. The final
     * nextTag moves from </string> to </object>.
     */
    private Object readSerializedObject(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.require(XmlPullParser.START_TAG, null, "object");
        final String serializer = read(pInput, "serializer");
        Assert.isTrue("xstream".equalsIgnoreCase(serializer), "Unsupported serializer: %s.", serializer);
        final String value = read(pInput, "string");
        final Object o = mXStream.fromXML(value);
        pInput.nextTag();
        pInput.require(XmlPullParser.END_TAG, null, "object");
        return o;
    }

    /**
     * Entered on <map>; the first nextTag lands on the first <entry> or, for an empty map, on
     * </map>, which ends the loop at once. Keys are read as plain text, and a repeated key keeps
     * the value read last.
     */
    private Map<String, Object> readMap(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.require(XmlPullParser.START_TAG, null, "map");
        pInput.nextTag();
        final Map<String, Object> map = new HashMap<String, Object>();
        while (pInput.getEventType() == XmlPullParser.START_TAG) {
            pInput.require(XmlPullParser.START_TAG, null, "entry");
            final String key = read(pInput, "name");
            // Moves from </name> to the value's start tag; readObject leaves the parser on the
            // value's end tag, and the next nextTag reaches </entry>.
            pInput.nextTag();
            final Object value = readObject(pInput);
            pInput.nextTag();
            map.put(key, value);
            pInput.require(XmlPullParser.END_TAG, null, "entry");
            // Steps to the next <entry> or to </map>, which is what the loop condition tests.
            pInput.nextTag();
        }
        pInput.require(XmlPullParser.END_TAG, null, "map");
        return map;
    }

    /**
     * The list is created only on the first child, so an empty <parameters/> returns the shared
     * empty array. Each readObject stops on a child's end tag, and nextTag moves to the next child
     * or to </parameters>.
     */
    protected Object[] readParameters(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, "parameters");
        pInput.nextTag();
        List<Object> parameters = null;
        while (pInput.getEventType() == XmlPullParser.START_TAG) {
            if (parameters == null) {
                parameters = new ArrayList<Object>();
            }
            parameters.add(readObject(pInput));
            pInput.nextTag();
        }
        pInput.require(XmlPullParser.END_TAG, null, "parameters");
        return parameters == null ? EMPTY_PARAMETERS : parameters.toArray();
    }

    /**
     * Walks each property: id from definition, then nextTag from </definition> to the value,
     * readObject, then index. The definition is looked up only after the whole property element is
     * read, and a missing id fails the assertion.
     */
    protected Set<Property<?>> readProperties(XmlPullParser pInput) throws XmlPullParserException, IOException {
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, "properties");
        pInput.nextTag();
        Set<Property<?>> properties = null;
        while (pInput.getEventType() == XmlPullParser.START_TAG) {
            pInput.require(XmlPullParser.START_TAG, null, "property");
            pInput.nextTag();
            pInput.require(XmlPullParser.START_TAG, null, "definition");
            final String id = read(pInput, "id");
            pInput.nextTag();
            pInput.require(XmlPullParser.END_TAG, null, "definition");
            pInput.nextTag();
            final Object value = readObject(pInput);
            final int index = Integer.parseInt(read(pInput, "index"));
            pInput.nextTag();
            pInput.require(XmlPullParser.END_TAG, null, "property");
            final PropertyDefinition def = mPropertyDefinitions.getPropertyDefinition(id);
            Assert.notNull(def, "Missing definition '%s'.", id);
            if (properties == null) {
                properties = new HashSet<Property<?>>();
            }
            // The definition builds the property from the decoded value and index; properties that
            // are equal collapse into one set entry, and an empty list yields the immutable empty
            // set.
            properties.add(def.createProperty(value, index));
            pInput.nextTag();
        }
        pInput.require(XmlPullParser.END_TAG, null, "properties");
        return properties == null ? Collections.<Property<?>>emptySet() : properties;
    }

    /**
     * Called with the parser on <request>, by toEvent or convertResponseEvent. readParameters
     * leaves it on </parameters>, and the last nextTag moves to </request>, which the caller
     * checks.
     */
    protected RequestEvent convertRequestEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        // The header time is kept as epoch milliseconds, so only what the formatter's pattern
        // holds survives the round trip.
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final String target = read(pInput, "target");
        final String operation = read(pInput, "operation");
        final Object[] parameters = readParameters(pInput);
        pInput.nextTag();
        return new DefaultRequestEvent(container, sequenceNumber, timeStamp, origin, target, operation, parameters);
    }

    /**
     * After origin, nextTag must land on the nested <request>, which convertRequestEvent consumes
     * up to its own end tag before failure is read.
     */
    protected ResponseEvent convertResponseEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, "request");
        final RequestEvent request = convertRequestEvent(pInput);
        pInput.require(XmlPullParser.END_TAG, null, "request");
        // parseBoolean yields true only for "true" in any case, so any other text reads as a
        // success.
        final boolean failure = Boolean.parseBoolean(read(pInput, "failure"));
        final Object[] result = readParameters(pInput);
        pInput.nextTag();
        return new DefaultResponseEvent(container, sequenceNumber, timeStamp, origin, request, failure, result);
    }

    /**
     * Same header as a notification event, then event name and parameters; the final nextTag moves
     * to </listener>.
     */
    protected ListenerEvent convertListenerEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final String event = read(pInput, "event");
        final Object[] parameters = readParameters(pInput);
        pInput.nextTag();
        return new DefaultListenerEvent(container, sequenceNumber, timeStamp, origin, event, parameters);
    }

    @Deprecated
    protected SystemEvent convertSystemEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final String mnemonic = read(pInput, "mnemonic");
        final Object[] parameters = readParameters(pInput);
        pInput.nextTag();
        final SystemEvent.Level level = mSystemEvents.getLevel(mnemonic);
        final String description = mSystemEvents.getDescriptionFormat(mnemonic);
        return new DefaultSystemEvent(container, sequenceNumber, timeStamp, origin, mnemonic, level, description, parameters);
    }

    /**
     * Header includes target, and there is no body; nextTag moves from </target> to the root end
     * tag.
     */
    protected PublishPropertiesEvent convertPublishPropertiesEvent(XmlPullParser pInput) throws XmlPullParserException,
        IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final String target = read(pInput, "target");
        pInput.nextTag();
        return new DefaultPublishPropertiesEvent(container, sequenceNumber, timeStamp, origin, target);
    }

    /**
     * Properties are read without a target; readProperties stops on </properties>, and nextTag
     * reaches </propertiesValue>.
     */
    protected PropertiesValueEvent convertPropertiesValueEvent(XmlPullParser pInput) throws XmlPullParserException,
        IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final Set<Property<?>> set = readProperties(pInput);
        pInput.nextTag();
        return new DefaultPropertiesValueEvent(container, sequenceNumber, timeStamp, origin, set);
    }

    /**
     * Like the properties-value reader, but a target element is required between origin and the
     * properties list.
     */
    protected SetPropertiesEvent convertSetPropertiesEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final String target = read(pInput, "target");
        final Set<Property<?>> set = readProperties(pInput);
        pInput.nextTag();
        return new DefaultSetPropertiesEvent(container, sequenceNumber, timeStamp, origin, target, set);
    }

    /**
     * Same layout as the properties-value reader; only the root name and the event class differ.
     */
    protected PropertiesChangedEvent convertPropertiesChangedEvent(XmlPullParser pInput) throws XmlPullParserException,
        IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        final Set<Property<?>> set = readProperties(pInput);
        pInput.nextTag();
        return new DefaultPropertiesChangedEvent(container, sequenceNumber, timeStamp, origin, set);
    }

    /**
     * Reads the four header fields and moves to </time>; as a nested element, the caller checks
     * that end tag itself.
     */
    protected TimeEvent convertTimeEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        pInput.nextTag();
        return new DefaultTimeEvent(container, sequenceNumber, timeStamp, origin);
    }

    /**
     * After origin, nextTag must land on the nested <time>; convertTimeEvent stops on </time>, and
     * the final nextTag reaches </acquisitionOver>.
     */
    protected AcquisitionOverEvent convertAcquisitionOverEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        pInput.nextTag();
        pInput.require(XmlPullParser.START_TAG, null, "time");
        final TimeEvent time = convertTimeEvent(pInput);
        pInput.require(XmlPullParser.END_TAG, null, "time");
        pInput.nextTag();
        return new DefaultAcquisitionOverEvent(container, sequenceNumber, timeStamp, origin, time);
    }

    /**
     * After origin, nextTag positions on <map> as readMap requires; readMap stops on </map>, and
     * nextTag moves to </valueChanged>.
     */
    protected ValueChangedEvent convertValueChangedEvent(XmlPullParser pInput) throws XmlPullParserException, IOException {
        final String container = read(pInput, "container");
        final long sequenceNumber = Long.parseLong(read(pInput, "sequenceNumber"));
        final long timeStamp = toDate(read(pInput, "timeStamp")).getTime();
        final String origin = read(pInput, "origin");
        pInput.nextTag();
        final Map<String, Object> map = readMap(pInput);
        pInput.nextTag();
        return new DefaultValueChangedEvent(container, sequenceNumber, timeStamp, origin, map);
    }
}
