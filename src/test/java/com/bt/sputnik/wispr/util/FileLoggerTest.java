/*
 * Checks that FileLogger writes only messages logged while it is enabled, to one
 * btquickconnect-*.txt file in external storage, each line as date and time, tag and message.
 */
package com.bt.sputnik.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FileLoggerTest extends AppTest {

    @Test
    public void writesToExternalStorageOnlyWhileEnabled() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        FileLogger.i("T", "before");
        FileLogger.setEnabled(true);
        FileLogger.i("T", "one");
        FileLogger.setEnabled(false);
        FileLogger.d("T", "after");
        File[] logs = dir.listFiles((d, name) -> name.startsWith("btquickconnect-") && name.endsWith(".txt"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        // matches covers the whole text, so "before" and "after" must be absent and the single
        // line must be "yyyy-MM-dd HH:mm:ss T: one" ending in a newline.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d T: one\n"));
    }
}
