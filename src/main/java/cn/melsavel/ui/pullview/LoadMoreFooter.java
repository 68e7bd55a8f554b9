/*
 * Footer view for a load-more list: a small spinner beside a status text, built in code and
 * switched between states by setState. The spinner shows only while loading, and the setters let
 * callers restyle spinner and text after construction.
 */
package cn.melsavel.ui.pullview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsavel.util.ViewUtil;

/**
 * Footer of LoadMoreListView: spinner and text. setState: 1 idle, 2 loading, 3 no more data, 5
 * pull up to load.
 */
public class LoadMoreFooter extends LinearLayout {
	private ProgressBar progressBar;
	private TextView textView;

	public LoadMoreFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = ViewUtil.scaleValue(30);
		setPadding(0, padding, 0, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		int size = ViewUtil.scaleValue(40);
		LayoutParams params = new LayoutParams(size, size);
		params.rightMargin = ViewUtil.scaleValue(30);
		addView(progressBar, params);
		textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(Color.rgb(107, 107, 107));
		addView(textView);
		// Starts idle, so a new footer shows its tap-to-load text.
		setState(1);
	}

	public void setState(int state) {
		// Any state but 2 hides the spinner with GONE, so the text stays centered on its own.
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		switch (state) {
		case 2:
			textView.setText("正在加载...");
			break;
		case 3:
			textView.setText("没有更多了");
			break;
		case 5:
			textView.setText("上拉加载更多");
			break;
		// State 1, state 4 and any unknown value all show the same tap-to-load text.
		default:
			textView.setText("点击加载更多");
			break;
		}
	}

	public void setFooterHeight(int height) {
		// getLayoutParams is null until the footer is added to a parent, so calling this earlier
		// throws.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}

	public void setIndeterminateDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	public void setProgressBarSize(int size) {
		setProgressBarSize(size, size);
	}

	public void setProgressBarSize(int width, int height) {
		// The spinner always has params here, given by addView in the constructor.
		ViewGroup.LayoutParams params = progressBar.getLayoutParams();
		params.width = width;
		params.height = height;
		progressBar.setLayoutParams(params);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * TextView.setTextSize takes scaled pixels, like the constructor's 14.
	 */
	public void setTextSize(int size) {
		textView.setTextSize(size);
	}
}
