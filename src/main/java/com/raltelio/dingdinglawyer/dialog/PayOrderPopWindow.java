/*
 * Shows an order's lawyer card just below a parent view and moves it through waiting, payment and
 * completion states for the hosting MapAct. show() registers a broadcast receiver, and the dismiss
 * listener unregisters it. The receiver either hides the payment area or relabels the evaluate
 * button, or it closes the window. setPrePayShow() reveals the payment views and starts a
 * one-second Handler countdown from Order.reSecond, which cancels the order when it runs out.
 * setPrePayHide(), cancleReTime() and dismissal stop that countdown. All displayed data comes from
 * static fields on Order and OrderLawyerInfo.
 */
package com.raltelio.dingdinglawyer.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.MapAct;
import com.raltelio.dingdinglawyer.PayCompleteActivtiy;
import com.raltelio.dingdinglawyer.PayStartActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.server.OnlineService2;
import com.raltelio.dingdinglawyer.util.DateUtil;
import com.raltelio.dingdinglawyer.util.StrUtil;

/**
 * 描述: 用户请求接单布局
 */
public class PayOrderPopWindow extends PopupWindow {
    /**
     * Host context, cast to MapAct in the countdown and evaluate paths and to BaseHttpActivity in
     * the phone path, so those paths need it to be both.
     */
    private Context mContext;
    /**
     * Anchor view; show() places the window directly below it.
     */
    private View mParentView;
    /**
     * Inflated content root; every view lookup in this class goes through it.
     */
    private View view;
    /**
     * Remaining countdown minutes and seconds, set from the parsed time in setReTime() and
     * decremented by each handler tick.
     */
    int minute, second;

    TextView tv_reTime, tv_prePay, tv_lawyerName, tv_lawyerNum, tv_lawyerWorkYear, tv_orderCount,tv_praise;
    ImageView iv_lawyerHead;
    RatingBar tb_rating;
    private View ll_payInfo, ll_pay;
    View rl_evaluate;
    TextView tv_phone;
    private Button btn_evaluate;
    TextView tv_serverTime,tv_price,tv_waitInfo;
    /**
     * Null until setReTime() runs. cancleReTime() uses it without a null check, so it may only be
     * called after a countdown has started.
     */
    public Handler handler;
    /**
     * Cached price breakdown text. Once setPrePayShow() has set it, setOrderOver() reuses it
     * instead of rebuilding it from the new amount.
     */
    String payInfo;

    /**
     * Registered in show() and unregistered by the dismiss listener, so it only acts while the
     * window is showing.
     */
    BroadcastReceiver myReceiver;
    private IntentFilter intentFilter;  // 广播filter 可以设置filter的action和category

    /**
     * Skips iniDialog() and the receiver setup, so the view fields, the filter and the receiver
     * stay null.
     */
    protected PayOrderPopWindow(Context context) {
        super(context);

    }

    /**
     * 构造
     * @param context
     * @param pview
     */
    public PayOrderPopWindow(Context context, View pview) {
        super(context);
        // Views are inflated and looked up here, before any setter can touch them.
        iniDialog(context, pview);
        //创建filter 并设置Action
        intentFilter = new IntentFilter();
        intentFilter.addAction(Action.SET_POP_CANCLE_PAY_TIME);
        intentFilter.addAction(Action.SET_POP_DISMISS);
        intentFilter.addAction(Action.SET_POP_TIPS);
        myReceiver=new MyRecver();
    }

    /**
     * 设置倒计时
     * @param sec
     */
    public void setReTime(int sec) {
        // A non-positive time cancels the order with code 2, clears Order.reSecond and closes the
        // window, and no countdown starts.
        if(sec<=0){
            ((MapAct) mContext).cancleOrder(2);
            Order.reSecond=0;
            dismiss();
            return;
        }
        // The text before the colon becomes minutes and the text after it becomes seconds; for
        // example "01:30" gives minute 1 and second 30.
        String s = DateUtil.parseTime(sec);
        String[] strs = s.split(":");
        second = Integer.parseInt(strs[1]);
        minute = Integer.parseInt(strs[0]);

        // Each message is one tick: it decrements the time, redraws tv_reTime with two-digit zero
        // padding and reschedules itself one second later. Once 0:00 is shown, one more tick
        // cancels the order. Starting from 0:02, the ticks show 00:01 and 00:00, and the third
        // tick cancels.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (minute == 0) {//剩余秒
                    if (second == 0) {
                        ((MapAct) mContext).cancleOrder(2);
                        dismiss();
                        Order.reSecond=0;
                        Toast.show("支付时间超时，订单自动取消");
                    } else {
                        second--;
                        if(second>=10){
                            tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                        }else{
                            tv_reTime.setText("支付倒计时 0" + minute + ":0" + second);
                        }
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {//剩余分
                    // Borrows a minute when seconds run out: 2:00 becomes minute 1, second 59 and
                    // is shown as "01:59".
                    if(second==0){
                        second=59;
                        minute--;
                        if(minute>=10){
                            tv_reTime.setText("支付倒计时 " + minute + ":" + second);
                        }else{
                            tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                        }

                    }else{
                        second--;
                        if(second>=10){
                            if(minute>=10){
                                tv_reTime.setText("支付倒计时 " + minute + ":" + second);
                            }else{
                                tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                            }
                        }else{
                            if(minute>=10){
                                tv_reTime.setText("支付倒计时 " + minute + ":0" + second);
                            }else{
                                tv_reTime.setText("支付倒计时 0" + minute + ":0" + second);
                            }
                        }
                    }
                    // Reached by both minute-branch cases, so the countdown carries on into the
                    // seconds-only branch.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }

            }
        };
        // The first tick fires one second later, and this method never draws the starting value
        // itself.
        handler.sendEmptyMessageDelayed(0, 1000);//开启倒计时
    }


