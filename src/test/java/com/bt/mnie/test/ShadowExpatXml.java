/*
 * Both public Xml.parse overloads wrap their input in a SAX InputSource and pass it to one private
 * helper. The helper reads it with the reader from whatever SAXParserFactory the JVM resolves.
 * Under AppTest the system property makes that the namespace-aware DeviceSAXParserFactory.
 */
package com.bt.mnie.test;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Host gap: Xml.parse runs Android's native Expat reader, which Robolectric lacks; the JVM's SAX parser takes its place. */
@Implements(Xml.class)
public class ShadowExpatXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        // The Android signature declares only SAXException, so an IOException while reading the
        // string is rethrown unchecked as AssertionError.
        try {
            parse(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // Xml.Encoding names use '_' (US_ASCII, UTF_8); the replace turns them into charset names
        // the parser knows, such as US-ASCII or UTF-8.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, contentHandler);
    }

    private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        try {
            // A new factory and reader on each call, so no handler or parser setting carries over
            // between parses.
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is outside Xml.parse's contract, so it is rethrown
            // unchecked.
            throw new AssertionError(e);
        }
    }
}
