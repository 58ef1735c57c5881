package net.dorveria.netprotecter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

/**
 * Activity that saves a search's query as a recent suggestion and finishes; it sets no content
 * view.
 */
public class Search extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			new SearchRecentSuggestions(this, MySearchSuggestion.AUTORITY, MySearchSuggestion.MODE)
					.saveRecentQuery(query, null);
		}
		finish();
	}
}
