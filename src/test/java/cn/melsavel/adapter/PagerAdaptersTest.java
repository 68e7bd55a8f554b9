package cn.melsavel.adapter;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerAdaptersTest {
	private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
	private final ViewPager pager = new ViewPager(activity);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewPagerAdapterShowsItsPages() {
		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) pages.add(new TextView(activity));
		pager.setAdapter(new CommonViewPagerAdapter(activity, pages));
		activity.setContentView(pager);
		idle();
		assertSame(pager, pages.get(0).getParent());
		pager.setCurrentItem(2, false);
		idle();
		assertSame(pager, pages.get(2).getParent());
	}

	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void fragmentPagerAdapterShowsItsPages() {
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		pages.add(new Page());
		pages.add(new Page());
		pager.setId(1);
		activity.setContentView(pager);
		pager.setAdapter(new CommonFragmentPagerAdapter(activity.getSupportFragmentManager(), pages));
		idle();
		assertSame(pager, pages.get(0).getView().getParent());
		assertSame(pager, pages.get(1).getView().getParent());
	}
}
