/*
 * Binds DoctorEntity items into item_listview_doctor_reservation rows with the same ViewHolder
 * reuse and first-row default badge as DepartmentDoctorAdapter. The second line shows getCpcName
 * instead of getLevel. Images load through the Universal Image Loader singleton, using display
 * options built once in the constructor and shared by every row. The caller's list is kept by
 * reference, so notifyDataSetChanged after changing it is enough to redraw.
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
import com.galsadex.mRescue.aid.DoctorEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class DoctorAdapter extends BaseAdapter
{

    /** 上下文 **/
    private Context context;

    /**
     * 填充器
     */
    private LayoutInflater mInflater;

    /**
     * 数据源
     */
    private List<DoctorEntity> mList;

    /**
     * 设置图片参数
     */
    private DisplayImageOptions options;

    public DoctorAdapter(Context context, List<DoctorEntity> mList)
    {
        this.context = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
        // One placeholder drawable covers the loading, empty-URI and failure states. Caching in
        // memory and on disk lets a scrolled-back row reuse the bitmap instead of downloading it
        // again, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.picreviewre_fresh_bg)
                .showImageForEmptyUri(R.drawable.picreviewre_fresh_bg)
                .showImageOnFail(R.drawable.picreviewre_fresh_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount()

    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so they are only stable while the list order does not change.
        return position;
    }

    static private class ViewHolder
    {
        ImageView doctorDefaultIcon;

        ImageView doctorIcon;

        TextView doctorName;

        TextView doctorHospital;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder mHolder;
        if (convertView == null)
        {
            // Inflates only when nothing is recycled. The holder, kept in the tag, saves the four
            // lookups on reuse.
            convertView = mInflater.inflate(R.layout.item_listview_doctor_reservation, null);
            mHolder = new ViewHolder();
            mHolder.doctorDefaultIcon = (ImageView) convertView.findViewById(R.id.doctor_default_icon);
            mHolder.doctorIcon = (ImageView) convertView.findViewById(R.id.res_doctor_icon);
            mHolder.doctorName = (TextView) convertView.findViewById(R.id.res_doctor_name);
            mHolder.doctorHospital = (TextView) convertView.findViewById(R.id.res_doctor_hospital);
            convertView.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The badge can show only on the first row and only when isDefault is 1. Every other row
        // clears it, because recycled views may carry a visible badge.
        if (position == 0)
        {
            int isDefault = mList.get(position).getIsDefault();
            if (1 == isDefault)
            {
                mHolder.doctorDefaultIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                mHolder.doctorDefaultIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            mHolder.doctorDefaultIcon.setVisibility(View.GONE);
        }
        mHolder.doctorName.setText(mList.get(position).getName());
        mHolder.doctorHospital.setText(mList.get(position).getCpcName());
        // The image name from the entity is appended as the imageName query value of the fixed
        // image endpoint.
        String url = "http://mgr.images.example:2345/bqfjapp.aspx?method=getImage&imageName="
                + mList.get(position).getIcon();
        // The singleton must have been given a configuration before the first call, or the library
        // rejects it. The options supply placeholders and caching for this row.
        ImageLoader.getInstance().displayImage(url, mHolder.doctorIcon,options);



        return convertView;
    }

}
