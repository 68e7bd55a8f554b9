/*
 * Shows the finished order's lawyer together with the fee owed, and offers to pay now or not.
 * Creating the view sets Order.callProgress to 4 and Order.status to 2, then broadcasts
 * SET_CALL_LAWYER_PROGRESS. Each button starts a separate activity while this fragment stays in
 * place. A receiver registered for SET_FIRST_PAY_SUCCESS replaces this screen with
 * CallLawyerOrderedFragment, whose own creation sets the progress back to 3. The receiver is
 * unregistered in onDestroyView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.NoPayAct;
import com.raltelio.dingdinglawyer.PayStartActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;

public class CallLawyerOverNoPayFragment extends BaseFragment{
	private ImageView iv_head;
	
	TextView tv_name;
	TextView tv_workYear;
	TextView tv_praise;
	TextView tv_orderCount;
	TextView tv_credits;
	TextView tv_num;
	TextView tv_detail;
	TextView tv_price;
	RatingBar rb_lawyerEvaluation;
	MsgReceiver msgReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Order.callProgress=4;
		// Every view creation overwrites whatever status the previous screen stored.
		Order.status=2;
    	App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		View v=inflater.inflate(R.layout.fragment_call_lawyer_over_no_pay, container,false);
		ViewUtil.scaleContentView((LinearLayout)v.findViewById(R.id.ll_scale));
		iv_head=(ImageView) v.findViewById(R.id.iv_head);
		tv_praise=(TextView) v.findViewById(R.id.tv_praise);
		tv_name=(TextView) v.findViewById(R.id.tv_name);
		tv_workYear=(TextView) v.findViewById(R.id.tv_workYear);
		tv_orderCount=(TextView) v.findViewById(R.id.tv_orderCount);
		tv_credits=(TextView) v.findViewById(R.id.tv_credits);
		tv_num=(TextView) v.findViewById(R.id.tv_num);
		tv_price=(TextView) v.findViewById(R.id.tv_price);
		rb_lawyerEvaluation=(RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_praise.setText("好评率:"+OrderLawyerInfo.praise+"%");
		tv_name.setText(OrderLawyerInfo.name);
		tv_workYear.setText(OrderLawyerInfo.workYear+"年");
		tv_orderCount.setText(OrderLawyerInfo.orderCount+"单");
		tv_credits.setText(OrderLawyerInfo.credits+"");
		tv_num.setText("编号:"+OrderLawyerInfo.lawyerNO);
		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		// The amount and its unit are rendered in orange; for example payMoeny 50 shows the fee
		// label followed by a coloured "50元".
		tv_price.setText(Html.fromHtml("服务费用<font color=\"#f57923\">"+Order.payMoeny+"元</font>"));
		v.findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// PayStartActivity is started on top; this fragment only leaves when
				// SET_FIRST_PAY_SUCCESS arrives.
				startActivity(new Intent(getActivity(),PayStartActivity.class));
			}
		});
		v.findViewById(R.id.btn_noPay).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),NoPayAct.class));
			}
		});
    	IntentFilter intentFilter=new IntentFilter();
    	intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
    	msgReceiver=new MsgReceiver();
    	App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is not checked, since the filter registered above lists only
			// SET_FIRST_PAY_SUCCESS.
			replace(new CallLawyerOrderedFragment());
		}
	}
}
