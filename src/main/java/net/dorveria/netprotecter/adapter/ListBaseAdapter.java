/*
 * Base list adapter that draws one shared footer row below the real data, saying either that more
 * can be loaded or that there is nothing more. Subclasses report their item count through
 * getDataCount. Any position at or beyond that count gets the footer, and getView here returns
 * null for real rows, so subclasses must draw those. More data is offered only when the count is a
 * nonzero exact multiple of COUNT_PER_PAGE. setTransfering swaps the footer's text for a progress
 * bar while a page loads.
 */
package net.dorveria.netprotecter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dorveria.netprotecter.R;
import net.dorveria.netprotecter.manager.ApplicationConstants;

public class ListBaseAdapter extends BaseAdapter implements OnDataListAdapter {
	protected LayoutInflater mInflater; 
	/**
	 * Inflated once, on first need, and reused for every footer position.
	 */
	protected View mMoreItemView = null;
	Context mContext;
	
	protected boolean transfering;
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rlt = null;
		long curDataCount = getDataCount();
		if (position >= curDataCount) {
			if (mMoreItemView == null) {
				try {
					mMoreItemView = mInflater.inflate(
							R.layout.more_list_item, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			TextView moreTextView = (TextView) mMoreItemView.findViewById(R.id.textViewMore);
			if(!isCanGetMore(curDataCount,ApplicationConstants.COUNT_PER_PAGE)) {
				moreTextView.setText(R.string.no_more);
			}
			else{
				moreTextView.setText(R.string.more_list_item);
				// Reapplies the loading state so that a newly inflated footer shows the progress
				// bar.
				if (transfering)
					setTransfering(transfering);
			}
			rlt = mMoreItemView;
		}
		return rlt;
	}
	
	public boolean isMoreItem(int index) {
		return index >= getDataCount();
	}
	/**
	 * Pages count from 1: with a page size of 20 and 40 items loaded, this gives 40 / 20 + 1 = 3.
	 */
	public int getNextPageIndex(){
		return (int)(getDataCount() / ApplicationConstants.COUNT_PER_PAGE)+1;
	}

	public boolean isCanGetMore(){
		long count=getDataCount();
		return isCanGetMore(count,ApplicationConstants.COUNT_PER_PAGE);
	}
	/**
	 * With a page size of 20: 40 items gives true, 45 gives false because a short last page means
	 * the end, and 0 gives false. A PerValue of zero makes the long modulo throw
	 * ArithmeticException.
	 */
	public boolean isCanGetMore(long Sum,long PerValue){	
    	if(Sum%PerValue==0&&Sum!=0)
    		return true;
    	else 
    		return false;
	}

	@Override
	public long getDataCount() {
		return 0;
	}
	
	public boolean isTransfering() {
		return transfering;
	}
	
	/**
	 * Before the footer exists, only the flag is stored; getView applies it when it next shows the
	 * "more" text.
	 */
	public void setTransfering(boolean transfering) {
		this.transfering = transfering;
		if (mMoreItemView != null) {
			TextView moreTextView = (TextView) mMoreItemView.findViewById(R.id.textViewMore);
			ProgressBar progress = (ProgressBar) mMoreItemView.findViewById(R.id.progressBarWait);
	        if (transfering) {
	        	moreTextView.setVisibility(View.GONE);
	        	progress.setVisibility(View.VISIBLE);
	        } else {
	        	progress.setVisibility(View.GONE);
	        	moreTextView.setVisibility(View.VISIBLE);
	        }
		}
	}
}
