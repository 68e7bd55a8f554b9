/*
 * Collects a review for the finished order. Four tappable tag rows toggle checkboxes, the rating
 * bar sets a star count that defaults to 5, and a text field holds a comment of up to 40
 * characters. Submitting joins the checked tag texts with semicolons and posts them to DATA_URL
 * with the rating, the comment, the lawyer, user and order ids, and an MD5 code. Any response sets
 * Order.status to 5, relabels the button and broadcasts SET_COMMENT_SUCCESS. The button's label
 * holds the state: after relabelling, the next tap finishes the activity instead of sending again.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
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
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class CommentFragment extends BaseFragment implements OnClickListener, OnRatingBarChangeListener{
	/**
	 * Sent as is if the user never touches the bar; onRatingChanged overwrites it with the
	 * truncated bar value.
	 */
	int rating=5;
	private LinearLayout ll_item1;
	CheckBox cb_comm1;
	TextView tv_item1;
	private LinearLayout ll_item2;
	CheckBox cb_comm2;
	TextView tv_item2;
	private LinearLayout ll_item3;
	CheckBox cb_comm3;
	TextView tv_item3;
	private LinearLayout ll_item4;
	CheckBox cb_comm4;
	TextView tv_item4;
	Button btn_comment;
	EditText et_evaluation;
	TextView tv_money;
	private RatingBar rb_evaluation;
	TextView tv_num;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_comment, container,false);
		ViewUtil.scaleContentView((ViewGroup)v.findViewById(R.id.ll_scale));
		ll_item1=(LinearLayout) v.findViewById(R.id.ll_item1);
		// The whole row is the click target, so tapping its label toggles the row's checkbox
		// through onClick.
		ll_item1.setOnClickListener(this);
		cb_comm1=(CheckBox) v.findViewById(R.id.cb_comm1);
		tv_item1=(TextView) v.findViewById(R.id.tv_item1);
		ll_item2=(LinearLayout) v.findViewById(R.id.ll_item2);
		ll_item2.setOnClickListener(this);
		cb_comm2=(CheckBox) v.findViewById(R.id.cb_comm2);
		tv_item2=(TextView) v.findViewById(R.id.tv_item2);
		ll_item3=(LinearLayout) v.findViewById(R.id.ll_item3);
		ll_item3.setOnClickListener(this);
		cb_comm3=(CheckBox) v.findViewById(R.id.cb_comm3);
		tv_item3=(TextView) v.findViewById(R.id.tv_item3);
		ll_item4=(LinearLayout) v.findViewById(R.id.ll_item4);
		ll_item4.setOnClickListener(this);
		cb_comm4=(CheckBox) v.findViewById(R.id.cb_comm4);
		tv_item4=(TextView) v.findViewById(R.id.tv_item4);
		btn_comment = (Button) v.findViewById(R.id.btn_comment);
		et_evaluation = (EditText) v.findViewById(R.id.et_evaluation);
		tv_money = (TextView) v.findViewById(R.id.tv_money);
		rb_evaluation = (RatingBar) v.findViewById(R.id.rb_evaluation);
		tv_num = (TextView) v.findViewById(R.id.tv_num);
		rb_evaluation.setOnRatingBarChangeListener(this);
		btn_comment.setOnClickListener(this);
		// onTextChanged keeps the latest text in temp and shows a toast once the length reaches
		// 40; it does not block further input.
		et_evaluation.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				if(temp.length()>39){
					Toast.show("字数不能超过40");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the latest length, for example 12 characters gives "12/40".
				tv_num.setText(temp.length()+"/40");
				
			}
		});
		return v;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row click flips its checkbox: checked becomes unchecked and the reverse.
		case R.id.ll_item1:
			if(cb_comm1.isChecked()){
				cb_comm1.setChecked(false);
			}else{
				cb_comm1.setChecked(true);
			}
			break;
		case R.id.ll_item2:
			if(cb_comm2.isChecked()){
				cb_comm2.setChecked(false);
			}else{
				cb_comm2.setChecked(true);
			}
			break;
		case R.id.ll_item3:
			if(cb_comm3.isChecked()){
				cb_comm3.setChecked(false);
			}else{
				cb_comm3.setChecked(true);
			}
			break;
		case R.id.ll_item4:
			if(cb_comm4.isChecked()){
				cb_comm4.setChecked(false);
			}else{
				cb_comm4.setChecked(true);
			}
			break;
		case R.id.btn_comment:
			// The label decides the action: the submit label sends the review, and any other
			// label, set after a response, closes the screen.
			if(btn_comment.getText().toString().equals("提交评价")){
				StringBuffer sb=new StringBuffer();
				if(cb_comm1.isChecked()){
					sb.append(tv_item1.getText());
				}
				// A separator goes in only when an earlier item was appended; for example items 2
				// and 4 checked gives "text2;text4", and none checked sends an empty msg.
				if(cb_comm2.isChecked()){
					if(cb_comm1.isChecked()){
						sb.append(";");
					}
					sb.append(tv_item2.getText());
				}
				if(cb_comm3.isChecked()){
					if(cb_comm1.isChecked()||cb_comm2.isChecked()){
						sb.append(";");
					}
					sb.append(tv_item3.getText());
				}
				if(cb_comm4.isChecked()){
					if(cb_comm1.isChecked()||cb_comm2.isChecked()||cb_comm3.isChecked()){
						sb.append(";");
					}
					sb.append(tv_item4.getText());
				}
				Map<String, String> params = new HashMap<String, String>();
				// The same time string is sent as a parameter and used again in the code hash
				// below.
				String time=System.currentTimeMillis()+"";
				params.put("time", time);
				params.put("imei", MyDevice.IMEI);
				// The request type is the string "21", used both as a parameter and in the hash.
				String type=21+"";
				params.put("type", type);
				params.put("lid", OrderLawyerInfo.lawyerId+"");
				params.put("uid", User.id+"");
				params.put("oid", Order.oid);
				params.put("msg", sb.toString());
				params.put("star", rating+"");
				params.put("content", et_evaluation.getText().toString().trim());
				// code is the MD5 of IMEI, type and time concatenated in that order with a fixed
				// suffix.
				params.put("code",MD5Util.convertToMD5(MyDevice.IMEI+type+time+"dingding"));
				((BaseHttpActivity)getActivity()).sendPost(AppUrl.DATA_URL, params, "请稍后",new CallBack() {
					@Override
					public void str(String str) {
						// Runs for any response string; the body is not inspected before the
						// review is marked done.
						Order.status=5;
						btn_comment.setText("评价完成");
						App.sendMsg(new Intent(Action.SET_COMMENT_SUCCESS));
					}
				});
			}else{
				getActivity().finish();
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The float is truncated by the cast, so 3.5 stars is sent as 3.
		this.rating=(int) rating;
	}
	
}
