/*
 * Pager adapter that shows prebuilt views from a list. instantiateItem adds the view at a position
 * to the pager and returns it as the page key, and destroyItem removes it again, so the same view
 * instance can be attached again later.
 */
package cn.melsavel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ViewPager Adapter
 *
 */
public class CommonViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views = null;
	private HashMap<Integer, View> itemCache = null;
	private Context context;

	public CommonViewPagerAdapter(Context context, ArrayList<View> views) {
		this.context = context;
		this.views = views;
		itemCache = new HashMap<Integer, View>();
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged.
		return POSITION_NONE;
	}

	public Object instantiateItem(View container, int position) {
		View view = views.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
