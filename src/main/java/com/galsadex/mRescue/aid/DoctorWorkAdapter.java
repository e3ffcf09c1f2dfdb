/*
 * Binds a list of ScheduleEntity days to rows that show the date, a weekday name and up to three
 * time slots. Tapping a slot passes that slot's schedule id to the OnReservationListener given
 * through setOnReservationListener, which must be set before any slot is tapped. Rows are
 * recycled, with a ViewHolder kept as each view's tag.
 */
package com.galsadex.mRescue.aid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.entity.ScheduleEntity;

import java.util.List;

public class DoctorWorkAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ScheduleEntity> mList;
	private Context context;
	private OnReservationListener onReservationListener;
	
	public DoctorWorkAdapter(Context context,List<ScheduleEntity> mList){
		this.context=context;
		// The caller's list object itself is kept, so later changes to it appear here once the
		// adapter is notified.
		this.mList=mList;
		mInflater=LayoutInflater.from(context);
	}
	
	public void setOnReservationListener(OnReservationListener onReservationListener){
		this.onReservationListener=onReservationListener;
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
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_listview_doctor_work, null);
			mHolder=new ViewHolder();
			mHolder.date=(TextView)convertView.findViewById(R.id.work_date);
			mHolder.week=(TextView)convertView.findViewById(R.id.work_week);
			mHolder.time1=(TextView)convertView.findViewById(R.id.work_time1);
			mHolder.time2=(TextView)convertView.findViewById(R.id.work_time2);
			mHolder.time3=(TextView)convertView.findViewById(R.id.work_time3);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(mHolder);
		}else
			mHolder=(ViewHolder)convertView.getTag();
		mHolder.date.setText(mList.get(position).getDate());
		// Codes "1" to "6" map to Monday through Saturday and "0" to Sunday, so "3" shows
		// date_Wednesday; any other value leaves the week text as the view already had it.
		if(mList.get(position).getDayOfWeek().equals("1"))
			mHolder.week.setText(context.getString(R.string.date_Monday));
		else if(mList.get(position).getDayOfWeek().equals("2"))
			mHolder.week.setText(context.getString(R.string.date_Tuesday));
		else if(mList.get(position).getDayOfWeek().equals("3"))
			mHolder.week.setText(context.getString(R.string.date_Wednesday));
		else if(mList.get(position).getDayOfWeek().equals("4"))
			mHolder.week.setText(context.getString(R.string.date_Thurday));
		else if(mList.get(position).getDayOfWeek().equals("5"))
			mHolder.week.setText(context.getString(R.string.date_Friday));
		else if(mList.get(position).getDayOfWeek().equals("6"))
			mHolder.week.setText(context.getString(R.string.date_Saturday));
		else if(mList.get(position).getDayOfWeek().equals("0"))
			mHolder.week.setText(context.getString(R.string.date_Sunday));
		// Declared final so the click listeners can capture it; each listener reads its slot only
		// when tapped.
		final List<ScheduleEntity.TimeEntity> timeList=mList.get(position).getTimeList();
		// A recycled row keeps no slot, text or click, of the day it showed before: unused slots
		// stay blank.
		mHolder.time1.setText("");
		mHolder.time1.setOnClickListener(null);
		mHolder.time2.setText("");
		mHolder.time2.setOnClickListener(null);
		mHolder.time3.setText("");
		mHolder.time3.setOnClickListener(null);
		// A null or empty list leaves all three slots blank.
		if(timeList!=null && timeList.size()>0){
			// The branch is chosen by exact size: a day with two slots fills time1 and time2 and
			// leaves time3 blank from the reset, while four or more slots match no branch and
			// every slot stays blank.
			if(1==timeList.size()){
				// The slot shows its from and to values joined by a hyphen.
				mHolder.time1.setText(timeList.get(0).getFrom()+"-"+timeList.get(0).getTo());
				mHolder.time1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener field is read at tap time, so one set after binding still
						// receives the call.
						onReservationListener.onReservation(timeList.get(0).getScheduleId());
					}
				});
			}else if(2==timeList.size()){
				mHolder.time1.setText(timeList.get(0).getFrom()+"-"+timeList.get(0).getTo());
				mHolder.time1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReservationListener.onReservation(timeList.get(0).getScheduleId());
					}
				});
				mHolder.time2.setText(timeList.get(1).getFrom()+"-"+timeList.get(1).getTo());
				mHolder.time2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReservationListener.onReservation(timeList.get(1).getScheduleId());
					}
				});
			}else if(3==timeList.size()){
				mHolder.time1.setText(timeList.get(0).getFrom()+"-"+timeList.get(0).getTo());
				mHolder.time1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReservationListener.onReservation(timeList.get(0).getScheduleId());
					}
				});
				mHolder.time2.setText(timeList.get(1).getFrom()+"-"+timeList.get(1).getTo());
				mHolder.time2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReservationListener.onReservation(timeList.get(1).getScheduleId());
					}
				});
				mHolder.time3.setText(timeList.get(2).getFrom()+"-"+timeList.get(2).getTo());
				mHolder.time3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onReservationListener.onReservation(timeList.get(2).getScheduleId());
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder{
		public TextView date;
		public TextView week;
		public TextView time1;
		public TextView time2;
		public TextView time3;
	}
	/**
	 * Receives the schedule id of the tapped time slot.
	 */
	public interface OnReservationListener{
		public void onReservation(int id);
	}
	
}
