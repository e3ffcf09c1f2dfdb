/*
 * Shows one bitmap passed in the "bitmap" extra with a tick toggle, and reports the toggle state
 * back to the caller. The result is the starting intent with flag_select and size added, set as
 * RESULT_OK at start and again on every tap. Whenever the screen closes, the caller gets the
 * latest state.
 */
package com.galsadex.mRescue.imageloader.showview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galsadex.mRescue.R;

public class ShowSingleActivity extends Activity{
	private ImageView iv_picure,iv_select;
	private int  flag_select=0;	
	private int size=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showsingleactivity);
		Intent  intent=getIntent();
		Bundle  bundle=intent.getExtras();
		Bitmap      bitmap=bundle.getParcelable("bitmap");
		// size is never used here except to be passed back unchanged in the result.
		size=bundle.getInt("size");
		iv_picure=(ImageView)findViewById(R.id.iv_picure);
		iv_select=(ImageView)findViewById(R.id.iv_select);
			 
		iv_picure.setImageBitmap(bitmap);
		
		iv_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap flips flag_select: from 0 it becomes 1 with the gou_normal image, and
				// from 1 it goes back to 0 with gou_selected.
				if (flag_select == 0) {
					iv_select.setImageResource(R.drawable.gou_normal);
					flag_select = 1;
				} else {
					iv_select.setImageResource(R.drawable.gou_selected);
					flag_select = 0;
				}
				Intent  intent=getIntent();
				intent.putExtra("flag_select", flag_select);
				intent.putExtra("size", size);
				setResult(RESULT_OK, intent);
				
			 
			}
		});
		// A result is set at once, so closing without a tap still returns flag_select 0.
		intent=getIntent();
		intent.putExtra("flag_select", flag_select);
		intent.putExtra("size", size);
		setResult(RESULT_OK, intent);
	}
	
}
