/*
 * Forwards a one-shot request: when started with one of the three LOOP_* actions, it broadcasts
 * the matching SET_* action once through App.sendMsg. Any other action, or a null intent or
 * action, sends nothing. onBind returns null, so the service can be started but not bound.
 */
package com.raltelio.dingdinglawyer.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.melsavel.App;

public class OnlineService extends Service {
	
	public static final String LOOP_NEAR_LAWYER_LOCATION="OnlineService_1";
	public static final String SET_NEAR_LAWYER_LOCATION="OnlineService_11";
	
	public static final String LOOP_ORDERED_LAWYER_COUNT="OnlineService_2";
	public static final String SET_ORDERED_LAWYER_INFO="OnlineService_22";
	
	public static final String LOOP_MY_LAWYER="OnlineService_3";
	public static final String SET_MY_LAWYER="OnlineService_33";
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null&&intent.getAction()!=null) {
			// Each branch maps exactly one start action to one outgoing action:
			// LOOP_NEAR_LAWYER_LOCATION to SET_NEAR_LAWYER_LOCATION, and so on. No timer is set,
			// so nothing repeats.
			if (LOOP_NEAR_LAWYER_LOCATION==intent.getAction()) {
				Intent i=new Intent(SET_NEAR_LAWYER_LOCATION);
				App.sendMsg(i);
			}else if (LOOP_ORDERED_LAWYER_COUNT==intent.getAction()) {
				Intent i=new Intent(SET_ORDERED_LAWYER_INFO);
				App.sendMsg(i);
			}else if (LOOP_MY_LAWYER==intent.getAction()) {
				Intent i=new Intent(SET_MY_LAWYER);
				App.sendMsg(i);
			}
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
