/*
 * Hosts a KDetailFragment in the R.id.total_risk container and passes the launching intent's
 * extras through as the fragment's arguments, so the caller must supply the "beanactivity" entry
 * the fragment reads.
 */
package com.galsadex.mRescue.knowledge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.R;

public class KMinActivity extends BaseFragmentActivity {


    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_total_risk);
        bundle = getIntent().getExtras();
        replaceFragment();
    }

    private void replaceFragment() {
        KDetailFragment kDetailFragment = new KDetailFragment();
        kDetailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.total_risk, kDetailFragment).commit();
    }


    /**
     * Returns true for every key, so only back acts and all other keys are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
