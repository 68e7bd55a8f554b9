/*
 * Builds the screen shown after payment. It displays the paid amount from Order, sends both the
 * rating bar and the comment icon to CommentFragment, and lets the user go home or share a coupon.
 * The coupon link is fetched from the server once and cached in shareUrl. It is handed to a
 * SharePopupWindow that is also created once and reused, so later taps skip the request.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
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

/**
 * 支付之后的完成界面，
 */
public class AfterPayCompletetFragment extends BaseFragment{
	 TextView tv_money;
	 RatingBar rb_evaluation;
	 String shareUrl;
	 private SharePopupWindow mSharePopupWindow;
	 private ImageView iv_coupon;
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_after_pay_complete,container, false);
		//布局适配
		ViewUtil.scaleContentView((ViewGroup)v.findViewById(R.id.scale));
		tv_money=(TextView)v.findViewById(R.id.tv_money);
		// Order.payMoeny is read once, when the view is created. Later changes to it are not
		// shown.
		tv_money.setText(Order.payMoeny+"");
		v.findViewById(R.id.btn_invoice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.show("正在开发");
			}
		});
		rb_evaluation = (RatingBar) v.findViewById(R.id.rb_evaluation);
		// Runs for every touch event the bar receives. Returning false still lets the RatingBar
		// handle the event itself.
		rb_evaluation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//打开评论
				replace(R.id.framelayout_content, new CommentFragment());
				return false;
			}
		});
		
		//返回首页
		v.findViewById(R.id.iv_goHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast goes out before finish() closes the hosting activity.
				App.sendMsg(new Intent(Action.SET_AFTER_PAY_OVER));
				getActivity().finish();
			}
		});
		
		//优惠卷分享按钮
		iv_coupon=(ImageView)v.findViewById(R.id.iv_coupon);
		iv_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null shareUrl means this fragment instance has no coupon yet. The request
				// sends create_coupon with Order.oid and expects the link in the reply's data
				// field.
				if(shareUrl==null)
				{
					//创建优惠卷
					Map<String, String> params =getBaseParams("create_coupon");
					params.put("o_id", Order.oid);
					((BaseHttpActivity)getActivity()).sendPost(AppUrl.DATA_URL,params,"正在生成优惠券…", new CallBack(){
						@Override
						public void str(String str) {
							try {
								JSONObject jobj = new JSONObject(str);
								shareUrl = jobj.getString("data");
								//弹出分享窗口
								if(mSharePopupWindow==null)mSharePopupWindow=new SharePopupWindow(getActivity(),shareUrl);
								mSharePopupWindow.showAtLocation(iv_coupon,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					//分享页面
					if(mSharePopupWindow==null)mSharePopupWindow=new SharePopupWindow(getActivity(),shareUrl);
					// Cached path: there is no network call, and the existing popup is shown again
					// at the bottom centre.
					mSharePopupWindow.showAtLocation(iv_coupon,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				
			}
		});
		//评论
		v.findViewById(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开评论
				replace(R.id.framelayout_content, new CommentFragment());
			}
		});
		return v;
	}
}
