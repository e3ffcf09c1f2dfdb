/*
 * Binds a list of CpcEntity hospitals to rows showing name, address, distance, an icon and, on the
 * first row only, a default badge. Rows are recycled: getView inflates the layout only when no
 * convertView is given and keeps the row's views in a ViewHolder stored as the view's tag. Icons
 * load through Universal Image Loader with one shared DisplayImageOptions that shows the same
 * placeholder while loading, for an empty URI and on failure, and caches images in memory and on
 * disk.
 */
package com.galsadex.mRescue.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.widgets.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CpcEntity> mList;
	private TextDialog mDialog;
	private DisplayImageOptions options;
	
	public HospitalAdapter(Context context,List<CpcEntity> mList) {
		this.context = context;
		// The list is kept by reference, not copied, so getCount and getView read the caller's
		// current contents.
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.picreviewre_fresh_bg)
		.showImageForEmptyUri(R.drawable.picreviewre_fresh_bg)
		.showImageOnFail(R.drawable.picreviewre_fresh_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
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
		// The position doubles as the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// A new row's views are looked up once and cached in the tag, so later reuse skips
		// findViewById.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_listview_hospital_reservation, null);
			mHolder = new ViewHolder();
			mHolder.hospitalDefaultIcon = (ImageView) convertView.findViewById(R.id.hospital_default_icon);
			mHolder.hospitalIcon = (ImageView) convertView.findViewById(R.id.hospital_icon);
			mHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
			mHolder.hospitalAddress = (TextView) convertView.findViewById(R.id.hospital_address);
			mHolder.hospitalDistance = (TextView) convertView.findViewById(R.id.hospital_distance);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Only the first row can show the badge, and only when its isDefault is 1; every other
		// case sets GONE so a recycled row that showed the badge does not keep it.
		if (position == 0) {
			int isDefault = mList.get(position).getIsDefault();
			if (1 == isDefault) {
				mHolder.hospitalDefaultIcon.setVisibility(View.VISIBLE);
			}else {
				mHolder.hospitalDefaultIcon.setVisibility(View.GONE);
			}
		}else {
			mHolder.hospitalDefaultIcon.setVisibility(View.GONE);
		}
		mHolder.hospitalName.setText(mList.get(position).getName());
		mHolder.hospitalAddress.setText(mList.get(position).getAddress());
		mHolder.hospitalDistance.setText(mList.get(position).getDistance());
		// The image address is built by appending the entity's small icon name as the image-name
		// query value.
		String rsUrl = "http://images.example:2345/bqfjapp.aspx?method=getImage&imageName="+mList.get(position).getSmallIcon();
		ImageLoader.getInstance().displayImage(rsUrl,mHolder.hospitalIcon, options);
		return convertView;
	}
	private static class ViewHolder{
		ImageView hospitalDefaultIcon;
		ImageView hospitalIcon;
		TextView hospitalName;
		TextView hospitalAddress;
		TextView hospitalDistance;
	}
}
