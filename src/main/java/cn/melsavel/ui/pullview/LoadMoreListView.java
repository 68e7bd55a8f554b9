/*
 * Extends ListView with a footer row that starts loading the next page once the list is scrolled
 * to its last row. Scroll changes and touch releases both call tryAutoLoad, which uses
 * updateFooterVisibility to confirm the footer is the last visible item before loadMore sets the
 * footer to state 2 and calls the listener. The owner then calls finishLoading or setHasMoreData
 * to leave state 2. canPullDown tells an enclosing pull-to-refresh layout when the list sits at
 * its top.
 */
package cn.melsavel.ui.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements Pullable {

  private LoadMoreFooter footer;
  ListAdapter listAdapter;
  /**
   * Mirrors the footer's state so repeated setState calls are skipped; state 2 marks a load in
   * progress and blocks further loads.
   */
  int loadState = 1;
  OnFooterLoadListener loadListener; // 加载监听
  /**
   * False while a finger is down, so auto-load waits until the gesture ends.
   */
  private boolean touchDown = true;

  private boolean autoLoadEnabled = true;
  boolean hasMoreData = true;
  private int lastItemIndex = -1;

  public LoadMoreListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initFooter(context);
  }

  public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initFooter(context);
  }

  public LoadMoreListView(Context context) {
    super(context);
    initFooter(context);
  }

  /**
   * 自动加载
   */
  private void tryAutoLoad() {
    // Every condition must hold: the footer is showing at the bottom, a listener exists, no load
    // is running, no finger is down, auto-load is on, and more data remains.
    if (updateFooterVisibility() && loadListener != null
        && loadState != 2) {
      if (touchDown && autoLoadEnabled && hasMoreData) loadMore();
    }
  }

  private void setState(int state) {
    if (loadState != state) {
      loadState = state;
      footer.setState(loadState);
    }
  }

  private void initFooter(Context context) {
    footer = new LoadMoreFooter(context);
    footer.setOnClickListener(new LoadMoreClickListener(this));
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT);
    footer.setLayoutParams(layoutParams);
    // Added before any adapter is set, so getAdapter later returns ListView's header/footer
    // wrapper, whose count includes this footer.
    addFooterView(footer, null, false);
  }

  final void loadMore() {
    // The state changes before the callback, so a scroll triggered during onLoadMore already sees
    // state 2 and does not load twice.
    setState(2);
    loadListener.onLoadMore();
  }

  private boolean updateFooterVisibility() {
    // The first call only caches the adapter and returns false, so the first check can never start
    // a load.
    if (listAdapter == null) {
      listAdapter = getAdapter();
    } else {
      // The count includes the footer: with 10 data rows the count is 11 and lastItemIndex is 10,
      // so an index of 0 means only the footer exists.
      lastItemIndex = listAdapter.getCount() - 1;

      if (lastItemIndex == 0) {
        footer.setVisibility(View.GONE);
        return false;
      }

      if (getLastVisiblePosition() == lastItemIndex && !canPullDown()) {
        footer.setVisibility(View.VISIBLE);
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean canPullDown() {
    // With only the footer present the list counts as always at its top.
    if (lastItemIndex != 0) {
      if (getFirstVisiblePosition() == 0
          && getChildAt(0) != null && getChildAt(0).getTop() >= 0) {
        return true;
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean canPullUp() {
    // Pulling up is left to the footer's auto-load rather than the enclosing layout.
    return false;
  }

  /**
   * 启用或禁用自动加载更多
   */
  public void enableAutoLoad(boolean enabled) {
    autoLoadEnabled = enabled;
  }

  public void finishLoading() {
    setState(1);
  }

  /**
   * 获取是否还有下一页,若没有下一页则不刷新
   */
  public boolean isHasMoreData() {
    return hasMoreData;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    tryAutoLoad();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {

      case MotionEvent.ACTION_DOWN:
        touchDown = false;
        // Compares the last visible child with the footer; state 5 is set only when the footer is
        // off screen, more data exists and no load is running.
        if (!(getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) == footer)
            && hasMoreData && loadState != 2) {
          setState(5);
        }
        break;

      case MotionEvent.ACTION_UP:
        touchDown = true;
        tryAutoLoad();
        break;
    }

    return super.onTouchEvent(event);
  }

  public void setFooterBackgroundColor(int color) {
    footer.setBackgroundColor(color);
  }

  public void setFooterHeight(int footerHeight) {
    footer.setFooterHeight(footerHeight);
  }

  public void setFooterProgressBarSize(int size) {
    footer.setProgressBarSize(size);
  }

  public void setFooterProgressBarSize(int width, int height) {
    footer.setProgressBarSize(width, height);
  }

  public void setFooterProgressDrawable(Drawable drawable) {
    footer.setIndeterminateDrawable(drawable);
  }

  public void setFooterTextColor(int color) {
    footer.setTextColor(color);
  }

  public void setFooterTextSize(int size) {
    footer.setTextSize(size);
  }

  public void setHasMoreData(boolean hasMoreData) {
    this.hasMoreData = hasMoreData;
    // false moves the footer to state 3, true resets it to 1.
    if (!hasMoreData) setState(3);
    else setState(1);
  }

  public void setLoading() {
    setState(2);
  }

  /**
   * 设置加载更多项是否可见
   */
  public void setLoadmoreVisible(boolean visible) {
    if (visible) {
      // Re-adds the footer only when none is attached, so repeated calls do not add duplicates.
      if (getFooterViewsCount() == 0) addFooterView(footer, null, false);
    } else removeFooterView(footer);
  }

  public void setOnLoadListener(OnFooterLoadListener onLoadListener) {
    this.loadListener = onLoadListener;
  }

}
