/*
 * Checks that values the engine sets on AceProvider can be read back by another app through a
 * ContentResolver query on racing_data. The row for an id holds its id, int, float and string in
 * columns 0 to 3. Values are readable only while the provider is enabled. Any query outside one
 * exact form returns null.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AceProviderTest {
	private static final Uri RACING = Uri.parse("content://com.netease.game.aceprovider/racing_data");

	private Cursor query(ContentResolver resolver, Uri uri, String selection, String... args) {
		return resolver.query(uri, null, selection, args, null);
	}

	@Test
	public void engineWritesValuesThatAnotherAppReadsBack() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Android creates the provider from the manifest; the engine then reaches it through getInstance().
		assertNull(query(resolver, RACING, "_id=?", "4"));
		AceProvider provider = AceProvider.getInstance();
		assertNotNull(provider);
		provider.initialize();
		// This value is written while the provider is disabled; the cursor later shows 44, set
		// after enabling.
		provider.SetAceIntValue(4, 40);
		provider.SetAceProviderEnable(true);
		provider.SetAceIntValue(4, 44);
		provider.SetAceFloatValue(4, 4.5f);
		provider.SetAceStringValue(4, "lap");
		provider.NotifyAceChange();

		Cursor c = query(resolver, RACING, "_id=?", "4");
		assertTrue(c.moveToNext());
		assertEquals(4, c.getInt(0));
		assertEquals(44, c.getInt(1));
		assertEquals(4.5f, c.getFloat(2), 0f);
		assertEquals("lap", c.getString(3));
		c.close();

		// Only the racing_data uri and the single id selection with a numeric argument are served.
		assertNull(query(resolver, Uri.parse("content://com.netease.game.aceprovider/other"), "_id=?", "4"));
		assertNull(query(resolver, RACING, "_id>?", "4"));
		assertNull(query(resolver, RACING, "_id=?", "4 or 1=1"));
		assertNull(query(resolver, RACING, "_id=?", "4", "5"));
		assertNull(resolver.query(RACING, new String[] {"sqlite_master"}, "_id=?", new String[] {"4"}, null));

		// Disabling hides the row again.
		provider.SetAceProviderEnable(false);
		assertNull(query(resolver, RACING, "_id=?", "4"));
	}
}
