/*
 * Lists the user's spending records one page at a time. It sends a user_consumptionlist request
 * with three keys per row and uses its own adapter over the inherited allDatas.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.TextView;

import cn.melsavel.ui.pullview.LoadMoreListView;

import com.raltelio.dingdinglawyer.adpter.MyAccountCostListAdapter;
import com.raltelio.dingdinglawyer.base.BaseLoadMoreListAct;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.Map;

/**
 * 消费记录
 *
 */
public class MyAccountCostRecordAct extends BaseLoadMoreListAct{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_cost_record);
		setTitle("消费记录");
		initView();
	}

	private void initView() {
		// Unlike the balance screen, this one looks up lm_list and tv_empty itself and sets itself
		// as the load listener before initListView runs.
		lm_list = findView(R.id.lm_list);
		tv_empty = findView(R.id.tv_empty);
		lm_list.setOnLoadListener(this);
		
		keys.add("acr_account");
		keys.add("date");
		keys.add("o_type");
		
		Map<String, String> params = getBaseParams("user_consumptionlist");
		params.put("u_id", User.id);
		
		initListView(params, new MyAccountCostListAdapter(this, allDatas, R.layout.item_my_money));
	}
		
}
