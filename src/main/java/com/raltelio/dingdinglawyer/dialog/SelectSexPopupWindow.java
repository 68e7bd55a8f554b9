/*
 * Bottom popup that lets the user pick "男" or "女" on a WheelView and passes the label to an
 * OnSexListener. Confirm reads the wheel's current index into the sex array, reports that label
 * when a listener exists, and closes the window. Cancel and a finger lift above the pop_layout
 * panel only close it. SexAdapter feeds the same array to the wheel, so the shown label and the
 * reported label come from the same index.
 */
package com.raltelio.dingdinglawyer.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.adpter.WheelViewAdapter;
import com.raltelio.dingdinglawyer.view.WheelView;

/**
 * 选择性别弹窗
 */
public class SelectSexPopupWindow extends PopupWindow {
    private TextView tv_cancel, tv_define;
    private View mMenuView;
    private Context context;
    private OnSexListener onSexListener;
    private WheelView wv_select;
    /**
     * Both the wheel rows and the confirmed value come from this array; index 0 is the wheel's
     * first row.
     */
    String[] sex = new String[]{"男", "女"};

    public void setSexListener(OnSexListener onSexListener) {
        this.onSexListener = onSexListener;
    }

    public SelectSexPopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_popupwindow, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_define = (TextView) mMenuView.findViewById(R.id.tv_define);
        wv_select = (WheelView) mMenuView.findViewById(R.id.wv_select);
        //取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //确定按钮
        tv_define.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With no listener set, the choice is lost, but the popup still dismisses.
                if (onSexListener != null)
                    onSexListener.onClick(sex[wv_select.getCurrentItem()]);
                dismiss();
            }
        });
        wv_select.setViewAdapter(new SexAdapter());
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AppTheme);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Panel top within the content view; anything above it is the translucent
                // background.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // The decision is made only on finger lift, so a press that starts on the panel
                // and ends above it also dismisses.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming from the down event onward is what lets this listener receive the
                // matching up event.
                return true;
            }
        });

    }

    public interface OnSexListener {
        public void onClick(String sex);
    }

    /**
     * @Title: SexAdapter
     * @Description:性别适配器
     */
    private class SexAdapter implements WheelViewAdapter {

        public SexAdapter() {
        }

        @Override
        public int getItemsCount() {

            // Two items, matching the array length.
            return sex.length;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            mView view;
            // A fresh row stores a holder in its tag, and a recycled row reuses that holder
            // instead of searching for the text view again.
            if (convertView == null) {
                view = new mView();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_birth_year, parent, false);
                view.tempValue = (TextView) convertView.findViewById(R.id.tempValue);
                convertView.setTag(view);
            } else {
                view = (mView) convertView.getTag();
            }

            view.tempValue.setText(sex[index]);
            return convertView;
        }

        class mView {
            private TextView tempValue;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // Empty wheel positions get no view.
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }
}
