/*
 * Splash screen that decides where the app goes on start. Without a network it shows a dialog
 * whose only action closes the app. Otherwise it reads the saved phone and login flag and sends a
 * user who is not logged in to Login after two seconds. A logged-in user is re-authenticated by
 * phone, the reply fills user, order and lawyer state, and MapAct opens once about two seconds
 * have passed in total. Every failure path, network errors included, ends on Login.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.NetWorkErrorLinstener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.NetUtil;
import cn.melsavel.util.SPUtil;

import com.raltelio.dingdinglawyer.base.BaseActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.BeanUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAct extends BaseActivity {
	/**
	 * Milliseconds the auto-login request took; it is measured in the callback and subtracted from
	 * the two-second splash wait.
	 */
	long delayTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		if (NetUtil.isNetworkAvailable(this) == false && !isFinishing()) {
			getDialog().showNoNetWork()
					.setOnClickView(R.id.btn_mid, new ClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					}).setCancelable(false);
		}else {
			setNetWorkErrorLinstener(new NetWorkErrorLinstener() {
				@Override
				public void onError(String errorMsg) {
					// A null error message falls back to a generic login-failure text.
					String msg = (errorMsg == null ? "登录失败，请尝试手动登录":errorMsg);
					getDialog().showCancle(msg)
					.setOnClickView(R.id.btn_mid, new ClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(new Intent(LaunchAct.this,Login.class));
							finish();
						}
					})
					.setCancelable(false);
				}
			});
			
			User.phone = SPUtil.getString("phone");
			User.isLogin = SPUtil.getBoolean("isLogin", false);
			if (User.isLogin) {
				logined();
			}else{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startActivity(new Intent(LaunchAct.this,Login.class));
						finish();
					}
				}, 2000);
			}
		}
	}
	
	private void logined(){
		final long time = System.currentTimeMillis();
		Map<String, String> params = getBaseParams("user_login2");
		params.put("phone", User.phone);
		sendPost(AppUrl.DATA_URL, params, new CallBack() {
			@Override
			public void str(String str) {
				try {
					delayTime = System.currentTimeMillis() - time;
					setData(str);
				} catch (JSONException e) {
					e.printStackTrace();
					getDialog().showCancle("登录出现错误,请重新登录")
					.setOnClickView(R.id.btn_mid, new ClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(new Intent(LaunchAct.this,Login.class));
							finish();
						}
					})
					.setCancelable(false);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses this activity's dialog before the activity is destroyed.
		getDialog().dismiss();
		super.onDestroy();
	}
	
	private void setData(String str) throws JSONException{
		JSONObject jobj = new JSONObject(str);
		if (jobj.getInt("status") == 1) {
			if (jobj.has("paymoney")) {
				// Both a JSON null and the text null read back as the string null through
				// getString. They are skipped because getInt cannot parse them.
				if (!jobj.getString("paymoney").equals("null")) {
					Order.payMoeny = jobj.getInt("paymoney");
				}
			}
			JSONObject jData = jobj.getJSONObject("data");
			BeanUtil.setUserData(LaunchAct.this,jData.getJSONObject("user"));
			if (jData.has("order")) {
				BeanUtil.setOrderData(jData.getJSONObject("order"));
			}
			if (jData.has("law")) {
				BeanUtil.setOrderLawyerData(jData.getJSONObject("law"));
			}
			// Clamps the wait at zero. A request that takes 600 ms leaves a 1400 ms wait, while
			// one that takes 2500 ms sets delayTime to 2000 and navigates at once.
			if (2000 - delayTime < 0) {
				delayTime = 2000;
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Navigation is skipped while the base class's forceExitDialog is showing,
					// which leaves that dialog in control.
					if (forceExitDialog == null || !forceExitDialog.isShowing()) {
						startActivity(new Intent(LaunchAct.this,MapAct.class));
						finish();
					}
				}
			}, 2000 - delayTime);
		} else {
			getDialog().showCancle(jobj.getString("msg"))
			.setOnClickView(R.id.btn_mid, new ClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(LaunchAct.this,Login.class));
					finish();
				}
			})
			.setCancelable(false);
		}
	}
}
