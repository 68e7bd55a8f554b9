/*
 * Runs the main map screen: it shows the user's marker on an AMap map, turns the marker position
 * into an address by reverse geocoding, draws nearby and assigned lawyer markers, and switches the
 * bottom panel, popup and timers according to the static Order fields sendType and status.
 * Broadcasts from OnlineService2, which is bound here, make MsgReceiver post to the server, and
 * the replies move Order.status through 0, 2, 3 and 4. Setup is split: onCreate registers the
 * receiver, binds the service and builds the menu and map. initView waits for the first successful
 * reverse geocode, which sets isCameraChange. timeRunnable runs on timeHandler, re-posting itself
 * every second to update the marker title with the elapsed time.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.ui.slidingmenu.SlidingMenu;
import cn.melsavel.ui.slidingmenu.listener.OnClosedListener;
import cn.melsavel.ui.slidingmenu.listener.OnOpenListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.dialog.MyDialog;
import com.raltelio.dingdinglawyer.dialog.PayOrderPopWindow;
import com.raltelio.dingdinglawyer.fragment.MapBottomDefaultFragment;
import com.raltelio.dingdinglawyer.fragment.MapOrderSucessFragment;
import com.raltelio.dingdinglawyer.fragment.MenuFragment;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.AMapUtil;
import com.raltelio.dingdinglawyer.util.ActivityManager;
import com.raltelio.dingdinglawyer.util.DateUtil;
import com.raltelio.dingdinglawyer.util.MD5Util;
import com.raltelio.dingdinglawyer.util.UpdateManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own camera, geocode, info-window and location listener, so map callbacks and the
 * screen state share one set of fields.
 */
