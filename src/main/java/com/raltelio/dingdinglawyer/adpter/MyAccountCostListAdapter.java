/*
 * Binds each spending record to a row: a title from the order type, the "acr_account" amount with
 * a leading minus, and the "date" text.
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
 * 账户消费明细
 *
 */
public class MyAccountCostListAdapter extends CommonAdapter<Map<String, String>> {

	public MyAccountCostListAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		holder.setText(R.id.tv_title, "成功"+ OrderUtil.convertOrderSendType2Str(item.get("o_type")) +"律师");
		// The amount is kept as text, so "50" shows as "-50" with no number parsing.
		holder.setText(R.id.tv_num, "-"+item.get("acr_account"));
		holder.setText(R.id.tv_time, item.get("date"));
	}
}
