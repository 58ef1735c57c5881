/*
 * Checks DataSupport, the database handle that the XgEngine singleton hands out after
 * InitDataSupport on the Robolectric application. Rows go in through insertNow and are read back
 * with selectNewest and selectOldest. The tests cover the range bounds, rows that carry a Wi-Fi
 * SSID, the bulk subtraction done by updatePatchData, and how calls wait on the engine's mutex.
 * Each test initialises the engine again before it takes the DataSupport.
 */
package net.dorveria.netprotecter.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import java.util.List;

import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSupportTest {
	/**
	 * T is a fixed base time in milliseconds and H is one hour (3,600,000 ms), so every row sits
	 * at T plus a whole number of hours.
	 */
	private static final long T = 1700000000000L;
	private static final long H = 3600000L;

	private static void insert(DataSupport db, String app, long ltime, long gprsrx, String ssid) {
		NetFlowModel m = new NetFlowModel();
		m.setProcessName(app);
		m.setGprsrx(gprsrx);
		m.setWifissid(ssid);
		// insertNow takes the row's time key as a separate argument rather than reading it from
		// the model.
		db.insertNow(m, ltime);
	}

	/**
	 * Requires the query to return exactly one row, then checks that row's time key and gprsrx.
	 */
	private static void assertOne(List<NetFlowModel> rows, long ltime, long gprsrx) {
		assertEquals(1, rows.size());
		assertEquals(ltime, rows.get(0).getLtime());
		assertEquals(gprsrx, rows.get(0).getGprsrx());
	}

	@Test
	public void newestAndOldestInARangeIncludeBothBoundsAndSkipWifiSsidRows() {
		XgEngine engine = XgEngine.getInstance();
		engine.InitDataSupport(RuntimeEnvironment.getApplication());
		DataSupport db = engine.getMinsert();
		for (int i = 0; i < 4; i++) {
			// App "a" gets rows at T, T+H, T+2H and T+3H with gprsrx 10, 20, 30 and 40, all with
			// an empty SSID.
			insert(db, "a", T + i * H, 10 * (i + 1), "");
		}
		// per-network copies at the same hour end, and another app's rows
		insert(db, "a", T + H, 999, "HomeNet");
		insert(db, "a", T + 2 * H, 888, "HomeNet");
		insert(db, "b", T + 2 * H, 555, "");
		insert(db, "b", T + 5 * H, 556, "");

		// The upper bound is inclusive, so T+2H (30) is returned; the HomeNet row at the same time
		// (888) is not, because rows with an SSID are left out.
		assertOne(db.selectNewest("a", T, T + 2 * H), T + 2 * H, 30);
		// The lower bound is inclusive too: the oldest row in [T+H, T+3H] is T+H with 20, not
		// HomeNet's 999.
		assertOne(db.selectOldest("a", T + H, T + 3 * H), T + H, 20);
		assertOne(db.selectNewest("a", T + 3 * H, T + 3 * H), T + 3 * H, 40);
		assertOne(db.selectOldest("a", T - H, T + 5 * H), T, 10);
		// App "a" has nothing at T+4H or later; b's row at T+5H belongs to another app and so does
		// not count.
		assertTrue(db.selectNewest("a", T + 4 * H, T + 6 * H).isEmpty());
		assertTrue(db.selectOldest("a", T - 2 * H, T - H).isEmpty());
	}

	@Test
	public void patchLowersEveryRowOfTheAppsPastTheLimitOnly() {
		XgEngine engine = XgEngine.getInstance();
		engine.InitDataSupport(RuntimeEnvironment.getApplication());
		DataSupport db = engine.getMinsert();
		insert(db, "a", T, 50, "");
		insert(db, "a", T + H, 700, "");
		insert(db, "b", T + H, 300, "");

		// Every gprsrx of app "a" drops by 500 because one of its rows (700) is past the limit:
		// 700 becomes 200 and 50 becomes -450. App b's only row (300) is below the limit and stays
		// as it is.
		db.updatePatchData(500);
		assertOne(db.selectNewest("a", T + H, T + H), T + H, 200);
		assertOne(db.selectOldest("a", T, T), T, -450);
		assertOne(db.selectNewest("b", T + H, T + H), T + H, 300);
	}

	@Test
	public void callsWaitForTheEngineLockAndAFailedWriteFreesIt() throws Exception {
		final XgEngine engine = XgEngine.getInstance();
		engine.InitDataSupport(RuntimeEnvironment.getApplication());
		final DataSupport db = engine.getMinsert();
		// The test thread holds the engine's mutex, so the reader thread has to block inside
		// selectNewest.
		engine.getMutex().lock();
		Thread reader = new Thread(() -> db.selectNewest("a", T, T + H));
		reader.start();
		// If the reader is still alive after 300 ms, it is waiting on the lock rather than running
		// slowly.
		reader.join(300);
		assertTrue("waits while the lock is held", reader.isAlive());
		engine.getMutex().unlock();
		reader.join(5000);
		assertFalse(reader.isAlive());

		// With the table dropped, insertDayData must throw android.database.SQLException.
		db.DropTable();
		try {
			db.insertDayData(new NetFlowModel(), T);
			fail("no table to write to");
		} catch (SQLException expected) {
		}
		// A separate thread takes and releases the mutex; if the failed write had left the lock
		// held, this thread would still be alive after 5 s.
		Thread next = new Thread(() -> {
			engine.getMutex().lock();
			engine.getMutex().unlock();
		});
		next.start();
		next.join(5000);
		boolean stuck = next.isAlive();
		engine.getMutex().unlock(); // so that a failure here does not hang the tests after it
		assertFalse("the lock is free again", stuck);
	}
}
