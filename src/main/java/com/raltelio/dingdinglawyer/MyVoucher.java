/*
 * Shows the user's current coupons, fetched once from the server when the screen is created, and
 * links to the expired ones. initView posts a "user_coupon" request for page 0. Its callback
 * branches on the reply status, builds mList through paseJson2List with three field keys, and
 * keeps the raw expired-coupon JSON in historyData. onClick forwards historyData to
 * MyVoucherHistoryAct, and tv_old only gets that click listener in the branches that also fill
 * historyData.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.adpter.MyVoucherAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucher extends BaseBackActivity implements View.OnClickListener {
	private ListView lv_list;
	private TextView tv_old, tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_voucher);
		setTitle("优惠劵");
		initView();
	}

	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	ArrayList<String> keys = new ArrayList<String>();

	private void initView() {

		lv_list = (ListView) findViewById(R.id.lv_bond);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_old = findView(R.id.tv_old);
		findViewById(R.id.ll_rule).setOnClickListener(this);

		Map<String, String> params = getBaseParams("user_coupon");
		params.put("u_phone", User.phone);
		params.put("page", "0");

		sendPost(AppUrl.DATA_URL, params, new CallBack() {
			@Override
			public void str(String str) {

				try {
					JSONObject jObj = new JSONObject(str);
					// Status 0 means there is nothing to show, so only the empty view is set and
					// no adapter is attached.
					if (jObj.getInt("status") == 0) {
						lv_list.setEmptyView(tv_empty);
					} else {
						// The keys name the JSON fields each row map keeps. They are added once
						// per reply, so a second reply would add the same keys again.
						keys.add("cou_type");
						keys.add("date");
						keys.add("ucou_amount");
						JSONObject jData = jObj.getJSONObject("data");
						// Status 1 carries current and expired coupons, 2 only current ones, and 3
						// only expired ones. Any other nonzero status skips all three branches but
						// still gets an adapter over the initial empty list.
						if (jObj.getInt("status") == 1) {
							JSONArray jCoupon = jData.getJSONArray("coupon");
							mList = paseJson2List(keys, jCoupon);
							historyData = jData.getString("coupon_n");
							tv_old.setText("查看过期券 >>");

							tv_old.setOnClickListener(MyVoucher.this);
						} else if (jObj.getInt("status") == 2) {
							JSONArray jCoupon = jData.getJSONArray("coupon");
							mList = paseJson2List(keys, jCoupon);
							tv_old.setText("没有过期优惠券");
						} else if (jObj.getInt("status") == 3) {
							lv_list.setEmptyView(tv_empty);
							historyData = jData.getString("coupon_n");
							tv_old.setText("查看过期券 >>");
							tv_old.setOnClickListener(MyVoucher.this);
						}
						// The adapter is set after the branches, so status 3 gets an empty list
						// and its empty view shows.
						lv_list.setAdapter(new MyVoucherAdapter(MyVoucher.this, mList, R.layout.item_voucher));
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
		case R.id.ll_rule:
			Toast.show("使用规则");
			break;
		case R.id.tv_old:
			Intent intent = new Intent(this, MyVoucherHistoryAct.class);
			// Null only if tv_old was never wired, since both branches that add the listener first
			// assign historyData.
			intent.putExtra("datas", historyData);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	String historyData;
}
