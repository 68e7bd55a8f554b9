/*
 * Waits for the chosen lawyer to start an exclusive service. It sets Order.exclusiveProgress to 1,
 * shows the lawyer, wires cancel to the host ExclusiveLawyer activity and registers a MsgReceiver
 * for order pushes. onDestroyView resets progress to 0 and unregisters it. On a push with sendType
 * 1, the receiver fetches the order, and o_status 3 moves to ExclusiveLawyerStartedFragment.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.ExclusiveLawyer;
import com.raltelio.dingdinglawyer.MyApp;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.SoundId;
import com.raltelio.dingdinglawyer.server.OnlineService2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExclusiveLawyerWaitFragment extends BaseFragment {
	TextView tv_tip;
	/** 订单消息广播接收器 */
	private MsgReceiver msgReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Order.exclusiveProgress = 1;
		View v = inflater.inflate(R.layout.fragment_exclusive_lawyer_wait, container, false);
		ViewUtil.scaleContentView((RelativeLayout)v.findViewById(R.id.rl_scale));
		tv_tip = (TextView) v.findViewById(R.id.tv_tip);
		tv_tip.setText(Html.fromHtml("等待<font color=\"#f57923\">"+OrderLawyerInfo.name+"</font>开始服务!"));
		// Cancelling calls ExclusiveLawyer.cancleOrder with argument 1, so the host must be that
		// activity or the cast throws.
		v.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ExclusiveLawyer)getActivity()).cancleOrder(1);
			}
		});
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_MY_LAWYER);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// Progress returns to 0 whenever this view is torn down, whether after cancel or after the
		// switch to the started screen.
		Order.exclusiveProgress = 0;
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
	
	/**
	 * 接收订单推送并检查服务是否开始
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == Action.SET_CALL_LAWYER_PROGRESS) {
			} else if (intent.getAction() == OnlineService2.SET_MY_LAWYER) {
				// 专属推送
				if(Order.sendType == 1){
					// The order is named by Order.oid; the response's data object carries o_status
					// and begin_date.
					Map<String, String> params = getBaseParams("user_getOrder");
					params.put("o_id", Order.oid);
					((BaseHttpActivity) getActivity()).sendPost(AppUrl.LOC_INFO_URL, params,
							new CallBack() {
								@Override
								public void str(String str) {
									try {
										JSONObject jData = new JSONObject(str).getJSONObject("data");
										int status = jData.getInt("o_status");
										// Status 3 means the lawyer has started: the
										// ordered-lawyer count loop is cancelled, a sound plays
										// and the my-lawyer loop begins.
										if (status == 3) {
											App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
											MyApp.soundPlayer.play(SoundId.ON_ORDERED);// 播放提示音
											App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
											// begin_date is stored before the replace because
											// ExclusiveLawyerStartedFragment shows Order.startTime
											// in its onCreateView.
											Order.startTime = jData.getString("begin_date");
											replace(R.id.framelayout_content, new ExclusiveLawyerStartedFragment());// 显示服务进行界面
										}
									} catch (JSONException e) {
										// If the JSON lacks these fields, the screen keeps waiting
										// for the next push.
										e.printStackTrace();
									}
								}
							}, false);
					}
				}
			}
		}
}
