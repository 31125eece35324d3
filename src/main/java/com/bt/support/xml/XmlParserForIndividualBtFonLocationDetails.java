package com.bt.support.xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserForIndividualBtFonLocationDetails extends XmlParserManager<XmlParserForIndividualBtFonLocationDetails.EntryForXml>{


    public class EntryForXml{
        public final int m_FonCount;
        public final String m_PostCode;

        private EntryForXml(int fonCount, String postCode) {
            m_FonCount = fonCount;
            m_PostCode = postCode;
        }
    }

    /**
     * A missing foncount attribute makes Float.parseFloat throw, so no entry is built. A value
     * such as "3.9" becomes 3 and "-2.5" becomes -2.
     */
    @Override
    public EntryForXml readEntry(XmlPullParser xmlParser) {

        // The count may arrive as a decimal value, so it is parsed as a float and truncated.
        int fonCount = (int) Float.parseFloat(xmlParser.getAttributeValue(null, "foncount"));
        String postCode = xmlParser.getAttributeValue(null, "postcode");


        return new EntryForXml(fonCount, postCode);
    }

}
