/*
 * Shows the lawyer who accepted the order and lets the user call, go back or cancel. Each creation
 * of the view sets Order.status to 2, and the lawyer fields come from the static OrderLawyerInfo.
 * init registers a local receiver that finishes the host activity when Action.ON_START_SERVER
 * arrives, and it also pops the top back-stack entry when that is allowed. The receiver is
 * unregistered in onDestroyView.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;

/**
 * 接单成功后的界面
 */
public class ReservationOrderedFragment extends BaseFragment {
	/**
	 * Listens for ON_START_SERVER only; it is registered in init and removed in onDestroyView.
	 */
	private MsgReceiver msgReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on every creation of this view, re-creations included, not just once per order.
		Order.status = 2;
		View v = inflater.inflate(R.layout.fragment_reservation_ordered, container, false);
		// 适配
		ViewUtil.scaleContentView((ViewGroup) v.findViewById(R.id.scale));
		init(v);
		return v;
	}

	private void init(View v) {
		iv_head = (ImageView) v.findViewById(R.id.iv_head);
		tv_praise = (TextView) v.findViewById(R.id.tv_praise);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		tv_workYear = (TextView) v.findViewById(R.id.tv_workYear);
		tv_orderCount = (TextView) v.findViewById(R.id.tv_orderCount);
		tv_credits = (TextView) v.findViewById(R.id.tv_credits);
		tv_num = (TextView) v.findViewById(R.id.tv_num);
		ll_btn = (LinearLayout) v.findViewById(R.id.ll_btn);
		rb_lawyerEvaluation = (RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);

		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_praise.setText("好评率:" + OrderLawyerInfo.praise + "%");
		tv_name.setText(OrderLawyerInfo.name);
		tv_workYear.setText(OrderLawyerInfo.workYear + "年");
		tv_orderCount.setText(OrderLawyerInfo.orderCount + "单");
		tv_credits.setText(OrderLawyerInfo.credits + "");
		tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);
		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		// Shown in full, unlike on the first-pay screen, and tapping it opens the call prompt.
		tv_phone.setText(OrderLawyerInfo.phone);
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callLawyer();
			}
		});
		v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends ON_RESERVATION_GRAB and then finishes the host activity, so the broadcast
				// goes out while the activity still exists.
				App.sendMsg(new Intent(Action.ON_RESERVATION_GRAB));
				getActivity().finish();
			}
		});
		// Cancel uses code 1, as on the grab and first-pay screens.
		v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
			}
		});

		// 订阅广播
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is filtered, so the receiver below needs no action check.
		intentFilter.addAction(Action.ON_START_SERVER);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		// This pops the top back-stack entry, asynchronously after init returns. While the screen is
		// stopped its state is saved and a pop is not allowed, so it is left out then.
		if (!getActivity().getSupportFragmentManager().isStateSaved())
			getActivity().getSupportFragmentManager().popBackStack();
	}

	TextView tv_detail, tv_praise, tv_name, tv_workYear, tv_orderCount, tv_credits, tv_num, tv_phone;
	Button btn_back;
	private ImageView iv_head;
	RatingBar rb_lawyerEvaluation;
	LinearLayout ll_btn;

	/**
	 * A confirm dialog guards the call, and only btn_sure acts. ACTION_DIAL opens the dialer with
	 * the number filled in and leaves placing the call to the user, so no call permission is
	 * needed.
	 */
	private void callLawyer() {
		((BaseHttpActivity) getActivity()).getDialog()
				.showCancleAndSure("提示信息", "是否立即拨打律师电话?", "取消", "确定")
				.setOnClickView(R.id.btn_sure, new ClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + OrderLawyerInfo.phone));
						startActivity(intent);
					}
				});
	}

	//接收广播
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any ON_START_SERVER broadcast closes the whole host activity, not just this
			// fragment.
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removed per view because it was registered per view in init; a rebuilt view registers a
		// fresh receiver.
		App.getMsgManager().unregisterReceiver(msgReceiver);
	}
	
}
