/*
 * Binds doctor entries to list rows that show a name, a hospital and an icon loaded from the
 * network; a default marker appears only on the first row and only when that entry is flagged. The
 * constructor keeps the caller's list as given and builds one set of image options. The images are
 * cached in memory and on disk, with one placeholder used while loading, for an empty address and
 * on failure. getView reuses rows through a ViewHolder kept in each view's tag.
 */
package com.galsadex.mRescue.aid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.widgets.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class DoctorAdapter extends BaseAdapter{
	
    private Context context;
    /**
     * The caller's list is used directly, so changes to it appear only after notifyDataSetChanged.
     */
    private List<DoctorEntity> mList;

	private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private TextDialog mDialog;

	public DoctorAdapter(Context context, List<DoctorEntity> mList) {
		//加载listview中的图片显示 
	    //imageloader配置参数
	    this.context = context;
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
		// The position also serves as the id, so an entry's id changes whenever the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_doctor_aid, null);
			mHolder = new ViewHolder();
			mHolder.doctorDefaultIcon = (ImageView) convertView.findViewById(R.id.doctor_default_icon);
			mHolder.doctorIcon = (ImageView) convertView.findViewById(R.id.res_doctor_icon);
			mHolder.doctorName = (TextView) convertView.findViewById(R.id.res_doctor_name);
			mHolder.doctorHospital = (TextView) convertView.findViewById(R.id.res_doctor_hospital);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The default flag is read only at position 0, and every other row hides the marker. Rows
		// are recycled, so each branch sets the visibility explicitly, or a reused row could keep
		// a marker from another entry.
		if(position == 0){
			int isDefault = mList.get(position).getIsDefault();
			if (1 == isDefault) {
				mHolder.doctorDefaultIcon.setVisibility(View.VISIBLE);
			}else{
				mHolder.doctorDefaultIcon.setVisibility(View.GONE);
			}
		}else{
			mHolder.doctorDefaultIcon.setVisibility(View.GONE);
		}
		
		mHolder.doctorName.setText(mList.get(position).getName());
		mHolder.doctorHospital.setText(mList.get(position).getCpcName());
		// The entry's icon name is appended to a fixed image request address. The placeholder from
		// the options shows while the image loads or if it fails.
		ImageLoader.getInstance().displayImage("http://img.example:2345/app.aspx?method=getImage&imageName=" + mList.get(position).getIcon(), mHolder.doctorIcon, options, null);
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView doctorDefaultIcon;
		ImageView doctorIcon;
		TextView doctorName;
		TextView doctorHospital;
		ImageView doctorPhone;
	}
}
