/*
 * Provides recent search suggestions under AUTORITY, recording past queries
 * (DATABASE_MODE_QUERIES) as suggestions.
 */
package net.dorveria.netprotecter;

import android.content.SearchRecentSuggestionsProvider;

public class MySearchSuggestion extends SearchRecentSuggestionsProvider {
	final static String AUTORITY = "sample.search.autority";
	final static int MODE = DATABASE_MODE_QUERIES;
	
	public MySearchSuggestion() {
		setupSuggestions(AUTORITY,MODE);
	}

}
