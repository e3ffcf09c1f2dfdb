/*
 * Shows a header and a two-page ViewPager, with the hospital list fragment at position 0 and the
 * doctor fragment at position 1. Swiping (GuidePageChangeListener) or tapping a nav tab (onClick)
 * sets currentPage and recolors the two tabs. When the search screen returns OK, currentPage
 * decides which refresh broadcast is sent. The receiver registered in onCreate and released in
 * onDestroy shows or hides the progress bar on the progress show/dismiss broadcasts. Leaving by
 * the back button or the back key reports the whole seconds spent since onCreate on a new thread,
 * then finishes.
 */
package com.galsadex.mRescue.aid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Statistic;
import com.galsadex.mRescue.search.SearchActivity;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：AidActivity.java
 * 描述：急救模块（求助主界面，内嵌Fragment）
 */
public class AidActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Request code for the search screen; onActivityResult acts on it only together with
	 * SearchActivity.CODE_RESULT_OK.
	 */
	private final int CODE_REQUEST_SEARCH = 100;
	/** GPS设置返回码*/
	public static final int ACTION_GPS_SETTING	= 1;
	/** 返回*/
	private ImageView backIV = null;
	/** 搜索*/
	private ImageView searchIV = null;
	/** 就近医院，导航栏*/
	private TextView navCpcTV = null;
	/** 搜索医生，导航栏*/
	private TextView navDoctorTV = null;
	/** 联网进度条*/
	private ProgressBar loadPB = null;
	/** 页标签*/
	private UnderlinePageIndicator tabIndicator = null;
	/** 数据主图*/
	private ViewPager aidPager = null;
	/** viewpager数据源*/
	private List<Fragment> pagerList = new ArrayList<Fragment>();
	/** viewpager适配器*/
	private PagerAdapter adapter;
	/** 导航栏*/
	private String[] navTitle = null;
	/** 当前页*/
	private String currentPage = "hospital";
	/** 来源标示*/
	private String fromTag = "aid";
	/** 进入时间*/
	private long enterTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aid);
		
		// onReceive runs on the main thread, so no progress broadcast can reach loadPB before
		// onCreate returns, even though the receiver is registered before loadPB is found.
		registerReceiver();
		
		// getPageTitle indexes this array by page position, so it needs at least as many entries
		// as pagerList, which is two.
		navTitle = getResources().getStringArray(R.array.aid_nav_title);
		
		backIV = (ImageView) findViewById(R.id.title_back_img);
		loadPB = (ProgressBar) findViewById(R.id.aid_probar);
		backIV.setOnClickListener(this);
		searchIV = (ImageView) findViewById(R.id.title_search_img);
		searchIV.setOnClickListener(this);
		navCpcTV = (TextView) findViewById(R.id.nav_tv_cpc);
		navCpcTV.setOnClickListener(this);
		navDoctorTV = (TextView) findViewById(R.id.nav_tv_doctor);
		navDoctorTV.setOnClickListener(this);
		
		tabIndicator = (UnderlinePageIndicator) findViewById(R.id.tab_indicator);
		// 取消标签页的渐变效果（此属性默认渐变）
		tabIndicator.setFades(false);
		
		aidPager = (ViewPager) findViewById(R.id.viewpager_aid);
		//左右滑动的页面之间的间隔
		aidPager.setPageMargin(10);
		
		//首页Fragment
		CpcFragment cpcFragment = new CpcFragment();
		// The order of the adds fixes the page indices, and onPageSelected and onClick depend on
		// them: 0 is "hospital" and 1 is "doctor".
		pagerList.add(cpcFragment);
		
		//医生首页Fragment
		Fragment docFragment = new DoctorFragment();
		pagerList.add(docFragment);
		
		//添加适配器到ViewPager里面
		adapter = new PagerAdapter(getSupportFragmentManager());
		aidPager.setAdapter(adapter);
		tabIndicator.setViewPager(aidPager);
		
		//页面切换时更新导航栏
		tabIndicator.setOnPageChangeListener(new GuidePageChangeListener());
		
		// elapsedRealtime does not follow wall-clock changes, so the difference taken in
		// statisticRemainTime stays a true duration.
		enterTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 页改变事件响应类
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The adapter only has positions 0 and 1; any other position would leave currentPage
			// and the colors unchanged.
			if(position == 0){
				currentPage = "hospital";
				//导航栏设置
				navCpcTV.setTextColor(getResources().getColor(R.color.color_select));
				navDoctorTV.setTextColor(getResources().getColor(R.color.color_nomal));
			}else if(1 == position){
				currentPage = "doctor";
				//导航栏设置
				navCpcTV.setTextColor(getResources().getColor(R.color.color_nomal));
				navDoctorTV.setTextColor(getResources().getColor(R.color.color_select));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
	
	/**
	 * ViewPager适配器
	 */
	private class PagerAdapter extends FragmentPagerAdapter{
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in onCreate; FragmentPagerAdapter only calls getItem for
			// a position it has no fragment for yet.
			return pagerList.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return navTitle[position];
		}
		@Override
		public int getCount() {
			return pagerList.size();
		}
	}

	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()){
			// Elapsed time is taken before finish() so it covers the whole visit.
			statisticRemainTime();
			finish();
		} else if(R.id.title_search_img == v.getId()){
			// 跳转至搜索界面
			Intent intent = new Intent(this, SearchActivity.class);
			// pageTag tells the search screen which list is showing; the same currentPage later
			// picks the refresh broadcast.
			intent.putExtra("pageTag", currentPage);
			intent.putExtra("fromTag", fromTag);
			startActivityForResult(intent, CODE_REQUEST_SEARCH);
		} else if(R.id.nav_tv_cpc == v.getId()){
			currentPage = "hospital";
			//导航栏设置
			navCpcTV.setTextColor(getResources().getColor(R.color.color_select));
			navDoctorTV.setTextColor(getResources().getColor(R.color.color_nomal));
			
			// currentPage and the colors are set directly here rather than being left to the page
			// listener.
			aidPager.setCurrentItem(0);
		} else if(R.id.nav_tv_doctor == v.getId()){
			currentPage = "doctor";
			//导航栏设置
			navCpcTV.setTextColor(getResources().getColor(R.color.color_nomal));
			navDoctorTV.setTextColor(getResources().getColor(R.color.color_select));
			aidPager.setCurrentItem(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			statisticRemainTime();
			finish();
		}
		// Back is always consumed by returning true, after finish() has been called; every other
		// key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return from the GPS settings screen is relayed whatever its resultCode, as the
		// broadcast that AidActivity_updated's receiver listens for.
		if (requestCode == ACTION_GPS_SETTING) {
			Intent intent = new Intent();
			intent.setAction(AidActivity_updated.MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED);
			sendBroadcast(intent);
		} else if (requestCode == CODE_REQUEST_SEARCH && resultCode == SearchActivity.CODE_RESULT_OK) {
			// A "hospital" page sends cpc_refresh, which AidActivity_updated answers with a server
			// refresh; a "doctor" page sends doctor_refresh.
			if (currentPage.equals("hospital")) {
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.aid.cpc_refresh");
				sendBroadcast(intent);
			} else if (currentPage.equals("doctor")) {
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.aid.doctor_refresh");
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * 广播接受者
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galsadex.mRescue.aid.progress.show")) {
				showProgress();
			} else if (intent.getAction().equals("com.galsadex.mRescue.aid.progress.dismiss")) {
				dismissProgress();
			}
		}
	};
	
	/**
	 * 统计Aid模块用的时间
	 */
	private void statisticRemainTime() {
		// Integer division truncates to whole seconds; for example, 125,900 ms gives 125.
		final long remainTime = (SystemClock.elapsedRealtime() - enterTime) / 1000;
		// The report runs on a new thread, so the finish() that follows does not wait for it.
		new Thread() {
			public void run() {
				Statistic.statisticModuleCountAndTime(AidActivity.this, 1, remainTime);
			}
		}.start();
	}
	
	public void showProgress() {
		loadPB.setVisibility(View.VISIBLE);
	}
	
	public void dismissProgress() {
		loadPB.setVisibility(View.GONE);
	}
	
	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galsadex.mRescue.aid.progress.show");
		intentFilter.addAction("com.galsadex.mRescue.aid.progress.dismiss");
		registerReceiver(mReceiver, intentFilter);
	}
}
