/*
 * List adapter that puts each map's "value" entry into a row's text and passes taps, by row
 * position, to a listener set through setOnMenuClickLinstener.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends CommonAdapter<Map<String, String>> {
	/**
	 * Must be set before any row is tapped, because the row click handler calls it directly.
	 */
	OnMenuClickListener onMenuClickListener;
	public MenuAdapter(Context context, List<Map<String, String>> list,int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	public void setOnMenuClickLinstener(OnMenuClickListener linstener) {
		onMenuClickListener = linstener;
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,final int pos) {
		TextView tv_item = holder.getView(R.id.tv_item);
		tv_item.setText(item.get("value"));
		tv_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pos is captured for each bind, so a rebound row reports its new position.
				onMenuClickListener.onClickMenu(pos);
			}
		});
	}

	/**
	 * 点击Menu中的按钮回调接口
	 * 
	 */
	public interface OnMenuClickListener {
		public void onClickMenu(int position);
	}
}
