/*
 * Shows the signed-in user's profile from the static User fields and lets each row be edited. Rows
 * either open an editor screen with a request code that onActivityResult matches (1 nickname, 2
 * avatar, 3 company and profession, 4 industry, 5 signature, 6 user number) or show a popup whose
 * listener handles the choice in place. Every change is written into User and the matching
 * TextView and sent through updateDate, which posts the field name and new value as a signed
 * request. The city picker is a lazily built PopupWindow whose open state is tracked in
 * isAreaPopShowing and checked by the back button and the back key.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.net.toolbox.RoundImageDrawable;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.base.BaseActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.dialog.SelectAgePopupWindow;
import com.raltelio.dingdinglawyer.dialog.SelectSexPopupWindow;
import com.raltelio.dingdinglawyer.util.MD5Util;
import com.raltelio.dingdinglawyer.util.UploadUtil;
import com.raltelio.dingdinglawyer.view.AreaChoose;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_personal_pic;
	private LinearLayout ll_personal_num;
	private LinearLayout ll_personal_name;
	private LinearLayout ll_personal_sex;
	private LinearLayout ll_personal_age;
	private LinearLayout ll_personal_sign;
	private LinearLayout ll_personal_business;
	private LinearLayout ll_personal_job;
	private LinearLayout ll_personal_phone;
	private LinearLayout ll_personal_level;
	private LinearLayout ll_personal_city;
	private LinearLayout ll_personal_attest;
	/**
	 * Created anew on each tap of the age row; the sex popup on the next line is handled the same
	 * way.
	 */
	private SelectAgePopupWindow mAgePopupWindow;
	private SelectSexPopupWindow mSexPopupWindow;
	private TextView tv_personal_age;
	private TextView tv_personal_business;
	private TextView tv_personal_city;
	private TextView tv_personal_job;
	private TextView tv_personal_level;
	private TextView tv_personal_name;
	private TextView tv_personal_num;
	private TextView tv_personal_sex;
	private TextView tv_personal_sign;
	private TextView tv_personal_phone;
	private ImageView iv_personal_pic;
	private TextView tv_personal_attest;

	/**
	 * Province and city picker shown inside areaPopWindow; it is built once in initView.
	 */
	private AreaChoose viewMiddle;
	/**
	 * Created on the first showAreaPopWindow call and reused afterwards; it stays null until then,
	 * which the back handlers check for.
	 */
	private PopupWindow areaPopWindow;
	/**
	 * Mirrors whether the city popup is open; showAreaPopWindow flips it and every dismiss path
	 * resets it to false.
	 */
	boolean isAreaPopShowing;
	boolean isTouchOutSide;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_personalinfo);
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		initView();
	}

	private void initView() {
		ll_personal_age = (LinearLayout) findViewById(R.id.ll_personal_age);
		ll_personal_age.setOnClickListener(this);
		ll_personal_attest = (LinearLayout) findViewById(R.id.ll_personal_attest);
		ll_personal_attest.setOnClickListener(this);
		ll_personal_business = (LinearLayout) findViewById(R.id.ll_personal_business);
		ll_personal_business.setOnClickListener(this);
		ll_personal_city = (LinearLayout) findViewById(R.id.ll_personal_city);
		ll_personal_city.setOnClickListener(this);
		ll_personal_job = (LinearLayout) findViewById(R.id.ll_personal_job);
		ll_personal_job.setOnClickListener(this);
		ll_personal_level = (LinearLayout) findViewById(R.id.ll_personal_level);
		ll_personal_level.setOnClickListener(this);
		ll_personal_name = (LinearLayout) findViewById(R.id.ll_personal_name);
		ll_personal_name.setOnClickListener(this);
		ll_personal_phone = (LinearLayout) findViewById(R.id.ll_personal_phone);
		ll_personal_phone.setOnClickListener(this);
		ll_personal_pic = (LinearLayout) findViewById(R.id.ll_personal_pic);
		ll_personal_pic.setOnClickListener(this);
		ll_personal_sex = (LinearLayout) findViewById(R.id.ll_personal_sex);
		ll_personal_sex.setOnClickListener(this);
		ll_personal_sign = (LinearLayout) findViewById(R.id.ll_personal_sign);
		ll_personal_sign.setOnClickListener(this);

		iv_personal_pic = (ImageView) findViewById(R.id.iv_personal_pic);
		tv_personal_age = (TextView) findViewById(R.id.tv_personal_age);
		tv_personal_attest = (TextView) findViewById(R.id.tv_personal_attest);
		tv_personal_business = (TextView) findViewById(R.id.tv_personal_business);
		tv_personal_city = (TextView) findViewById(R.id.tv_personal_city);
		tv_personal_job = (TextView) findViewById(R.id.tv_personal_job);
		tv_personal_level = (TextView) findViewById(R.id.tv_personal_level);
		tv_personal_name = (TextView) findViewById(R.id.tv_personal_name);
		tv_personal_num = (TextView) findViewById(R.id.tv_personal_num);
		// User.num and User.phone are shown unconditionally, while the other text views keep their
		// layout text when the matching User value is empty.
		tv_personal_num.setText(User.num);
		tv_personal_phone = (TextView) findViewById(R.id.tv_personal_phone);
		tv_personal_phone.setText(User.phone);
		tv_personal_sex = (TextView) findViewById(R.id.tv_personal_sex);
		tv_personal_sign = (TextView) findViewById(R.id.tv_personal_sign);

		// The number row gets a click listener only when User.num is empty as this screen opens,
		// matching the set-once hint passed to the editor.
		if (User.num.equals("")) {
			ll_personal_num = (LinearLayout) findViewById(R.id.ll_personal_num);
			ll_personal_num.setOnClickListener(this);
		}
		if (!User.nickName.equals("")) {
			tv_personal_name.setText(User.nickName);
		}
		if (!User.sign.equals("")) {
			tv_personal_sign.setText(User.sign);
		}
		if (!User.business.equals("")) {
			tv_personal_business.setText(User.business);
		}

		if (!User.address.equals("")) {
			tv_personal_city.setText(User.address);
		}
		if (!User.sex.equals("")) {
			tv_personal_sex.setText(User.sex);
		}
		if (!User.sign.equals("")) {
			tv_personal_sign.setText(User.sign);
		}
		if (!User.age.equals("")) {
			tv_personal_age.setText(User.age);
		}
		// Company and profession are joined with two spaces, the same format used after
		// PersonalJobActivity returns.
		if (!User.company.equals("")) {
			tv_personal_job.setText(User.company + "  " + User.profession);
		}

		// With realNameStatus 0 the job line is set even when company is empty; an empty company
		// and a profession of x show as two spaces followed by x.
		if (User.realNameStatus == 0) {
			tv_personal_job.setText(User.company + "  " + User.profession);
		}

		/**地址控件*/
		viewMiddle = new AreaChoose(this);
		// The default selection is provinceId minus one, clamped at 0: provinceId 5 selects
		// position 4, and provinceId 0 would give -1 and becomes 0.
		int pos = User.provinceId - 1;
		if (pos < 0) {
			pos = 0;
		}
		viewMiddle.setDefaultSelect(pos);
		viewMiddle.setOnSelectListener(new AreaChoose.OnSelectListener() {
			@Override
			public void getValue(int provincePos, String provinceName, int cityPos, String cityName) {
				// Picking a city closes the popup, updates the shown address and sends both
				// positions as one comma-separated value; positions 3 and 7 are sent as "3,7".
				areaPopWindow.dismiss();
				isAreaPopShowing = false;
				User.address = provinceName + "  " + cityName;
				tv_personal_city.setText(User.address);
				User.provinceId = provincePos;
				updateDate("city", provincePos + "," + cityPos);
			}
		});
		//设置头像
		ImageUtil.loadCircleImage(iv_personal_pic, User.head);
		//设置地址
		tv_personal_city.setText(User.address);

		// 返回键
		ImageButton btn_back = new ImageButton(this);
		btn_back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		btn_back.setPadding(ViewUtil.scaleValue(40), 0, ViewUtil.scaleValue(40), 0);
		btn_back.setBackgroundDrawable(null);
		btn_back.setImageResource(R.drawable.dingding_map_back_arrow);
		((RelativeLayout) findView(R.id.rl_page_head)).addView(btn_back, rl_params);
		// Back closes the city popup if it is showing and otherwise finishes the screen, the same
		// rule onKeyDown applies.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (areaPopWindow == null) {
					finish();
				} else {
					if (areaPopWindow.isShowing()) {
						areaPopWindow.dismiss();
						isAreaPopShowing = false;
					} else {
						finish();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personal_attest: // 个人认证
			startActivity(new Intent(getApplicationContext(), PersonalAttestActivity.class));
			break;
		case R.id.ll_personal_city:
			showAreaPopWindow();
			break;
		case R.id.ll_personal_pic: // 个人头像
			Intent intent = new Intent(this, SelectPicAct.class);
			// Request code 2; the result is read as a Bitmap extra named data in onActivityResult.
			startActivityForResult(intent, 2);
			break;

		case R.id.ll_personal_num: // 个人号
			// Request code 6 reuses the name editor but passes no current value, unlike the
			// nickname and industry rows.
			Intent num = new Intent(getApplicationContext(), PersonalNameActivity.class);
			num.putExtra("title", "叮叮号");
			num.putExtra("hint", "请输入叮叮号(6~16位,以字母开头,只可修改一次)");
			startActivityForResult(num, 6);
			break;

		case R.id.ll_personal_name: // 昵称
			Intent name = new Intent(getApplicationContext(), PersonalNameActivity.class);
			name.putExtra("title", "昵称");
			name.putExtra("hint", "请输入昵称");
			name.putExtra("data", User.nickName);
			startActivityForResult(name, 1);
			break;
		case R.id.ll_personal_sex: // 性别
			mSexPopupWindow = new SelectSexPopupWindow(this);
			mSexPopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mSexPopupWindow.setSexListener(new SelectSexPopupWindow.OnSexListener() {
				@Override
				public void onClick(String sex) {
					// Only a different choice is sent: "男" goes to the server as 1 and any other
					// choice as 0, while User.sex keeps the displayed text.
					if (!sex.equals(User.sex)) {

						if (sex.equals("男")) {
							updateDate("u_sex", "1");
						} else {
							updateDate("u_sex", "0");
						}
						User.sex = sex;
						tv_personal_sex.setText(sex);
					}

				}
			});
			break;

		case R.id.ll_personal_age: // 年龄
			mAgePopupWindow = new SelectAgePopupWindow(this);
			mAgePopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mAgePopupWindow.setAgeListener(new SelectAgePopupWindow.OnAgeListener() {
				@Override
				public void onClick(String age) {
					// An unchanged age sends nothing; a new one is stored and sent as the selected
					// string.
					if (!age.equals(User.age)) {
						User.age = age;
						tv_personal_age.setText(User.age);
						updateDate("u_age", age);
					}

				}
			});
			break;

		case R.id.ll_personal_sign: // 个性签名
			startActivityForResult(new Intent(getApplicationContext(), MySignActivity.class), 5);
			break;

		case R.id.ll_personal_business: // 行业
			Intent bu = new Intent(getApplicationContext(), PersonalNameActivity.class);
			bu.putExtra("title", "行业");
			bu.putExtra("hint", "请输入行业");
			bu.putExtra("data", User.business);
			startActivityForResult(bu, 4);
			break;
		case R.id.ll_personal_job: // 职业
			// Request code 3; PersonalJobActivity returns company and profession extras.
			startActivityForResult(new Intent(this, PersonalJobActivity.class), 3);
			break;
		default:
			break;
		}
	}

	/** 修改个人信息 */
	private void updateDate(final String changeType, final String content) {
		// Each call builds a new request: the time in milliseconds as text, a fixed type of 20,
		// the device IMEI, the user id, the field name in changetype and its new value in content.
		String time = System.currentTimeMillis() + "";
		String type = "20";
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("type", type);
		map.put("imei", MyDevice.IMEI);
		map.put("content", content);
		map.put("uid", User.id);
		map.put("changetype", changeType);
		// code is the MD5 of IMEI, type and time followed by a fixed suffix, so it must use the
		// same time string that is in the map.
		map.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time + "dingding"));

		sendPost(AppUrl.DATA_URL, map, new CallBack() {
			@Override
			public void str(String value) {
				try {
					JSONObject jobj = new JSONObject(value);
					Toast.show(jobj.getString("msg"));
					// Only the avatar change waits for status 1 before touching User; callers
					// write the other fields to User beforehand, and the msg toast shows for every
					// status.
					if (jobj.getInt("status") == 1) {
						if (changeType.equals("u_headurl")) {
							// The stored head is IP_URL with the uploaded path appended.
							User.head = AppUrl.IP_URL + content;
							// 头像改变 发送广播
							App.sendMsg(new Intent(Action.SET_USER_HEAD));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示地址框
	 */
	private void showAreaPopWindow() {
		if (areaPopWindow == null) {
			// Height is 0.8125 of MyDevice.sHeight, truncated to int; an sHeight of 1920 gives
			// 1560.
			areaPopWindow = new PopupWindow(viewMiddle, RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (MyDevice.sHeight * 0.8125));
			areaPopWindow.setAnimationStyle(R.style.AppTheme);
			areaPopWindow.setOutsideTouchable(false);
		}

		// When the flag is already true, this call shows nothing and only clears the flag, so the
		// next call shows the popup again.
		if (!isAreaPopShowing) {
			// 以下拉方式显示popwindow
			areaPopWindow.showAsDropDown(ll_personal_city, 0, 0);
		}
		isAreaPopShowing = !isAreaPopShowing;
	}

	/**
	 * 隐藏地址框
	 */
	private void hideAreaPopWindow() {
		// Dismisses only a visible popup and keeps the flag in step with it.
		if (areaPopWindow != null && areaPopWindow.isShowing()) {
			areaPopWindow.dismiss();
			isAreaPopShowing = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches follow the request codes set in onClick; except for the avatar, they check data
		// rather than resultCode, so any result that carries an Intent is applied.
		if (requestCode == 1) { // 昵称
			if (data != null) {
				String name = data.getStringExtra("data");
				if (!name.equals(User.nickName)) {
					User.nickName = data.getExtras().getString("data");
					updateDate("u_nickname", User.nickName);
					tv_personal_name.setText(User.nickName);
				}
			}
		} else if (requestCode == 2) { // 头像
			if (resultCode == RESULT_OK) {
				// 获取图片
				Bitmap photo = data.getParcelableExtra("data");
				iv_personal_pic.setImageDrawable(new RoundImageDrawable(photo, -1f));
				//上传图片
				getDialog().showLoading("正在上传图片…").setCancelable(false);
				new UploadUtil().upLoad(AppUrl.RECORD_DATA_URL, photo, System.currentTimeMillis() + ".png", new UploadUtil.UploadListener() {
					@Override
					public void onFinish(String jsonStr) {
						getDialog().dismiss();
						// The upload listener reports failure with the literal text null;
						// otherwise the JSON url field becomes the new head path through
						// updateDate.
						if (jsonStr.equals("null")) {
							getDialog().showCancle("上传失败");
						} else {
							try {
								JSONObject jobj = new JSONObject(jsonStr);
								//修改个人信息
								updateDate("u_headurl", jobj.getString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else if (requestCode == 3) {// 公司
			if (data != null) {
				String company = data.getStringExtra("company");
				String profession = data.getStringExtra("profession");
				// A change in either value resends both, joined with a comma; company A and
				// profession B are sent as "A,B".
				if (!company.equals(User.company) || !profession.equals(User.profession)) {
					User.company = company;
					User.profession = profession;
					tv_personal_job.setText(User.company + "  " + User.profession);
					updateDate("company", User.company + "," + User.profession);
				}
			}
		} else if (requestCode == 4) { // 行业
			if (data != null) {
				String industry = data.getStringExtra("data");
				if (!industry.equals(User.business)) {
					updateDate("u_industry", industry);
					User.business = industry;
					tv_personal_business.setText(User.business);
				}
			}
		} else if (requestCode == 5) {
			if (data != null) {
				String content = data.getStringExtra("data");
				if (!content.equals(User.sign)) {
					User.sign = content;
					// 修改个人签名
					updateDate("u_sign", User.sign);
					tv_personal_sign.setText(User.sign);
				}
			}
		} else if (requestCode == 6) { // 用户号
			if (data != null) {
				// The number is sent without comparing it to the current value, and User.num is
				// replaced before the request returns.
				User.num = data.getExtras().getString("data");
				// 修改个人用户号
				updateDate("u_dingdingnumber", User.num);
				tv_personal_num.setText(User.num);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it closes the city popup if shown and otherwise finishes. Other
		// keys return false without calling super.
		boolean isKey = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (areaPopWindow != null && areaPopWindow.isShowing()) {
				areaPopWindow.dismiss();
				isAreaPopShowing = false;
			} else {
				finish();
			}
		} else {
			isKey = false;
		}
		return isKey;
	}
}
