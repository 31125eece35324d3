package com.bt.mnie.test;

import com.bt.mnie.mx.DataBaseWrapper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: one runner for all, and no database helper kept from an earlier test's application. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    static {
        System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSAXParserFactory.class.getName());
        // Host gap: the JVM's URL.getContent gives an image producer for an image where Android gives its stream.
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void forgetEarlierApplication() {
        ReflectionHelpers.setStaticField(DataBaseWrapper.class, "instance", null);
    }
}
