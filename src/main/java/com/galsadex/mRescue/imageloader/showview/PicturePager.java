/*
 * Builds one page for the picture viewer: an inflated layout with an image view, a progress bar
 * and a row of pointsize indicator dots. The constructor builds the view at once, but nothing is
 * fetched until loadData hands the URL to Universal Image Loader. The owner colours the dots
 * afterwards through the public vpoints array, and the loader callbacks show, advance and hide the
 * progress bar.
 */
package com.galsadex.mRescue.imageloader.showview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galsadex.mRescue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 加载图片
 * 
 *
 */

public class PicturePager {
	public Context ct;
	private String url;
	private View view;
	private ImageView iv_imageview;
	private MyProgressBar spinner;
	
	 /**
	  * One dot per page in the viewer; the owner highlights index i on page i, so each page shows
	  * its own position.
	  */
	 public  View[] vpoints;
	 private LinearLayout llPointGroup;//点视图的viewgroup
	 private View vpoint;
	 private int pointsize;//点视图个数
	 private DisplayImageOptions options;
	public PicturePager(Context ct,String url,int pointsize) {
		this.ct=ct;
		this.url=url;
		this.pointsize=pointsize;
		view=initView();
	}
	
	public View getRootView(){
		return view;
	}
	 
	 public View  initView(){
		// Images are cached in memory and on disk, scaled exactly to the view, decoded as RGB_565
		// and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		view = View.inflate(ct,R.layout.frag_item_news, null);
		iv_imageview=(ImageView)view.findViewById(R.id.iv_imageview);
		spinner=(MyProgressBar)view.findViewById(R.id.load_pb);
		llPointGroup=(LinearLayout)view.findViewById(R.id.viewGroup);
		
		// One params object is shared by every dot: 12 by 12 pixels with an 8 px right margin and
		// a 5 px bottom margin.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(12, 12);
		params.rightMargin = 8;
		params.bottomMargin=5;
		//初始化点视图
		vpoints=new View[pointsize];
		for (int i = 0; i < pointsize; i++) {
			vpoint= new View(ct);
			vpoints[i]=vpoint;
			vpoint.setBackgroundResource(R.drawable.point_background);
			vpoint.setLayoutParams(params);
			vpoint.setEnabled(false);
			llPointGroup.addView(vpoint);
		}
		
		return view;
		}
	 
	 public void loadData(){
		 
			ImageLoader.getInstance().displayImage(url, iv_imageview,options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setProgress(0);
					spinner.setVisibility(View.VISIBLE);
				}
			

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(ct, R.string.image_error, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Turns the bytes read into a percentage, e.g. current 300 of total 1200 gives
					// 25.
					spinner.setProgress(Math.round(100.0f * current / total));
				}
			});

	 }
}
