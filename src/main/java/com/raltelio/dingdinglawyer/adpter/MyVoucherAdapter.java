/*
 * Binds each voucher record to a row: the amount "ucou_amount", a type label from "cou_type" and
 * the "date" text.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.util.OrderUtil;

import java.util.List;
import java.util.Map;

public class MyVoucherAdapter extends CommonAdapter<Map<String, String>> {

	public MyVoucherAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		holder.setText(R.id.tv_money, item.get("ucou_amount"));
		// "cou_type" goes through the same converter as order types, with "劵" appended to the
		// label.
		holder.setText(R.id.tv_type, OrderUtil.convertOrderSendType2Str(item.get("cou_type")) +"劵");
		holder.setText(R.id.tv_time, item.get("date"));
	}
}
