package com.bt.mnie.mx;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wispr Message Response Parser
 */
public class MessageResponseParser {
    /** Logcat tag */
    public static final String TAG = "com.bt.mnie.mx";
    
    // message category elements
    public static final String kSloWisprElementTypeProxy = "proxy";
    public static final String kSloWisprElementTypeRedirect = "redirect";
    public static final String kSloWisprElementTypeAuthenticationReply = "authenticationreply";
    public static final String kSloWisprElementTypeAuthenticationPollReply = "authenticationpollreply";
    public static final String kSloWisprElementTypeAuthenticationLogoffReply = "logoffreply";
    public static final String kSloWisprElementTypeAuthenticationAbortReply = "abortloginreply";
    
    // value elements
    public static final String kSloWisprElementLogOffUrl = "logoffurl";
    public static final String kSloWisprElementLogInUrl = "loginurl";
    public static final String kSloWisprElementAbortLoginUrl = "abortloginurl";
    public static final String kSloWisprElementLoginResultsURL = "loginresultsurl";
    public static final String kSloWisprElementDelay = "delay";
    public static final String kSloWisprElementNextURL = "nexturl";
    public static final String kSloWisprElementResponseCode = "responsecode";
    public static final String kSloWisprElementMessageType = "messagetype";

    
    /**
     * The guid is only compared with a <guid> element when the body holds no gateway XML block.
     * Every search step works on responseString, the raw body.
     */
    private final String guid;
    private final String responseString;

    private String xmlMessage;

    /**
     * Null until parseResponseData runs. Invalidation changes only this field, so type, response
     * and elements may keep values set before the failing check.
     */
    private WisprCategory messageCategory;

    /**
     * Null when the body held no gateway XML block. Category keys map to "" and only mark
     * presence; value keys map to decoded text.
     */
    private HashMap<String, String> messageElements;

    private WisprResponseType messageType;

    private WisprResponse messageResponse;

    public WisprCategory getMessageCategory() {
        return messageCategory;
    }

    public WisprResponseType getMessageType() {
        return messageType;
    }

    public WisprResponse getMessageResponse() {
        return messageResponse;
    }

    public HashMap<String, String> getMessageElements() {
        return messageElements;
    }

