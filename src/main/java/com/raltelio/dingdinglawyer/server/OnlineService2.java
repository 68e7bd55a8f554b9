/*
 * Runs up to three separate polling loops, each broadcasting a SET_* request through App.sendMsg
 * on a timer until it is cancelled. onCreate registers MsgReceiver for the LOOP_*, CANCLE_* and
 * forced-logout actions. A LOOP_* action starts its loop 500 ms later unless that loop is already
 * running. A CANCLE_* action clears the flag and the pending posts for its loop, and forced logout
 * clears every handler. Binding returns a ServiceBinder that exposes this instance, and onDestroy
 * unregisters the receiver and stops the loops.
 */
package com.raltelio.dingdinglawyer.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.melsavel.App;

import com.raltelio.dingdinglawyer.MapAct;
import com.raltelio.dingdinglawyer.MyApp;
import com.raltelio.dingdinglawyer.bean.Action;

public class OnlineService2 extends Service {
	
	public static final String CANCLE_LOOP_NEAR_LAWYER_LOCATION="OnlineService_-1";
	public static final String LOOP_NEAR_LAWYER_LOCATION="OnlineService_1";
	public static final String SET_NEAR_LAWYER_LOCATION="OnlineService_11";
	
	public static final String CANCLE_LOOP_ORDERED_LAWYER_COUNT="OnlineService_-2";
	public static final String LOOP_ORDERED_LAWYER_COUNT="OnlineService_2";
	public static final String SET_ORDERED_LAWYER_INFO="OnlineService_22";
	
	public static final String CANCLE_LOOP_MY_LAWYER="OnlineService_-3";
	public static final String LOOP_MY_LAWYER="OnlineService_3";
	public static final String SET_MY_LAWYER="OnlineService_33";
	
	/**
	 * Repeat period in ms for the order and my-lawyer loops; the near-lawyer loop reposts every
	 * 10000 ms instead.
	 */
	private static final int loopDelyTiem=5000;
	
	/**
	 * Each loop has its own Handler, so removeCallbacksAndMessages(null) on one handler stops only
	 * that loop. The handlers bind to the looper of the thread that constructs the service.
	 */
	private Handler nearLawyerHander=new Handler();
	private Handler orderHander=new Handler();
	private Handler myLawyerHander=new Handler();
	private Handler loginedStatusHander=new Handler();
	
	/**
	 * These flags keep a repeated LOOP_* action from posting a second copy of a runnable, which
	 * would double that loop's request rate.
	 */
	boolean nearLawyerRunning;
	boolean orderRunning;
	boolean myLawyerRunning;
	
	private LocalBroadcastManager msgManger;
	private MsgReceiver msgReceiver;

	private MapAct activity;
	
	/**
	 * Reposts itself after each send, so it keeps firing every 10 s until nearLawyerHander is
	 * cleared.
	 */
	private Runnable nearLawyerRunnable=new Runnable() {
		@Override
		public void run() {
			// 获取附近律师请求
			App.sendMsg(new Intent(SET_NEAR_LAWYER_LOCATION));
			
			nearLawyerHander.postDelayed(this, 10000L);
		}
	};
	
	private Runnable orderRunnable=new Runnable() {
		@Override
		public void run() {
			//获取抢单状态请求
			App.sendMsg(new Intent(SET_ORDERED_LAWYER_INFO));
			
			orderHander.postDelayed(this, loopDelyTiem);
		}
	};
	
	private Runnable myLawyerRunnable=new Runnable() {
		@Override
		public void run() {
			// 获取预约中律师请求
			App.sendMsg(new Intent(SET_MY_LAWYER));
			
			myLawyerHander.postDelayed(this, loopDelyTiem);
		}
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();

		// The receiver is registered on App's local manager, so only in-process broadcasts reach
		// it.
		msgManger=App.getMsgManager();
		
		//消息接收机制
		msgReceiver=new MsgReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(LOOP_NEAR_LAWYER_LOCATION);
		intentFilter.addAction(CANCLE_LOOP_NEAR_LAWYER_LOCATION);
		intentFilter.addAction(LOOP_ORDERED_LAWYER_COUNT);
		intentFilter.addAction(CANCLE_LOOP_ORDERED_LAWYER_COUNT);
		intentFilter.addAction(LOOP_MY_LAWYER);
		intentFilter.addAction(CANCLE_LOOP_MY_LAWYER);
		intentFilter.addAction(Action.ON_FORCE_EXIT_LOGIN);
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		
		System.out.println("---server onCreate"+this);
	}
	
	
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// All flag checks and updates in the receiver are made inside this block.
			synchronized ("OnlineService2") {
				String action=intent.getAction();
				if (action==LOOP_NEAR_LAWYER_LOCATION) {
					if (!nearLawyerRunning) {
						nearLawyerRunning=true;
						// The first request goes out after 500 ms, and later ones follow the
						// runnable's own repost period.
						nearLawyerHander.postDelayed(nearLawyerRunnable, 500);
					}
				}else if (action==LOOP_ORDERED_LAWYER_COUNT) {
					if (!orderRunning) {
						orderRunning=true;
						orderHander.postDelayed(orderRunnable, 500);
					}
				}else if (action==LOOP_MY_LAWYER) {
					if (!myLawyerRunning) {
						myLawyerRunning=true;
						myLawyerHander.postDelayed(myLawyerRunnable, 500);
					}
				}else if (action==CANCLE_LOOP_NEAR_LAWYER_LOCATION) {
					// Clearing the flag lets a later LOOP_NEAR_LAWYER_LOCATION restart the loop.
					nearLawyerRunning=false;
					nearLawyerHander.removeCallbacksAndMessages(null);
				}else if (action==CANCLE_LOOP_ORDERED_LAWYER_COUNT) {
					orderRunning=false;
					orderHander.removeCallbacksAndMessages(null);
				}else if (action==CANCLE_LOOP_MY_LAWYER) {
					myLawyerRunning=false;
					myLawyerHander.removeCallbacksAndMessages(null);
				}else if (action==Action.ON_FORCE_EXIT_LOGIN) {
					// Forced logout stops every loop at once through cancleAllLoop.
					cancleAllLoop();
				}
			}
		}
	}
	
	
	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//注销接收消息的Receiver
		App.getMsgManager().unregisterReceiver(msgReceiver);
		
		// Stops the handler posts so no runnable fires after the service is gone.
		cancleAllLoop();
		
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Reads the activity from MyApp.map under "MapAct" each time a client binds; the cast
		// fails with ClassCastException if that entry holds another type.
		activity=(MapAct) MyApp.map.get("MapAct");
		// 返回我的Binder对象的实例
	 	return new ServiceBinder();
	}
	
	
	/**
	 * Clears the pending posts on all four handlers, the login-status handler included.
	 */
	private void cancleAllLoop() {
		loginedStatusHander.removeCallbacksAndMessages(null);
		nearLawyerHander.removeCallbacksAndMessages(null);
		myLawyerHander.removeCallbacksAndMessages(null);
		orderHander.removeCallbacksAndMessages(null);
	}
	
	
	//这是一个继承Binder的内部类
	class ServiceBinder  extends Binder {
		// 这个方法用于返回OnlineService2对象实例
		public OnlineService2 getService(){
			return OnlineService2.this;
		}
	}
}
