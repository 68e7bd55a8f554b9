/*
 * Collects actions into one IntentFilter and registers with App.getMsgManager when an action is
 * added with register set to true. onReceive hands each matching intent to the subclass's
 * onReceiveMsg. destroy unregisters the receiver again.
 */
package cn.melsavel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.melsavel.App;

/* 应用内消息（LocalBroadcastManager）接收器 */
public abstract class MsgReceiver extends BroadcastReceiver {
	private final IntentFilter filter = new IntentFilter();

	public void addAction(String action) {
		addAction(action, false);
	}

	/** register为true时加入action后开始接收，应在最后一个action时传true */
	public void addAction(String action, boolean register) {
		filter.addAction(action);
		// Registration uses the filter as it stands at that moment, so actions added afterwards
		// are not received.
		if (register)
			App.getMsgManager().registerReceiver(this, filter);
	}

	/** 停止接收 */
	public void destroy() {
		App.getMsgManager().unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveMsg(context, intent);
	}

	public abstract void onReceiveMsg(Context context, Intent intent);
}
