/*
 * Presents the total-cholesterol question of the risk assessment as a radio group. Picking an
 * option stores the matching OverallCholesterol band in the static
 * AssessmentCaculate.overall_cholesterol, closes this screen and opens GoodCholesterolActivity, so
 * the answer reaches later steps through that shared static field and not through the Intent. The
 * title bar's back image finishes the screen, and its home image opens MainActivity. The hardware
 * back key is intercepted and asks for confirmation before finishing.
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

public class OverallCholesterolActivity extends BaseActivity {
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riskassessment_overall_cholesterol);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // The listener fires on the first selection, and because the handler finishes the screen
        // at once, only one answer is recorded per visit.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each radio ID maps to exactly one band; an ID matching none of these leaves the
                // previous value in place but still moves on to the next screen.
                if (checkedId == R.id.radio_overall_cholesterol_less_4_14) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol.less_4Pt14;
                } else if (checkedId == R.id.radio_overall_cholesterol_4_15_5_19) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._4Pt15To5Pt19;
                } else if (checkedId == R.id.radio_overall_cholesterol_5_2_6_19) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._5Pt2To6Pt19;
                } else if (checkedId == R.id.radio_overall_cholesterol_6_2_7_2) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._6Pt2To7Pt2;
                } else if (checkedId == R.id.radio_overall_cholesterol_more_7_21) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._more7Pt21;
                }
                // Finishing before starting the next screen takes this one off the back stack, so
                // going back from GoodCholesterolActivity skips this question.
                finish();
                redirectTo(GoodCholesterolActivity.class);
            }
        });
    }

    /**
     * Nothing in this class registers it as a listener; it is a public method taking a View, the
     * shape that a layout's android:onClick attribute calls by name.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.title_home_img:
                // The home screen is started without finishing this activity, so this activity
                // stays on the stack beneath MainActivity.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returning true for the back key stops the default back handling, so the dialog's confirm
     * button is the only way this key closes the screen; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_back_home))//设置对话框标题
                    .setMessage(getResources().getString(R.string.dialog_message_back_home))//设置显示的内容
                    .setPositiveButton(getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {//添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                            dialog.dismiss();
                            // Uses the outer-class qualifier because a plain this here is the
                            // anonymous DialogInterface.OnClickListener.
                            OverallCholesterolActivity.this.finish();
                        }

                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {//添加取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//响应事件
                            dialog.dismiss();
                        }
                    }).show();//在按键响应事件中显示此对话框
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void redirectTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

}
