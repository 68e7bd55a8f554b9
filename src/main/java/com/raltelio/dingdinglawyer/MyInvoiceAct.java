/*
 * Lets the user ask for an invoice against the amount the server says can be invoiced. init first
 * posts user_invoicemoney. Only when the reply's status is 1 does it enable the inputs, set
 * maxMoney, attach the submit and address handlers and install the amount filter. Otherwise the
 * amount field shows a notice, and submit gets a disabled background and no handler. Picking an
 * address loads the city list once into jAreaArray, then opens SelectAreaPopupWindow, whose choice
 * fills the three area views. Submitting checks each field in turn, posts user_invoiceadd and
 * shows the server's msg in a dialog.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.dialog.SelectAreaPopupWindow;
import com.raltelio.dingdinglawyer.util.StrUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要开票-索取发票
 */
public class MyInvoiceAct extends BaseBackActivity implements View.OnClickListener {
	/**
	 * 开票金额
	 */
	EditText et_money;
	/**
	 * 发票抬头
	 */
	EditText et_invoiceTitle;
	/**
	 * 发票内容
	 */
	EditText et_content;
	/**
	 * 收件人
	 */
	EditText et_name;
	/**
	 * 收件人电话
	 */
	EditText et_phone;
	/**
	 * 详细地址
	 */
	EditText et_addressDetail;
	/**
	 * 省
	 */
	TextView tv_province;
	/**
	 * 市
	 */
	TextView tv_city;
	/**
	 * 区
	 */
	TextView tv_area;
	/**
	 * 提交
	 */
	Button btn_submit;
	/**
	 * 省市区联动选择界面
	 */
	SelectAreaPopupWindow selectAreaPopupWindow;
	/**
	 * 地市列表的json数据
	 */
	JSONArray jAreaArray;
	/**
	 * maxMoney holds the invoicable amount from the server and caps what can be typed.
	 * tempMaxMoney holds the amount the filter last checked, and the text of et_money after each change.
	 */
	float maxMoney;
	String tempMaxMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invoice);
		setTitle("索取发票");
		init();
	}

	private void init() {
		ViewUtil.scaleContentView(findView(R.id.scale));

		et_money = findView(R.id.et_money);
		et_invoiceTitle = findView(R.id.et_invoiceTitle);
		et_content = findView(R.id.et_content);
		et_name = findView(R.id.et_name);
		et_phone = findView(R.id.et_phone);
		et_addressDetail = findView(R.id.et_addressDetail);
		tv_province = findView(R.id.tv_province);
		tv_city = findView(R.id.tv_city);
		tv_area = findView(R.id.tv_area);
		btn_submit = findView(R.id.btn_submit);

		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_instruction).setOnClickListener(this);

		Map<String, String> params = getBaseParams("user_invoicemoney");
		params.put("u_id", User.id);
		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {
				try {
					JSONObject jObj = new JSONObject(str);
					// Any other status, or a JSON error, leaves the inputs as the layout set them
					// and attaches no handler to submit or to the address row.
					if (jObj.getInt("status") == 1) {
						et_money.setEnabled(true);
						et_invoiceTitle.setEnabled(true);
						et_content.setEnabled(true);
						et_name.setEnabled(true);
						et_phone.setEnabled(true);
						et_addressDetail.setEnabled(true);
						JSONObject jData = jObj.getJSONObject("data");
						maxMoney = (float) jData.getDouble("account");
						// maxMoney is a float, so a limit of 100 shows as "100.0" in this hint and
						// in the filter's toast.
						et_money.setHint("可开额度"+maxMoney+"元,满200元包邮");
						jData.getString("account");
						// The submit and address handlers are attached only here, after a
						// successful reply. Until then, taps on them do nothing.
						btn_submit.setOnClickListener(MyInvoiceAct.this);
						findViewById(R.id.ll_address).setOnClickListener(
								MyInvoiceAct.this);

						// The string returned here replaces the typed text. An empty field, a
						// deletion or a "." is accepted without checking the amount. For any other
						// character, tempMaxMoney is the text with it put in at the cursor, compared
						// with maxMoney. If maxMoney is 100 and the text is "10", typing "5" gives
						// 105, so the character is rejected with a toast.
						et_money.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence src,
									int start, int end, Spanned dst, int dstart,
									int dend) {
								String s = "";
								try {
									if(et_money.getText().toString().trim().equals("")){
										s = dst.subSequence(dstart, dend)
										+ src.toString();
									}else if (src.equals("")) { // 监测删除
										s = dst.subSequence(dstart, dend - 1)
												+ src.toString();
									}else if (src.equals(".")) {
										s = dst.subSequence(dstart, dend)
										+ src.toString();
									} else {
										// Float.parseFloat can throw, for example on "1..5" after
										// a second dot has been accepted. The empty catch then
										// leaves s as "", and the typed character is dropped.
										tempMaxMoney = dst.subSequence(0, dstart) + src.toString() + dst.subSequence(dend, dst.length());
										if(maxMoney>=Float.parseFloat(tempMaxMoney)){
											s = dst.subSequence(dstart, dend)
													+ src.toString();
										}else{
											Toast.show("可开额度"+maxMoney+"元");
											s = "";
										}
									}
								} catch (Exception e) {
								}
								return s;
							}
						} });
						
						// This sets tempMaxMoney to the field text after each change. The filter builds
						// its own amount from the text and the new character.
						et_money.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {}
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
							public void afterTextChanged(Editable s) {
								tempMaxMoney =s.toString();
							}
						});
						
					} else {
						et_money.setText("暂无开票金额");
						btn_submit.setBackgroundResource(R.drawable.btn_disable_bg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_instruction:// 跳转web
			Intent i = new Intent(this, WebInfo.class);
			i.putExtra("title", "开票说明");
			i.putExtra("url", AppUrl.IP_URL
					+ "/index.php/Home/Test/billinginstructions_content.html");
			startActivity(i);
			break;
		case R.id.tv_history:// 跳转历史记录
			startActivity(new Intent(this, MyInvoiceHistoryAct.class));
			break;
		case R.id.ll_address:// 选择地址
			// jAreaArray caches the city list. Only the first click sends the citys request, with
			// a wait message; later clicks build the popup from the cached array.
			if (jAreaArray == null) {
				Map<String, String> params = getBaseParams("citys");
				sendPost(AppUrl.DATA_URL, params, "请稍后…", new CallBack() {

					@Override
					public void str(String str) {
						try {
							// If parsing fails, jAreaArray stays null, so the next click requests
							// the list again.
							jAreaArray = new JSONArray(str);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new popup is built on every click, and its listener copies the chosen
						// province, city and district names into the three views.
						selectAreaPopupWindow = new SelectAreaPopupWindow(
								MyInvoiceAct.this, jAreaArray);
						selectAreaPopupWindow
								.setOnPopClickListener(new SelectAreaPopupWindow.OnPopClickListener() {
									@Override
									public void onClick(String proviceName,
											String cityName, String districtName) {
										tv_province.setText(proviceName);
										tv_city.setText(cityName);
										tv_area.setText(districtName);
									}
								});
						if (!selectAreaPopupWindow.isShowing()) {
							selectAreaPopupWindow.showAtLocation(
									(View) findView(R.id.scale), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				});
			} else {
				selectAreaPopupWindow = new SelectAreaPopupWindow(this,
						jAreaArray);
				selectAreaPopupWindow
						.setOnPopClickListener(new SelectAreaPopupWindow.OnPopClickListener() {
							@Override
							public void onClick(String proviceName,
									String cityName, String districtName) {
								tv_province.setText(proviceName);
								tv_city.setText(cityName);
								tv_area.setText(districtName);
							}
						});
				if (!selectAreaPopupWindow.isShowing()) {
					selectAreaPopupWindow.showAtLocation(
							(View) findView(R.id.scale), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.btn_submit:// 提交
			// The checks run in order, and the first empty or invalid field shows its toast and
			// ends the click. The amount's limit is enforced only by the input filter while
			// typing.
			String money = et_money.getText().toString().trim();
			if (money.length() == 0) {
				Toast.show("请输入开票金额");
				return;
			}
			String invoiceTitle = et_invoiceTitle.getText().toString().trim();
			if (invoiceTitle.length() == 0) {
				Toast.show("请输入开票抬头");
				return;
			}
			String content = et_content.getText().toString().trim();
			if (content.length() == 0) {
				Toast.show("请输入开票内容");
				return;
			}
			String name = et_name.getText().toString().trim();
			if (name.length() == 0) {
				Toast.show("请输入收件人");
				return;
			}
			String phone = et_phone.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.show("请输入收件人电话");
				return;
			}
			// After the empty check, the phone must also pass StrUtil.isMobileNo.
			if (!StrUtil.isMobileNo(phone)) {
				Toast.show("请入的手机号错误");
				return;
			}
			String province = tv_province.getText().toString().trim();
			// If the province view still holds its prompt text, no area has been picked.
			if (province.equals("请选择")) {
				Toast.show("请选择地址");
				return;
			}
			String addressDetail = et_addressDetail.getText().toString().trim();
			if (addressDetail.length() == 0) {
				Toast.show("请输入详细地址");
				return;
			}
			Map<String, String> invoiveParams = getBaseParams("user_invoiceadd");
			invoiveParams.put("u_id", User.id);
			invoiveParams.put("invoice_name", invoiceTitle);
			invoiveParams.put("invoice_content", content);
			invoiveParams.put("invoice_price", money);
			invoiveParams.put("consignee", name);
			invoiveParams.put("phone", phone);
			// The address joins province, city, district and detail with no separator. For
			// example, "P", "C", "D" and "12" become "PCD12".
			invoiveParams.put(
					"address",
					province + tv_city.getText() + tv_area.getText()
							+ addressDetail);
			sendPost(AppUrl.DATA_URL, invoiveParams, new CallBack() {
				@Override
				public void str(String str) {
					try {
						// The reply's msg is shown in a dialog whatever the outcome, and the form
						// keeps what was typed.
						String msg = new JSONObject(str).getString("msg");
						getDialog().showCancle(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}
}
