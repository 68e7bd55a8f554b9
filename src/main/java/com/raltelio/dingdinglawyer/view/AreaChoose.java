/*
 * Two-column province and city picker: the left list shows every province read from the local
 * database, and the right list shows the cities of the chosen province. init loads the provinces,
 * maps each list index to that province's cities, and wires the province list. setDefaultSelect
 * picks the starting province and creates the city adapter. The province click handler later
 * notifies that adapter, so setDefaultSelect has to be called before a province is tapped. Tapping
 * a city passes both ids and names to the registered OnSelectListener.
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
import com.raltelio.dingdinglawyer.db.DBManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class AreaChoose extends LinearLayout {
	private ListView plateListView; // 板块listview
	private ListView regionListView; // 区域listview
	private ProvinceAdapter earaListViewAdapter; // 所有省
	private CityAdapter plateListViewAdapter; // 市
	private String mProvince = "";
	private ArrayList<Province> groups = new ArrayList<Province>();
	/**
	 * Holds the cities currently shown in the right list; its contents are replaced in place on
	 * each province change.
	 */
	private LinkedList<City> childrenItem = new LinkedList<City>();
	/**
	 * Keyed by province index 0..n-1, so its size equals the number of provinces.
	 */
	private SparseArray<LinkedList<City>> children = new SparseArray<LinkedList<City>>();
	private OnSelectListener mOnSelectListener;
	private Context ctx;
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private String mCity;

	public void setOnSelectListener(
			final OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public AreaChoose(Context context) {
		super(context);
		init(context);
	}

	public AreaChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ctx = context;
		// 获取区域 板块数据，分别存入各集合
		DBManager mDBManager = new DBManager(context);
		groups = mDBManager.queryAllProvinceAndCity();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.area_choose_pop, this, true);

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));
		for (int i = 0; i < groups.size(); i++) {
			children.put(i, groups.get(i).getCitys());
		}

		earaListViewAdapter = new ProvinceAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);

		earaListViewAdapter.setTextSize(17);
		// 初始时区域listview中的第一个item处于选中状态
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter
				.setOnItemClickListener(new ProvinceAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Records the province index so that a later city click reports this
						// province's id.
						tEaraPosition = position;
						mProvince = groups.get(position).getName();
						// Clears and then refills the shown cities before notifying, so the right
						// list holds only the new province's cities.
						if (position < children.size()) {
							childrenItem.clear();
							childrenItem.addAll(children.get(position));
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * defaultGroupPos0初始选中区域组位置
	 */
	public void setDefaultSelect(final int groupPos0) {
		// 初始选中区域
		regionListView.setSelection(groupPos0);
		earaListViewAdapter.setSelectedPosition(groupPos0);
		tEaraPosition = groupPos0;
		// 初始化板块数据
		mProvince = groups.get(groupPos0).getName();
		// Appends the starting province's cities to the shown list. groupPos0 must be a valid
		// index into groups, because the province name is read before this check.
		if (groupPos0 < children.size()) {
			childrenItem.addAll(children.get(groupPos0));
		}

		plateListViewAdapter = new CityAdapter(ctx, childrenItem);

		plateListViewAdapter.setTextSize(15);
		plateListView.setAdapter(plateListViewAdapter);
		// 监听板块listview的item事件
		plateListViewAdapter
				.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						mCity = childrenItem.get(position).getName();
						// With no listener set, the click only records the city name.
						if (mOnSelectListener != null)
							mOnSelectListener.getValue(
									groups.get(tEaraPosition).getId(),
									mProvince,
									childrenItem.get(position).getId(), mCity);
					}
				});

	}

	/**
	 * Receives the database ids and display names of the chosen province and city.
	 */
	public interface OnSelectListener {

		public void getValue(int provinceCode, String province, int cityCode,
				String city);

	}
}
