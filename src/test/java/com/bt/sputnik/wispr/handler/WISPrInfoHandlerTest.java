/*
 * Feeds WISPr gateway XML through android.util.Xml.parse into the two SAX handlers and reads back
 * the fields they collected from a Redirect and from an AuthenticationReply.
 */
package com.bt.sputnik.wispr.handler;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

public class WISPrInfoHandlerTest extends AppTest {

    @Test
    public void readRedirectAndReplies() throws Exception {
        WISPrInfoHandler info = new WISPrInfoHandler();
        // Expects the padded ResponseCode " 0 " to come back trimmed as "0", and &amp; in LoginURL
        // to come back decoded.
        Xml.parse("<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType><ResponseCode> 0 </ResponseCode>"
                + "<LoginURL>https://h/login?a=1&amp;b=2</LoginURL></Redirect></WISPAccessGatewayParam>", info);
        assertEquals("100", info.getMesageType());
        assertEquals("0", info.getResponseCode());
        assertEquals("https://h/login?a=1&b=2", info.getLoginURL());

        WISPrResponseHandler reply = new WISPrResponseHandler();
        // The reply handler must pick up the response code and LogoffURL from an
        // AuthenticationReply element.
        Xml.parse("<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
                + "<LogoffURL>https://h/wbacClose</LogoffURL></AuthenticationReply></WISPAccessGatewayParam>", reply);
        assertEquals("50", reply.getResponseCode());
        assertEquals("https://h/wbacClose", reply.getLogoffURL());

    }
}
