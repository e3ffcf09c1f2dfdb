/*
 * Binds the caller's CpcEntity list to rows that show each entry's name and address, reusing rows
 * through a ViewHolder stored in the view tag. The list is held by reference, so changes the owner
 * makes appear after notifyDataSetChanged.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.imageloader.ImageLoader;
import com.galsadex.mRescue.widgets.TextDialog;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	
	private Context context;
	private List<CpcEntity> mList;
	private TextDialog mDialog;
	private ImageLoader mLoader;
	private LayoutInflater mInflater;
	
	public HospitalAdapter(Context context,List<CpcEntity> mList) {
		this.context = context;
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
		mLoader = new ImageLoader(context);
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
		// Returns the position as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Inflation and view lookup happen only for a new row; a recycled row brings its holder
		// back from the tag.
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.item_listview_hospital_archive, null);
			mHolder = new ViewHolder();
			mHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
			mHolder.hospitalAddress = (TextView) convertView.findViewById(R.id.hospital_address);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.hospitalName.setText(mList.get(position).getName());
		// Both text views are set on every bind, so a recycled row never keeps the previous
		// entry's values.
		mHolder.hospitalAddress.setText(mList.get(position).getAddress());
		return convertView;
	}
	
	private static class ViewHolder{
		TextView hospitalName;
		TextView hospitalAddress;
	}

}
