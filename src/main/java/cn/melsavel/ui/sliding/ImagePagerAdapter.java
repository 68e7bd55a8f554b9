/*
 * Supplies one ImageView per ADInfo to a ViewPager and loads each image through the listener's
 * displayImage. Views removed in destroyItem are kept in a list. instantiateItem reuses them
 * before it creates new ones, so paging cycles through a small pool of views. Each view is also
 * its own page key, which isViewFromObject compares by identity.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	ArrayList<ADInfo> data = new ArrayList<ADInfo>();
	ImageCycleViewListener listener; // 广播图片的数据接口
	/**
	 * Filled by destroyItem and taken from the front by instantiateItem.
	 */
	private ArrayList<ImageView> recycledViews; // 缓存的图片控件
	
	public ImagePagerAdapter(Context context, ArrayList<ADInfo> infos, ImageCycleViewListener listener) {
		this.context = context;
		this.data = infos;
		this.listener = listener;
		this.recycledViews = new ArrayList<ImageView>();
	}

	public void destroyItem(ViewGroup viewGroup, int position, Object object) {
		ImageView imageView = (ImageView) object;
		viewGroup.removeView(imageView);
		recycledViews.add(imageView);
	}

	public int getCount() {
		return this.data.size();
	}

	public Object instantiateItem(ViewGroup viewGroup, int position) {
		ImageView imageView;
		// position must be within data, whose size is the page count.
		String uri = data.get(position).getUrl();
		
		if(recycledViews.isEmpty()){
			imageView = new ImageView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			imageView = recycledViews.remove(0);
		}
		// The click listener and tag are set again on every call, because a recycled view still
		// holds those of its previous page.
		imageView.setOnClickListener(new ImageItemClickListener(this, position));
		imageView.setTag(uri);
		viewGroup.addView(imageView);
		listener.displayImage(uri, imageView);
		return imageView;
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
