/*
 * Checks WISPrUtil's extraction of the WISPAccessGatewayParam block from a gateway page, and that
 * certificate checks succeed only for the host that the HotspotNetwork gateway's certificate
 * names.
 */
package com.bt.sputnik.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

import network.HotspotNetwork;

public class WISPrUtilTest extends AppTest {

    @Test
    public void extractsTheGatewayBlock() {
        String block = "<WISPAccessGatewayParam xmlns=\"x\"><Redirect><MessageType>100</MessageType></Redirect></WISPAccessGatewayParam>";
        // The block is cut out of an HTML comment, without the XML declaration or the newlines
        // around it.
        assertEquals(block, WISPrUtil.getWISPrXML("<html><!--<?xml version=\"1.0\"?>\n" + block + "\n--></html>"));
        assertNull(WISPrUtil.getWISPrXML("<html><body>Success</body></html>"));
        // An opening tag with no closing tag gives null, as do a page without the block and a null
        // page.
        assertNull(WISPrUtil.getWISPrXML("<WISPAccessGatewayParam><Redirect>"));
        assertNull(WISPrUtil.getWISPrXML(null));
    }

    @Test
    public void certificateMustMatchTheUrlsHost() throws Exception {
        HotspotNetwork.start();
        // The gateway's certificate matches this host, so both the single-URL check and
        // haveLegitBTConnection are expected to succeed.
        assertTrue(WISPrDomainCertificateVerifier.verifyCertificate("https://www.hotspot.example:8443/login"));
        assertTrue(HttpUtils.haveLegitBTConnection());
        // served the same certificate, which does not name this host
        assertFalse(WISPrDomainCertificateVerifier.verifyCertificate("https://wrong-host.example:8443/login"));
    }
}
