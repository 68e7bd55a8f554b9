/*
 * Binds each news item to a row showing its title, time and content, and a tap on the check area
 * shows that item's content as a toast.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.view.View;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.R;

import java.util.List;
import java.util.Map;

public class NewsAdapter extends CommonAdapter<Map<String, String>> {

	public NewsAdapter(Context context, List<Map<String, String>> list,int itemLayoutId) {
		super(context, list, itemLayoutId);
	}

	@Override
	public void getView(ViewHolder holder, final Map<String, String> item,int pos) {
		holder.setText(R.id.tv_news_title, item.get("title"));
		holder.setText(R.id.tv_news_time, item.get("time"));
		holder.setText(R.id.tv_news_contect, item.get("contect"));
		// item is final so that the click handler reads this row's own "contect" value when the
		// tap comes later.
		holder.getView(R.id.ll_news_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.show(item.get("contect"));
			}
		});
	}
}
