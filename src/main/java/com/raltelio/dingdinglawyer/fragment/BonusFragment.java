/*
 * Lets the user enter or change the bonus (Order.bonus) attached to an order. Before the order is
 * submitted (Order.isOrdered false), the value is stored locally at once. After submission, a
 * changed value is sent to the server with baseUpdateParams and stored only when the reply has
 * status 1. Every completing path broadcasts SET_ORDER_BOUNS and pops this fragment off the back
 * stack, leaving Order.bonus holding the result.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：填写和修改订单赏金
 */
public class BonusFragment extends BaseFragment {
	Button btn_sure;
	EditText et_money;
	TextView tv_clear;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_bottom_bonus, container,false);
		tv_clear=(TextView)v.findViewById(R.id.tv_clear);
		et_money=(EditText)v.findViewById(R.id.et_money);
		btn_sure=(Button)v.findViewById(R.id.btn_sure);
		et_money.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,final int count) {
				//有输入时显示清除按钮
				System.out.println("-------onTextChanged count="+count);
				// The clear control is visible only while the field has text. The watcher also
				// fires for setText, so the prefill below makes it appear.
				if(s.length()==0){
					tv_clear.setVisibility(View.GONE);
				}else{
					tv_clear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A bonus of 0 counts as none, so the field stays empty instead of showing 0.
		if(Order.bonus!=0)	et_money.setText(""+Order.bonus);
		tv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_money.setText("");
				// A submitted order's bonus changes only once the server accepts it (确定 below).
				if(!Order.isOrdered) Order.bonus=0;
			}
		});
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				//开始
				final String bouns = et_money.getText().toString();
				if(Order.isOrdered){
					//如果已经提交
					if(!bouns.equals("") || Order.bonus!=0){
						//如果填了值,或清空了已有的心意(发送0)
						int newBouns=bouns.equals("")?0:Integer.parseInt(bouns);
						// An unchanged value, such as text "50" with Order.bonus=50, sends no
						// request and just broadcasts and closes.
						if(newBouns==Order.bonus){
							//如果和当前的相同
							App.sendMsg(new Intent(Action.SET_ORDER_BOUNS));
							getActivity().getSupportFragmentManager().popBackStack();
						}else{
							//如果当前值发生了变化,服务器接受后才修改本地心意
							Map<String, String> params =baseUpdateParams();
							// content carries the new amount, and changetype names the field being
							// updated.
							params.put("content",""+newBouns);
							params.put("changetype","uo_bonus");
							((BaseHttpActivity) getActivity()).sendPost(
									AppUrl.LOC_URL, params, new CallBack() {
										@Override
										public void str(String str) {
											super.str(str);
											try {
												JSONObject jObj = new JSONObject(str);
												// Only status 1 updates Order.bonus and closes the
												// screen. Any other status keeps the old value and
												// leaves the screen open. The server's msg is
												// toasted in both cases.
												if (jObj.getInt("status") == 1) {
													if(!bouns.equals("")){
														Order.bonus=Integer.parseInt(bouns);
													}else{
														Order.bonus=0;
													}
													App.sendMsg(new Intent(Action.SET_ORDER_BOUNS));
													getActivity().getSupportFragmentManager().popBackStack();
												}
												Toast.show(jObj.getString("msg"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										};
									});
						}
					}else{
						//如果没填值且没有心意,光返回
						App.sendMsg(new Intent(Action.SET_ORDER_BOUNS));
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}else{
					//如果未提交
					if(!bouns.equals("")){
						// Before submission nothing goes to the server; an empty field resets the
						// bonus to 0.
						Order.bonus=Integer.parseInt(bouns);
					}else{
						Order.bonus=0;
					}
					App.sendMsg(new Intent(Action.SET_ORDER_BOUNS));
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		return v;
	}
	
	 /**
	  * Builds the common signed fields: type 6, the current time in milliseconds, and the device
	  * IMEI. code is an MD5 of IMEI, type and time followed by a fixed string, so it differs with
	  * every call's timestamp. User.id and Order.uoid identify the user and the order being
	  * changed.
	  */
	 private Map<String, String> baseUpdateParams() {
			Map<String, String> params = new HashMap<String, String>();
			String time = System.currentTimeMillis() + "";
			String type = "6";

			params.put("type", type);
			params.put("time", time);
			params.put("imei", MyDevice.IMEI);
			params.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time + "SIGN_SALT_PLACEHOLDER"));
			params.put("u_id", User.id);// 用户ID
			params.put("uo_id", Order.uoid);// uo_id
			return params;
		}

}
