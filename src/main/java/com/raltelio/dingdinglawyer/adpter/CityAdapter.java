/*
 * Binds each City's name into tv_item of area_choose_pop_item. Clicks on that TextView go, with
 * the row's position, to an optional listener.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.City;

import java.util.List;

/**
 * 城市列表(两级选择的右侧), holds the caller's list by reference.
 */
public class CityAdapter extends CommonAdapter<City> {
	/**
	 * Applied in sp on every bind and 0 until set, so a change shows only once rows are bound
	 * again.
	 */
	private float textSize;
	private OnItemClickListener onItemClickListener;

	public CityAdapter(Context context, List<City> list) {
		super(context, list, R.layout.area_choose_pop_item);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void getView(ViewHolder holder, City item, final int position) {
		TextView tv_item = holder.getView(R.id.tv_item);
		tv_item.setText(item.getName());
		tv_item.setTextSize(textSize);
		// A new listener is attached on every bind, so a reused view reports the position it
		// currently shows.
		tv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set after rows are bound.
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(v, position);
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
