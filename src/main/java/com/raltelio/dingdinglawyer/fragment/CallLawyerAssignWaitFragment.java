/*
 * Shows the lawyer picked for a call order while waiting for that lawyer to accept, with a running
 * wait clock. onCreateView fills the views from the static OrderLawyerInfo fields and starts a
 * one-second tick on timeHandler. It also registers MsgReceiver for SET_ORDERED_LAWYER_INFO and
 * broadcasts LOOP_ORDERED_LAWYER_COUNT; onDestroyView undoes these steps. Each tick advances the
 * shared Order.waitTime and offers to switch the order type at each timeout step. For send type 4
 * the receiver posts to AppUrl.LOC_URL and, by the reply status, moves to the ordered or first-pay
 * screen or back to CallLawyerFragment.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseActivity;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.DateUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLawyerAssignWaitFragment extends BaseFragment {
    private Handler timeHandler;
    /**
     * Registered with App.getMsgManager() in onCreateView and unregistered in onDestroyView, so
     * the two calls must stay paired.
     */
    private MsgReceiver msgReceiver;
    //倒计时超时(重复)
    private int waitCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the call flow as waiting for acceptance; onDestroyView sets it back to 0.
        Order.callProgress = 2;
        View v = inflater.inflate(R.layout.fragment_call_lawyer_assign_wait, container, false);
        ViewUtil.scaleContentView((LinearLayout) v.findViewById(R.id.rl_scale));

        tv_time = (TextView) v.findViewById(R.id.tv_time);
        tv_name1 = (TextView) v.findViewById(R.id.tv_name1);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        tv_praise = (TextView) v.findViewById(R.id.tv_praise);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_workYear = (TextView) v.findViewById(R.id.tv_workYear);
        tv_orderCount = (TextView) v.findViewById(R.id.tv_orderCount);
        tv_credits = (TextView) v.findViewById(R.id.tv_credits);
        tv_num = (TextView) v.findViewById(R.id.tv_num);
        rb_lawyerEvaluation = (RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);
        ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
        tv_name.setText(OrderLawyerInfo.name);
        tv_name1.setText(OrderLawyerInfo.name);
        tv_praise.setText("好评率:" + OrderLawyerInfo.praise + "%");
        tv_workYear.setText(OrderLawyerInfo.workYear + "年");
        tv_orderCount.setText(OrderLawyerInfo.orderCount + "单");
        tv_credits.setText(OrderLawyerInfo.credits + "");
        tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);
        rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);

        v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
            }
        });
        timeHandler = new Handler();
        // post runs the first tick at once, so Order.waitTime goes up by one as soon as the view
        // is built; later ticks follow every 1000 ms.
        timeHandler.post(timeRunnable);
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OnlineService2.SET_ORDERED_LAWYER_INFO);
        msgReceiver = new MsgReceiver();
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
        // The matching CANCLE_LOOP_ORDERED_LAWYER_COUNT broadcast goes out in onDestroyView and
        // when the lawyer refuses.
        App.sendMsg(new Intent(OnlineService2.LOOP_ORDERED_LAWYER_COUNT));
        return v;
    }


    @Override
    public void onDestroyView() {
        // Stops the tick first, so timeRunnable cannot touch tv_time or the activity once the view
        // is gone.
        timeHandler.removeCallbacksAndMessages(null);
        Order.callProgress = 0;
        App.getMsgManager().unregisterReceiver(msgReceiver);
        App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
        App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
        super.onDestroyView();
    }

    /**
     * Order.waitTime is static and is not reset here, so the clock carries on from whatever value
     * the order already holds.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            Order.waitTime++;
            // The next tick is queued before the timeout check, so the clock keeps running while
            // the dialog is open.
            timeHandler.postDelayed(this, 1000);
            // The threshold grows by Order.waitTimeOut each time it is hit: with waitTimeOut 60
            // and waitCount 0 the dialog appears at waitTime 60, waitCount becomes 60, and the
            // next dialog appears at 120.
            if (Order.waitTime >= Order.waitTimeOut+waitCount) {//转为抢单电询
                String type="抢单电询";
                waitCount = waitCount + Order.waitTimeOut;
                ((BaseActivity) getActivity()).getDialog().showCancleAndSure("提示信息", "律师长时间未接单,是否转为"+type, "继续等待", "转为"+type).setOnClickView(R.id.btn_sure, new ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing to switch resets waitCount and stops the tick before the
                        // activity is asked to change the order type.
                        waitCount = 0;
                        timeHandler.removeCallbacksAndMessages(null);
                        ((BaseOrderMangerActivity) getActivity()).sendChangeOrderTypePost();

                    }
                }).setCancelable(false);
            }
            // waitTime counts seconds, so it is multiplied by 1000 before formatting; 75 is passed
            // as 75000.
            tv_time.setText(":" + DateUtil.formatTime(Order.waitTime * 1000));
        }
    };

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OnlineService2.SET_ORDERED_LAWYER_INFO.equals(intent.getAction())) {
                // Only send type 4 is handled; for any other type the broadcast is ignored.
                if (Order.sendType == 4) {
                    Map<String, String> params = getBaseParams("4");
                    params.put("uo_id", Order.uoid);
                    ((BaseHttpActivity) getActivity()).sendPost(AppUrl.LOC_URL, params, new CallBack() {
                        @Override
                        public void str(String str) {
                            // A reply that comes after this screen has left its activity is dropped.
                            if (getActivity() == null)
                                return;
                            try {
                                JSONObject jobj = new JSONObject(str);
                                // Status 1 means the lawyer accepted and status 2 means the lawyer
                                // refused; any other status leaves the screen as it is, and a
                                // malformed reply is only printed.
                                int status = jobj.getInt("status");
                                if (status == 1) {//同意抢单
                                    ((BaseOrderMangerActivity) getActivity()).getDialog().dismiss();
                                    JSONObject jData = jobj.getJSONObject("data");
                                    JSONObject jOrder = jData.getJSONObject("order");
                                    ((BaseOrderMangerActivity) getActivity()).onLawyerOrdered(jData, jOrder);


                                    // Without prepayment the flow goes straight to
                                    // CallLawyerOrderedFragment and sends LOOP_MY_LAWYER; with
                                    // prepayment it shows CallLawyerFirstPayFragment and stops the
                                    // tick.
                                    if (!Order.isFirstpay) {
                                        App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
                                        replace(R.id.framelayout_content, new CallLawyerOrderedFragment());
                                    } else {//跳转到预付款界面
                                        replace(R.id.framelayout_content, new CallLawyerFirstPayFragment());
                                        timeHandler.removeCallbacksAndMessages(null);
                                    }

                                } else if (status == 2) {//拒绝抢单
                                    // On refusal the order is cleared, the count loop is cancelled
                                    // and the user goes back to CallLawyerFragment; the
                                    // giveupreason from data is forwarded in the ON_REFUSE
                                    // broadcast.
                                    Order.cancle();
                                    App.sendMsg(new Intent(OnlineService2.CANCLE_LOOP_ORDERED_LAWYER_COUNT));
                                    replace(new CallLawyerFragment());
                                    App.sendMsg(new Intent(Action.ON_REFUSE).putExtra("msg", jobj.getJSONObject("data").getString("giveupreason")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, false);

                }
            }
        }
    }
    ImageView iv_head;
    TextView tv_name;
    TextView tv_praise;
    TextView tv_name1;
    TextView tv_workYear;
    TextView tv_orderCount;
    TextView tv_credits;
    TextView tv_num;
    RatingBar rb_lawyerEvaluation;
    /**
     * Rewritten on every tick by timeRunnable.
     */
    TextView tv_time;
}
