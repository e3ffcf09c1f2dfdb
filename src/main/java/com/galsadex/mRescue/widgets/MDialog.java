/*
 * Builds and shows a titleless confirmation dialog with a title and message, sized to the screen.
 * It works through one static instance, and build gives that instance a new Dialog on each call.
 * Callers chain build, the optional button setters and show. MOnClickListener dismisses whichever
 * dialog the shared instance holds when the click happens, no matter which build created it.
 */
package com.galsadex.mRescue.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.mRescue.R;

public class MDialog {
    private static MDialog mDialog;
    private Dialog dialog;

    private MDialog() {

    }

    public static MDialog build(Context context, String title, String msg) {
        if (mDialog == null) {
            mDialog = new MDialog();
        }

        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        int width = 0;

        // The shorter screen side minus 100 pixels keeps the width usable in both orientations;
        // for example, 1080x1920 gives 980.
        if (outMetrics.widthPixels < outMetrics.heightPixels) {
            width = outMetrics.widthPixels - 100;
        } else {
            width = outMetrics.heightPixels - 100;
        }

        mDialog.dialog = new Dialog(context, R.style.dialog);

        // Requested before setContentView, as a window feature must be.
        mDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.dialog.setContentView(R.layout.dialog);
        Log.w("MDialog", "mDialog.dialog." + mDialog.dialog.findViewById(R.id.btn_ok));
        TextView tv_title = (TextView) mDialog.dialog.findViewById(R.id.txt_title);
        tv_title.setText(title);
        TextView tv_msg = (TextView) mDialog.dialog.findViewById(R.id.txt_msg);
        tv_msg.setText(msg);

        WindowManager.LayoutParams lp = mDialog.dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return mDialog;
    }

    /**
     * Only valid after build, which sets dialog. A null or empty name keeps the label from the
     * layout, and the listener replaces any earlier one on the button.
     */
    public MDialog setPositiveButton(String name, MOnClickListener listener) {
        Button btn = (Button) dialog.findViewById(R.id.btn_ok);
        Log.w(this.getClass().getSimpleName(), "btn:" + btn);
        if (name != null && !name.equals("")) {
            btn.setText(name);
        }
        btn.setOnClickListener(listener);
        return this;
    }

    public MDialog setNegativeButton(String name, MOnClickListener listener) {
        Button btn = (Button) dialog.findViewById(R.id.btn_cancel);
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
