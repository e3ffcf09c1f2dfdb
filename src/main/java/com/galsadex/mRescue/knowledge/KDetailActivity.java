/*
 * Shows one knowledge HTML asset in a WebView and drives it with touch gestures. Every WebView
 * touch goes to one GestureDetector. A horizontal fling calls hasPreviousFile or hasNextFile,
 * which use the Data map to set newFilename and newTitle, and then replaces this screen with a new
 * instance for that file. A single tap toggles a hint popup, and a double tap toggles full screen.
 * onCreate must build the popup and load the map before the first gesture uses them.
 */
package com.galsadex.mRescue.knowledge;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.widgets.HintToast;

import java.util.SortedSet;
import java.util.TreeMap;

public class KDetailActivity extends BaseActivity {
	private static final String TAG = "KDetailActivity";
	WebView mWebView;
	String filename;
	String newFilename;
	String newTitle;
	PopupWindow popupWindow;
	TextView tv_title;
	TreeMap<String, SortedSet<String>> mData;
	int count = 0;
	Handler mHandler = new Handler();
	int flag;

	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					boolean result = false;
					// A right fling goes to the previous file when it moves more than 100 px, is
					// more horizontal than vertical and has velocityX under 7500. For example, x
					// going from 100 to 300 while y goes from 50 to 90 gives 40/200 = 0.2, which
					// passes.
					if (e2.getX() - e1.getX() > 100
							&& Math.abs(e2.getY() - e1.getY())
									/ Math.abs(e2.getX() - e1.getX()) < 1
							&& velocityX < 7500) {
						if (hasPreviousFile()) {
							Intent intent = new Intent(KDetailActivity.this,
									KDetailActivity.class);
							intent.putExtra("filename", newFilename);
							intent.putExtra("title", newTitle);
							// Passing mFull keeps full screen on in the new instance, and
							// finishing this one stops the back stack from growing with each
							// swipe.
							intent.putExtra("isFullScreean", mFull);
							startActivity(intent);
							KDetailActivity.this.finish();
							Log.i(TAG, "cccccccccccccccccccc");
						} else {
							HintToast.makeText(
									getBaseContext(),
									getResources().getString(
											R.string.k_no_previous), false)
									.show();
						}
						result = true;
					} else if (e2.getX() - e1.getX() < -100
							&& Math.abs(e2.getY() - e1.getY())
									/ Math.abs(e2.getX() - e1.getX()) < 1
							&& velocityX > -7500) {
						if (hasNextFile()) {
							KDetailActivity.this.finish();
							Intent intent = new Intent(KDetailActivity.this,
									KDetailActivity.class);
							intent.putExtra("filename", newFilename);
							intent.putExtra("title", newTitle);
							intent.putExtra("isFullScreean", mFull);
							startActivity(intent);
							Log.i(TAG, "aaaaaaaaaaaaaaaaaaaaa");
						} else {
							HintToast.makeText(
									getBaseContext(),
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
					// The hint only works while the app-wide needShow flag is set. Tapping it away
					// or letting it time out clears the flag, so later taps do nothing until
					// needShow is set again.
					if (MRescueApplication.getInstance().needShow) {
						if (popupWindow.isShowing()) {
							MRescueApplication.getInstance().needShow = false;
							popupWindow.dismiss();
						} else {
							popupWindow.showAtLocation(topView, Gravity.BOTTOM,
									0, 0);
							// hide the hint automatically after 20 seconds
							new Thread(new Runnable() {

								@Override
								public void run() {
									SystemClock.sleep(20000);
									// The sleep runs on a worker thread, and the dismissal is
									// posted through mHandler, which was created with this
									// activity on the main thread, because the popup must be
									// changed on the UI thread.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											if (popupWindow.isShowing()) {
												MRescueApplication.getInstance().needShow = false;
												popupWindow.dismiss();
											}
										}
									});
								}
							}).start();
						}
					}
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (mFull) {
						setFullscreen(mFull = false);
					} else {
						setFullscreen(mFull = true);
					}
					return super.onDoubleTap(e);
				}

			});

	private boolean mFull = false;

	View topView;
	View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		topView = LayoutInflater.from(this).inflate(R.layout.activity_kdetail,
				null);
		setContentView(topView);

		titleBar = findViewById(R.id.aid_title_layout);

		tv_title = (TextView) findViewById(R.id.title);
		mWebView = (WebView) findViewById(R.id.webView);
		// The key isFullScreean must match the spelling used when onFling passes mFull on to the
		// next instance.
		mFull = getIntent().getBooleanExtra("isFullScreean", false);
		setFullscreen(mFull);
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means the WebView skips only the events that the
				// detector reports as handled.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		filename = getIntent().getStringExtra("filename");
		String title = getIntent().getStringExtra("title");
		// The heading drops the final extension and appends the title, so "3.1.html" with title T
		// shows "3.1 T".
		tv_title.setText(filename.substring(0, filename.lastIndexOf('.')) + " "
				+ title);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// setDisplayZoomControls exists only from Honeycomb on; there, pinch zoom stays but the
		// on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setBuiltInZoomControls(true);

		mWebView.loadUrl("file:///android_asset/knowledge/" + filename);

		// Taps need popupWindow and flings need mData, so both are set up here.
		setPopupWindow();
		init();
	}

	private void init() {
		mData = Data.getData(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a hint that is still showing so it does not outlive this window; a timer post
		// that arrives later finds it not showing and does nothing.
		if (popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_img:
			MRescueApplication.getAppManager().finishSpecileActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches the default Activity handling; back goes
		// through the app manager like the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "bbbbbbbbbbbbbbbbbbbbbb");
			MRescueApplication.getAppManager().finishSpecileActivity();
		}
		return true;
	}

	private void setFullscreen(boolean isFull) {
		if (isFull) {
			full(true);
			titleBar.setVisibility(View.GONE);
		} else {
			full(false);
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN through the window attributes, together with
	 * FLAG_LAYOUT_NO_LIMITS, so the content is laid out without the window's usual limits.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = null;
			lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void setPopupWindow() {
		TextView tv = new TextView(getBaseContext());
		tv.setText(getResources().getString(R.string.k_operation_method));
		tv.setBackgroundResource(R.drawable.selector_hint);
		popupWindow = new PopupWindow(tv, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Works out the file after filename, stores it in newFilename and newTitle, and returns false
	 * when there is none. A two-part name like "3.html" has key "3.html" and first tries "4.html";
	 * a three-part name like "3.1.html" has key "3.html" and first tries "3.2.html".
	 */
	private boolean hasNextFile() {
		String key;
		String[] strs = filename.split("\\.");
		if (strs.length < 3) {
			key = strs[0] + "." + strs[1];
			newFilename = (Integer.parseInt(strs[0]) + 1) + "." + strs[1];
		} else {
			key = strs[0] + "." + strs[2];
			newFilename = strs[0] + "." + (Integer.parseInt(strs[1]) + 1) + "."
					+ strs[2];
		}

		// The neighbor counts only if the key's set holds it and its title string resolves; a
		// missing title drops through to the next key. Sets hold only multi-dot names, so a
		// one-dot sheet page always moves on through the next key.
		if (mData.get(key).contains(newFilename)) {
			try {
				// title string resources are named after the file, e.g. filename1_2_html
				newTitle = getString(R.string.class.getField(
						"filename"
								+ newFilename
										.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Otherwise it takes the first file of the next key in the map's order. When that key's
		// set is empty, first() throws NoSuchElementException and the key itself, a one-dot sheet
		// name, becomes newFilename.
		String newKey = mData.higherKey(key);
		if (newKey != null) {
			try {
				newFilename = mData.get(newKey).first();
			} catch (Exception e) {
				e.printStackTrace();
				newFilename = newKey;
			}
			try {
				newTitle = getString(R.string.class.getField(
						"filename"
								+ newFilename
										.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Mirrors hasNextFile: it steps the number down by one and falls back to the last file of the
	 * previous key, using the sheet name itself when that set is empty.
	 */
	private boolean hasPreviousFile() {
		String key;
		String[] strs = filename.split("\\.");
		if (strs.length < 3) {
			key = strs[0] + "." + strs[1];
			newFilename = (Integer.parseInt(strs[0]) - 1) + "." + strs[1];
		} else {
			key = strs[0] + "." + strs[2];
			newFilename = strs[0] + "." + (Integer.parseInt(strs[1]) - 1) + "."
					+ strs[2];
		}

		if (mData.get(key).contains(newFilename)) {
			try {
				newTitle = getString(R.string.class.getField(
						"filename"
								+ newFilename
										.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String newKey = mData.lowerKey(key);
		if (newKey != null) {
			Log.d(TAG, key + "-newKey:" + newKey);
			try {
				newFilename = mData.get(newKey).last();
			} catch (Exception e) {
				newFilename = newKey;
			}
			try {
				newTitle = getString(R.string.class.getField(
						"filename"
								+ newFilename
										.replace(".", "_")).getInt(
						R.string.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
