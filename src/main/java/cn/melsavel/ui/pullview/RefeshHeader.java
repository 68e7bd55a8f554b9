/*
 * Builds the pull-to-refresh header in code. It is a grey bar whose bottom-aligned container holds
 * a centred hint text, plus a spinner and an arrow that share one spot to the text's left.
 * setState switches the look for each layout state: the spinner shows while refreshing, the arrow
 * flips as the pull passes the release point, and success or failure icons are swapped in. The
 * setters change text, colour, size and the spinner drawable after construction, and text changes
 * made through them take effect as described at each one.
 */
package cn.melsavel.ui.pullview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.util.ViewUtil;

public class RefeshHeader extends RelativeLayout {
	private RelativeLayout container;
	private TextView textView;
	private ProgressBar progressBar;
	private ImageView arrowImage;
	private Bitmap arrowBitmap = null;
	private Bitmap succeedBitmap = null;
	private Bitmap failedBitmap = null;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	/**
	 * A half turn, so when the up animation ends the arrow points the opposite way.
	 */
	private final int rotateAngle = 180;
	/**
	 * The spinner and the arrow use this same square size, so they overlap exactly.
	 */
	int indicatorWidth = ViewUtil.scaleValue(40);
	int indicatorHeight = indicatorWidth;
	/**
	 * Holds the last state applied by setState. It is -1 until the first call.
	 */
	private int state = -1;
	private String refreshText = "下拉刷新", loadingText = "正在刷新...",
			readyText = "松开刷新", successText = "刷新成功", failedText = "刷新失败";

	public RefeshHeader(Context context) {
		super(context);
		initView(context);
	}

	public RefeshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.setBackgroundColor(Color.rgb(225, 225, 225));// 背景
		container = new RelativeLayout(context);// 创建容器
		// 设置容器内边距
		int padding = ViewUtil.scaleValue(60);
		container.setPadding(0, padding, 0, padding);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 设上对齐父容器底部
		this.addView(container, containerParams);// 将容器加入自身中
		// 创建提示文字控件
		textView = new TextView(context);
		// A fixed id lets the spinner and the arrow be placed LEFT_OF the text.
		textView.setId(100);
		textView.setTextSize(14);
		textView.setText(refreshText);
		textView.setTextColor(Color.rgb(107, 107, 107));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);// 设居中
		container.addView(textView, textParams);// 加入到容器中

		// 创建加载狂控件
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				indicatorWidth, indicatorHeight);
		// The spinner and the arrow get the same rules and margin, so they sit in the same place
		// and visibility decides which one shows.
		progressBarParams.addRule(RelativeLayout.LEFT_OF, textView.getId());// 设置在textview的左侧
		progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);// 设置竖直居中
		progressBarParams.rightMargin = ViewUtil.scaleValue(30);
		container.addView(progressBar, progressBarParams);

		// 创建箭头控件
		arrowImage = new ImageView(context);
		// These relative names resolve against this class's package folder on the classpath, not
		// against Android resources.
		arrowBitmap = BitmapFactory.decodeStream(RefeshHeader.class
				.getResourceAsStream("image/arrow.png"));
		succeedBitmap = BitmapFactory.decodeStream(RefeshHeader.class
				.getResourceAsStream("image/refresh_succeed.png"));
		failedBitmap = BitmapFactory.decodeStream(RefeshHeader.class
				.getResourceAsStream("image/refresh_failed.png"));
		arrowImage.setImageBitmap(arrowBitmap);
		RelativeLayout.LayoutParams arrImageParams = new RelativeLayout.LayoutParams(
				indicatorWidth, indicatorHeight);
		arrImageParams.addRule(RelativeLayout.LEFT_OF, textView.getId());// 设置在textview的左侧
		arrImageParams.addRule(RelativeLayout.CENTER_VERTICAL);// 设置竖直居中
		arrImageParams.rightMargin = ViewUtil.scaleValue(30);
		container.addView(arrowImage, arrImageParams);
		// 创建变换动画 ，从下往上
		rotateUpAnimation = new RotateAnimation(0, rotateAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(180);
		rotateUpAnimation.setFillAfter(true);// 动画结束后箭头方向不变
		// 创建变换动画 ，从上往下
		rotateDownAnimation = new RotateAnimation(rotateAngle, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(180);
		rotateDownAnimation.setFillAfter(true);
		// The starting look matches INIT: arrow shown, spinner hidden, pull hint text.
		progressBar.setVisibility(View.INVISIBLE);
		arrowImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces only the spinner's drawable. The arrow and text stay as they are.
	 */
	public void setIndeterminateDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * Stores the pull hint and shows it at once. A later setState(INIT) uses the stored value
	 * again.
	 */
	public void setIntText(String text) {
		refreshText = text;
		textView.setText(refreshText);
	}

	public void setProgressBarSize(int size) {
		setProgressBarSize(size, size);
	}

	/**
	 * The arguments are height then width. Negative values clamp to 0. The cast works because the
	 * spinner was added to a RelativeLayout with RelativeLayout.LayoutParams. The arrow keeps its
	 * original size.
	 */
	public void setProgressBarSize(int height, int width) {
		if (width < 0) {
			width = 0;
		}
		if (height < 0) {
			height = 0;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		progressBar.setLayoutParams(layoutParams);
	}

	/**
	 * The text is only stored. It shows the next time setState enters RELEASE_TO_REFRESH.
	 */
	public void setReadyText(String text) {
		readyText = text;
	}

	/**
	 * Returning early on the same state keeps repeated calls during a drag from restarting the
	 * arrow's rotation.
	 */
	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		if (state == PullToRefreshLayout.REFRESHING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		// Clearing drops the fill-after rotation. So the success and failure icons are drawn
		// upright, and each new rotation starts from a clean state.
		arrowImage.clearAnimation();
		switch (state) {
		case PullToRefreshLayout.RELEASE_TO_REFRESH: // 松开刷新状态
			textView.setText(readyText);
			// Rotates the arrow 0→180 as the pull passes the release point. INIT rotates it back
			// from 180→0.
			arrowImage.startAnimation(rotateUpAnimation);
			break;
		case PullToRefreshLayout.INIT: // 下拉刷新状态
			textView.setText(refreshText);
			progressBar.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			arrowImage.setImageBitmap(arrowBitmap);
			arrowImage.startAnimation(rotateDownAnimation);
			break;
		case PullToRefreshLayout.REFRESHING:// 正在刷新状态
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.INVISIBLE);
			textView.setText(loadingText);
			break;
		// Success and failure keep the arrow view visible and only swap its bitmap. Any other
		// value gets the arrow-visible, spinner-hidden look and keeps the current text.
		case PullToRefreshLayout.STATE_SUCCEED:// 刷新完成
			textView.setText(successText);
			arrowImage.setImageBitmap(succeedBitmap);
			break;
		case PullToRefreshLayout.STATE_FAIL:// 刷新失败
			textView.setText(failedText);
			arrowImage.setImageBitmap(failedBitmap);
			break;
		}
		this.state = state;
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels (sp).
	 */
	public void setTextSize(int size) {
		textView.setTextSize(size);
	}

}
