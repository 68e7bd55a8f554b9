/*
 * Binds each order record to a row: the lawyer's name shortened to a title, a round head image,
 * the date and the order type label.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.util.OrderUtil;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends CommonAdapter<Map<String, String>> {

	public MyOrderAdapter(Context context, List<Map<String, String>> list, int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, Map<String, String> item,int pos) {
		String l_name = item.get("l_name");
		// A null or one-character name shows "未知"; otherwise the first character plus "律师" is
		// shown, so "AB" becomes "A律师".
		if(l_name ==null ||l_name.length()<=1) {
			holder.setText(R.id.tv_name, "未知");
		}else {
			holder.setText(R.id.tv_name,item.get("l_name").substring(0, 1) + "律师");
		}
		String o_type = item.get("o_type");
		if (o_type.equals("1")) {
		} else if (o_type.equals("2")) {
		} else if (o_type.equals("4")) {
		} else if (o_type.equals("4")) {
		} else if (o_type.equals("5")) {
			
		} else if(o_type.equals("6")) {
		}
		// "l_headico" is a path on the server, joined to AppUrl.IP_URL and loaded as a round
		// image.
		ImageUtil.loadCircleImage(holder.getView(R.id.iv_head), AppUrl.IP_URL + item.get("l_headico"));
		holder.setText(R.id.tv_time, item.get("date"));
		// The type label comes from "o_type", the same value as the branch chain above.
		holder.setText(R.id.tv_sendType, OrderUtil.convertOrderSendType2Str(item.get("o_type")));
	}
}
