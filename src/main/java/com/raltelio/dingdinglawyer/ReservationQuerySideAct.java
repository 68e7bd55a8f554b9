/*
 * Lets the user pick an address for a booking. Each edit of the text box asks AMap input tips for
 * the text within User.province and fills addressList, which backs the list view. Tapping a tip
 * stores its name in User.snippet and starts a one-result POI search; the first hit's coordinates
 * go into User.latLng, and the screen closes with RESULT_OK. The confirm button instead saves
 * either the first tip for the typed text or the intent's snippet to User.snippet, with no search.
 * The back key closes without setting a result.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melsavel.util.SystemUtil;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raltelio.dingdinglawyer.adpter.MyLocationAdapter;
import com.raltelio.dingdinglawyer.base.BaseActivity;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationQuerySideAct extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,TextWatcher,PoiSearch.OnPoiSearchListener {

	private ImageView iv_back, iv_delete;
	private EditText et_query;
	private Button btn_sure;
	private ListView lv_subscribe_query;
	/**
	 * Address passed in through the intent extra "snippet"; confirm keeps it as is while the text
	 * still equals it.
	 */
	String snippet;

	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	
	private MyLocationAdapter myLocationAdapter;
	
	/**
	 * Tip names for the text now in the box; it is read by the adapter, the confirm button and
	 * item clicks, and is cleared on every edit.
	 */
	List<String> addressList = new ArrayList<>();
	
	// 当前页面，从0开始计数
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_query);
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		et_query = (EditText) findViewById(R.id.et_query);
		// The watcher is added before the preset text is set, so placing the snippet already
		// starts a tip request.
		et_query.addTextChangedListener(this);
		snippet =getIntent().getStringExtra("snippet");
		et_query.setText(snippet);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		lv_subscribe_query = (ListView) findViewById(R.id.lv_subscribe_query);
		lv_subscribe_query.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_sure:		
			// Example: with snippet "A", typed text "B" and no tips yet, this shows the dialog;
			// with text still "A", it goes on and keeps "A" even with no tips.
			if (addressList.size() == 0&& !et_query.getText().toString().trim().equals(snippet)) {
				getDialog().showCancle("请输入正确的地址");
				return;
			}
			if(!et_query.getText().toString().trim().equals(snippet)) {
				// Index 0 is the first tip for the current text, because the list is cleared on
				// each edit and refilled only by a reply that matches that text.
				User.snippet = addressList.get(0);
			}else {
				User.snippet = snippet;
			}
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.iv_delete:
			et_query.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Page size 1 and page 0 ask for only the best hit; storing the new query lets onPoiSearched
	 * drop replies to earlier searches.
	 */
	protected void doSearchQuery(String address) {
		currentPage = 0;
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市
		query = new PoiSearch.Query(address, "",User.province);

		query.setPageSize(1);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * Only the back key is consumed here and closes the screen with no result; every other key
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			result=true;
		}
		return result;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Each search replaces query, so results from an older search fail this check and are
		// dropped. A search with no POI leaves the screen open, as in ConsultingActivity.
		if (result != null && result.getQuery() != null && result.getQuery().equals(query) && !result.getPois().isEmpty()) {
			 	poiResult = result;
	            // 取得第一页的poiitem数据，页数从数字0开始
	                PoiItem poiItem = poiResult.getPois().get(0);
	                LatLonPoint poiLatLng = poiItem.getLatLonPoint();
	                User.latLng = AMapUtil.convertToLatLng(poiLatLng);
	                // User.snippet was set by onItemClick before the search, so the caller gets
	                // both the name and the coordinates.
	                setResult(RESULT_OK);
	        		finish();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes addressList directly, since that list is what the adapter shows.
		SystemUtil.hideSoftInput(ReservationQuerySideAct.this, view);
		User.snippet = addressList.get(position);
		doSearchQuery(User.snippet);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// 预搜索
		addressList.clear();
		if (myLocationAdapter != null)
			myLocationAdapter.notifyDataSetChanged();
		// newText is captured so the tip callback can check that the box still holds it.
		String newText = s.toString().trim();
		if (newText.length() > 0) {
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
		}
		Inputtips inputTips = new Inputtips(ReservationQuerySideAct.this,
				new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// Only code 0 for the text still typed fills the list, in place of any
						// earlier reply's tips. The adapter is created on the first good reply, and
						// later replies only refresh it.
						if (rCode == 0 && newText.equals(et_query.getText().toString().trim())) {// 正确返回
							addressList.clear();
							for (int i = 0; i < tipList.size(); i++) {
								addressList.add(tipList.get(i).getName());
							}
							if(myLocationAdapter == null) {
								myLocationAdapter = new MyLocationAdapter(ReservationQuerySideAct.this, addressList, R.layout.my_locaton_list_item);
								lv_subscribe_query.setAdapter(myLocationAdapter);
							}
							myLocationAdapter.notifyDataSetChanged();
						}
					}
				});
		try {
			inputTips.requestInputtips(newText, User.province);
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}
}
