/*
 * Shows the user's points and a paged list of point records. The points come in through the
 * "integral" intent extra, and the records are fetched with a user_score request. The points text
 * shrinks as it gets longer, and tapping tv_info only shows a toast.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.ui.Toast;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.adpter.MyAccountIntegraListAdapter;
import com.raltelio.dingdinglawyer.base.BaseLoadMoreListAct;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.Map;

public class MyIntegralAct extends BaseLoadMoreListAct implements View.OnClickListener {

	private TextView tv_info;
	private TextView tv_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		setTitle("我的积分");
		initView();
	}

	private void initView() {
		ViewUtil.scaleContentView(findView(R.id.scale));
		
		tv_info = findView(R.id.tv_info);
		tv_info.setOnClickListener(this);
		tv_money = findView(R.id.tv_money);
		
		// The size runs from 40 for two characters down to 23 for seven or more; "1500" has four
		// characters and gets 32. A one-character or empty value keeps the size set in the layout.
		String integral = getIntent().getStringExtra("integral");
		if(integral.length()==2){
			tv_money.setTextSize(40);
		}else if(integral.length()==3){
			tv_money.setTextSize(36);
		}else if(integral.length()==4){
			tv_money.setTextSize(32);
		}else if(integral.length()==5){
			tv_money.setTextSize(28);
		}else if(integral.length()==6){
			tv_money.setTextSize(26);
		}else if(integral.length()>=7){
			tv_money.setTextSize(23);
		}
		tv_money.setText(integral);
		
		// The three keys are added before initListView, which takes the request and an adapter
		// over the inherited allDatas.
		keys.add("o_type");
		keys.add("date");
		keys.add("sr_score");
		
		Map<String, String> params = getBaseParams("user_score");
		params.put("u_id", User.id);
		
		initListView(params, new MyAccountIntegraListAdapter(this, allDatas, R.layout.item_my_money));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info:
			Toast.show("积分规则");
			break;
		}
	}
}
