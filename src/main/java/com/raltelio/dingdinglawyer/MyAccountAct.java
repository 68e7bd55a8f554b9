/*
 * Shows the user's balance and a paged list of top-up records, with buttons that open the top-up
 * screen and the spending-record screen. initView writes User.balance into the balance view, then
 * passes a user_rechargelist request to initListView, with an adapter over the inherited allDatas.
 * It also registers a receiver for Action.ON_TOP_UP_SUCCESS on the app's message manager, which
 * fetches the balance again and refreshes the list. onDestroy unregisters that same receiver, so
 * each creation of the screen adds exactly one receiver and each destruction removes it.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.adpter.MyAccountListAdapter;
import com.raltelio.dingdinglawyer.base.BaseLoadMoreListAct;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 *
 */
public class MyAccountAct extends BaseLoadMoreListAct implements View.OnClickListener{
	/**
	 * 充值
	 */
	private Button btn_pay;
	/**
	 * 消费记录
	 */
	private Button btn_spent;
	/**
	 * 余额说明
	 */
	private TextView tv_info;
	/**
	 * 余额
	 */
	private TextView tv_money;
	
	/**
	 * Created and registered in initView and unregistered in onDestroy; both calls must use this
	 * same instance.
	 */
	private MsgReceiver msgReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		setTitle("余额");
		initView();
	}
	private String money;
	private void initView() {
		ViewUtil.scaleContentView(findView(R.id.scale));
		tv_info = findView(R.id.tv_info);
		tv_money = findView(R.id.tv_money);
		btn_pay = findView(R.id.btn_pay);
		btn_spent = findView(R.id.btn_spent);
		
		// The text size steps down as the balance text grows from six to nine characters. A
		// balance whose text is "1234.5" has six characters and gets size 28. Shorter or longer
		// text keeps the size set in the layout.
		money = User.balance+"";
		if(money.length()==6){
			tv_money.setTextSize(28);
		}else if(money.length()==7){
			tv_money.setTextSize(24);
		}else if(money.length()==8){
			tv_money.setTextSize(22);
		}else if(money.length()==9){
			tv_money.setTextSize(20);
		}
		tv_money.setText(money);
		
		btn_spent.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		tv_info.setOnClickListener(this);
		
		// The field names go into the inherited keys list before initListView is called, so they
		// are in place when the list first loads.
		keys.add("ar_account");
		keys.add("date");
		keys.add("l_id");
		keys.add("l_name");
		Map<String, String> params = getBaseParams("user_rechargelist");
		params.put("u_id", User.id);
		
		// The adapter is built over the inherited allDatas, so rows that the base class loads into
		// that list are what it shows.
		initListView(params,new MyAccountListAdapter(this, allDatas, R.layout.item_my_money));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Action.ON_TOP_UP_SUCCESS);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a top-up, the balance is fetched again and the recharge list is reloaded. Only
			// the text is replaced; the size chosen in initView stays.
			Map<String, String> params = getBaseParams("user_mymoney");
			params.put("u_id", User.id);
			sendPost(AppUrl.DATA_URL, params, new CallBack() {
				@Override
				public void str(String response) {
					try {
						// u_account is read as a double and cast to float before it becomes text,
						// so a server value of 12.5 shows as "12.5".
						tv_money.setText("" + (float) new JSONObject(response).getJSONObject("data").getDouble("u_account"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			refeshList();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pay:
			startActivity(new Intent(getApplicationContext(), MyMoneyTopupAct.class));
			break;
		case R.id.btn_spent:
			startActivity(new Intent(getApplicationContext(), MyAccountCostRecordAct.class));
			break;
		case R.id.tv_info:
			// The balance note only shows a toast; it opens no screen.
			Toast.show("余额说明");
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is removed before super.onDestroy, so it is not left on the app-wide
		// manager after this screen is gone.
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
