/*
 * Checks the two chart screens. XYChartBuilder must put a single chart view in its container.
 * NetFlowBarChart must start the achartengine GraphicalActivity with a two-series, 32-day dataset
 * built from one app's saved daily rows. The bar test writes one daily row two days back and reads
 * the dataset and renderer straight from the started Intent.
 */
package net.dorveria.netprotecter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.achartengine.GraphicalActivity;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dorveria.netprotecter.R;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {

	@Test
	public void xyChartBuilderOpensWithItsChartView() {
		XYChartBuilder builder = Robolectric.buildActivity(XYChartBuilder.class).setup().get();
		ViewGroup chart = builder.findViewById(R.id.chart);
		assertEquals(1, chart.getChildCount());
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
	}

	@Test
	public void netFlowBarChartStartsTheChartWithWifiAndMobileSeriesOf32Days() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		XgEngine engine = XgEngine.getInstance();
		engine.InitDataSupport(from);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -2);
		// The "MM-dd" tail of this key is what the renderer labels show.
		String key = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		NetFlowModel row = new NetFlowModel();
		row.setProcessName("com.test.app");
		row.setGprsrx(100);
		row.setGprstx(20);
		row.setWifirx(3000);
		row.setWifitx(4);
		// Stamped at midday, so the row lies well inside that day.
		engine.insertDayData(row, TimeUtil.getDateStampFromString(key) + ApplicationConstants.ONEDAYSTAMP / 2);

		// Started from a plain activity, so the Intent it launches can be read from that
		// activity's shadow.
		NetFlowBarChart.startActivity(from, "Test", "com.test.app");

		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.test.app", intent.getStringExtra("strLongAppName"));
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) intent.getSerializableExtra("dataset");
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) intent.getSerializableExtra("renderer");
		assertEquals(2, dataset.getSeriesCount());
		// Series 0 is Wi-Fi and series 1 is mobile.
		XYSeries wifi = dataset.getSeriesAt(0), gprs = dataset.getSeriesAt(1);
		assertEquals("WIFI", wifi.getTitle());
		assertEquals("GPRS", gprs.getTitle());
		assertEquals(32, wifi.getItemCount());
		assertEquals(32, gprs.getItemCount());
		// bar i carries the label at i + 0.5; only the saved day has traffic
		int saved = -1;
		for (Map.Entry<Double, String> label : renderer.getTextLabels().entrySet()) {
			if (label.getValue().equals(key.substring(5))) {
				// A label at 29.5, for example, marks bar 29.
				saved = (int) (label.getKey() - 0.5);
			}
		}
		assertTrue(saved >= 0);
		for (int i = 0; i < 32; i++) {
			// Each bar sums receive and send: mobile 100 + 20 = 120 and Wi-Fi 3000 + 4 = 3004.
			assertEquals(i == saved ? 120 : 0, gprs.getY(i), 0);
			assertEquals(i == saved ? 3004 : 0, wifi.getY(i), 0);
		}
	}
}
