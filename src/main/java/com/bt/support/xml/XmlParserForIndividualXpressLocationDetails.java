/*
 * Builds an immutable location entry from the current XML element by reading only its sitename and
 * ssid attributes. readEntry overrides the superclass hook and always uses the two-argument
 * constructor, so the address, town, postcode, country and site type fields stay null.
 */
package com.bt.support.xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserForIndividualXpressLocationDetails extends XmlParserManager<XmlParserForIndividualXpressLocationDetails.EntryForXml>{


    /**
     * As a non-static inner class, each entry holds a reference to the parser instance that
     * created it.
     */
    public class EntryForXml{
        public final String m_SiteName;
        public final String m_Address;
        public final String m_Town;
        public final String m_PostCode;
        public final String m_Country;
        public final String m_Ssid;
        public final String m_SiteType;

        private EntryForXml(String siteName, String address, String town, String postCode, String country, String ssid, String siteType) {
            m_SiteName = siteName;
            m_Address = address;
            m_Town = town;
            m_PostCode = postCode;
            m_Country = country;
            m_Ssid = ssid;
            m_SiteType = siteType;

        }

        /**
         * Leaves the other five fields null, so callers must null-check them.
         */
        private EntryForXml(String siteName, String ssid) {
            m_SiteName = siteName;

            m_Ssid = ssid;
            m_Address = null;
            m_Town = null;
            m_PostCode = null;
            m_Country = null;
            m_SiteType = null;
        }
    }

    @Override
    public EntryForXml readEntry(XmlPullParser xmlParser) {

        // XmlPullParser returns null for an absent attribute, so siteName and ssid may both be
        // null.
        String siteName = xmlParser.getAttributeValue(null, "sitename");


        String ssid = xmlParser.getAttributeValue(null, "ssid");


        return new EntryForXml(siteName,ssid);
    }

}
