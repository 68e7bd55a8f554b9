/*
 * Shows an exclusive service in progress with its running time. It sets Order.exclusiveProgress to
 * 2, shows lawyer and start time, registers a MsgReceiver for order pushes and broadcasts
 * LOOP_MY_LAWYER. Each push re-fetches the order: long_time resets the clock, which a Handler
 * runnable advances every second. A nonzero edit_money stores time and amount on Order and
 * switches to ExclusiveLawyerOverFragment. onDestroyView stops the clock, resets call progress and
 * unregisters the receiver.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.DateUtil;

import java.util.Map;

import org.json.JSONObject;

public class ExclusiveLawyerStartedFragment extends BaseFragment {
	TextView tv_tip, tv_startTime, tv_time;
	/**
	 * Elapsed service time in seconds, set from the server's long_time and incremented by
	 * timeRunnable.
	 */
	int waitOrderTime;
	
	private Handler timeHandler;
	/**
	 * Set on the first order response so timeRunnable is posted only once; without it every push
	 * would start another self-reposting chain and the clock would gain several seconds per
	 * second.
	 */
	boolean isStartTime;
	/** 订单消息广播接收器 */
	private MsgReceiver msgReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Order.exclusiveProgress = 2;
		View v = inflater.inflate(R.layout.fragment_exclusive_lawyer_started,
				container, false);
		ViewUtil.scaleContentView((LinearLayout) v.findViewById(R.id.ll_scale));
		tv_tip = (TextView) v.findViewById(R.id.tv_tip);
		tv_startTime = (TextView) v.findViewById(R.id.tv_startTime);
		tv_time = (TextView) v.findViewById(R.id.tv_time);

		tv_tip.setText(Html.fromHtml("<font color=\"#f57923\">"
				+ OrderLawyerInfo.name + "</font>正在为您服务！"));
		tv_startTime.setText(Html.fromHtml("服务开始时间:<font color=\"#f57923\">"
				+ Order.startTime + "</font>"));
		
		timeHandler = new Handler();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_MY_LAWYER);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);

		App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
		return v;
	}
	
	/** 计算服务进行时间 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself before updating the text; for example, after
			// long_time 125 the next tick passes 126000 milliseconds to DateUtil.formatTime.
			waitOrderTime += 1;
			timeHandler.postDelayed(this, 1000);
			tv_time.setText(DateUtil.formatTime(waitOrderTime * 1000));
		}
	};

	
	@Override
	public void onDestroyView() {
		// Passing null removes every pending callback, which ends the self-reposting timeRunnable
		// so it no longer writes to tv_time after the view is gone.
		timeHandler.removeCallbacksAndMessages(null);
		Order.callProgress = 0;
		App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}

	/**
	 * 接收订单推送并刷新服务状态
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == Action.SET_CALL_LAWYER_PROGRESS) {
				
				} else if (intent.getAction() == OnlineService2.SET_MY_LAWYER) {
					// 专属推送
					if(Order.sendType == 1){
						Map<String, String> params = getBaseParams("user_getOrder");
						params.put("o_id", Order.oid);
						((BaseHttpActivity) getActivity()).sendPost(AppUrl.LOC_INFO_URL, params,
								new CallBack() {
									@Override
									public void str(String str) {
										try {
											JSONObject jData = new JSONObject(str).getJSONObject("data");
											// edit_money, not an order status, decides the end
											// here: any nonzero value finishes the service below.
											int status = jData.getInt("edit_money");//代表服务结束
											// The server value overwrites the local count on every
											// push, so any drift from the one-second ticks is
											// corrected.
											waitOrderTime = jData.getInt("long_time");
											if (!isStartTime) {
												isStartTime = true;
												timeHandler.post(timeRunnable);
											}
											if (status != 0) {
												App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
												App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
												Toast.show("服务完成");
												// Service time, amount and status are written to
												// Order before the replace because
												// ExclusiveLawyerOverFragment reads them when it
												// builds its view.
												Order.serverTime = DateUtil.formatTime(jData.getInt("long_time") * 1000);
												Order.payMoeny = (float) jData.getDouble("account");
												Order.cancle();
												Order.status = 4;
												replace(new ExclusiveLawyerOverFragment());
											}
										} catch (Exception e) {
										}
									}
								}, false);
					}
				} 
			}
		}
	}
