package com.raltelio.dingdinglawyer.dialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.adpter.WheelViewAdapter;

import java.util.List;

/**
 * Wheel rows (item_birth_year) showing the given texts.
 */
class TextWheelAdapter implements WheelViewAdapter {
	private Context context;
	private List<String> items;

	TextWheelAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_birth_year, parent, false);
		((TextView) v.findViewById(R.id.tempValue)).setText(items.get(index));
		return v;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
