package net.dorveria.netprotecter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only calls the superclass onCreate and sets no content view.
 */
public class Search extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
