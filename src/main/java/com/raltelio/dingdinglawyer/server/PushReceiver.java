package com.raltelio.dingdinglawyer.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.melsavel.App;

import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送: a custom push message names a local action, which is re-sent on the app's message bus. The
 * action is interned because the receivers compare actions with ==. For
 * action.onExclusivePaymoneyChange the new amount comes in the extra {"paymoney":…}.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (action == null) {
			return;
		}
		action = action.intern();
		if (action == Action.ON_EXCLUSIVE_PAYMONEY_CHANGE) {
			try {
				Order.payMoeny = (float) new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getDouble("paymoney");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		App.sendMsg(new Intent(action));
	}
}
