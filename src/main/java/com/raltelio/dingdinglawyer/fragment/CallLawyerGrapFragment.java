/*
 * Shows the waiting screen after an order is sent. A once-a-second timer advances Order.waitTime,
 * shows the elapsed time and the latest responder count, and cancels the order through the
 * activity once waitTimeOut is reached. A broadcast receiver is registered and the service is
 * asked to start polling. Each SET_ORDERED_LAWYER_INFO broadcast in send mode 5 triggers a POST
 * that either updates the count or, when a lawyer has taken the order, hands the data to the
 * activity and replaces this screen. onDestroyView undoes all of this setup.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.DateUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送成功，呼叫抢单中
 */
public class CallLawyerGrapFragment extends BaseFragment {
	TextView tv_count, tv_title, tv_sendType;
	/**
	 * Set from network replies and only drawn on the next timer tick.
	 */
	private int receiveCount;
	private Handler timeHandler;
	/**
	 * The runnable reschedules itself first. On timeout, removeCallbacksAndMessages(null) drops
	 * that pending repost too, so the cancel request is sent once and ticking stops.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			Order.waitTime += 1;
			timeHandler.postDelayed(this, 1000);
			if (Order.waitTime >= Order.waitTimeOut) {
				timeHandler.removeCallbacksAndMessages(null);
				((BaseOrderMangerActivity) getActivity()).sendCancleOrderPost(2, true);
			}
			// formatTime receives milliseconds, for example a waitTime of 65 passes 65000.
			tv_title.setText("正在呼叫律师:" + DateUtil.formatTime(Order.waitTime * 1000));
			tv_count.setText("" + receiveCount);
		}
	};
	private MsgReceiver msgReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks the shared call progress as step 1, the waiting step.
		Order.callProgress = 1;
		View v = inflater.inflate(R.layout.fragment_call_lawyer_grab, container, false);
		ViewUtil.scaleContentView((RelativeLayout) v.findViewById(R.id.rl_scale));

		tv_count = (TextView) v.findViewById(R.id.tv_count);
		tv_title = (TextView) v.findViewById(R.id.tv_title);

		v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消订单
				((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
			}
		});

		// The first tick runs right away, so waitTime advances by one as soon as the view is
		// created.
		timeHandler = new Handler();
		timeHandler.post(timeRunnable);
		/*********************    注册action  ********************/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_ORDERED_LAWYER_INFO);
		msgReceiver = new MsgReceiver();
		// The receiver is registered before polling is requested, so replies to that request can
		// reach it.
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		App.sendMsg(new Intent(OnlineService2.LOOP_ORDERED_LAWYER_COUNT));
		return v;
	}

	@Override
	public void onDestroyView() {
		// Stopping the timer here keeps the runnable from updating views or cancelling the order
		// after the view is gone.
		timeHandler.removeCallbacksAndMessages(null);
		Order.callProgress = 0;
		App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only SET_ORDERED_LAWYER_INFO, so in practice only that action
			// reaches the inner check.
			if (!Action.SET_CALL_LAWYER_PROGRESS.equals(intent.getAction())) {
				if (OnlineService2.SET_ORDERED_LAWYER_INFO.equals(intent.getAction())) {
					// Replies are only requested in grab mode (send type 5); other modes ignore
					// the broadcast.
					if (Order.sendType == 5) {
						Map<String, String> params = getBaseParams("4");
						params.put("uo_id", Order.uoid);
						((BaseHttpActivity) getActivity()).sendPost(AppUrl.LOC_URL, params, new CallBack() {
							@Override
							public void str(String str) {
								// A reply that comes after this screen has left its activity is dropped.
								if (getActivity() == null)
									return;
								try {
									JSONObject jobj = new JSONObject(str);
									int status = jobj.getInt("status");
									JSONObject jData = jobj.getJSONObject("data");
									// Status 0 means the order is still open, and the count is
									// read from the order object. Status 1 means a lawyer has
									// taken it. Any other status changes nothing.
									if (status == 0) {	//为0抢单
										JSONObject jOrder = jData.getJSONObject("order");
										receiveCount = jOrder.getInt("uo_sendlayercount");
									} else if (status == 1) {
										JSONObject jOrder = jData.getJSONObject("order");
										((BaseOrderMangerActivity) getActivity()).onLawyerOrdered(jData, jOrder);
										// Without a first payment, polling for the lawyer starts
										// and the ordered screen is shown. Otherwise the first-pay
										// screen is shown and the timer is stopped.
										if (!Order.isFirstpay) {
											App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
											replace(new CallLawyerOrderedFragment());
										} else {
											replace(new CallLawyerFirstPayFragment());
											timeHandler.removeCallbacksAndMessages(null);	//移除handler所有回调
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, false);
					}
				}
			}
		}
	}
}
