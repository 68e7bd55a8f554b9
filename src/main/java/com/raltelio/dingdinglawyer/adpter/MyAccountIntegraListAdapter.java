/*
 * Binds each points record to a row: a title from the order type, the "sr_score" value with a
 * leading plus, and the "date" text.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.util.OrderUtil;

import java.util.List;
import java.util.Map;

/**
 * 积分明细
 *
 */
public class MyAccountIntegraListAdapter extends CommonAdapter<Map<String, String>> {
	
	public MyAccountIntegraListAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		holder.setText(R.id.tv_title, "成功"+ OrderUtil.convertOrderSendType2Str(item.get("o_type")) +"律师");
		// The score stays as text, so "20" shows as "+20".
		holder.setText(R.id.tv_num, "+"+item.get("sr_score"));
		holder.setText(R.id.tv_time, item.get("date"));
	}
}
