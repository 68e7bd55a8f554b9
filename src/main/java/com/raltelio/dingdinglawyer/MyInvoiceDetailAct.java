/*
 * Shows one past invoice request. It posts user_invoiceinfro with the "id" extra from the starting
 * intent and fills ten text views from the reply's data object. These cover the courier, tracking
 * number, time, title, content, amount, recipient, phone and address.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.TextView;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开票历史详细
 */
public class MyInvoiceDetailAct extends BaseBackActivity {
	/**
	 * 物流公司
	 */
	TextView tv_expressName;
	/**
	 * 物流编号
	 */
	TextView tv_expressNum;
	/**
	 * 发送方式
	 */
	TextView tv_sendWay;
	/**
	 * 时间
	 */
	TextView tv_time;
	/**
	 * 发票抬头
	 */
	TextView tv_invoiceTitle;
	/**
	 * 发票内容
	 */
	TextView tv_content;
	/**
	 * 开票金额
	 */
	TextView tv_money;
	/**
	 * 收件人
	 */
	TextView tv_name;
	/**
	 * 收件人电话
	 */
	TextView tv_phone;
	/**
	 * 收件地址
	 */
	TextView tv_addressDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invoice_detail);
		setTitle("开票历史详细");
		init();
	}
	private void init() {
		ViewUtil.scaleContentView(findView(R.id.scale));
		tv_expressName = findView(R.id.tv_expressName);
		tv_expressNum = findView(R.id.tv_expressNum);
		tv_sendWay = findView(R.id.tv_sendWay);
		tv_time = findView(R.id.tv_time);
		tv_invoiceTitle = findView(R.id.tv_invoiceTitle);
		tv_content = findView(R.id.tv_content);
		tv_money = findView(R.id.tv_money);
		tv_name = findView(R.id.tv_name);
		tv_phone = findView(R.id.tv_phone);
		tv_addressDetail = findView(R.id.tv_addressDetail);
		
		Map<String, String> params = getBaseParams("user_invoiceinfro");
		params.put("id", getIntent().getStringExtra("id"));
		sendPost(AppUrl.DATA_URL, params, "请稍候…", new CallBack() {

			@Override
			public void str(String str) {
				try {
					// Each value is read with getString or getInt, so a missing key throws. The
					// views after that key then keep their layout text, and the exception is only
					// printed.
					JSONObject jData = new JSONObject(str).getJSONObject("data");
					tv_expressName.setText(jData.getString("express_company"));
					tv_expressNum.setText(jData.getString("express_num"));
					// tv_sendWay is written only when is_free is 1; any other value leaves the
					// text from the layout.
					if(jData.getInt("is_free")==1)
						tv_sendWay.setText("包邮");
					tv_time.setText(jData.getString("date"));
					tv_invoiceTitle.setText(jData.getString("invoice_name"));
					tv_content.setText(jData.getString("invoice_content"));
					// invoice_price is shown exactly as the server sends it, with no formatting.
					tv_money.setText(jData.getString("invoice_price"));
					tv_phone.setText(jData.getString("phone"));
					tv_addressDetail.setText(jData.getString("address"));
					tv_name.setText(jData.getString("consignee"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
