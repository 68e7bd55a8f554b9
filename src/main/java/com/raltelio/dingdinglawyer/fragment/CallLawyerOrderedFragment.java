/*
 * Shows the lawyer assigned to the current order, read from the static OrderLawyerInfo fields, and
 * lets the user dial that lawyer or cancel the order. Creating the view sets the shared
 * Order.callProgress to 3 and broadcasts SET_CALL_LAWYER_PROGRESS. It then registers MsgReceiver
 * for SET_MY_LAWYER and sends LOOP_MY_LAWYER to start polling. Each SET_MY_LAWYER broadcast posts
 * a user_getOrder request, and an order status of 4 stops the polling and swaps in the paid or
 * unpaid finished screen, chosen by Order.isPayed. onDestroyView resets the progress to 0 and
 * unregisters the receiver, so registration is tied to the view's lifetime.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.server.OnlineService2;

import java.util.Map;

import org.json.JSONObject;

public class CallLawyerOrderedFragment extends BaseFragment{
	private ImageView iv_head;
	
	TextView tv_name;
	TextView tv_workYear;
	TextView tv_praise;
	TextView tv_orderCount;
	TextView tv_credits;
	TextView tv_num;
	TextView tv_detail;
	RatingBar rb_lawyerEvaluation;
	LinearLayout ll_btn;
	Button btn_call1;
	private MsgReceiver msgReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The progress value is written before the broadcast so any listener reading
		// Order.callProgress sees 3.
		Order.callProgress=3;
    	App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		View v=inflater.inflate(R.layout.fragment_call_lawyer_ordered, container,false);
		ViewUtil.scaleContentView((LinearLayout)v.findViewById(R.id.ll_scale));
		iv_head=(ImageView) v.findViewById(R.id.iv_head);
		tv_praise=(TextView) v.findViewById(R.id.tv_praise);
		tv_name=(TextView) v.findViewById(R.id.tv_name);
		tv_workYear=(TextView) v.findViewById(R.id.tv_workYear);
		tv_orderCount=(TextView) v.findViewById(R.id.tv_orderCount);
		tv_credits=(TextView) v.findViewById(R.id.tv_credits);
		tv_num=(TextView) v.findViewById(R.id.tv_num);
		btn_call1=(Button) v.findViewById(R.id.btn_call1);
		ll_btn=(LinearLayout) v.findViewById(R.id.ll_btn);
		rb_lawyerEvaluation=(RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_praise.setText("好评率:"+OrderLawyerInfo.praise+"%");
		tv_name.setText(OrderLawyerInfo.name);
		tv_workYear.setText(OrderLawyerInfo.workYear+"年");
		tv_orderCount.setText(OrderLawyerInfo.orderCount+"单");
		tv_credits.setText(OrderLawyerInfo.credits+"");
		tv_num.setText("编号:"+OrderLawyerInfo.lawyerNO);
		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		// With Order.isFirstpay set, only btn_call1 is shown and the ll_btn group is hidden;
		// btn_call still gets its listener below either way.
		if(Order.isFirstpay){
			btn_call1.setVisibility(View.VISIBLE);
			btn_call1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					callLawyer();
				}
			});
			ll_btn.setVisibility(View.GONE);
		}
		v.findViewById(R.id.btn_call).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				callLawyer();
			}
		});
		v.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((BaseOrderMangerActivity)getActivity()).cancleOrder(1);
			}
		});
    	// The receiver is registered before LOOP_MY_LAWYER is sent, so SET_MY_LAWYER broadcasts
    	// produced by that loop already have a listener.
    	IntentFilter intentFilter=new IntentFilter();
    	intentFilter.addAction(OnlineService2.SET_MY_LAWYER);
    	msgReceiver=new MsgReceiver();
    	App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
    	App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
		return v;
	}
	/**
	 * Nothing is dialled until the user taps the sure button in the host BaseHttpActivity's
	 * dialog; ACTION_DIAL only opens the dialer with the tel: number filled in.
	 */
	private void callLawyer(){
		((BaseHttpActivity)getActivity()).getDialog().showCancleAndSure("提示信息", "是否立即拨打律师电话?", "取消", "确定")
		.setOnClickView(R.id.btn_sure, new ClickListener(){
        	@Override
        	public void onClick(View vv) {
            	Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+OrderLawyerInfo.phone));
            	startActivity(intent);
        	}
		});
	}
	@Override
	public void onDestroyView() {
		// Resetting to 0 and broadcasting lets the progress display leave this step when the view
		// is torn down.
		Order.callProgress=0;
    	App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
	
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each tick asks the server for the current order, identified by Order.oid.
			if(OnlineService2.SET_MY_LAWYER.equals(intent.getAction())){
				Map<String, String> params=getBaseParams("user_getOrder");
				params.put("o_id", Order.oid);
				((BaseHttpActivity)getActivity()).sendPost(AppUrl.LOC_INFO_URL, params, new CallBack() {
					@Override
					public void str(String str) {
						try {
							// The reply is read as {"data":{"o_status":n}}; a parse error or
							// missing field is caught and ignored, so that tick changes nothing
							// and polling continues.
							JSONObject object=new JSONObject(str).getJSONObject("data");
							int status=object.getInt("o_status");
							// Only status 4 acts; any other status leaves this screen up and the
							// loop running.
							if(status==4){
						    	// Both lawyer polls are stopped and the nearby-lawyer location
						    	// loop is started again.
						    	App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
						    	App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
						    	App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
								Toast.show("服务完成");
								Order.status=4;
								// Order.isPayed is read here, before Order.cancle() runs at the
								// end of this branch.
								if(Order.isPayed){
									replace(R.id.framelayout_content, new CallLawyerOverPayedFragment());
								}else{
									replace(R.id.framelayout_content, new CallLawyerOverNoPayFragment());
								}
								Order.cancle();
							}
						} catch (Exception e) {
						}
					}
				}, false);
			}
		}
	}
}
