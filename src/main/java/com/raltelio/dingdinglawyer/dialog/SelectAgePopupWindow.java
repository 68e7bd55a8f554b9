/*
 * Bottom popup that lets the user pick one of five age-bracket labels on a WheelView and hands the
 * chosen label to an OnAgeListener. The confirm button reads the wheel's current index into the
 * age array, reports that label if a listener is set, and closes the window. The cancel button and
 * a finger lift above the pop_layout panel only close it. AgeAdapter feeds the same array to the
 * wheel, so the shown item and the reported label come from the same entry.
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

public class SelectAgePopupWindow extends PopupWindow {
    private TextView tv_cancel, tv_define;
    private View mMenuView;
    private Context context;
    private OnAgeListener onAgeListener;
    private WheelView wv_select;
    /**
     * The wheel rows and the value sent to the listener are both read from this array, so
     * reordering it changes both together.
     */
    String[] age = new String[]{"90后","80后","70后","60后","50后"};

    public void setAgeListener(OnAgeListener onAgeListener) {
        this.onAgeListener = onAgeListener;
    }

    public SelectAgePopupWindow(Activity context) {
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
                // With no listener set, the selection is dropped, but the window still closes.
                if (onAgeListener != null)
                    onAgeListener.onClick(age[wv_select.getCurrentItem()]);
                dismiss();
            }
        });
        wv_select.setViewAdapter(new AgeAdapter());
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

                // Top edge of the panel inside the content view; touches above it land on the
                // dimmed area.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Only the finger lift is checked, so a drag that ends above the panel also closes
                // the window.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true keeps the root consuming the touch from its down event, so the
                // later up event is delivered here.
                return true;
            }
        });

    }

    public interface OnAgeListener {
        public void onClick(String age);
    }

    /**
     * @Title: AgeAdapter
     * @Description:年龄适配器
     */
    private class AgeAdapter implements WheelViewAdapter {

        public AgeAdapter() {

        }

        @Override
        public int getItemsCount() {

            // The wheel's item count follows the array, five entries here.
            return age.length;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            mView view;
            // Rows are recycled: a new row gets a holder stored as its tag, and a reused row reads
            // that holder back to skip the view lookup.
            if (convertView == null) {
                view = new mView();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_birth_year, parent, false);
                view.tempValue = (TextView) convertView.findViewById(R.id.tempValue);
                convertView.setTag(view);
            } else {
                view = (mView) convertView.getTag();
            }

            view.tempValue.setText(age[index]);
            return convertView;
        }

        class mView {
            private TextView tempValue;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // No placeholder view is supplied for empty wheel positions.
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
