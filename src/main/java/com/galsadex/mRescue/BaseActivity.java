/*
 * Every activity extending this class registers itself with the shared AppManager from
 * MRescueApplication when created and hands itself back to it when destroyed. Starting another
 * activity plays the forward slide animation, and finishing plays the backward one.
 */
package com.galsadex.mRescue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MRescueApplication.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MRescueApplication.getAppManager().finishActivity(this);
	}
	
	 @Override
     public void startActivityForResult(Intent intent, int requestCode) {
         super.startActivityForResult(intent, requestCode);
         // This runs right after the start so that the next screen's entry and this screen's exit
         // use the forward pair.
         overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
     }
     
     @Override
     public void startActivity(Intent intent) {
         super.startActivity(intent);
         overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
     }
	
     @Override
     public void finish() {
         super.finish();
         overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
     }
}
