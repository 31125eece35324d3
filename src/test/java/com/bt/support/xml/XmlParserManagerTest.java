/*
 * Checks that the XML marker parsers skip entries they cannot read and return an empty list for a
 * null stream. parse takes a stream, a container element name and an entry element name, and the
 * assertions read back the m_ fields of each entry.
 */
package com.bt.support.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class XmlParserManagerTest extends AppTest {

    /**
     * Encodes the text as UTF-8 bytes so that each parse reads a stream, as it would from a file
     * or connection.
     */
    static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void entriesThatCannotBeReadAreLeftOutAndANullStreamGivesNone() {
        XmlParserForMarkerData markers = new XmlParserForMarkerData();
        assertTrue(markers.parse(null, "markers", "marker").isEmpty());
        // Only markers inside <markers> count; those without a numeric lat and lng or with a
        // fractional value are dropped; a broken document keeps what came before the break.
        List<XmlParserForMarkerData.EntryForXml> read = markers.parse(xml("<r><marker lat='1' lng='1'/><markers>"
                + "<marker lat='2.5' lng='-3' uid='u' dataset='d' dynamicMarkerValue='4'/><marker lng='3'/>"
                + "<marker lat='x' lng='3'/><marker lat='5' lng='6' dynamicMarkerValue='2.5'/><marker lat='7' lng='8'/>"
                + "</markers><marker lat='9' lng='9'/><markers><marker lat='10' lng='10'/><broken"), "markers", "marker");
        // Tracing the markers: lat 1 and lat 9 lie outside <markers>; the one with no lat, lat 'x'
        // and dynamicMarkerValue 2.5 are dropped; that leaves 2.5/-3, 7/8 and 10/10, the last kept
        // although the document breaks right after it.
        assertEquals(3, read.size());
        assertEquals(2.5f, read.get(0).m_Lat, 0);
        assertEquals(-3f, read.get(0).m_Lng, 0);
        assertEquals("u", read.get(0).m_Uid);
        assertEquals(4, read.get(0).m_DynamicMarkervalue);
        assertEquals("d", read.get(0).m_DataSet);
        // The 7/8 marker has no dynamicMarkerValue, so the expected value is 0.
        assertEquals(0, read.get(1).m_DynamicMarkervalue);
        assertEquals(10f, read.get(2).m_Lat, 0);

        XmlParserForIndividualBtFonLocationDetails fon = new XmlParserForIndividualBtFonLocationDetails();
        // foncount '3.9' is read as 3, and a bubbledata without foncount gives no entry.
        assertEquals(3, fon.parse(xml("<bubbledata foncount='3.9' postcode='AB1'/>"), "", "bubbledata").get(0).m_FonCount);
        assertTrue(fon.parse(xml("<bubbledata postcode='AB1'/>"), "", "bubbledata").isEmpty());
    }
}
