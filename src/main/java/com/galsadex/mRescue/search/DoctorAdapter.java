/*
 * Binds DoctorEntity items to rows of item_listview_doctor_aid. Each row shows the doctor's name
 * and getCpcName text, plus an icon that Universal Image Loader fetches asynchronously from a
 * server address built from getIcon. The adapter keeps the caller's list by reference, so
 * DoctorFragment changes that list in place and then calls notifyDataSetChanged. Rows are recycled
 * through a ViewHolder stored in each view's tag.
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
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.widgets.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Description: 医生适配器<br>
 */
public class DoctorAdapter extends BaseAdapter {
    private boolean isShowPhone = false;
    private LayoutInflater mInflater;
    private List<DoctorEntity> mList;
    private TextDialog mDialog;
    private Context context;
    /**
     * Shared display options: one placeholder drawable for loading, empty and failed states, with
     * memory and disk caching and EXIF orientation taken into account.
     */
    private DisplayImageOptions options;

    public DoctorAdapter(Context context, List<DoctorEntity> data) {
        this.context = context;
        this.mList = data;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.picreviewre_fresh_bg)
                .showImageForEmptyUri(R.drawable.picreviewre_fresh_bg)
                .showImageOnFail(R.drawable.picreviewre_fresh_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Stores the flag; DoctorFragment sets it from the fromTag carried by a search broadcast.
     */
    public void setShowPhone(boolean isShowPhone) {
        this.isShowPhone = isShowPhone;
    }

    @Override
    public int getCount() {
        // Reads the shared list's current size, so the row count follows any in-place changes
        // after notifyDataSetChanged.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is cleared or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A new row is inflated only when there is no recycled view to reuse; reused views get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_doctor_aid, null);
            mHolder = new ViewHolder();
            mHolder.doctorDefaultIcon = (ImageView) convertView.findViewById(R.id.doctor_default_icon);
            mHolder.doctorIcon = (ImageView) convertView.findViewById(R.id.res_doctor_icon);
            mHolder.doctorName = (TextView) convertView.findViewById(R.id.res_doctor_name);
            mHolder.doctorHospital = (TextView) convertView.findViewById(R.id.res_doctor_hospital);
            convertView.setTag(mHolder);
        } else {
            mHolder = (DoctorAdapter.ViewHolder) convertView.getTag();
        }
        // only the first entry may be marked as the default doctor
        if(position == 0){
              // A value of 1 shows the badge; any other value hides it.
              int isDefault = mList.get(position).getIsDefault();
            if(1 == isDefault){
                 mHolder.doctorDefaultIcon.setVisibility(View.VISIBLE);
            }else {
                mHolder.doctorDefaultIcon.setVisibility(View.GONE);
            }

        }else {
            // The badge must be hidden explicitly because a recycled view may come from position 0
            // with the badge still visible.
            mHolder.doctorDefaultIcon.setVisibility(View.GONE);
        }
        mHolder.doctorName.setText(mList.get(position).getName());
        mHolder.doctorHospital.setText(mList.get(position).getCpcName());
        // ImageLoader must have been initialised with a configuration before this call. It also
        // drops any earlier pending load for the same ImageView, so a recycled row does not show a
        // previous row's picture.
        ImageLoader.getInstance().displayImage(
                "http://mgr.example:2345/bqfjapp.aspx?method=getImage&imageName=" + mList.get(position).getIcon(),
                mHolder.doctorIcon, options, null);
        return convertView;
    }

    private static class ViewHolder {
        ImageView doctorDefaultIcon;
        ImageView doctorIcon;
        TextView doctorName;
        TextView doctorHospital;
    }
}