    /**
     * 初始化dialog
     * @param context
     * @param pview
     */
    public void iniDialog(Context context, View pview){
        mContext=context;
        mParentView = pview;
        // Inflated with no parent, so the window's size comes from the setWidth and setHeight
        // calls below.
        view = LayoutInflater.from(context).inflate(R.layout.pop_view_laywerinfo, null);
        setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops pending ticks so the countdown cannot cancel the order or update views
                // after the window is closed, and drops the receiver that show() registered.
                if(handler!=null){
                    handler.removeCallbacksAndMessages(null);
                }
                App.getMsgManager().unregisterReceiver(myReceiver);

            }
        });
        //设置弹出窗体可点击
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Returning true for ACTION_OUTSIDE consumes outside touches before the window's own
        // handling, so tapping outside does not close the card.
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });


        iv_lawyerHead = ((ImageView) view.findViewById(R.id.iv_lawyerHead));
        tv_lawyerName = ((TextView) view.findViewById(R.id.tv_lawyerName));
        tv_lawyerNum = ((TextView) view.findViewById(R.id.tv_lawyerNum));
        tv_orderCount = ((TextView) view.findViewById(R.id.tv_orderCount));
        tv_lawyerWorkYear = ((TextView) view.findViewById(R.id.tv_lawyerWorkYear));
        tv_praise = ((TextView) view.findViewById(R.id.tv_praise));
        tb_rating = ((RatingBar) view.findViewById(R.id.tb_rating));
        ll_payInfo = view.findViewById(R.id.ll_payInfo);
        ll_pay = view.findViewById(R.id.ll_pay);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        rl_evaluate = view.findViewById(R.id.rl_evaluate);
        btn_evaluate = (Button) view.findViewById(R.id.btn_evaluate);
        tv_serverTime = (TextView) view.findViewById(R.id.tv_serverTime);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_waitInfo=((TextView) view.findViewById(R.id.tv_waitInfo));
    }

    /**
     * 隐藏支付相关布局
     */
    public void setPrePayHide() {
        // Also stops the countdown, so a pending tick can no longer cancel an order whose payment
        // area was hidden.
        ll_payInfo.setVisibility(View.GONE);
        ll_pay.setVisibility(View.GONE);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Sets the waiting message and shows it; setTipHide() and setTipShow() only toggle it and keep
     * its text.
     */
    public void setTipText(String s){
        tv_waitInfo.setText(s);
        tv_waitInfo.setVisibility(View.VISIBLE);
    }

    public void setTipHide(){
        tv_waitInfo.setVisibility(View.GONE);
    }

    public void setTipShow(){
        tv_waitInfo.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付相关布局
     */
    public void setPrePayShow() {
        ll_payInfo.setVisibility(View.VISIBLE);
        ll_pay.setVisibility(View.VISIBLE);
        // tv_reTime is looked up here rather than in iniDialog(), and setReTime() draws into it,
        // so this lookup must come before the countdown starts.
        tv_reTime = (TextView) view.findViewById(R.id.tv_reTime);
        tv_prePay = (TextView) view.findViewById(R.id.tv_prePay);
        // Base fee, bonus and their sum, all read from static Order fields.
        payInfo = Order.payMoeny + "元+心意" + Order.bonus + "元=" + (Order.bonus + Order.payMoeny) + "元";
        tv_prePay.setText(payInfo);
        // If Order.reSecond is zero or less, this call cancels the order and dismisses at once,
        // and the lines below then run on a closed window.
        setReTime(Order.reSecond);
        tv_waitInfo.setVisibility(View.GONE);
        // The pay button only opens PayStartActivity and passes no extras.
        view.findViewById(R.id.btn_payOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(mContext, PayStartActivity.class);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * 设置律师数据
     */
    public void setLawyerInfo() {
        // The avatar is loaded only when a head value is present; otherwise the layout's default
        // image stays.
        if(!OrderLawyerInfo.head.equals("")){
            ImageUtil.loadCircleImage(iv_lawyerHead, OrderLawyerInfo.head);
        }

        tv_lawyerName.setText(OrderLawyerInfo.name);
        tv_lawyerNum.setText("编号:" + OrderLawyerInfo.lawyerNO);
        tv_orderCount.setText("接单数:"+OrderLawyerInfo.orderCount);
        tv_praise.setText("好评率"+OrderLawyerInfo.praise + "%");
        tb_rating.setRating(OrderLawyerInfo.starCount);
        tv_lawyerWorkYear.setText("职业年限:" + OrderLawyerInfo.workYear);
        // While a first payment is still unpaid, the number is masked and tapping it does nothing.
        // In every other case the full number is shown, and a tap asks for confirmation before
        // opening the dialer.
        if (Order.isFirstpay&&!Order.isPayed){
            tv_phone.setText(StrUtil.hidePhoneNum(OrderLawyerInfo.phone));
            tv_phone.setOnClickListener(null);
        }else{
            tv_phone.setText(OrderLawyerInfo.phone);
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseHttpActivity) mContext).getDialog().showCancleAndSure("提示信息", "是否立即拨打律师电话?", "取消", "确定").setOnClickView(R.id.btn_sure, new ClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only fills in the dialer, so the user still places the
                            // call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+OrderLawyerInfo.phone));
                            mContext.startActivity(intent);
                        }
                    });

                }
            });
        }


    }

    /**
     * 取消支付倒计时
     */
    public void cancleReTime() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on each matching broadcast while the window is showing. Its cancel-pay-time branch and
     * setOrderOver()'s button both depend on Order.isFirstpay.
     */
    class MyRecver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Action.SET_POP_CANCLE_PAY_TIME.equals(intent.getAction())){
                // First payment done: asks the service to poll the lawyer, shows the waiting
                // message, reveals the full phone text, and hides the payment area, which also
                // stops the countdown.
                if(Order.isFirstpay){
                    App.sendMsg(new Intent(OnlineService2.LOOP_MY_LAWYER));
                    tv_waitInfo.setText("你已成功支付一次费用,请等待律师的服务!");
                    tv_waitInfo.setVisibility(View.VISIBLE);
                    tv_phone.setText(OrderLawyerInfo.phone);
                    setPrePayHide();
                }else{
                    // Relabelling moves the button set up in setOrderOver() from its pay path to
                    // its evaluate path, because that listener branches on the label text.
                    if(btn_evaluate!=null)
                        btn_evaluate.setText("评 价");
                }

            }else if(Action.SET_POP_DISMISS.equals(intent.getAction())){
                dismiss();
            }
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {

        // Registered on every show(); the unregister in the dismiss listener balances it.
        App.getMsgManager().registerReceiver(myReceiver, intentFilter);
        //获取位置
        int[] location = new int[2];
        mParentView.getLocationInWindow(location);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dingding_btn_bg));
        setAnimationStyle(R.style.Anim_platform_myspace_fade);
        // Puts the window's left edge at the parent's left and its top just below the parent's
        // bottom, in window coordinates.
        showAtLocation(mParentView, Gravity.NO_GRAVITY, location[0], location[1] + mParentView.getHeight());
        // Records in shared order state that the card has been shown.
        Order.isRecorded = true;
    }

    /**
     * 服务完成
     */
    public void setOrderOver(String serviceTime,String money) {
        rl_evaluate.setVisibility(View.VISIBLE);
        tv_waitInfo.setVisibility(View.GONE);
        tv_serverTime.setText("服务完成!\n服务时间:"+serviceTime);
        tv_price.setText("费用:"+money+"元");
        // money must parse as a number or a NumberFormatException escapes; for example "120" sets
        // payMoeny to 120.0.
        Order.payMoeny= Float.parseFloat(money);
        // Built here only if setPrePayShow() never ran; otherwise the earlier breakdown stays even
        // when money differs.
        if(payInfo==null){
            payInfo = Order.payMoeny + "元+心意" + Order.bonus + "元=" + (Order.bonus + Order.payMoeny) + "元";
        }
        // Looked up lazily because only setPrePayShow() assigns it.
        if(tv_prePay==null){
            tv_prePay= (TextView) view.findViewById(R.id.tv_prePay);
        }
        tv_prePay.setText(payInfo);
        btn_evaluate.setText("支 付");
        btn_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The evaluate path runs only after the receiver has relabelled the button to "评
                // 价"; before that, a tap opens payment.
                if(btn_evaluate.getText().equals("评 价")){
                    hideEvaluateView();
                    ((MapAct)mContext).ll_bottomView.setVisibility(View.VISIBLE);
                    ((MapAct)mContext).iv_userIcon.setVisibility(View.VISIBLE);
                    ((MapAct)mContext).replace( ((MapAct)mContext).mapBottomDefaultFragment);
                    // Passes the original money string, not the parsed float, as payMoney.
                    Intent i=new Intent(mContext, PayCompleteActivtiy.class);
                    i.putExtra("payMoney",money);
                    mContext.startActivity(i);
                    // Dismissing also clears any pending ticks and unregisters the receiver
                    // through the dismiss listener.
                    PayOrderPopWindow.this.dismiss();
                }else{
                    Intent i=new Intent(mContext, PayStartActivity.class);
                    mContext.startActivity(i);
                }

            }
        });
    }

    /**
     * 隐藏评价
     */
    public void hideEvaluateView(){
        rl_evaluate.setVisibility(View.GONE);
    }

}
