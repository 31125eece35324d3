package com.bt.mnie.test;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Android looks charsets up through ICU, which takes "US_ASCII" for "US-ASCII" (the name that
 * Xml.Encoding.US_ASCII.toString() gives); the JVM under Robolectric does not. This gives the JVM's
 * charsets under their names with '_' for '-'.
 */
public class UnderscoreCharsetNames extends CharsetProvider {

    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        String dashed = name.replace('_', '-');
        return !dashed.equals(name) && Charset.isSupported(dashed) ? Charset.forName(dashed) : null;
    }
}
