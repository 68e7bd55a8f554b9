/*
 * Adapter for plain address strings, putting each one into the row's tv_hint_address view.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;

import java.util.List;

public class MyLocationAdapter extends CommonAdapter<String> {
	
	public MyLocationAdapter(Context context, List<String> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, String item,int pos) {
		holder.setText(R.id.tv_hint_address, item);
	}
}
