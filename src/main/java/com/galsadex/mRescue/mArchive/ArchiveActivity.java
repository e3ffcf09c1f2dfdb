/*
 * Shows the signed-in user's archive home screen: a head picture, the user name and five entries
 * that open detail screens. On creation, after a successful login, after a head picture upload and
 * on the refresh broadcast, upDateUserState either shows the name and fetches the head-picture
 * names on the application thread pool, or sends the user to login. The fetch result goes back to
 * mHandler on the main thread. Tapping the head opens HeadSetPopuWindows, which can open
 * PicPopuWindwows to take a photo or pick from the album; a camera photo goes on to
 * CropImageActivity, and its file path is kept across recreation. Leaving by the back key or the
 * title button records the time spent on a separate thread.
 */
package com.galsadex.mRescue.mArchive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.imageloader.album.AlbumSingleActivity;
import com.galsadex.mRescue.imageloader.album.Bimp;
import com.galsadex.mRescue.imageloader.showview.CropImageActivity;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.net.Statistic;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.widgets.HintToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.Map;

public class ArchiveActivity extends BaseActivity implements
        OnClickListener {

    private static final String TAG = "ArchiveActivity";
    // 拍照处理
    private static final int CALL_CAMERA_CODE = 0;
    // 裁剪图片代码
    private static final int CALL_CROP_IMAGE_CODE = 100;
    // 系统相册代码
    private static final int CALL_PHOTO_CODE = 101;
    /**
     * Action that makes this screen reload the user's name and head picture; the receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    public static final String BROADCAST_ACTION_REFRESH_USER = "com.galsadex.mRescue.mArchive.reFresh.user";
    /**
     * Values of msg.what for mHandler; UserPicTask posts ACTION_USER_HEAD_PIC_LOAD with the
     * server's result map as obj.
     */
    private final int ACTION_USER_HEAD_PIC_LOAD = 0;
    private final int ACTION_USER_HEAD_PIC_UPLOAD = 1;

    private ImageView backIV;
    private ImageView userHeadIV;
    private TextView userNameTV;
    private RelativeLayout baseInfoView;
    private RelativeLayout personHistoryView;
    private RelativeLayout anamnesisHistoryView;
    private RelativeLayout familyHistoryView;
    private RelativeLayout medicalRecordView;
    // 统计
    private long enterTime;

    /**
     * Assigned in callCamera, just before the camera starts, and kept in the saved state in case
     * the screen is recreated meanwhile. The CALL_CAMERA_CODE result branch reads it to find the
     * photo.
     */
    private File file;

    // 头像小图地址
    private String iconUrl;
    // 头像大图地址
    private String imageUrl;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate---");
        // The camera target path is restored before anything else, so a camera result that arrives
        // after the activity was recreated still finds the photo.
        if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
            file = new File(savedInstanceState.getString("photoPath"));
        }
        // The title feature has to be requested before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_archive);
        registerBroadcastReceiver();
        // Views are found and options built before upDateUserState, because it writes the name
        // view at once and the head-picture load later displays with options.
        initSubView();
        configImageDisplay();
        upDateUserState();
        // Start of the stay measured by statisticRemainTime; elapsedRealtime keeps counting during
        // sleep and does not jump when the wall clock is changed.
        enterTime = android.os.SystemClock.elapsedRealtime();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a camera capture has started; the key is the one onCreate reads back.
        if (file != null) {
            outState.putString("photoPath", file.getPath());
        }
    }

    /**
     * Every tappable view sends its clicks to onClick in this activity, which picks the action by
     * view id.
     */
    private void initSubView() {
        backIV = (ImageView) findViewById(R.id.title_back_img);
        backIV.setOnClickListener(this);
        userHeadIV = (ImageView) findViewById(R.id.user_head);
        userHeadIV.setOnClickListener(this);
        userNameTV = (TextView) findViewById(R.id.user_state);
        baseInfoView = (RelativeLayout) findViewById(R.id.base_info_layout);
        baseInfoView.setOnClickListener(this);
        personHistoryView = (RelativeLayout) findViewById(R.id.person_history_layout);
        personHistoryView.setOnClickListener(this);
        anamnesisHistoryView = (RelativeLayout) findViewById(R.id.anamnesis_history_layout);
        anamnesisHistoryView.setOnClickListener(this);
        familyHistoryView = (RelativeLayout) findViewById(R.id.family_history_layout);
        familyHistoryView.setOnClickListener(this);
        medicalRecordView = (RelativeLayout) findViewById(R.id.medical_record_layout);
        medicalRecordView.setOnClickListener(this);
    }

    /**
     * 配置图片加载器
     */
    private void configImageDisplay() {
        // Keeps the default head drawable while loading or when the URL is empty, and caches on
        // disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.picreviewre_fresh_bg)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * 更新档案
     */
    private void upDateUserState() {
        // Logged in: shows the stored name and fetches the head picture with the stored name and
        // password. Otherwise the stored user is cleared and login opens; a successful login comes
        // back through onActivityResult, which calls this method again.
        if (AccountManage.isLogin(ArchiveActivity.this)) {
            User user = AccountManage.getUser(ArchiveActivity.this);
            userNameTV.setText(user.getName());
            loadUserPicUrl(user.getName(), user.getPwd());
        } else {
            AccountManage.clearUser(this);
            redirectToLogin();
        }
    }

    /**
     * 初始化用户头像
     */
    public void loadUserPicUrl(String loginName, String password) {
        // Runs the network lookup off the main thread, because the handler is the only place the
        // result touches views.
        MRescueApplication.getThreadPool().submit(
                new UserPicTask(loginName, password));
    }

    /**
     * Fetches the head-picture map for the given credentials and always posts it to mHandler,
     * whether or not it reports an error.
     */
    class UserPicTask implements Runnable {

        String loginName;
        String password;

        public UserPicTask(String loginName, String password) {
            this.loginName = loginName;
            this.password = password;
        }

        @Override
        public void run() {
            Map<String, Object> headPicMap = Account.getMemberPic(loginName,
                    password);
            // obtainMessage takes a pooled Message already targeted at mHandler, so sendMessage
            // hands the map over to the handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = ACTION_USER_HEAD_PIC_LOAD;
            msg.obj = headPicMap;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds it, which is the main
     * thread here since the field is set while the activity is constructed.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_USER_HEAD_PIC_LOAD) {
                Map<String, Object> headMap = (Map<String, Object>) msg.obj;
                // The map must hold an Integer errorCode. 0 means success, -1 shows the network
                // error string, and any other code shows the server's errorMsg as given.
                int errorCode = (Integer) headMap.get("errorCode");
                String errorMsg = String.valueOf(headMap.get("errorMsg"));
                if (0 == errorCode) {
                    // Both URLs append the server's file names to the same image endpoint: the
                    // icon is shown in the head view now, and the image URL is kept for the
                    // full-size view offered by HeadSetPopuWindows.
                    iconUrl = "http://api.example:2345/bqfjapp.aspx?method=getImage&imageName="
                            + headMap.get("icon");
                    imageUrl = "http://api.example:2345/bqfjapp.aspx?method=getImage&imageName="
                            + headMap.get("image");
                    ImageLoader.getInstance().displayImage(iconUrl, userHeadIV,
                            options);
                } else {
                    if (-1 == errorCode) {
                        HintToast
                                .makeText(
                                        ArchiveActivity.this,
                                        MRescueApplication.mRes
                                                .getString(R.string.code_network_error),
                                        false).show();
                    } else {
                        HintToast.makeText(ArchiveActivity.this, errorMsg,
                                false).show();
                    }
                }
            } else if (msg.what == ACTION_USER_HEAD_PIC_UPLOAD) {
                // upload result is read but not shown
                Map<String, Object> headMap = (Map<String, Object>) msg.obj;
                int errorCode = (Integer) headMap.get("errorCode");
                String errorMsg = String.valueOf(headMap.get("errorMsg"));
            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen and every archive screen opened by redirectTo share
        // ACTION_REQUEST_CODE_LOGIN, so a return from any of them with ACTION_RESULT_CODE_LOGIN
        // refreshes the user.
        if (requestCode == Constant.ACTION_REQUEST_CODE_LOGIN) {
            if (resultCode == Constant.ACTION_RESULT_CODE_LOGIN) {
                upDateUserState();
            }
        } else if (requestCode == CALL_CAMERA_CODE) { // 拍照处理
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote the picture to the path in file, which was set by callCamera or
                // restored in onCreate; the crop screen gets it under photoPath.
                String path = file.getPath();
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("photoPath", path);
                startActivityForResult(intent, CALL_CROP_IMAGE_CODE);
            }
        } else if (requestCode == CALL_CROP_IMAGE_CODE) {
            // The crop screen reports UPLOAD_USER_PIC_OK after the new head picture is uploaded,
            // and reloading fetches the new picture names.
            if (resultCode == CropImageActivity.UPLOAD_USER_PIC_OK) {
                upDateUserState();

            }
        } else if (requestCode == CALL_PHOTO_CODE) {
            // The album screen returns the same code, so both picture paths end in the same
            // refresh.
            if (resultCode == CropImageActivity.UPLOAD_USER_PIC_OK) {
                upDateUserState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back_img:
            // The stay time is recorded first, then the activity is finished through the
            // application's manager and directly.
            statisticRemainTime();
            MRescueApplication.getAppManager().finishActivity(this);
            finish();
            break;
        case R.id.user_head:
            // A logged-out user goes to login. Otherwise the head menu is built; its constructor
            // shows it at the bottom, so the reference is not kept.
            if (!AccountManage.isLogin(ArchiveActivity.this)) {
                redirectToLogin();
            } else {
                HeadSetPopuWindows headSetPopu = new HeadSetPopuWindows(this,
                        userHeadIV);
            }
            break;
        case R.id.base_info_layout:
            // Each archive entry needs a login; a logged-out tap opens login instead.
            if (AccountManage.isLogin(ArchiveActivity.this)) {
                redirectTo(PersonActivity.class);
            } else {
                redirectToLogin();
            }
            break;
        case R.id.person_history_layout:
            if (AccountManage.isLogin(ArchiveActivity.this)) {
                redirectTo(PersonHistoryActivity.class);
            } else {
                redirectToLogin();
            }
            break;
        case R.id.anamnesis_history_layout:
            if (AccountManage.isLogin(ArchiveActivity.this)) {
                redirectTo(AnamnesisHistoryActivity.class);
            } else {
                redirectToLogin();
            }
            break;
        case R.id.family_history_layout:
            if (AccountManage.isLogin(ArchiveActivity.this)) {
                redirectTo(FamilyHistoryActivity.class);
            } else {
                redirectToLogin();
            }
            break;
        case R.id.medical_record_layout:
            if (AccountManage.isLogin(ArchiveActivity.this)) {
                redirectTo(TreatRecordsActivity.class);
            } else {
                redirectToLogin();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Full-screen bottom menu offering camera, album or cancel. It is shown from its constructor,
     * and each button dismisses it after starting its action.
     */
    public class PicPopuWindwows extends PopupWindow {
        Context context;

        public PicPopuWindwows(Context mContext, View parent) {

            context = mContext;
            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // Focus, outside touch and a non-null background together let a touch outside the menu
            // or the back key dismiss it.
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button photoBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancleBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            cameraBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    callCamera();
                    dismiss();
                }
            });
            photoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    callPhoto();
                    dismiss();
                }
            });
            cancleBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        /**
         * The album screen is started on the outer activity, so its result arrives in
         * onActivityResult under CALL_PHOTO_CODE. Bimp.singledrr is the shared selection list that
         * clearData also empties.
         */
        protected void callPhoto() { // 从相册里面取照片
            Intent intent = new Intent(context, AlbumSingleActivity.class);
            startActivityForResult(intent, CALL_PHOTO_CODE);
            overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
            Bimp.singledrr.clear();
        }

        protected void callCamera() {// 从相机拍照获取图片
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 如果是直接调用相机拍的话，是不用建立这个文件的，他只是个地址
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) { // 判断内存卡是否存在

                // Each capture gets a new timestamped file, for example mRescue/temp/<millis>.jpg
                // on external storage, and the outer field file keeps it for the result.
                String dirpath = Environment.getExternalStorageDirectory()
                        + "/mRescue/temp/";
                File dir = new File(dirpath);
                if (!dir.exists()) {// 如果没有这个文件夹 那么就建立它
                    dir.mkdirs();
                }
                String filepath = dirpath + System.currentTimeMillis() + ".jpg";
                Log.d("file", "before file = new File(filepath);|filePath = " + filepath);
                file = new File(filepath);
                Log.d("file", "file is null?" + ((null == file) ? "true" : "false"));
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning a thumbnail, which is why the result branch reads file and not the
                // intent data.
                Uri imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CALL_CAMERA_CODE);
            } else {
                // Without external storage, no camera starts and file keeps its previous value.
                HintToast.makeText(getBaseContext(),
                        getResources().getString(R.string.no_external_storage),
                        false).show();
            }
        }
    }

    /**
     * Bottom menu for the head picture: change opens PicPopuWindwows on the same anchor, view
     * opens BigPicActivity with imageUrl, and cancel closes it.
     */
    public class HeadSetPopuWindows extends PopupWindow {

        public HeadSetPopuWindows(Context mContext, View parent) {

            View rootView = View.inflate(mContext,
                    R.layout.item_popupwindows_head, null);
            rootView.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) rootView
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            // Unlike the picture menu, the height wraps its content, so only the button area
            // covers the screen.
            setHeight(LayoutParams.WRAP_CONTENT);

            setBackgroundDrawable(new ColorDrawable());

            setFocusable(true);
            setOutsideTouchable(true);

            setContentView(rootView);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            update();

            Button changeHeadBtn = (Button) rootView
                    .findViewById(R.id.item_popupwindows_changehead);
            Button lookHeadBtn = (Button) rootView
                    .findViewById(R.id.item_popupwindows_lookhead);
            Button cancelBtn = (Button) rootView
                    .findViewById(R.id.item_popupwindows_cancel);

            changeHeadBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PicPopuWindwows picPopuWindwows = new PicPopuWindwows(
                            mContext, parent);
                    dismiss();
                }
            });
            lookHeadBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // imageUrl is set only after a successful head lookup; while it is null or
                    // empty the button does nothing and the menu stays open.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        Intent intent = new Intent(ArchiveActivity.this,
                                BigPicActivity.class);
                        intent.putExtra("bigPhotoPath", imageUrl);
                        startActivity(intent);
                        dismiss();
                    }
                }
            });
            cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same exit path as the title back button. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            statisticRemainTime();
            MRescueApplication.getAppManager().finishActivity(this);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 统计模板停留时间
     */
    private void statisticRemainTime() {
        // Whole seconds since onCreate, truncated; for example 125400 ms gives 125. It is computed
        // before the thread starts, so the thread's start-up delay is not counted.
        final long remainTime = (android.os.SystemClock.elapsedRealtime() - enterTime) / 1000;
        // The statistic call runs on a new thread, so finishing the screen does not wait for it.
        new Thread() {
            public void run() {
                Statistic.statisticModuleCountAndTime(ArchiveActivity.this,
                        Statistic.MODULE_ARCHIVE, remainTime);
            };
        }.start();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_REFRESH_USER);
        registerReceiver(mReceiver, filter);
    }

    /**
     * A receiver registered without a handler runs on the main thread, so it can call
     * upDateUserState, which writes views.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_ACTION_REFRESH_USER.equals(action)) {
                upDateUserState();
            }
        }
    };

    private void redirectToLogin() {
        Intent intent = new Intent(ArchiveActivity.this, LoginActivity.class);
        // The login result returns under ACTION_REQUEST_CODE_LOGIN and refreshes the screen only
        // with ACTION_RESULT_CODE_LOGIN.
        startActivityForResult(intent, Constant.ACTION_REQUEST_CODE_LOGIN);
    }

    private void redirectTo(Class<?> clazz) {
        Intent intent = new Intent(ArchiveActivity.this, clazz);
        // Shares the login request code, so a result from these screens goes through the login
        // branch of onActivityResult.
        startActivityForResult(intent, Constant.ACTION_REQUEST_CODE_LOGIN);
        overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--------onDestroy---");
        // Removes the receiver registered in onCreate, then resets the shared picture selection
        // state.
        unregisterReceiver(mReceiver);
        clearData();
    }

    /**
     * Bimp keeps static lists and a counter shared across screens; all three are reset so the next
     * picking flow starts empty.
     */
    private void clearData() {
        Bimp.singlebmp.clear();
        Bimp.singledrr.clear();
        Bimp.max = 0;
    }
}
