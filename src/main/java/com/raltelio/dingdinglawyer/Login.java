/*
 * Phone-and-verification-code login screen. On creation it stops JPush, fills in the last saved
 * phone and asks the server whether a newer version exists, offering an update dialog if so.
 * getVerifyCode and verifyLogin are click handlers. The first validates the phone, saves it, locks
 * its button for sixty seconds through TimeCount and requests a code. The second validates both
 * fields and posts them, and a successful reply fills user, order and lawyer state and opens
 * MapAct.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.SPUtil;

import com.raltelio.dingdinglawyer.base.BaseActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.util.ActivityManager;
import com.raltelio.dingdinglawyer.util.BeanUtil;
import com.raltelio.dingdinglawyer.util.MD5Util;
import com.raltelio.dingdinglawyer.util.StrUtil;
import com.raltelio.dingdinglawyer.util.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	EditText et_phone, et_verifyCode;
	Button btn_verifyCode;
	/**
	 * Countdown for the code button. It is null until the first code request and is cancelled on
	 * login success and in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		JPushInterface.stopPush(getApplication()); // 停止推送
		setTitle("登录");
		initView();
	}

	private void initView() {
		et_phone = findView(R.id.et_phone);
		et_verifyCode = findView(R.id.et_verifyCode);
		btn_verifyCode = findView(R.id.btn_verifyCode);
		String phone = SPUtil.getString("phone");
		if (!TextUtils.isEmpty(phone)) {
			et_phone.setText(phone);
		}
		checkUpdate();
	}

	/**
	 * Builds its own parameters instead of using getBaseParams. It sends type 22, a millisecond
	 * timestamp, the IMEI, the version code, and code, a digest from MD5Util of IMEI, type and
	 * timestamp with a fixed suffix, so code changes with every request. A reply status of 1 opens
	 * the update dialog.
	 */
	private void checkUpdate() {
		final String time = System.currentTimeMillis() + "";
		Map<String, String> params = new HashMap<String, String>();
		final String type = "22";
		params.put("time", time);
		params.put("type", type);
		params.put("imei", MyDevice.IMEI);
		params.put("version", getVersion());
		params.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time
				+ "dingding"));
		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {
				try {
					final JSONObject obj = new JSONObject(str);
					if (obj.getInt("status") == 1) {
						getDialog()
								.showCancleAndSure("发现新版本",
										"是否立即更新到最新版本？", "稍后更新", "立即更新")
								.setOnClickView(R.id.btn_cancle,
										new ClickListener() {
											@Override
											public void onClick(View view) {
												try {
													// Postponing only works when forceupdate is not 1.
													// With 1, a toast is shown and the whole app exits
													// two seconds later.
													if (obj.getInt("forceupdate") == 1) {
														Toast.show("请更新到最新版再使用");
														new Handler()
																.postDelayed(
																		new Runnable() {
																			public void run() {
																				ActivityManager
																						.getInstance()
																						.exit();
																			}
																		},
																		2000);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										})
								.setOnClickView(R.id.btn_sure,
										new ClickListener() {
											@Override
											public void onClick(View view) {
												try {
													// The download address is the server's relative url
													// appended to AppUrl.IP_URL.
													UpdateManager updateManager = new UpdateManager(
															Login.this,
															AppUrl.IP_URL
																	+ obj.getString("url"));
													updateManager
															.showDownloadDialog();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}).setCancelable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the versionCode as text, not versionName; any failure leaves an empty string.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionCode + "";
		} catch (Exception e) {
		}
		return version;
	}

	public void getVerifyCode(View v) {
		String phoneNum = et_phone.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.show("请输入手机号");
		} else if (!StrUtil.isMobileNo(phoneNum)) {
			Toast.show("手机号格式不正确");
		} else {
			// Saved before the request so the next start of Login or LaunchAct finds this number.
			SPUtil.saveString("phone", phoneNum);

			// The button is made unclickable at once so repeat taps during the 60 s countdown do
			// nothing; TimeCount's onFinish restores it.
			btn_verifyCode.setClickable(false);
			btn_verifyCode.setBackgroundResource(R.drawable.btn_disable_bg);
			time = new TimeCount(60000, 1000);
			time.start();

			Map<String, String> params = getBaseParams("1");
			params.put("phone", phoneNum);
			// With a null callback, the reply to the code request is not read.
			sendPost(AppUrl.DATA_URL, params, null);
		}
	}

	public void verifyLogin(View v) {
		final String phoneNum = et_phone.getText().toString();
		String verifyCode = et_verifyCode.getText().toString().trim();

		// Checks run in order, so only the first problem is shown: empty phone, then empty code,
		// then bad phone format, then Chinese characters in the code.
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.show("请输入手机号");
		} else if (TextUtils.isEmpty(verifyCode)) {
			Toast.show("请输入验证码");
		} else if (!StrUtil.isMobileNo(phoneNum)) {
			Toast.show("手机号格式不正确");
		} else if (StrUtil.isContainChinese(verifyCode)) {
			Toast.show("验证码不能有中文");
		} else {
			Map<String, String> params = getBaseParams("user_login");
			params.put("phone", phoneNum);
			params.put("codenum", et_verifyCode.getText().toString());
			sendPost(AppUrl.DATA_URL, params, new CallBack() {
				@Override
				public void str(String str) {
					try {
						setData(str);
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged, and the user stays on
						// this screen.
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they cannot touch the button after the activity is gone.
		if (time != null) {
			time.cancel();			
		}
	}

	private void setData(String str) throws JSONException {
		JSONObject jobj = new JSONObject(str);
		if (jobj.getInt("status") == 1) {
			if(time != null){
				time.cancel();				
			}
			// A paymoney that reads back as the string null is skipped because getInt could not
			// parse it.
			if (jobj.has("paymoney") && !jobj.getString("paymoney").equals("null")) {
				Order.payMoeny = jobj.getInt("paymoney");
			}
			JSONObject jData = jobj.getJSONObject("data");
			BeanUtil.setUserData(this, jData.getJSONObject("user"));
			if (jData.has("order")) {
				BeanUtil.setOrderData(jData.getJSONObject("order"));
			}
			if (jData.has("law")) {
				BeanUtil.setOrderLawyerData(jData.getJSONObject("law"));
			}
			startActivity(new Intent(this, MapAct.class));
			finish();
			Toast.show(jobj.getString("msg"));
		} else {
			// On failure the server's msg is shown, the form stays filled and the countdown keeps
			// running.
			getDialog().showCancle(jobj.getString("msg"));
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_verifyCode.setText("重新获取验证码");
			btn_verifyCode
					.setBackgroundResource(R.drawable.dingding_btn_homepage_bg);
			btn_verifyCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the remainder, so 59,400 ms left shows as 59 秒.
			btn_verifyCode.setText(millisUntilFinished / 1000 + " 秒");
		}

	}

}
