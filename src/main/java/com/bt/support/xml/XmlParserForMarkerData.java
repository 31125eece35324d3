/*
 * Reads one map marker from the current element's attributes: latitude, longitude, uid, an
 * optional integer marker value and a dataset name. These are packed into an immutable inner
 * EntryForXml.
 */
package com.bt.support.xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserForMarkerData extends XmlParserManager<XmlParserForMarkerData.EntryForXml>{


    public class EntryForXml{

        public final float m_Lat;
        public final float m_Lng;
        public final String m_Uid;
        public final int m_DynamicMarkervalue;
        public final String m_DataSet;

        private EntryForXml(float lat, float lng, String uid, int dynamicMarkervalue, String dataSet) {
            m_Lat = lat;
            m_Lng = lng;
            m_Uid = uid;
            m_DynamicMarkervalue = dynamicMarkervalue;
            m_DataSet = dataSet;
        }
    }

    @Override
    public EntryForXml readEntry(XmlPullParser xmlParser) {
        // Coordinates are required: a missing lat or lng makes parseFloat throw
        // NullPointerException, and non-numeric text makes it throw NumberFormatException.
        float lat = Float.parseFloat(xmlParser.getAttributeValue(null, "lat"));
        float lng = Float.parseFloat(xmlParser.getAttributeValue(null, "lng"));
        String uid = xmlParser.getAttributeValue(null, "uid");


        // Defaults to 0 when the attribute is absent or empty.
        int dynamicMarkerValue = 0;
        String dynamicMarkerValueStr = xmlParser.getAttributeValue(null, "dynamicMarkerValue");
        // parseInt accepts whole numbers only, so "3" gives 3, but "2.5" throws
        // NumberFormatException.
        if (dynamicMarkerValueStr != null && !dynamicMarkerValueStr.isEmpty()) dynamicMarkerValue = Integer.parseInt(dynamicMarkerValueStr);
        // Stays null when the dataset attribute is absent.
        String dataSet = xmlParser.getAttributeValue(null, "dataset");


        return new EntryForXml(lat, lng, uid, dynamicMarkerValue, dataSet);
    }

}