public class MapAct extends BaseOrderMangerActivity
		implements OnCameraChangeListener, OnGeocodeSearchListener, InfoWindowAdapter,OnInfoWindowClickListener, LocationSource,AMapLocationListener {
	// 初始缩放比例
	private float ZOOM_SIZE = 16;
	public ImageView iv_userIcon, iv_back, iv_location_point;
	private	AMap aMap;
	private	MapView mapView;
	public LinearLayout ll_bottomView;
	public GeocodeSearch geocoderSearch;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * userMarker is created once in initMap and used by most callbacks. orderedLawyerMarker stays
	 * null until a lawyer position arrives, and is destroyed and nulled again when service ends.
	 */
	private Marker userMarker,orderedLawyerMarker;
	// key: marker
	LinkedList<Map<String, Object>> lawyerMarkers = new LinkedList<Map<String, Object>>();
	/**
	 * Result code from ConsultingActivity; onActivityResult treats any other result for that
	 * request as a plain recenter.
	 */
	public static int RESULT_TYPE_CODE = 11;
	public static int RESULT_ADDRESS_CODE = 12;
	public static int RESULT_EXCLUSIVE_CODE = 2;
	/**
	 * Request code for ConsultingActivity, opened from a click on the user marker's info window;
	 * the GPS settings screen uses 0 and falls through to the default branch.
	 */
	private final int REQUEST_INFOWINDOW_CLICK_CODE = 1;
	private SlidingMenu menu;
	private PayOrderPopWindow payOrderPopWindow;
	private MsgReceiver msgReceiver;
	public MapBottomDefaultFragment mapBottomDefaultFragment;
	private View titleView;
	/**
	 * Created only in initView, so it is null until the first reverse geocode succeeds; onDestroy
	 * checks for null for that reason.
	 */
	private Handler timeHandler;

	/**
	 * Set to true at the end of onDestroy and readable by other code through the public field.
	 */
	public boolean isDestroy;
	boolean isTimeRunning;

	/**
	 * Push is set up before the layout. The receiver is registered before the service is bound, so
	 * broadcasts the service sends right after binding are not lost. The map is set up last
	 * because it needs the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化极光推送
		initJpush();
		setContentView(R.layout.dingding_gd_map);
		// Stores this activity in the shared MyApp.map under the key "MapAct" so other code can
		// reach it.
		MyApp.map.put("MapAct", this);
		User.isOnline = true;
		// The GPS prompt is started from the update check's reply, and only when no update is
		// reported.
		checkUpdate();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OnlineService2.SET_NEAR_LAWYER_LOCATION);
		intentFilter.addAction(OnlineService2.SET_ORDERED_LAWYER_INFO);
		intentFilter.addAction(OnlineService2.SET_MY_LAWYER);
		intentFilter.addAction(Action.SET_AFTER_PAY_OVER);
		intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
		intentFilter.addAction(Action.SEND_NEAR_ORDER);
		intentFilter.addAction(Action.NO_PERMISSION);
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
		bindService(new Intent(this, OnlineService2.class), conn, Context.BIND_AUTO_CREATE);
		initSlidingMenu();
		initMap(savedInstanceState);
	}

	/** 初始化极光 */
	private void initJpush() {
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(getApplication()); // Init 接口, 必须调用的!!!
		// Resumes the push service only if it was stopped, so calling this again on a running
		// service does nothing extra.
		if (JPushInterface.isPushStopped(getApplication()))
			JPushInterface.resumePush(getApplication());// 恢复推送服务
		// 设置别名
		JPushInterface.setAlias(getApplication(), User.id,
				new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
					}
				});
	}

	/**
	 * Called once, from onRegeocodeSearched, when the first address is known. It wires the buttons
	 * and picks the starting screen from Order: sendType 4/5, 6 with an unpaid pending order, or 1
	 * open a separate activity. Status 0 resumes waiting, 2 or 3 resumes an accepted order, and an
	 * unfinished status 4 shows the bill.
	 */
	private void initView() {
		timeHandler = new Handler();
		iv_userIcon = findView(R.id.iv_userIcon);
		iv_back = findView(R.id.iv_back);
		ll_bottomView = findView(R.id.ll_bottomView);
		iv_location_point = findView(R.id.iv_location_point);
		titleView = findViewById(R.id.relativelayout_title);
		iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		// 返回按钮
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().popBackStack();
			}
		});
		iv_location_point.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for a fresh fix and hides the button; onRegeocodeSearched shows it again
				// after the next address lookup succeeds.
				mlocationClient.startLocation();
				iv_location_point.setVisibility(View.GONE);
			}
		});
		mapBottomDefaultFragment = new MapBottomDefaultFragment();
		// Phone-type sends (4 or 5) are handled in CallLawyer, so the map only shows its default
		// bottom panel behind it.
		if (Order.sendType == 4 || Order.sendType == 5) {
			startActivity(new Intent(this, CallLawyer.class));
			replace(mapBottomDefaultFragment);
		} else if (Order.sendType == 6 && !Order.isPayed && !Order.isFirstpay
				&& Order.status == 0) {
			startActivity(new Intent(this, ReservationGrapAct.class));
			replace(mapBottomDefaultFragment);
		} else if (Order.sendType == 1) {
			startActivity(new Intent(this, ExclusiveLawyer.class));
			replace(mapBottomDefaultFragment);
		} else if (Order.status == 0) {
			App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
			App.sendMsg(new Intent(OnlineService2.LOOP_ORDERED_LAWYER_COUNT));
			initSendOdrderStatusSuccess();
		} else if (Order.status == 2) {
			Order.isOrdered = true;
			// Runs one second later. A first-pay order that is paid hides the panel and polls the
			// assigned lawyer. An unpaid first-pay order returns to the waiting screen. Any other
			// order shows the success fragment and polls the lawyer.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					showLawyerRcvOrderPop();
					if (Order.isFirstpay) {
						if (Order.isPayed) {
							ll_bottomView.setVisibility(View.GONE);
							App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
						}else{
							initSendOdrderStatusSuccess();
						}
					} else {
						replace(new MapOrderSucessFragment());
						App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
					}

				}
			}, 1000);
		} else if (Order.status == 3) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					showLawyerRcvOrderPop();
				}
			}, 1000);
			// For status 3, the same runnable counts service time instead of wait time, because
			// its branch depends on Order.status.
			timeHandler.post(timeRunnable);
			Order.isOrdered = true;
			App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
			ll_bottomView.setVisibility(View.GONE);
		} else if (!Order.isOrderOver && !Order.isFirstpay && Order.status == 4) {
			ll_bottomView.setVisibility(View.GONE);
			// Must come before setOrderOver, because showLawyerRcvOrderPop is what creates
			// payOrderPopWindow when it is still null.
			showLawyerRcvOrderPop();
			payOrderPopWindow.setOrderOver(Order.serverTime, "" + Order.payMoeny);
			payOrderPopWindow.show();
			App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
		} else {
			iv_userIcon.setVisibility(View.VISIBLE);
			App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
			replace(mapBottomDefaultFragment);
		}
	}

	/**
	 * Opening the menu hides the order popup so it does not cover the menu. Closing shows the
	 * popup again unless the status is 5, -1 or 4.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(2);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.sliding_menu);
		MenuFragment menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
		menu.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				if (payOrderPopWindow != null && payOrderPopWindow.isShowing()) {
					payOrderPopWindow.dismiss();
				}
			}
		});
		menu.setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
				if (Order.status != 5 && Order.status != -1 && Order.status != 4) {
					if (payOrderPopWindow != null)
						payOrderPopWindow.show();
				}
			}
		});
	}

	/**
	 * mapView.onCreate must run before getMap. Registering this as location source, with
	 * my-location on, makes the map call activate(), which starts location. The user marker is
	 * added once here and moved later.
	 */
	private void initMap(Bundle savedInstanceState) {
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// 初始化地图
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// 设置定位的资源
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 不显示默认定位标签
		aMap.setMyLocationEnabled(true); // 显示默认定位范围
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 比例
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// 实时改变监听器
		aMap.setOnCameraChangeListener(this);
		// 自定义info
		aMap.setInfoWindowAdapter(this);
		// 设置info点击事件
		aMap.setOnInfoWindowClickListener(this);
		// 地址解析
		geocoderSearch = new GeocodeSearch(this);
		// 设置回调
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 添加标签
		userMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_marker)).draggable(true));
		// With a known position and an order that is not finished, the marker is pinned to that
		// coordinate. Otherwise it is fixed to a screen point, so it stays near the centre while
		// the map is dragged.
		if(User.latLng != null && Order.status != 4){
			setUserMarkerNoMove();
		}else{
			setUserMarkerCanMove();
		}
	}

	/**
	 * Signs the request with the MD5 of IMEI + type + time + a fixed suffix. For type "22" and
	 * time 1700000000000, the input is the IMEI followed by "221700000000000" and the suffix. The
	 * server recomputes this value to check the request.
	 */
	private void checkUpdate() {
		String time = "" + System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		String type = "22";
		params.put("time", time);
		params.put("type", type);
		params.put("imei", MyDevice.IMEI);
		params.put("version", getVersion());
		params.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time + "SIGN_SALT_PLACEHOLDER"));
		sendPost(AppUrl.DATA_URL, params, new CallBack() {
			@Override
			public void str(String str) {
				try {
					final JSONObject obj = new JSONObject(str);
					// Status 1 means an update exists. The dialog cannot be cancelled. "Later"
					// only exits, after a toast and 2000 ms, when forceupdate is 1, and "update"
					// downloads from IP_URL plus the returned path.
					if (obj.getInt("status") == 1) {
						getDialog().showCancleAndSure("发现新版本", "是否立即更新到最新版本？", "稍后更新", "立即更新")
						.setOnClickView(R.id.btn_cancle, new ClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(obj.getInt("forceupdate") == 1){
										Toast.show("请更新到最新版再使用");
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												ActivityManager.getInstance().exit();
											}
										}, 2000);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						})
						.setOnClickView(R.id.btn_sure, new ClickListener() {
							@Override
							public void onClick(View v) {
								try {
									new UpdateManager(MapAct.this, AppUrl.IP_URL + obj.getString("url")).showDownloadDialog();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).setCancelable(false);
					}else{
						// Any status other than 1 means no update, so the GPS check runs now. A
						// JSON error skips both branches.
						isGpsOpen();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns versionCode as a decimal string, for example "42", or an empty string if the package
	 * lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionCode + "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Showing the info window makes the map call getInfoContents, which reads this title and
	 * snippet.
	 */
	private void initUserMarkerInfo() {
		userMarker.setTitle(Order.counselChildName);
		userMarker.setSnippet(User.snippet);
		userMarker.showInfoWindow();
	}

	/**
	 * All camera moves here animate over 1000 ms; callback may be null.
	 */
	private void changeCamera(CameraUpdate update, CancelableCallback callback) {
		aMap.animateCamera(update, 1000, callback);
	}

	/**
	 * removeCallbacksAndMessages(null) drops every pending timeRunnable tick, stopping the wait
	 * timer. The marker text is restored 50 ms later so it replaces the last timer title.
	 */
	private void cancleLoopOrderedLawyerAndCount() {
		timeHandler.removeCallbacksAndMessages(null);
		App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
		if (userMarker != null)
			new Handler().postDelayed(new Runnable() {
				public void run() {
					initUserMarkerInfo();
				}
			}, 50);
	}

	/**
	 * Moves any status except 3 or 4 to 2, so the order counts as accepted. The popup is created
	 * once, anchored to the title bar. The prepay part appears only for an unpaid first-pay order
	 * at status 2.
	 */
	public void showLawyerRcvOrderPop() {
		if(Order.status != 3 && Order.status != 4)
			Order.status = 2;
		if (payOrderPopWindow == null) {
			payOrderPopWindow = new PayOrderPopWindow(this, titleView);
		}
		payOrderPopWindow.setLawyerInfo();
		if (Order.isFirstpay && Order.status == 2 && !Order.isPayed) {
			payOrderPopWindow.setPrePayShow();
			payOrderPopWindow.hideEvaluateView();
		} else {
			payOrderPopWindow.setPrePayHide();
			payOrderPopWindow.hideEvaluateView();
			payOrderPopWindow.setTipText("请等待律师的服务!");
		}
		payOrderPopWindow.show();
	}

	/**
	 * Prompts only when the GPS provider is off. The settings screen is opened with request code
	 * 0, whose result goes to the default branch of onActivityResult.
	 */
	public void isGpsOpen() {
		LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		// GPS 是否开启
		boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!GPS_status) {
			getDialog().showCancleAndSure("提示信息", "是否开启GPS帮助律师更准确的找到你?", "否", "是")
					.setOnClickView(R.id.btn_sure, new ClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						}
					});
		}
	}

	/**
	 * Nothing is read from the binder; the connection only keeps the service alive and toasts when
	 * it drops.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Toast.show("连接失败");
		}
	};
	/**
	 * Offset added to waitTimeOut, so the timeout prompt repeats. With waitTimeOut 60 it appears
	 * at 60 s, then 120 s, then 180 s. Accepting the conversion or cancelling the order resets it
	 * to 0.
	 */
	int waitCount = 0;
	/**
	 * Each tick adds one second to Order.waitTime and re-posts itself. Status 0 shows waiting text
	 * and may raise the timeout prompt, and status 3 shows service time. Any other status clears
	 * the handler and stops. While userMarker is null, it only re-posts.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			if (userMarker != null) {
				Order.waitTime++;
				// Order.waitTime counts seconds; DateUtil.formatTime takes milliseconds, so 75
				// becomes 75000.
				int waitMillis = Order.waitTime * 1000;
				if (Order.status == 0) {
					if (Order.waitTime >= Order.waitTimeOut + waitCount) {
						String type;
						// The conversion offered depends on the send type: sendType 3 offers the
						// "附近" label and any other type offers "电询".
						if (Order.sendType == 3) {
							type = "附近";
						} else {
							type = "电询";
						}
						waitCount += Order.waitTimeOut;
						getDialog().showCancleAndSure("提示信息", "律师长时间未接单,是否转为" + type, "继续等待", "转为" + type).setOnClickView(R.id.btn_sure, new ClickListener() {
							@Override
							public void onClick(View view) {
								waitCount = 0;
								// Only sendType 2 stops the timer before the type-change request;
								// other types keep counting while it is sent.
								if (Order.sendType == 2)
									timeHandler.removeCallbacksAndMessages(null);
								sendChangeOrderTypePost();
							}
						}).setCancelable(false);
					}
					// Types 3 and 4 wait on one named lawyer, so the name is shown. Other types
					// show how many lawyers received the request, with receiveCount updated by the
					// SET_ORDERED_LAWYER_INFO reply.
					if (Order.sendType == 3 || Order.sendType == 4) {
						userMarker.setTitle("等待" + OrderLawyerInfo.name + "接单:" + DateUtil.formatTime(waitMillis));
					} else {
						userMarker.setTitle("正在呼叫律师:" + DateUtil.formatTime(waitMillis));
						userMarker.setSnippet("已有" + receiveCount + "位律师收到咨询");
					}
					userMarker.showInfoWindow();
				} else if (Order.status == 3) {
					userMarker.setTitle("已开始服务" + DateUtil.formatTime(waitMillis));
					userMarker.showInfoWindow();
					if (payOrderPopWindow != null) {
						payOrderPopWindow.setTipText(OrderLawyerInfo.name + "正在为您服务!");
					}
				} else {
					// 其他状态停止计时
					timeHandler.removeCallbacksAndMessages(null);
					return;
				}
			}
			// Re-posting last gives a one-second cycle; the early return above is the only way the
			// loop stops itself.
			timeHandler.postDelayed(this, 1000);
		}

	};

	/**
	 * Takes longitude before latitude, while LatLng takes latitude first; callers pass
	 * pe_longitude and then pe_latitude. The first call replaces all nearby-lawyer markers with
	 * one assigned-lawyer marker, and later calls move it. The camera follows at ZOOM_SIZE.
	 */
	public void setOrderedLawyerPos(double longitude, double latitude) {
		LatLng latLng = new LatLng(latitude, longitude);
		if (orderedLawyerMarker == null) {
			for (Map<String, Object> map : lawyerMarkers) {
				Marker lawyerMarker = (Marker) map.get("marker");
				lawyerMarker.destroy();
			}
			lawyerMarkers.clear();
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.dingding_gd_map_lawyer_default));
			orderedLawyerMarker = aMap.addMarker(markerOption);
		} else {
			orderedLawyerMarker.setPosition(latLng);
		}
		changeCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_SIZE), null);
	}

	/**
	 * Back navigation is hidden because the order is now placed. A first-pay order hides the panel
	 * and menu icon, and any other order keeps them and refreshes the marker text.
	 */
	public void setPayStatusSuccess() {
		iv_back.setVisibility(View.GONE);
		Order.isOrdered = true;
		replace(mapBottomDefaultFragment);
		if (Order.isFirstpay) {
			ll_bottomView.setVisibility(View.GONE);
			iv_userIcon.setVisibility(View.GONE);
		} else {
			ll_bottomView.setVisibility(View.VISIBLE);
			iv_userIcon.setVisibility(View.VISIBLE);
			initUserMarkerInfo();
		}
	}

	/**
	 * Number of lawyers who received the request, from uo_sendlayercount; reset to 0 whenever a
	 * new wait starts.
	 */
	private int receiveCount;

	/**
	 * Enters the waiting screen: hides the menu and back icons, shows the success fragment and
	 * starts the one-second timer.
	 */
	public void initSendOdrderStatusSuccess() {
		receiveCount = 0;
		iv_userIcon.setVisibility(View.GONE);
		iv_back.setVisibility(View.GONE);
		replace(new MapOrderSucessFragment());
		timeHandler.post(timeRunnable);
	}

	/**
	 * Only sendType 2, 3 and 6 reset the map screen: stop polling and the timer, close the popup
	 * and recentre on the user. The pay-timeout broadcast is sent for every type.
	 */
	@Override
	public void onCancleOrdered(boolean isWaitTimeOut) {
		waitCount = 0;
		if (Order.sendType == 2 || Order.sendType == 3 || Order.sendType == 6) {
			cancleLoopOrderedLawyerAndCount();
			if (payOrderPopWindow != null)
				payOrderPopWindow.dismiss();
			replace(mapBottomDefaultFragment);
			changeCamera(CameraUpdateFactory.newLatLngZoom(User.latLng, ZOOM_SIZE), null);
		}
		//付款定时器结束
		App.sendMsg(new Intent(Action.ON_ORDER_PAY_TIME_OUT));
	}

	@Override
	public void onSendOrdered() {
		
	}
	/**
	 * The timer is posted only when waitTime is 0 or the order is waiting; waitTime is reset to 0
	 * in both branches, so a new wait counts from zero.
	 */
	public void onSendOrder(){
		setUserMarkerNoMove();
		receiveCount = 0;
		replace(new MapOrderSucessFragment());
		if (Order.waitTime == 0 || Order.status == 0) {
			Order.waitTime = 0;
			timeHandler.post(timeRunnable);
		} else {
			Order.waitTime = 0;
		}
	}

	/**
	 * Ignores every broadcast for sendType 5, 4 or 1, and for sendType 6 while the order is still
	 * at status 0, because other screens handle those flows.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Order.sendType == 5 || Order.sendType == 4
					|| Order.sendType == 1
					|| (Order.sendType == 6 && Order.status == 0))
				return;
			String action = intent.getAction();
			// Polls nearby lawyers with request type "1", only once a user position is known, and
			// redraws the markers from the reply.
			if (action == OnlineService2.SET_NEAR_LAWYER_LOCATION) {
				if(User.latLng != null){
					Map<String, String> params = getBaseParams("1");
					params.put("lng", "" + User.latLng.longitude);
					params.put("lat", "" + User.latLng.latitude);
					sendPost(AppUrl.LOC_URL, params, new CallBack() {
						@Override
						public void str(String str) {
							setAroundLawyer(str);
						}
					}, false);
				}
			} else if (action == OnlineService2.SET_ORDERED_LAWYER_INFO) {
				// Polls the pending order with type "4". A reply status of 0 means still waiting
				// and updates the count. Status 1 means accepted. Any other status means the
				// lawyer declined: the order is cleared and the reason is shown.
				Map<String, String> params = getBaseParams("4");
				params.put("uo_id", Order.uoid);
				sendPost(AppUrl.LOC_URL, params, new CallBack() {
					@Override
					public void str(String str) {
						try {
							JSONObject jobj = new JSONObject(str);
							int status = jobj.getInt("status");
							JSONObject jData = jobj.getJSONObject("data");
							if (status == 0) {
								JSONObject jOrder = jData.getJSONObject("order");
								receiveCount = jOrder.getInt("uo_sendlayercount");
							} else if (status == 1) {
								// Only a waiting order runs the accept flow; showLawyerRcvOrderPop
								// then sets status 2, so a repeated reply takes the status-2
								// branch instead.
								if (Order.status == 0) {
									getDialog().dismiss();
									JSONObject jOrder = jData.getJSONObject("order");
									onLawyerOrdered(jData, jOrder);
									showLawyerRcvOrderPop();
									setUserMarkerNoMove();
								} else if (Order.status == 2) {
									ll_bottomView.setVisibility(View.GONE);
									iv_userIcon.setVisibility(View.GONE);
									if (!Order.isFirstpay)
										showLawyerRcvOrderPop();
								}
								// Runs for both local statuses, so the count polling and timer
								// stop once the order is accepted.
								cancleLoopOrderedLawyerAndCount();
							} else { // 律师拒绝接单订单取消
								Order.cancle();
								// 取消计时
								cancleLoopOrderedLawyerAndCount();
								// 回首页
								replace(R.id.framelayout_content, mapBottomDefaultFragment);
								showRefuseDialog(jobj.getJSONObject("data").getString("giveupreason"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, false);
			} else if (action == OnlineService2.SET_MY_LAWYER) {
				// Polls the order by o_id. o_status 2 shows the lawyer's position, 3 starts the
				// service timer, and 4 closes the order and shows the bill. Exceptions are
				// swallowed, so a malformed reply changes nothing.
				Map<String, String> params = getBaseParams("user_getOrder");
				params.put("o_id", Order.oid);
				sendPost(AppUrl.LOC_INFO_URL, params, new CallBack() {
					@Override
					public void str(String str) {
						try {
							JSONObject jObj = new JSONObject(str);
							if (jObj.getInt("status") == 1) {
								JSONObject jData = jObj.getJSONObject("data");
								if (jData.getInt("o_status") == 2) {
									setOrderedLawyerPos(jData.getDouble("pe_longitude"), jData.getDouble("pe_latitude"));
									userMarker.hideInfoWindow();
									if (payOrderPopWindow != null && Order.isPayed)
										payOrderPopWindow.setTipText("稍后有律师跟您联系，请等待");
								} else if (jData.getInt("o_status") == 3) {
									// Uses the server's elapsed long_time as the timer base. The 2
									// to 3 change below runs once, because Order.status becomes 3
									// and the check then fails on later polls.
									Order.waitTime = jData.getInt("long_time");
									if (orderedLawyerMarker == null)
										setOrderedLawyerPos(jData.getDouble("pe_longitude"), jData.getDouble("pe_latitude"));
									if (Order.status == 2) {
										App.sendMsg(new Intent(Action.ON_START_SERVER));
										ll_bottomView.setVisibility(View.GONE);
										timeHandler.post(timeRunnable);
										Order.status = 3;
									}
								} else if (jData.getInt("o_status") == 4) { // 律师已经结束服务
									// Service finished: stop lawyer and count polling, resume
									// nearby polling, stop the timer, and let the marker follow
									// the map centre again.
									changeCamera(CameraUpdateFactory.newLatLngZoom(User.latLng, ZOOM_SIZE), null);
									setUserMarkerCanMove();
									App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_MY_LAWYER));
									App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
									App.sendMsg(new Intent(OnlineService2.LOOP_NEAR_LAWYER_LOCATION));
									Toast.show("服务完成");
									timeHandler.removeCallbacksAndMessages(null);
									if (Order.isFirstpay && !Order.isPayed && Order.sendType != 6)
										payOrderPopWindow.setPrePayShow();
									// 其他直接将下面布局删除
									if (!Order.isFirstpay)
										ll_bottomView.setVisibility(View.GONE);
									payOrderPopWindow.setTipHide();
									if (orderedLawyerMarker != null) {
										orderedLawyerMarker.destroy();
										orderedLawyerMarker = null;
									}
									// long_time is in seconds and is multiplied by 1000 for
									// formatTime; account is passed as the amount text.
									payOrderPopWindow.setOrderOver(DateUtil.formatTime(jData.getInt("long_time") * 1000), jData.getString("account"));
									// Order.status is assigned after Order.cancle(), so whatever
									// cancle leaves in status is replaced with 4.
									Order.cancle();
									// 修改订单状态
									Order.status = 4;
									initUserMarkerInfo();
								}
							}
						} catch (Exception e) {
						}

					}
				}, false);
			} else if (action == Action.SET_AFTER_PAY_OVER || action == Action.SET_FIRST_PAY_SUCCESS) {
				// Both payment broadcasts share this path; a first-pay reservation (sendType 6) at
				// status 2 also shows the lawyer popup again.
				setPayStatusSuccess();
				if (Order.sendType == 6 && Order.isFirstpay && Order.status == 2)
					showLawyerRcvOrderPop();
			} else if (action == Action.SEND_NEAR_ORDER) {
				onSendOrder();
			}else if (action == Action.NO_PERMISSION) {
				getDialog().showCancle("请开启摄像头权限");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's lifecycle calls forwarded to it; these overrides do only
		// that.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * All teardown is in one try block, so an exception in one step, such as unbinding, skips
	 * every later step, including unregistering the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unbindService(conn);
			if (timeHandler != null) {
				timeHandler.removeCallbacksAndMessages(null);
			}
			if (mlocationClient != null){
				mlocationClient.onDestroy();
			}
			if (payOrderPopWindow != null && payOrderPopWindow.handler != null) {
				payOrderPopWindow.handler.removeCallbacksAndMessages(null);
			}
			payOrderPopWindow = null;
			mapView.onDestroy();
			isDestroy = true;
			App.getMsgManager().unregisterReceiver(msgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_INFOWINDOW_CLICK_CODE: // 点击用户位置
			// The consulting screen returns RESULT_TYPE_CODE after a choice, and the marker title
			// shows the chosen counsel name. Any other result recentres on the user after 200 ms.
			if (resultCode == RESULT_TYPE_CODE) {
				userMarker.setTitle(Order.counselChildName);
				userMarker.showInfoWindow();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(User.latLng, ZOOM_SIZE));
					}
				}, 200);
			}
			break;
		default:
			// This also receives request code 0 from the GPS settings screen, which can come back
			// before the first reverse geocode has created the fragment.
			if (mapBottomDefaultFragment != null)
				mapBottomDefaultFragment.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Skips the literal reply "null". For status 1 it destroys every old nearby marker and adds
	 * one per entry of data.law. A list of 3 lawyers leaves lawyerMarkers with 3 maps, each
	 * holding its marker under the key "marker".
	 */
	public void setAroundLawyer(String s) {
		try {
			if (!s.equals("null")) {
				JSONObject jObj = new JSONObject(s);
				if (jObj.getInt("status") == 1) {
					JSONObject jData = jObj.getJSONObject("data");
					JSONArray jArray = jData.getJSONArray("law");
					for (Map<String, Object> map : lawyerMarkers) {
						Marker lawyerMarker = (Marker) map.get("marker");
						lawyerMarker.destroy();
					}
					lawyerMarkers.clear();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						// 添加标记
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(new LatLng(jObject.getDouble("latitude"), jObject.getDouble("longitude")));
						markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.dingding_gd_map_lawyer_default));
						Marker marker = aMap.addMarker(markerOption);
						Map<String, Object> newMarker = new HashMap<String, Object>();
						newMarker.put("marker", marker);
						lawyerMarkers.add(newMarker);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back pops a fragment while the back icon is visible. Otherwise it asks to exit, and
	 * confirming finishes the activity and ends the process. Keys other than back return false and
	 * are passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (iv_back != null && iv_back.getVisibility() == View.VISIBLE) {
				getSupportFragmentManager().popBackStack();
			} else {
				((MyDialog)getDialog()).showExit().setOnClickView(
				R.id.btn_sure, new ClickListener() {
					public void onClick(View v) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
			}
			isHandled = true;
		}
		return isHandled;
	}
	// 定位成功后回调函数
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// City is taken only while User.city is empty; province is updated on every fix. Only
		// statuses -1, 4, 5 and 6 adopt the new position; during an active order the stored order
		// position is kept.
		if (aLocation != null) {
			User.province = aLocation.getProvince();
			if (User.city.equals("")) {
				User.city = aLocation.getCity();
			}
			if(Order.status == -1 || Order.status == 4 || Order.status == 5 || Order.status == 6){
				User.latLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				setUserMarkerCanMove();
			}else{
				setUserMarkerNoMove();
			}
			changeCamera(CameraUpdateFactory.newLatLngZoom(User.latLng, ZOOM_SIZE), null);
		}
	}

	/********************************** 地图功能 ******************************************/
	boolean isCameraChange;
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Hides the marker bubble while the map moves; onRegeocodeSearched shows it again.
		userMarker.hideInfoWindow();
	}

	/**
	 * Stops location updates after a camera move. During an active order, only the first lookup is
	 * made and the marker stays pinned. Otherwise the centre becomes the user position and is
	 * looked up within 50 m, so dragging the map picks the address.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if(User.latLng != null){
			mlocationClient.stopLocation();
			if (Order.status == 0 || Order.status == 2 || Order.status == 3) {
				if (!isCameraChange) {
					RegeocodeQuery query = new RegeocodeQuery(AMapUtil.convertToLatLonPoint(User.latLng), 50, GeocodeSearch.AMAP);
					// 开始逆地理编码
					geocoderSearch.getFromLocationAsyn(query);
				}
				setUserMarkerNoMove();
			} else {
				User.latLng = cameraPosition.target;
				RegeocodeQuery query = new RegeocodeQuery(AMapUtil.convertToLatLonPoint(User.latLng), 50, GeocodeSearch.AMAP);
				// 开始逆地理编码
				geocoderSearch.getFromLocationAsyn(query);
				setUserMarkerCanMove();
			}
		}
	}

	/**
	 * 修改标签位置
	 */
	private void setUserMarkerNoMove() {
		// Pins the marker to the User.latLng coordinate, so it moves with the map.
		userMarker.setPosition(User.latLng);
	}

	private void setUserMarkerCanMove() {
		// Fixes the marker to a screen point instead of a coordinate. On a 1080x1920 screen this
		// is (540, 921), just above the vertical middle.
		userMarker.setPositionByPixels((int) (MyDevice.sWidth * 0.5), (int) (MyDevice.sHeight * 0.48));
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 with a non-null formatted address is the success case. The snippet keeps the
		// text after the first "区". For "ABC区DEF" the snippet is "DEF"; with no "区", indexOf gives
		// -1 and the whole address is kept.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
			RegeocodeAddress address = result.getRegeocodeAddress();
			String addressDetal = address.getFormatAddress();
			User.snippet = addressDetal.substring(addressDetal.indexOf("区") + 1, addressDetal.length());
			initUserMarkerInfo();
			// isCameraChange makes initView run only for the first address; it also stops
			// onCameraChangeFinish from repeating lookups during an active order.
			if (!isCameraChange) {
				isCameraChange = true;
				initView();
			}
			iv_location_point.setVisibility(View.VISIBLE);
		}
	}
	// infowindow点击事件
	@Override
	public void onInfoWindowClick(Marker marker) {
		// 进入咨询界面
		if (marker.equals(userMarker)) {
			// Opens the consulting screen only when no order is waiting (0), accepted (2) or in
			// service (3).
			if (Order.status != 0 && Order.status != 2 && Order.status != 3) {
				startActivityForResult(new Intent(MapAct.this, ConsultingActivity.class), REQUEST_INFOWINDOW_CLICK_CODE);
			}
		}
	}

	// 若返回null，则按照原来的软件样式进行显示，若返回view则显示返回的view
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default bubble frame and fills it with getInfoContents.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = null;
		// Waiting orders of send type 2 or 3 use the ordered layout. Every other case uses the
		// normal layout with the arrow.
		if((Order.status == 0 && (Order.sendType == 2 || Order.sendType == 3))){
			infoContent = getLayoutInflater().inflate(R.layout.dingding_map_custom_mark_contents_ordered, null);
			setOrderedInfo(marker,infoContent);
		}else{
			infoContent = getLayoutInflater().inflate(R.layout.dingding_map_custom_mark_contents, null);
			setInfo(marker,infoContent);
		}
		return infoContent;
	}
	/**
	 * Lawyer markers hide the content line. The user marker shows the title, and the snippet only
	 * for types other than 3 and 4.
	 */
	private void setOrderedInfo(Marker marker, View view) {
		TextView tv_title = ((TextView) view.findViewById(R.id.tv_title));
		TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
		if (!marker.equals(userMarker)) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_title.setText(marker.getTitle());
			if(Order.sendType == 3 || Order.sendType == 4){
				tv_content.setVisibility(View.GONE);
			}else{
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(marker.getSnippet());
			}
		}
	}
	/**
	 * On the user marker, the arrow and content appear for status -1 or 4. Status 0 hides only the
	 * arrow, and statuses 2 and 3 hide both. Other statuses keep the layout's default visibility.
	 */
	private void setInfo(Marker marker, View view) {
		TextView tv_title = ((TextView) view.findViewById(R.id.tv_title));
		tv_title.setText(marker.getTitle());
		TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
		TextView tv_arrows = ((TextView) view.findViewById(R.id.tv_arrows));
		if (!marker.equals(userMarker)) {
			tv_arrows.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
		} else {
			if (Order.status == -1 || Order.status == 4) {
				tv_arrows.setVisibility(View.VISIBLE);
				tv_content.setVisibility(View.VISIBLE);
			} else if(Order.status == 0) {
				tv_arrows.setVisibility(View.GONE);
			}else if(Order.status == 2 || Order.status == 3){
				tv_content.setVisibility(View.GONE);
				tv_arrows.setVisibility(View.GONE);
			}
			tv_content.setText(marker.getSnippet());
		}
	}
	
	/**
	 * The map calls this after setLocationSource and setMyLocationEnabled. The client is created
	 * only once, uses high-accuracy mode and reports to onLocationChanged here. mListener is
	 * stored, but fixes are handled by this class.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * Destroys the client and nulls it, so a later activate builds a new one and starts location
	 * again.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}


}
