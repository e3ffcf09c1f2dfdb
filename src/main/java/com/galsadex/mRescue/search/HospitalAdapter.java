/*
 * Binds a list of CpcEntity rows to list item views, showing each row's name, address, distance
 * and a small icon fetched through the image loader. A marker icon appears only on the first row,
 * and only when that entity is flagged default. The list is held by reference, so the owner
 * changes it and calls notifyDataSetChanged to redraw. Row views are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.galsadex.mRescue.search;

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

public class HospitalAdapter extends BaseAdapter{
	
    /**
     * Shared with the owning fragment rather than copied, so getCount and getView always read its
     * current contents.
     */
    private List<CpcEntity> mList; 
    private Context context;
    private LayoutInflater mInflater;
    private TextDialog mDialog;
    private DisplayImageOptions options;
    public HospitalAdapter(Context context, List<CpcEntity> mList){
	this.context = context;
	this.mList = mList;
	this.mInflater = LayoutInflater.from(context);
	// One options object serves every row. The same placeholder covers loading, an empty URI and a
	// failed load, and images are cached in memory and on disk so scrolling back does not fetch
	// them again.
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
	 public void setShowPhone(boolean isShowPhone){
 		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder mHolder;
		// A null convertView means no recycled row is available, so the holder is built once per
		// inflated view and then recovered from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_listview_cpc_aid, null);
			mHolder = new ViewHolder();
			mHolder.hospitalDefaultIcon = (ImageView)convertView.findViewById(R.id.hospital_default_icon);
			mHolder.hospitalIcon = (ImageView)convertView.findViewById(R.id.hospital_icon);
			mHolder.hospitalName = (TextView)convertView.findViewById(R.id.hospital_name);
			mHolder.hospitalAddress = (TextView)convertView.findViewById(R.id.hospital_address);
			mHolder.hospitalDistance = (TextView)convertView.findViewById(R.id.hospital_distance);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// Visibility is set on every branch because a recycled view keeps its last state. Only row
		// 0 with getIsDefault() equal to 1 shows the marker; a default entity at index 2 shows
		// nothing.
		if(position == 0){
			int isDefault = mList.get(position).getIsDefault();
			if(1==isDefault){
				mHolder.hospitalDefaultIcon.setVisibility(View.VISIBLE);

			}else{
				mHolder.hospitalDefaultIcon.setVisibility(View.GONE);
			}
		}else{
			mHolder.hospitalDefaultIcon.setVisibility(View.GONE);
		}
		
		mHolder.hospitalName.setText(mList.get(position).getName());
		mHolder.hospitalAddress.setText(mList.get(position).getAddress());
		mHolder.hospitalDistance.setText(mList.get(position).getDistance());
		// The small icon name is appended to a fixed query URL. A recycled image view gets the new
		// request, and the options show the placeholder until it loads.
		ImageLoader.getInstance().displayImage("http://img.clinic-app.example:2345/bqfjapp.aspx?method=getImage&imageName="+mList.get(position).getSmallIcon(),mHolder.hospitalIcon,options,null);

		return convertView;
	}
	
	
	 static private class ViewHolder {
		 public ImageView hospitalDefaultIcon;
		 public ImageView hospitalIcon;
		 public TextView hospitalName;
		 public TextView hospitalAddress;
		 public TextView hospitalDistance;
	 }
}
