/*
 * Binds reservation entries to list rows, showing date, time range, hospital, doctor name and
 * level, and loading the doctor's icon through ImageLoader. Each row's state sets the date and
 * time colour and whether a cancel button appears. Pressing cancel opens a TextDialog, and
 * confirming passes the row's position and reservation id to the owning MReservationFragment. The
 * entry list is kept by reference, so getCount reflects changes the caller makes to it.
 */
package com.galsadex.mRescue.reservation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.ImageLoader;
import com.galsadex.mRescue.widgets.TextDialog;

import java.util.List;

public class MReservationAdapter extends BaseAdapter {

	private List<MyReservationEntity> mList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;
	private MReservationFragment mFragment;
	private TextDialog mDialog;

	public MReservationAdapter(Context context,
			List<MyReservationEntity> list, Fragment fragment) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		imageLoader = new ImageLoader(context);
		// The fragment must be an MReservationFragment; any other type fails with a
		// ClassCastException.
		mFragment = (MReservationFragment) fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row view is inflated once and keeps its ViewHolder in its tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_mreservation,
					null);
			mHolder = new ViewHolder();
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.reservation_doctorIcon);
			mHolder.date = (TextView) convertView
					.findViewById(R.id.reservation_date);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.reservation_time);
			mHolder.cpcName = (TextView) convertView
					.findViewById(R.id.reservation_hospital);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.reservation_doctor_name);
			mHolder.level = (TextView) convertView
					.findViewById(R.id.reservation_doctor_level);
			mHolder.icon_cancel = (Button) convertView
					.findViewById(R.id.reservation_cancel);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.date.setText(mList.get(position).getDate());
		mHolder.time.setText(mList.get(position).getFromTime() + "~"
				+ mList.get(position).getToTime());
		mHolder.cpcName.setText(mList.get(position).getCpcName());
		mHolder.name.setText(mList.get(position).getName());
		mHolder.level.setText(mList.get(position).getLevel());

		// 显示预约的当前状态
		int state = Integer.parseInt(mList.get(position).getState());
		switch (state) {
		// Only state 1 shows the cancel button; states 2, 3 and 4 share the invalid colour and
		// hide it.
		case 1: // 有效的预约
			mHolder.date.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_valid_reservation));
			mHolder.time.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_valid_reservation));
			mHolder.icon_cancel.setVisibility(View.VISIBLE);

			break;

		case 2: // 失效的预约
			mHolder.date.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.time.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.icon_cancel.setVisibility(View.GONE);

			break;

		case 3: // 失效的预约
			mHolder.date.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.time.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.icon_cancel.setVisibility(View.GONE);

			break;
		case 4: // 失效的预约
			mHolder.date.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.time.setTextColor(MRescueApplication.mRes
					.getColor(R.color.color_invalid_reservation));
			mHolder.icon_cancel.setVisibility(View.GONE);

			break;
		}

		// The entry's icon name is appended to a fixed image request address.
		imageLoader.DisplayImage("http://app.example:2345/bqfjapp.aspx?method=getImage&imageName="
				+ mList.get(position).getIcon(), mHolder.icon);
		
		// The listener is set again on every bind so that a recycled button captures the position
		// of the row it now shows.
		mHolder.icon_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is held in a field so the button listeners created below can dismiss
				// it.
				mDialog = new TextDialog(context,
						MRescueApplication.mRes
								.getString(R.string.dialog_title_notify),
						MRescueApplication.mRes
								.getString(R.string.dialog_content_cancle_reservation));
				mDialog.show();

				// 点击确定取消预约
				mDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();

						// The id is read when the user confirms, from whatever entry is at the
						// captured position at that moment.
						String reservationId = mList.get(position).getId();
						mFragment.cancelReservation(position, reservationId);
					}
				});

				// 点击取消
				mDialog.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView date;
		TextView time;
		TextView cpcName;
		TextView name;
		TextView level;
		Button icon_cancel;
	}
}
