package com.raltelio.dingdinglawyer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.view.OnWheelChangedListener;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市区选择. The server's citys array (may be null) reads
 * [{"name":"福建省","city":[{"name":"福州市","area":["鼓楼区",…]},…]},…].
 */
public class SelectAreaPopupWindow extends PopupWindow {
	private Context context;
	private JSONArray provinces, citys;
	private List<String> provinceNames, cityNames, districtNames;
	private WheelView wv_province, wv_city, wv_district;
	private OnPopClickListener onPopClickListener;

	public SelectAreaPopupWindow(Activity context, JSONArray areas) {
		super(context);
		this.context = context;
		provinces = areas;
		final View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_selector_area, null);
		wv_province = (WheelView) mMenuView.findViewById(R.id.id_province);
		wv_city = (WheelView) mMenuView.findViewById(R.id.id_city);
		wv_district = (WheelView) mMenuView.findViewById(R.id.id_district);
		provinceNames = names(provinces);
		wv_province.setViewAdapter(new TextWheelAdapter(context, provinceNames));
		setCitys();
		wv_province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setCitys();
			}
		});
		wv_city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDistricts();
			}
		});
		mMenuView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mMenuView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPopClickListener != null)
					onPopClickListener.onClick(pick(provinceNames, wv_province), pick(cityNames, wv_city),
							pick(districtNames, wv_district));
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点击选择框以外的地方关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < mMenuView.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}

	private void setCitys() {
		citys = children(provinces, wv_province, "city");
		cityNames = names(citys);
		wv_city.setViewAdapter(new TextWheelAdapter(context, cityNames));
		setDistricts();
	}

	private void setDistricts() {
		districtNames = names(children(citys, wv_city, "area"));
		wv_district.setViewAdapter(new TextWheelAdapter(context, districtNames));
	}

	private static JSONArray children(JSONArray array, WheelView wheel, String key) {
		JSONObject item = array == null ? null : array.optJSONObject(wheel.getCurrentItem());
		return item == null ? null : item.optJSONArray(key);
	}

	private static List<String> names(JSONArray array) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			names.add(item != null ? item.optString("name") : array.optString(i));
		}
		return names;
	}

	private static String pick(List<String> names, WheelView wheel) {
		return names.isEmpty() ? "" : names.get(wheel.getCurrentItem());
	}

	public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
		this.onPopClickListener = onPopClickListener;
	}

	public interface OnPopClickListener {
		void onClick(String provinceName, String cityName, String districtName);
	}
}
