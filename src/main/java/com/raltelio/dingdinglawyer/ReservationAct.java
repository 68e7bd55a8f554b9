/*
 * Booking screen that gathers a consultation type, a side and a time, shows a map fragment, and
 * opens ReservationGrapAct once an order is sent. onCreate copies the shared User and Order fields
 * it will overwrite, and onDestroy writes them back. The static globals are therefore restored for
 * whoever opened this screen, apart from the ones this screen sets itself. The three input fields
 * open child screens or a time dialog. Results come back through onActivityResult under request
 * codes 0, 1 and 2, and each writes into Order or User. A receiver registered in init either
 * offers to resend the order or closes the screen.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.dialog.ClickListener;

import com.amap.api.maps.model.LatLng;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.dialog.ChangeBirthDialog;
import com.raltelio.dingdinglawyer.fragment.MapCallLaywerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 预约律师页面
 */
public class ReservationAct extends BaseOrderMangerActivity implements View.OnClickListener {

    /**
     * Registered on the app's message manager in init and removed in onDestroy.
     */
    private MsgReceiver msgReceiver;
    //咨询时间、位置、咨询类型输入框
    public EditText et_time, et_side, et_consulting;
    //城市
    private TextView tv_city;
    //定位的经纬度
    private LatLng latLng;
    /**
     * Copies of Order's consulting fields, taken in onCreate and written back in onDestroy.
     * ReservationConsultingAct changes the live Order fields in the meantime.
     */
    private String counselChildName;
    private String counselGroupId;
    private String counselChildId;
    //正侧面
    private String snippet;
    //MapCall Fragment对象
    private MapCallLaywerFragment mCallLaywerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约律师");
        // Take the snapshot before the resets below, because the child screens and the time picker
        // overwrite these same statics while this screen is open.
        latLng = User.latLng;
        counselChildName = Order.counselChildName;
        counselGroupId = Order.counselGroupId;
        counselChildId = Order.counselChildId;
        snippet = User.snippet;
        // User.snippet is cleared only after it is saved. The saved copy is still sent to the side
        // screen as the "snippet" extra.
        User.snippet = "";
        // Reservation defaults: reservationTime stays "0" until a time is picked, and
        // counselGroupId stays "-1" until a consulting type is chosen.
        Order.sendType = 6;
        Order.reservationTime = "0";
        Order.counselGroupId = "-1";
        init();
    }

    /**
     * 重写父类方法，取消订单方法
     *
     * @param isWaitTimeOut 是否等待超时
     */
    @Override
    public void onCancleOrdered(boolean isWaitTimeOut) {

    }

    /**
     * 重写父类方法，发送订单成功
     */
    @Override
    public void onSendOrdered() {
        // Request code 2 routes the grab screen's result to onActivityResult. ReservationGrapAct
        // returns RESULT_OK when it is cancelled on a wait timeout.
        startActivityForResult(new Intent(this, ReservationGrapAct.class), 2);
    }

    //初始化页面，并且注册广播
    @SuppressLint("InflateParams")
    private void init() {
        //返回键，点击事件
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first pops a stacked fragment and closes the screen only when the back
                // stack is empty; onKeyDown applies the same rule to the hardware key.
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackCount > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        //控件初始化
        et_time = (EditText) findViewById(R.id.et_time);
        et_side = (EditText) findViewById(R.id.et_side);
        et_consulting = (EditText) findViewById(R.id.et_consulting);

        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setText(User.province);
        //设置控件是否可以被点击
        et_time.setClickable(true);
        et_side.setClickable(true);
        et_consulting.setClickable(true);
        // 设置事件监听器
        et_consulting.setOnClickListener(this);
        et_side.setOnClickListener(this);
        et_time.setOnClickListener(this);
        // Map Fragment
        mCallLaywerFragment = new MapCallLaywerFragment();
        replace(mCallLaywerFragment);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // CANCLE_ON_ORDER_WAIT_TIME_OUT leads to a resend prompt, and the other three actions end
        // this screen (see MsgReceiver).
        intentFilter.addAction(Action.CANCLE_ON_ORDER_WAIT_TIME_OUT);
        intentFilter.addAction(Action.ON_RESERVATION_GRAB);
        intentFilter.addAction(Action.ON_START_SERVER);
        intentFilter.addAction(Action.SET_FIRST_PAY_SUCCESS);
        msgReceiver = new MsgReceiver();
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);

        // Province and city ids are resolved only while Order.provinceId is null. The city name is
        // looked up in the local database, and a fixed pair is used when the lookup returns null.
        if (Order.provinceId == null) {
            DBManager dbManager = new DBManager(this);
            String regionalId = dbManager.queryIdByCityNmae(User.city);
            if (regionalId == null) {
                regionalId = "13;115";
            }
            // The id string has the form "province;city"; for example, "13;115" splits into
            // provinceId "13" and cityId "115".
            String[] regionalIds = regionalId.split(";");
            Order.provinceId = regionalIds[0];
            Order.cityId = regionalIds[1];
        }
    }


    /**
     * 广播接受接收器
     */
    public class MsgReceiver extends BroadcastReceiver {
        /**
         * For the timeout action, shows a two-button dialog whose confirm button calls sendOrder
         * again. Every other action finishes the screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断广播类型
            if (intent.getAction() == Action.CANCLE_ON_ORDER_WAIT_TIME_OUT) {
                //不能接受订单时执行，调用对话框
                getDialog().showCancleAndSure("提示信息", "长时间没有律师接单,是否重新发送订单", "否", "是")
                        .setOnClickView(R.id.btn_sure, new ClickListener() {//设置点击事件
                            @Override
                            public void onClick(View view) {
                                sendOrder();//发送订单
                            }
                        });
            } else {
                finish();
            }
        }
    }

    /**
     * 该方法是startActivityForResult返回数据方法
     *
     * @param requestCode 请求码
     * @param resultCode  返回值
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //判断返回值是否为OK
        if (resultCode == Activity.RESULT_OK) {
            //requestCode = 0 为律师咨询方面
            if (requestCode == 0) {
                //赋值为咨询类型
                et_consulting.setText(Order.counselChildName);
            }
            //requestCode = 1 为正侧面咨询
            if (requestCode == 1) {
                //赋值为正侧面咨询
                et_side.setText(User.snippet);
            }
            // Code 2 comes back from the grab screen, which sets RESULT_OK on a wait timeout, so
            // the same resend prompt as the broadcast is shown.
            if (requestCode == 2) {
                //接受订单等待时间超时
                getDialog().showCancleAndSure("提示信息", "长时间没有律师接单,是否重新发送订单", "否", "是")
                        .setOnClickView(R.id.btn_sure, new ClickListener() {//设置点击事件
                            @Override
                            public void onClick(View view) {
                                sendOrder();//发送订单
                            }
                        });
            }
        }
    }

    /**
     * 点击监听接口
     */
    @Override
    public void onClick(View v) {
        // Codes 0 and 1 start activities whose results arrive in onActivityResult. The time field
        // instead uses a dialog whose listener writes Order.reservationTime directly.
        switch (v.getId()) {
            case R.id.et_consulting://律师咨询方面
                Intent intent_cons = new Intent(ReservationAct.this, ReservationConsultingAct.class);
                startActivityForResult(intent_cons, 0);
                break;
            case R.id.et_side://正侧面方向
                Intent intent = new Intent(ReservationAct.this, ReservationQuerySideAct.class);
                // The side screen receives the snippet saved in onCreate, not the current
                // User.snippet, which was cleared.
                intent.putExtra("snippet", snippet);
                startActivityForResult(intent, 1);
                break;
            case R.id.et_time://咨询时间选择
                ChangeBirthDialog dialog = new ChangeBirthDialog(ReservationAct.this);
                dialog.show();
                dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
                    //点击咨询时间，调用监听事件
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(String dayText, int hour, int mins) {
                        // sdf1 parses the compact string built below and sdf2 re-emits it in the
                        // stored form; for example, a string ending in "090500" becomes one ending
                        // in "09:05:00".
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // The chosen day: the Calendar moves on one or two days, and month and year
                        // roll over with it.
                        Calendar calendar = Calendar.getInstance(Locale.CHINA);
                        calendar.add(Calendar.DATE, dayText == "明天" ? 1 : dayText == "后天" ? 2 : 0);
                        String year = String.valueOf(calendar.get(Calendar.YEAR));
                        // Month and day are padded to two digits, e.g. Calendar month index 0
                        // becomes "01" and day 7 becomes "07".
                        String month = calendar.get(Calendar.MONTH) + 1 < 10 ? "0"
                                + String.valueOf(calendar.get(Calendar.MONTH) + 1) : String
                                .valueOf(calendar.get(Calendar.MONTH) + 1);
                        String day = calendar.get(Calendar.DATE) < 10 ? "0"
                                + String.valueOf(calendar.get(Calendar.DATE)) : String.valueOf(calendar
                                .get(Calendar.DATE));
                        // The visible text uses an unpadded hour and minute, e.g. hour 9 and mins
                        // 5 show as 9时5分. Only the stored time is padded.
                        et_time.setText(year + "年" + month + "月" + day + "日" + hour + "时" + mins + "分");
                        // Hour and minute are padded to the compact pattern, e.g. hour 9 and mins 5
                        // make the tail "090500".
                        String timeFormat = String.format(Locale.CHINA, "%1$tY%1$tm%1$td%2$02d%3$02d00", calendar, hour, mins);
                        // On a ParseException, Order.reservationTime keeps its previous value,
                        // which is "0" if no time was picked earlier.
                        Date dt;
                        try {
                            dt = sdf1.parse(timeFormat);
                            String time = sdf2.format(dt);
                            Order.reservationTime = time;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the receiver is removed and the values saved in onCreate are
        // written back. Order.reservationTime, sendType and the region ids are not restored and
        // keep what this screen set.
        super.onDestroy();
        //删除广播
        App.getMsgManager().unregisterReceiver(msgReceiver);
        //设置用户对象信息
        User.latLng = latLng;
        User.snippet = snippet;
        //订单详细信息
        Order.counselChildName = counselChildName;
        Order.counselGroupId = counselGroupId;
        Order.counselChildId = counselChildId;
    }

    /**
     * 重写虚拟键盘点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, returns true and applies the same back-stack rule as the toolbar
        // button. Any other key returns false without calling super.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } else {
            flag = false;
        }
        return flag;
    }

}
