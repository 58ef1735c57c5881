package net.dorveria.netprotecter.manager;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Adds per-uid counters to Robolectric's TrafficStats shadow (whose device-wide setters still
 * apply): UIDS maps a uid to {rx, tx}; an unknown uid reads UNSUPPORTED. Tests clear UIDS.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
	/**
	 * Concurrent, because the service's counting threads read it while the test thread writes it.
	 */
	public static final Map<Integer, long[]> UIDS = new ConcurrentHashMap<>();

	@Implementation
	protected static long getUidRxBytes(int uid) {
		long[] c = UIDS.get(uid);
		// c[0] holds rx and c[1] holds tx.
		return c == null ? TrafficStats.UNSUPPORTED : c[0];
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		long[] c = UIDS.get(uid);
		return c == null ? TrafficStats.UNSUPPORTED : c[1];
	}
}
