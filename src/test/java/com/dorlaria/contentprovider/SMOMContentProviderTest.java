/*
 * Exercises the SMOM content provider through the application's ContentResolver, the way another
 * app would reach it, on the context table at the CONTEXT URI. Rows are key/value pairs and keys
 * are unique. Inserting a key that already exists replaces its value and returns that row's URI. A
 * row URI, which is CONTEXT plus an id segment, can be used to delete a row. Insert and query on a
 * row URI throw IllegalArgumentException, and an insert without a key throws SQLException.
 */
package com.dorlaria.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.dorlaria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform context as another app sees it: key/value rows behind the provider's authority. */
@RunWith(RobolectricTestRunner.class)
public class SMOMContentProviderTest {

    /**
     * This is the collection URI. Appending a path segment such as "1" gives a row URI, which the
     * provider treats differently.
     */
    private static final Uri CONTEXT = Uri.parse("content://com.renlero.vplus.context.SMOMContentProvider/context");
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds one row from the two columns the provider stores, "key" and "value".
     */
    private static ContentValues row(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    /**
     * Looks up a single key through a bound selection argument. It returns that row's value, or
     * null when no row matches. The cursor is closed in finally even if reading it throws.
     */
    private String read(String key) {
        Cursor cursor = resolver.query(CONTEXT, null, "key=?", new String[]{key}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void insertQueryUpdateDelete() {
        resolver.insert(CONTEXT, row("Ticket", "t1"));
        resolver.insert(CONTEXT, row("groupId", "7"));
        // A second insert of "Ticket" replaces t1 instead of adding a row, so the table holds two
        // rows rather than three.
        resolver.insert(CONTEXT, row("Ticket", "t2"));
        assertEquals("t2", read("Ticket"));
        Cursor all = resolver.query(CONTEXT, null, null, null, null);
        assertEquals(2, all.getCount());
        all.close();

        // Update reports exactly one changed row, and afterwards groupId reads back as the new
        // value.
        assertEquals(1, resolver.update(CONTEXT, row("groupId", "8"), "groupId", null));
        assertEquals("8", read("groupId"));

        // Deleting by key removes only that row; groupId is still there afterwards.
        assertEquals(1, resolver.delete(CONTEXT, "key=?", new String[]{"Ticket"}));
        assertNull(read("Ticket"));
        assertEquals("8", read("groupId"));
    }

    @Test
    public void rowUriNamesOneRow() {
        resolver.insert(CONTEXT, row("groupId", "7"));
        // The returned row URI is kept so the later insert and the delete can be compared against
        // it.
        Uri ticket = resolver.insert(CONTEXT, row("Ticket", "t1"));
        // Storing a key again answers that key's row.
        assertEquals(ticket, resolver.insert(CONTEXT, row("Ticket", "t2")));
        // Deleting through the row URI needs no selection and removes exactly one row, leaving the
        // other key intact.
        assertEquals(1, resolver.delete(ticket, null, null));
        assertNull(read("Ticket"));
        assertEquals("7", read("groupId"));
    }

    @Test
    public void rejectsRowsWithoutKeyAndOtherPaths() {
        try {
            // A row with no "key" column is refused with SQLException rather than stored under an
            // empty key.
            resolver.insert(CONTEXT, new ContentValues());
            fail("a row without key was stored");
        } catch (SQLException expected) {
        }
        try {
            // Row URIs are accepted only for delete. Insert and query on a row URI both throw
            // IllegalArgumentException.
            resolver.insert(Uri.withAppendedPath(CONTEXT, "1"), row("a", "b"));
            fail("insert into a row uri");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(Uri.withAppendedPath(CONTEXT, "1"), null, null, null, null);
            fail("query of a row uri");
        } catch (IllegalArgumentException expected) {
        }
    }
}
