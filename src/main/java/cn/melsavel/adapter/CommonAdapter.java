/*
 * Generic list adapter that binds the items of a caller-owned list into rows built from one
 * layout. getView gets a recycled or newly inflated ViewHolder and passes it, with the item, to
 * the subclass's abstract getView. The mutators change the shared list in place and then call
 * notifyDataSetChanged so the list view redraws.
 */
package cn.melsavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

	public Context mContext;
	private LayoutInflater inflater;
	public List<T> list;
	private final int layoutResId;
	boolean scaleContent;

	/**
	 * This constructor leaves scaleContent false, so rows are inflated without ViewUtil scaling.
	 */
	public CommonAdapter(Context context, List<T> list, int layoutResId) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The list is kept by reference, so the caller's list and this adapter see each other's
		// changes.
		this.list = list;
		this.layoutResId = layoutResId;
	}

	public CommonAdapter(Context context, List<T> list, int layoutResId,
			boolean scaleContent) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.scaleContent = scaleContent;
		this.list = list;
		this.layoutResId = layoutResId;
	}

	private ViewHolder obtainHolder(View convertView, ViewGroup parent) {
		return ViewHolder.get(convertView, parent, layoutResId, inflater,
				scaleContent);
	}

	public void addAll(List<T> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/* 子类实现 如：holder.setText(R.id.title, item);。 */
	public abstract void getView(ViewHolder holder, T item, int position);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = obtainHolder(convertView, parent);
		getView(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public void remove(int i) {
		list.remove(i);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * The list is cleared before copying, so passing this adapter's own list leaves it empty.
	 */
	public void replaceAll(List<T> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

}
