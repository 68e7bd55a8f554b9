/*
 * Base activity for screens that create, cancel and retype a lawyer order. The order lives in
 * static fields of Order, User and OrderLawyerInfo, not in instance state. sendOrder validates
 * input and may offer a type switch; creatOrder uploads a voice recording if one exists;
 * sendOrderPost then builds the request from getOrderParmars plus type-specific fields. On a
 * status of 1, broadcasts through App.sendMsg start or stop polling loops in OnlineService2, and
 * subclasses are told through onSendOrdered or onCancleOrdered.
 */
package com.raltelio.dingdinglawyer.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.CallLawyer;
import com.raltelio.dingdinglawyer.LawyerRefuseReasonActivity;
import com.raltelio.dingdinglawyer.MyApp;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.SoundId;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.BeanUtil;
import com.raltelio.dingdinglawyer.util.UploadUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement onSendOrdered and onCancleOrdered, which are called only after the
 * server reports a status of 1.
 */
public abstract class BaseOrderMangerActivity extends BaseActivity {
	
	public ImageButton btn_back;
	public RelativeLayout pageHead;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter f = new IntentFilter();
		f.addAction(Action.ON_REFUSE);
	}
	
	/**
	 * True from onResume until onStop, so it stays true while the activity is paused but not yet
	 * stopped.
	 */
	public boolean isVisible;

	public void sendOrder() {
		// Type 6 checks time, consult group, place and that a position exists (getOrderParmars reads
		// User.latLng) instead of the location check below. "0" and "-1" are taken as not chosen.
		if(Order.sendType == 6) {
			if(Order.reservationTime.equals("0")) {
				Toast.show("预约时间不能为空");
				return;
			}
			if(Order.counselGroupId.equals("-1")) {
				Toast.show("咨询不能为空");
				return;
			}
			if(User.snippet.equals("")) {
				Toast.show("预约地点不能为空");
				return;
			}
			if(User.latLng == null) {
				getDialog().showCancle("无法获取定位你当前位置");
				return;
			}
			creatOrder();
			return;
		}
		// Other types fail when there is no position, when latitude is exactly 0, or when there is
		// no address snippet, because getOrderParmars reads all three.
		if(User.latLng == null || User.latLng.latitude == 0 || User.snippet == null) {
			getDialog().showCancle("无法获取定位你当前位置");
			return;
		}
		// Types 3 and 4 target one lawyer. If that lawyer is offline the user chooses: "是" turns 3
		// into 2 or 4 into 5 before creating, and "否" keeps the type. For example, type 4 with an
		// offline lawyer becomes type 5 when "是" is tapped.
		if(Order.sendType == 3 || Order.sendType == 4) {
			if(!OrderLawyerInfo.isOnline) {
				String msg = "发往附近律师?";
				if(Order.sendType != 3) {
					msg = "转为电询抢单?";
				}
				getDialog().showCancleAndSure("提示信息", "该律师不在线,接单可能需要较长时间,\n是否"+msg, "否", "是").setOnClickView(R.id.btn_sure, new ClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Order.sendType == 3) {
							Order.sendType = 2;
							creatOrder();
						}else {
							Order.sendType = 5;
							creatOrder();
						}
					}
				}).setOnClickView(R.id.btn_cancle, new ClickListener() {
					
					@Override
					public void onClick(View v) {
						creatOrder();
					}
				});
			}else {
				creatOrder();
			}
		}else {
			creatOrder();
		}
	}
	
	private void creatOrder() {
		// The loading dialog opened here is dismissed in the sendOrderPost callback.
		getDialog().showLoading("正在创建订单…");
		// Order.isRecorded follows whether a file exists at Order.recordPath. With a file, the
		// order post waits for the upload and passes on the "url" field of its JSON reply.
		File voiceFile = new File(Order.recordPath);
		if(voiceFile.exists()) {
			Order.isRecorded = true;
			UploadUtil upUtil = new UploadUtil();
			upUtil.upLoad(AppUrl.RECORD_DATA_URL,voiceFile, new UploadUtil.UploadListener() {
				
				@Override
				public void onFinish(String response) {
					try {
						JSONObject data = new JSONObject(response);
						String voiceUrl = data.getString("url");
						sendOrderPost(voiceUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			Order.isRecorded = false;
			sendOrderPost(null);
		}
	}
	
	private void sendOrderPost(String voiceUrl) {
		Map<String, String> params = getOrderParmars(voiceUrl);
		// Sets the lawyer, region and counsel ids by type. Type 3 sends the lawyer and region but
		// "0" for both counsel ids. Types 1, 4, 5 and 6 send every id. Any other type, such as 2,
		// sends "0" for lawyer and region and keeps the counsel ids.
		if(Order.sendType == 3) {
			params.put("l_id", OrderLawyerInfo.lawyerId);
			params.put("pro_id", Order.provinceId);
			params.put("city_id", Order.cityId);
			params.put("ct_pid", "0");
			params.put("ct_id", "0");
		}else if(Order.sendType == 4 || Order.sendType == 5){
			params.put("l_id", OrderLawyerInfo.lawyerId);
			params.put("pro_id", Order.provinceId);
			params.put("city_id", Order.cityId);
			params.put("ct_pid", Order.counselGroupId);
			params.put("ct_id", Order.counselChildId);
		}else {
			if(Order.sendType == 1) {
				params.put("l_id", OrderLawyerInfo.lawyerId);
				params.put("l_id", OrderLawyerInfo.lawyerId);
				params.put("pro_id", Order.provinceId);
				params.put("city_id", Order.cityId);
				params.put("ct_pid", Order.counselGroupId);
				params.put("ct_id",Order.counselChildId);
			}else if(Order.sendType == 6) {
				params.put("l_id", OrderLawyerInfo.lawyerId);
				params.put("pro_id", Order.provinceId);
				params.put("city_id", Order.cityId);
				params.put("ct_pid", Order.counselGroupId);
				params.put("ct_id",Order.counselChildId);
				params.put("reservationTime", Order.reservationTime);
			}else {
				params.put("l_id", "0");
				params.put("pro_id", "0");
				params.put("city_id", "0");
				params.put("ct_pid", Order.counselGroupId);
				params.put("ct_id",Order.counselChildId);
			}
		}
		// reservationTime goes out for every type, not only type 6.
		params.put("reservationTime", Order.reservationTime);
		sendPost(AppUrl.LOC_URL, params, new CallBack() {

			@Override
			public void str(String response) {
				getDialog().dismiss();
				try {
					JSONObject jObj = new JSONObject(response);
					// Only status 1 updates Order and sends broadcasts; the server's msg is
					// toasted in either case.
					if(jObj.getInt("status") == 1) {
						Order.isOrdered = true;
						Order.status = 0;
						JSONObject jOrder = jObj.getJSONObject("data").getJSONObject("order");
						Order.oid = jOrder.getString("o_id");
						Order.uoid = jOrder.getString("uo_id");
						// giveup_time from the server becomes the wait timeout for this order.
						Order.waitTimeOut = jOrder.getInt("giveup_time");
						// Empties the fragment back stack before notifying, so the new order state
						// is not shown over stale fragments.
						clearFragmentBack();
						// Types 2 and 3 stop the nearby-lawyer location loop and raise the
						// near-order and close-activity actions. Types 4 and 5 raise their own
						// call actions.
						if(Order.sendType == 2 || Order.sendType == 3) {
							App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_NEAR_LAWYER_LOCATION));
							App.sendMsg(new Intent(Action.SEND_NEAR_ORDER));
							App.sendMsg(new Intent(Action.CLOSE_ACTIVITY));
						}else if(Order.sendType == 4) {
							App.sendMsg(new Intent(Action.SEND_CALL_ASSIGN_ORDER));
						}else if(Order.sendType == 5) {
							App.sendMsg(new Intent(Action.SEND_CALL_GRAP_ORDER));
						}
						onSendOrdered();
						// Type 1 polls the chosen lawyer; every other type polls the count of
						// lawyers who took the order.
						if(Order.sendType == 1) {
							App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
						}else {
							App.sendMsg(new Intent(OnlineService2.LOOP_ORDERED_LAWYER_COUNT));
						}
					}
					Toast.show(jObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//o_act 5
	private Map<String, String> getOrderParmars(String voiceUrl) {
		// Uses action "5". It needs User.latLng to be non-null, which sendOrder checks first.
		// Without a recording, uo_voice is sent as "0".
		Map<String, String> params = getBaseParams("5");
		params.put("u_id", User.id);
		params.put("uo_type", Order.sendType+"");
		params.put("uo_bonus", Order.bonus+"");
		params.put("uo_textmsg", Order.msgText);
		if(voiceUrl != null) {
			params.put("uo_voice", voiceUrl);
		}else {
			params.put("uo_voice", "0");
		}
		params.put("uo_lng", User.latLng.longitude+"");
		params.put("uo_lat", User.latLng.latitude+"");
		params.put("uo_address", User.snippet);
		return params;
	}
	
	/**发送订单成功回调*/
	public abstract void onSendOrdered();
	
	public void cancleOrder(final int cancleStatus) {
		// Status 1 asks for confirmation first; any other status posts the cancel at once.
		if(cancleStatus == 1) {
			getDialog().showCancleAndSure("提示信息","是否要取消订单", "否", "是").setOnClickView(R.id.btn_sure, new ClickListener() {
				
				@Override
				public void onClick(View v) {
					sendCancleOrderPost(cancleStatus);
				}
			});
		}else {
			sendCancleOrderPost(cancleStatus);
		}
	}
	
	public void sendCancleOrderPost(int cancleStatus) {
		sendCancleOrderPost(cancleStatus, false);
	}
	
	public void sendCancleOrderPost(final int cancleStatus,final boolean isTimeOut) {
		Map<String, String> params = getBaseParams("user_delOrder");
		params.put("u_id", User.id);
		params.put("o_id", Order.oid);
		params.put("uo_id", Order.uoid);
		params.put("canclestatus", cancleStatus+"");
		sendPost(AppUrl.LOC_INFO_URL, params, "正在取消…", new CallBack() {
			
			@Override
			public void str(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					if(jObj.getInt("status") == 1) {
						// The subclass is notified before Order.cancle() runs. The polling then
						// switches from the ordered-lawyer loops back to the nearby-lawyer
						// location loop.
						onCancleOrdered(isTimeOut);
						Order.cancle();
						App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
						App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
						App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
					}
					Toast.show(jObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void sendChangeOrderTypePost() {
		// Returns without a request while the user is offline.
		if(!User.isOnline) {
			return;
		}
		Map<String, String> params = getBaseParams("user_editNeworder");
		params.put("o_id", Order.oid);
		sendPost(AppUrl.LOC_URL, params,"更改订单类型中…",new CallBack() {
			
			@Override
			public void str(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					if(jObj.getInt("status") == 1) {
						Intent i = null;
						// Runs only on status 1, which resets waitTime.
						Order.waitTime = 0;
						// Type 2 is closed as a timeout and reopened in CallLawyer as type 5. Type
						// 3 becomes 2. Type 4 becomes 5 and the grab page takes over.
						if(Order.sendType == 2) {
							Order.status = -1;
							onCancleOrdered(true);
							i= new Intent(BaseOrderMangerActivity.this,CallLawyer.class);
							i.putExtra("sendType", 5);
						}else if(Order.sendType == 4) {
							Order.sendType = 5;
							App.sendMsg(new Intent(Action.SEND_CALL_GRAP_ORDER));
						}else if(Order.sendType == 3) {
							Order.sendType = 2;
							App.sendMsg(new Intent(Action.CLOSE_ACTIVITY));
						}
						// Only type 2 builds an intent; it opens CallLawyer with orderStatus 0.
						if(i != null) {
							i.putExtra("orderStatus", 0);
							startActivity(i);
						}
						Toast.show(jObj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**取消订单成功回调*/
	public abstract void onCancleOrdered(boolean isTimeOut);
	
	/**
	 * Handles a lawyer accepting the order: it sets status 2, plays the sound, stops nearby
	 * polling and stores the lawyer from "law". A uo_payway of 1 means pay first, and only then is
	 * pay_time read into reSecond. A missing key throws JSONException to the caller.
	 */
	public void onLawyerOrdered(JSONObject jData,JSONObject jOrder) throws JSONException {
		Order.status = 2;
		MyApp.soundPlayer.play(SoundId.ON_ORDERED);
		App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_NEAR_LAWYER_LOCATION));
		BeanUtil.setOrderLawyerData(jData.getJSONObject("law"));
		Order.isFirstpay = jOrder.getInt("uo_payway") == 1;
		if(Order.isFirstpay) {
			Order.payMoeny = jOrder.getInt("uo_account");
			Order.reSecond = jOrder.getInt("pay_time");
		}else {
			Order.payMoeny = jOrder.getInt("uo_account");
		}
		App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
	}
	
	/**清除回退栈中的所有fragment*/
	public void clearFragmentBack() {
		// The count is read once and each popBackStack call queues one pop, so count calls empty
		// the stack as it was.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			getSupportFragmentManager().popBackStack();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**律师拒绝接单给予的提示弹出框*/
	public void showRefuseDialog(final String msg) {
		// The dialog cannot be cancelled, so the user must choose; "查看" opens
		// LawyerRefuseReasonActivity with msg.
		getDialog().showCancleAndSure("提示信息", OrderLawyerInfo.name+"放弃了该订单!是否查看拒绝原因?", "取消", "查看").setOnClickView(R.id.btn_sure, new ClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BaseOrderMangerActivity.this,LawyerRefuseReasonActivity.class);
				i.putExtra("msg", msg);
				startActivity(i);
			}
		}).setCancelable(false);
	}
	
	protected void onResume() {
		isVisible = true;
		super.onResume();
	}
	
	protected void onStop() {
		isVisible = false;
		super.onStop();
	}

}
