/*
 * Waiting screen that ReservationAct opens with request code 2 after a reservation order is sent.
 * While Order.status is 0, it registers a receiver for OnlineService2.LOOP_MY_LAWYER and shows the
 * grab fragment. Otherwise it shows the first-pay fragment only when Order.isFirstpay is set. Both
 * back paths cancel the order while the status is 0 and otherwise just close the screen. A cancel
 * caused by a wait timeout returns RESULT_OK so that the caller offers to resend.
 */
package com.raltelio.dingdinglawyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.App;

import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.fragment.ReservationGrapFragment;
import com.raltelio.dingdinglawyer.fragment.ReservationOrderedFirstPayFragment;
import com.raltelio.dingdinglawyer.server.OnlineService2;

/**
 * 预约律师抢单界面 Activity，处理：“预约律师”界面之间交互后返回的一些逻辑
 */
public class ReservationGrapAct extends BaseOrderMangerActivity implements View.OnClickListener {

    private MsgReceiver msgReceiver; //广播接受者变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order.waitTime is reset to 0 each time this screen is created.
        Order.waitTime = 0;
        setContentView(R.layout.reservation_grab);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约律师");
        init();
    }

    /**
     * 重写父类方法，取消订单方法
     *
     * @param isWaitTimeOut 是否等待超时
     */
    @Override
    public void onCancleOrdered(boolean isWaitTimeOut) {
        // Only a timeout sets RESULT_OK here; any other cancel finishes without setting a result
        // in this method.
        if (isWaitTimeOut) {
            setResult(Activity.RESULT_OK);//返回预约
        }
        finish();//销毁当前界面
    }

    /**
     * 重写父类方法，发送订单成功
     */
    @Override
    public void onSendOrdered() {

    }

    @SuppressLint("InflateParams")
    private void init() {
        // The receiver is created and registered only on this branch, where the status is 0.
        if (Order.status == 0) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(OnlineService2.LOOP_MY_LAWYER);
            msgReceiver = new MsgReceiver();
            App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
            replace(new ReservationGrapFragment());
        } else {
            //是否首次支付
            if (Order.isFirstpay) {
                replace(new ReservationOrderedFirstPayFragment());
            }
        }
        // 返回键，点击事件
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Order.status == 0) {
                    // The same status test as in onKeyDown decides between cancelling the order
                    // and closing the screen.
                    cancleOrder(1);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 重写父类方法，销毁当前界面
     */
    @Override
    protected void onDestroy() {
        App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    /**
     * 广播接受者，继承自BroadcastReceiver类
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * 点击事件，实现OnClickListener()接口
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 点击虚拟键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key and false for any other key, without calling super.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // As the on-screen back button: while Order.status is 0 the order is cancelled,
            // otherwise the screen just closes.
            if (Order.status == 0) {
                cancleOrder(1);
            } else {
                finish();
            }
        } else {
            flag = false;
        }
        return flag;
    }

}
