/*
 * Fetches the advertisement list from the server, works out which pictures are out of date,
 * downloads them to external storage and records their update dates. getAdvertisementList starts a
 * ReadJSONTask, which reads the JSON body on a background thread. Its onPostExecute then compares
 * each entry's updateDate with the value kept in the "updateDatePre" preferences and checks
 * whether the local file exists, collecting the entries to fetch. A separate thread then runs
 * downloadImages, which writes each file through downloadImage and saves the new date only for
 * downloads that succeed. The launch image (type "1") and the banner images share one directory
 * but use different file names and preference keys.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galsadex.mRescue.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取广告图片
 * @Package com.galsadex.mRescue.net 
 */
public class PictureDownload {

	Context mContext ;
	
	/**
	 * Read once in the constructor from the base_url string resource; every request here is built
	 * by appending a "?method=..." query to it.
	 */
	private String BASE_URL;					//基地址													
	
	/**
	 * Keeps the Context because resources and preferences are read later, including from the
	 * download thread.
	 */
	public PictureDownload(Context context){
		this.mContext = context;
		BASE_URL = context.getResources().getString(
				R.string.base_url);
	}
	
	public void getAdvertisementList(){
		String method = "getAdvertisementList";
		// Produces BASE_URL + "?method=getAdvertisementList" and returns at once; all work happens
		// in the task.
		new ReadJSONTask().execute(BASE_URL +"?method="+method);
	}

