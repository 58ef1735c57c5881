/*
 * Checks that getShowResult prints byte counts below 1024 as whole bytes with "B", and anything
 * larger in the largest unit it fills (K, M or G) with one decimal.
 */
package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XgEngineTest {

	@Test
	public void showResultTakesTheLargestWholeUnit() {
		XgEngine engine = XgEngine.getInstance();
		long k = 1024, m = k * k, g = m * k;
		// For example, m-1 = 1048575 bytes is below 1 M, and 1048575/1024 rounds to 1024.0, so it
		// shows as "1024.0K".
		long[] values = { 0, k - 1, k, k + k / 2, m - 1, m, 5 * m / 2, g - 1, g, 3 * g + g / 2 };
		String[] shown = { "0B", "1023B", "1.0K", "1.5K", "1024.0K", "1.0M", "2.5M", "1024.0M",
				"1.0G", "3.5G" };
		for (int i = 0; i < values.length; i++) {
			assertEquals("bytes " + values[i], shown[i], engine.getShowResult(values[i]));
		}
	}
}
