/*
 * Shows the accepted lawyer and the amount to prepay, with a payment countdown that cancels the
 * order when it runs out. onCreateView sets the call and exclusive progress, broadcasts
 * SET_CALL_LAWYER_PROGRESS and fills the views from OrderLawyerInfo and Order. It then starts the
 * countdown through setReTime(Order.reSecond). The pay button opens PayStartActivity and the
 * cancel button calls cancleOrder(1) on the hosting activity. onDestroyView clears pending
 * countdown messages and resets the call progress.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.CallLawyer;
import com.raltelio.dingdinglawyer.ExclusiveLawyer;
import com.raltelio.dingdinglawyer.PayStartActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.util.DateUtil;

public class CallLawyerFirstPayFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress values are set before the broadcast, so listeners read the new values.
        Order.callProgress = 3;
        Order.exclusiveProgress = 2;
        App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
        View v = inflater.inflate(R.layout.fragment_call_lawyer_first_pay, container, false);
        ViewUtil.scaleContentView((LinearLayout) v.findViewById(R.id.ll_scale));
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        tv_praise = (TextView) v.findViewById(R.id.tv_praise);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_workYear = (TextView) v.findViewById(R.id.tv_workYear);
        tv_orderCount = (TextView) v.findViewById(R.id.tv_orderCount);
        tv_credits = (TextView) v.findViewById(R.id.tv_credits);
        tv_num = (TextView) v.findViewById(R.id.tv_num);
        tv_reTime = (TextView) v.findViewById(R.id.tv_reTime);
        rb_lawyerEvaluation = (RatingBar) v.findViewById(R.id.rb_lawyerEvaluation);
        ImageUtil.loadImage(iv_head, OrderLawyerInfo.head);
        tv_praise.setText("好评率:" + OrderLawyerInfo.praise + "%");
        tv_name.setText(OrderLawyerInfo.name);
        tv_workYear.setText(OrderLawyerInfo.workYear + "年");
        tv_orderCount.setText(OrderLawyerInfo.orderCount + "单");
        tv_credits.setText(OrderLawyerInfo.credits + "");
        tv_num.setText("编号:" + OrderLawyerInfo.lawyerNO);
        rb_lawyerEvaluation.setRating(OrderLawyerInfo.starCount);

        tv_prePay = (TextView) v.findViewById(R.id.tv_prePay);
        // Send type 5 shows only the fee; other types add the bonus, and the bracketed term is
        // worked out on its own before it is joined to the text.
        if (Order.sendType == 5) {
            tv_prePay.setText(Order.payMoeny + "元");
        } else {
            tv_prePay.setText(Order.payMoeny + "元+心意" + Order.bonus + "元=" + (Order.bonus + Order.payMoeny) + "元");
        }
        v.findViewById(R.id.btn_payOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), PayStartActivity.class));
            }
        });
        v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is either CallLawyer or some other activity cast to ExclusiveLawyer;
                // both paths cancel with code 1.
                if (getActivity() instanceof CallLawyer) {
                    ((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
                } else {
                    ((ExclusiveLawyer) getActivity()).cancleOrder(1);
                }
            }
        });
        setReTime(Order.reSecond);
        return v;
    }

    /**
     * Remaining minutes and seconds between ticks; handleMessage changes them and redraws
     * tv_reTime from them.
     */
    int minute;
    int second;
    public Handler handler;

    public void setReTime(int sec) {
        // A non-positive start cancels with code 1 and zeroes Order.reSecond. The countdown below
        // is still set up, but not started.
        if (sec <= 0) {
            ((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
            Order.reSecond = 0;
        }
        // The string from DateUtil.parseTime is split on ':' into minutes first and seconds
        // second, so it must contain at least one colon.
        String[] times = DateUtil.parseTime(sec).split(":");
        second = Integer.parseInt(times[1]);
        minute = Integer.parseInt(times[0]);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message takes one second off and queues the next; at 0:00 it instead
                // cancels with code 2, zeroes Order.reSecond, shows a toast and queues nothing
                // more.
                if (minute == 0) {
                    if (second == 0) {
                        ((BaseOrderMangerActivity) getActivity()).cancleOrder(2);
                        Order.reSecond = 0;
                        Toast.show("支付时间超时，订单自动取消");
                    } else {
                        second--;
                        // Seconds below 10 get a leading zero, so 0:06 ticks to "00:05".
                        if (second >= 10) {
                            tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                        } else {
                            tv_reTime.setText("支付倒计时 0" + minute + ":0" + second);
                        }
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    // A minute boundary borrows 60 seconds: 3:00 becomes 2:59, and since second is
                    // then 59 it needs no zero padding.
                    if (second == 0) {
                        second = 59;
                        minute--;
                        if (minute >= 10) {
                            tv_reTime.setText("支付倒计时 " + minute + ":" + second);
                        } else {
                            tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                        }
                    } else {
                        second--;
                        if (second >= 10) {
                            // Minutes below 10 are padded as well: 12:07 ticks to "12:06", while
                            // 9:07 ticks to "09:06".
                            if (minute >= 10) {
                                tv_reTime.setText("支付倒计时 " + minute + ":" + second);
                            } else {
                                tv_reTime.setText("支付倒计时 0" + minute + ":" + second);
                            }
                        } else {
                            if (minute >= 10) {
                                tv_reTime.setText("支付倒计时 " + minute + ":0" + second);
                            } else {
                                tv_reTime.setText("支付倒计时 0" + minute + ":0" + second);
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
        // The first tick is queued 1000 ms ahead, so tv_reTime keeps its layout text for the first
        // second; nothing is queued when the start is not positive.
        if (sec > 0) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        Order.callProgress = 0;
        // Removing pending messages keeps the countdown from cancelling the order after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        App.sendMsg(new Intent(Action.SET_CALL_LAWYER_PROGRESS));
        super.onDestroyView();
    }

    private ImageView iv_head;
    TextView tv_name;
    TextView tv_praise;
    TextView tv_reTime;
    TextView tv_workYear;
    TextView tv_orderCount;
    TextView tv_credits;
    TextView tv_num;
    RatingBar rb_lawyerEvaluation;

    TextView tv_prePay;
    TextView tv_detail;
}
