package cn.melsavel.adapter;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

/* ListView/GridView ViewHolder */
public class ViewHolder {
	/**
	 * There is one holder per inflated row, stored as the row view's tag, and views caches lookups
	 * by id.
	 */
	private View convertView;
	private final SparseArray<View> views;

	private ViewHolder(ViewGroup parent, int layoutId, LayoutInflater inflater,
			boolean scaleContent) {
		views = new SparseArray<View>();
		// Setup fully-inflated view tree for current view holder
		convertView = inflater.inflate(layoutId, parent, false);
		// Scaling casts the root, so a scaled layout must have a ViewGroup root.
		if (scaleContent) {
			ViewUtil.scaleContentView((ViewGroup) convertView);
		}
		// Attach holder to the view being managed
		convertView.setTag(this);

	}

	/**
	 * A recycled convertView is reused as is and layoutId and scaleContent are ignored, so every
	 * row it comes from must share one layout.
	 */
	public static ViewHolder get(View convertView, ViewGroup parent,
			int layoutId, LayoutInflater inflater, boolean scaleContent) {
		// If necessary, create a new view holder for the current list row
		// Otherwise, reuse the fully-inflated view and holder from before
		return (convertView == null) ? new ViewHolder(parent, layoutId,
				inflater, scaleContent) : (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// Check for stored views
		View v = views.get(id);
		// A missing id caches null, which reads back as a miss and is looked up again.
		if (v == null) {
			// Store the found view
			v = convertView.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}

	public ViewHolder setImageBitmap(int id, Bitmap bitmap) {
		((ImageView) getView(id)).setImageBitmap(bitmap);
		return this;
	}

	public ViewHolder setImageResource(int id, int drawableId) {
		((ImageView) getView(id)).setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageUrl(BaseHttpActivity act, int id, String url) {
		ImageView imageview = getView(id);
		ImageUtil.displayImage(imageview, url);
		return this;
	}

	public ViewHolder setText(int id, String text) {
		((TextView) getView(id)).setText(text);
		return this;
	}
}
