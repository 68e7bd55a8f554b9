package com.raltelio.dingdinglawyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预约时间选择: day (今天/明天/后天), hour and minute wheels.
 */
public class ChangeBirthDialog extends Dialog {
	/** The day is handed on as one of these literals: ReservationAct compares it with ==. */
	private static final String[] DAYS = { "今天", "明天", "后天" };
	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_myinfo_changebirth);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		final WheelView wv_hour = (WheelView) findViewById(R.id.wv_hour);
		final WheelView wv_mins = (WheelView) findViewById(R.id.wv_mins);
		wv_day.setViewAdapter(new TextWheelAdapter(context, Arrays.asList(DAYS)));
		wv_hour.setViewAdapter(new TextWheelAdapter(context, numbers(24, "时")));
		wv_mins.setViewAdapter(new TextWheelAdapter(context, numbers(60, "分")));
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBirthListener != null)
					onBirthListener.onClick(DAYS[wv_day.getCurrentItem()], wv_hour.getCurrentItem(), wv_mins.getCurrentItem());
				dismiss();
			}
		});
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static List<String> numbers(int count, String unit) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(i + unit);
		}
		return list;
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	public interface OnBirthListener {
		void onClick(String day, int hour, int mins);
	}
}
