/*
 * Checks SQLiteAdapter before the bundled database exists: getDBVersion returns an empty string
 * and logs that the table is missing, checkTableExists is false and a hotspot lookup is empty.
 * After DataBaseWrapper creates the database, deleteAll reports nine deleted rows, after which the
 * version reads as empty again.
 */
package com.bt.mnie.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bt.mnie.test.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SQLiteAdapterTest extends AppTest {

    @Test
    public void withoutWifidataOrItsVersionRowThereIsNoVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteAdapter db = new SQLiteAdapter(app);
        assertEquals("", db.getDBVersion());
        assertTrue(ShadowLog.getLogsForTag(SQLiteAdapter.TAG).stream().anyMatch(l -> l.msg.contains("table doesn't exist")));
        db.openToRead();
        assertFalse(db.checkTableExists());
        assertTrue(db.getWifiDetails("Hotspot-GIS").isEmpty());
        db.close();

        DataBaseWrapper.getInstance(app).createDataBase();
        db.openToWrite();
        assertEquals(9, db.deleteAll());
        db.close();
        // Clearing the table also removes the version row, so the version falls back to an empty
        // string.
        assertEquals("", db.getDBVersion());
    }
}
