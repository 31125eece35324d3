/*
 * Checks that YoutubeParser.createFeed turns a media RSS feed, read through a file URL, into one
 * YoutubeVideo per media:group, and that a truncated or missing file yields only what could be
 * read. The feed helper writes the XML to a temporary UTF-8 file and passes its URL and the
 * Robolectric application to a new parser, so each case is parsed from disk through a URL.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.util.YoutubeParser.YoutubeVideo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class YoutubeParserTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneVideoPerGroupRankedByKeywords() throws Exception {
        // The first group has three thumbnails and two players; the assertions expect the first
        // 90-pixel thumbnail (a.jpg, not the 360-pixel big.jpg nor the later b.jpg) and the first
        // player URL.
        List<YoutubeVideo> videos = feed("<feed xmlns:media='http://search.yahoo.com/mrss/'><entry><media:group>"
                + "<media:title>Log in</media:title><media:keywords>Android, Fon</media:keywords>"
                + "<media:thumbnail url='http://i.example/big.jpg' height='360'/><media:thumbnail url='http://i.example/a.jpg' height='90'/>"
                + "<media:thumbnail url='http://i.example/b.jpg' height='90'/>"
                + "<media:player url='http://v.example/a'/><media:player url='http://v.example/b'/></media:group></entry>"
                + "<entry><media:group><media:title>Wi-Fi &amp; fonts</media:title><media:keywords>fonts</media:keywords></media:group></entry>"
                + "<entry><media:group><media:keywords>wifi</media:keywords><media:thumbnail url='bad' height='90'/></media:group></entry></feed>");
        assertEquals(3, videos.size());
        YoutubeVideo login = videos.get(0);
        assertEquals("Log in", login.title);
        assertEquals(new URL("http://i.example/a.jpg"), login.thumbnailUrl);
        assertEquals(new URL("http://v.example/a"), login.url);
        assertEquals(1, login.priority);
        // The &amp; entity in the source title must come back decoded as a plain ampersand.
        assertEquals("Wi-Fi & fonts", videos.get(1).title);
        assertEquals(2, videos.get(1).priority);
        // A group with no media:title gives an empty title rather than null, and the thumbnail url
        // 'bad', which is not a valid URL, leaves thumbnailUrl null without dropping the video.
        assertEquals("", videos.get(2).title);
        assertNull(videos.get(2).thumbnailUrl);
        assertEquals(3, videos.get(2).priority);
    }

    @Test
    public void brokenOrMissingFeedGivesTheGroupsReadSoFar() throws Exception {
        // The second group never closes, so parsing fails partway; the first complete group must
        // still be returned and no exception may escape.
        List<YoutubeVideo> videos = feed("<feed><media:group><media:title>One</media:title></media:group><media:group><media:title>Two");
        assertEquals(1, videos.size());
        assertEquals("One", videos.get(0).title);
        // An unreadable URL must give an empty list, not an exception.
        assertTrue(new YoutubeParser().createFeed(app, new File("/nonexistent/feed.xml").toURI().toURL()).isEmpty());
    }

    private List<YoutubeVideo> feed(String xml) throws Exception {
        File f = File.createTempFile("feed", ".xml");
        // Removed when the JVM exits, so repeated runs leave no temporary feeds behind.
        f.deleteOnExit();
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return new YoutubeParser().createFeed(app, f.toURI().toURL());
    }
}
