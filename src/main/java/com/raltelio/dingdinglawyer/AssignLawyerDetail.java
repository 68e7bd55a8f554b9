/*
 * Shows one lawyer's profile and paged user comments, optionally with a map fragment, and resets
 * shared order state when the user leaves. init reads lawyerId, isOnline and starCount from the
 * launching intent and fetches the profile into static OrderLawyerInfo fields and the views. It
 * then loads the first comment page. getComment appends each page to datas; later pages come from
 * the list footer (onLoadMore) or from the scroll view reaching bottom (scrollBottom). A broadcast
 * receiver registered in init finishes the screen on CLOSE_ACTIVITY and is unregistered in
 * onDestroy. Back pops the fragment back stack first; otherwise clearOrderData runs and the screen
 * finishes.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.ui.pullview.LoadMoreListView;
import cn.melsavel.ui.pullview.OnFooterLoadListener;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.adpter.UserCommentAdapter;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.fragment.MapCallLaywerFragment;
import com.raltelio.dingdinglawyer.view.ScrollBottomScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignLawyerDetail extends BaseOrderMangerActivity implements OnFooterLoadListener,
		ScrollBottomScrollView.ScrollBottomListener {
    public boolean isOnline;

	private ImageView iv_people;
	TextView tv_praise;
	TextView tv_num;
	TextView tv_name;
	TextView tv_workYear;
	TextView tv_orderCount;
	TextView tv_credits;
	TextView tv_detail;
	TextView tv_commTitle;
	RatingBar rb_lawyerEvaluation;
	String lawyerName;
	LoadMoreListView lm_list;
	ScrollBottomScrollView sv_content;

	ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private UserCommentAdapter userCommentAdapter;
	/**
	 * True while a scroll-triggered page request is in flight; getComment's response clears it.
	 */
	boolean isScrollBottom;

	/**
	 * One-based page index sent as "page"; both load paths increment it before calling getComment.
	 */
	int currentPage = 1;
	boolean hasMoreData;

	private MsgReceiver msgReceiver;
	/**
	 * 地图叫律师片段
	 */
	private MapCallLaywerFragment mCallLaywerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_lawyer_detail);
		init();

	}

	private void init() {
		// Static and shared: the profile request uses it and the response overwrites it with the
		// server's l_id.
		OrderLawyerInfo.lawyerId = getIntent().getStringExtra("lawyerId");
		((TextView) findViewById(R.id.tv_title)).setText("律师详情");

        // The launching intent must carry "isOnline", and "starCount" as a float string such as
        // "4.5"; a missing extra throws here.
        isOnline = getIntent().getStringExtra("isOnline").equals("1");

		iv_people = findView(R.id.iv_people);

		/** 寻址，让所有获得焦点事件，往后移动 */
		iv_people.setFocusable(true);
		iv_people.setFocusableInTouchMode(true);
		// With the image holding focus at start, getCurrentFocus in dispatchTouchEvent returns it
		// rather than an EditText until one is tapped.
		iv_people.requestFocus();

		tv_praise = findView(R.id.tv_praise);
		tv_num = findView(R.id.tv_num);
		tv_name = findView(R.id.tv_name);
		tv_workYear = findView(R.id.tv_workYear);
		tv_orderCount = findView(R.id.tv_orderCount);
		tv_credits = findView(R.id.tv_credits);
		tv_detail = findView(R.id.tv_detail);
        tv_commTitle = findView(R.id.tv_commTitle);
		lm_list = findView(R.id.lm_list);
		sv_content = findView(R.id.sv_content);
		sv_content.setScrollBottomListener(this);
		lm_list.setOnLoadListener(this);

		rb_lawyerEvaluation = findView(R.id.rb_lawyerEvaluation);
		rb_lawyerEvaluation.setRating(Float.parseFloat(getIntent().getStringExtra("starCount")));

		ViewUtil.scaleContentView(findView(R.id.rl_scale));

		// When sendType is 4 no map fragment is added and framelayout_content stays empty.
		if (Order.sendType!= 4) {
			mCallLaywerFragment = new MapCallLaywerFragment();
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			mFragmentTransaction.replace(R.id.framelayout_content,
					mCallLaywerFragment);
			// Unlike commit, this does not throw if the activity state was already saved.
			mFragmentTransaction.commitAllowingStateLoss();
		}

        ImageButton btn_back = new ImageButton(this);
        btn_back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Scaled horizontal padding of 40 on each side widens the tap area without stretching the
        // arrow.
        btn_back.setPadding(ViewUtil.scaleValue(40), 0, ViewUtil.scaleValue(40), 0);
        btn_back.setBackgroundDrawable(null);
        btn_back.setImageResource(R.drawable.dingding_map_back_arrow);
        ((RelativeLayout) findView(R.id.rl_page_head)).addView(btn_back, rl_params);


		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = getSupportFragmentManager()
						.getBackStackEntryCount();
				// Same rule as onKeyDown, so the header arrow and the hardware back key behave
				// alike.
				if (count > 0) {
					AssignLawyerDetail.this.getSupportFragmentManager()
							.popBackStack();
				} else {
					clearOrderData();
					finish();
				}
			}
		});

		Map<String, String> params = getBaseParams("10");
		params.put("l_id", OrderLawyerInfo.lawyerId);
		sendPost(AppUrl.DATA_URL, params, "请稍候…",
				new CallBack() {
					@Override
					public void str(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							OrderLawyerInfo.head = AppUrl.IP_URL
									+ jObj.getString("l_headico");
							String name = jObj.getString("l_name");
							
							// Only the first character is kept plus the suffix, so "ABC" becomes
							// "A律师". An empty name leaves the previous static value in place.
							if(name.length() >0){
								OrderLawyerInfo.name = name.substring(0, 1)+"律师";
							}
							
							OrderLawyerInfo.orderCount = jObj
									.getString("l_totleordercount");
							OrderLawyerInfo.phone = jObj.getString("l_phone");
							OrderLawyerInfo.lawyerId = jObj.getString("l_id");
							OrderLawyerInfo.workYear = jObj.getInt("l_zyyear");
							OrderLawyerInfo.praise = jObj.getInt("l_praise");
							OrderLawyerInfo.credits = jObj
									.getInt("l_totlescore");
							OrderLawyerInfo.lawyerNO = jObj
									.getString("l_zycard");
							ImageUtil.loadImage(iv_people, OrderLawyerInfo.head);
							tv_name.setText(OrderLawyerInfo.name);
							// Uses the raw string, so "95" is shown as "好评率:95%".
							tv_praise.setText("好评率:"
									+ jObj.getString("l_praise")
									+ "%");
							tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);
							tv_workYear.setText(OrderLawyerInfo.workYear + "年");
							tv_orderCount.setText(OrderLawyerInfo.orderCount
									+ "单");
							tv_credits.setText(OrderLawyerInfo.credits + "");
							String detail = jObj.getString("l_remark");
							// The server sends the literal text "null" for an empty remark; then
							// the layout's default text stays.
							if (!detail.equals("null")) {
								tv_detail.setText(detail);
							}
						} catch (JSONException e) {
							// A missing field aborts the remaining assignments; static fields and
							// views already set keep their new values.
							e.printStackTrace();
						}

					}

				});
		// Runs alongside the profile request; both responses arrive independently.
		getComment();
		IntentFilter intentFilter = new IntentFilter();
		// 添加此Action
		intentFilter.addAction(Action.CLOSE_ACTIVITY);
		msgReceiver = new MsgReceiver();
		// 注册
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
	}

	private void getComment() {
		Map<String, String> paramsCommnent = getBaseParams("29");
		paramsCommnent.put("l_id", OrderLawyerInfo.lawyerId);
		paramsCommnent.put("page", "" + currentPage);
		sendPost(AppUrl.DATA_URL, paramsCommnent, new CallBack() {

			@Override
			public void str(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					// Cleared before parsing so the next scroll to the bottom can request another
					// page.
					isScrollBottom = false;
					// A non-empty page means more may follow. An empty page tells the footer to
					// stop and turns off scroll-triggered loading.
					if (jObj.getJSONObject("data").getJSONArray("comment")
							.length() > 0) {
						hasMoreData = true;
						JSONArray jArr = jObj.getJSONObject("data")
								.getJSONArray("comment");

						ArrayList<String> keys = new ArrayList<String>();
						keys.add("p_content");
						keys.add("p_star");
						keys.add("u_phone");
						// The three keys name the comment fields read from each entry of jArr.
						ArrayList<Map<String, String>> newData = paseJson2List(
								keys, jArr);
						datas.addAll(newData);
						// The adapter is created once around datas; later pages are appended to
						// the same list, so a data-set notification is enough.
						if (userCommentAdapter == null) {
							userCommentAdapter = new UserCommentAdapter(
									AssignLawyerDetail.this, datas,
									R.layout.item_user_comment);
							lm_list.setAdapter(userCommentAdapter);
						} else {
							userCommentAdapter.notifyDataSetChanged();
						}
						// The list height is recomputed after each append so the new rows are laid
						// out.
						ViewUtil.setListViewHeightBasedOnChildren(lm_list);
						lm_list.setLoading();
					} else {
						lm_list.setHasMoreData(false);
						hasMoreData = false;
						// The empty-title text appears only when the very first page comes back
						// empty, not when a later page does.
						if (datas.size() == 0) {
							tv_commTitle.setText("用户评价：暂无");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Cancelling an order needs no action on this screen.
	 */
	@Override
	public void onCancleOrdered(boolean isWaitTimeOut) {
	}

	@Override
	public void onSendOrdered() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back return false without calling super.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				clearOrderData();
				finish();
			}
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Registered through App.getMsgManager() rather than the context, so it only sees broadcasts
	 * sent through that manager.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 关闭当前页面
			AssignLawyerDetail.this.finish();
		}
	}

	/**
	 * 清空ORder类用过的数据
	 */
	public void clearOrderData() {
		// Resets static Order fields used across order screens and deletes the recording at
		// Order.recordPath if one exists.
		Order.bonus = 0;
		Order.msgText = "";
		File file = new File(Order.recordPath);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so a CLOSE_ACTIVITY broadcast can't finish an already
		// destroyed activity.
		App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroy();
	}

	/*
	 * 点击编辑框以外隐藏输入键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can hide the keyboard. Every other action is passed to the window and
		// then onTouchEvent, matching the default dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 把操作放在用户点击的时候
			View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
			if (isShouldHideInput(v, ev)) { // 判断用户点击的是否是输入框以外的区域
				// 收起键盘
				InputMethodManager im = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im != null) {
					// v is non-null here because isShouldHideInput returns true only for a
					// non-null EditText.
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * The comparisons are strict, so a touch exactly on the edge counts as outside. For an
	 * EditText at left 100 with width 200, x=150 keeps the keyboard and x=300 hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on every footer load request; it shows a toast and does not check hasMoreData.
	 */
	@Override
	public void onLoadMore() {
		Toast.show("滑动到了底部");
		currentPage++;
		getComment();
	}

	@Override
	public void scrollBottom() {
		// Fires at most once per in-flight request. Repeated bottom events while page 2 is loading
		// are ignored until its response clears isScrollBottom.
		if (!isScrollBottom && hasMoreData) {
			currentPage++;
			getComment();
			isScrollBottom = true;
		}
	}
}
