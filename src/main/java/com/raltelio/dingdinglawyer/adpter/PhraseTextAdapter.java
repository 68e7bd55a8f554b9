/*
 * Shows each map's p_text value and gives the row at selectPosition the _true background and every
 * other row the _false one. selectPosition starts at -1, so nothing is highlighted until it is
 * set.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;

import java.util.List;
import java.util.Map;

/**
 * 常用语列表, the last tapped phrase is highlighted.
 */
public class PhraseTextAdapter extends CommonAdapter<Map<String, String>> {
	private int selectPosition = -1;

	public PhraseTextAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.sendtext_listview_item);
	}

	public void setSelectPosition(int position) {
		// Stores the position without redrawing; the highlight moves only after the list
		// refreshes.
		selectPosition = position;
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item, int position) {
		TextView tv_pharse_item = holder.getView(R.id.tv_pharse_item);
		tv_pharse_item.setText(item.get("p_text"));
		// Both branches set a background, so a reused row never keeps an old highlight.
		tv_pharse_item.setBackgroundResource(position == selectPosition ? R.drawable.dingding_gd_sendtext_listview_item_true
				: R.drawable.dingding_gd_sendtext_listview_item_false);
	}
}
