/*
 * Lists expired coupons passed in by MyVoucher as a JSON array string in the "datas" extra, using
 * the same screen layout and the three field keys MyVoucher uses, but the history row layout.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.adpter.MyVoucherAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyVoucherHistoryAct extends BaseBackActivity {

	private ListView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_voucher);
		setTitle("过期优惠劵");
		initView();
	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_bond);

		String datas = getIntent().getStringExtra("datas");
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("cou_type");
		keys.add("date");
		keys.add("ucou_amount");
		List<Map<String, String>> mList = null;
		// If the extra does not parse as a JSON array, the exception is only logged and the list
		// keeps no adapter.
		try {
			mList = paseJson2List(keys, new JSONArray(datas));
			lv_list.setAdapter(new MyVoucherAdapter(this, mList, R.layout.item_voucher_history));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
