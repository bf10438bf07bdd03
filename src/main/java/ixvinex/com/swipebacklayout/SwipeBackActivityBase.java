package ixvinex.com.swipebacklayout;

/**
 * Contract for activities that host a SwipeBackLayout and can switch swipe-to-finish on or off.
 */
public interface SwipeBackActivityBase {
    public SwipeBackLayout getSwipeBackLayout();
    
    public void setSwipeBackEnable(boolean isEnable);
    
    public void scrollToFinishActivity();
}
