package com.bt.mnie.test;

import com.bt.mnie.mx.DataBaseWrapper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.URLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import network.HotspotNetwork;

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

    /** Stops the hotspot network and answers each request on its HTTP port with 200 and this body in its place; stop it after. */
    protected static HttpServer answerEveryRequest(String body) throws Exception {
        HotspotNetwork.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HotspotNetwork.HTTP_PORT), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    @Before
    public void forgetEarlierApplication() {
        ReflectionHelpers.setStaticField(DataBaseWrapper.class, "instance", null);
    }
}
