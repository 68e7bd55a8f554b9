/*
 * Application subclass that sets up shared state when the process starts: crash reporting and
 * silenced logging, the voice recording path, the placeholder images for loading, shared
 * preferences, a device identifier, province and city data, and a sound player with the order
 * alarm loaded. map and soundPlayer are static, so the whole process shares one copy of each.
 */
package com.raltelio.dingdinglawyer;

import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.melsavel.App;
import cn.melsavel.bean.HttpConfig;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.util.Log;
import cn.melsavel.util.SPUtil;
import cn.melsavel.util.SystemUtil;

import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.SoundId;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.util.SoundPlayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的应用程序
 */
public class MyApp extends App {
	public static Map<String, Object> map = new HashMap<String, Object>();
	public static SoundPlayer soundPlayer;
	private boolean isDebug;
	
	public MyApp() {
		super();
		// isDebug is set only here, to false, so the crash-report block in onCreate runs on every
		// start.
		isDebug = false;
	}
	
	/**
	 * 如果还要执行App中的方法,需先调用super
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (!isDebug) {// 是否是调试模式
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
			Log.isPrint = false;
		}
		
		//语音存放路径
		Order.recordPath = SystemUtil.getSDPath(this) + "/_voice.amr";
		
		HttpConfig.showImageOnLoading = R.drawable.icon_stub;
		HttpConfig.showImageOnFail = R.drawable.icon_error;
		
		SPUtil.init(getApplicationContext());//初始化sp参数
		// getDeviceId may return null, which is handled below.
		MyDevice.IMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		
		// When getDeviceId returns null, the ANDROID_ID secure setting is used as the device
		// identifier instead.
		if(MyDevice.IMEI==null){
			MyDevice.IMEI = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		
		new DBManager(getApplicationContext()).initProvinceAndCityData();
		
//		声音初始化
		soundPlayer = new SoundPlayer();
		// initSounds is called before loadSound. loadSound then registers sound/alarm.mp3 under
		// SoundId.ON_ORDERED on the shared static player.
		soundPlayer.initSounds(this);
		soundPlayer.loadSound(this,"sound/alarm.mp3",SoundId.ON_ORDERED);
		
	}
	
}
