/*
 * Checks how MessageResponseParser classifies a gateway response body. WISPr XML inside an HTML
 * comment yields a category, a response, and element values keyed by lower-case name, while a page
 * that echoes the expected guid counts as the test page. A table pairs each category element,
 * message type and response code with its expected result, and malformed or missing parts give
 * Unknown. WisprControllerTest reuses the static wispr builder to fake a gateway.
 */
package com.bt.mnie.mx;

import static org.junit.Assert.assertEquals;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

public class MessageResponseParserTest extends AppTest {

    /**
     * Wraps the XML in an HTML comment inside the page body, with MessageType, ResponseCode and
     * any extra elements placed verbatim inside the category element.
     */
    static String wispr(String category, int type, int code, String elements) {
        return "<html><body><!--<?xml version=\"1.0\"?>\n<WISPAccessGatewayParam><" + category + "><MessageType>" + type
                + "</MessageType><ResponseCode>" + code + "</ResponseCode>" + elements + "</" + category
                + "></WISPAccessGatewayParam>-->\n</body></html>";
    }

    /**
     * Getters are read only after parseResponseData; the guid given to the constructor is what the
     * test-page check compares against.
     */
    private static MessageResponseParser parse(String body) {
        MessageResponseParser message = new MessageResponseParser("Guid-1", body);
        message.parseResponseData();
        return message;
    }

    @Test
    public void categoriesCodesAndResponseMasks() {
        MessageResponseParser redirect = parse(wispr("Redirect", 100, 0,
                "<LoginURL><![CDATA[https://gw.example/login?a=1&amp;b=&#50;]]></LoginURL>"));
        assertEquals(WisprCategory.Redirect, redirect.getMessageCategory());
        assertEquals(WisprResponse.NoError, redirect.getMessageResponse());
        // The CDATA value has its entities decoded, &amp; to & and &#50; to 2, and the element is
        // looked up by its lower-case name.
        assertEquals("https://gw.example/login?a=1&b=2", redirect.getMessageElements().get("loginurl"));
        // category element, message type, response code -> category and response, or Unknown
        String[][] rows = {
                {"Redirect", "100", "105", "Redirect", "RadiusAdminError"},
                {"Redirect", "100", "50", "Unknown", null},
                {"Proxy", "110", "200", "Proxy", "ProxyRepeat"},
                {"Proxy", "110", "255", "Unknown", null},
                {"AuthenticationReply", "120", "201", "AuthenticationReply", "AuthPending"},
                {"AuthenticationReply", "120", "150", "Unknown", null},
                {"AuthenticationPollReply", "140", "102", "AuthenticationPollReply", "RadiusErrorTimeout"},
                {"LogoffReply", "130", "150", "LogoffReply", "LogoffSuccess"},
                {"LogoffReply", "130", "50", "Unknown", null},
                {"AbortLoginReply", "150", "151", "AbortReply", "LoginAbort"},
                {"Redirect", "100", "999", "Unknown", null},
                {"Redirect", "111", "0", "Unknown", null},
                {"Other", "100", "0", "Unknown", null}};
        // Each row shows that a code counts only with its category's message type and within the
        // codes tested for that category: 105 passes for Redirect, but 50 and 999 do not. The
        // AbortLoginReply element maps to the AbortReply category, and rows with null expect
        // Unknown and skip the response check.
        for (String[] row : rows) {
            MessageResponseParser m = parse(wispr(row[0], Integer.parseInt(row[1]), Integer.parseInt(row[2]), ""));
            // The category element and code form the failure message, so a failing row can be
            // identified.
            assertEquals(row[0] + " " + row[2], row[3], m.getMessageCategory().name());
            if (row[4] != null) {
                assertEquals(row[4], m.getMessageResponse().name());
            }
        }
        // Redirect wins over the other categories in one block.
        assertEquals(WisprCategory.Redirect, parse(wispr("Proxy", 100, 0, "<Redirect></Redirect>")).getMessageCategory());
    }

    @Test
    public void guidPageIsTheTestPageAndOtherBodiesAreUnknown() {
        // The guid match ignores case: guid-1 matches the parser's Guid-1, while Guid-2 does not.
        assertEquals(WisprCategory.TestPage, parse("<html><body><guid>guid-1</guid></body></html>").getMessageCategory());
        assertEquals(WisprCategory.Unknown, parse("<html><body><guid>Guid-2</guid></body></html>").getMessageCategory());
        assertEquals(WisprCategory.Unknown, parse("<html><body>Welcome</body></html>").getMessageCategory());
        assertEquals(WisprCategory.Unknown, parse("").getMessageCategory());
        // Removing the closing WISPAccessGatewayParam tag leaves the block unterminated, which
        // gives Unknown.
        assertEquals(WisprCategory.Unknown, parse(wispr("Redirect", 100, 0, "").replace("</WISPAccessGatewayParam>", ""))
                .getMessageCategory());
        // a closing tag with no opening tag
        assertEquals(WisprCategory.Unknown, parse(wispr("Redirect", 100, 0, "").replace("<WISPAccessGatewayParam>", ""))
                .getMessageCategory());
    }

    @Test
    public void paddedValuesParseAndMissingOnesInvalidate() {
        // Newlines and spaces around both numbers still parse to Redirect and NoError.
        MessageResponseParser padded = parse(wispr("Redirect", 100, 0, "")
                .replace("<ResponseCode>0<", "<ResponseCode>\n 0\n<").replace("<MessageType>100<", "<MessageType>\n100 <"));
        assertEquals(WisprCategory.Redirect, padded.getMessageCategory());
        assertEquals(WisprResponse.NoError, padded.getMessageResponse());
        // Removing ResponseCode makes the whole message Unknown instead of falling back to a
        // default code.
        assertEquals(WisprCategory.Unknown, parse(wispr("Redirect", 100, 0, "").replace("<ResponseCode>0</ResponseCode>", ""))
                .getMessageCategory());
        // Removing MessageType likewise gives Unknown.
        assertEquals(WisprCategory.Unknown, parse(wispr("Redirect", 100, 0, "").replace("<MessageType>100</MessageType>", ""))
                .getMessageCategory());
    }
}
