/*
 * Hosts a three-page reservation screen: hospital, doctor and the user's own reservations, shown
 * in a ViewPager with an underline indicator and a row of tab labels. Tab clicks and swipes both
 * end in the same page-selected logic. That logic records which list page is current in pageTag
 * and sets the tab colours, title and title-bar icons. The search icon opens SearchActivity for
 * the current list page, and the filter icon opens a popup whose choice goes to the third page
 * through OnReservationStateChangeListener. A broadcast receiver, registered for the activity's
 * whole life, lets other code show or hide the shared progress bar.
 */
package com.galsadex.mRescue.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.search.SearchActivity;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Request code for SearchActivity; onActivityResult acts only when this code comes back
	 * together with SearchActivity.CODE_RESULT_OK.
	 */
	private final int CODE_REQUEST_SEARCH = 100;

	private ImageView backIV;
	private TextView titleTV;
	private ImageView searchIV;
	private ImageView filtetIV;
	private ProgressBar loadPB;

	private TextView navHospitalTV;
	private TextView navDoctorTV;
	private TextView navMResTV;

	private ViewPager mResPager;
	private PagerAdapter adapter;

	private UnderlinePageIndicator tabIndicator;
	private List<Fragment> pagerList = new ArrayList<Fragment>();

	public static final int invoker_fromPopupWin = 1;

	/**
	 * Index of the last filter row chosen, 0 to 3 in getData order. It starts at 0 so the third
	 * page's title defaults to the first status until the user filters.
	 */
	private int resPosition = 0;

	private PopupWindow popupWindow_filter;

	/**
	 * Either "hospital" or "doctor", whichever of the first two pages was shown last. Selecting
	 * the third page leaves it unchanged. It is sent to SearchActivity and decides whether a
	 * search result triggers a doctor refresh.
	 */
	private String pageTag = "hospital";
	private String fromTag = "reservation";

	private OnReservationStateChangeListener reservationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver runs on the main thread, so it cannot fire before loadPB is assigned
		// further down in this same onCreate.
		registerReceiver();

		// Must come before setContentView, which would otherwise make the window feature request
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reservation);

		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		loadPB = (ProgressBar) findViewById(R.id.reservation_probar);
		titleTV = (TextView) findViewById(R.id.title_text);
		searchIV = (ImageView) findViewById(R.id.title_search_img);
		searchIV.setOnClickListener(this);
		filtetIV = (ImageView) findViewById(R.id.title_filter_img);
		filtetIV.setOnClickListener(this);

		navHospitalTV = (TextView) findViewById(R.id.nav_tv_hospital);
		navHospitalTV.setOnClickListener(this);
		navDoctorTV = (TextView) findViewById(R.id.nav_tv_doctor);
		navDoctorTV.setOnClickListener(this);
		navMResTV = (TextView) findViewById(R.id.nav_tv_mReservation);
		navMResTV.setOnClickListener(this);

		tabIndicator = (UnderlinePageIndicator) findViewById(R.id.tab_indicator);
		tabIndicator.setFades(false);

		mResPager = (ViewPager) findViewById(R.id.viewpager_reservation);
		mResPager.setPageMargin(10);
		// A limit of 3 covers every page, so the adapter never destroys and re-creates a page
		// while the user swipes between them.
		mResPager.setOffscreenPageLimit(3);

		// Insertion order fixes the page indexes 0, 1 and 2 that onClick and onPageSelected rely
		// on.
		pagerList.add(new HospitalFragment());
		pagerList.add(new DoctorFragment());
		MReservationFragment mReFragment = new MReservationFragment();
		// The third page receives the filter choice made in the popup. After a recreate the pager
		// shows the restored page, which onAttachFragment has already taken.
		if (reservationListener == null) {
			reservationListener = mReFragment;
		}
		pagerList.add(mReFragment);

		adapter = new PagerAdapter(getSupportFragmentManager());
		mResPager.setAdapter(adapter);
		tabIndicator.setViewPager(mResPager);
		// setViewPager makes the indicator the pager's own listener, so the activity's listener is
		// attached to the indicator, which forwards events to it. Setting it on the pager would
		// unhook the underline.
		tabIndicator.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Runs for restored fragments during super.onCreate, before onCreate builds a new
		// MReservationFragment, so the null check there keeps this restored instance.
		if (fragment instanceof MReservationFragment) {
			reservationListener = (MReservationFragment) fragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CODE_REQUEST_SEARCH == requestCode && SearchActivity.CODE_RESULT_OK == resultCode) {
			// Only the doctor page is told to reload; a search finished from the hospital page
			// triggers nothing here.
			if (pageTag.equals("doctor")) {
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.reservation.doctor_refresh");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns the fragments already held in pagerList instead of creating new ones, so the
	 * instances in pagerList are the live pages, except after a recreate, when the pager keeps the
	 * restored ones.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pagerList.get(position);
		}

		@Override
		public int getCount() {
			return pagerList.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver();
	}

	@Override
	public void onClick(View v) {
		// Tab clicks set the colours directly and call setCurrentItem, which also fires
		// onPageSelected when the page actually changes; that callback shows or hides the filter
		// icon and sets the title.
		if (R.id.title_back_img == v.getId()) {
			finish();
		} else if (R.id.title_search_img == v.getId()) {
			Intent intent = new Intent(ReservationActivity.this,
					SearchActivity.class);
			// Both tags tell SearchActivity which page and screen started it; the search icon is
			// hidden on the third page, so pageTag is always one of the list pages here.
			intent.putExtra("pageTag", pageTag);
			intent.putExtra("fromTag", fromTag);
			startActivityForResult(intent, CODE_REQUEST_SEARCH);
		} else if (R.id.nav_tv_hospital == v.getId()) {
			navHospitalTV.setTextColor(getResources().getColor(
					R.color.color_select));
			navDoctorTV.setTextColor(getResources().getColor(
					R.color.color_nomal));
			navMResTV
					.setTextColor(getResources().getColor(R.color.color_nomal));
			mResPager.setCurrentItem(0);
			searchIV.setVisibility(View.VISIBLE);
			pageTag = "hospital";
		} else if (R.id.nav_tv_doctor == v.getId()) {
			navHospitalTV.setTextColor(getResources().getColor(
					R.color.color_nomal));
			navDoctorTV.setTextColor(getResources().getColor(
					R.color.color_select));
			navMResTV
					.setTextColor(getResources().getColor(R.color.color_nomal));
			mResPager.setCurrentItem(1);
			searchIV.setVisibility(View.VISIBLE);
			pageTag = "doctor";
		} else if (R.id.nav_tv_mReservation == v.getId()) {
			navHospitalTV.setTextColor(getResources().getColor(
					R.color.color_nomal));
			navDoctorTV.setTextColor(getResources().getColor(
					R.color.color_nomal));
			navMResTV.setTextColor(getResources()
					.getColor(R.color.color_select));
			mResPager.setCurrentItem(2);
			searchIV.setVisibility(View.GONE);
		} else if (R.id.title_filter_img == v.getId()) {
			initPopupWindow(v);
		}
	}

	/**
	 * Builds a new popup on every filter click, listing the four rows from getData, and anchors it
	 * below R.id.layout_filter rather than the clicked view.
	 */
	private void initPopupWindow(View v) {
		View view = getLayoutInflater().inflate(
				R.layout.popup_window_filter_reservation, null);
		ListView mListView = (ListView) view
				.findViewById(R.id.lv_filter_reservation);
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.item_listview_filter_reservation, new String[] { "img",
						"title" }, new int[] { R.id.iv, R.id.tv_title });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is stored in resPosition so onPageSelected can restore the same
				// title later. It is then passed to the listener, which is the third page's
				// fragment. A position outside 0 to 3 would change no title.
				popupWindow_filter.dismiss();
				resPosition = position;
				reservationListener.onReservationStateChange(position);
				if (0 == position) {
					titleTV.setText("我的预约-未就诊");
				} else if (1 == position) {
					titleTV.setText("我的预约-已就诊");
				} else if (2 == position) {
					titleTV.setText("我的预约-违约");
				} else if (3 == position) {
					titleTV.setText("我的预约-已取消");
				}
			}
		});
		popupWindow_filter = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and a background drawable together let a tap outside the popup or
		// the back key dismiss it.
		popupWindow_filter.setFocusable(true);
		popupWindow_filter.setOutsideTouchable(true);
		// 0x000000 has alpha 0, so the background is fully transparent and the popup's own layout
		// shows.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow_filter.setBackgroundDrawable(cd);
		View mView = findViewById(R.id.layout_filter);
		popupWindow_filter.showAsDropDown(mView);

	}

	/**
	 * Returns four rows in a fixed order, and that order defines what a filter position means: 0
	 * not finished, 1 finished, 2 violated, 3 canceled. The keys "img" and "title" match the
	 * from-array given to SimpleAdapter in initPopupWindow.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("img", R.drawable.icon_not_finished_reservation);
		map1.put("title", MRescueApplication.mRes
				.getString(R.string.not_finished_reservations));
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("img", R.drawable.icon_finished_reservation);
		map2.put("title", MRescueApplication.mRes
				.getString(R.string.finished_reservations));
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("img", R.drawable.icon_violated_reservation);
		map3.put("title", MRescueApplication.mRes
				.getString(R.string.violated_reservations));
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("img", R.drawable.icon_canceled_reservation);
		map4.put("title", MRescueApplication.mRes
				.getString(R.string.canceled_reservations));
		list.add(map1);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		return list;
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Central place where the title bar follows the page. Pages 0 and 1 share one title and
		 * hide the filter icon. Page 2 hides search, shows filter and rebuilds its title from
		 * resPosition; for example, after the user picked row 2 and swiped away, returning to page
		 * 2 shows the violated title again.
		 */
		@Override
		public void onPageSelected(int position) {
			if (0 == position) {
				pageTag = "hospital";
				searchIV.setVisibility(View.VISIBLE);
				navHospitalTV.setTextColor(getResources().getColor(
						R.color.color_select));
				navDoctorTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				navMResTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				filtetIV.setVisibility(View.GONE);
				titleTV.setText("预约检查");
			} else if (1 == position) {
				pageTag = "doctor";
				searchIV.setVisibility(View.VISIBLE);
				filtetIV.setVisibility(View.GONE);
				navHospitalTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				navDoctorTV.setTextColor(getResources().getColor(
						R.color.color_select));
				navMResTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				titleTV.setText("预约检查");
			} else if (2 == position) {
				searchIV.setVisibility(View.GONE);
				navHospitalTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				navDoctorTV.setTextColor(getResources().getColor(
						R.color.color_nomal));
				navMResTV.setTextColor(getResources().getColor(
						R.color.color_select));
				filtetIV.setVisibility(View.VISIBLE);
				if (0 == resPosition) {
					titleTV.setText("我的预约-未就诊");
				} else if (1 == resPosition) {
					titleTV.setText("我的预约-已就诊");
				} else if (2 == resPosition) {
					titleTV.setText("我的预约-违约");
				} else if (3 == resPosition) {
					titleTV.setText("我的预约-已取消");
				}
			}
		}
	}

	/**
	 * Other components toggle the title-bar progress bar by sending one of the two actions below;
	 * any other action is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.galsadex.mRescue.reservation.progress.show")) {
				showProgress();
			} else if (intent.getAction().equals(
					"com.galsadex.mRescue.reservation.progress.dismiss")) {
				dismissProgress();
			}
		}
	};

	/**
	 * Called in onCreate; it is paired with the unregister in onDestroy so the receiver does not
	 * outlive the activity.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.galsadex.mRescue.reservation.progress.dismiss");
		intentFilter.addAction("com.galsadex.mRescue.reservation.progress.show");
		registerReceiver(mReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	public void showProgress() {
		loadPB.setVisibility(View.VISIBLE);
	}

	public void dismissProgress() {
		loadPB.setVisibility(View.GONE);
	}

	/**
	 * Implemented by the third page; position is the filter row index chosen in the popup, 0 to 3
	 * in getData order.
	 */
	public interface OnReservationStateChangeListener {
		void onReservationStateChange(int position);
	}
}
