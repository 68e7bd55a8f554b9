/*
 * Shows the result of the first payment. It shows the paid amount and has a home button that
 * finishes the activity. Its coupon button fetches a share link once and shows it in a
 * SharePopupWindow. A MsgReceiver created in onCreateView shows a toast when ON_START_SERVER
 * arrives, and it is released in onDestroy rather than onDestroyView.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.MsgReceiver;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.dialog.SharePopupWindow;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPayCompletetFragment extends BaseFragment {
	TextView tv_money;
	ImageView iv_coupon;
	private SharePopupWindow mSharePopupWindow;
	String shareUrl;
	private MsgReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_first_pay_complete, container,false);
		ViewUtil.scaleContentView((ViewGroup) v.findViewById(R.id.scale));
		tv_money = (TextView) v.findViewById(R.id.tv_money);
		// Concatenation with "" prints the float as Java formats it, so 20f shows as "20.0" and
		// 12.5f as "12.5".
		tv_money.setText("" + Order.payMoeny);
		
		v.findViewById(R.id.btn_invoice).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.show("正在开发");
			}
		});
		v.findViewById(R.id.iv_goHome).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		iv_coupon = (ImageView) v.findViewById(R.id.iv_coupon);
		iv_coupon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// shareUrl stays null until a create_coupon response parses, so a failed parse
				// lets the next tap request again; once set, taps reuse the cached link without
				// any request.
				if(shareUrl == null){
					Map<String, String> params = getBaseParams("create_coupon");
					params.put("o_id", Order.oid);
					((BaseHttpActivity)getActivity()).sendPost(AppUrl.DATA_URL, params, "正在生成优惠券…", new CallBack() {
						@Override
						public void str(String str) {
							try {
								shareUrl = new JSONObject(str).getString("data");
								if (mSharePopupWindow == null) {
									// The popup is built once with the first link and reused, then
									// shown at the bottom centre anchored on iv_coupon.
									mSharePopupWindow = new SharePopupWindow(getActivity(), shareUrl);
								}
									// 显示窗口
									mSharePopupWindow.showAtLocation(iv_coupon,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							
						}
					});
				}else{
					if (mSharePopupWindow == null) {
						mSharePopupWindow = new SharePopupWindow(getActivity(), shareUrl);
					}
					// 显示窗口
					mSharePopupWindow.showAtLocation(iv_coupon,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		
		receiver = new MsgReceiver() {
			@Override
			public void onReceiveMsg(Context context, Intent intent) {
				Toast.show("律师已开始服务");
			}
		};
		// The receiver belongs to the fragment rather than its view, which is why it is destroyed
		// in onDestroy.
		receiver.addAction(Action.ON_START_SERVER, true);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		receiver.destroy();
	}
}
