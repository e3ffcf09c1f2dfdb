/*
 * Backs a list view with DepartmentEntity objects: each row is inflated from
 * item_listview_department, or recycled, and shows one department's name.
 */
package com.galsadex.mRescue.reservation;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.R;

/**
 * One row per department, showing its name.
 */
public class DepartmentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference. Changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<DepartmentEntity> mList;

	public DepartmentAdapter(Context context, List<DepartmentEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to the
		// department.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip inflation. The cast below treats the row's root view itself as a
			// TextView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_department, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getName());
		return convertView;
	}
}
