/*
 * Shows one lawyer's profile header and swaps in a fragment that matches the current order state
 * held in the static Order and OrderLawyerInfo classes. init reads the shared Order.status. Known
 * states reuse lawyer data already loaded, while any other state looks the lawyer up by the number
 * passed in the intent. Both the toolbar back button and the hardware back key follow
 * Order.exclusiveProgress, either cancelling through the base class or closing. A local broadcast
 * receiver is registered in init and removed in onDestroy, and it closes the screen when payment
 * is reported over.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.fragment.ExclusiveLawyerFragment;
import com.raltelio.dingdinglawyer.fragment.ExclusiveLawyerOverFragment;
import com.raltelio.dingdinglawyer.fragment.ExclusiveLawyerStartedFragment;
import com.raltelio.dingdinglawyer.fragment.ExclusiveLawyerWaitFragment;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.BeanUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExclusiveLawyer extends BaseOrderMangerActivity {

    ImageView iv_head;
    TextView tv_workYear, tv_praise, tv_num, tv_name, tv_orderCount, tv_credits,
            tv_worth;

    public boolean isOnline;
    /**
     * Lawyer number from the launching intent's lawyerNum extra; it is used only as the l_zycard
     * parameter of the lookup request.
     */
    private String lawyerNum;
    private ExclusiveLawyerFragment exclusiveLawyerFragment;
    private MsgReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exclusive_lawyer);
        setTitle("专属");
        init();
        Order.deleteVoice();
    }

    private void init() {
        // Order keeps static state shared across screens, so this send type stays set for any code
        // that reads it after this screen.
        Order.sendType = 1;

        // 适配手机屏幕
        ViewUtil.scaleContentView((LinearLayout) findViewById(R.id.ll_scale));
        lawyerNum = getIntent().getStringExtra("lawyerNum");
        iv_head = findView(R.id.iv_head);
        tv_praise = findView(R.id.tv_praise);
        tv_num = findView(R.id.tv_num);
        tv_name = findView(R.id.tv_name);
        tv_workYear = findView(R.id.tv_workYear);
        tv_orderCount = findView(R.id.tv_orderCount);
        tv_credits = findView(R.id.tv_credits);
        tv_worth = findView(R.id.tv_worth);

        // Statuses 0, 2, 3 and 4 draw the header from whatever OrderLawyerInfo already holds. Only
        // 0, 2 and 3 also broadcast the request for OnlineService2's lawyer loop.
        if (Order.status == 0 || Order.status == 2) {
            replace(new ExclusiveLawyerWaitFragment());
            App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
            setLawyerData();
        } else if (Order.status == 3) {
            replace(new ExclusiveLawyerStartedFragment());
            App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
            setLawyerData();
        } else if (Order.status == 4) {
            replace(new ExclusiveLawyerOverFragment());
            setLawyerData();
        } else {
            // Any other status uses request type 31 to fetch the lawyer by number. A reply status
            // of 0 shows a dialog that cannot be cancelled and whose button closes the screen.
            // Otherwise the reply fills OrderLawyerInfo before the header is drawn and the
            // fragment is added.
            Map<String, String> params = getBaseParams("31");
            params.put("l_zycard", lawyerNum);
            sendPost(AppUrl.DATA_URL, params, new CallBack() {
                @Override
                public void str(String str) {
                    try {
                        JSONObject jObj = new JSONObject(str);
                        if (jObj.getInt("status") == 0) {
                            getDialog().showCancle("扫描的二维码不存在")
                                    .setOnClickView(R.id.btn_mid, new ClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                        } else {
                            BeanUtil.setOrderLawyerData(jObj);
                            setLawyerData();
                            exclusiveLawyerFragment = new ExclusiveLawyerFragment();
                            replace(exclusiveLawyerFragment);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, which leaves the header unfilled and
                        // no fragment shown.
                        e.printStackTrace();
                    }
                }
            });
        }

        // Progress 1 or 2 cancels the order through the base class with argument 1 instead of
        // leaving. Progress 0 closes the screen, and any other value makes the button do nothing.
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Order.exclusiveProgress == 1 || Order.exclusiveProgress == 2) {
                    cancleOrder(1);
                } else if (Order.exclusiveProgress == 0) {
                    finish();
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.SET_AFTER_PAY_OVER);
        intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
        msgReceiver = new MsgReceiver();
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * Reads only the static OrderLawyerInfo fields, so it must run after they are set; for
     * example, a praise of 98 shows as 好评率:98%.
     */
    private void setLawyerData() {
        ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
        tv_name.setText(OrderLawyerInfo.name);
        tv_praise.setText("好评率:" + OrderLawyerInfo.praise + "%");
        tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);
        tv_workYear.setText(OrderLawyerInfo.workYear + "年");
        tv_orderCount.setText(OrderLawyerInfo.orderCount + "单");
        tv_credits.setText(OrderLawyerInfo.credits + "");
        tv_worth.setText("身价" + OrderLawyerInfo.worth);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled, so the system never finishes the activity on
        // its own. The same progress rules as the toolbar button decide what happens. Other keys
        // return false without calling super.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Order.exclusiveProgress == 1 || Order.exclusiveProgress == 2) {
                cancleOrder(1);
            } else if (Order.exclusiveProgress == 0) {
                finish();
            }
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onCancleOrdered(boolean isWaitTimeOut) {
        // Whether or not the wait timed out, a fresh ExclusiveLawyerFragment replaces the content
        // frame.
        replace(R.id.framelayout_content, new ExclusiveLawyerFragment());
    }

    @Override
    public void onSendOrdered() {

    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay-over action closes the screen; any other action delivered here is
            // ignored.
            if (Action.SET_AFTER_PAY_OVER.equals(intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init so the receiver cannot fire on a destroyed activity.
        App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

}
