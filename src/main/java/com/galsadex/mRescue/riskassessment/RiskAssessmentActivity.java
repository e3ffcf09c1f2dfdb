/*
 * Entry screen of the risk-assessment module. The start button opens SexActivity. Leaving through
 * the back image or the back key reports how many whole seconds were spent here, counted from
 * onCreate, to Statistic on a background thread, and then finishes the screen.
 */
package com.galsadex.mRescue.riskassessment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Statistic;

/**
 * Description: 风险评估界面<br>
 */
public class RiskAssessmentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIV;
    private long enterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riskassessment_home);
        backIV = (ImageView) findViewById(R.id.title_back_img);
        backIV.setOnClickListener(this);
        // elapsedRealtime is a monotonic clock that keeps counting through sleep, so changes to
        // the device's wall clock cannot make the measured stay negative.
        enterTime = SystemClock.elapsedRealtime();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_riskassessment_start:
                // Opening SexActivity does not finish this screen, so time spent on later
                // assessment screens is included in the reported stay.
                Intent intent_sex = new Intent(this,SexActivity.class);
                startActivity(intent_sex);
                break;
            case R.id.title_back_img:
                statisticRemainTime();
                finish();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            statisticRemainTime();
            finish();
        }
        // Returns true for the back key because that key has already been handled above.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void statisticRemainTime(){
        // Integer division truncates to whole seconds; for example, 90,999 ms since entry gives
        // 90.
        final long remainTime = (SystemClock.elapsedRealtime() - enterTime)/1000;
        // The statistics call runs off the main thread; remainTime is final so the anonymous
        // Thread can capture it.
        new Thread(){
            @Override
            public void run() {
                Statistic.statisticModuleCountAndTime(RiskAssessmentActivity.this,Statistic.MODULE_RISKASSESSMENT,remainTime);
            }
        }.start();
    }
}
