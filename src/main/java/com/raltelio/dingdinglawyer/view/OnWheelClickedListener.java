package com.raltelio.dingdinglawyer.view;

/**
 * Interface for listener that will be called when user click to wheel item in scrolling state
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
