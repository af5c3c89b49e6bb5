package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.MMapperWrapper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * Implementation of {@link SystemEventDictionary} using an XML file as
 * a source.
 *
 * <p>This implementation is based on the XStream library.
 *
 * @see com.thoughtworks.xstream.XStream
 */
@Deprecated
public class XmlSystemEventDictionary implements SystemEventDictionary {
    /** The XML resources with the system event definitions. */
    private List<Resource> mXmlResources;

    /**
     * Sets the resource that has the system event definitions.
     * @param pResource the XML resource
     */
    public void setXmlResource(final Resource pResource) {
        // Replaces any list set before with a new one-element list; load must still be called to
        // read it.
        Assert.notNull(pResource, "The resource may not be null.");
        mXmlResources = new ArrayList<Resource>(1);
        mXmlResources.add(pResource);
    }

    /**
     * Sets the resources with the system event definitions.
     * @param pResources the XML resources
     */
    public void setXmlResources(final List<Resource> pResources) {
        // The list is kept as given, so changes made to it later are seen by the next load.
        Assert.notNull(pResources, "The resources may not be null.");
        mXmlResources = pResources;
    }

    /**
     * Sets the locale language of the description of the system
     * events.
     * <p>The default is the English language.
     * @param pLocale the locale
     * @throws IllegalArgumentException if the locale is <code>null</code>
     */
    public void setLocale(Locale pLocale) {
        Assert.notNull(pLocale, "The locale is not given.");
        mLocale = pLocale;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescriptionFormat(String pMnemonic) {
        // A mnemonic that is not in the map, including any lookup before load, fails this
        // assertion instead of returning null.
        XmlSystemEvent se = mSystemEvents.get(pMnemonic);
        Assert.notNull(se, "The mnemonic is not valid.");
        return se.getDescription();
    }

    /** {@inheritDoc} */
    @Override
    public SystemEvent.Level getLevel(String pMnemonic) {
        // Same rule as getDescriptionFormat: an unknown mnemonic fails the assertion.
        XmlSystemEvent se = mSystemEvents.get(pMnemonic);
        Assert.notNull(se, "The mnemonic is not valid.");
        return se.getLevel();
    }

    /** {@inheritDoc} */
    @Override
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Loads the XML file and extracts the information.
     * @throws IOException if the XML file cannot be read
     */
    public void load() throws IOException {
        XStream stream = MMapperWrapper.createWrappedXStream();
        // The converter captures the locale now, so a later setLocale only takes effect after load
        // is called again.
        stream.registerConverter(new XmlDescriptionConverter(mLocale));
        // Registers the aliases and the implicit list, so the XML uses the element names
        // systemEvents, systemEvent and description.
        stream.processAnnotations(new Class[] {
                XmlSystemEvents.class, XmlSystemEvent.class,
                XmlDescription.class });

        // Clearing first makes load a full reload: events from resources no longer configured are
        // dropped.
        mSystemEvents.clear();
        // Requires one of the setters to have been called first. Resources are read in list order,
        // and a mnemonic defined in several resources keeps the definition from the last one,
        // since put overwrites.
        for (Resource r : mXmlResources) {
            InputStream is = r.getInputStream();
            try {
                // The root element must map to XmlSystemEvents; any other root fails the cast.
                XmlSystemEvents ses = (XmlSystemEvents) stream.fromXML(is);
                for (XmlSystemEvent se : ses.getSystemEvents()) {
                    mSystemEvents.put(se.getMnemonic(), se);
                }
            } finally {
                // Runs even when parsing fails. Such a failure aborts the load and leaves the map
                // holding only the events from the resources read before it.
                is.close();
            }
        }
    }

    /** Collects the XML information of the system event definitions. */
    private Map<String, XmlSystemEvent> mSystemEvents;

    /** The locale language to use. */
    private Locale mLocale;

    {
        // Defaults: an empty dictionary and English descriptions.
        mSystemEvents = new HashMap<String, XmlSystemEvent>();
        mLocale = Locale.ENGLISH;
    }

    /** An XML container with the system event definitions. */
    @XStreamAlias("systemEvents")
    public static class XmlSystemEvents implements Serializable {
        /**
         * The systemEvent elements sit directly under systemEvents, with no wrapping element for
         * the list.
         */
        @XStreamImplicit
        private List<XmlSystemEvent> mSystemEvents;

        public XmlSystemEvents(XmlSystemEvent... pSystemEvents) {
            // Arrays.asList gives a fixed-size list backed by the argument array.
            mSystemEvents = Arrays.asList(pSystemEvents);
        }

        public List<XmlSystemEvent> getSystemEvents() {
            return mSystemEvents;
        }
    }

    /** An XML container of a single system definition. */
    @XStreamAlias("systemEvent")
    public static class XmlSystemEvent implements Serializable {
        private String          mMnemonic;
        private SystemEvent.Level mLevel;
        private XmlDescription  mDescription;

        public XmlSystemEvent(String pMnemonic, SystemEvent.Level pLevel,
                String pDescription) {
            mMnemonic = pMnemonic;
            mLevel = pLevel;
            // The description is wrapped so that XmlDescriptionConverter handles it per language.
            mDescription = new XmlDescription(pDescription);
        }

        public String getMnemonic() {
            return mMnemonic;
        }

        public SystemEvent.Level getLevel() {
            return mLevel;
        }

        public String getDescription() {
            return mDescription.getDescription();
        }
    }

    /**
     * An XML decorator for the description of the system event.
     * <p>This class is used so the description can have tags for
     * different locale languages.
     */
    @XStreamAlias("description")
    public static class XmlDescription implements Serializable {
        private String mDescription;

        public XmlDescription(String pDescription) {
            mDescription = pDescription;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * A converter used to read the system event description taking
     * into account the locale language.
     * <p>This converter besides convert to the right locale language
     * it also converts to a default one. This way it allows the
     * system event dictionary to return a description if the locale
     * is wrong.
     */
    public static class XmlDescriptionConverter
            implements Serializable, Converter {
        private String mTag;

        public XmlDescriptionConverter(Locale pLocale) {
            // Only the language is used, so en_US and en_GB both select the en element.
            mTag = pLocale.getLanguage();
            // A locale with no language falls back to English.
            mTag = ((mTag.length() == 0) ? Locale.ENGLISH.getLanguage() : mTag);
        }

        /**
         * {@inheritDoc}
         * <p>It converts only one locale language taking into account
         * the locale passed in the constructor.
         */
        @Override
        public void marshal(Object pSource, HierarchicalStreamWriter pWriter,
                MarshallingContext pContext) {
            // Writes only the configured language, so writing the XML back keeps a single
            // language.
            pWriter.startNode(mTag);
            pWriter.setValue(((XmlDescription) pSource).getDescription());
            pWriter.endNode();
        }

        /**
         * {@inheritDoc}
         * <p>It converts the locale language taking into account the
         * locale passed in the constructor and also converts to a
         * default locale language.
         */
        @Override
        public Object unmarshal(HierarchicalStreamReader pReader,
                UnmarshallingContext pContext) {
            // English is the fallback whatever locale is configured.
            String defTag = Locale.ENGLISH.getLanguage();
            XmlDescription descLocal = null;
            XmlDescription descDefault = null;

            while (pReader.hasMoreChildren()) {
                pReader.moveDown();
                // If a language element appears twice, the last one wins. When the configured tag
                // is en, this branch takes it and descDefault stays null.
                if (mTag.equals(pReader.getNodeName())) {
                    descLocal = new XmlDescription(pReader.getValue());
                } else if (defTag.equals(pReader.getNodeName())) {
                    descDefault = new XmlDescription(pReader.getValue());
                }
                pReader.moveUp();
            }

            // The order of preference is the configured language, then English, then an empty
            // description. The result is never null.
            return (descLocal != null ? descLocal :
                (descDefault != null ? descDefault :
                    new XmlDescription("")));
        }

        /** {@inheritDoc} */
        @Override
        public boolean canConvert(Class pType) {
            // Exact class match: subclasses of XmlDescription are not handled by this converter.
            return XmlDescription.class.equals(pType);
        }
    }
}
