/*
 * This fragment is the first step of calling a lawyer. It collects the region, the consultation
 * category, the send mode, a text message of up to 40 characters and an optional voice recording,
 * and stores them in the static Order fields. When the user presses next, it either submits the
 * order through the hosting activity or opens the ranking screen to pick a lawyer. The region
 * comes from an earlier choice or from a database lookup of User.city. The category tree is
 * fetched by a POST and built into a two-level list. The three popup windows are created on first
 * use, and each click that opens one first hides the other two.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.SystemUtil;

import com.raltelio.dingdinglawyer.CallLawyer;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.RankingActivity;
import com.raltelio.dingdinglawyer.adpter.MenuAdapter;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.City;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.Province;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.util.UploadUtil;
import com.raltelio.dingdinglawyer.view.AreaChoose;
import com.raltelio.dingdinglawyer.view.DoubleList;
import com.raltelio.dingdinglawyer.view.RecordButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity is cast to BaseHttpActivity, BaseOrderMangerActivity and CallLawyer in
 * different places, so it must be all three for these paths to work.
 */
public class CallLawyerFragment extends BaseFragment implements View.OnClickListener {
	LinearLayout ll_content;
	TextView tv_regional, tv_counselType, tv_sendType, tv_num;	//地域、法律类型、类型
	ImageView iv_lawyerOrdered, iv_callLawyer, iv_pay;	//清单，呼叫律师，支付
	RecordButton btn_record;	//录音按钮
	Button btn_next;	//下一步
	AreaChoose areaView;	//地域布局
	DoubleList counselView;	//类型布局
	PopupWindow areaPopWindow, counselPopWindow, sendTypePopWindow;	//弹出窗口
	EditText et_sendText;	//咨询内容
	ListView lv_rank;
	
	/**
	 * Holds the two halves of a "province;city" id string; it is only filled when Order has no
	 * province id yet.
	 */
	String[] regionalIds;
	String lawyerId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets the shared call progress to step 0 and broadcasts it, so any listener showing the
		// progress is refreshed.
		Order.callProgress = 0;
		App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
		View v = inflater.inflate(R.layout.fragment_call_lawyer, container, false);
		
		ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
		tv_regional = (TextView) v.findViewById(R.id.tv_regional);
		tv_counselType = (TextView) v.findViewById(R.id.tv_counselType);
		tv_sendType = (TextView) v.findViewById(R.id.tv_sendType);
		tv_num = (TextView) v.findViewById(R.id.tv_num);
		iv_lawyerOrdered = (ImageView) v.findViewById(R.id.iv_lawyerOrdered);
		iv_callLawyer = (ImageView) v.findViewById(R.id.iv_callLawyer);
		iv_pay = (ImageView) v.findViewById(R.id.iv_pay);
		btn_record = (RecordButton) v.findViewById(R.id.btn_record);
		et_sendText = (EditText) v.findViewById(R.id.et_sendText);
		btn_next = (Button) v.findViewById(R.id.btn_next);
		
		et_sendText.setFocusable(true);
		et_sendText.setFocusableInTouchMode(true);
		et_sendText.requestFocus();
		
		tv_regional.setText("地域:" + User.city);
		// The ids are only looked up when no province is stored yet, so a selection already in
		// Order survives when this view is recreated.
		if (Order.provinceId == null) {
			DBManager db = new DBManager(getActivity());
			String regionalId = db.queryIdByCityNmae(User.city);
			// When the city name has no database match, the label and the ids fall back to a fixed
			// pair.
			if (regionalId == null) {
				tv_regional.setText("地域:福州市");
				regionalId = "13;115";
			}
			// The split gives province first and city second, for example "13;115" becomes
			// provinceId "13" and cityId "115".
			regionalIds = regionalId.split(";");
			Order.provinceId = regionalIds[0];
			Order.cityId = regionalIds[1];
		}
		btn_record.setSavePath(Order.recordPath);
		
