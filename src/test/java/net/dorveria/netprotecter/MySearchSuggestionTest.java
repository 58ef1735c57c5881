package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySearchSuggestionTest {

	private static List<String> queries(Context ctx) {
		List<String> found = new ArrayList<String>();
		Cursor c = ctx.getContentResolver().query(
				Uri.parse("content://" + MySearchSuggestion.AUTORITY + "/suggestions"),
				SearchRecentSuggestions.QUERIES_PROJECTION_1LINE, null, null, null);
		while (c.moveToNext()) {
			found.add(c.getString(SearchRecentSuggestions.QUERIES_PROJECTION_QUERY_INDEX));
		}
		c.close();
		return found;
	}

	@Test
	public void savedQueryComesBackFromTheProvider() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		new SearchRecentSuggestions(ctx, MySearchSuggestion.AUTORITY, MySearchSuggestion.MODE)
				.saveRecentQuery("wifi traffic", null);
		// the query is saved on a worker thread
		for (int i = 0; i < 100 && queries(ctx).isEmpty(); i++) {
			Thread.sleep(50);
		}
		List<String> expected = new ArrayList<String>();
		expected.add("wifi traffic");
		assertEquals(expected, queries(ctx));
	}
}
