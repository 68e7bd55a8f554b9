/*
 * Shows a list of lawyers fetched from the server in one of three modes: a ranking for the
 * selected province, city and sort order; the current user's own lawyers; or a search by number or
 * name. Each mode posts to AppUrl.DATA_URL with the base parameters for its request code ("11",
 * "9" or "26"). The reply is parsed into the single shared datas list that backs whichever list
 * adapter is attached. getDataType remembers the last mode, so a LAWYER_LOGIN_CHANGE broadcast
 * re-runs the same query and only notifies the current adapter. Any other broadcast the receiver
 * gets closes the screen, and the area and sort popups are closed before the other one opens.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.SystemUtil;

import com.raltelio.dingdinglawyer.adpter.MenuAdapter;
import com.raltelio.dingdinglawyer.adpter.RankingLawyerListAdapter;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.view.AreaChoose;
import com.raltelio.dingdinglawyer.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RankingActivity extends BaseOrderMangerActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	// 终端地址查询区域
	private TextView tv_regional;
	private TextView tv_ranking;
	// 查询内容
	private EditText et_query;
	// 查询 我的律师 排行榜
	private Button btn_query, btn_lawyer, btn_ranking;
	private View v_line, v_line2;
	private TextView tv_empty;

	private ListView lv_query;
	// 排序菜单列表
	private ListView lv_rank;
	// 排列显示 智能 人气 积分 好评 按钮的 线性布局
	private LinearLayout ll_title;
	private AreaChoose viewMiddle;
	// 二维码扫描图标
	private ImageView iv_qrcode;

	private RankingLawyerListAdapter rankingLawyerListAdapter;
	// 当前智能广告发送状态时 律师列表的适配器
	private RankingLawyerListAdapter callAssignLawyerListAdapter;

	private PopupWindow areaPopWindow;
	private PopupWindow rankPopWindow;

	private MsgReceiver msgReceiver;

	/**
	 * Filled only when Order.provinceId was unset at startup; holds the province id at index 0 and
	 * the city id at index 1.
	 */
	String[] regionalIds;
	
	
	/**
	 * 排行的类型
	 */
	String sortType = "0";

	/**
	 * The last trimmed, non-empty search text, kept so a login-change refresh can repeat the same
	 * number search.
	 */
	String queryNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		init();

		Order.deleteVoice();

	}

	private void init() {

		v_line = findViewById(R.id.v_line);
		tv_empty = findView(R.id.tv_empty);
		v_line2 = findViewById(R.id.v_line2);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_query = (EditText) findViewById(R.id.et_query);
		btn_lawyer = (Button) findViewById(R.id.btn_lawyer);
		btn_lawyer.setOnClickListener(this);

		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);

		btn_ranking = (Button) findViewById(R.id.btn_ranking);
		btn_ranking.setOnClickListener(this);

		tv_ranking = (TextView) findViewById(R.id.tv_ranking);
		tv_ranking.setClickable(true);
		tv_ranking.setOnClickListener(this);

		tv_regional = (TextView) findViewById(R.id.tv_regional);
		tv_regional.setClickable(true);
		tv_regional.setOnClickListener(this);

		ll_title = (LinearLayout) findViewById(R.id.ll_title);

		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);

		lv_query = (ListView) findViewById(R.id.lv_query);

		/*
		 * 初始化 选择地区框
		 */

		tv_regional.setText("地域:" + User.city);

        // Any touch on the result list closes both popups; returning false lets the list still
        // scroll and handle item clicks.
        lv_query.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAreaPopWindow();
				hideRankPopWindow();
				
				return false;
			}
		});
		
		
		// Region ids live in static Order fields, so a region chosen earlier carries over and the
		// database lookup runs only when none is set.
		if (Order.provinceId == null) {
			DBManager dbManager = new DBManager(getApplicationContext());
			// 根据城市名找 城市ID
			String regionalId = dbManager.queryIdByCityNmae(User.city);
			 
			
			/*
			 * 如果ID为空 说明城市不存在数据库中 就默认创建福州的数值
			 */
			
			if (regionalId == null) {
				tv_regional.setText("地域:福州市");
				regionalId = "13;115";
			}

			// A stored value such as "13;115" splits into province id "13" and city id "115".
			regionalIds = regionalId.split(";");

			Order.provinceId = regionalIds[0];
			Order.cityId = regionalIds[1];

		}

		viewMiddle = new AreaChoose(this);

		
		// The selector takes a zero-based index while ids start at 1, so province id 13 selects
		// index 12; provinceId must be a numeric string here.
		viewMiddle.setDefaultSelect(Integer.parseInt(Order.provinceId) - 1);

		viewMiddle.setOnSelectListener(new AreaChoose.OnSelectListener() {

			@Override
			public void getValue(int pId, String province, int cId, String city) {
				// Updates the shared Order ids before re-querying, because queryRanking reads them
				// from there.
				Order.provinceId = pId + "";
				Order.cityId = cId + "";
				areaPopWindow.dismiss();
				tv_regional.setText("地域:" + city);

				queryRanking();

			}
		});

		queryRanking();

		lv_query.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(RankingActivity.this,
						AssignLawyerDetail.class);
				// Each row is a map built by paseData; the online flag is true only when
				// l_isonline is exactly "1".
				OrderLawyerInfo.isOnline = datas.get(position).get("l_isonline")
						.equals("1");
				i.putExtra("lawyerId", datas.get(position).get("l_id"));
				i.putExtra("starCount", datas.get(position).get("stars"));
				i.putExtra("isOnline", datas.get(position).get("l_isonline"));

				startActivity(i);

			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Action.CLOSE_ACTIVITY);
		intentFilter.addAction(Action.LAWYER_LOGIN_CHANGE);

		msgReceiver = new MsgReceiver();
		// Registered on the app's message manager and unregistered in onDestroy; the filter
		// decides which actions MsgReceiver's else branch can see.
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			SystemUtil.hideSoftInput(RankingActivity.this, v);
			finish();
			break;
		case R.id.tv_regional:

			// 弹出区域选择列表
			hideRankPopWindow();
			showAreaPopWindow();

			break;
		case R.id.iv_qrcode:
			// 扫描二维码

			hideAreaPopWindow();
			hideRankPopWindow();

			scanning();

			break;
		case R.id.et_query:
			// 清除菜单

			hideAreaPopWindow();
			hideRankPopWindow();
			break;
		case R.id.btn_query:
			// 按编号或姓名查询律师
			hideAreaPopWindow();
			hideRankPopWindow();

			String num = et_query.getText().toString().trim();
			// An empty search shows a toast and returns early, so queryNum and the current list
			// stay unchanged.
			if (num.length() == 0) {
				Toast.show("请输入查询的律师编号或姓名");
				return;
			}
			queryNum = num;
			queryLawyerByNum();
			break;
		case R.id.btn_ranking:

			// The two tab buttons swap highlight colours; the ranking tab also shows the divider
			// lines and the sort title row that the "my lawyer" tab hides.
			btn_ranking.setBackgroundColor(Color.parseColor("#FE6902"));
			btn_ranking.setTextColor(Color.parseColor("#FFFFFF"));
			btn_lawyer.setBackgroundColor(Color.parseColor("#DAD9D9"));
			btn_lawyer.setTextColor(Color.parseColor("#000000"));

			v_line.setVisibility(View.VISIBLE);
			v_line2.setVisibility(View.VISIBLE);

			ll_title.setVisibility(View.VISIBLE);

			hideRankPopWindow();
			hideAreaPopWindow();

			queryRanking();

			break;
		case R.id.btn_lawyer:

			btn_lawyer.setBackgroundColor(Color.parseColor("#FE6902"));
			btn_lawyer.setTextColor(Color.parseColor("#FFFFFF"));
			btn_ranking.setBackgroundColor(Color.parseColor("#DAD9D9"));
			btn_ranking.setTextColor(Color.parseColor("#000000"));

			v_line.setVisibility(View.GONE);
			v_line2.setVisibility(View.GONE);

			ll_title.setVisibility(View.GONE);

			hideRankPopWindow();
			hideAreaPopWindow();

			queryMyLawyer();

			break;
		case R.id.tv_ranking:
			// 排列方式
			hideAreaPopWindow();
			showRankPopWindow();

			break;
		}

	}

	/**
	 * Last query mode: 1 ranking, 2 my lawyers, 3 search by number; MsgReceiver uses it to choose
	 * the refresh call.
	 */
	int getDataType;

	private void queryLawyerByNum() {

		getDataType = 3;

		Map<String, String> params = getBaseParams("26");
		params.put("num", queryNum);
		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				setListViewData(lv_query, str);

			}
		});

	}

	/**
	 * 查询我的律师
	 */
	private void queryMyLawyer() {

		getDataType = 2;

		Map<String, String> params = getBaseParams("9");
		params.put("uid", User.id);

		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				setListViewData(lv_query, str);

			}
		});

	}

	private void queryRanking() {

		getDataType = 1;

		Map<String, String> params = getBaseParams("11");
		params.put("cityid", Order.cityId);
		params.put("proid", Order.provinceId);
		params.put("sorttype", sortType);

		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				setListViewData(lv_query, str);

			}
		});

	}

	/**
	 * Same request as queryRanking but leaves getDataType and the adapter in place, only
	 * refreshing the rows.
	 */
	private void refeshQueryRankingData() {
		Map<String, String> params = getBaseParams("11");
		params.put("cityid", Order.cityId);
		params.put("proid", Order.provinceId);
		params.put("sorttype", sortType);

		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				adapterNotify(str);

			}
		});

	}

	/**
	 * Refills the shared datas list in place and notifies the existing adapter without building a
	 * new one. The adapter the list shows is the one notified.
	 */
	private void adapterNotify(String str) {

		paseData(str);

		// The adapter is compared by identity with the one the list holds, so the notified adapter
		// is the one on screen.
		if (lv_query.getAdapter() == rankingLawyerListAdapter) {
			if (rankingLawyerListAdapter != null)
				rankingLawyerListAdapter.notifyDataSetChanged();

		} else {
			if (callAssignLawyerListAdapter != null)
				callAssignLawyerListAdapter.notifyDataSetChanged();

		}

	}

	private void refeshMyLawyerData() {
		Map<String, String> params = getBaseParams("9");
		params.put("uid", User.id);

		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				adapterNotify(str);

			}
		});

	}
	
	/**
	 * 刷新编号为 num的律师
	 */
	private void refeshQueryRankingByNum() {
		Map<String, String> params = getBaseParams("26");
		params.put("num", queryNum);
		sendPost(AppUrl.DATA_URL, params, new CallBack() {

			@Override
			public void str(String str) {

				adapterNotify(str);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the area popup first, then the sort popup, and finishes the activity
			// only when neither is showing; it is always consumed, while other keys return false.
			if (areaPopWindow != null && areaPopWindow.isShowing()) {

				areaPopWindow.dismiss();

			} else if (rankPopWindow != null && rankPopWindow.isShowing()) {

				rankPopWindow.dismiss();
			} else {
				finish();
			}

			return true;
		}
		return false;
	}

	private void showAreaPopWindow() {

		// The popup is created once and reused; its size is a fraction of the screen, e.g. 1080 px
		// wide gives (int)(1080 * 0.98) = 1058 px.
		if (areaPopWindow == null) {
			// 新建窗体
			areaPopWindow = new PopupWindow(viewMiddle,
					(int) (MyDevice.sWidth * 0.98),
					(int) (MyDevice.sHeight * 0.65));
			// 设置动画效果
			areaPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		}
		// Tapping the region label again toggles the popup closed.
		if (areaPopWindow.isShowing()) {

			areaPopWindow.dismiss();

		} else {

			areaPopWindow.showAsDropDown(tv_regional, 0, 0);
		}

	}

	private void showRankPopWindow() {
		if (rankPopWindow == null) {

			String[] sItems = { "智能", "人气", "积分数", "好评率" };
			final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

			for (int i = 0; i < sItems.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				// Each menu key is its position as a string, so "0" (the default sortType) matches
				// the first entry and "3" the last.
				map.put("key", i + "");
				map.put("value", sItems[i]);
				items.add(map);
			}

			lv_rank = (ListView) getLayoutInflater().inflate(
					R.layout.rank_sort_pop, null);

			// 新建窗体
			rankPopWindow = new PopupWindow(lv_rank,
					(int) (MyDevice.sWidth * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置动画效果
			rankPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);

			final MenuAdapter menuAdapter = new MenuAdapter(this, items,
					R.layout.area_choose_pop_item);

			// 选择指定位置排列
			menuAdapter.setOnMenuClickLinstener(new MenuAdapter.OnMenuClickListener() {

				@Override
				public void onClickMenu(int pos) {

					tv_ranking.setText(items.get(pos).get("value"));

					Map<String, String> params = getBaseParams("11");

					// sortType is saved before the request so later ranking queries and refreshes
					// use the new order.
					sortType = items.get(pos).get("key");

					params.put("cityid", Order.cityId);
					params.put("proid", Order.provinceId);
					params.put("sorttype", sortType);

					sendPost(AppUrl.DATA_URL, params, new CallBack() {

						@Override
						public void str(String str) {

							setListViewData(lv_query, str);

						}
					});

					// The menu closes right after the request is sent, not after the reply
					// arrives.
					rankPopWindow.dismiss();

				}

			});

			lv_rank.setAdapter(menuAdapter);
		}

		// 判断是否显示
		if (rankPopWindow.isShowing()) {

			rankPopWindow.dismiss();

		} else {

			rankPopWindow.showAsDropDown(tv_ranking, 0, 5);
		}

	}

	/**
	 * One list shared by both adapters; paseData clears and refills it in place, so adapters built
	 * earlier see the new rows after a notify.
	 */
	private final ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	private void setListViewData(ListView listView, String str) {

		// A literal "null" reply means no results: datas is emptied, the list's adapter told, and
		// the empty view shown.
		if (str.equals("null")) {

			datas.clear();
			if (listView.getAdapter() != null)
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			listView.setEmptyView(tv_empty);
			tv_empty.setVisibility(View.VISIBLE);
		} else {

			// Otherwise a new adapter is built on each load, and Order.sendType == 4 picks the
			// alternate row layout; the adapter field that is not used keeps its old value.
			paseData(str);

			if (Order.sendType == 4) {

				callAssignLawyerListAdapter = new RankingLawyerListAdapter(this,
						datas, R.layout.item_call_assign_my_lawyer_item);
				listView.setAdapter(callAssignLawyerListAdapter);

			} else {

				rankingLawyerListAdapter = new RankingLawyerListAdapter(this,
						datas, R.layout.ranking_my_lawyer_item);
				listView.setAdapter(rankingLawyerListAdapter);

			}

		}

	}

	private void paseData(String str) {
		try {
			// If the reply is not a JSON array the exception is caught before datas.clear(), so
			// the list keeps its previous rows.
			JSONArray jArr = new JSONArray(str);
			final ArrayList<String> keys = new ArrayList<String>();

			// Only these nine fields are copied into each row map; the row click handler reads
			// l_id, stars and l_isonline from them.
			keys.add("l_headico");
			keys.add("l_id");
			keys.add("l_name");
			keys.add("l_praise");
			keys.add("l_totleordercount");
			keys.add("l_totlescore");
			keys.add("stars");
			keys.add("l_zycard");
			keys.add("l_isonline");

			datas.clear();
			datas.addAll(paseJson2List(keys, jArr));

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Action.LAWYER_LOGIN_CHANGE.equals(intent.getAction())) {

				// A change in lawyer login state reloads the current mode in place; mode 3 and any
				// other value repeat the number search with queryNum.
				if (getDataType == 1) {
					refeshQueryRankingData();
				} else if (getDataType == 2) {
					refeshMyLawyerData();
				} else {
					refeshQueryRankingByNum();
				}
			} else {
				// Any action other than LAWYER_LOGIN_CHANGE that reaches the receiver closes the
				// screen.
				finish();
			}

		}
	}

	/**
	 * Safe to call before the popup exists; it only dismisses a window that is showing.
	 */
	private void hideAreaPopWindow() {
		if (areaPopWindow != null && areaPopWindow.isShowing()) {
			areaPopWindow.dismiss();
		}
	}

	private void hideRankPopWindow() {
		if (rankPopWindow != null && rankPopWindow.isShowing()) {
			rankPopWindow.dismiss();

		}
	}

	/**
	 * 扫描二维码
	 */
	private void scanning() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// Request code 0; onActivityResult checks only the result code.
		startActivityForResult(openCameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The scanned text is only placed in the search box; the user still has to press the
			// query button.
			String scanResult = bundle.getString("result");
			et_query.setText(scanResult);

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch down, the soft keyboard is hidden when the focused view and touch position
		// call for it, then the normal dispatch runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SystemUtil.isShouldHideInput(v, ev)) {
				SystemUtil.hideSoftInput(RankingActivity.this, v);
			}
			return super.dispatchTouchEvent(ev);
		}

		// Other touch events go to the window first and fall back to onTouchEvent when no view
		// consumes them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver cannot call finish or start a refresh
		// on a destroyed activity.
		App.getMsgManager().unregisterReceiver(msgReceiver);

		super.onDestroy();

	}

	@Override
	public void onCancleOrdered(boolean isWaitTimeOut) {

	}

	@Override
	public void onSendOrdered() {

		// Closes this screen once an order has been sent.
		finish();

	}
}
