/*
 * Final screen for a finished, paid order. It sets Order.callProgress to 5 and broadcasts the
 * progress, then fills the lawyer card and the fee from the static OrderLawyerInfo and Order
 * fields. The ok button opens PayCompleteActivtiy. There is no receiver or polling, and
 * onDestroyView only delegates to the base class.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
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

import com.raltelio.dingdinglawyer.PayCompleteActivtiy;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;

public class CallLawyerOverPayedFragment extends BaseFragment{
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 5 follows the 3 and 4 stored by the ordered and unpaid screens.
		Order.callProgress=5;
    	App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		View v=inflater.inflate(R.layout.fragment_call_lawyer_over_payed, container,false);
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
		// Only tv_price is new in this block; the other setters write the same values as above, so
		// the shown text is the same.
		ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
		tv_praise.setText("好评率:"+OrderLawyerInfo.praise+"%");
		tv_name.setText(OrderLawyerInfo.name);
		tv_workYear.setText(OrderLawyerInfo.workYear+"年");
		tv_orderCount.setText(OrderLawyerInfo.orderCount+"单");
		tv_credits.setText(OrderLawyerInfo.credits+"");
		// For example, payMoeny 50 gives "费用:50元".
		tv_price.setText("费用:"+Order.payMoeny+"元");
		tv_num.setText("编号:"+OrderLawyerInfo.lawyerNO);
		rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);
		v.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The host activity starts PayCompleteActivtiy; this fragment is left in place
				// underneath.
				getActivity().startActivity(new Intent(getActivity(),PayCompleteActivtiy.class));
			}
		});
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
}
