package com.bt.mnie.test;

import com.bt.mnie.mx.DataBaseWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: one runner for all, and no database helper kept from an earlier test's application. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    static {
        System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSAXParserFactory.class.getName());
    }

    @Before
    public void forgetEarlierApplication() {
        ReflectionHelpers.setStaticField(DataBaseWrapper.class, "instance", null);
    }
}
