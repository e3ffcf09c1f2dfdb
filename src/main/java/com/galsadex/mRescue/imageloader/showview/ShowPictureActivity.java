/*
 * Full-screen pager of network images. onCreate first sets up the global ImageLoader, then reads
 * the "imageUrl" list and the start index "item" from the intent extras. It builds one
 * PicturePager per URL and hands them to MyPageAdapter. Only the start page and pages selected
 * later call loadData, so images are fetched as the user swipes. Each page holds its own full row
 * of dots; on each selection the selected page's dot at its own index gets the enabled look, and
 * every other page's dot at that page's index gets the normal look.
 */
package com.galsadex.mRescue.imageloader.showview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galsadex.mRescue.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPictureActivity extends Activity{
	private ViewPager viewpager;
	private List<PicturePager> picturePagers;
	private ArrayList<String> imageUrls;
	private int item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		// ImageLoader must be initialized before any PicturePager calls displayImage; doing it
		// first in onCreate covers the initial loadData.
		configImageLoad();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showpicture);
		initView();
	}
		private void configImageLoad(){

			File cacheDir = StorageUtils.getOwnCacheDirectory(this, "mRescue/imgCache");

			// Memory cache up to 2 MB that favours often-used images, disk cache in the app's own
			// mRescue/imgCache folder with MD5 file names, three loader threads below normal
			// priority, newest requests served first, and 5 s connect and 30 s read timeouts.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(480, 800)
			.discCacheExtraOptions(480, 800, null)		
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY-2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.discCacheSize(50 * 1024 * 1024)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCacheFileCount(100) 
			.discCache(new UnlimitedDiscCache(cacheDir))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())		
			.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
			.writeDebugLogs()
			.build();
 
			ImageLoader.getInstance().init(config);
		}
		private void initView() {
			viewpager=(ViewPager)findViewById(R.id.image_viewpager);
			initData();
		}
		private void initData() {
			
			picturePagers = new ArrayList<PicturePager>();
			
			Intent  intent=getIntent();
			Bundle bundle=intent.getExtras();
			// Both extras are required: a missing imageUrl list throws below, and item must be a
			// valid index into it.
			imageUrls=bundle.getStringArrayList("imageUrl");
			item=bundle.getInt("item");
			for (int j = 0; j < imageUrls.size(); j++) {
				// Every page gets imageUrls.size() dots, so each page can mark its own index among
				// all pages.
				picturePagers.add(new PicturePager(this, imageUrls.get(j),imageUrls.size()));
			}
			
			// With 3 URLs and item 1, page 1 gets dot 1 enabled and pages 0 and 2 get dots 0 and 2
			// normal; the other dots keep point_background.
			picturePagers.get(item).vpoints[item].setBackgroundResource(R.drawable.point_enable);
			for(int i=0;i<picturePagers.size();i++){
				if(item!=i){
					picturePagers.get(i).vpoints[i].setBackgroundResource(R.drawable.point_normal);
				}
			}

			// Keeps one page on each side attached, so neighbours keep their views while swiping.
			viewpager.setOffscreenPageLimit(1);	
			viewpager.setAdapter(new MyPageAdapter(picturePagers));	
			viewpager.setCurrentItem(item);
			// The listener is registered after setCurrentItem, so onPageSelected does not fire for
			// the start page and it is loaded here instead.
			picturePagers.get(item).loadData();
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					PicturePager picturePager=picturePagers.get(position);
					// loadData runs on every selection, including a return to a page; the loader's
					// memory and disk caches serve repeat visits.
					picturePager.loadData();
					picturePagers.get(position).vpoints[position].setBackgroundResource(R.drawable.point_enable);
					for(int i=0;i<picturePagers.size();i++){
						if(position!=i){
							picturePagers.get(i).vpoints[i].setBackgroundResource(R.drawable.point_normal);
						}
					}
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
		}

		class MyPageAdapter extends PagerAdapter {

			private List<PicturePager> pages;
			
			public MyPageAdapter(List<PicturePager> lists) {
				this.pages = lists;
				
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// getCount is pages.size(), so positions run from 0 to size-1 and the modulo
				// leaves them unchanged.
				int newPosition = position % pages.size();
				container.removeView(pages.get(newPosition).getRootView());
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				int newPosition = position % pages.size();
				container.addView(pages.get(newPosition).getRootView());
				return pages.get(position).getRootView();
			}

		

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// A page is identified by its root view, which instantiateItem returns as the key.
				return view == object;
			}

		}

}
