/*
 * Shows the wait while lawyers are being called for an order. A one-second Handler loop counts the
 * static Order.waitTime up and redraws the elapsed time and the latest lawyer count. A local
 * broadcast receiver asks the server about the order each time
 * OnlineService2.SET_ORDERED_LAWYER_INFO arrives: a status 0 reply only stores the count for the
 * next tick, and a status 1 reply stops the loop, passes the order to the host
 * BaseOrderMangerActivity and swaps in the ordered or first-pay screen. Reaching 180 ticks cancels
 * the order instead, and both the loop and the receiver start in init and end in onDestroyView.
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
import android.widget.TextView;

import cn.melsavel.App;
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
 * 选择律师界面,等待律师应答
 */
public class ReservationGrapFragment extends BaseFragment {
	/**
	 * Drives timeRunnable on the thread that builds the view, and is cleared at the timeout, on a
	 * confirmed order and in onDestroyView.
	 */
	private Handler timeHandler;
	/**
	 * Lawyer count from the last status 0 reply. It starts at 0 and is only drawn on the next
	 * tick, so the display can lag by up to a second.
	 */
	private int receiveCount;
	private MsgReceiver msgReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_reservation_grab, container, false);
		init(v);
		return v;
	}

	private void init(View v) {
		ViewUtil.scaleContentView((ViewGroup) v.findViewById(R.id.scale));
		tv_count = (TextView) v.findViewById(R.id.tv_count);
		tv_content_title = (TextView) v.findViewById(R.id.tv_content_title);

		timeHandler = new Handler();
		// Posted without delay, so the first tick, and the first increment of Order.waitTime,
		// happens at once rather than after one second.
		timeHandler.post(timeRunnable);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_ORDERED_LAWYER_INFO);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		
		
		// Sent after the receiver is registered, so a broadcast that this request prompts finds
		// the receiver already in place.
		App.sendMsg(new Intent(OnlineService2.LOOP_ORDERED_LAWYER_COUNT));
		
		// Cancels with code 1, while the timeout path uses sendCancleOrderPost(2, true) instead.
		v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
			}
		});
	}

	private Runnable timeRunnable = new  Runnable() {
		@Override
		public void run() {
			//计算时间
			Order.waitTime++;
			
			// The next tick is queued before the timeout check. Only removeCallbacksAndMessages,
			// at the timeout, on status 1 or in onDestroyView, ends the loop.
			timeHandler.postDelayed(this, 1000);
			//如果等待的时间超过3分钟,则取消订单
			if (Order.waitTime >= 180) {
				// Also removes the tick queued just above, so the loop stops here. Order.waitTime
				// is static and is not reset in this file, so a view rebuilt at 170 cancels after
				// ten more ticks.
				timeHandler.removeCallbacksAndMessages(null);
				((BaseOrderMangerActivity) getActivity()).sendCancleOrderPost(2, true);
			}
			
			
			// Order.waitTime counts seconds, so it is scaled to milliseconds for
			// DateUtil.formatTime; at 65 ticks the call receives 65000.
			tv_content_title.setText("正在呼叫律师:" +DateUtil.formatTime(Order.waitTime * 1000));
			tv_count.setText(receiveCount+"");
		}
	};
	
	@Override
	public void onDestroyView() {
		// Stops the loop and removes the receiver together, so neither a tick nor a broadcast
		// reaches the views once they are gone.
		timeHandler.removeCallbacksAndMessages(null);
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}

	TextView tv_content_title;
	TextView tv_count;
	
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// This action is not in the filter registered in init, so this branch stays empty and
			// only the SET_ORDERED_LAWYER_INFO branch does work.
			if (intent.getAction() == Action.SET_CALL_LAWYER_PROGRESS) {
			} else if (intent.getAction()==OnlineService2.SET_ORDERED_LAWYER_INFO) {
				// Only orders with sendType 6 are queried, and other types get no request from
				// this screen.
				if(Order.sendType == 6){
					// Base parameters for request type "4" from BaseFragment, plus the order id
					// held in Order.
					Map<String, String> params = getBaseParams("4");
					params.put("uo_id", Order.uoid);
					
					((BaseOrderMangerActivity) getActivity()).sendPost(AppUrl.LOC_URL, params, new CallBack() {
						@Override
						public void str(String str) {
							// A reply that comes after this screen has left its activity is dropped.
							if (getActivity() == null)
								return;
							try {
								JSONObject jobj = new JSONObject(str);
								int status = jobj.getInt("status");
								JSONObject jData = jobj.getJSONObject("data");
								// Status 0 only refreshes the count, and any status other than 0
								// or 1 leaves everything as it is.
								if (status == 0) {
									JSONObject jOrder = jData.getJSONObject("order");
									receiveCount = jOrder.getInt("uo_sendlayercount");
								} else if(status == 1) {
									// Stops the wait loop before leaving, so the 180-tick timeout
									// cannot send a cancel after the order is confirmed.
									timeHandler.removeCallbacksAndMessages(null);
									
									JSONObject jOrder = jData.getJSONObject("order");
									//订单确认成功
									((BaseOrderMangerActivity) getActivity()).onLawyerOrdered(jData, jOrder);
									// Order.isFirstpay is read after onLawyerOrdered has run and
									// picks the next screen: false shows
									// ReservationOrderedFragment and true shows
									// ReservationOrderedFirstPayFragment.
									if (!Order.isFirstpay) {
										replace(new ReservationOrderedFragment());
									} else {
										replace(new ReservationOrderedFirstPayFragment());
									}
								}
							} catch (JSONException e) {
								// A malformed reply, or one missing status, data or order, is only
								// printed, and the wait loop keeps running.
								e.printStackTrace();
							}
						}
					}, false);
				}
			}
		}
	}
}
