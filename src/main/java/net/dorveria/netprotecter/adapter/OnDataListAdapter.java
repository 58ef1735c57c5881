/*
 * Reports how many real data items an adapter holds, excluding any footer row.
 */
package net.dorveria.netprotecter.adapter;

public interface OnDataListAdapter {
	long getDataCount();
}
