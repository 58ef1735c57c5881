package net.dorveria.netprotecter.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted method is called when wheel view is scrolled by the user and starts moving.
 * <p>The onScrollingFinished method is called when wheel stops moving and finishes at the value.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