	/**
	 * 读取广告列表，并在后台线程中下载需要更新的图片
	 */
	private class ReadJSONTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the single URL given to execute. On a non-200 status or an I/O error
			// the result is an empty string rather than null.
			return getJSONContent(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty result makes the JSONObject constructor throw, which lands in the catch
				// below. No image is then queued and no toast is shown.
				JSONObject jsonMainNode = new JSONObject(result);

				int errorCode = jsonMainNode.getInt("errorCode");
				String errorMsg = jsonMainNode.getString("errorMsg");
				if (errorCode == 0) {		//获取广告图片成功
					
					JSONArray mArray = jsonMainNode.getJSONArray("advertisementList");
					Log.d("test", mArray.toString());
					// The same preference file and keys are written by downloadImages, so the
					// dates compared here are those of the last successful downloads.
					SharedPreferences pre = mContext.getSharedPreferences("updateDatePre", Context.MODE_PRIVATE); 
					pre.edit();
					List<ImageObj> imgList = new ArrayList<ImageObj>();
					
					File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/mRescue/adPictures");
					if(!downloadDir.exists()){		//此文件夹不存在，则创建
						downloadDir.mkdirs();
					}
					
					for(int i =0;i<mArray.length();i++){
						JSONObject mImageObj = mArray.getJSONObject(i);
						String type = mImageObj.getString("type");
						String index = mImageObj.getString("index");
						String name = mImageObj.getString("name");
						String updateDate = mImageObj.getString("updateDate");
						// The type is compared as the string "1"; every other type value is
						// treated as a banner identified by its index.
						if(type.equals("1")){		//启动页图片
							File file = new File(downloadDir,"launch_bg.png");
							// An entry is queued unless the stored date equals the server date and
							// the file also exists. For example, stored "3" against server "4" is
							// queued, and equal dates with a deleted file are queued too. A
							// missing key reads as "", so an entry with no download recorded is
							// queued.
							if(!(updateDate.equals(pre.getString("updateDate_startup", "")) && file.exists())){
								//与本地时间不同或者文件不存在则下载图片
								ImageObj image = new ImageObj(name, index, type, updateDate);
								imgList.add(image);
							}
						}else{
							File file = new File(downloadDir,"advertising_default_"+index+".png");
							// Banner dates are stored per index under "updateDate_" + index, e.g.
							// "updateDate_2" for file advertising_default_2.png.
							if(!(updateDate.equals(pre.getString("updateDate_"+index, "")) && file.exists())){
								//与本地时间不同或者文件不存在则下载图片
								ImageObj image = new ImageObj(name, index, type, updateDate);
								imgList.add(image);
							}
						}
					}
					// onPostExecute runs on the main thread, so the network downloads are moved to
					// their own thread. The thread is started even when imgList is empty, in which
					// case it only commits an empty edit.
					new Thread(){
						@Override
						public void run() {
							downloadImages(imgList);
						}
					}.start();
				} else {		//获取广告图片出现问题
					
					// A non-zero errorCode only shows the server's message; nothing is downloaded.
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the worker thread. A failed download leaves the old stored date in place, so the
	 * next getAdvertisementList call sees a mismatch and queues the image again.
	 */
	void downloadImages(List<ImageObj> imgList){
		
		boolean result = true;					//下载图片是否成功							
		
		SharedPreferences pre = mContext.getSharedPreferences("updateDatePre", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pre.edit();
		for(ImageObj img : imgList){
			Log.d("test","index:"+img.index+"|type:"+img.type+"|name:"+img.name);
			
			if(img.type.equals("1")){		//启动页的图片
				// The file name here must match the one checked in onPostExecute, or the existence
				// test will never pass.
				result = downloadImage(img.name, "launch_bg.png");
				if(result){		//下载成功，则更新数据
					editor.putString("updateDate_startup", img.updateDate);
				}
			}else{		//广告条的图片
				result = downloadImage(img.name, "advertising_default_"+img.index+".png");
				if(result){		//下载成功，则更新数据
					editor.putString("updateDate_"+img.index, img.updateDate);
				}
			}
		}
		
		// All successful dates are written in one commit after the loop. If the thread ends before
		// this line, no date is saved and every image is fetched again next time.
		editor.commit();
	}
	
	/**
	 * Returns true only when the server answers 200 and the whole body has been copied to
	 * fileName. A non-200 status or any IOException gives false. name is appended to the query
	 * unencoded.
	 */
	private boolean downloadImage(String name,String fileName ) {
		boolean result = true;
		URLConnection conn;
		
		try {
			URL url = new URL(BASE_URL
					+ "?method=getImage&imageName=" + name);
			conn = url.openConnection();
			if (!(conn instanceof HttpURLConnection)) {
				throw new IOException("not an http connection");
			}
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			// Only 200 counts as success; any other code, including 304, leaves result false.
			int response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream in = httpConn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				File downloadDir = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/mRescue/adPictures");
				
				if(!downloadDir.exists()){		//此文件夹不存在，则创建
					downloadDir.mkdirs();
				}
				
				File outFile = new File(downloadDir, fileName);
				// Rejects names whose canonical path falls outside downloadDir, e.g. "../x.png".
				// The exception is caught below and turns into false.
				if (!isInsideDir(downloadDir, outFile)) {
					throw new IOException("invalid file name: " + fileName);
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				// The finally closes both streams even if a read or write throws. The exception
				// still reaches the outer catch, so result becomes false and the date is not
				// updated.
				try {
					while ((len = in.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
					in.close();
				}
			} else {
				result = false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Compares canonical paths, so "." and ".." segments and symlinks are resolved first. The
	 * separator appended to the base stops a sibling such as ".../adPicturesX/a.png" from matching
	 * the prefix ".../adPictures". dir itself does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Returns the body with line breaks removed, which is harmless for JSON. It returns "" on a
	 * non-200 status or on any I/O or protocol error. The connection manager is shut down in the
	 * finally on every path.
	 */
	private String getJSONContent(String url) {
		StringBuilder result = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				reader.close();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result.toString();
	}
	
	
	/**
	 * Downloads each image name passed to execute, one after another on the task's thread, using
	 * the one-argument downloadImage.
	 */
	private class DownloadImageTask extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			for(int i=0;i<params.length;i++){
				downloadImage(params[i]);
			}
			return null;
		}
		
	}
	
	/**
	 * Same request and copy as the two-argument version, but the file is saved under the server's
	 * image name. Failures are only logged, so the caller gets no success flag.
	 */
	private void downloadImage(String name ) {
		URLConnection conn;
		
		try {
			URL url = new URL(BASE_URL
					+ "?method=getImage&imageName=" + name);
			conn = url.openConnection();
			if (!(conn instanceof HttpURLConnection)) {
				throw new IOException("not an http connection");
			}
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream in = httpConn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				File downloadDir = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/mRescue/adPictures");
				
				if(!downloadDir.exists()){		//此文件夹不存在，则创建
					downloadDir.mkdirs();
				}
				
				// The saved name comes straight from name, so the canonical-path check below is
				// what keeps it inside downloadDir.
				File outFile = new File(downloadDir, name);
				if (!isInsideDir(downloadDir, outFile)) {
					throw new IOException("invalid file name: " + name);
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				try {
					while ((len = in.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
					in.close();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * ImageObj
	 * @Description：用来保存下载图片的一些信息
	 */
	class ImageObj{
		private String name;
		private String index;
		private String type;
		private String updateDate;
		private String id;
		
		/**
		 * Holds one list entry between parsing and download. type "1" marks the launch image, and
		 * index chooses the banner file name and preference key.
		 */
		public ImageObj(String name,String index,String type,String updateDate){
			this.name = name;
			this.index = index;
			this.type = type;
			this.updateDate = updateDate;
		}
	}
}
