/*
 * Binds each top-up record to a row, with a title that depends on who paid, the "ar_account"
 * amount with a leading plus, and the "date" text.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;

import java.util.List;
import java.util.Map;

/**
 * 账户充值明细
 *
 */
public class MyAccountListAdapter extends CommonAdapter<Map<String, String>> {
	

	
	public MyAccountListAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		// An "l_id" of "0" marks a top-up by the user; any other id names the payer from "l_name"
		// with the amount. "l_id" must be present in every item.
		if(item.get("l_id").equals("0")) {
			holder.setText(R.id.tv_title, "自己充值");
		}else {
			holder.setText(R.id.tv_title, item.get("l_name") +"充值"+item.get("ar_account"));
		}
		holder.setText(R.id.tv_num, "+"+item.get("ar_account"));
		holder.setText(R.id.tv_time, item.get("date"));
	}
}
