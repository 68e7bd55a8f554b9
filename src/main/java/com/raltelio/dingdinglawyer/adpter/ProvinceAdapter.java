/*
 * Binds each Province's name, gives the row at selectedPosition selectedDrawable and every other
 * row normalDrawable. A click selects and redraws the row first, then tells the optional listener
 * with the view and its position.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.Province;

import java.util.List;

/**
 * 省份列表(两级选择的左侧): the selected row gets selectedDrawable, the others normalDrawable.
 */
public class ProvinceAdapter extends CommonAdapter<Province> {
	private int selectedDrawable, normalDrawable;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	private float textSize;
	private OnItemClickListener onItemClickListener;

	public ProvinceAdapter(Context context, List<Province> list, int selectedDrawable, int normalDrawable) {
		super(context, list, R.layout.area_choose_pop_item);
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * Redraws the list at once. setSelectedPositionNoNotify only stores the position, for callers
	 * that refresh later.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setSelectedPositionNoNotify(int position) {
		selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void getView(ViewHolder holder, Province item, final int position) {
		TextView tv_item = holder.getView(R.id.tv_item);
		tv_item.setText(item.getName());
		tv_item.setTextSize(textSize);
		// Both cases set a background, so reused rows lose an old highlight.
		tv_item.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		// Each bind captures its own position, so a reused row selects the row it currently shows.
		tv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is selected and the list redrawn before the listener is told.
				setSelectedPosition(position);
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(v, position);
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
