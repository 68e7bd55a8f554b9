/*
 * A banner that fills itself with a CycleViewPager and lays a row of indicator dots, centred at
 * the bottom, over it. setImageResources rebuilds the dots, gives the slides to a new
 * ImagePagerAdapter and starts auto-play. Auto-play posts a single AutoScrollRunnable after 3000
 * ms on a Handler bound to the constructing thread's looper. The page-change and touch listeners
 * set in the constructor get this view and its package-visible fields.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melsavel.util.ViewUtil;

import java.util.ArrayList;

/**
 * 循环图片view,自动轮播,循环滚动
 */
public class ImageCycleView extends RelativeLayout{
	
	/**图片滚动组件*/
	CycleViewPager cycleViewPager = null;
	
	/**点组件*/
	private ImageView dotImage = null;
	
	/**
	 * A horizontal row, 10 scaled units above the bottom edge. It is cleared and refilled on each
	 * setImageResources call.
	 */
	private LinearLayout dotLayout;
	
	/***点图片数组*/
	ImageView[] dotImages = null;
	
	/**滚动图片适配器*/
	private ImagePagerAdapter pagerAdapter;

	/**默认未滚动的图片的位置*/
	int currentPosition = 1;

	private boolean autoCycle = true;// 默认开启自动轮播,并循环滚动
	
	private float density;
	
	/**轮播和循环使用*/
	private Handler handler = new Handler();
	/**
	 * Using one runnable instance lets removeCallbacks find and cancel a pending post.
	 */
	private Runnable cycleTask = new AutoScrollRunnable(this);
	
	private Context context;
	/**
	 * 点图片的资源
	 */
	int[] dotResources;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		density = context.getResources().getDisplayMetrics().density;
		// The listeners are set after initView because the pager is created there.
		cycleViewPager.setOnPageChangeListener(new CyclePageChangeListener(this));
		
		cycleViewPager.setOnTouchListener(new CycleTouchListener(this));
	}
	
	
	// 初始化view
		private void initView() {
			cycleViewPager = new CycleViewPager(context);
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addView(cycleViewPager, vp);
			dotLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dp.bottomMargin = ViewUtil.scaleValue(10);
			dp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			dp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			dotLayout.setLayoutParams(dp);
			addView(dotLayout);
		}
	
	
	/**
	 * Removing the pending post first means repeated calls restart the 3 s countdown instead of
	 * stacking several scrolls.
	 */
	final void startAutoCycle() {
		if (autoCycle) {
			// 避免多个通知冲突
			stopAutoCycle();
			handler.postDelayed(cycleTask, 3000);
		}
	}
	final void stopAutoCycle() {
		// 避免多个通知冲突
		handler.removeCallbacks(cycleTask);
	}
	
	/**
	 * Only sets the flag. false does not cancel a post that is already pending; stopImageCycle
	 * does.
	 */
	public void setAutoCycle(boolean isAuto){
		autoCycle = isAuto;
	}
	
	/**
	 * item is a position in the wrapped adapter, where 1 is the first real slide and 0 is the copy
	 * placed before it.
	 */
	public void setCurrentItem(int item){ 
		cycleViewPager.setCurrentItem(item);
	}
	
	/**
	 * The array is read on the next setImageResources call: index 0 for the selected dot, index 1
	 * for the others.
	 */
	public void setDotsResource(int[]  res){
		this.dotResources = res;
	}
	
	
	/**
	 * 
	 * 装入图片数据
	 */
	public void setImageResources(final ArrayList<ADInfo> infos,final ImageCycleViewListener listener){
		
		dotLayout.removeAllViews();
		
		// Dots are built only when at least two resources are set. For example, 3 slides give 3
		// dots, and the first one uses dotResources[0].
		if (dotResources!=null&&dotResources.length>1) {
			// 显示点的图片的数组
			dotImages = new ImageView[infos.size()];
			// 这里创建点集合
			for (int i = 0; i<infos.size(); i++) {
				// The field is reused for each new dot. The dotImages array holds all of them.
				dotImage = new ImageView(context);
				// 设置宽高
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(ViewUtil.scaleValue(5), 0, ViewUtil.scaleValue(5), 0);
				dotImage.setLayoutParams(params);
				dotImages[i] = dotImage;
				if (i == 0) {
					// 默认第一个点选中
					dotImages[i].setBackgroundResource(dotResources[0]);
				} else {
					dotImages[i].setBackgroundResource(dotResources[1]);
				}
				//将这些点加入到点组件中
				dotLayout.addView(dotImages[i]);
			}
		}
		// Each call builds a new adapter. CycleViewPager.setAdapter wraps it and returns to item
		// 1.
		pagerAdapter = new ImagePagerAdapter(context, infos,listener);
		cycleViewPager.setAdapter(pagerAdapter);
		//每次都是自动播放,开启
		startImageCycle();
		
		
	}
	
	

	/**
	 * 开始图片滚动
	 */
	public void startImageCycle() {
		startAutoCycle();
	}

	/**
	 * 暂停图片滚动
	 */
	public void stopImageCycle() {
		stopAutoCycle();
	}

}
