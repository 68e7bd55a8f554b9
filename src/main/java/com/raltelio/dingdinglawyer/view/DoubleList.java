/*
 * The same two-column province and city picker, but the provinces and their cities come from the
 * caller instead of a database, with an optional background drawable. init maps each province
 * index to its cities and wires the province list. setDefaultSelect chooses the starting province
 * and creates the city adapter that the province click handler notifies, so it must run before a
 * province is tapped. A city click passes both ids and names to OnSelectListener.
 */
package com.raltelio.dingdinglawyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.adpter.CityAdapter;
import com.raltelio.dingdinglawyer.adpter.ProvinceAdapter;
import com.raltelio.dingdinglawyer.bean.City;
import com.raltelio.dingdinglawyer.bean.Province;

import java.util.ArrayList;
import java.util.LinkedList;

public class DoubleList extends LinearLayout {
	private ListView childListView;
	private ListView groupListView;
	private ProvinceAdapter groupListViewAdapter;
	private CityAdapter childListViewAdapter;
	private String mProvince = "";
	private ArrayList<Province> groups = new ArrayList<Province>();
	private LinkedList<City> childrenItem = new LinkedList<City>();
	private SparseArray<LinkedList<City>> children = new SparseArray<LinkedList<City>>();
	private OnSelectListener mOnSelectListener;
	private Context ctx;
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private String mCity;
	/**
	 * A value of 0 means no background is applied. init reads this field, so the constructors set
	 * it before calling init.
	 */
	int backgroundResource;

	public void setOnSelectListener(final OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * This constructor, used for XML inflation, does not call init, so it builds no lists or
	 * adapters and groups stays empty.
	 */
	public DoubleList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Leaves backgroundResource at 0, so no background is set on this view.
	 */
	public DoubleList(Context context, ArrayList<Province> groups) {
		super(context);
		this.groups = groups;
		init(context);
	}

	public DoubleList(Context context, ArrayList<Province> groups,
			int backgroundResource) {
		super(context);
		this.groups = groups;
		this.backgroundResource = backgroundResource;
		init(context);
	}

	private void init(Context context) {
		ctx = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.area_choose_pop, this, true);

		groupListView = (ListView) findViewById(R.id.listView);
		childListView = (ListView) findViewById(R.id.listView2);
		if (backgroundResource != 0) {
			setBackgroundResource(backgroundResource);
		}

		// Keys 0..n-1 follow the province order, so children.size() equals the province count
		// checked in the click handler.
		for (int i = 0; i < groups.size(); i++) {
			children.put(i, groups.get(i).getCitys());
		}

		groupListViewAdapter = new ProvinceAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);

		groupListViewAdapter.setTextSize(17);
		// 初始时区域listview中的第一个item处于选中状态
		groupListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		groupListView.setAdapter(groupListViewAdapter);
		groupListViewAdapter
				.setOnItemClickListener(new ProvinceAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						tEaraPosition = position;
						mProvince = groups.get(position).getName();
						if (position < children.size()) {
							childrenItem.clear();
							// Replaces the shown cities in place before notifying the city
							// adapter.
							childrenItem.addAll(children.get(position));
							childListViewAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * defaultGroupPos0初始选中区域组位置
	 */
	public void setDefaultSelect(final int groupPos0) {
		// 初始选中区域
		groupListView.setSelection(groupPos0);
		groupListViewAdapter.setSelectedPosition(groupPos0);
		tEaraPosition = groupPos0;
		// 初始化板块数据
		mProvince = groups.get(groupPos0).getName();
		// Appends the starting province's cities. groupPos0 must index groups, because its name is
		// read before this check.
		if (groupPos0 < children.size()) {
			childrenItem.addAll(children.get(groupPos0));
		}

		childListViewAdapter = new CityAdapter(ctx, childrenItem);

		childListViewAdapter.setTextSize(15);
		childListView.setAdapter(childListViewAdapter);
		// 监听板块listview的item事件
		childListViewAdapter
				.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						mCity = childrenItem.get(position).getName();
						// Without a listener, the click only records the city name.
						if (mOnSelectListener != null)
							mOnSelectListener.getValue(
									groups.get(tEaraPosition).getId(),
									mProvince,
									childrenItem.get(position).getId(), mCity);
					}
				});
	}

	public interface OnSelectListener {

		/**
		 * key and key2 carry the province and city ids; eara and block carry their names.
		 */
		public void getValue(int key, String eara, int key2, String block);

	}
}
