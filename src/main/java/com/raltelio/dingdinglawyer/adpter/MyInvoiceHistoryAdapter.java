/*
 * Binds each invoice record to a row, with its price in orange inside the title and a status label
 * whose text and color depend on "status".
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;

import java.util.List;
import java.util.Map;

public class MyInvoiceHistoryAdapter extends CommonAdapter<Map<String, String>> {


	public MyInvoiceHistoryAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		TextView tv_title = holder.getView(R.id.tv_title);
		// Html.fromHtml renders the font tag, so a price of "100" shows "金额" then "100元" in
		// orange.
		tv_title.setText(Html.fromHtml("金额" +"<font color=\"#f57923\">" + item.get("invoice_price")+"元</font>"));
		TextView tv_status = holder.getView(R.id.tv_status);
		// "0" means pending, in dd_orange; any other value means issued, in gray. Each branch sets
		// both text and color, so a row never keeps the other state's color.
		if(item.get("status").equals("0")) {
			tv_status.setText("待开票");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.dd_orange));
		}else {
			tv_status.setText("已开票");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		holder.setText(R.id.tv_time, item.get("date"));
	}

}