		tv_regional.setOnClickListener(this);
		tv_sendType.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		
		// Any touch on the content area closes all popups; returning false lets the touch still
		// reach the views below.
		v.findViewById(R.id.ll_content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSendTypePopWindow();
				hideCounselPopWindow();
				hideAreaPopWindow();
				return false;
			}
		});
		
		// The recording is uploaded only when an order already exists and nothing has been
		// uploaded yet. Because isRecorded is set only in the upload callback, a second recording
		// made before that callback may upload again. The toast shows whenever the file exists,
		// whether or not it was uploaded.
		btn_record.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String path) {
				File file = new File(path);
				if (file.exists()) {
					if (Order.isOrdered && !Order.isRecorded) {//单据生成后再录音才传服务器
						new UploadUtil().upLoad(AppUrl.RECORD_DATA_URL, file, new UploadUtil.UploadListener() {
							@Override
							public void onFinish(String path) {
								Order.isRecorded = true;
							}
						});
					}
					Toast.show("录音成功");
				}
			}
		});

		areaView = new AreaChoose(getActivity());
		// The stored province id is turned into a list position by subtracting one, for example
		// provinceId "13" selects index 12.
		areaView.setDefaultSelect(Integer.parseInt(Order.provinceId)-1);	//设置之前选择的地区ID
	    areaView.setOnSelectListener(new AreaChoose.OnSelectListener() {
			@Override
	    	public void getValue(int pId, String province, int cId, String city) {
	    		Order.provinceId = pId + "";
	    		Order.cityId = cId + "";
	    		areaPopWindow.dismiss();
	    		tv_regional.setText("地域:" + city);
	    	}
	    });
	    
	    et_sendText.setOnClickListener(this);
	    // onTextChanged keeps the latest text and shows a warning once the length exceeds 39;
	    // afterTextChanged then writes the count, for example "12/40".
	    et_sendText.addTextChangedListener(new TextWatcher() {
			//输入框中输入的信息  
			private CharSequence temp;
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    	temp = s;
		    	if (temp.length() > 39) {
		    		Toast.show("字数不能超过40");
		    	}
		    }  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		       
		    }
		    @Override  
		    public void afterTextChanged(Editable s) {
		    	tv_num.setText(temp.length() + "/40");
		    }  
		}); 
	    
	    
	    
	    // Mode 5 is the default and matches key "5" in the send-type menu built by
	    // showSendTypePopWindow.
	    tv_sendType.setText("模式:律师抢单");
	    Order.sendType = 5;
	    //获取分类列表
	    final BaseHttpActivity act = (BaseHttpActivity) getActivity();
	    // The category request is skipped when the fragment has no activity.
	    if (act != null) act.sendPost(AppUrl.DATA_URL, getBaseParams("30"), new CallBack() {
			@Override
			public void str(String str) {
				try {
	    			// The list starts with a synthetic "all" group, id 0, holding one "all" child,
	    			// id 0, followed by the server groups in reply order.
	    			ArrayList<Province> groups = new ArrayList<Province>();
	    			Province headGroup = new Province();
	    			headGroup.setName("全部");
	    			headGroup.setId(0);
	    			//增加第一条“全部”
	    			City headChild = new City();
		    		headChild.setName("全部");
		    		headChild.setId(0);
		    		LinkedList<City> headChilds = new LinkedList<City>();
		    		headChilds.add(headChild);
		    		headGroup.setCitys(headChilds);
	    			groups.add(headGroup);
	    			
		    		// The reply must have a "data" array whose items carry "ct_name", "ct_id" and
		    		// a "son" array of items with the same keys. A missing key throws
		    		// JSONException, and then the category view is never built.
		    		JSONObject jObj = new JSONObject(str);
					JSONArray jDatas = jObj.getJSONArray("data");

					for (int i = 0; i < jDatas.length(); i++) {	//组
						JSONObject jGroup = jDatas.getJSONObject(i);
						Province group = new Province();
						group.setName(jGroup.getString("ct_name"));
						group.setId(jGroup.getInt("ct_id"));
						JSONArray jChilds = jGroup.getJSONArray("son");
						
						LinkedList<City> childs = new LinkedList<City>();
						for (int j = 0; j < jChilds.length(); j++) {//项
							JSONObject jChild = jChilds.getJSONObject(j);
							City child = new City();
				    		child.setName(jChild.getString("ct_name"));
				    		child.setId(jChild.getInt("ct_id"));
							childs.add(child);
						}
						group.setCitys(childs);
						groups.add(group);
					}
					
					// Default selection 0 points at the synthetic "all" entry.
					counselView = new DoubleList(act, groups, R.drawable.choosearea_bg_mid);
					counselView.setDefaultSelect(0);
					counselView.setOnSelectListener(new DoubleList.OnSelectListener() {	// 监听
						@Override
						public void getValue(int pId, String province, int cId, String city) {
							Order.counselGroupId = pId + "";
				    		Order.counselChildId = cId + "";
				    		counselPopWindow.dismiss();
				    		tv_counselType.setText("类型:" + city);
						}
					});
					// The category label only becomes clickable after the list is built, so its
					// popup cannot open before counselView exists.
					tv_counselType.setOnClickListener(CallLawyerFragment.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	    
		return v;
	}

	/**
	 * Creates the popup on first call at 98% of screen width and 65% of its height, then toggles
	 * it open or closed under the region label.
	 */
	private void showAreaPopWindow() {
		if (areaPopWindow == null) {	// 创建PopupWindow实例
			areaPopWindow = new PopupWindow(areaView, (int) (MyDevice.sWidth * 0.98), (int) (MyDevice.sHeight * 0.65));
			areaPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		}

		if (areaPopWindow.isShowing()) {
			areaPopWindow.dismiss();// 关闭
		} else {
			areaPopWindow.showAsDropDown(tv_regional, 0, 0);
			/* parent是：PopupWindow中的位置显示是以这个组件为参照的
			 * 参照view控件 x偏移量 y偏移量*/
		}
	}

	/**
	 * Works the same way as the region popup, but for counselView under the category label.
	 */
	private void showCounselPopWindow() {
		if (counselPopWindow == null) {	// 创建PopupWindow实例
			counselPopWindow = new PopupWindow(counselView, (int) (MyDevice.sWidth * 0.98), (int) (MyDevice.sHeight * 0.65));
			counselPopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		}

		if (counselPopWindow.isShowing()) {
			counselPopWindow.dismiss();// 关闭
		} else {
			counselPopWindow.showAsDropDown(tv_counselType, 0, 0);
			/* parent是：PopupWindow中的位置显示是以这个组件为参照的
			 * 参照view控件 x偏移量 y偏移量*/
		}
	}
	
	/**
	 * Builds a two-entry menu on first call. Each entry's "key" is the numeric send type written
	 * to Order.sendType, and its "value" is the label text.
	 */
	private void showSendTypePopWindow() {
		if (sendTypePopWindow == null) {
			String[] sItems = { "律师抢单", "自选律师"};
			final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
			Map<String, String> map0 = new HashMap<String, String>();
			map0.put("key", "5");
			map0.put("value", sItems[0]);
			items.add(map0);
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("key", "4");
			map1.put("value", sItems[1]);
			items.add(map1);
			
			MenuAdapter menuAdapter = new MenuAdapter(getActivity(), items, R.layout.area_choose_pop_item);
			menuAdapter.setOnMenuClickLinstener(new MenuAdapter.OnMenuClickListener() {
				@Override
				public void onClickMenu(int pos) {
					// For example, tapping position 1 sets sendType to 4 and writes the second
					// label into both this fragment and the activity's tv_callLawyer.
					Order.sendType = Integer.parseInt(items.get(pos).get("key"));
					tv_sendType.setText("模式:" + items.get(pos).get("value"));
					((CallLawyer) getActivity()).tv_callLawyer.setText(items.get(pos).get("value"));
					sendTypePopWindow.dismiss();
				}
			});
			
			lv_rank = (ListView) getActivity().getLayoutInflater().inflate(R.layout.rank_sort_pop, null);
			lv_rank.setAdapter(menuAdapter);
			// The send-type popup is 33.5% of screen width and as tall as its rows, and it opens 5
			// pixels below its label.
			sendTypePopWindow = new PopupWindow(lv_rank, (int) (MyDevice.sWidth * 0.335), 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sendTypePopWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		}

		if (sendTypePopWindow.isShowing()) {
			sendTypePopWindow.dismiss();// 关闭
		} else {
			sendTypePopWindow.showAsDropDown(tv_sendType, 0, 5);
			/* parent是：PopupWindow中的位置显示是以这个组件为参照的
			 * 参照view控件 x偏移量 y偏移量*/
		}
	}

	/**
	 * Each branch closes the other popups before toggling its own; the label branches also hide
	 * the soft keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sendText:
			hideAreaPopWindow();
			hideSendTypePopWindow();
			hideCounselPopWindow();
			break;
		case R.id.tv_regional:
			hideSendTypePopWindow();
			hideCounselPopWindow();
			showAreaPopWindow();
			SystemUtil.hideSoftInput(getActivity(), v);
			break;
		case R.id.tv_counselType:
			hideAreaPopWindow();
			hideSendTypePopWindow();
			showCounselPopWindow();
			SystemUtil.hideSoftInput(getActivity(), v);
			break;
		case R.id.tv_sendType:
			hideAreaPopWindow();
			hideCounselPopWindow();
			showSendTypePopWindow();
			SystemUtil.hideSoftInput(getActivity(), v);
			break;
		case R.id.btn_next:
			hideSendTypePopWindow();
			hideCounselPopWindow();
			hideAreaPopWindow();
			// The typed text is copied into Order before either path reads the order.
			Order.msgText = et_sendText.getText().toString();
			// Mode 5 submits at once; any other mode opens RankingActivity with isCallAssignLawyer
			// set so a lawyer can be chosen there.
			if (Order.sendType == 5) ((BaseOrderMangerActivity) getActivity()).sendOrder();
			else {
				Intent i = new Intent(getActivity(), RankingActivity.class);
				i.putExtra("isCallAssignLawyer", true);
				startActivity(i);
			}
			break;
		}
	}

	/**
	 * The popups are created on first use, so each hide helper checks for null before dismissing.
	 */
	private void hideCounselPopWindow() {
		if (counselPopWindow != null) {
			counselPopWindow.dismiss();
		}
	}
	
	private void hideSendTypePopWindow() {
		if (sendTypePopWindow != null) {
			sendTypePopWindow.dismiss();
		}
	}
	
	private void hideAreaPopWindow() {
		if (areaPopWindow != null) {
			areaPopWindow.dismiss();
		}
	}
}
