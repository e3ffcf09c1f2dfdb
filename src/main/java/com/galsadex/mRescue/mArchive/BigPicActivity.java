/*
 * Shows one picture full screen from the URL passed in the bigPhotoPath extra, hiding the image
 * and showing a spinner while the image loader fetches it. configImageDisplay must run before
 * showBigPic, because the display call uses its options. Any touch on the picture closes the
 * screen, and a failed load shows the placeholder with a toast asking to try again later.
 */
package com.galsadex.mRescue.mArchive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BigPicActivity extends BaseActivity {
    private ImageView bigIv;
    private ProgressBar bigPro;
    private DisplayImageOptions options;

    /**
     * 配置图片加载器
     */
    private void configImageDisplay() {
        // One placeholder serves loading, empty and failed states. ImageScaleType.NONE decodes at
        // full size so the picture is not scaled down, and the result is cached in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.picreviewre_fresh_bg)
                .showImageForEmptyUri(R.drawable.picreviewre_fresh_bg)
                .showImageOnFail(R.drawable.picreviewre_fresh_bg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_big_pic);
        bigIv = (ImageView) findViewById(R.id.big_imageview);
        bigIv.setClickable(true);
        bigPro = (ProgressBar) findViewById(R.id.big_img_pro);

        configImageDisplay();
        showBigPic();
        bigIv.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch event that reaches the view finishes the activity; returning
                // false leaves the event to the view's normal handling.
                finish();
                return false;
            }
        });
    }

    private void showBigPic() {
        // ArchiveActivity passes its imageUrl under this key.
        String bigPhotoPath = getIntent().getStringExtra("bigPhotoPath");
        Uri uri = Uri.parse(bigPhotoPath);
        String fileName = getIntent().getStringExtra("fileName");
        Log.e("bigPhotoPath", bigPhotoPath);
        ImageLoader.getInstance().displayImage(bigPhotoPath, bigIv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The spinner takes the image's place while loading, so the loading placeholder
                // stays hidden; both the complete and the failed callbacks swap them back.
                bigIv.setVisibility(View.GONE);
                bigPro.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                bigIv.setVisibility(View.VISIBLE);
                bigPro.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                bigIv.setVisibility(View.VISIBLE);
                bigPro.setVisibility(View.GONE);
                String message = "图片加载失败,请稍候重试!";
                Toast.makeText(BigPicActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
