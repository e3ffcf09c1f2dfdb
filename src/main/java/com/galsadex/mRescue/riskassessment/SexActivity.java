/*
 * First screen of the risk questionnaire. Picking a sex stores it in AssessmentCaculate's shared
 * static state, then this screen finishes and OverallCholesterolActivity starts, so returning from
 * the next step does not land here. The answers travel between screens only through those static
 * fields. The title-bar images and the hardware back key are the ways out, and the back key asks
 * for confirmation first.
 */
package com.galsadex.mRescue.riskassessment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

/**
 * 风险评估第一步：性别
 */
public class SexActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riskassessment_sex);
        findViewById(R.id.title_back_img).setOnClickListener(this);
        findViewById(R.id.title_home_img).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id matching neither option keeps the previous sex value, yet the flow still
                // moves on to the next step.
                if (checkedId == R.id.radio_sex_male) {
                    AssessmentCaculate.sex = AssessmentCaculate.SEX.MALE;
                } else if (checkedId == R.id.radio_sex_female) {
                    AssessmentCaculate.sex = AssessmentCaculate.SEX.FEMALE;
                }
                // finish() only schedules this screen to close, so the next screen still starts
                // below. The order keeps this step off the back stack.
                finish();
                redirectTo(OverallCholesterolActivity.class);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            // Home opens MainActivity without finishing this screen and without touching the
            // stored answers.
            case R.id.title_home_img:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Every key is consumed by returning true. Back shows the leave dialog instead of closing
     * directly.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_back_home))
                    .setMessage(getResources().getString(R.string.dialog_message_back_home))
                    .setPositiveButton(getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SexActivity.this.finish();
                        }

                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        return true;
    }

    /**
     * Plain explicit intent with no extras; the next step reads the answers from
     * AssessmentCaculate.
     */
    private void redirectTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

}
