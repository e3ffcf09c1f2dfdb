/*
 * Binds each treatment record to a list row showing its cpcName, deptName and doctName, the date,
 * the doctor's comment and a nested grid of photos. For every row, getView builds full image URLs
 * from the record's raw image names and passes them, with the record's image-name list, to a new
 * MyGridViewAdapter. Each grid cell loads its thumbnail through the shared ImageLoader. Tapping a
 * cell opens ShowPictureActivity with the row's URL list and the tapped index. The record list is
 * held by reference, so changes made by the activity appear after notifyDataSetChanged.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.ImageLoader;
import com.galsadex.mRescue.imageloader.showview.ShowPictureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TreatRecordsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Same object as the activity's recordList; getCount and getItem read it live.
	 */
	private List<TreatRecordEntity> recordList;
	private LayoutInflater mInflater;
	/**
	 * One ImageLoader serves every row and every nested grid.
	 */
	private ImageLoader imageLoader;
	private static final String TAG = "TreatRecordsAdapter";
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView cpcName;
		TextView deptName;
		TextView doctName;
		TextView treatDate_pre;
		TextView treatDate;
		TextView doctComment;
		GridView gridView;
	}

	public TreatRecordsAdapter(Context context,List<TreatRecordEntity> recordList) {
		this.context = context;
		this.recordList = recordList;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 当前路径
		final List<String> imageUrlList_raw=recordList.get(position).getImageUrlList_raw();

		// One full URL per raw name, in the same order; the viewer receives this list and indexes
		// it by the tapped grid position.
		final ArrayList<String>imageUrl=new ArrayList<String>();
		for (int i = 0; i <imageUrlList_raw.size() ; i++) {
			imageUrl.add("http://mgr.records.example:2345/bqfjapp.aspx?method=getImage&imageName="+imageUrlList_raw.get(i));
		}


		// Grid cells are built from this list, while the viewer URLs come from imageUrlList_raw.
		final List<String> imageUrlList = recordList.get(position).getImageUrlList();
		// 存放照片的个数
		int photosize = imageUrlList.size();
		ViewHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_treat_record, null);
            mHolder = new ViewHolder();
            mHolder.cpcName = (TextView) convertView.findViewById(R.id.tv_cpcName);
            mHolder.deptName = (TextView) convertView.findViewById(R.id.tv_deptName);
            mHolder.doctName = (TextView) convertView.findViewById(R.id.tv_doctName);;
            mHolder.treatDate_pre  = (TextView)convertView.findViewById(R.id.tv_treatDate_pre);
            mHolder.treatDate  = (TextView)convertView.findViewById(R.id.tv_treatDate);
            mHolder.doctComment  = (TextView)convertView.findViewById(R.id.tv_doctComment);
	        mHolder.gridView  = (GridView)convertView.findViewById(R.id.gridview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

		// A fresh grid adapter is set on every bind, so a recycled row shows this record's photos
		// rather than the previous ones.
		if (mHolder.gridView != null) {
			MyGridViewAdapter adapter = new MyGridViewAdapter(context, imageUrlList,imageUrl);
			mHolder.gridView.setAdapter(adapter);
		}

        mHolder.cpcName.setText(recordList.get(position).getCpcName());
        mHolder.deptName.setText(recordList.get(position).getDeptName());
        mHolder.doctName.setText(recordList.get(position).getDoctName());
        // Only the prefix's style is set here; its text comes from the layout.
        mHolder.treatDate_pre.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
        mHolder.treatDate.setText(recordList.get(position).getTreatDate());
		// A blank or whitespace-only comment shows an italic monospace placeholder. The typeface
		// is set in both branches because a recycled row may still carry the other style.
		String docComment = recordList.get(position).getDocComment().trim();
		if("".equals(docComment)){
			mHolder.doctComment.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
			mHolder.doctComment.setText(MRescueApplication.mRes.getString(R.string.text_empty_doctComment));
		}else{
			mHolder.doctComment.setTypeface(Typeface.DEFAULT);
			mHolder.doctComment.setText(recordList.get(position).getDocComment());
		}
		return convertView;
	}
	/**
	 * Inner class so cells can use the outer imageLoader and context.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		private List<String> list = new ArrayList<String>();
		private ArrayList<String>listUrl = new ArrayList<String>();
		private Context gcontext;

		/**
		 * Keeps references to the given lists; nothing is copied.
		 */
		public MyGridViewAdapter(Context context, List addList,ArrayList<String>addListUrl) {
			this.gcontext = context;
			this.list = addList;
			this.listUrl = addListUrl;
		}

		@Override
		public int getCount() {
			// A null list yields a grid with zero cells.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(gcontext).inflate(R.layout.gridview_item, null, false);
				holder.imgview = (ImageView) convertView.findViewById(R.id.gridview_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && holder.imgview != null) {
				// The thumbnail URL appends the URL-encoded image name from list.
				imageLoader.DisplayImage("http://mgr.records.example:2345/bqfjapp.aspx?method=getImage&imageName="+ URLEncoder.encode(list.get(position)), holder.imgview);
				Log.e(TAG,"http://mgr.records.example:2345/bqfjapp.aspx?method=getImage&imageName="+list.get(position));
				// The listener is replaced on every bind and captures this cell's position.
				holder.imgview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ShowPictureActivity.class);
                        Bundle bundle=new Bundle();
                        // The viewer receives the row's full URL list under "imageUrl" and the
                        // tapped index under "item".
                        bundle.putStringArrayList("imageUrl",listUrl);
						Log.e(TAG,"要打开的地址http://mgr.records.example:2345/bqfjapp.aspx?method=getImage&imageName="+listUrl);
						bundle.putInt("item",position);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
					}
				});
			}
			return convertView;
		}
		/**
		 * Per-cell holder caching the thumbnail ImageView in the cell's tag.
		 */
		private class ViewHolder {
			ImageView imgview;
		}
	}

}
