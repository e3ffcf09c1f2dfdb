/*
 * Does the same for FragmentActivity subclasses through the AppManager's fragment-activity
 * methods: it registers in onCreate, releases in onDestroy, plays the forward animation on
 * startActivityForResult and the backward animation on finish.
 */
package com.galsadex.mRescue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MRescueApplication.getAppManager().addFragmentActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MRescueApplication.getAppManager().finishFragmentActivity(this);
	}

	/**
	 * Plain startActivity is not overridden here, so only this call gets the forward transition.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
	}
}
