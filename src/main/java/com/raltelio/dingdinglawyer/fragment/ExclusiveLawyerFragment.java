/*
 * Starts an exclusive-lawyer request. When no province is set, it fills the shared Order region
 * ids from the user's city, and it sets Order.exclusiveProgress to step 0. It shows the lawyer
 * from OrderLawyerInfo, and on confirm it has the host BaseOrderMangerActivity send the order,
 * then swaps in ExclusiveLawyerWaitFragment.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;

public class ExclusiveLawyerFragment extends BaseFragment {
	TextView tv_tip;
	private String[] regionalIds;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Region ids are looked up only while no province is set, so ids already stored on Order
		// are kept.
		if (Order.provinceId == null) {
			String regionalId = new DBManager(getActivity()).queryIdByCityNmae(User.city);
			if (regionalId == null) {
				regionalId = "13;115";// 查询不到时使用默认地区Id
			}
			// The id string is split on ";" into province then city; reading index 1 needs at
			// least two parts.
			regionalIds = regionalId.split(";");
			Order.provinceId = regionalIds[0];
			Order.cityId = regionalIds[1];
		}
		// Progress 0 is the first of the values 0 to 3 that the exclusive fragments set on entry.
		Order.exclusiveProgress = 0;
		View v = inflater.inflate(R.layout.fragment_exclusive_lawyer, container, false);
		ViewUtil.scaleContentView((LinearLayout)v.findViewById(R.id.ll_scale));
		tv_tip = (TextView) v.findViewById(R.id.tv_tip);
		tv_tip.setText(Html.fromHtml("请点击“确认专属”发起对<font color=\"#f57923\">"+OrderLawyerInfo.name+"</font>的专属请求"));
		v.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseOrderMangerActivity)getActivity()).sendOrder();
				// The replace runs right after sendOrder returns on the host activity.
				replace(R.id.framelayout_content, new ExclusiveLawyerWaitFragment());
			}
		});
		return v;
	};
}
