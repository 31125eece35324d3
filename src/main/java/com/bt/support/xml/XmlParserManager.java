package com.bt.support.xml;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class XmlParserManager<T> {

    private static final String TAG = XmlParserManager.class.getName();

    /**
     * Builds one entry from the parser positioned on an entry's start tag.
     */
    public abstract T readEntry(XmlPullParser xmlParser);

    /**
     * Returns the entries read at each entryTag start tag inside a listTag element, or anywhere
     * when listTag is empty. A null stream gives no entries, an entry whose reading throws is left
     * out, and a document that fails to parse keeps the entries read before the failure.
     */
    public List<T> parse(InputStream in, String listTag, String entryTag) {
        List<T> entries = new ArrayList<T>();
        if (in == null) {
            return entries;
        }
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(in, null);
            int openLists = 0;
            for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equals(listTag)) {
                        openLists++;
                    } else if (xmlParser.getName().equals(entryTag) && (listTag.isEmpty() || openLists > 0)) {
                        try {
                            T entry = readEntry(xmlParser);
                            if (entry != null) {
                                entries.add(entry);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Skipping an entry that could not be read: " + e);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && xmlParser.getName().equals(listTag)) {
                    openLists--;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse the stream: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return entries;
    }
}
