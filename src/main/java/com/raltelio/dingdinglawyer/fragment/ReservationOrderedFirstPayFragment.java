/*
 * Shows the lawyer who took the order, the amount to pay first and a minute:second countdown, and
 * leads to PayStartActivity for payment. Lawyer fields are read once from the static
 * OrderLawyerInfo and the amount from Order. setReTime turns Order.reSecond into minute and
 * second, and a Handler steps them down once a second, cancelling with code 2 when both reach
 * zero. A local Action.SET_FIRST_PAY_SUCCESS broadcast stops the countdown and shows a dialog
 * whose button finishes the activity, and the countdown and receiver are set up in init and
 * cleared in onDestroyView.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.CallLawyer;
import com.raltelio.dingdinglawyer.PayStartActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.DateUtil;
import com.raltelio.dingdinglawyer.util.StrUtil;

/**
 * 首付款界面
 *
 */
public class ReservationOrderedFirstPayFragment extends BaseFragment {
	
	/**
	 * Registered in init for SET_FIRST_PAY_SUCCESS only, and unregistered either in onDestroyView
	 * or by the success dialog's button.
	 */
	private MsgReceiver msgReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_reservationl_ordered_first_pay, container, false);
		//适配
		ViewUtil.scaleContentView((LinearLayout) v.findViewById(R.id.ll_scale));
		init(v);
		return v;
	}

	private void init(View v) {
		iv_head = (ImageView) v.findViewById(R.id.iv_head);
		tv_praise = (TextView) v.findViewById(R.id.tv_praise);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_workYear = (TextView) v.findViewById(R.id.tv_workYear);
		tv_orderCount = (TextView) v.findViewById(R.id.tv_orderCount);
		tv_credits = (TextView) v.findViewById(R.id.tv_credits);
		tv_num = (TextView) v.findViewById(R.id.tv_num);
		
		tv_reTime = (TextView) v.findViewById(R.id.tv_reTime);
		tv_reTime = (TextView) v.findViewById(R.id.tv_reTime);
		
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		rb_lawyerEvaluation = (RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);
		
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_praise.setText("好评率:"+OrderLawyerInfo.praise+"%");
		tv_name.setText(OrderLawyerInfo.name);
		// The number goes through StrUtil.hidePhoneNum here, while ReservationOrderedFragment
		// shows it as stored.
		tv_phone.setText(StrUtil.hidePhoneNum(OrderLawyerInfo.phone));
		tv_workYear.setText(OrderLawyerInfo.workYear+"年");
		tv_orderCount.setText(OrderLawyerInfo.orderCount+"单");
		tv_credits.setText(OrderLawyerInfo.credits+"");
		tv_num.setText("编号:"+OrderLawyerInfo.lawyerNO);
		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		
		tv_prePay = (TextView) v.findViewById(R.id.tv_prePay);
		// sendType 5 shows only the fare. Every other type adds the bonus and shows the total,
		// which is computed inside the parentheses before it is joined to the text.
		if (Order.sendType == 5) {
			tv_prePay.setText(Order.payMoeny + "元");
		}else{
			tv_prePay.setText(Order.payMoeny + "元+心意"+Order.bonus+"元="+(Order.bonus+Order.payMoeny)+"元");
		}
		
		
		v.findViewById(R.id.btn_payOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen reacts to the payment outcome only through the SET_FIRST_PAY_SUCCESS
				// broadcast registered below.
				getActivity().startActivity(new Intent(getActivity(), PayStartActivity.class));
			}
		});
		v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels with code 1 for any host activity.
				if (getActivity() instanceof CallLawyer) {
					((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
				}else{
					((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
				}
			}
		});
		// Runs before the receiver is registered. With Order.reSecond at zero or below, the order
		// is cancelled at once.
		setReTime(Order.reSecond);
		//订阅广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
	}
	
	
	/**
	 * Carries the countdown: one delayed empty message is pending at a time, and each handled
	 * message queues the next until zero.
	 */
	public Handler handler;
	/**
	 * Remaining minutes and seconds of the countdown, which only the handler changes after
	 * setReTime parses them.
	 */
	int second,minute;
	TextView tv_detail,tv_praise,tv_name,tv_workYear,tv_orderCount,tv_credits,tv_num,tv_phone,tv_reTime,tv_prePay;
	RatingBar rb_lawyerEvaluation;
	
	public void setReTime(int reSecond) {
		// Zero or negative remaining time cancels with code 1 and clears Order.reSecond; the
		// countdown is then not started.
		if (reSecond <= 0) {
			((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
			Order.reSecond=0;
		}
		// The formatted time is split at ":" into minutes and seconds. The handler is built even
		// when reSecond is zero or below, so onDestroyView always has one to clear.
		String[] rTime = DateUtil.parseTime(reSecond).split(":");
		second = Integer.parseInt(rTime[1]);
		minute = Integer.parseInt(rTime[0]);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// In the minute-zero branch seconds count down and are padded to two digits. When
				// both reach zero, the order is cancelled with code 2 and no further message is
				// queued, which ends the loop.
				if (minute == 0){
					if (second == 0) {//首付款倒计时为0，取消订单
						((BaseOrderMangerActivity) getActivity()).cancleOrder(2);
						Order.reSecond= 0;
						Toast.show("支付时间超时，订单自动取消");
					}else{
						second--;
						if (second>=10) {
							tv_reTime.setText("支付倒计时"+ " 0"+minute+":"+second);
						}else{
							tv_reTime.setText("支付倒计时"+ " 0"+minute+":0"+second);
						}
						handler.sendEmptyMessageDelayed(0, 1000);
					}
				} else {//分钟不为0
					
					// With minutes left, a zero second rolls over: from 1:00 the next tick shows
					// 00:59, and the loop then continues in the minute-zero branch.
					if (second==0) {
						second = 59 ;
						minute--;
						if (minute >= 10) {
							tv_reTime.setText("支付倒计时 "+minute+":"+second);
						}else{
							tv_reTime.setText("支付倒计时 0"+minute+":"+second);
						}
					}else{
						second--;
						if (second >= 10) {
							if (minute >= 10) {
								tv_reTime.setText("支付倒计时 "+minute+":"+second);
							}else{
								tv_reTime.setText("支付倒计时 0"+minute+":"+second);
							}
						}else{
							if (minute >= 10) {
								tv_reTime.setText("支付倒计时 "+minute+":0"+second);
							}else{
								tv_reTime.setText("支付倒计时 0"+minute+":0"+second);
							}
						}
					}
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
		};
		// Nothing is queued for zero or less, since the order was already cancelled above. Trace:
		// reSecond 60 parses to 1 minute 0 seconds, the ticks show 00:59 down to 00:00, and the
		// 61st tick cancels, about 61 seconds in.
		if (reSecond > 0) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	private ImageView iv_head;
	

	@Override
	public void onDestroyView() {
		// Drops any pending tick, so the countdown cannot cancel the order after the view is gone.
		handler.removeCallbacksAndMessages(null);
		// Sent on every teardown of this view, whatever ended it.
		App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the countdown first, so a timeout cancel cannot follow the success dialog.
			handler.removeCallbacksAndMessages(null);
			((BaseOrderMangerActivity) getActivity()).getDialog().showCancle("支付成功,请返回地图界面等待律师服务")
			.setOnClickView(R.id.btn_mid, new ClickListener() {
				@Override
				public void onClick(View view) {
					// setCancelable(false) leaves this button as the way out. It requests
					// LOOP_MY_LAWYER, passes the success on and finishes the host activity.
					App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
					// Unregistered first, so this fragment does not take its own broadcast again.
					App.getMsgManager().unregisterReceiver(msgReceiver);
					// Rebroadcast so that other registered listeners also get the success, now
					// that this receiver is removed.
					App.sendMsg(new Intent(Action.SET_FIRST_PAY_SUCCESS));
					getActivity().finish();
				}
			}).setCancelable(false);
		}
	}
}
