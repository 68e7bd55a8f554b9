/*
 * Pager adapter that serves fragments from a fixed list, one page per fragment.
 */
package cn.melsavel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments = null;

	public CommonFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public int getCount() {
		return this.fragments.size();
	}

	/**
	 * An out-of-range index falls back to the first fragment: with 3 fragments, index 5 returns
	 * fragments.get(0).
	 */
	public Fragment getItem(int index) {
		return (index < this.fragments.size()) ? this.fragments.get(index)
				: this.fragments.get(0);
	}
}
