/*
 * Final screen of the risk questionnaire. Choosing an HDL cholesterol band writes it into
 * AssessmentCaculate's shared static state. showResult then reads the rank, total score, age and
 * sex from that state and shows the rank and score in a dialog. Both steps are static so
 * GoodCholesterolFragment can reuse them with its host activity. A statistics upload starts on a
 * background thread as the dialog appears, and confirming the dialog finishes the passed activity.
 */
package com.galsadex.mRescue.riskassessment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.galsadex.mRescue.net.Statistic;

/**
 * 风险评估最后一步：高密度脂蛋白胆固醇，选择后计算并显示评估结果
 */
public class GoodCholesterolActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature must happen before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riskassessment_good_cholesterol);
        findViewById(R.id.title_back_img).setOnClickListener(this);
        findViewById(R.id.title_home_img).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The answer is stored before showResult runs, so the result is computed with this
                // selection in place.
                setGoodCholesterol(checkedId);
                showResult(GoodCholesterolActivity.this);
            }
        });
    }

    /**
     * Maps the checked radio id to one of four bands. An id matching none of them leaves the
     * previous good_cholesterol value unchanged.
     */
    static void setGoodCholesterol(int checkedId) {
        if (checkedId == R.id.radio_good_cholesterol_less_1_04) {
            AssessmentCaculate.good_cholesterol = AssessmentCaculate.GoodCholesterol.less_1Pt04;
        } else if (checkedId == R.id.radio_good_cholesterol_1_04_1_29) {
            AssessmentCaculate.good_cholesterol = AssessmentCaculate.GoodCholesterol._1Pt04To1Pt29;
        } else if (checkedId == R.id.radio_good_cholesterol_1_30_1_54) {
            AssessmentCaculate.good_cholesterol = AssessmentCaculate.GoodCholesterol._1Pt30To1Pt54;
        } else if (checkedId == R.id.radio_good_cholesterol_more_1_55) {
            AssessmentCaculate.good_cholesterol = AssessmentCaculate.GoodCholesterol.more1Pt55;
        }
    }

    /**
     * 计算风险等级和总分，显示给用户并上传统计；确定后结束问卷
     */
    static void showResult(final Activity activity) {
        // All values are copied into final locals before the thread starts, so the upload sends
        // them as they stood when the dialog opened, even if the shared static state changes
        // later.
        AssessmentCaculate.Riskrank rank = AssessmentCaculate.getRiskrank();
        final int score = AssessmentCaculate.totalScore;
        final int age = AssessmentCaculate.enumToInt_age();
        final int sex = AssessmentCaculate.enumToInt_sex();
        // The thread gets the application context, not the activity, so it does not keep the
        // activity alive after the dialog finishes it.
        final Context context = activity.getApplicationContext();
        // The statistics call runs off the main thread so the dialog is not held up. Nothing waits
        // for its outcome or reports it.
        new Thread() {
            @Override
            public void run() {
                Statistic.statisticRiskEvaluate(context, age, sex, score);
            }
        }.start();

        // Any rank other than high or middle, including null, shows the low text.
        int rankText;
        if (rank == AssessmentCaculate.Riskrank.high) {
            rankText = R.string.risk_rank_high;
        } else if (rank == AssessmentCaculate.Riskrank.middle) {
            rankText = R.string.risk_rank_middle;
        } else {
            rankText = R.string.risk_rank_low;
        }
        // The message string takes the score and the rank text as format arguments. Being
        // non-cancelable, the dialog closes only through the confirm button.
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.risk_result_title))
                .setMessage(activity.getString(R.string.risk_result_message, score, activity.getString(rankText)))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    /**
     * The title-bar back image finishes at once, without the confirmation the hardware back key
     * asks for. Home starts MainActivity without finishing this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.title_home_img:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for every key, so no key event reaches the default handling. Back shows a leave
     * dialog whose confirm finishes this screen and whose cancel only closes the dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_back_home))
                    .setMessage(getResources().getString(R.string.dialog_message_back_home))
                    .setPositiveButton(getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GoodCholesterolActivity.this.finish();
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

}
