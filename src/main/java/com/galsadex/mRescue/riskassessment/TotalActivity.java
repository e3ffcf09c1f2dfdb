/*
 * Hosts the fragment-based assessment flow in the R.id.total_risk container. The launching
 * Intent's "next" int extra picks the first fragment. Fragments such as OverallCholesterolFragment
 * then swap themselves in and out of that same container. The back key asks for confirmation
 * before the whole flow is closed.
 */
package com.galsadex.mRescue.riskassessment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

public class TotalActivity extends BaseFragmentActivity {
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_total_risk);
        Intent intent = getIntent();
        // A missing extra yields 0, which switchFragment ignores, so the container stays empty.
        id = intent.getIntExtra("next", 0);
        switchFragment(id);
    }

    private void switchFragment(int next) {
        // Only 100 is recognised: next=100 shows SexActivityFragment, and any other value shows
        // nothing.
        if (100 == next) {
            SexActivityFragment  sexActivityFragment = new SexActivityFragment();
            // The fragment replaces whatever is in the container, with no back-stack entry.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.total_risk, sexActivityFragment)
                    .commit();

        }
    }

    // the title bar's android:onClick in OverallCholesterolFragment's layout calls this
    public void onClick(View v) {
        // The home image opens MainActivity and leaves this activity running; every other view
        // routed here closes the activity.
        if (v.getId() == R.id.title_home_img) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_back_home))//设置对话框标题
                    .setMessage(getResources().getString(R.string.dialog_message_back_home))//设置显示的内容
                    .setPositiveButton(getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {//添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                            dialog.dismiss();
                            // Inside the listener, finish() resolves to the activity's method,
                            // because DialogInterface.OnClickListener declares no finish.
                            finish();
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
}
