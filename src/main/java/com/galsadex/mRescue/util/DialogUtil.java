/*
 * Offers two quit confirmations: a platform AlertDialog with text from MRescueApplication.mRes,
 * and the app's MDialog with fixed text. Confirming either calls AppExit on the app manager, and
 * cancel only closes the dialog.
 */
package com.galsadex.mRescue.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.widgets.MDialog;

public class DialogUtil {
	/**
	 * Builds and shows in one call, so nothing is returned for the caller to dismiss.
	 */
	public void AlertDialogBuilder(Context context){
		new AlertDialog.Builder(context).setTitle(MRescueApplication.mRes.getString(R.string.dialog_title_notify))
		.setMessage(MRescueApplication.mRes.getString(R.string.dialog_content_quit))
		.setPositiveButton(MRescueApplication.mRes.getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MRescueApplication.getAppManager().AppExit();
				
			}
		}).setNegativeButton(MRescueApplication.mRes.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).create().show();
	}
	
	public void MDialogBuild(Context context){
		MDialog.build(context, "退出", "你确定退出扁鹊飞救？")
		.setPositiveButton("", new MDialog.MOnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the base MOnClickListener handling before AppExit, as the negative button
				// does on its own.
				super.onClick(v);
				MRescueApplication.getAppManager().AppExit();
			}
		}).setNegativeButton("", new MDialog.MOnClickListener() {
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
			}
		}).show();
	}

}
