/*
 * Binds DoctorEntity items from the activity's list into item_listview_department_doctor rows,
 * reusing inflated views through a ViewHolder stored as the view tag. Each row shows the name, the
 * entity's getLevel value as the second line, and an icon fetched through the app's own
 * ImageLoader using the entity's icon name. Only the first row can show the default badge.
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
import com.galsadex.mRescue.imageloader.ImageLoader;
import com.galsadex.mRescue.widgets.TextDialog;

import java.util.List;

public class DepartmentDoctorAdapter extends BaseAdapter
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
    
    private TextDialog mDialog;
    /**
     * 网络加载
     */
    private ImageLoader imageLoader;

    
    /**
     * Keeps the caller's list reference, so rows the activity adds or clears appear once it calls
     * notifyDataSetChanged.
     */
    public DepartmentDoctorAdapter(Context context,List<DoctorEntity> mList)
    {
        this.context = context;
        this.mList=mList;
        // Each adapter creates its own com.galsadex.mRescue ImageLoader, unlike DoctorAdapter, which
        // uses the Universal Image Loader singleton.
        imageLoader=new ImageLoader(context);
        mInflater = LayoutInflater.from(context);
        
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
        // The position doubles as the id, so ids change whenever the list is cleared or reordered.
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
        // A row is inflated only when no recycled view is offered. Reused views take their holder
        // from the tag instead of calling findViewById again.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_listview_department_doctor, null);
            mHolder = new ViewHolder();
            mHolder.doctorDefaultIcon=(ImageView)convertView.findViewById(R.id.doctor_default_icon);
            mHolder.doctorIcon = (ImageView) convertView.findViewById(R.id.department_doctor_icon);
            mHolder.doctorName = (TextView) convertView.findViewById(R.id.department_doctor_name);
            mHolder.doctorHospital = (TextView) convertView.findViewById(R.id.department_doctor_hospital);
            convertView.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        // Only position 0 shows the badge, and only when its isDefault is 1. Every other row hides
        // the badge explicitly, because a recycled view may still have it visible.
        if(position==0)
        {
        	int isDefault=mList.get(position).getIsDefault();
	        if(1==isDefault)
	        {
	        	mHolder.doctorDefaultIcon.setVisibility(View.VISIBLE);
	        }else{
	        	mHolder.doctorDefaultIcon.setVisibility(View.GONE);
	        }
        }
        else
        {
        	mHolder.doctorDefaultIcon.setVisibility(View.GONE);
        }
        mHolder.doctorName.setText(mList.get(position).getName());
        mHolder.doctorHospital.setText(mList.get(position).getLevel());
        // Runs on every bind, recycled rows included, so the reused ImageView is pointed at the
        // current entity's icon rather than the one it showed before.
        imageLoader.DisplayImage("http://mgr.images.example:2345/bqfjapp.aspx?method=getImage&imageName="+mList.get(position).getIcon(), mHolder.doctorIcon);
        
        
        return convertView;
    }
    
}