    public MessageResponseParser(String GUID, String ResponseString)
    {
        this.guid = GUID;
        this.responseString = ResponseString;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: root category, response code,
     * message type, then whether the code is allowed for the type. Each step reads what the one
     * before it set, so ResponseMask needs messageType and the mask test needs messageResponse.
     */
    public void parseResponseData()
    {
        Log.d(TAG, "Processing Response Data");
        if (isStringNullOrEmpty(responseString))
        {
            Log.d(TAG, "Response data was null or Empty, invalidating Message");
            this.invalidateMessage();
        }
        else
        {
            xmlMessage = WisprXmlMessage();
            Log.d(TAG, "Response length " + responseString.length());
            Log.d(TAG, responseString);
            Log.d(TAG, "extracting the useful parts:");
            Log.d(TAG, xmlMessage);
            // With no gateway XML block, a body whose <guid> equals the one given is a test page
            // and anything else is invalid. messageElements stays null on this path.
            if (isStringNullOrEmpty(xmlMessage))
            {
                if (this.isGuidMessage())
                {
                	Log.d(TAG, "test page returned");
                    this.messageCategory = WisprCategory.TestPage;
                }
                else
                {
                    this.invalidateMessage();
                }
            }
            else
            {
                // Category elements are recorded from their opening tag alone, since they wrap
                // other elements and carry no value of their own.
                messageElements = new HashMap<String, String>();
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeProxy);
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeRedirect);
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeAuthenticationReply);
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeAuthenticationPollReply);
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeAuthenticationLogoffReply);
                this.addEmptyElementToHashMap(MessageResponseParser.kSloWisprElementTypeAuthenticationAbortReply);
                // Value elements need both tags; an element missing either tag is left out of the
                // map.
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementLogOffUrl);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementLogInUrl);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementAbortLoginUrl);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementLoginResultsURL);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementDelay);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementNextURL);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementResponseCode);
                this.addElementToHashMap(MessageResponseParser.kSloWisprElementMessageType);

                if (!this.MessageCategoryFromHashMap())
                {
                    Log.d(TAG, "Message does not contain a root element");
                    this.invalidateMessage();
                }
                else if (!this.WisprResponseCodeStringToEnum(messageElements.get(MessageResponseParser.kSloWisprElementResponseCode)))
                {
                	Log.d(TAG, "Message Code not recognised");
                    this.invalidateMessage();
                }
                else if (!this.WisprMessageTypeStringToEnum(messageElements.get(MessageResponseParser.kSloWisprElementMessageType)))
                {
                	Log.d(TAG, "Message Type not recognised");
                    this.invalidateMessage();
                }
                else if ((this.ResponseMask() & this.messageResponse.getValue()) == 0)
                {
                	Log.d(TAG, "Response Mask invlaid");
                    this.invalidateMessage();
                }
                else
                {
                	Log.d(TAG, "Message valid against wispr spec");
                }
            }
        }
    }
    /**
     * checks whether a string is null or empty
     * @param value to check
     * @return a boolean true if the string is null or empty
     */
    private boolean isStringNullOrEmpty(String value)
    {
        return(value == null || value.length() == 0);
    }
    /**
     * 
     * @return the start index of the xml message
     */
    private int WisprXmlStartIndex()
    {
        // There is no closing bracket, so an opening tag with attributes still matches. The search
        // is case-insensitive through the lowercased copy.
        String startTag = "<wispaccessgatewayparam";
        return responseString.toLowerCase(Locale.UK).indexOf(startTag);
    }
    /**
     * @return the end index of the xml message
     */
    private int WisprXmlEndIndex()
    {
        String endTag = "</wispaccessgatewayparam>";
        
        int index = responseString.toLowerCase(Locale.UK).indexOf(endTag);
        // A match at index 0 counts as not found. The result points just past the tag, so the
        // substring includes it: a tag found at 40 gives 40 + 25 = 65.
        if (index > 0)
        {
        	index = index + endTag.length();
        }
        else
        {
        	index = -1;
        }
        return index;
    }
    /**
     * Extracts the xml message from the response string
     * @return the xml message component
     */
    private String WisprXmlMessage()
    {
        int start = this.WisprXmlStartIndex();
        int end = this.WisprXmlEndIndex();
        // The block runs from the opening tag through the closing tag inclusive. With no closing
        // tag, no opening tag, or a closing tag before the opening tag, the result is empty.
        if (start > -1 && end > start)
        {
            return this.responseString.substring(start, end);
        }
        else
        {
            return "";
        }
    }
    /**
     * Test to see if it is a test guid message
     * @return a boolean
     */
    private boolean isGuidMessage()
    {
        String startTag = "<guid>";
        String endTag = "</guid>";
        
        int startIndex = responseString.toLowerCase(Locale.UK).indexOf(startTag);
        int endIndex = responseString.toLowerCase(Locale.UK).indexOf(endTag);
        // The text between the tags is compared without trimming, so spaces or line breaks inside
        // the element prevent a match; case is ignored.
        if (endIndex > 0 && startIndex > -1 && endIndex > startIndex)
        {
            String responseGuid = responseString.substring(startIndex + startTag.length(), endIndex);
            if (responseGuid.equalsIgnoreCase(this.guid))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Finds a tag element within an xml message
     * @param key a string containing the tag 
     * @return an int representing the start position of the tag content
     */
    private int startXmlContent(String key)
    {
        String startTag = "<" + key + ">";
        // Only the first exact <key> matches; a tag carrying attributes or spaces is not found.
        int index = xmlMessage.toLowerCase(Locale.UK).indexOf(startTag);
        if (index != -1)
        {
            // Skips the key plus '<' and '>': for "delay" found at 10, the content starts at 10 +
            // 5 + 2 = 17.
            index += key.length();
            index += 2;
        }
        return index;
    }
    /**
     * finds the end position of a tag element within an xml message
     * @param key a string to search on
     * @return a int represeting the end position of a tag
     */
    private int endXmlContent(String key)
    {
    	String endTag = "</" + key + ">";
        // Finds the first closing tag in the block, or returns -1 when it is absent.
        return xmlMessage.toLowerCase(Locale.UK).indexOf(endTag);
    }
    /**
     * Finds any empty elements in the message and adds them to the message elements hashmap
     * @param key a string containing the key of the element to look at
     */
    private void addEmptyElementToHashMap(String key)
    {
        int start = this.startXmlContent(key);
        if (start != -1)
        {
            messageElements.put(key, "");
        }
    }
    /**
     * removes cdata tags from within the xml message
     * @param value a string containing the tags
     * @todo check to see whether we really need to do this, the cdata tags may be relevant
     * @return a string will return the string without the cdata tags
     */
    private String stripCdata(String value)
    {
        // Unwraps only when the whole value is one CDATA section; 9 and 3 are the lengths of
        // "<![CDATA[" and "]]>". Surrounding whitespace leaves the value unchanged.
        if (value.toLowerCase(Locale.UK).startsWith("<![cdata[") && value.toLowerCase(Locale.UK).endsWith("]]>"))
        {
            return value.substring(9, value.length() - 3);
        }
        return value;
    }
    /**
     * retrieves the value of an element within xml and adds it to the message elements hashmap
     * @param key a string containing the element name
     */
    private void addElementToHashMap(String key)
    {
        int start = startXmlContent(key);
        int end = endXmlContent(key);
        if (start != -1 && end != -1)
        {
            // The CDATA wrapper is removed first and the remaining text then passes through
            // HtmlEncode.HTMLDecode, so text inside a CDATA section is decoded as well.
            String value = xmlMessage.substring(start, end);
            value = HtmlEncode.HTMLDecode(this.stripCdata(value));
            messageElements.put(key, value);
        }
    }
    /**
     * builds the message category from the contents of the messageElements hashmap
     * @return Retuns a boolean - false if the message is invalid
     */
    private boolean MessageCategoryFromHashMap()
    {
        // When several category elements are present, the first in this order wins: redirect,
        // proxy, authentication reply, poll reply, logoff reply, abort reply.
        if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeRedirect))
        {
            messageCategory = WisprCategory.Redirect;
        }
        else if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeProxy))
        {
            messageCategory = WisprCategory.Proxy;
        }
        else if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeAuthenticationReply))
        {
            messageCategory = WisprCategory.AuthenticationReply;
        }
        else if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeAuthenticationPollReply))
        {
            messageCategory = WisprCategory.AuthenticationPollReply;
        }
        else if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeAuthenticationLogoffReply))
        {
            messageCategory = WisprCategory.LogoffReply;
        }
        else if (messageElements.containsKey(MessageResponseParser.kSloWisprElementTypeAuthenticationAbortReply))
        {
            messageCategory = WisprCategory.AbortReply;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * parses the response code (as a string) and assigns it to a private value
     * @param sResponseCode the string representation of the Response Code
     * @return a boolean that will be false if the response code is invalid
     */
    private boolean WisprResponseCodeStringToEnum(String sResponseCode)
    {
        // On a missing, non-numeric or unlisted code the method returns false and leaves
        // messageResponse as it was. Whitespace around the value is ignored.
        if (sResponseCode == null)
        {
            return false;
        }
        int ResponseCode;
        try
        {
            ResponseCode = Integer.valueOf(sResponseCode.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        
        switch (ResponseCode)
        {
            case 0:
                this.messageResponse = WisprResponse.NoError;
                break;
            case 50:
                this.messageResponse = WisprResponse.LoginSuccess;
                break;
            case 100:
                this.messageResponse = WisprResponse.LoginFailure;
                break;
            case 102:
                this.messageResponse = WisprResponse.RadiusErrorTimeout;
                break;
            case 105:
                this.messageResponse = WisprResponse.RadiusAdminError;
                break;
            case 150:
                this.messageResponse = WisprResponse.LogoffSuccess;
                break;
            case 151:
                this.messageResponse = WisprResponse.LoginAbort;
                break;
            case 200:
                this.messageResponse = WisprResponse.ProxyRepeat;
                break;
            case 201:
                this.messageResponse = WisprResponse.AuthPending;
                break;
            case 255:
                this.messageResponse = WisprResponse.GatewayInternalError;
                break;

            default:
                return false;
        }
        return true;
    }
    /**
     * parses the message type (as a string) and assigns it to a private value
     * @param MessageType the string representation of the Message Type
     * @return a boolean that will be false if the message type is invalid
     */
    private boolean WisprMessageTypeStringToEnum(String MessageType)
    {
        // On a missing, non-numeric or unlisted type the method returns false and leaves
        // messageType as it was. Whitespace around the value is ignored.
        if (MessageType == null)
        {
            return false;
        }
        int MessageTypeInt;
        try
        {
            MessageTypeInt = Integer.valueOf(MessageType.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        
        switch (MessageTypeInt)
        {
            case 100:
                this.messageType = WisprResponseType.Redirect;
                break;
            case 110:
                this.messageType = WisprResponseType.Proxy;
                break;
            case 120:
                this.messageType = WisprResponseType.AuthNotification;
                break;
            case 130:
                this.messageType = WisprResponseType.LogoffNotification;
                break;
            case 140:
                this.messageType = WisprResponseType.AuthPollResponse;
                break;
            case 150:
                this.messageType = WisprResponseType.AbortLogin;
                break;

            default:
                return false;
        }
        return true;
    }
    /**
     * Builds the mask of response codes that are valid for the current message type.
     * @return the mask of allowed response codes as an integer
     */
    private int ResponseMask()
    {
        // The mask starts at zero, so a message type without a case yields a mask that fails every
        // response. GatewayInternalError is allowed for every listed type except Proxy.
        int ResponseCodesMask = 0;

        switch (this.messageType)
        {
            case Redirect:
                ResponseCodesMask |= WisprResponse.NoError.getValue();
                ResponseCodesMask |= WisprResponse.RadiusAdminError.getValue();
                ResponseCodesMask |= WisprResponse.GatewayInternalError.getValue();
                break;
            case Proxy:
                ResponseCodesMask |= WisprResponse.ProxyRepeat.getValue();
                break;
            case AuthNotification:
                ResponseCodesMask |= WisprResponse.LoginSuccess.getValue();
                ResponseCodesMask |= WisprResponse.LoginFailure.getValue();
                ResponseCodesMask |= WisprResponse.RadiusErrorTimeout.getValue();
                ResponseCodesMask |= WisprResponse.AuthPending.getValue();
                ResponseCodesMask |= WisprResponse.GatewayInternalError.getValue();
                break;
            case AuthPollResponse:
                ResponseCodesMask |= WisprResponse.LoginSuccess.getValue();
                ResponseCodesMask |= WisprResponse.LoginFailure.getValue();
                ResponseCodesMask |= WisprResponse.RadiusErrorTimeout.getValue();
                ResponseCodesMask |= WisprResponse.AuthPending.getValue();
                ResponseCodesMask |= WisprResponse.GatewayInternalError.getValue();
                break;
            case AbortLogin:
                ResponseCodesMask |= WisprResponse.LoginSuccess.getValue();
                ResponseCodesMask |= WisprResponse.LoginAbort.getValue();
                ResponseCodesMask |= WisprResponse.GatewayInternalError.getValue();
                break;
            case LogoffNotification:
                ResponseCodesMask |= WisprResponse.LogoffSuccess.getValue();
                ResponseCodesMask |= WisprResponse.GatewayInternalError.getValue();
                break;
            default:
                break;
        }
        return ResponseCodesMask;
    }
    /**
     * changes the message category to invalid, which will stop any more parsing taking place
     */
    public void invalidateMessage()
    {
    	Log.d(TAG, "invalidating message");
        // Type, response and elements stay untouched; Unknown in the category is the only mark of
        // an invalid message.
        this.messageCategory = WisprCategory.Unknown;
    }

}
