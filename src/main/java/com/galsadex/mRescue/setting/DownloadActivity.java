/*
 * Shows the progress of one DownloadManager download, whose id arrives in the reference extra.
 * onCreate starts a MyThread that queries the download row every 500 ms. The thread posts text
 * updates through handler, because views may only be changed on the main thread. The shared status
 * field is written by the polling thread and read inside the posted runnables. Cancel removes the
 * download and interrupts the poller, and onDestroy interrupts it as well.
 */
package com.galsadex.mRescue.setting;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.R;

/**
 * 下载进度界面
 *
 */
public class DownloadActivity extends BaseActivity {
	
	Handler handler = new Handler();
	DownloadManager downloadManager;
	/**
	 * The value -1 matches no DownloadManager status, so the loop condition lets polling start.
	 */
	int status = -1;
	TextView detail;
	Thread mThread;
	private long reference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		
		detail = (TextView) findViewById(R.id.detail);
		// This is -1 when no "reference" extra was passed. A query with no matching row leaves
		// status at -1, so polling continues every 500 ms until cancel or the screen is destroyed.
		reference = getIntent().getLongExtra("reference", -1L);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		// mThread is null on a new instance, so each activity instance starts one poller.
		if(mThread == null || !mThread.isAlive()) {
			mThread = new MyThread();
			mThread.start();
		}
	}
	
	public void onClick(View v) {
		
    	switch (v.getId()) {
    	
    		case R.id.btn_cancel://取消下载
    			// Removing the download and interrupting the poller stops both the transfer and
    			// the progress updates, and then the task view is hidden.
    			downloadManager.remove(reference);
    			mThread.interrupt();
    			findViewById(R.id.task).setVisibility(View.GONE);
    			break;
    			
    		default:
    			break;
    	}
    }
	
	/** 每500毫秒查询一次下载进度，直到下载成功、失败、取消或界面销毁 **/
	private class MyThread extends Thread{
		@Override
		public void run() {
			
			// The loop ends on SUCCESSFUL or FAILED, or when cancel or onDestroy interrupts the
			// thread; pending, paused and running states keep it polling.
			while(!isInterrupted() && status != DownloadManager.STATUS_SUCCESSFUL && status!=DownloadManager.STATUS_FAILED) {
				
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(reference);
				Cursor cursor = downloadManager.query(query);
				
				if(cursor.moveToFirst()) {
					// Sizes are read as int and divided by 1024 for display, so 1,536,000 bytes
					// shows as 1500K.
					final int fileSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					final int bytesSofar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					
					// Both sizes are captured as finals, but status is read only when the runnable
					// runs, so a fast status change can skip one RUNNING update.
					handler.post(new Runnable() {
						@Override
						public void run() {
							//下载中
							if(status == DownloadManager.STATUS_RUNNING) {
								detail.setText(getResources().getString(R.string.already_downloaded)+(bytesSofar/1024)+"K/"+(fileSize/1024)+"K");
							}
						}
					});
				}
				// The cursor is closed on every round, whether or not a row matched.
				cursor.close();
				// SystemClock.sleep ignores interrupts but keeps the interrupt flag, so a cancel
				// takes effect at the next loop check, up to 500 ms later.
				SystemClock.sleep(500);
			}
			
			// This runs once after the loop ends; if status is neither SUCCESSFUL nor FAILED, as
			// after an interrupt, the text stays as it was.
			handler.post(new Runnable() {
				@Override
				public void run() {
					//下载成功
					if(status == DownloadManager.STATUS_SUCCESSFUL) {
						detail.setText(getResources().getString(R.string.already_downloaded_success));
					}
					else if(status == DownloadManager.STATUS_FAILED) {
						detail.setText(getResources().getString(R.string.download_failed));
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mThread.interrupt();
	}

}
