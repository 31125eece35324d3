package com.bt.mnie.test;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host gap: Android's SAX parser processes namespaces (and so reports local names) unless told not to;
 * the JVM's reports none by default. This factory gives the JVM's parser Android's default.
 */
public class DeviceSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory parsers = SAXParserFactory.newDefaultInstance();

    public DeviceSAXParserFactory() {
        parsers.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return parsers.newSAXParser();
    }

    @Override
    public void setNamespaceAware(boolean awareness) {
        parsers.setNamespaceAware(awareness);
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        parsers.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return parsers.getFeature(name);
    }
}
