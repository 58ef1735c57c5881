/*
 * Runs two searches through the Search activity and reads them back from the MySearchSuggestion
 * provider as suggestions for their common prefix "da".
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySearchSuggestionTest {

	/** What the search box asks the provider for while the user types. */
	private static Set<String> suggestions(Context ctx, String typed) {
		// A set, so the order and any duplicates of the cursor rows do not matter.
		Set<String> found = new HashSet<String>();
		Cursor c = ctx.getContentResolver().query(
				Uri.parse("content://" + MySearchSuggestion.AUTORITY + "/"
						+ SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { typed }, null);
		while (c.moveToNext()) {
			// Collects the SUGGEST_COLUMN_TEXT_1 value of each row.
			found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		c.close();
		return found;
	}

	private static void search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		// The activity must finish right after handling the query.
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchesComeBackAsSuggestionsForTheirSharedPrefix() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		search("data plan");
		search("daily limit");
		// the queries are saved on a worker thread
		for (int i = 0; i < 100 && suggestions(ctx, "da").size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(new HashSet<String>(Arrays.asList("data plan", "daily limit")),
				suggestions(ctx, "da"));
	}
}
