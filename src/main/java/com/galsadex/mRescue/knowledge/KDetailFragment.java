/*
 * Shows one knowledge page, an HTML asset named by the "beanactivity" argument, in a WebView and
 * lets the user move between pages by swiping. Every touch on the WebView goes to one
 * GestureDetector. A horizontal fling asks hasPreviousFile or hasNextFile for the neighbouring
 * page, then swaps this fragment for a new one showing that page. A single tap toggles a hint
 * popup and a double tap toggles fullscreen. The neighbour check reads the chapter-to-sections map
 * loaded by init and leaves its answer in newFilename and newTitle, which the fling handler reads
 * only after the check returned true.
 */
package com.galsadex.mRescue.knowledge;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.entity.BeanActivity;
import com.galsadex.mRescue.widgets.HintToast;

import java.util.SortedSet;
import java.util.TreeMap;

public class KDetailFragment extends Fragment {
	private static final String TAG = "KDetailFragment";
	WebView mWebView;
	String filename;
	String newFilename;
	String newTitle;
	View titleBar;
	TextView tv_title;
	int flag;

	int count = 0;
	Handler mHandler = new Handler();

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	/**
	 * Returns true for every key event that reaches the focused root view, so any key, not only
	 * back, finishes the host activity.
	 */
	private View.OnKeyListener onKeyLisenter = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			getActivity().finish();
			return true;
		}
	};
	ImageView title_back_img;
	/**
	 * Receives the WebView's touches through the touch listener set in onCreateView.
	 */
	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					boolean result = false;

					// A right swipe counts when it travels over 100 px, its slope is under 1 and
					// its velocity is below 7500; for example dx 150 with dy 60 gives a slope of
					// 0.4. It leads to the previous page.
					if (e2.getX() - e1.getX() > 100
							&& (Math.abs(e2.getY() - e1.getY()) / Math.abs(e2
									.getX() - e1.getX())) < 1
							&& velocityX < 7500) {
						if (hasPreviousFile()) {
							// The replacement fragment goes into the same R.id.total_risk
							// container and shows the page that hasPreviousFile stored in
							// newFilename and newTitle.
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							ft.setCustomAnimations(R.anim.move_previous_in,
									R.anim.move_previous_out);
							ft.remove(KDetailFragment.this);
							KDetailFragment kDetailFragment = new KDetailFragment();
							BeanActivity beanActivity = new BeanActivity();
							beanActivity.setFileName(newFilename);
							beanActivity.setTitle(newTitle);
							beanActivity.setmFull(false);
							Bundle bundle = new Bundle();
							bundle.putSerializable("beanactivity", beanActivity);
							kDetailFragment.setArguments(bundle);
							ft.add(R.id.total_risk, kDetailFragment);

							ft.commit();
							Log.i(TAG, "cccccccccccccccccccc");
						} else {
							HintToast.makeText(
									getActivity().getBaseContext(),
									getResources()
											.getString(R.string.k_no_previous),
									false).show();
						}

						// The fling is reported as handled even when no page exists and only the
						// hint toast shows.
						result = true;
					} else if (e2.getX() - e1.getX() < -100
							&& (Math.abs(e2.getY() - e1.getY()) / Math.abs(e2
									.getX() - e1.getX())) < 1
							&& velocityX > -7500) {
						// This is the mirrored left swipe: dx below -100 and velocity above -7500
						// lead to the next page.
						if (hasNextFile()) {
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							ft.setCustomAnimations(R.anim.move_next_in,
									R.anim.move_next_out);
							ft.remove(KDetailFragment.this);
							KDetailFragment kDetailFragment = new KDetailFragment();
							BeanActivity beanActivity = new BeanActivity();
							beanActivity.setFileName(newFilename);
							beanActivity.setTitle(newTitle);
							beanActivity.setmFull(false);
							Bundle bundle = new Bundle();
							bundle.putSerializable("beanactivity", beanActivity);
							kDetailFragment.setArguments(bundle);
							ft.add(R.id.total_risk, kDetailFragment);
							ft.commit();
						} else {
							HintToast.makeText(
									getActivity().getBaseContext(),
									getResources()
											.getString(R.string.k_no_next),
									false).show();
						}
						result = true;
					}
					return result;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// The hint appears only while the application-wide needShow flag is set.
					// Dismissing it, by tap or by timeout, clears the flag, so it is not shown
					// again afterwards.
					if (MRescueApplication.getInstance().needShow) {
						if (popupWindow.isShowing()) {
							MRescueApplication.getInstance().needShow = false;
							popupWindow.dismiss();
						} else {
							if (popupWindow != null) {
								popupWindow.showAtLocation(view, Gravity.BOTTOM,
										0, 0);
								// hide the hint again after 20 seconds
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The sleep runs on its own thread so the UI thread is not
										// blocked for 20 seconds. The dismissal is posted back
										// through mHandler, which is bound to the looper of the
										// thread that constructed the fragment.
										SystemClock.sleep(20 * 1000);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (popupWindow.isShowing()) {
													MRescueApplication
															.getInstance().needShow = false;
													popupWindow.dismiss();
												}
											}
										});
									}
								}).start();
							}
						}
					}
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// mFull starts false and flips on each double tap, and setFullscreen makes the
					// title bar and window flags match it.
					if (mFull) {
						mFull = false;
						setFullscreen(mFull);
					} else {
						mFull = true;
						setFullscreen(mFull);
					}
					return super.onDoubleTap(e);
				}
			});
	TreeMap<String, SortedSet<String>> mData;
	private static final String fragment = "tag";
	private View view;
	PopupWindow popupWindow;
	private boolean mFull = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_kdetail, container, false);
		titleBar = view.findViewById(R.id.aid_title_layout);
		tv_title = (TextView) view.findViewById(R.id.title);
		mWebView = (WebView) view.findViewById(R.id.webView);
		title_back_img = (ImageView) view.findViewById(R.id.title_back_img);
		Bundle mBundle = getArguments();
		// The arguments must hold a BeanActivity under "beanactivity"; KMinActivity and the fling
		// handler both supply one.
		BeanActivity beanActivity = (BeanActivity) mBundle.get("beanactivity");
		filename = beanActivity.getFileName();
		title = beanActivity.getTitle();
		setFullscreen(false);
		// The title shows the filename without its last extension, then the title; "3.2.html" with
		// title T gives "3.2 T". A filename with no dot makes lastIndexOf return -1 and substring
		// throw.
		tv_title.setText(filename.substring(0, filename.lastIndexOf('.')) + " "
				+ title);
		view.setFocusable(true); // 这个和下面的这个命令必须要设置了，才能监听back事件。
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(onKeyLisenter);
		title_back_img.setOnClickListener(onClickListener);
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return mGestureDetector.onTouchEvent(event);
			}

		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setBuiltInZoomControls(true);
		mWebView.loadUrl("file:///android_asset/knowledge/" + filename);
		// Both run before the view is returned, so the popup and mData exist before any touch can
		// reach the gesture handlers.
		setPopupWindow();
		init();
		return view;
	}

	private String title;

	private void init() {
		mData = Data.getData(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the hint popup from staying on screen after this view is gone, for
		// example when a fling swaps in another page.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	private void setPopupWindow() {
		TextView tv = new TextView(getActivity().getBaseContext());
		tv.setText(getResources().getString(R.string.k_operation_method));
		tv.setBackgroundResource(R.drawable.selector_hint);
		popupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Window flags and title bar visibility are changed together so they always agree.
	 */
	private void setFullscreen(boolean full) {
		if (full) {
			full(true);
			titleBar.setVisibility(View.GONE);
		} else {
			full(false);
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否全屏
	 * 
	 * @param enable
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
			// extend past the screen decorations.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}
	}

	/**
	 * Filenames are "chapter.ext" or "chapter.section.ext", and both map to the chapter key
	 * "chapter.ext". For "3.2.html" the key is "3.html" and the candidate is "3.3.html"; if
	 * chapter 3's set holds it, the title comes from the string resource "filename3_3_html".
	 * Otherwise the next chapter key is used, starting at its first section, or at the key itself
	 * if reading that section throws. Returns false when no title resource is found or no later
	 * key exists.
	 */
	private boolean hasNextFile() {
		String[] arr = filename.split("\\.");
		String key;
		if (arr.length < 3) {
			key = arr[0] + "." + arr[1];
			// In the chapter-file case the first part must be numeric, or parseInt throws.
			newFilename = (Integer.parseInt(arr[0]) + 1) + "." + arr[1];
		} else {
			key = arr[0] + "." + arr[2];
			newFilename = arr[0] + "." + (Integer.parseInt(arr[1]) + 1) + "."
					+ arr[2];
		}
		// The current chapter key must be present in mData, since get is dereferenced directly.
		if (mData.get(key).contains(newFilename)) {
			try {
				newTitle = getString(R.string.class.getField(
						"filename" + newFilename.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// higherKey compares keys as strings, so the following chapter is the next key in
		// lexicographic order.
		String newKey = mData.higherKey(key);
		if (newKey != null) {
			try {
				newFilename = mData.get(newKey).first();
			} catch (Exception e1) {
				e1.printStackTrace();
				newFilename = newKey;
			}

			try {
				newTitle = getString(R.string.class.getField(
						"filename" + newFilename.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Works like hasNextFile but steps the number down by one. It then falls back to the last
	 * section of the previous key, or to that key itself if reading the set throws.
	 */
	private boolean hasPreviousFile() {
		String[] arr = filename.split("\\.");
		String key;
		if (arr.length < 3) {
			key = arr[0] + "." + arr[1];
			newFilename = (Integer.parseInt(arr[0]) - 1) + "." + arr[1];
		} else {
			key = arr[0] + "." + arr[2];
			newFilename = arr[0] + "." + (Integer.parseInt(arr[1]) - 1) + "."
					+ arr[2];
		}
		if (mData.get(key).contains(newFilename)) {
			try {
				newTitle = getString(R.string.class.getField(
						"filename" + newFilename.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String newKey = mData.lowerKey(key);
		if (newKey != null) {
			Log.d(TAG, key + "-" + "newKey:" + newKey);
			try {
				newFilename = mData.get(newKey).last();
			} catch (Exception e) {
				newFilename = newKey;
			}

			try {
				newTitle = getString(R.string.class.getField(
						"filename" + newFilename.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
