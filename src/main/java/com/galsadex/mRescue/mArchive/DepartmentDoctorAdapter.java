/*
 * Binds the caller's DoctorEntity list to rows that show each doctor's name, cpc name and an icon
 * that ImageLoader fetches from a fixed image service address. Rows are reused through a
 * ViewHolder kept in the view tag. Because the list is held by reference, changes the owner makes
 * appear after notifyDataSetChanged.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.imageloader.ImageLoader;
import com.galsadex.mRescue.widgets.TextDialog;

import java.util.List;

public class DepartmentDoctorAdapter extends BaseAdapter {
	
	private Context context;
	private List<DoctorEntity> mList;
	private TextDialog mDialog;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	
	public DepartmentDoctorAdapter(Context context,List<DoctorEntity> mList) {
		this.context = context;
		this.mList = mList;
		imageLoader = new ImageLoader(context);
		mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A layout is inflated and its views looked up only when no recycled row is offered;
		// otherwise the holder comes back from the tag.
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.item_listview_department_doctor, null);
			mHolder = new ViewHolder();
			mHolder.doctorIcon = (ImageView) convertView.findViewById(R.id.department_doctor_icon);
			mHolder.doctorName = (TextView) convertView.findViewById(R.id.department_doctor_name);
			mHolder.doctorHospital = (TextView) convertView.findViewById(R.id.department_doctor_hospital);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.doctorName.setText(mList.get(position).getName());
		mHolder.doctorHospital.setText(mList.get(position).getCpcName());
		// The entity's icon name is appended unchanged to the query string.
		imageLoader.DisplayImage("http://images.example:2345/bqfjapp.aspx?method=getImage&imageName="+mList.get(position).getIcon(), mHolder.doctorIcon);
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView doctorIcon;
		TextView doctorName;
		TextView doctorHospital;
	}

}
