/*
 * Shows a finished exclusive service. It sets Order.exclusiveProgress to 3, shows start time,
 * service time and amount due from the static Order fields, and opens PayStartActivity from the
 * pay button. A MsgReceiver registered with App.getMsgManager() in onCreateView and unregistered
 * in onDestroyView redraws the amount when it changes. On an order push it re-fetches the order
 * and moves to ExclusiveLawyerStartedFragment if the status is 3.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.MyApp;
import com.raltelio.dingdinglawyer.PayStartActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.SoundId;
import com.raltelio.dingdinglawyer.server.OnlineService2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExclusiveLawyerOverFragment extends BaseFragment {
	TextView tv_startTime,tv_serverTime,tv_payMoney;
	/** 订单消息广播接收器 */
	private MsgReceiver msgReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Order.exclusiveProgress = 3;
		View v = inflater.inflate(R.layout.fragment_exclusive_lawyer_over, container, false);
		ViewUtil.scaleContentView((ViewGroup)v.findViewById(R.id.rl_scale));
		tv_startTime = (TextView)v.findViewById(R.id.tv_startTime);
		tv_serverTime = (TextView)v.findViewById(R.id.tv_serverTime);
		tv_payMoney = (TextView)v.findViewById(R.id.tv_payMoney);
		
		// These texts are read once here, so Order.startTime, serverTime and payMoeny must be
		// filled before this fragment is created; ExclusiveLawyerStartedFragment writes them
		// before it switches to this screen.
		tv_startTime.setText(Html.fromHtml("服务开始时间:<font color=\"#f57923\">" + Order.startTime + "</font>"));
		tv_serverTime.setText(Html.fromHtml("服务时间:<font color=\"#f57923\">" + Order.serverTime + "</font>"));
		tv_payMoney.setText(Html.fromHtml("应付金额:<font color=\"#f57923\">" + Order.payMoeny + "元</font>"));
		
		v.findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), PayStartActivity.class));
			}
		});
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_MY_LAWYER);
		intentFilter.addAction(Action.ON_EXCLUSIVE_PAYMONEY_CHANGE);
		msgReceiver = new MsgReceiver();
		// This registration pairs with the unregister in onDestroyView, so the receiver only hears
		// broadcasts while this view exists.
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
	
	/**
	 * 接收订单推送和应付金额变更广播
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == OnlineService2.SET_MY_LAWYER) {
				// 专属推送
				if(Order.sendType == 1){
					// Only pushes with sendType 1 lead to a lookup, which asks for the current
					// order by Order.oid through the host activity's sendPost.
					Map<String, String> params = getBaseParams("user_getOrder");
					params.put("o_id", Order.oid);
					((BaseHttpActivity) getActivity()).sendPost(AppUrl.LOC_INFO_URL, params,
							new CallBack() {
								@Override
								public void str(String str) {
									try {
										JSONObject jData = new JSONObject(str).getJSONObject("data");
										int status = jData.getInt("o_status");
										// Status 3 is the value ExclusiveLawyerWaitFragment also
										// treats as started. The count loop is cancelled, a sound
										// plays and the my-lawyer loop starts before the started
										// screen replaces this one.
										if (status == 3) {
											App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
											MyApp.soundPlayer.play(SoundId.ON_ORDERED);// 播放提示音
											App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
											replace(R.id.framelayout_content, new ExclusiveLawyerStartedFragment());// 显示服务进行界面
										}
									} catch (JSONException e) {
										// A response without data or o_status only logs the stack
										// trace and leaves the screen unchanged.
										e.printStackTrace();
									}
								}
							}, false);
				}
			} else if(intent.getAction() == Action.ON_EXCLUSIVE_PAYMONEY_CHANGE){
				
				// The amount is read from Order.payMoeny, so whoever broadcasts
				// ON_EXCLUSIVE_PAYMONEY_CHANGE must update that field first.
				tv_payMoney.setText(Html.fromHtml("应付金额:<font color=\"#f57923\">" + Order.payMoeny + "元</font>"));
			} 
		}
	}
}
