/*
 * Lays out a refresh header above one content view and shifts both down by pullDownY while the
 * user drags. dispatchTouchEvent grows pullDownY only when the content, which must implement
 * Pullable, reports canPullDown. Passing refreshThreshold moves the header from INIT to
 * RELEASE_TO_REFRESH, and releasing there enters REFRESHING and calls the listener. After every
 * release the PullTimer, driven through the shared handler, is started to move pullDownY, and
 * onLayout repositions both views from that value on each pass.
 */
package cn.melsavel.ui.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (!initialized) {
      // The header is added in the constructor at index 0, so the first child from the layout XML
      // lands at index 1 and becomes the content.
      contentView = getChildAt(1);
      initialized = true;
      // The threshold equals the height of the header's first child, replacing the default of 200.
      refreshThreshold = header.getChildAt(0).getMeasuredHeight(); // 获取刷新的阈值
    }

    // The header sits directly above the content, its bottom edge at pullDownY, so it is hidden
    // when pullDownY is 0.
    header.layout(0, (int) pullDownY - header.getMeasuredHeight(),
        header.getMeasuredWidth(), (int) pullDownY);
    contentView.layout(0, (int) pullDownY,
        contentView.getMeasuredWidth(), (int) pullDownY
            + contentView.getMeasuredHeight());
  }

  private static final int INTERVAL = 5;
  private Context context;
  /* 下拉头 */
  private RefeshHeader header;

  /* 启动头演示状态 */
  public static final int INIT = 0;
  public static final int RELEASE_TO_REFRESH = 1; // 释放刷新
  public static final int REFRESHING = 2; // 刷新中
  public static final int DONE = 3; // 刷新完毕
  public static final int STATE_SUCCEED = 4; // 获取数据成功
  public static final int STATE_FAIL = 5; // 获取数据失败
  private float downY;
  private float lastY;
  /**
   * Divides finger movement to give drag resistance; recomputed on every move.
   */
  private float dragRatio = 2;
  public float MOVE_SPEED = 8;
  /* 状态改变 */
  int headerState = INIT;
  public float pullDownY = 0; // 下拉距离

  private int moveState; // 移动状态

  PullTimer scroller;

  /** 刷新阈值 */
  float refreshThreshold = 200;

  private OnHeaderRefreshListener refreshListener;
  private View contentView;

  private boolean initialized = false;
  Handler handler = new PullRefreshHandler(this);

  /** 刷新完成之前下拉的话刷新完后直接刷第二次 */
  boolean refreshPending = false;

  public PullToRefreshLayout(Context context) {
    super(context);
    initView(context);
  }

  public PullToRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  final void startAutoScroll() {
    scroller.scheduleTask(INTERVAL);
  }

  void setState(int state) {
    if (headerState != state) {
      header.setState(state);
      headerState = state;
    }
  }

  private void initView(Context context) {
    this.context = context;
    header = new RefeshHeader(this.context);
    addView(header);
    scroller = new PullTimer(handler);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = e.getY();
        lastY = downY;
        scroller.cancelTask();
        // A new gesture stops any running return animation, so the finger takes over from the
        // current offset.
        moveState = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (moveState == 0) {
          if (((Pullable) contentView).canPullDown()) {
            pullDownY += (e.getY() - lastY) / dragRatio;
            // On upward moves the full delta is subtracted as well as the scaled one, so the
            // header collapses faster than it opens.
            if (e.getY() - lastY < 0) pullDownY += e.getY() - lastY;
            if (pullDownY < 0) pullDownY = 0;
            if (pullDownY > this.getMeasuredHeight()) {
              pullDownY = this.getMeasuredHeight();
            }
            // Pulling again during a refresh is recorded so a second refresh can follow.
            if (headerState == REFRESHING) refreshPending = true;
          }
        } else moveState = 0;
        lastY = e.getY();
        // Resistance grows with the pull: at 0 the ratio is 2, at half the height tan(π/4)=1 gives
        // 5, and it rises sharply near full height.
        dragRatio = (float) (2 + 3 * Math.tan(Math.PI / 2 / getMeasuredHeight()
            * pullDownY));
        requestLayout();
        if (pullDownY <= refreshThreshold
            && (headerState == RELEASE_TO_REFRESH || headerState == DONE)) {
          setState(INIT);
        }
        if (pullDownY >= refreshThreshold && headerState == INIT) {
          setState(RELEASE_TO_REFRESH);
        }
        // Once pulled past 8 pixels the child gets a cancel instead of a move, so it stops
        // scrolling or pressing.
        if (pullDownY > 8) e.setAction(MotionEvent.ACTION_CANCEL);
        break;
      case MotionEvent.ACTION_UP:
        // Releasing beyond the threshold clears a pending refresh.
        if (pullDownY > refreshThreshold) refreshPending = false;
        if (headerState == RELEASE_TO_REFRESH) {
          setState(REFRESHING);
          if (refreshListener != null) refreshListener.onRefresh();
        }
        startAutoScroll();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        moveState = -1;
        break;
    }
    // Every event still reaches the children, and returning true keeps this layout receiving the
    // rest of the gesture.
    super.dispatchTouchEvent(e);

    return true;
  }

  public void finishRefresh(int refreshResult) {
    switch (refreshResult) {
      case STATE_SUCCEED:
        // Calls the header directly, so headerState keeps its value.
        header.setState(STATE_SUCCEED);
        break;
      case STATE_FAIL:
      default:
        header.setState(STATE_FAIL);
        break;
    }

    // Posts an empty message after 800 ms to a RefreshStartHandler holding this layout.
    new RefreshStartHandler(this).sendEmptyMessageDelayed(0, 800);
  }

  public void setHeaderBackgroundColor(int color) {
    header.setBackgroundColor(color);
  }

  public void setHeaderIntText(String text) {
    header.setIntText(text);
  }

  public void setHeaderProgressBarDrawable(Drawable drawable) {
    header.setIndeterminateDrawable(drawable);
  }

  public void setHeaderProgressBarSize(int size) {
    setHeaderProgressBarSize(size, size);
  }

  public void setHeaderProgressBarSize(int width, int height) {
    header.setProgressBarSize(height, width);
  }

  public void setHeaderReadyText(String text) {
    header.setReadyText(text);
  }

  public void setHeaderTextColor(int color) {
    header.setTextColor(color);
  }

  public void setHeaderTextSize(int size) {
    header.setTextSize(size);
  }


  public void setOnRefreshListener(OnHeaderRefreshListener l) {
    this.refreshListener = l;
  }
}
