/*
 * Shows the phone-consultation screen for an order: a three-step progress bar (call lawyer, lawyer
 * ordered, pay) above one fragment, both chosen from the shared static Order fields. On creation
 * it copies orderStatus and sendType from the launching intent into Order when present, picks the
 * fragment and lights the steps that apply, then registers a receiver with the app's message
 * manager. Later broadcasts redraw the progress bar, swap fragments, show a refusal dialog or
 * close the screen. Back, from the toolbar button or the key, calls cancleOrder(1) when
 * Order.callProgress is 1 or 2 and finishes when it is 0 or 5.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.util.SystemUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.fragment.CallLawyerAssignWaitFragment;
import com.raltelio.dingdinglawyer.fragment.CallLawyerFirstPayFragment;
import com.raltelio.dingdinglawyer.fragment.CallLawyerFragment;
import com.raltelio.dingdinglawyer.fragment.CallLawyerGrapFragment;
import com.raltelio.dingdinglawyer.fragment.CallLawyerOrderedFragment;
import com.raltelio.dingdinglawyer.fragment.CallLawyerOverNoPayFragment;

/**
 * 电询律师界面
 */
public class CallLawyer extends BaseOrderMangerActivity {
	public TextView tv_lawyerOrdered;
	public TextView tv_callLawyer;
	public TextView tv_pay;
	private ImageView iv_lawyerOrdered;
	private ImageView iv_callLawyer;
	private ImageView iv_pay;
	/**
	 * Created and registered at the end of init and unregistered in onDestroy; the same instance
	 * must reach both calls.
	 */
	private MsgReceiver msgReceiver;
	public boolean isOnline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_lawyer);
		init();
		Order.deleteVoice();// 删除语音文件夹内容缓存
	}

	private void init() {
		((TextView) findViewById(R.id.tv_title)).setText("电询");
		tv_lawyerOrdered = findView(R.id.tv_lawyerOrdered);
		tv_callLawyer = findView(R.id.tv_callLawyer);
		tv_pay = findView(R.id.tv_pay);
		iv_lawyerOrdered = findView(R.id.iv_lawyerOrdered);
		iv_callLawyer = findView(R.id.iv_callLawyer);
		iv_pay = findView(R.id.iv_pay);

		// The back button is built in code and added to the page header, with
		// ViewUtil.scaleValue(40) as its left and right padding.
		ImageButton btn_back = new ImageButton(this);
		btn_back.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		btn_back.setPadding(ViewUtil.scaleValue(40), 0,
				ViewUtil.scaleValue(40), 0);
		btn_back.setBackgroundDrawable(null);
		btn_back.setImageResource(R.drawable.dingding_map_back_arrow);
		((RelativeLayout) findView(R.id.rl_page_head)).addView(btn_back,
				rl_params);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With callProgress 1 or 2 the click asks cancleOrder(1) instead of leaving; at 3
				// or 4 it does nothing, so the screen stays open.
				if (Order.callProgress == 2 || Order.callProgress == 1) {
					cancleOrder(1);
				} else if (Order.callProgress == 0 || Order.callProgress == 5) {
					SystemUtil.hideSoftInput(CallLawyer.this, v);
					finish();
				}
			}
		});
		// 开始只用来判断进入订单详情
		if (getIntent().hasExtra("orderStatus")) {
			// The intent overrides Order.status and Order.sendType only when orderStatus is
			// present, with sendType falling back to 0; otherwise the values already held in Order
			// are used.
			Order.status = getIntent().getIntExtra("orderStatus", -1);
			Order.sendType = getIntent().getIntExtra("sendType", 0);
		}

		// For sendType 4 or 5 the status picks the fragment, and a status other than 0, 2, 3 or 4
		// replaces none. Example: sendType 5, status 2, isFirstpay true and isPayed false light
		// steps one and two and show CallLawyerFirstPayFragment; once isPayed is true the ordered
		// fragment is shown instead.
		if (Order.sendType == 4 || Order.sendType == 5) {
			if (Order.status == 0) {
				setCallLawyer();
				if (Order.sendType == 4) {
					tv_callLawyer.setText("自选律师");
					replace(new CallLawyerAssignWaitFragment());
				} else {
					replace(new CallLawyerGrapFragment());
					tv_callLawyer.setText("律师抢单");
				}
			} else if (Order.status == 2) {
				setCallLawyer();
				setLawyerOrdered();
				if (Order.isFirstpay) {
					if (Order.isPayed) {
						replace(new CallLawyerOrderedFragment());
					} else {
						replace(new CallLawyerFirstPayFragment());
					}
				} else {
					replace(new CallLawyerOrderedFragment());
				}
			} else if (Order.status == 3) {
				setCallLawyer();
				setLawyerOrdered();
				replace(new CallLawyerOrderedFragment());
			} else if (Order.status == 4) {
				setCallLawyer();
				setLawyerOrdered();
				if (!Order.isPayed) {
					replace(new CallLawyerOverNoPayFragment());
				} else {
					replace(new CallLawyerFragment());
				}
			}
		} else {
			replace(new CallLawyerFragment());
		}
		// sendType 0 becomes 4 only after the fragment is chosen, so the choice above still takes
		// the CallLawyerFragment branch, while onResume labels the first step 自选律师.
		if (Order.sendType == 0) {
			Order.sendType = 4;
		}

		// Each of these eight actions has a branch in MsgReceiver.onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Action.SET_CALL_LAWYER_PROGRESS);
		intentFilter.addAction(Action.SET_AFTER_PAY_OVER);
		intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
		intentFilter.addAction(Action.SET_COMMENT_SUCCESS);
		intentFilter.addAction(Action.SEND_CALL_ASSIGN_ORDER);
		intentFilter.addAction(Action.SEND_CALL_GRAP_ORDER);
		intentFilter.addAction(Action.CLOSE_ACTIVITY);
		intentFilter.addAction(Action.ON_REFUSE);
		msgReceiver = new MsgReceiver();
		App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * Each set/cancle pair turns one progress step orange and checked, or gray and unchecked. The
	 * receiver clears all three steps before lighting the ones for the current progress.
	 */
	private void setCallLawyer() {
		tv_callLawyer.setTextColor(getResources().getColor(R.color.dd_orange));
		iv_callLawyer
				.setBackgroundResource(R.drawable.call_lawyer_progress_checked);
	}

	private void cancleCallLawyer() {
		tv_callLawyer.setTextColor(getResources().getColor(R.color.gray));
		iv_callLawyer
				.setBackgroundResource(R.drawable.call_lawyer_progress_unchecked);
	}

	private void setLawyerOrdered() {
		tv_lawyerOrdered
				.setTextColor(getResources().getColor(R.color.dd_orange));
		iv_lawyerOrdered
				.setBackgroundResource(R.drawable.call_lawyer_progress_checked);
	}

	private void cancleLawyerOrdered() {
		tv_lawyerOrdered.setTextColor(getResources().getColor(R.color.gray));
		iv_lawyerOrdered
				.setBackgroundResource(R.drawable.call_lawyer_progress_unchecked);
	}

	private void setPay() {
		tv_pay.setTextColor(getResources().getColor(R.color.dd_orange));
		iv_pay.setBackgroundResource(R.drawable.call_lawyer_progress_checked);
	}

	private void canclePay() {
		tv_pay.setTextColor(getResources().getColor(R.color.gray));
		iv_pay.setBackgroundResource(R.drawable.call_lawyer_progress_unchecked);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press returns true, so the key is consumed whatever callProgress is; other
		// keys return false and are not passed to super.
		boolean isBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack = true;
			if (Order.callProgress == 2 || Order.callProgress == 1) {
				cancleOrder(1);
			} else if (Order.callProgress == 0 || Order.callProgress == 5) {
				finish();
			}
		}
		return isBack;
	}

	@Override
	protected void onResume() {
		// The first-step label is recomputed from Order.sendType on every resume; any value other
		// than 4 shows 律师抢单.
		if (Order.sendType == 4) {
			tv_callLawyer.setText("自选律师");
		} else {
			tv_callLawyer.setText("律师抢单");
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		App.getMsgManager().unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	@Override
	public void onCancleOrdered(boolean isWaitTimeOut) {
		tv_callLawyer.setText("律师抢单");
		replace(new CallLawyerFragment());
		if (isWaitTimeOut) {
			getDialog().showCancle("提示信息", "律师长时间未接单,订单已自动取消").setCancelable(false);
		}
	}

	@Override
	public void onSendOrdered() {

	}

	/**
	 * 电询律师广播
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Steps are cleared and then lit cumulatively from Order.callProgress. 1 lights step
			// one, 3 lights steps one and two, and 4 or 5 light all three; 2 or any other value
			// leaves all three gray.
			if (intent.getAction() == Action.SET_CALL_LAWYER_PROGRESS) {
				canclePay();
				cancleLawyerOrdered();
				cancleCallLawyer();
				if (Order.callProgress == 1) {
					tv_callLawyer.setText("律师抢单");
					setCallLawyer();
				} else if (Order.callProgress == 2) {
					// 此状态下进度条保持全部未选中
				} else if (Order.callProgress == 3) {
					setCallLawyer();
					setLawyerOrdered();
				} else if (Order.callProgress == 4) {
					setCallLawyer();
					setLawyerOrdered();
					setPay();
				} else if (Order.callProgress == 5) {
					setCallLawyer();
					setLawyerOrdered();
					setPay();
				}
			} else if (intent.getAction() == Action.SET_FIRST_PAY_SUCCESS) {
				replace(new CallLawyerOrderedFragment());
			} else if (intent.getAction() == Action.SEND_CALL_ASSIGN_ORDER) {
				setCallLawyer();
				tv_callLawyer.setText("自选律师");
				replace(new CallLawyerAssignWaitFragment());
			} else if (intent.getAction() == Action.SEND_CALL_GRAP_ORDER) {
				setCallLawyer();
				tv_callLawyer.setText("律师抢单");
				replace(new CallLawyerGrapFragment());
			} else if (intent.getAction() == Action.ON_REFUSE) {
				// The dialog text comes from the broadcast's msg extra.
				showRefuseDialog(intent.getStringExtra("msg"));
			} else if (intent.getAction() == Action.SET_AFTER_PAY_OVER
					|| intent.getAction() == Action.SET_COMMENT_SUCCESS || intent.getAction() == Action.CLOSE_ACTIVITY) {
				finish();
			}
		}
	}
}
