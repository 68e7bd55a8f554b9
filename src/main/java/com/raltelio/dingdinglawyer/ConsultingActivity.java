/*
 * Lets the user either pick a consultation category from a two-level list loaded from the server,
 * or pick a location by typing into an address box with live suggestions, and then returns to the
 * caller with a result code. A category choice writes the chosen names and ids into static Order
 * fields and returns MapAct.RESULT_TYPE_CODE. A location choice stores the tip in User.snippet and
 * runs a one-result POI search in User.province. It then writes the coordinates to User.latLng and
 * returns MapAct.RESULT_ADDRESS_CODE. Two tab buttons switch which panel is visible, and
 * addressList is shared by the suggestion callback, the list adapter and the item click.
 */
package com.raltelio.dingdinglawyer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.SystemUtil;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raltelio.dingdinglawyer.adpter.MyLocationAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.City;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.Province;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.AMapUtil;
import com.raltelio.dingdinglawyer.view.DoubleList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询类型
 *
 */
public class ConsultingActivity extends BaseBackActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, PoiSearch.OnPoiSearchListener {

	private Button btn_consulting, btn_location;
	private LinearLayout ll_locationl;
	DoubleList counselView;
	RelativeLayout rl_counsel;
	private ListView lv_location;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private EditText et_location;
	private MyLocationAdapter myLocationAdapter;
	// 搜索时会用到PoiSearch.Query
	private PoiSearch.Query query;
	// 搜索返回的结果。
	private PoiResult poiResult;
	private PoiSearch poiSearch;// POI搜索
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * Holds the tip names for the current text. The adapter reads this same list and onItemClick
	 * indexes it by row position, so it must match the rows shown.
	 */
	List<String> addressList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_consulting);
		addBackBtn();
		this.setTitle("咨询类型");
		init();
		initdata();
	}

	/**
	 * 获取信息数据
	 */
	private void initdata() {
		// Params come from getBaseParams("30"). The reply's data array is parsed into groups
		// (ct_name, ct_id), each with a son array of children using the same keys.
		sendPost(AppUrl.DATA_URL, getBaseParams("30"), "请稍候…", new CallBack() {

			@Override
			public void str(String result) {
				try {
					// A 全部 group with id 0, whose only child is 全部 with id 0, is added first, so
					// the server's groups start at index 1 and index 0 is what setDefaultSelect(0)
					// passes.
					ArrayList<Province> groups = new ArrayList<Province>();
					Province locations = new Province();
					locations.setName("全部");
					locations.setId(0);
					City childLocation = new City();
					childLocation.setName("全部");
					childLocation.setId(0);
					LinkedList<City> childsLocation = new LinkedList<City>();
					childsLocation.add(childLocation);
					locations.setCitys(childsLocation);
					groups.add(locations);
					// A missing key or bad JSON throws JSONException. It is only printed, no
					// DoubleList is added and the category panel stays empty.
					JSONObject jObj = new JSONObject(result);
					JSONArray jDatas = jObj.getJSONArray("data");
					for (int i = 0; i < jDatas.length(); i++) {
						JSONObject jGroup = jDatas.getJSONObject(i);
						Province group = new Province();
						group.setName(jGroup.getString("ct_name"));
						group.setId(jGroup.getInt("ct_id"));
						JSONArray jChilds = jGroup.getJSONArray("son");
						LinkedList<City> childs = new LinkedList<City>();
						for (int j = 0; j < jChilds.length(); j++) {
							JSONObject jChild = jChilds.getJSONObject(j);
							City child = new City();
							child.setName(jChild.getString("ct_name"));
							child.setId(jChild.getInt("ct_id"));
							childs.add(child);
						}
						group.setCitys(childs);
						groups.add(group);
					}
					counselView = new DoubleList(ConsultingActivity.this, groups);
					// 设置默认选中的条目
					counselView.setDefaultSelect(0);
					counselView.setOnSelectListener(new DoubleList.OnSelectListener() {
						@Override
						public void getValue(int pId, String province, int cId, String city) {
							// 设置咨询类型和id
							Order.counselChildName = "咨询类型:" + city;
							Order.counselGroupId = pId + "";
							Order.counselChildId = cId + "";
							setResult(MapAct.RESULT_TYPE_CODE);
							finish();
						}

					});
					// The list is added to rl_counsel only once the response arrives, so the panel
					// is empty until then.
					rl_counsel.addView(counselView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		btn_consulting = (Button) findViewById(R.id.btn_consulting);
		btn_location = (Button) findViewById(R.id.btn_location);
		ll_locationl = (LinearLayout) findViewById(R.id.ll_locationl);
		lv_location = (ListView) findViewById(R.id.lv_location);
		rl_counsel = (RelativeLayout) findViewById(R.id.rl_counsel);
		/* 编辑框 */
		et_location = findView(R.id.et_location);
		// The activity is its own TextWatcher; only afterTextChanged does any work.
		et_location.addTextChangedListener(this);

		et_location = (EditText) findViewById(R.id.et_location);
		btn_consulting.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		lv_location.setOnItemClickListener(this);
		// The hint shows the last address chosen, kept in User.snippet.
		et_location.setHint(User.snippet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_consulting:// 咨询
			// The active tab gets an orange background with white text, the other gets gray with
			// black text, and the title follows the tab.
			btn_consulting.setBackgroundColor(Color.parseColor("#FE6902"));
			btn_consulting.setTextColor(Color.parseColor("#FFFFFF"));
			btn_location.setBackgroundColor(Color.parseColor("#DAD9D9"));
			btn_location.setTextColor(Color.parseColor("#000000"));
			rl_counsel.setVisibility(View.VISIBLE);
			ll_locationl.setVisibility(View.GONE);
			lv_location.setVisibility(View.GONE);
			this.setTitle("咨询类型");
			// Leaving the location tab hides the keyboard opened from the address box.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_location.getWindowToken(), 0);
			break;
		case R.id.btn_location:// 定位
			btn_consulting.setBackgroundColor(Color.parseColor("#DAD9D9"));
			btn_consulting.setTextColor(Color.parseColor("#000000"));
			btn_location.setBackgroundColor(Color.parseColor("#FE6902"));
			btn_location.setTextColor(Color.parseColor("#FFFFFF"));
			rl_counsel.setVisibility(View.GONE);
			ll_locationl.setVisibility(View.VISIBLE);
			lv_location.setVisibility(View.VISIBLE);
			this.setTitle("我的位置");
			break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		// Clearing and notifying before the request empties the list at once, so old suggestions
		// are gone while the new request runs.
		addressList.clear();
		if (myLocationAdapter != null)
			myLocationAdapter.notifyDataSetChanged();
		// The trimmed text is both the request keyword and the value the callback compares against
		// the box.
		String newText = s.toString().trim();
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Only rCode 0 for the text still typed fills the list, in place of any earlier
				// reply's tips. The adapter is created on the first success and is only notified
				// after that.
				if (rCode == 0 && newText.equals(et_location.getText().toString().trim())) {
					addressList.clear();
					for (int i = 0; i < tipList.size(); i++) {
						addressList.add(tipList.get(i).getName());
					}
					if (myLocationAdapter == null) {
						myLocationAdapter = new MyLocationAdapter(ConsultingActivity.this, addressList,
								R.layout.my_locaton_list_item);
						lv_location.setAdapter(myLocationAdapter);
					}
					myLocationAdapter.notifyDataSetChanged();
				}
			}
		});

		try {
			// 第一个参数表示提示关键字，第二个参数表示提示关键字对应的经纬度点所在的城市名
			inputTips.requestInputtips(newText, User.province);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SystemUtil.hideSoftInput(this, view);
		// The row position indexes addressList directly. The chosen name is stored as User.snippet
		// and becomes the search keyword.
		User.snippet = addressList.get(position);
		doSearchQuery(User.snippet);
	}

	/**
	 * 获取地址经纬度
	 */
	protected void doSearchQuery(String address) {
		// The search always uses page 0 with a page size of 1, so only the top POI for the address
		// in User.province is fetched.
		currentPage = 0;
		query = new PoiSearch.Query(address, "", User.province);
		query.setPageSize(1);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only a reply to the latest query is used. Null results, other queries and empty POI
		// lists return without closing the screen.
		if (result != null) {
			if (result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					poiResult = result;
					// 没有搜索结果时不处理
					if (poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
						return;
					}
					// The first POI's point is converted by AMapUtil into User.latLng before
					// RESULT_ADDRESS_CODE is returned.
					LatLonPoint latLonPoint = poiResult.getPois().get(0).getLatLonPoint();
					User.latLng = AMapUtil.convertToLatLng(latLonPoint);
					setResult(MapAct.RESULT_ADDRESS_CODE);
					finish();
				}
			}
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

	}
}
