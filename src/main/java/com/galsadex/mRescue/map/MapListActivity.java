/*
 * Shows a read-only list of route step texts, with the total distance and duration in a header,
 * all taken from the launching Intent. onCreate reads the "list", "distance" and "duration"
 * extras, formats the header and attaches MapAdapter, which draws one row per string. Both the
 * Back key and the title back image remove the Activity from the application's manager and then
 * finish it.
 */
package com.galsadex.mRescue.map;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;

import java.util.List;

/**
 * 描述:导航路线列表类，此类负责对选择导航地图程序后生成导航路线后所有路线折线转点进行展示。
 *  
 */
public class MapListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Step texts from the "list" extra; getCount calls size() on this, so the launching Intent
	 * must supply it.
	 */
	private List<String> mList;
	/**
	 * Route length in metres, read from the "distance" extra, with 0 when it is absent.
	 */
	private int distance;
	private int durtion;
	private TextView distanceTV;
	private TextView durationTV;
	private ListView map_list;
	private MapAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//必须放在setContentView之前设置
		setContentView(R.layout.map_listview);
		
		distanceTV = (TextView)findViewById(R.id.map_distance);
		durationTV = (TextView)findViewById(R.id.map_durtion);
		map_list = (ListView)findViewById(R.id.map_list);
		
		mList = getIntent().getStringArrayListExtra("list");
		distance = getIntent().getIntExtra("distance", 0);
		durtion = getIntent().getIntExtra("duration", 0);
		// Metres to kilometres with one decimal: 12345 → round(123.45) = 123 → 12.3.
		distanceTV.setText("全长共:" + Math.round(distance/100.0)/10.0 + "公里");
		durationTV.setText("时长:" + cal(durtion));
		
		adapter = new MapAdapter();
		map_list.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MRescueApplication.getAppManager().finishActivity(MapListActivity.this);
			finish();
	    }
		// Returns true for Back so the key is consumed here; other keys fall through to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			MRescueApplication.getAppManager().finishActivity(MapListActivity.this);
			finish();
		}
		
	}

	
	
	
	/**
	 * Serves mList to the ListView, one TextView row per string.
	 */
	class MapAdapter extends BaseAdapter{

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
			// A new row is inflated only when the ListView has no view to recycle; the holder
			// caches its child views in the tag so recycled rows skip findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(MapListActivity.this).inflate(R.layout.map_listitem, null);
				mHolder = new ViewHolder();
				mHolder.mapItem = (TextView)convertView.findViewById(R.id.map_item);
				mHolder.layout = (RelativeLayout)convertView.findViewById(R.id.list_item_layout);

				// The background is applied only when the view for position 0 is first created,
				// not when a view is recycled.
				if (position == 0) {
					mHolder.layout.setBackgroundResource(R.drawable.bg_list_item);
				}
				convertView.setTag(mHolder);
			}else {
				mHolder = (ViewHolder)convertView.getTag();
			}
			mHolder.mapItem.setText(mList.get(position));
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}


		
	}
	class ViewHolder {
		TextView mapItem;
		RelativeLayout layout;
	}
	
	/**
	 * Formats seconds as hours and minutes. Example: 7500 → hour 2, rest 300 → "2小时5分". With fewer
	 * than 60 leftover seconds only the hours are shown (7230 → "2小时"), and 3600 or less gives
	 * whole minutes only (1800 → "30分").
	 */
	public static String cal(int second){
		String output = "";
		int min = 0;
		int hour = 0;
		int restSeconds = second % 3600;
		if(second > 3600){
			hour = second/3600;
			if(restSeconds == 0){
				min = 0;
			}else{
				if(restSeconds >= 60){
					min = restSeconds/60;
				}
			}
			output = hour + "小时" + (min > 0 ? min + "分" : "");
		}else {
			min = second/60;
			output = min + "分";
		}
		return output;
	}
	
}
