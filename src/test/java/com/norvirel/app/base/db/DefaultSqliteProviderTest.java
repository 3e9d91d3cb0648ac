/*
 * Opens a fresh DefaultSqliteProvider under Robolectric and checks, through sqlite_master, that
 * exactly the six app tables exist, then that closeDb clears the database handle.
 */
package com.norvirel.app.base.db;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSqliteProviderTest {
    @Test
    public void freshDatabaseHasTheSixTables() {
        DefaultSqliteProvider provider = new DefaultSqliteProvider(RuntimeEnvironment.getApplication());
        // android_metadata and sqlite_sequence are Android and SQLite bookkeeping tables and are
        // excluded. ORDER BY fixes the order to match the expected list.
        Cursor c = provider.getDataBase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        assertEquals(Arrays.asList("Audio_Record", "City_Code", "Location_Record", "Photo_Record",
                "Vedio_Record", "Word_Record"), names);
        provider.closeDb();
        // After closeDb, getDataBase gives null.
        assertNull(provider.getDataBase());
    }
}
