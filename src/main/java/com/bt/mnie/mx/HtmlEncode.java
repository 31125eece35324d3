package com.bt.mnie.mx;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the HTML character references found in WISPr element values
 */
public class HtmlEncode {

    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]{1,6}|#[0-9]{1,7}|[a-zA-Z]+);");
    private static final Map<String, String> NAMED = new HashMap<String, String>();

    static
    {
        NAMED.put("amp", "&");
        NAMED.put("lt", "<");
        NAMED.put("gt", ">");
        NAMED.put("quot", "\"");
        NAMED.put("apos", "'");
        NAMED.put("nbsp", "\u00a0");
    }

    /**
     * Replaces named (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;) and numeric
     * (&amp;#38; &amp;#x26;) references by their characters; any other text is kept as it is.
     * @param value the encoded text
     * @return the decoded text
     */
    public static String HTMLDecode(String value)
    {
        Matcher m = ENTITY.matcher(value);
        StringBuffer decoded = new StringBuffer();
        while (m.find())
        {
            String entity = m.group(1);
            String replacement = NAMED.get(entity);
            if (entity.charAt(0) == '#')
            {
                boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
                int codePoint = Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10);
                if (Character.isValidCodePoint(codePoint))
                {
                    replacement = new String(Character.toChars(codePoint));
                }
            }
            m.appendReplacement(decoded, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(decoded);
        return decoded.toString();
    }
}
