package net.dorveria.netprotecter.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys and values are kept as two lists matched by index. Only add() keeps them the same length.
 */
public class XgCategorySeries {
	private String title;
	private List<String> keys;
	private List<Double> values;

	public XgCategorySeries(String title) {
		keys = new ArrayList<String>();
		values = new ArrayList<Double>();
		this.title = title;
	}

	/** Return the category series title. */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Return the keys of the category series. */
	public List<String> getKeys() {
		return keys;
	}

	public void addKeys(String keyName) {
		keys.add(keyName);
	}

	/** Return the values of the category series. */
	public List getValues() {
		return values;
	}

	public void addValues(Double value) {
		values.add(value);
	}

	public void add(String keyName, Double value) {
		addKeys(keyName);
		addValues(value);
	}
}
