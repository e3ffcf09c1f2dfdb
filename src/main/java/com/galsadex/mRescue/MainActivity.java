/*
 * Home screen activity: it sizes the four navigation labels to the screen width, links the
 * settings icon and four navigation tiles to their activities, and runs an endless carousel of
 * four ad images. The carousel is a ViewPager with a row of indicator dots, and a background
 * thread asks the main-thread handler to advance it every four seconds. When the launching intent
 * carries form "launc", the stored user is logged in again on a worker thread and the result comes
 * back to mHandler as a message. mHandler also runs the update flow: CheckVersionTask fetches an
 * XML descriptor, the handler shows a version dialog, and the APK is downloaded either by
 * DownloadApkTask with a progress dialog or by the system DownloadManager.
 */
package com.galsadex.mRescue;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.AidActivity_updated;
import com.galsadex.mRescue.knowledge.KOutlineActivity;
import com.galsadex.mRescue.mArchive.ArchiveActivity;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.riskassessment.RiskAssessmentActivity;
import com.galsadex.mRescue.setting.InstallUtil;
import com.galsadex.mRescue.setting.SettingActivity;
import com.galsadex.mRescue.util.DialogUtil;
import com.galsadex.mRescue.wheel.widget.VersionDialog;
import com.galsadex.mRescue.widgets.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "MainActivity";
	/**
	 * Message codes handled by mHandler; worker threads send these instead of touching the
	 * activity themselves.
	 */
	private static final int SUCCESS_GET_UPDATEINFO = 0;
	private static final int FAILURE_GET_UPDATEINFO = 1;
	private static final int SUCCESS_DOWNLOAD_APK = 2;
	private static final int FAILURE_DOWNLOAD_APK = 3;
	private static final int ACTION_ChECK_LOGIN = 4;
	
	private ImageView settingIV;
	private RelativeLayout navAid;
	private RelativeLayout navMArchive;
	private RelativeLayout navKnowledge;
	private RelativeLayout navRiskassessment;
	//声明ViewPager  
    private ViewPager mViewPager;  
    //存放图片的集合    
    private List<MyImageView> imageViewList;  
    //存放圆点的linearLayout  
    private LinearLayout circleIndicatorGroup;  
    // 接入获取的url地址
    private String BASE_URL_UPDATE;
  
	/**
	 * Extras read from the launching intent; only form changes behaviour here, and login is stored
	 * but not read in the shown code.
	 */
	private String form;
	private String login;
	/**
	 * Used both to query an earlier update download by id and to enqueue a new one on newer
	 * platforms.
	 */
	DownloadManager downloadManager;
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Base address for both the update descriptor and the APK path it names, so both must live
		// under the same root.
		BASE_URL_UPDATE = this.getResources().getString(R.string.base_url_update);
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		//根据屏幕的大小设置UI的大小
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Text size scales with screen width in pixels; for example, a 1080 px wide screen gives
		// 1080 * 88 / 1920 = 49.5, truncated to 49 px.
		float percent = 88f/1920f;
		int textSize = (int) (dm.widthPixels * percent);
		TextView tv_aid = (TextView) findViewById(R.id.tv_aid);
		tv_aid.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView tv_marchive = (TextView) findViewById(R.id.tv_marchive);
		tv_marchive.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		tv_knowledge.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView tv_riskassessment = (TextView) findViewById(R.id.tv_riskassessment);
		tv_riskassessment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		form = getIntent().getStringExtra("form");
		login = getIntent().getStringExtra("login");
		
		// Only a launch marked "launc" logs in again, using the stored name and password; the
		// result arrives later as ACTION_ChECK_LOGIN.
		if("launc".equals(form)){
			User user = AccountManage.getUser(this);
			String name = user.getName();
			String pwd = user.getPwd();
			Log.i(TAG, name+"---------------------");
			this.login(this, name, pwd);
		}
		
		//初始化资源文件动态添加的部分
		initAdvPager();
		//初始化首页一级导航的按钮
		initNavigation();
	}
	
	/**
	 * Runs the blocking Account.login call off the main thread and hands the result map to
	 * mHandler, so the redirect decision happens on the UI thread.
	 */
	private void login(final Context context, final String userName, final String userPwd){
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Map<String, Object> resultMap = Account.login(context, userName, userPwd);
				Message msg = mHandler.obtainMessage(); 
				msg.what = ACTION_ChECK_LOGIN;
				msg.obj = resultMap;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 初始化首页5个导航按钮
	 */
	private void initNavigation(){
		settingIV = (ImageView) findViewById(R.id.home_seeting_img);
		settingIV.setOnClickListener(this);
        
		navAid = (RelativeLayout) findViewById(R.id.navigation_aid);
		navAid.setOnClickListener(this);
		
		navMArchive = (RelativeLayout) findViewById(R.id.navigation_mArchive);
		navMArchive.setOnClickListener(this);
		
		navKnowledge = (RelativeLayout) findViewById(R.id.navigation_knowledge);
		navKnowledge.setOnClickListener(this);
		
		navRiskassessment = (RelativeLayout) findViewById(R.id.navigation_riskassessment);
		navRiskassessment.setOnClickListener(this);
		
	}
	/**
	 * Id of the DownloadManager job for the update APK, also saved under "reference" in the
	 * version preferences.
	 */
	private long reference;
	/**
	 * 从服务器检查更新
	 */
	private void checkUpdate(){
		preferences = getSharedPreferences(getResources().getString(R.string.version_preferences), Context.MODE_PRIVATE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(preferences.getLong("reference", -1));// 根据之前保存的一个下载任务的ID去查询
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);// 只查询正在下载的任务
		Cursor cursor = downloadManager.query(query);// 得到查询的游标
		Log.e(TAG, cursor==null?"true":"false");
		boolean hasPre = false;
		if (cursor.moveToFirst()) {
			hasPre = true;
		}
		cursor.close();
		
		if((hasPre && !preferences.getBoolean("canUpdate", true)) || MRescueApplication.isFirstStartup == true){
			return;
		}
		preferences.edit().putBoolean("canUpdate", false).commit();
		MRescueApplication.isFirstStartup = true;
		new Thread(new CheckVersionTask()).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	  
    /** 
     * 初始化广告条 
     */  
    private void initAdvPager() {  
        mViewPager = (ViewPager) findViewById(R.id.adv_pager);  
        circleIndicatorGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // Must be filled before the adapter and the start position are set, because both divide by
        // imageViewList.size().
        imageViewList = new ArrayList<MyImageView>();  
        loadAdImages();  
        
        // 将点视图添加到ViewGroup中
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
        params.rightMargin = 8;
        params.bottomMargin = 5;
    	// Creates exactly four dots to match the four images from loadAdImages; changing the image
    	// count means changing this loop, or onPageSelected will ask for a missing child.
    	for(int i = 0;i < 4;i++) {
    		View circleIndictor = new View(this);
    		circleIndictor.setLayoutParams(params);
    		circleIndictor.setEnabled(false);
    		circleIndictor.setBackgroundResource(R.drawable.point_background);
    		circleIndicatorGroup.addView(circleIndictor);
    	}
      
        //初始化mViewPager  
        mViewPager.setAdapter(new AdvPageAdapter());  
        //设置图片滚动到中间位置  
        mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % imageViewList.size()));  
        //设置页面监听  
        mViewPager.setOnPageChangeListener(new AdvPageChangeListener());  
          
        //设置ViewPager的触摸监听   
        mViewPager.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Auto-scroll pauses while a finger is down or moving and resumes on release or on
                // any other action.
                switch (event.getAction()) {  
                case MotionEvent.ACTION_UP:                      
                    autoScroll = true;  
                    break;  
                case MotionEvent.ACTION_DOWN:                        
                    autoScroll = false;  
                    break;
                case MotionEvent.ACTION_MOVE:                        
                    autoScroll = false;  
                    break;  
                
                default:  
                    autoScroll = true;  
                    break;  
                }  
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;  
            }  
        });  
        // Same start index as above; num % 4 is 0, so the first dot is lit and recorded as
        // previousPosition for onPageSelected.
        int num = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % imageViewList.size());
        circleIndicatorGroup.getChildAt(num % imageViewList.size()).setEnabled(true);
        previousPosition = num % imageViewList.size();
        //设置图片自动轮播  
        new Thread(new Runnable() {  
                  
            @Override  
            public void run() {  
                // Runs until onDestroy clears isRunning; while autoScroll is true it posts an
                // advance every four seconds.
                while (isRunning) {  
                    if(autoScroll) {                          
                      //往handler发消息 
                        handler.sendEmptyMessage(0);  
                        //睡4秒钟
                        SystemClock.sleep(4000);  
                    }                     
                }                    
            }  
        }).start();  
    }  
    ProgressDialog mpd;
	/**
	 * Created on the main thread, so handleMessage runs there and can move the pager; any message
	 * moves it one page forward.
	 */
	private Handler handler = new Handler(){  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);  
        }  
    };  
    /**
     * Index of the dot currently lit, so onPageSelected can switch it off.
     */
    private int previousPosition = 0;                             //原本指示点索引
    /**
     * Volatile because the carousel thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean isRunning = true;
    private boolean autoScroll = true;
    /** 
     * 加载四张广告图片，本地没有时使用默认图片 
     */
    public void loadAdImages() {
    	// Images found here as advertising_default_1.png to _4.png replace the built-in drawables
    	// of the same names, one by one.
    	File adPictures = new File(Environment.getExternalStorageDirectory().getPath() + "/mRescue/adPictures");
    	if(!adPictures.exists()){
    		adPictures.mkdirs();
    	}
    	MyImageView img1 = new MyImageView(this);
    	Bitmap bmp = BitmapFactory.decodeFile(adPictures.getPath() + "/advertising_default_1.png", null);
    	if(bmp != null){
    		// setBackground only exists from Jelly Bean on, so older platforms use
    		// setBackgroundDrawable with the resource-less BitmapDrawable.
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    			img1.setBackgroundDrawable(new BitmapDrawable(bmp));
    		}else{
    			img1.setBackground(new BitmapDrawable(getResources(), bmp));
    		}
    	}else{
    		img1.setBackgroundResource(R.drawable.advertising_default_1);
    	}
    	imageViewList.add(img1);
    	MyImageView img2 = new MyImageView(this);
    	bmp = BitmapFactory.decodeFile(adPictures.getPath() + "/advertising_default_2.png", null);
    	if(bmp != null){
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    			img2.setBackgroundDrawable(new BitmapDrawable(bmp));
    		}else{
    			img2.setBackground(new BitmapDrawable(getResources(), bmp));
    		}
    	}else{
    		img2.setBackgroundResource(R.drawable.advertising_default_2);
    	}
    	imageViewList.add(img2);
    	MyImageView img3 = new MyImageView(this);
    	bmp = BitmapFactory.decodeFile(adPictures.getPath() + "/advertising_default_3.png", null);
    	if(bmp != null){
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    			img3.setBackgroundDrawable(new BitmapDrawable(bmp));
    		}else{
    			img3.setBackground(new BitmapDrawable(getResources(), bmp));
    		}
    	}else{
    		img3.setBackgroundResource(R.drawable.advertising_default_3);
    	}
    	imageViewList.add(img3);
    	MyImageView img4 = new MyImageView(this);
    	bmp = BitmapFactory.decodeFile(adPictures.getPath() + "/advertising_default_4.png", null);
    	if(bmp != null){
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    			img4.setBackgroundDrawable(new BitmapDrawable(bmp));
    		}else{
    			img4.setBackground(new BitmapDrawable(getResources(), bmp));
    		}
    	}else{
    		img4.setBackgroundResource(R.drawable.advertising_default_4);
    	}
    	imageViewList.add(img4);
    }  
    /** 
     * ViewPager适配器 
     */  
    class AdvPageAdapter extends PagerAdapter{  
      
        @Override  
        public int getCount() {  
            // A huge count makes the four views look like an endless loop; every position is
            // mapped to a view with position % size.
            return Integer.MAX_VALUE;  
        }  
  
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
            // The same four views are reused for every position, and a view may have only one
            // parent, so it is detached first in case it is still attached under another position.
            container.removeView(imageViewList.get(position % imageViewList.size()));  
            container.addView(imageViewList.get(position % imageViewList.size()));  
            return  imageViewList.get(position % imageViewList.size());  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return  view == object;  
        }  
          
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            // Removes the shared view for that position; instantiateItem removes it again before
            // adding it, so order between the two calls does not matter.
            container.removeView(imageViewList.get(position % imageViewList.size()));  
        }  
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a dialog from DialogUtil, picking the builder by platform level, instead of
		// closing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				new DialogUtil().AlertDialogBuilder(this);
			}else{
				new DialogUtil().MDialogBuild(this);
			}
		}
		
		// Returns true for Back so the default finish never runs; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    
    
    private void redirectTo(Class<?> cls){
    	Intent intent = new Intent(this, cls);
		startActivity(intent);
    }
    
    /**
	 * 获取当前应用的版本号
	 * @return
	 */
	private String getCurrentVersion(){
		PackageManager pm = getPackageManager();
		String version = null;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 从服务器获取并解析更新信息
	 * @param path
	 * @return
	 */
	private InstallUtil.UpdateInfo getUpdateInfo(String path){
		InstallUtil.UpdateInfo updateInfo = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connection timeout is 5000 ms; no read timeout is set.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream in = conn.getInputStream();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					if(eventType == XmlPullParser.START_TAG){
						// The updateInfo start tag creates the object, and the version, url and
						// description tags read their text into it, so updateInfo must come before
						// them in the XML.
						if("updateInfo".equals(parser.getName())){
							updateInfo = new InstallUtil.UpdateInfo();
						}else if("version".equals(parser.getName())){
							updateInfo.setVersion(parser.nextText());
						}else if("url".equals(parser.getName())){
							updateInfo.setUrl(parser.nextText());
						}else if("description".equals(parser.getName())){
							updateInfo.setDescription(parser.nextText());
						}
					}
					eventType = parser.next();
				}
				in.close();
				return updateInfo;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, e.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Maps each tile id to the activity it opens; any other view is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_seeting_img:
			redirectTo(SettingActivity.class);
			break;
		case R.id.navigation_aid:
			redirectTo(AidActivity_updated.class);
			break;
		case R.id.navigation_mArchive: 
			redirectTo(ArchiveActivity.class);
			break;
		case R.id.navigation_knowledge:
			redirectTo(KOutlineActivity.class);
			break;
		case R.id.navigation_riskassessment:
			redirectTo(RiskAssessmentActivity.class);
			break;
		default:
			break;
		}
	}
	 /**
     * 广告条切换监听事件
     */
    class AdvPageChangeListener implements ViewPager.OnPageChangeListener{  
      
        @Override  
        public void onPageScrollStateChanged(int state) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
              
        }  
  
        @Override  
        public void onPageSelected(int position) {  
            // Maps the huge pager position back to one of the four dots; for example, position
            // 1073741821 gives dot 1.
            int newPosition = position % imageViewList.size();
            //显示点指示  
            circleIndicatorGroup.getChildAt(newPosition).setEnabled(true);
            // Enabling the new dot before disabling the old one matters: with only one image, both
            // indexes would be 0 and the dot would end up off.
            circleIndicatorGroup.getChildAt(previousPosition).setEnabled(false);
              
            //更新标志位  
            previousPosition = newPosition;  
        }  
    }
    
    ///检查更新的线程
  	public class CheckVersionTask implements Runnable{
  		public void run() {
  			// Runs on a worker thread; it only asks mHandler to show the dialog when a descriptor
  			// was parsed and needUpdate says the installed version is behind.
  			mUpdateInfo = getUpdateInfo(BASE_URL_UPDATE + "/updateinfo.xml");
  			if (mUpdateInfo != null && mUpdateInfo.needUpdate(getCurrentVersion())){						
  				new Thread() {
  					public void run() {
  						// Old APKs are removed on their own thread so the handler message is not
  						// delayed.
  						InstallUtil.deleteOldApk(InstallUtil.apkDir);
  					};
  				}.start();
  				mHandler.sendEmptyMessage(SUCCESS_GET_UPDATEINFO);
  			}
  		}
  	}
  	
  	/**
  	 * Cleared after the first update message and in onStop, so the dialog appears at most once and
  	 * never after the activity has left the foreground.
  	 */
  	private boolean showUpdateDialog = true;
  	InstallUtil.UpdateInfo mUpdateInfo;
  	
  	private Handler mHandler = new Handler(){
  		public void handleMessage(android.os.Message msg) {
  			switch (msg.what) {
  			case SUCCESS_GET_UPDATEINFO:
  				if(!InstallUtil.apkDir.exists())
  					InstallUtil.apkDir.mkdirs();
  				// The url from the descriptor becomes a file name inside apkDir; a name resolving
  				// outside it, such as "../a.apk", gives null and the dialog is skipped.
  				File updateApk = resolveInDir(InstallUtil.apkDir, mUpdateInfo.getUrl());
  				if(updateApk == null){
  					break;
  				}
  				InstallUtil.apkFile = updateApk;
  				// preferences is assigned only in checkUpdate, so this path relies on that method
  				// having run first.
  				preferences.edit().putString("apkFileName", InstallUtil.apkFile.getPath()).commit();
  				if(showUpdateDialog){
 					VersionDialog.build
 					(MainActivity.this, "版本升级提示", 
 							mUpdateInfo.getDescription(), "发现新版本：" + mUpdateInfo.getVersion())
 					.setPositiveButton("立即更新", new VersionDialog.MOnClickListener(){
 						@Override
 						public void onClick(View v) {
 							super.onClick(v);
 							// Before Ice Cream Sandwich the APK is fetched by DownloadApkTask with
 							// a progress dialog; later platforms use DownloadManager, which
 							// reports progress in the notification bar.
 							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
 								mpd = new ProgressDialog(MainActivity.this);
 								mpd.setCancelable(true);//设置可以取消，并可点击外部取消
 								mpd.setCanceledOnTouchOutside(true);
 								mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 								mpd.setMessage("正在下载最新的apk");
 								//设置一个按钮,使用后台下载
 								mpd.setButton(DialogInterface.BUTTON_POSITIVE, "转到后台", new DialogInterface.OnClickListener() {
 			                            public void onClick(DialogInterface dialog, int which) {
 			                            	dialog.dismiss();
 			                            }
 			                        });
 								mpd.show();
 								new Thread(new DownloadApkTask()).start();
 							}else {
 			                	Toast.makeText(MainActivity.this, "APK开始下载，详情请到通知栏查看", Toast.LENGTH_SHORT).show();
 			                	
 			                	Uri uri = Uri.parse(BASE_URL_UPDATE + "/" + mUpdateInfo.getUrl());
 								DownloadManager.Request request = new DownloadManager.Request(uri);
 								//设置下载的保存路径
 								request.setDestinationUri(Uri.fromFile(InstallUtil.apkFile));
 								request.setTitle("扁鹊飞救");
 								request.setDescription(mUpdateInfo.getUrl());
 			            		// The job id is saved so a later checkUpdate can find a download
 			            		// that is still running.
 			            		reference = downloadManager.enqueue(request);
 			            		preferences.edit().putLong("reference", reference).commit();
 			                }
 						}
 					})
 					.setNegativeButton("以后再说", new VersionDialog.MOnClickListener(){
 						@Override
 						public void onClick(View v) {
 							super.onClick(v);
 						}
 					})
 					.show();
  				}
  				showUpdateDialog = false;
  				break;
  			case FAILURE_GET_UPDATEINFO:
  				Toast.makeText(MainActivity.this, "获取更新信息失败", Toast.LENGTH_SHORT).show();
  				break;
  			// mpd exists here because only DownloadApkTask, started after mpd is created, sends
  			// the two download messages.
  			case SUCCESS_DOWNLOAD_APK:
  				mpd.dismiss();
  				InstallUtil.installApk(MainActivity.this, InstallUtil.apkFile);				
  				break;
  			case FAILURE_DOWNLOAD_APK:
  				mpd.dismiss();
  				break;
  			case ACTION_ChECK_LOGIN:
  				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
  				// An errorCode of 119 in the login result sends the user to LoginActivity, marked
  				// as coming from the launch page, and closes this screen.
  				if(119 == (Integer)resultMap.get("errorCode")){
  					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
  					intent.putExtra("fromWhere", "launchPage");
  					startActivity(intent);
  					finish();
  				}
  				
  				break;
  			default:
  				break;
  			}
  		};
  	};
  	
  	/**
  	 * Streams the APK in 1 KB chunks into mRescue/download, points InstallUtil.apkFile at it and
  	 * updates mpd with the bytes written so far; any failure or non-200 reply sends
  	 * FAILURE_DOWNLOAD_APK.
  	 */
  	private class DownloadApkTask implements Runnable {
        public void run() {
        	 try {
 				URL url = new URL(BASE_URL_UPDATE + "/" + mUpdateInfo.getUrl());
 				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
 				conn.setConnectTimeout(5000);
 				conn.setRequestMethod("GET");
 				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
 					// The total comes from the Content-Length header; if the server omits it the
 					// value is -1.
 					mpd.setMax(conn.getContentLength());
 					InputStream in = conn.getInputStream();
 					//作为下载apk的存放位置
 					File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mRescue/download");
 					if(!dir.exists()){
 						dir.mkdirs();
 					}
 					// The same containment check as the handler, but against the download folder;
 					// a null result is turned into an IOException so the catch below sends the
 					// failure message.
 					File downloadApk = resolveInDir(dir, mUpdateInfo.getUrl());
 					if(downloadApk == null){
 						throw new IOException("APK file name outside download directory");
 					}
 					InstallUtil.apkFile = downloadApk;
 					FileOutputStream fos = new FileOutputStream(InstallUtil.apkFile);
 					byte[] buffer = new byte[1024];
 					int len = 0;
 					int count = 0;
 					while((len = in.read(buffer)) != -1){
 						fos.write(buffer, 0, len);
 						count += len;
 						mpd.setProgress(count);
 					}
 					fos.close();
 					in.close();
 					mHandler.sendEmptyMessage(SUCCESS_DOWNLOAD_APK);
 				}else{
 					mHandler.sendEmptyMessage(FAILURE_DOWNLOAD_APK);
 				}
 			} catch (Exception e) {
 				mHandler.sendEmptyMessage(FAILURE_DOWNLOAD_APK);
 				e.printStackTrace();
 			}
        }
    }
	
    /**
     * Resolves name under dir and returns it only if its canonical path stays inside dir,
     * otherwise null.
     */
    private static File resolveInDir(File dir, String name) {
    	try {
    		File file = new File(dir, name);
    		// The trailing separator stops a sibling such as "/x/apkOld" from matching the prefix
    		// "/x/apk".
    		String base = dir.getCanonicalPath() + File.separator;
    		if(file.getCanonicalPath().startsWith(base)){
    			return file;
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
	
    @Override
    protected void onStop() {
    	super.onStop();
    	showUpdateDialog = false;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Ends the carousel loop; the thread may still post one last advance after this.
    	isRunning = false;
    }
}
