/*
 * Builds and shows a styled, titleless update prompt with a title, a message and the new version
 * text, sized to the screen. One static instance is reused, and build gives it a fresh Dialog on
 * each call and returns it. Calls therefore chain as build, then the button setters, then show.
 * The shared MOnClickListener dismisses whatever dialog that instance holds when the click
 * happens, so a newer build also redirects older listeners.
 */
package com.galsadex.mRescue.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.mRescue.R;

public class VersionDialog {
    /**
     * Shared by every build call and read by MOnClickListener; only build creates it.
     */
    private static VersionDialog mDialog;
    private Dialog dialog;
    private static Context mContext;

    private VersionDialog() {

    }

    public static VersionDialog build(Context context, String title, String msg,
                                      String newVersion) {
        mContext = context;
        if (mDialog == null) {
            mDialog = new VersionDialog();
        }

        // The width is the shorter screen side minus 120 pixels, so 1080x1920 gives 960 and the
        // dialog fits in either orientation; the height wraps its content.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        int width = 0;

        if (outMetrics.widthPixels < outMetrics.heightPixels) {
            width = outMetrics.widthPixels - 120;
        } else {
            width = outMetrics.heightPixels - 120;
        }

        mDialog.dialog = new Dialog(context, R.style.dialog);

        // This must come before setContentView, because a window feature has to be requested
        // before content is added.
        mDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.dialog.setContentView(R.layout.dialog_version);
        TextView tv_title = (TextView) mDialog.dialog.findViewById(R.id.txt_title);
        tv_title.setText(title);
        TextView tv_version = (TextView) mDialog.dialog.findViewById(R.id.tv_newVersion);
        tv_version.setText(newVersion);
        TextView tv_msg = (TextView) mDialog.dialog.findViewById(R.id.txt_msg);
        tv_msg.setText(msg);

        WindowManager.LayoutParams lp = mDialog.dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return mDialog;
    }

    /**
     * Only valid after build, because dialog is set there. A null or empty name keeps the label
     * from the layout.
     */
    public VersionDialog setPositiveButton(String name, MOnClickListener listener) {
        final Button btn = (Button) dialog.findViewById(R.id.btn_ok);

        // Turns the label white while pressed and back to the dialog_version color on release;
        // returning false lets the click listener still fire.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setTextColor(mContext.getResources().getColor(R.color.white));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setTextColor(mContext.getResources().getColor(R.color.dialog_version));
                }
                return false;
            }
        });

        if (name != null && !name.equals("")) {
            btn.setText(name);
        }
        btn.setOnClickListener(listener);
        return this;
    }

    public VersionDialog setNegativeButton(String name, MOnClickListener listener) {
        final Button btn = (Button) dialog.findViewById(R.id.btn_cancel);

        if (name != null && !name.equals("")) {
            btn.setText(name);
        }
        btn.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public static class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mDialog.dialog.dismiss();
        }

    }
}
