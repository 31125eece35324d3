/*
 * Checks that creating Splash installs a default uncaught-exception handler. The handler logs the
 * crash under the tag "Uncaught Exception" at error level, with the cause's text as the message
 * and the crash as throwable, and then passes the crash to the handler that was the default
 * before. The test installs a recording handler first so that it becomes the earlier handler, and
 * restores the original default in a finally.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class OmnitureExceptionHandlerTest extends AppTest {

    @Test
    public void splashLogsACrashThenHandsItToTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passed = new ArrayList<>();
        // Set before Splash is created, so Splash's handler keeps this one as the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        RuntimeException crash = new RuntimeException("crash", new IllegalStateException("cause"));
        try {
            Robolectric.buildActivity(Splash.class).create();
            // The thread's throw reaches the default handler; join waits until it has run.
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(crash), passed);
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Uncaught Exception").get(0);
        assertEquals(Log.ERROR, logged.type);
        // The message is the cause's toString, not the crash's own.
        assertEquals("java.lang.IllegalStateException: cause", logged.msg);
        assertSame(crash, logged.throwable);
    }
}
