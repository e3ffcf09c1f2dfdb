/*
 * Shows every image on external storage in a grid and lets the user pick one as the avatar.
 * onCreate loads all images once through loadBuckets and flattens the albums into imageList. The
 * adapter and onItemClick both index that same list. The chosen path goes to CropImageActivity for
 * a result, and only an upload-success result is passed back to this screen's caller.
 */
package com.galsadex.mRescue.imageloader.album;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.showview.CropImageActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选择一张图片作为头像：选中后交给CropImageActivity裁剪并上传，上传成功后返回7
 */
public class AlbumSingleActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int REQUEST_CODE_CROP = 100;

	/**
	 * Flattened pick list, filled once in onCreate; a grid position maps directly to an index
	 * here.
	 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_single);
		findViewById(R.id.title_back_img).setOnClickListener(this);
		// The order follows the albums, so one album's images stay together. With newest-first
		// images A (album X), B (album Y), C (album X), the list becomes A, C, B.
		for (ImageBucket bucket : loadBuckets()) {
			imageList.addAll(bucket.imageList);
		}
		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		gridView.setEmptyView(findViewById(R.id.album_empty));
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 查询设备上的图片，按所在相册分组
	 */
	private List<ImageBucket> loadBuckets() {
		// Insertion order is kept, so albums appear in the order their newest image was read.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the map empty, and the grid then shows album_empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				String name = cursor.getString(2);
				// Images without an album name all share the null key, which LinkedHashMap allows.
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("photoPath", imageList.get(position).imagePath);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including backing out of the crop screen, keeps this picker open for
		// another choice.
		if (requestCode == REQUEST_CODE_CROP
				&& resultCode == CropImageActivity.UPLOAD_USER_PIC_OK) {
			setResult(CropImageActivity.UPLOAD_USER_PIC_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_img) {
			finish();
		}
	}

	/**
	 * 按缩略图大小抽样解码
	 */
	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both sides, divided by the doubled sample, stay at or above
		// size. A 4000x3000 image with size 180 stops at sample 16 and decodes to about 250x187.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Cells are one third of the screen width tall, for example 360 px on a 1080 px wide
		 * screen, and thumbnails are decoded for half that.
		 */
		private final int size = getResources().getDisplayMetrics().widthPixels / 3;

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell already has its layout and scale type, so only the bitmap is
			// replaced.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(AlbumSingleActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Decodes synchronously on every bind; an unreadable file yields a null bitmap and an
			// empty cell.
			imageView.setImageBitmap(decodeThumbnail(imageList.get(position).imagePath, size / 2));
			return imageView;
		}
	}
}
