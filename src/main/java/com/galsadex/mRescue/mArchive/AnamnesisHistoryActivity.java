/*
 * Shows a medical-history form in eleven sections, loads the stored record from a server and sends
 * the edited record back. onCreate binds every section's views, then a worker thread fetches the
 * record and posts the reply map to mHandler, which on the UI thread hands the loaded entity to
 * fillData so each section copies it into its views. Each section object owns its views and writes
 * yes/no and sub-question choices into the shared outgoing entity from listener callbacks,
 * enabling or wiping its detail rows when the main answer changes. On submit, assembleEntity
 * copies and range-checks text fields section by section, and only if every section passes does a
 * second worker thread post the server's reply back to mHandler. Four shared lists at the bottom
 * collect checked checkbox codes, which the sections join into comma lists for the entity.
 */
package com.galsadex.mRescue.mArchive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.PastHistoryNetOperator;
import com.galsadex.mRescue.util.EditTextUtil;
import com.galsadex.mRescue.util.MatchUtil;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 既往病史
 *
 */
public class AnamnesisHistoryActivity extends BaseActivity {
    private static final String TAG = "AnamnesisHistoryActivity";
    /**
     * Outgoing record built while the user edits. It is a fresh object, separate from the entity
     * loaded from the server, so it holds only what listener callbacks and the sections'
     * assembleEntity methods write into it; loaded values reach it only by passing through the
     * views.
     */
    private PastHistoryEntity entity;
    /**
     * Message codes for mHandler. The load result and the submit result each arrive with the
     * server's reply map as msg.obj, and the switch in handleMessage picks the branch by these
     * values.
     */
    private final int MSG_GET_HISTORY = 0;
    private final int MSG_GET_HISTORY_FAILURE = 1;

    private final int MSG_SUBMIT_HISTORY = 2;
    /**
     * One-shot veto read by submit(). A section's assembleEntity sets it to false when a check
     * fails; submit() then skips the request and puts it back to true, so the next tap on submit
     * starts from a clean state.
     */
    private boolean isSubmit = true;

    /**
     * Shown before the load thread starts and dismissed only in the MSG_GET_HISTORY branch of
     * mHandler, so every show must be matched by a posted load message.
     */
    private MProgressDialog loadDialog;

    /**
     * Shown before the submit thread starts and dismissed only in the MSG_SUBMIT_HISTORY branch,
     * so it stays up until the worker posts its reply.
     */
    private MProgressDialog submitDialog;

    /**
     * One helper per form section. Each finds its own views in initComp, so it must be created and
     * bound before fillData or assembleEntity reaches it.
     */
    private Hypertension hypertension;
    private Coronary coronary;
    private Diabetes diabetes;
    private HeartFailure heartFailure;
    private Cerebrovascular cerebrovascular;
    private Gout gout;
    private Tumour tumour;
    private RespiratoryIllness respiratoryIllness;
    private DigestiveDiseases digestiveDiseases;
    private OtherDisorders otherDisorders;
    private Arrhythmia arrhythmia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_anamnesishistory);
        // Created before the sections are bound and before any load result can arrive, because the
        // setChecked calls in fillData fire listeners that write straight into this object.
        entity = new PastHistoryEntity();
        // Runs after setContentView so that every findViewById inside the sections finds the
        // inflated views.
        initComp();
        loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));
        submitDialog = new MProgressDialog(this, getResources().getString(R.string.submit_dialog));
        // Last step because it calls loadDialog.show(), and the dialogs are created only on the
        // lines above.
        getDataFromServer();
    }

    /**
     * Builds each section and binds its views and listeners. Each section's initComp is
     * independent of the others, so the call order here does not matter, but all of them must
     * finish before fillData runs.
     */
    void initComp() {
        hypertension = new Hypertension();
        hypertension.initComp();
        coronary = new Coronary();
        coronary.initComp();
        diabetes = new Diabetes();
        diabetes.initComp();
        heartFailure = new HeartFailure();
        heartFailure.initComp();
        cerebrovascular = new Cerebrovascular();
        cerebrovascular.initComp();
        gout = new Gout();
        gout.initComp();
        tumour = new Tumour();
        tumour.initComp();
        respiratoryIllness = new RespiratoryIllness();
        respiratoryIllness.initComp();
        digestiveDiseases = new DigestiveDiseases();
        digestiveDiseases.initComp();
        otherDisorders = new OtherDisorders();
        otherDisorders.initComp();
        arrhythmia = new Arrhythmia();
        arrhythmia.initComp();
    }

    /**
     * Loads the stored record on a worker thread and passes the reply map to mHandler, so views,
     * dialogs and toasts are touched only on the UI thread. loadDialog stays up until the reply is
     * handled.
     */
    void getDataFromServer() {
        loadDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The stored account's name and password go with the request; they are read on the
                // worker thread, just before the call.
                User user = AccountManage.getUser(AnamnesisHistoryActivity.this);
                Map<String, Object> map = PastHistoryNetOperator.getPastHistory(AnamnesisHistoryActivity.this, user.getName(), user
                        .getPwd());
                // obtainMessage binds the message to mHandler and sendToTarget queues it, so
                // handleMessage runs on the handler's thread, not on this worker.
                mHandler.obtainMessage(MSG_GET_HISTORY, map).sendToTarget();
            }

        }.start();
    }

    /**
     * Copies the loaded record into every section. The setChecked calls inside fire the section
     * listeners at once, which also write the yes/no choices into entity and enable or disable the
     * detail rows before the text fields are filled.
     */
    void fillData(PastHistoryEntity fromEntity) {
        hypertension.fillData(fromEntity);
        coronary.fillData(fromEntity);
        diabetes.fillData(fromEntity);
        heartFailure.fillData(fromEntity);
        cerebrovascular.fillData(fromEntity);
        gout.fillData(fromEntity);
        tumour.fillData(fromEntity);
        respiratoryIllness.fillData(fromEntity);
        digestiveDiseases.fillData(fromEntity);
        otherDisorders.fillData(fromEntity);
        arrhythmia.fillData(fromEntity);
    }

    /**
     * Splits a stored type string at its first bar into the coded part and the free-text part.
     * Example: "1,3|abc" gives {"1,3", "abc"}; "|abc" gives {"", "abc"}; "1|a|b" gives {"1",
     * "a|b"}, because only the first bar divides.
     */
    String[] SplitDiseaseTypes(String types) {
        String[] typeArr = new String[2];
        int divideLocation = types.indexOf("|");
        // With no bar, the whole string is the coded part and typeArr[1] stays null; callers pass
        // that null straight to setText.
        if (divideLocation == -1) {
            typeArr[0] = types;
            Log.d("test", "tumoursWithOutOther:" + typeArr[0]);
        } else {
            typeArr[0] = types.substring(0, divideLocation);
            // The free text starts one character past the bar, so the bar itself is dropped from
            // both parts.
            typeArr[1] = types.substring(divideLocation + 1, types.length());
            Log.d("test", "typesWithOutOther:" + typeArr[0] + "|" + "otherTypes:" + typeArr[1]);
        }
        return typeArr;
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_HISTORY:
                    // Dismissed before the reply is inspected, so the dialog closes on every
                    // outcome, including failures.
                    loadDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // The reply map must carry errorCode as something whose string form parses as
                    // an int; errorMsg and entity are read before the code is checked, whether or
                    // not the branch uses them.
                    int errorCode = Integer.parseInt(String.valueOf(map.get("errorCode")));
                    String errorMsg = String.valueOf(map.get("errorMsg"));
                    PastHistoryEntity mEntity = (PastHistoryEntity) map.get("entity");

                    // Code 0 fills the form, -1 shows the local network-error text, 101 signs the
                    // user out, and any other code shows the server's own message.
                    if (errorCode == 0) {
                        // The loaded object only feeds the views; the outgoing entity field is
                        // filled later through the listeners and assembleEntity.
                        fillData(mEntity);
                    } else if (-1 == errorCode) {
                        HintToast.makeText(AnamnesisHistoryActivity.this,
                                MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
                    } else if (101 == errorCode) {
                        // Code 101 clears the stored account, shows the server message and
                        // broadcasts ArchiveActivity's refresh-user action so that screen can
                        // update its account display.
                        AccountManage.clearUser(AnamnesisHistoryActivity.this);
                        HintToast.makeText(AnamnesisHistoryActivity.this, errorMsg, false).show();
                        sendBroadcast(new Intent(ArchiveActivity.BROADCAST_ACTION_REFRESH_USER));
                    } else {
                        HintToast.makeText(AnamnesisHistoryActivity.this, errorMsg, false).show();
                    }
                    break;

                case MSG_SUBMIT_HISTORY:
                    // Dismissed before the reply is inspected, so the submit dialog closes
                    // whatever the outcome.
                    submitDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> submitMap = (Map<String, Object>) msg.obj;
                    int submitErrorCode = Integer.parseInt(String.valueOf(submitMap.get("errorCode")));
                    String submitErrorMsg = String.valueOf(submitMap.get("errorMsg"));

                    // Same code scheme as the load branch without the 101 case: 0 shows the
                    // success text, -1 the network-error text, anything else the server's message.
                    if (submitErrorCode == 0) {
                        HintToast.makeText(AnamnesisHistoryActivity.this, MRescueApplication.mRes.getString(R.string.tip_submit_success), false)
                                .show();
                    } else if (submitErrorCode == -1) {
                        HintToast.makeText(AnamnesisHistoryActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false)
                                .show();
                    } else {
                        HintToast.makeText(AnamnesisHistoryActivity.this, submitErrorMsg, false).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    //遍历整个界面，改变编辑状态
    private void traversal(View v, boolean enabled) {
        // Recursive walk that enables or disables a view tree. The order of the instanceof tests
        // matters: RadioGroup must come before ViewGroup because it is one, and EditText, CheckBox
        // and RadioButton must come before TextView because all three extend it.
        if (v instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup) v;
            if (!enabled) {
                // Clearing fires the group's change listener with -1; in sections that have
                // sub-question groups this is what resets those entity flags to "0" when the
                // details are disabled.
                rg.clearCheck();
            }
            // The buttons inside the group are visited too, so they end up disabled along with it.
            for (int i = 0; i < rg.getChildCount(); i++) {
                traversal(rg.getChildAt(i), enabled);
            }
        } else if (v instanceof ViewGroup) {
            // Any other container is walked child by child, so nested rows of any depth are
            // reached.
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                traversal(group.getChildAt(i), enabled);
            }
        } else if (v instanceof EditText) {
            EditText editText = (EditText) v;
            if (!enabled) {
                // Disabling wipes the text and swaps to the disabled background; enabling only
                // restores the normal background and never brings old text back.
                editText.setText("");
                editText.setBackgroundResource(R.drawable.selector_edit_disable);
            } else {
                editText.setBackgroundResource(R.drawable.selector_edit);
            }
            editText.setEnabled(enabled);
        } else if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            if (!enabled) {
                // Unchecking fires the section's checkbox listener, which removes that code from
                // its type list, so the list stays in step with the boxes.
                checkBox.setChecked(false);
            }
            checkBox.setEnabled(enabled);
        } else if (v instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) v;
            // Radio buttons outside a RadioGroup are only enabled or disabled; their checked state
            // is left as it is.
            radioButton.setEnabled(enabled);
        } else if (v instanceof TextView) {
            TextView textView = (TextView) v;
            // Plain labels are enabled or disabled only, so their text stays in place.
            textView.setEnabled(enabled);
        }
    }

    //遍历整个界面，判断是否有值
    private boolean hasValues(View v) {
        // Reports whether any input in the tree holds a value, returning at the first hit. A
        // RadioGroup counts only by having a checked button; its buttons are not visited.
        if (v instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup) v;
            // -1 is the id RadioGroup reports when nothing is checked.
            if (rg.getCheckedRadioButtonId() != -1) {
                return true;
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Stops at the first child that has a value, so later children are not visited.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasValues(group.getChildAt(i))) {
                    return true;
                }
            }
        } else if (v instanceof EditText) {
            EditText editText = (EditText) v;
            // The text is not trimmed, so a field holding only spaces counts as filled.
            if (!editText.getText().toString().equals("")) {
                return true;
            }
        } else if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                return true;
            }
        }

        // Labels, loose radio buttons and any other view never count as holding a value.
        return false;
    }

    public void onClick(View view) {
        // Back closes the screen without saving; submit runs validation and, if it passes, the
        // upload.
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Validates and fills entity, then sends it only when no section vetoed. The result arrives
     * through MSG_SUBMIT_HISTORY on mHandler.
     */
    private void submit() {
        assembleEntity();
        // A failed check leaves isSubmit false; it is reset here so the next submit tap starts
        // clean, and nothing is sent this time.
        if (!isSubmit) {
            isSubmit = true;
        } else {
            // The dialog is shown on the UI thread before the worker starts and stays up until
            // mHandler handles the reply.
            submitDialog.show();
            new Thread() {
                @Override
                public void run() {
                    // The worker reads the shared entity as assembleEntity left it; the reply map
                    // is posted back to mHandler.
                    Map<String, Object> map = PastHistoryNetOperator.submitPastHistory(AnamnesisHistoryActivity.this, entity);
                    mHandler.obtainMessage(MSG_SUBMIT_HISTORY, map).sendToTarget();

                }

            }.start();
        }
    }

    private void assembleEntity() {
        // The || chain stops at the first section that returns false, so later sections are not
        // read at all. Example: if diabetes fails, heartFailure through otherDisorders are
        // skipped. The if body is empty; the outcome reaches submit() only through isSubmit, which
        // each failing section sets itself.
        if (
                !hypertension.assembleEntity()
                        || !coronary.assembleEntity()
                        || !diabetes.assembleEntity()
                        || !heartFailure.assembleEntity()
                        || !arrhythmia.assembleEntity()
                        || !cerebrovascular.assembleEntity()
                        || !gout.assembleEntity()
                        || !tumour.assembleEntity()
                        || !respiratoryIllness.assembleEntity()
                        || !digestiveDiseases.assembleEntity()
                        || !otherDisorders.assembleEntity()) {
        }

    }


    /**
     * Contract shared by all eleven sections. Extending RadioGroup.OnCheckedChangeListener lets
     * each section register itself on its own main yes/no group. The expected call order is
     * initComp, then fillData, then assembleEntity.
     */
    interface AnamnesisHistory extends RadioGroup.OnCheckedChangeListener {
        /**
         * Finds the section's views and registers its listeners; must run after setContentView.
         */
        void initComp();

        /**
         * Copies one loaded record into the section's views; checking a radio here fires the
         * section's listeners.
         */
        void fillData(PastHistoryEntity data);

        /**
         * Copies and checks the section's text fields into entity. Returns false and sets isSubmit
         * to false on the first failed check; fields written before that check keep their new
         * values.
         */
        boolean assembleEntity();

    }

    /**
     * Section with one yes/no question, a blood-pressure pair and three free-text fields, one of
     * which must pass the year check.
     */
    private class Hypertension implements AnamnesisHistory {
        /**
         * One-shot flag: the next onCheckedChanged call only clears it and does nothing else.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordHypertension1;
        private RadioButton rb_RecordHypertension1_yes;
        private RadioButton rb_RecordHypertension1_no;
        private EditText et_RecordHypertension2_high;
        private EditText et_RecordHypertension2_low;
        private EditText et_RecordHypertension3;
        private EditText et_RecordHypertension4;
        private EditText et_RecordHypertension5;

        @Override
        public void initComp() {
            rg_RecordHypertension1 = (RadioGroup) findViewById(R.id.rg_RecordHypertension1);
            rg_RecordHypertension1.setOnCheckedChangeListener(this);
            rb_RecordHypertension1_yes = (RadioButton) findViewById(R.id.rb_RecordHypertension1_yes);
            rb_RecordHypertension1_no = (RadioButton) findViewById(R.id.rb_RecordHypertension1_no);
            et_RecordHypertension2_high = (EditText) findViewById(R.id.et_RecordHypertension2_high);
            et_RecordHypertension2_low = (EditText) findViewById(R.id.et_RecordHypertension2_low);
            et_RecordHypertension3 = (EditText) findViewById(R.id.et_RecordHypertension3);
            et_RecordHypertension4 = (EditText) findViewById(R.id.et_RecordHypertension4);
            et_RecordHypertension5 = (EditText) findViewById(R.id.et_RecordHypertension5);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Stored codes: "1" checks yes, "2" checks no, "0" leaves both unchecked and disables
            // the details; any other value changes nothing. Checking a button here runs
            // onCheckedChanged immediately.
            if ("1".equals(fromEntity.getRecordHypertension1())) {
                rb_RecordHypertension1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordHypertension1())) {
                rb_RecordHypertension1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordHypertension1())) {
                // The button's grandparent is the same container the listener reaches through
                // group.getParent() when the button sits directly in the group.
                ViewGroup viewGroup = (ViewGroup) rb_RecordHypertension1_yes.getParent().getParent();
                // Only children from index 2 onward are treated as detail rows, in step with
                // onCheckedChanged; children 0 and 1 are left alone.
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            // Stored as "high/low". Example: "130/85" puts 130 in the high field and 85 in the low
            // field. An empty string leaves both fields as they are.
            String bloodPressure = fromEntity.getRecordHypertension2();
            if (!"".equals(bloodPressure)) {
                String[] blood = bloodPressure.split("/");
                et_RecordHypertension2_high.setText(blood[0]);
                et_RecordHypertension2_low.setText(blood[1]);
            }
            // These three are shown exactly as stored, with no checks on load.
            et_RecordHypertension3.setText(fromEntity.getRecordHypertension3());
            et_RecordHypertension4.setText(fromEntity.getRecordHypertension4());
            et_RecordHypertension5.setText(fromEntity.getRecordHypertension5());
        }

        @Override
        public boolean assembleEntity() {
            // The section's yes/no answer is not read here; it reaches entity only through
            // onCheckedChanged.
            if (!rb_RecordHypertension1_yes.isChecked()) {
                rb_RecordHypertension1_no.isClickable();
            }


            // The year field is checked first; if it fails, neither blood pressure nor the other
            // fields are read.
            String hypertensionYear = et_RecordHypertension5.getText().toString().trim();


            if (!MatchUtil.isYear(hypertensionYear, AnamnesisHistoryActivity.this)) {
                et_RecordHypertension5.requestFocus();
                // Focus moves to the failing field and the veto is recorded for submit().
                isSubmit = false;
                return false;
            } else {
                // The stored year is the untrimmed text, even though the check used the trimmed
                // copy.
                entity.setRecordHypertension5(et_RecordHypertension5.getText().toString());

            }

            String blood_low = et_RecordHypertension2_low.getText().toString().trim();
            String blood_high = et_RecordHypertension2_high.getText().toString().trim();

            // 处理01的这种情况
            if (!"".equals(blood_high)) {
                // Parsing and printing back drops leading zeros. Example: "0120" becomes "120"; an
                // empty field is left as "".
                blood_high = String.valueOf(Integer.parseInt(blood_high));
            }
            if (!"".equals(blood_low)) {
                blood_low = String.valueOf(Integer.parseInt(blood_low));
            }
            // The normalized values are written back before the range checks, so the user sees
            // them even when a check then fails.
            et_RecordHypertension2_low.setText(blood_low);
            et_RecordHypertension2_high.setText(blood_high);
            // Accepted ranges are inclusive: high 50 to 300, low 10 to 200. Example: high "040"
            // becomes "40" and is rejected as below 50.
            if (!"".equals(blood_high) && (Integer.parseInt(blood_high) < 50 || Integer.parseInt(blood_high) > 300)) {
                et_RecordHypertension2_high.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this, getResources().getString(R.string.high_pressure_out_of_range), false)
                        .show();
                isSubmit = false;
                return false;
            } else if (!"".equals(blood_low) && (Integer.parseInt(blood_low) < 10 || Integer.parseInt(blood_low) > 200)) {
                et_RecordHypertension2_low.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this, getResources().getString(R.string.low_pressure_out_of_range), false).show();
                isSubmit = false;
                return false;

            } else if (!"".equals(blood_high) && !"".equals(blood_low) && Integer.parseInt(blood_low) > Integer.parseInt(blood_high)) {
                et_RecordHypertension2_low.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this, getResources().getString(R.string.low_value_cannot_be_than_the_high), false)
                        .show();
                isSubmit = false;
                return false;
            } else if ((!"".equals(blood_high) && "".equals(blood_low)) || ("".equals(blood_high) && !"".equals(blood_low))) {
                et_RecordHypertension2_high.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this, getResources().getString(R.string.low_or_high_only), false).show();
                isSubmit = false;
                return false;
            } else {
                // Both filled gives "high/low", such as "120/80"; both empty stores "".
                if (!"".equals(blood_high) && !"".equals(blood_low)) {
                    entity.setRecordHypertension2(blood_high + "/" + blood_low);
                } else {
                    entity.setRecordHypertension2("");
                }

            }


            // These two fields are copied untrimmed and without checks.
            entity.setRecordHypertension3(et_RecordHypertension3.getText().toString());
            entity.setRecordHypertension4(et_RecordHypertension4.getText().toString());
            return true;
        }

        /**
         * Handles the main yes/no group. Yes re-enables the details. No disables and wipes them at
         * once when they are empty. If anything is filled, a dialog asks first: confirm wipes
         * them, cancel re-checks the group's first child. The entity flag is written on every call
         * that ignoreNextCheck does not swallow.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cancel in the dialog arms this flag so the resulting callback is swallowed.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordHypertension1
                String tag = "1";
                // This object is registered only on rg_RecordHypertension1, so this test always
                // holds; any id other than the yes button's is stored as "2".
                if (group == rg_RecordHypertension1) {
                    if (checkedId == R.id.rb_RecordHypertension1_yes) {
                        tag = "1";
                        entity.setRecordHypertension1("1");

                    } else {
                        tag = "2";
                        entity.setRecordHypertension1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                // Only a no answer scans for filled details, and the scan ends at the first child
                // that has a value.
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        // setCancelable(false) blocks Back and outside taps, so the user must
                        // either confirm the wipe or restore yes.
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Confirming wipes and disables every detail row:
                                                    // text is cleared, boxes are unchecked and
                                                    // sub-groups are cleared, so later assembleEntity
                                                    // calls read empty values.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Must be set before check(). group.check fires this
                                                // listener synchronously, first for the option it
                                                // unchecks, and ignoreNextCheck turns that call into a no-op;
                                                // the calls for the checked option set the entity
                                                // back. The fields were never
                                                // cleared, so they stay as they are and the user is
                                                // not asked again.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Nothing is filled, so there is nothing to lose and the details are
                            // disabled at once without asking.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes only re-enables the rows; values wiped earlier are not restored.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, three yes/no sub-questions and three text fields, one
     * of which must pass the year check.
     */
    private class Coronary implements AnamnesisHistory {
        /**
         * One-shot flag that makes the next main-group callback a no-op; armed by the cancel
         * button of the confirm dialog.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordCoronaryDisease1;
        private RadioButton rb_RecordCoronaryDisease1_yes;
        private RadioButton rb_RecordCoronaryDisease1_no;
        private RadioGroup rg_RecordCoronaryDisease2;
        private RadioButton rb_RecordCoronaryDisease2_yes;
        private RadioButton rb_RecordCoronaryDisease2_no;
        private EditText et_RecordCoronaryDisease3;
        private EditText et_RecordCoronaryDisease4;
        private RadioGroup rg_RecordCoronaryDisease5;
        private RadioButton rb_RecordCoronaryDisease5_yes;
        private RadioButton rb_RecordCoronaryDisease5_no;
        private RadioGroup rg_RecordCoronaryDisease6;
        private RadioButton rb_RecordCoronaryDisease6_yes;
        private RadioButton rb_RecordCoronaryDisease6_no;
        private EditText et_RecordCoronaryDisease7;
        /**
         * Writes the three sub-question answers into entity as they change. For group 2 any id
         * other than yes or no, including -1 from clearCheck, becomes "0"; groups 5 and 6 write
         * "0" only for exactly -1.
         */
        private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group == rg_RecordCoronaryDisease2) {
                    if (checkedId == R.id.rb_RecordCoronaryDisease2_yes) {
                        entity.setRecordCoronaryDisease2("1");
                    } else if (checkedId == R.id.rb_RecordCoronaryDisease2_no) {
                        entity.setRecordCoronaryDisease2("2");
                    } else {
                        entity.setRecordCoronaryDisease2("0");
                    }

                } else if (group == rg_RecordCoronaryDisease5) {
                    if (checkedId == R.id.rb_RecordCoronaryDisease5_yes) {
                        entity.setRecordCoronaryDisease5("1");
                    } else if (checkedId == R.id.rb_RecordCoronaryDisease5_no) {
                        entity.setRecordCoronaryDisease5("2");
                    } else if (checkedId == -1) {
                        entity.setRecordCoronaryDisease5("0");

                    }

                } else if (group == rg_RecordCoronaryDisease6) {
                    if (checkedId == R.id.rb_RecordCoronaryDisease6_yes) {
                        entity.setRecordCoronaryDisease6("1");
                    } else if (checkedId == R.id.rb_RecordCoronaryDisease6_no) {
                        entity.setRecordCoronaryDisease6("2");
                    } else if (checkedId == -1) {
                        entity.setRecordCoronaryDisease6("0");

                    }
                }
            }
        };

        @Override
        public void initComp() {
            rg_RecordCoronaryDisease1 = (RadioGroup) findViewById(R.id.rg_RecordCoronaryDisease1);
            // The main group goes to this object's wipe-or-enable handler; the three sub-groups
            // share the plain listener above.
            rg_RecordCoronaryDisease1.setOnCheckedChangeListener(this);
            rb_RecordCoronaryDisease1_yes = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease1_yes);
            rb_RecordCoronaryDisease1_no = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease1_no);
            rg_RecordCoronaryDisease2 = (RadioGroup) findViewById(R.id.rg_RecordCoronaryDisease2);
            rg_RecordCoronaryDisease2.setOnCheckedChangeListener(mOnCheckedChangeListener);
            rb_RecordCoronaryDisease2_yes = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease2_yes);
            rb_RecordCoronaryDisease2_no = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease2_no);
            et_RecordCoronaryDisease3 = (EditText) findViewById(R.id.et_RecordCoronaryDisease3);
            et_RecordCoronaryDisease4 = (EditText) findViewById(R.id.et_RecordCoronaryDisease4);
            rg_RecordCoronaryDisease5 = (RadioGroup) findViewById(R.id.rg_RecordCoronaryDisease5);
            rg_RecordCoronaryDisease5.setOnCheckedChangeListener(mOnCheckedChangeListener);
            rb_RecordCoronaryDisease5_yes = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease5_yes);
            rb_RecordCoronaryDisease5_no = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease5_no);
            rg_RecordCoronaryDisease6 = (RadioGroup) findViewById(R.id.rg_RecordCoronaryDisease6);
            rg_RecordCoronaryDisease6.setOnCheckedChangeListener(mOnCheckedChangeListener);
            rb_RecordCoronaryDisease6_yes = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease6_yes);
            rb_RecordCoronaryDisease6_no = (RadioButton) findViewById(R.id.rb_RecordCoronaryDisease6_no);
            et_RecordCoronaryDisease7 = (EditText) findViewById(R.id.et_RecordCoronaryDisease7);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Same stored codes as the other sections: "1" yes, "2" no, "0" disables the details;
            // checking runs onCheckedChanged at once.
            if ("1".equals(fromEntity.getRecordCoronaryDisease1())) {
                rb_RecordCoronaryDisease1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordCoronaryDisease1())) {
                rb_RecordCoronaryDisease1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordCoronaryDisease1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordCoronaryDisease1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            // Sub-questions are set only for "1" or "2"; any other value leaves the group
            // unchecked and writes nothing, since no change fires no callback.
            if ("1".equals(fromEntity.getRecordCoronaryDisease2())) {
                rb_RecordCoronaryDisease2_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordCoronaryDisease2())) {
                rb_RecordCoronaryDisease2_no.setChecked(true);
            }

            if ("1".equals(fromEntity.getRecordCoronaryDisease5())) {
                rb_RecordCoronaryDisease5_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordCoronaryDisease5())) {
                rb_RecordCoronaryDisease5_no.setChecked(true);
            }

            if ("1".equals(fromEntity.getRecordCoronaryDisease6())) {
                rb_RecordCoronaryDisease6_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordCoronaryDisease6())) {
                rb_RecordCoronaryDisease6_no.setChecked(true);
            }

            // Text fields are shown as stored, after the radios, so they are filled even if the
            // details were just disabled.
            et_RecordCoronaryDisease3.setText(fromEntity.getRecordCoronaryDisease3());
            et_RecordCoronaryDisease4.setText(fromEntity.getRecordCoronaryDisease4());
            et_RecordCoronaryDisease7.setText(fromEntity.getRecordCoronaryDisease7());
        }

        @Override
        public boolean assembleEntity() {
            // The main and sub-question answers are not read here; entity already holds them from
            // the listeners.
            if (!rb_RecordCoronaryDisease1_yes.isChecked()) {
                rb_RecordCoronaryDisease1_no.isChecked();
            }
            // Fields 3 and 4 are written before the year check, so they keep their new values even
            // when the check fails.
            entity.setRecordCoronaryDisease3(et_RecordCoronaryDisease3.getText().toString());
            entity.setRecordCoronaryDisease4(et_RecordCoronaryDisease4.getText().toString());

            String coronaryYear = et_RecordCoronaryDisease7.getText().toString().trim();


            if (!MatchUtil.isYear(coronaryYear, AnamnesisHistoryActivity.this)) {
                et_RecordCoronaryDisease7.requestFocus();
                isSubmit = false;
                return false;
            } else {
                // Only a passing year is stored, untrimmed as typed.
                entity.setRecordCoronaryDisease7(et_RecordCoronaryDisease7.getText().toString());

            }


            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Swallows the callback the cancel path arms the flag for.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordCoronaryDisease1
                String tag = "1";
                // Only rg_RecordCoronaryDisease1 is registered on this object, so the sub-groups
                // never reach this handler.
                if (group == rg_RecordCoronaryDisease1) {
                    if (checkedId == R.id.rb_RecordCoronaryDisease1_yes) {
                        tag = "1";
                        entity.setRecordCoronaryDisease1("1");

                    } else {
                        tag = "2";
                        entity.setRecordCoronaryDisease1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                // The scan covers the sub-question groups too, so a checked sub-answer alone is
                // enough to trigger the dialog.
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Wiping clears sub-groups 2, 5 and 6, which sends
                                                    // -1 to mOnCheckedChangeListener and resets those
                                                    // three entity flags to "0".
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel leaves the sub-questions untouched, so
                                                // their entity flags keep the values they had before
                                                // the no tap.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Empty details are disabled directly; their sub-groups are cleared
                            // too, which rewrites those flags to "0".
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Re-enabling does not re-check any sub-question, so those flags stay "0"
                        // until the user picks again.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, two decimal glucose fields, a yes/no sub-question and
     * two text fields, one of which must pass the year check.
     */
    private class Diabetes implements AnamnesisHistory {
        /**
         * One-shot flag that lets the cancel path restore yes without running the wipe logic.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordDiabetes1;
        private RadioButton rb_RecordDiabetes1_yes;
        private RadioButton rb_RecordDiabetes1_no;
        private EditText et_RecordDiabetes2;
        private EditText et_RecordDiabetes3;
        private RadioGroup rg_RecordDiabetes4;
        private RadioButton rb_RecordDiabetes4_yes;
        private RadioButton rb_RecordDiabetes4_no;
        private EditText et_RecordDiabetes5;
        private EditText et_RecordDiabetes6;

        /**
         * Stores sub-question 4 as "1" for yes, "2" for no and "0" when the group is cleared with
         * -1.
         */
        private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group == rg_RecordDiabetes4) {
                    if (checkedId == R.id.rb_RecordDiabetes4_yes) {
                        entity.setRecordDiabetes4("1");
                    } else if (checkedId == R.id.rb_RecordDiabetes4_no) {
                        entity.setRecordDiabetes4("2");
                    } else if (checkedId == -1) {
                        entity.setRecordDiabetes4("0");
                    }

                }
            }
        };

        @Override
        public void initComp() {
            rg_RecordDiabetes1 = (RadioGroup) findViewById(R.id.rg_RecordDiabetes1);
            rg_RecordDiabetes1.setOnCheckedChangeListener(this);
            rb_RecordDiabetes1_yes = (RadioButton) findViewById(R.id.rb_RecordDiabetes1_yes);
            rb_RecordDiabetes1_no = (RadioButton) findViewById(R.id.rb_RecordDiabetes1_no);
            et_RecordDiabetes2 = (EditText) findViewById(R.id.et_RecordDiabetes2);
            // Both glucose fields are set up through EditTextUtil with the argument 1, matching
            // the one-decimal truncation done in assembleEntity.
            EditTextUtil.setDecimalsNum(et_RecordDiabetes2, 1);
            et_RecordDiabetes3 = (EditText) findViewById(R.id.et_RecordDiabetes3);
            EditTextUtil.setDecimalsNum(et_RecordDiabetes3, 1);
            rg_RecordDiabetes4 = (RadioGroup) findViewById(R.id.rg_RecordDiabetes4);
            rg_RecordDiabetes4.setOnCheckedChangeListener(mOnCheckedChangeListener);
            rb_RecordDiabetes4_yes = (RadioButton) findViewById(R.id.rb_RecordDiabetes4_yes);
            rb_RecordDiabetes4_no = (RadioButton) findViewById(R.id.rb_RecordDiabetes4_no);
            et_RecordDiabetes5 = (EditText) findViewById(R.id.et_RecordDiabetes5);
            et_RecordDiabetes6 = (EditText) findViewById(R.id.et_RecordDiabetes6);

        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; setChecked fires this section's
            // main listener immediately.
            if ("1".equals(fromEntity.getRecordDiabetes1())) {
                rb_RecordDiabetes1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordDiabetes1())) {
                rb_RecordDiabetes1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordDiabetes1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordDiabetes1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            // Sub-question 4 is checked only for "1" or "2"; other values leave it unchecked.
            if ("1".equals(fromEntity.getRecordDiabetes4())) {
                rb_RecordDiabetes4_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordDiabetes4())) {
                rb_RecordDiabetes4_no.setChecked(true);
            }
            et_RecordDiabetes2.setText(fromEntity.getRecordDiabetes2());
            et_RecordDiabetes3.setText(fromEntity.getRecordDiabetes3());
            et_RecordDiabetes5.setText(fromEntity.getRecordDiabetes5());
            et_RecordDiabetes6.setText(fromEntity.getRecordDiabetes6());

        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordDiabetes1_yes.isChecked()) {
                rb_RecordDiabetes1_no.isChecked();
            }

            // The year is checked before the glucose values; a failure here leaves both glucose
            // fields unread.
            String diabetesYear = et_RecordDiabetes6.getText().toString().trim();


            if (!MatchUtil.isYear(diabetesYear, AnamnesisHistoryActivity.this)) {
                et_RecordDiabetes6.requestFocus();
                isSubmit = false;
                return false;
            } else {
                entity.setRecordDiabetes6(et_RecordDiabetes6.getText().toString());

            }

            String str_et_RecordDiabetes2 = et_RecordDiabetes2.getText().toString();
            // Accepted range is 1 to 99 inclusive, checked on the raw text before any truncation.
            // Example: "0.5" is rejected, "99" passes.
            if (!"".equals(str_et_RecordDiabetes2) && (Double.parseDouble(str_et_RecordDiabetes2) < 1 || Double.parseDouble(str_et_RecordDiabetes2) > 99)) {
                et_RecordDiabetes2.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this, getResources().getString(R.string.highest_blood_glucose_out_of_range_fasting), false)
                        .show();
                isSubmit = false;
                return false;
            }
            // Cuts to one digit after the point without rounding. Example: "5.67" has the point at
            // 1, length 4, and 1 < 2, so it becomes "5.6"; "5.6" is left as is.
            if (str_et_RecordDiabetes2.contains(".") && (str_et_RecordDiabetes2.indexOf(".") < str_et_RecordDiabetes2.length() - 2)) {
                str_et_RecordDiabetes2 = str_et_RecordDiabetes2.substring(0, str_et_RecordDiabetes2.indexOf(".") + 2);
            }


            String str_et_RecordDiabetes3 = et_RecordDiabetes3.getText().toString();
            // Same 1 to 99 inclusive rule for the second glucose field, with its own error text.
            if (!"".equals(str_et_RecordDiabetes3) && (Double.parseDouble(str_et_RecordDiabetes3) < 1 || Double.parseDouble(str_et_RecordDiabetes3) > 99)) {
                et_RecordDiabetes3.requestFocus();
                HintToast.makeText(AnamnesisHistoryActivity.this,
                        getResources().getString(R.string.highest_blood_glucose_out_of_range_after_meal), false).show();
                isSubmit = false;
                return false;
            }
            // Same one-digit cut as above; the truncated text goes to entity while the field on
            // screen keeps the full text.
            if (str_et_RecordDiabetes3.contains(".") && (str_et_RecordDiabetes3.indexOf(".") < str_et_RecordDiabetes3.length() - 2)) {
                str_et_RecordDiabetes3 = str_et_RecordDiabetes3.substring(0, str_et_RecordDiabetes3.indexOf(".") + 2);
            }

            // Both glucose values are stored only after both checks pass.
            entity.setRecordDiabetes2(str_et_RecordDiabetes2);
            entity.setRecordDiabetes3(str_et_RecordDiabetes3);
            entity.setRecordDiabetes5(et_RecordDiabetes5.getText().toString());
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cancel in the dialog arms the flag so the following callback is swallowed here.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordDiabetes1
                String tag = "1";
                // Only rg_RecordDiabetes1 reaches this handler; sub-question 4 has its own
                // listener.
                if (group == rg_RecordDiabetes1) {
                    if (checkedId == R.id.rb_RecordDiabetes1_yes) {
                        tag = "1";
                        entity.setRecordDiabetes1("1");

                    } else {
                        tag = "2";
                        entity.setRecordDiabetes1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // A checked sub-question 4 counts as a filled detail, as does any glucose
                        // or text value.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Wiping also clears sub-question 4, so its entity
                                                    // flag becomes "0" through mOnCheckedChangeListener.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Flag before check(), so the callback for the
                                                // option being unchecked is ignored.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // No details filled, so the rows are disabled at once without a
                            // dialog.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows; sub-question 4 stays unchecked until chosen
                        // again.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with one yes/no question, a description and a year that must pass the year check.
     */
    private class HeartFailure implements AnamnesisHistory {
        /**
         * One-shot flag armed by the cancel button so the restoring callback is skipped.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_XinShuai1;
        private RadioButton rb_XinShuai1_yes;
        private RadioButton rb_XinShuai1_no;
        private EditText et_XinShuaiDesc;
        private EditText et_XinShuaiYear;

        @Override
        public void initComp() {
            rg_XinShuai1 = (RadioGroup) findViewById(R.id.rg_XinShuai1);
            rg_XinShuai1.setOnCheckedChangeListener(this);
            rb_XinShuai1_yes = (RadioButton) findViewById(R.id.rb_XinShuai1_yes);
            rb_XinShuai1_no = (RadioButton) findViewById(R.id.rb_XinShuai1_no);
            et_XinShuaiYear = (EditText) findViewById(R.id.et_XinShuaiYear);
            et_XinShuaiDesc = (EditText) findViewById(R.id.et_XinShuaiDesc);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking runs this section's
            // listener immediately.
            if ("1".equals(fromEntity.getXinShuai1())) {
                rb_XinShuai1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getXinShuai1())) {
                rb_XinShuai1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getXinShuai1())) {
                ViewGroup viewGroup = (ViewGroup) rb_XinShuai1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            // Year and description are shown as stored.
            et_XinShuaiYear.setText(fromEntity.getXinShuaiYear());
            et_XinShuaiDesc.setText(fromEntity.getXinShuaiDesc());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_XinShuai1_yes.isChecked()) {
                rb_XinShuai1_no.isChecked();
            }

            // The description is written before the year check, so it keeps its new value even if
            // the year is rejected.
            entity.setXinShuaiDesc(et_XinShuaiDesc.getText().toString());

            String xinShuaiYear = et_XinShuaiYear.getText().toString().trim();


            // Focus moves to the year field on failure and submit is vetoed.
            if (!MatchUtil.isYear(xinShuaiYear, AnamnesisHistoryActivity.this)) {
                et_XinShuaiYear.requestFocus();
                isSubmit = false;
                return false;
            } else {
                // Unlike most sections, the stored year here is the trimmed text.
                entity.setXinShuaiYear(xinShuaiYear);

            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag armed by the cancel button.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_XinShuai1
                String tag = "1";
                // Only rg_XinShuai1 is registered on this object, so this test always holds.
                if (group == rg_XinShuai1) {
                    if (checkedId == R.id.rb_XinShuai1_yes) {
                        tag = "1";
                        entity.setXinShuai1("1");

                    } else {
                        tag = "2";
                        entity.setXinShuai1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Any filled description or year counts as a detail worth confirming
                        // before a wipe.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Confirming clears both text fields and disables
                                                    // them.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The cancel path restores the first child of the
                                                // group and leaves the text intact.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Empty details are disabled without asking.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the fields with no values restored.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with one yes/no question, a year and a description; it is built last in initComp but
     * checked fifth in the submit chain.
     */
    private class Arrhythmia implements AnamnesisHistory {
        /**
         * One-shot flag that swallows the callback armed by the cancel button.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_XinLv1;
        private RadioButton rb_XinLv1_yes;
        private RadioButton rb_XinLv1_no;
        private EditText et_XinLvYear;
        private EditText et_XinLvDesc;

        @Override
        public void initComp() {
            rg_XinLv1 = (RadioGroup) findViewById(R.id.rg_XinLv1);
            rg_XinLv1.setOnCheckedChangeListener(this);
            rb_XinLv1_yes = (RadioButton) findViewById(R.id.rb_XinLv1_yes);
            rb_XinLv1_no = (RadioButton) findViewById(R.id.rb_XinLv1_no);
            et_XinLvYear = (EditText) findViewById(R.id.et_XinLvYear);
            et_XinLvDesc = (EditText) findViewById(R.id.et_XinLvDesc);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; setChecked fires onCheckedChanged
            // synchronously.
            if ("1".equals(fromEntity.getXinLv1())) {
                rb_XinLv1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getXinLv1())) {
                rb_XinLv1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getXinLv1())) {
                ViewGroup viewGroup = (ViewGroup) rb_XinLv1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            fromEntity.getXinLvYear();
            // Year and description are shown as stored.
            et_XinLvYear.setText(fromEntity.getXinLvYear());
            et_XinLvDesc.setText(fromEntity.getXinLvDesc());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_XinLv1_yes.isChecked()) {
                rb_XinLv1_no.isChecked();
            }

            // The trimmed copy is used only for the check; the untrimmed text is what gets stored.
            String xinLvYear = et_XinLvYear.getText().toString().trim();


            if (!MatchUtil.isYear(xinLvYear, AnamnesisHistoryActivity.this)) {
                et_XinLvYear.requestFocus();
                isSubmit = false;
                return false;
            } else {
                // Description and year are written together, and only once the year passes; a
                // failure leaves both entity fields unchanged.
                entity.setXinLvDesc(et_XinLvDesc.getText().toString());
                entity.setXinLvYear(et_XinLvYear.getText().toString());

            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the one-shot flag armed by the cancel button.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_XinLv1
                String tag = "1";
                // Only rg_XinLv1 feeds this handler, so the flag is written on every call that is
                // not swallowed.
                if (group == rg_XinLv1) {
                    if (checkedId == R.id.rb_XinLv1_yes) {
                        tag = "1";
                        entity.setXinLv1("1");

                    } else {
                        tag = "2";
                        entity.setXinLv1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // The scan stops at the first filled detail row.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Confirming wipes both fields and disables them.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel restores yes while the typed details stay
                                                // in place.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // With nothing filled, the rows are disabled without asking.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Choosing yes makes the rows editable again.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with one yes/no question and three text fields, the last of which must pass the year
     * check.
     */
    private class Cerebrovascular implements AnamnesisHistory {
        /**
         * One-shot flag that skips the single callback caused by the cancel path.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordCVD1;
        private RadioButton rb_RecordCVD1_yes;
        private RadioButton rb_RecordCVD1_no;
        private EditText et_RecordCVD2;
        private EditText et_RecordCVD3;
        private EditText et_RecordCVD4;

        @Override
        public void initComp() {
            rg_RecordCVD1 = (RadioGroup) findViewById(R.id.rg_RecordCVD1);
            rg_RecordCVD1.setOnCheckedChangeListener(this);
            rb_RecordCVD1_yes = (RadioButton) findViewById(R.id.rb_RecordCVD1_yes);
            rb_RecordCVD1_no = (RadioButton) findViewById(R.id.rb_RecordCVD1_no);
            et_RecordCVD2 = (EditText) findViewById(R.id.et_RecordCVD2);
            et_RecordCVD3 = (EditText) findViewById(R.id.et_RecordCVD3);
            et_RecordCVD4 = (EditText) findViewById(R.id.et_RecordCVD4);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking runs the listener at once.
            if ("1".equals(fromEntity.getRecordCVD1())) {
                rb_RecordCVD1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordCVD1())) {
                rb_RecordCVD1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordCVD1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordCVD1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            // The three text fields are shown as stored.
            et_RecordCVD2.setText(fromEntity.getRecordCVD2());
            et_RecordCVD3.setText(fromEntity.getRecordCVD3());
            et_RecordCVD4.setText(fromEntity.getRecordCVD4());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordCVD1_yes.isChecked()) {
                rb_RecordCVD1_no.isChecked();
            }

            String cvdYear = et_RecordCVD4.getText().toString().trim();

            // On failure none of the three fields is written, so entity keeps its earlier values
            // for all of them.
            if (!MatchUtil.isYear(cvdYear, AnamnesisHistoryActivity.this)) {
                et_RecordCVD4.requestFocus();
                isSubmit = false;
                return false;
            } else {

                // All three are written only after the year passes, untrimmed as typed.
                entity.setRecordCVD2(et_RecordCVD2.getText().toString());
                entity.setRecordCVD3(et_RecordCVD3.getText().toString());
                entity.setRecordCVD4(et_RecordCVD4.getText().toString());
            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag armed by the cancel path.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordCVD1
                String tag = "1";
                // Only rg_RecordCVD1 is wired to this object, so the entity flag is always updated
                // here.
                if (group == rg_RecordCVD1) {
                    if (checkedId == R.id.rb_RecordCVD1_yes) {
                        tag = "1";
                        entity.setRecordCVD1("1");

                    } else {
                        tag = "2";
                        entity.setRecordCVD1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Any non-empty text among the detail rows triggers the confirm dialog.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Confirming clears and disables the three text
                                                    // fields.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel re-checks the group's first child, which
                                                // the next callback writes back as "1".
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Empty details are disabled directly.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows without restoring earlier text.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, a decimal uric-acid value, two text fields, a yes/no
     * sub-question and a year that must pass the year check.
     */
    private class Gout implements AnamnesisHistory {
        /**
         * One-shot flag set by the cancel button so the restoring callback does nothing.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordGout1;
        private RadioButton rb_RecordGout1_yes;
        private RadioButton rb_RecordGout1_no;
        private EditText et_RecordGout2;
        private EditText et_RecordGout3;
        private EditText et_RecordGout4;
        private RadioGroup rg_RecordGout5;
        private RadioButton rb_RecordGout5_yes;
        private RadioButton rb_RecordGout5_no;
        private EditText et_RecordGout6;
        /**
         * Stores sub-question 5 as "1" for yes, "2" for no and "0" when cleared with -1.
         */
        private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group == rg_RecordGout5) {
                    if (checkedId == R.id.rb_RecordGout5_yes) {
                        entity.setRecordGout5("1");
                    } else if (checkedId == R.id.rb_RecordGout5_no) {
                        entity.setRecordGout5("2");
                    } else if (checkedId == -1) {
                        entity.setRecordGout5("0");
                    }

                }
            }
        };

        @Override
        public void initComp() {
            rg_RecordGout1 = (RadioGroup) findViewById(R.id.rg_RecordGout1);
            rg_RecordGout1.setOnCheckedChangeListener(this);
            rb_RecordGout1_yes = (RadioButton) findViewById(R.id.rb_RecordGout1_yes);
            rb_RecordGout1_no = (RadioButton) findViewById(R.id.rb_RecordGout1_no);
            et_RecordGout2 = (EditText) findViewById(R.id.et_RecordGout2);
            // The serum value field is set up through EditTextUtil with the argument 1, while
            // assembleEntity keeps up to two decimal digits.
            EditTextUtil.setDecimalsNum(et_RecordGout2, 1);
            et_RecordGout3 = (EditText) findViewById(R.id.et_RecordGout3);
            et_RecordGout4 = (EditText) findViewById(R.id.et_RecordGout4);
            rg_RecordGout5 = (RadioGroup) findViewById(R.id.rg_RecordGout5);
            rg_RecordGout5.setOnCheckedChangeListener(mOnCheckedChangeListener);
            rb_RecordGout5_yes = (RadioButton) findViewById(R.id.rb_RecordGout5_yes);
            rb_RecordGout5_no = (RadioButton) findViewById(R.id.rb_RecordGout5_no);
            et_RecordGout6 = (EditText) findViewById(R.id.et_RecordGout6);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking fires onCheckedChanged
            // immediately.
            if ("1".equals(fromEntity.getRecordGout1())) {
                rb_RecordGout1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordGout1())) {
                rb_RecordGout1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordGout1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordGout1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }

            // Sub-question 5 is checked only for "1" or "2".
            if ("1".equals(fromEntity.getRecordGout5())) {
                rb_RecordGout5_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordGout5())) {
                rb_RecordGout5_no.setChecked(true);
            }
            et_RecordGout2.setText(fromEntity.getRecordGout2());
            et_RecordGout3.setText(fromEntity.getRecordGout3());
            et_RecordGout4.setText(fromEntity.getRecordGout4());
            et_RecordGout6.setText(fromEntity.getRecordGout6());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordGout1_yes.isChecked()) {
                rb_RecordGout1_no.isChecked();
            }

            String goutYear = et_RecordGout6.getText().toString().trim();


            // The year is checked first; on failure none of the section's fields is written.
            if (!MatchUtil.isYear(goutYear, AnamnesisHistoryActivity.this)) {
                et_RecordGout6.requestFocus();
                isSubmit = false;
                return false;
            } else {
                String str_et_RecordGout2 = et_RecordGout2.getText().toString();
                // Accepted range is 10 to 999 inclusive, checked on the raw text. Example: "9.5"
                // is rejected, "450" passes.
                if (!"".equals(str_et_RecordGout2) && (Double.parseDouble(str_et_RecordGout2) < 10 || Double.parseDouble(str_et_RecordGout2) > 999)) {
                    et_RecordGout2.requestFocus();
                    HintToast.makeText(AnamnesisHistoryActivity.this,
                            getResources().getString(R.string.the_highest_serum_uric_acid_out_of_range), false).show();
                    isSubmit = false;
                    return false;
                }

                // Cuts to two digits after the point without rounding. Example: "123.456" has the
                // point at 3, length 7, and 3 < 4, so it becomes "123.45"; "123.4" is left as is.
                if (str_et_RecordGout2.contains(".") && (str_et_RecordGout2.indexOf(".") < str_et_RecordGout2.length() - 3)) {
                    str_et_RecordGout2 = str_et_RecordGout2.substring(0, str_et_RecordGout2.indexOf(".") + 3);
                }


                // The truncated value goes to entity; the field on screen keeps whatever was
                // typed.
                entity.setRecordGout2(str_et_RecordGout2);
                entity.setRecordGout3(et_RecordGout3.getText().toString());
                entity.setRecordGout4(et_RecordGout4.getText().toString());

                // The year is stored untrimmed, after every check in this section has passed.
                entity.setRecordGout6(et_RecordGout6.getText().toString());
            }


            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the one-shot flag armed by the cancel path.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordGout1
                String tag = "1";
                // Only rg_RecordGout1 reaches this handler; sub-question 5 uses
                // mOnCheckedChangeListener.
                if (group == rg_RecordGout1) {
                    if (checkedId == R.id.rb_RecordGout1_yes) {
                        tag = "1";
                        entity.setRecordGout1("1");

                    } else {
                        tag = "2";
                        entity.setRecordGout1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // A checked sub-question 5 is enough on its own to count as a filled
                        // detail.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Wiping also clears sub-question 5, which resets
                                                    // its entity flag to "0" through its listener.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Flag first, then restore the first child, so only
                                                // the restored answer updates entity.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // No details filled, so they are disabled directly.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows; sub-question 5 stays unchecked until picked
                        // again.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, thirteen type checkboxes plus a free-text type, and two
     * text fields. Implementing both listener interfaces lets one object serve the main group and
     * the boxes, because the two onCheckedChanged overloads take different parameter types.
     */
    private class Tumour implements AnamnesisHistory, CompoundButton.OnCheckedChangeListener {
        /**
         * One-shot flag that skips the callback triggered by the cancel button.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordTumour1;
        private RadioButton rb_RecordTumour1_yes;
        private RadioButton rb_RecordTumour1_no;
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (button == cb_RecordTumour2_1) {
                if (checked) {
                    Log.d("test", "tumour 1 has checked");
                    tumourTypes.add("1");
                } else {
                    tumourTypes.remove("1");
                }
            } else if (button == cb_RecordTumour2_2) {
                if (checked) {
                    Log.d("test", "tumour 2 has checked");
                    tumourTypes.add("2");
                } else {
                    tumourTypes.remove("2");
                }
            } else if (button == cb_RecordTumour2_3) {
                if (checked) {
                    tumourTypes.add("3");
                    Log.d("test", "tumour 3 has checked");
                } else {
                    tumourTypes.remove("3");
                }
            } else if (button == cb_RecordTumour2_4) {
                if (checked) {
                    Log.d("test", "tumour 4 has checked");
                    tumourTypes.add("4");
                } else {
                    tumourTypes.remove("4");
                }
            } else if (button == cb_RecordTumour2_5) {
                if (checked) {
                    tumourTypes.add("5");
                } else {
                    tumourTypes.remove("5");
                }
            } else if (button == cb_RecordTumour2_6) {
                if (checked) {
                    tumourTypes.add("6");
                } else {
                    tumourTypes.remove("6");
                }
            } else if (button == cb_RecordTumour2_7) {
                if (checked) {
                    tumourTypes.add("7");
                } else {
                    tumourTypes.remove("7");
                }
            } else if (button == cb_RecordTumour2_8) {
                if (checked) {
                    tumourTypes.add("8");
                } else {
                    tumourTypes.remove("8");
                }
            } else if (button == cb_RecordTumour2_9) {
                if (checked) {
                    tumourTypes.add("9");
                } else {
                    tumourTypes.remove("9");
                }
            } else if (button == cb_RecordTumour2_10) {
                if (checked) {
                    tumourTypes.add("10");
                } else {
                    tumourTypes.remove("10");
                }
            } else if (button == cb_RecordTumour2_11) {
                if (checked) {
                    tumourTypes.add("11");
                } else {
                    tumourTypes.remove("11");
                }
            } else if (button == cb_RecordTumour2_12) {
                if (checked) {
                    tumourTypes.add("12");
                } else {
                    tumourTypes.remove("12");
                }
            } else if (button == cb_RecordTumour2_13) {
                if (checked) {
                    tumourTypes.add("13");
                } else {
                    tumourTypes.remove("13");
                }
            }
        }

        private CheckBox cb_RecordTumour2_1;
        private CheckBox cb_RecordTumour2_2;
        private CheckBox cb_RecordTumour2_3;
        private CheckBox cb_RecordTumour2_4;
        private CheckBox cb_RecordTumour2_5;
        private CheckBox cb_RecordTumour2_6;
        private CheckBox cb_RecordTumour2_7;
        private CheckBox cb_RecordTumour2_8;
        private CheckBox cb_RecordTumour2_9;
        private CheckBox cb_RecordTumour2_10;
        private CheckBox cb_RecordTumour2_11;
        private CheckBox cb_RecordTumour2_12;
        private CheckBox cb_RecordTumour2_13;
        private EditText et_RecordTumour2_other;
        private EditText et_RecordTumour3;
        private EditText et_RecordTumour4;


        /**
         * Joins the checked codes with commas and appends the free text after a bar. Example:
         * ["2", "5"] with "abc" gives "2,5|abc"; an empty list with "abc" gives "|abc"; both empty
         * give "".
         */
        String getTumourTypes(String other_tumour) {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tumourTypes.size(); i++) {
                String tumourType = tumourTypes.get(i);
                sb.append(tumourType).append(",");
            }
            String namedTumours = "";
            // The guard keeps an empty list from reaching substring with an end of -1; the
            // substring drops the trailing comma.
            if (tumourTypes.size() > 0) {
                namedTumours = sb.substring(0, sb.length() - 1);
            }

            // The bar is added only with non-empty free text, which SplitDiseaseTypes relies on
            // when the record is loaded again.
            if (!"".equals(other_tumour)) {
                namedTumours += ("|" + other_tumour);
            }

            return namedTumours;
        }

        @Override
        public void initComp() {
            rg_RecordTumour1 = (RadioGroup) findViewById(R.id.rg_RecordTumour1);
            // The main group and all thirteen boxes share this object; Java picks the right
            // overload by the listener type each setter takes.
            rg_RecordTumour1.setOnCheckedChangeListener(this);
            rb_RecordTumour1_yes = (RadioButton) findViewById(R.id.rb_RecordTumour1_yes);
            rb_RecordTumour1_no = (RadioButton) findViewById(R.id.rb_RecordTumour1_no);
            cb_RecordTumour2_1 = (CheckBox) findViewById(R.id.cb_RecordTumour2_1);
            cb_RecordTumour2_2 = (CheckBox) findViewById(R.id.cb_RecordTumour2_2);
            cb_RecordTumour2_3 = (CheckBox) findViewById(R.id.cb_RecordTumour2_3);
            cb_RecordTumour2_4 = (CheckBox) findViewById(R.id.cb_RecordTumour2_4);
            cb_RecordTumour2_5 = (CheckBox) findViewById(R.id.cb_RecordTumour2_5);
            cb_RecordTumour2_6 = (CheckBox) findViewById(R.id.cb_RecordTumour2_6);
            cb_RecordTumour2_7 = (CheckBox) findViewById(R.id.cb_RecordTumour2_7);
            cb_RecordTumour2_8 = (CheckBox) findViewById(R.id.cb_RecordTumour2_8);
            cb_RecordTumour2_9 = (CheckBox) findViewById(R.id.cb_RecordTumour2_9);
            cb_RecordTumour2_10 = (CheckBox) findViewById(R.id.cb_RecordTumour2_10);
            cb_RecordTumour2_11 = (CheckBox) findViewById(R.id.cb_RecordTumour2_11);
            cb_RecordTumour2_12 = (CheckBox) findViewById(R.id.cb_RecordTumour2_12);
            cb_RecordTumour2_13 = (CheckBox) findViewById(R.id.cb_RecordTumour2_13);
            cb_RecordTumour2_1.setOnCheckedChangeListener(this);
            cb_RecordTumour2_2.setOnCheckedChangeListener(this);
            cb_RecordTumour2_3.setOnCheckedChangeListener(this);
            cb_RecordTumour2_4.setOnCheckedChangeListener(this);
            cb_RecordTumour2_5.setOnCheckedChangeListener(this);
            cb_RecordTumour2_6.setOnCheckedChangeListener(this);
            cb_RecordTumour2_7.setOnCheckedChangeListener(this);
            cb_RecordTumour2_8.setOnCheckedChangeListener(this);
            cb_RecordTumour2_9.setOnCheckedChangeListener(this);
            cb_RecordTumour2_10.setOnCheckedChangeListener(this);
            cb_RecordTumour2_11.setOnCheckedChangeListener(this);
            cb_RecordTumour2_12.setOnCheckedChangeListener(this);
            cb_RecordTumour2_13.setOnCheckedChangeListener(this);
            et_RecordTumour2_other = (EditText) findViewById(R.id.et_RecordTumour2_other);
            et_RecordTumour3 = (EditText) findViewById(R.id.et_RecordTumour3);
            et_RecordTumour4 = (EditText) findViewById(R.id.et_RecordTumour4);

        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking fires the group listener
            // at once.
            if ("1".equals(fromEntity.getRecordTumour1())) {
                rb_RecordTumour1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordTumour1())) {
                rb_RecordTumour1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordTumour1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordTumour1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }

            String tumourTypesWithOther = fromEntity.getRecordTumour2();
            // The stored value uses the format getTumourTypes produces: codes, then an optional
            // bar and free text.
            String[] tumoursArr = SplitDiseaseTypes(tumourTypesWithOther);
            String tumoursOther = tumoursArr[1];
            if (!"".equals(tumoursArr[0])) {
                String[] tumoursWithoutOther = tumoursArr[0].split(",");
                for (int i = 0; i < tumoursWithoutOther.length; i++) {
                    // Each code is parsed as an int; codes outside 1 to 13 match no case and are
                    // ignored.
                    int typeIndex = Integer.parseInt(tumoursWithoutOther[i]);
                    switch (typeIndex) {
                        case 1:
                            // Each setChecked fires the checkbox listener, so tumourTypes is
                            // rebuilt from the loaded codes in their stored order.
                            cb_RecordTumour2_1.setChecked(true);
                            break;
                        case 2:
                            cb_RecordTumour2_2.setChecked(true);
                            break;
                        case 3:
                            cb_RecordTumour2_3.setChecked(true);
                            break;
                        case 4:
                            cb_RecordTumour2_4.setChecked(true);
                            break;
                        case 5:
                            cb_RecordTumour2_5.setChecked(true);
                            break;
                        case 6:
                            cb_RecordTumour2_6.setChecked(true);
                            break;
                        case 7:
                            cb_RecordTumour2_7.setChecked(true);
                            break;
                        case 8:
                            cb_RecordTumour2_8.setChecked(true);
                            break;
                        case 9:
                            cb_RecordTumour2_9.setChecked(true);
                            break;
                        case 10:
                            cb_RecordTumour2_10.setChecked(true);
                            break;
                        case 11:
                            cb_RecordTumour2_11.setChecked(true);
                            break;
                        case 12:
                            cb_RecordTumour2_12.setChecked(true);
                            break;
                        case 13:
                            cb_RecordTumour2_13.setChecked(true);
                            break;

                    }
                }
            }
            // The free-text part is null when the stored value had no bar.
            et_RecordTumour2_other.setText(tumoursOther);
            et_RecordTumour3.setText(fromEntity.getRecordTumour3());
            et_RecordTumour4.setText(fromEntity.getRecordTumour4());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordTumour1_yes.isChecked()) {
                rb_RecordTumour1_no.isChecked();
            }

            // The year is checked before the types and text fields are written.
            String tumourYear = et_RecordTumour4.getText().toString().trim();


            if (!MatchUtil.isYear(tumourYear, AnamnesisHistoryActivity.this)) {
                et_RecordTumour4.requestFocus();
                isSubmit = false;
                return false;
            } else {

                entity.setRecordTumour3(et_RecordTumour3.getText().toString());
                entity.setRecordTumour4(et_RecordTumour4.getText().toString());

                // The free text is trimmed before joining, so spaces alone add no bar.
                String other_tumour = et_RecordTumour2_other.getText().toString().trim();
                // Types are read from tumourTypes, not from the boxes, so the list must match the
                // boxes at this point.
                entity.setRecordTumour2(getTumourTypes(other_tumour));
            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag armed by the cancel button.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordTumour1
                String tag = "1";
                // Only rg_RecordTumour1 is registered for group callbacks on this object.
                if (group == rg_RecordTumour1) {
                    if (checkedId == R.id.rb_RecordTumour1_yes) {
                        tag = "1";
                        entity.setRecordTumour1("1");

                    } else {
                        tag = "2";
                        entity.setRecordTumour1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Any checked box, or text in the free-text, description or year fields,
                        // counts as a filled detail.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Wiping unchecks every box, and each uncheck
                                                    // removes its code from tumourTypes through the
                                                    // checkbox listener.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel keeps the boxes and tumourTypes as they
                                                // were and restores yes.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Empty details are disabled without asking; the list is already empty
                            // in this case.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the boxes and fields; earlier checks are not restored.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, six type checkboxes plus free text, and two text
     * fields. It serves both as the main group's listener and the boxes' listener through the two
     * onCheckedChanged overloads.
     */
    private class RespiratoryIllness implements AnamnesisHistory, CompoundButton.OnCheckedChangeListener {
        /**
         * One-shot flag that lets the cancel path restore yes quietly.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordRespiratoryIllness1;
        private RadioButton rb_RecordRespiratoryIllness1_yes;
        private RadioButton rb_RecordRespiratoryIllness1_no;
        private CheckBox cb_RecordRespiratoryIllness2_1;
        private CheckBox cb_RecordRespiratoryIllness2_2;
        private CheckBox cb_RecordRespiratoryIllness2_3;
        private CheckBox cb_RecordRespiratoryIllness2_4;
        private CheckBox cb_RecordRespiratoryIllness2_5;
        private CheckBox cb_RecordRespiratoryIllness2_6;
        private EditText et_RecordRespiratoryIllness2_other;
        private EditText et_RecordRespiratoryIllness3;
        private EditText et_RecordRespiratoryIllness4;

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (button == cb_RecordRespiratoryIllness2_1) {
                if (checked) {
                    respiratoryTypes.add("1");
                } else {
                    respiratoryTypes.remove("1");
                }
            } else if (button == cb_RecordRespiratoryIllness2_2) {
                if (checked) {
                    respiratoryTypes.add("2");
                } else {
                    respiratoryTypes.remove("2");
                }
            } else if (button == cb_RecordRespiratoryIllness2_3) {
                if (checked) {
                    respiratoryTypes.add("3");
                } else {
                    respiratoryTypes.remove("3");
                }
            } else if (button == cb_RecordRespiratoryIllness2_4) {
                if (checked) {
                    respiratoryTypes.add("4");
                } else {
                    respiratoryTypes.remove("4");
                }
            } else if (button == cb_RecordRespiratoryIllness2_5) {
                if (checked) {
                    respiratoryTypes.add("5");
                } else {
                    respiratoryTypes.remove("5");
                }
            } else if (button == cb_RecordRespiratoryIllness2_6) {
                if (checked) {
                    respiratoryTypes.add("6");
                } else {
                    respiratoryTypes.remove("6");
                }
            }
        }

        /**
         * Same joining rule as the tumour section. Example: ["4", "1"] with empty free text gives
         * "4,1".
         */
        String getRespiratoryTypes(String other_respiratory) {


            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < respiratoryTypes.size(); i++) {
                String respiratoryType = respiratoryTypes.get(i);
                sb.append(respiratoryType).append(",");
            }
            String namedRespiratory = "";
            // Guarded so an empty list gives "" rather than a substring call with end -1.
            if (respiratoryTypes.size() > 0) {
                namedRespiratory = sb.substring(0, sb.length() - 1);
            }

            // A bar is added only when there is free text, keeping the stored format readable by
            // SplitDiseaseTypes.
            if (!"".equals(other_respiratory)) {
                namedRespiratory += ("|" + other_respiratory);
            }
            return namedRespiratory;
        }

        @Override
        public void initComp() {
            rg_RecordRespiratoryIllness1 = (RadioGroup) findViewById(R.id.rg_RecordRespiratoryIllness1);
            // The main group and the six boxes all share this object as their listener.
            rg_RecordRespiratoryIllness1.setOnCheckedChangeListener(this);
            rb_RecordRespiratoryIllness1_yes = (RadioButton) findViewById(R.id.rb_RecordRespiratoryIllness1_yes);
            rb_RecordRespiratoryIllness1_no = (RadioButton) findViewById(R.id.rb_RecordRespiratoryIllness1_no);
            cb_RecordRespiratoryIllness2_1 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_1);
            cb_RecordRespiratoryIllness2_2 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_2);
            cb_RecordRespiratoryIllness2_3 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_3);
            cb_RecordRespiratoryIllness2_4 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_4);
            cb_RecordRespiratoryIllness2_5 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_5);
            cb_RecordRespiratoryIllness2_6 = (CheckBox) findViewById(R.id.cb_RecordRespiratoryIllness2_6);
            cb_RecordRespiratoryIllness2_1.setOnCheckedChangeListener(this);
            cb_RecordRespiratoryIllness2_2.setOnCheckedChangeListener(this);
            cb_RecordRespiratoryIllness2_3.setOnCheckedChangeListener(this);
            cb_RecordRespiratoryIllness2_4.setOnCheckedChangeListener(this);
            cb_RecordRespiratoryIllness2_5.setOnCheckedChangeListener(this);
            cb_RecordRespiratoryIllness2_6.setOnCheckedChangeListener(this);
            et_RecordRespiratoryIllness2_other = (EditText) findViewById(R.id.et_RecordRespiratoryIllness2_other);
            et_RecordRespiratoryIllness3 = (EditText) findViewById(R.id.et_RecordRespiratoryIllness3);
            et_RecordRespiratoryIllness4 = (EditText) findViewById(R.id.et_RecordRespiratoryIllness4);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking fires the group listener
            // at once.
            if ("1".equals(fromEntity.getRecordRespiratoryIllness1())) {
                rb_RecordRespiratoryIllness1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordRespiratoryIllness1())) {
                rb_RecordRespiratoryIllness1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordRespiratoryIllness1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordRespiratoryIllness1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }

            String respiratoryTypesWithOther = fromEntity.getRecordRespiratoryIllness2();
            // Splits the stored value into the coded part and the free text at the first bar.
            String[] respiratoryArr = SplitDiseaseTypes(respiratoryTypesWithOther);
            String respiratoryOther = respiratoryArr[1];
            if (!"".equals(respiratoryArr[0])) {
                String[] respiratoryWithoutOther = respiratoryArr[0].split(",");
                for (int i = 0; i < respiratoryWithoutOther.length; i++) {
                    // Codes outside 1 to 6 fall through the switch unhandled; each matching
                    // setChecked also adds the code to respiratoryTypes.
                    int typeIndex = Integer.parseInt(respiratoryWithoutOther[i]);
                    switch (typeIndex) {
                        case 1:
                            cb_RecordRespiratoryIllness2_1.setChecked(true);
                            break;
                        case 2:
                            cb_RecordRespiratoryIllness2_2.setChecked(true);
                            break;
                        case 3:
                            cb_RecordRespiratoryIllness2_3.setChecked(true);
                            break;
                        case 4:
                            cb_RecordRespiratoryIllness2_4.setChecked(true);
                            break;
                        case 5:
                            cb_RecordRespiratoryIllness2_5.setChecked(true);
                            break;
                        case 6:
                            cb_RecordRespiratoryIllness2_6.setChecked(true);
                            break;
                    }
                }
            }
            // A null free-text part is passed straight to setText.
            et_RecordRespiratoryIllness2_other.setText(respiratoryOther);
            et_RecordRespiratoryIllness3.setText(fromEntity.getRecordRespiratoryIllness3());
            et_RecordRespiratoryIllness4.setText(fromEntity.getRecordRespiratoryIllness4());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordRespiratoryIllness1_yes.isChecked()) {
                rb_RecordRespiratoryIllness1_no.isChecked();
            }

            String respiratoryYear = et_RecordRespiratoryIllness4.getText().toString().trim();


            // A failing year vetoes submit before the types or text fields are written.
            if (!MatchUtil.isYear(respiratoryYear, AnamnesisHistoryActivity.this)) {
                et_RecordRespiratoryIllness4.requestFocus();
                isSubmit = false;
                return false;
            } else {
                entity.setRecordRespiratoryIllness3(et_RecordRespiratoryIllness3.getText().toString());
                entity.setRecordRespiratoryIllness4(et_RecordRespiratoryIllness4.getText().toString());

                // The trimmed free text is joined with the checked codes and stored as one string.
                String other_respiratory = et_RecordRespiratoryIllness2_other.getText().toString().trim();
                entity.setRecordRespiratoryIllness2(getRespiratoryTypes(other_respiratory));
            }


            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag the cancel button arms.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordRespiratoryIllness1
                String tag = "1";
                // Only rg_RecordRespiratoryIllness1 is wired to this handler.
                if (group == rg_RecordRespiratoryIllness1) {
                    if (checkedId == R.id.rb_RecordRespiratoryIllness1_yes) {
                        tag = "1";
                        entity.setRecordRespiratoryIllness1("1");

                    } else {
                        tag = "2";
                        entity.setRecordRespiratoryIllness1("2");
                    }

                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // A checked box or any non-empty text makes the dialog appear.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Unchecking the boxes empties respiratoryTypes
                                                    // through the checkbox listener.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Flag first, so the callback for the option being
                                                // unchecked leaves entity and the rows alone.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Nothing filled, so the rows are disabled directly.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows without re-checking any box.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, six type checkboxes plus free text, and two text
     * fields, using the same combined-listener pattern as the tumour section.
     */
    private class DigestiveDiseases implements AnamnesisHistory, CompoundButton.OnCheckedChangeListener {
        /**
         * One-shot flag consumed by the next main-group callback.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordDigestiveDiseases1;
        private RadioButton rb_RecordDigestiveDiseases1_yes;
        private RadioButton rb_RecordDigestiveDiseases1_no;
        private CheckBox cb_RecordDigestiveDiseases2_1;
        private CheckBox cb_RecordDigestiveDiseases2_2;
        private CheckBox cb_RecordDigestiveDiseases2_3;
        private CheckBox cb_RecordDigestiveDiseases2_4;
        private CheckBox cb_RecordDigestiveDiseases2_5;
        private CheckBox cb_RecordDigestiveDiseases2_6;
        private EditText et_RecordDigestiveDiseases2_other;
        private EditText et_RecordDigestiveDiseases3;
        private EditText et_RecordDigestiveDiseases4;

        /**
         * Joins digestiveTypes and the free text. Example: ["6"] with "abc" gives "6|abc".
         */
        String getDigestiveTypes(String other_digestive) {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digestiveTypes.size(); i++) {
                String digestiveType = digestiveTypes.get(i);
                sb.append(digestiveType).append(",");
            }
            String namedDigestive = "";
            // Empty lists skip the substring, which would otherwise get an end of -1.
            if (digestiveTypes.size() > 0) {
                namedDigestive = sb.substring(0, sb.length() - 1);
            }
            if (!"".equals(other_digestive)) {
                namedDigestive += ("|" + other_digestive);
            }
            return namedDigestive;
        }

        @Override
        public void initComp() {
            rg_RecordDigestiveDiseases1 = (RadioGroup) findViewById(R.id.rg_RecordDigestiveDiseases1);
            // The main group and the six boxes share this object as listener.
            rg_RecordDigestiveDiseases1.setOnCheckedChangeListener(this);
            rb_RecordDigestiveDiseases1_yes = (RadioButton) findViewById(R.id.rb_RecordDigestiveDiseases1_yes);
            rb_RecordDigestiveDiseases1_no = (RadioButton) findViewById(R.id.rb_RecordDigestiveDiseases1_no);
            cb_RecordDigestiveDiseases2_1 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_1);
            cb_RecordDigestiveDiseases2_2 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_2);
            cb_RecordDigestiveDiseases2_3 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_3);
            cb_RecordDigestiveDiseases2_4 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_4);
            cb_RecordDigestiveDiseases2_5 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_5);
            cb_RecordDigestiveDiseases2_6 = (CheckBox) findViewById(R.id.cb_RecordDigestiveDiseases2_6);
            cb_RecordDigestiveDiseases2_1.setOnCheckedChangeListener(this);
            cb_RecordDigestiveDiseases2_2.setOnCheckedChangeListener(this);
            cb_RecordDigestiveDiseases2_3.setOnCheckedChangeListener(this);
            cb_RecordDigestiveDiseases2_4.setOnCheckedChangeListener(this);
            cb_RecordDigestiveDiseases2_5.setOnCheckedChangeListener(this);
            cb_RecordDigestiveDiseases2_6.setOnCheckedChangeListener(this);
            et_RecordDigestiveDiseases2_other = (EditText) findViewById(R.id.et_RecordDigestiveDiseases2_other);
            et_RecordDigestiveDiseases3 = (EditText) findViewById(R.id.et_RecordDigestiveDiseases3);
            et_RecordDigestiveDiseases4 = (EditText) findViewById(R.id.et_RecordDigestiveDiseases4);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking fires the group listener
            // immediately.
            if ("1".equals(fromEntity.getRecordDigestiveDiseases1())) {
                rb_RecordDigestiveDiseases1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordDigestiveDiseases1())) {
                rb_RecordDigestiveDiseases1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordDigestiveDiseases1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordDigestiveDiseases1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            String digestiveTypesWithOther = fromEntity.getRecordDigestiveDiseases2();
            // Splits the stored value at its first bar into codes and free text.
            String[] digestiveArr = SplitDiseaseTypes(digestiveTypesWithOther);
            String digestiveOther = digestiveArr[1];
            if (!"".equals(digestiveArr[0])) {
                String[] digestiveWithoutOther = digestiveArr[0].split(",");
                for (int i = 0; i < digestiveWithoutOther.length; i++) {
                    // Each code must parse as an int; unmatched numbers are ignored, and matched
                    // ones also land in digestiveTypes through the checkbox listener.
                    int typeIndex = Integer.parseInt(digestiveWithoutOther[i]);
                    switch (typeIndex) {
                        case 1:
                            cb_RecordDigestiveDiseases2_1.setChecked(true);
                            break;
                        case 2:
                            cb_RecordDigestiveDiseases2_2.setChecked(true);
                            break;
                        case 3:
                            cb_RecordDigestiveDiseases2_3.setChecked(true);
                            break;
                        case 4:
                            cb_RecordDigestiveDiseases2_4.setChecked(true);
                            break;
                        case 5:
                            cb_RecordDigestiveDiseases2_5.setChecked(true);
                            break;
                        case 6:
                            cb_RecordDigestiveDiseases2_6.setChecked(true);
                            break;

                    }
                }
            }
            // The free text is null when the stored value had no bar.
            et_RecordDigestiveDiseases2_other.setText(digestiveOther);
            et_RecordDigestiveDiseases3.setText(fromEntity.getRecordDigestiveDiseases3());
            et_RecordDigestiveDiseases4.setText(fromEntity.getRecordDigestiveDiseases4());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordDigestiveDiseases1_yes.isChecked()) {
                rb_RecordDigestiveDiseases1_no.isChecked();
            }

            String digestiveYear = et_RecordDigestiveDiseases4.getText().toString().trim();


            // The year check runs first; on failure entity's digestive fields keep their earlier
            // values.
            if (!MatchUtil.isYear(digestiveYear, AnamnesisHistoryActivity.this)) {
                et_RecordDigestiveDiseases4.requestFocus();
                isSubmit = false;
                return false;
            } else {
                entity.setRecordDigestiveDiseases3(et_RecordDigestiveDiseases3.getText().toString());
                entity.setRecordDigestiveDiseases4(et_RecordDigestiveDiseases4.getText().toString());

                // The free text is trimmed before it is joined with the checked codes.
                String other_digestive = et_RecordDigestiveDiseases2_other.getText().toString().trim();
                entity.setRecordDigestiveDiseases2(getDigestiveTypes(other_digestive));
            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the one-shot flag.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordDigestiveDiseases1
                String tag = "1";
                // Only rg_RecordDigestiveDiseases1 is registered on this handler.
                if (group == rg_RecordDigestiveDiseases1) {
                    if (checkedId == R.id.rb_RecordDigestiveDiseases1_yes) {
                        tag = "1";
                        entity.setRecordDigestiveDiseases1("1");

                    } else {
                        tag = "2";
                        entity.setRecordDigestiveDiseases1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Stops at the first filled detail, so the dialog appears for any single
                        // value.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Unchecking the boxes here empties digestiveTypes
                                                    // through the checkbox callback.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel keeps the boxes and list, restoring yes in
                                                // the group.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Nothing filled, so the rows are disabled without a prompt.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows; the boxes stay unchecked.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (button == cb_RecordDigestiveDiseases2_1) {
                if (checked) {
                    digestiveTypes.add("1");
                } else {
                    digestiveTypes.remove("1");
                }
            } else if (button == cb_RecordDigestiveDiseases2_2) {
                if (checked) {
                    digestiveTypes.add("2");
                } else {
                    digestiveTypes.remove("2");
                }
            } else if (button == cb_RecordDigestiveDiseases2_3) {
                if (checked) {
                    digestiveTypes.add("3");
                } else {
                    digestiveTypes.remove("3");
                }
            } else if (button == cb_RecordDigestiveDiseases2_4) {
                if (checked) {
                    digestiveTypes.add("4");
                } else {
                    digestiveTypes.remove("4");
                }
            } else if (button == cb_RecordDigestiveDiseases2_5) {
                if (checked) {
                    digestiveTypes.add("5");
                } else {
                    digestiveTypes.remove("5");
                }
            } else if (button == cb_RecordDigestiveDiseases2_6) {
                if (checked) {
                    digestiveTypes.add("6");
                } else {
                    digestiveTypes.remove("6");
                }
            }
        }

    }

    /**
     * Section with a main yes/no question, three type checkboxes plus free text, and two text
     * fields, with the same combined-listener pattern as the other checkbox sections.
     */
    private class OtherDisorders implements AnamnesisHistory, CompoundButton.OnCheckedChangeListener {
        /**
         * One-shot flag that skips the callback caused by the cancel path.
         */
        boolean ignoreNextCheck = false;
        private RadioGroup rg_RecordOtherDisorders1;
        private RadioButton rb_RecordOtherDisorders1_yes;
        private RadioButton rb_RecordOtherDisorders1_no;
        private CheckBox cb_RecordOtherDisorders2_1;
        private CheckBox cb_RecordOtherDisorders2_2;
        private CheckBox cb_RecordOtherDisorders2_3;
        private EditText et_RecordOtherDisorders2_other;
        private EditText et_RecordOtherDisorders3;
        private EditText et_RecordOtherDisorders4;

        /**
         * Joins otherTypes and the free text. Example: ["3", "2"] with "abc" gives "3,2|abc".
         */
        String getOtherTypes(String other_other) {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < otherTypes.size(); i++) {
                String otherType = otherTypes.get(i);
                sb.append(otherType).append(",");
            }
            String namedOther = "";
            // Skips the trailing-comma cut when no box is checked, so an empty list gives "".
            if (otherTypes.size() > 0) {
                namedOther = sb.substring(0, sb.length() - 1);
            }

            // A bar is added only when free text exists.
            if (!"".equals(other_other)) {
                namedOther += ("|" + other_other);
            }
            return namedOther;
        }

        @Override
        public void initComp() {
            rg_RecordOtherDisorders1 = (RadioGroup) findViewById(R.id.rg_RecordOtherDisorders1);
            // The main group and the three boxes share this object as listener.
            rg_RecordOtherDisorders1.setOnCheckedChangeListener(this);
            rb_RecordOtherDisorders1_yes = (RadioButton) findViewById(R.id.rb_RecordOtherDisorders1_yes);
            rb_RecordOtherDisorders1_no = (RadioButton) findViewById(R.id.rb_RecordOtherDisorders1_no);
            cb_RecordOtherDisorders2_1 = (CheckBox) findViewById(R.id.cb_RecordOtherDisorders2_1);
            cb_RecordOtherDisorders2_2 = (CheckBox) findViewById(R.id.cb_RecordOtherDisorders2_2);
            cb_RecordOtherDisorders2_3 = (CheckBox) findViewById(R.id.cb_RecordOtherDisorders2_3);
            cb_RecordOtherDisorders2_1.setOnCheckedChangeListener(this);
            cb_RecordOtherDisorders2_2.setOnCheckedChangeListener(this);
            cb_RecordOtherDisorders2_3.setOnCheckedChangeListener(this);
            et_RecordOtherDisorders2_other = (EditText) findViewById(R.id.et_RecordOtherDisorders2_other);
            et_RecordOtherDisorders3 = (EditText) findViewById(R.id.et_RecordOtherDisorders3);
            et_RecordOtherDisorders4 = (EditText) findViewById(R.id.et_RecordOtherDisorders4);
        }

        @Override
        public void fillData(PastHistoryEntity fromEntity) {
            // Codes "1", "2" and "0" as in the other sections; checking fires the group listener
            // immediately.
            if ("1".equals(fromEntity.getRecordOtherDisorders1())) {
                rb_RecordOtherDisorders1_yes.setChecked(true);
            } else if ("2".equals(fromEntity.getRecordOtherDisorders1())) {
                rb_RecordOtherDisorders1_no.setChecked(true);
            } else if ("0".equals(fromEntity.getRecordOtherDisorders1())) {
                ViewGroup viewGroup = (ViewGroup) rb_RecordOtherDisorders1_yes.getParent().getParent();
                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                    traversal(viewGroup.getChildAt(i), false);
                }
            }
            String otherDisorderTypesWithOther = fromEntity.getRecordOtherDisorders2();
            // Splits the stored value into codes and free text at the first bar.
            String[] otherDisorderArr = SplitDiseaseTypes(otherDisorderTypesWithOther);
            String otherDisorderOther = otherDisorderArr[1];
            if (!"".equals(otherDisorderArr[0])) {
                String[] otherDisorderWithoutOther = otherDisorderArr[0].split(",");
                for (int i = 0; i < otherDisorderWithoutOther.length; i++) {
                    // Codes outside 1 to 3 are ignored; matched ones also refill otherTypes
                    // through the checkbox listener.
                    int typeIndex = Integer.parseInt(otherDisorderWithoutOther[i]);
                    switch (typeIndex) {
                        case 1:
                            cb_RecordOtherDisorders2_1.setChecked(true);
                            break;
                        case 2:
                            cb_RecordOtherDisorders2_2.setChecked(true);
                            break;
                        case 3:
                            cb_RecordOtherDisorders2_3.setChecked(true);
                            break;
                    }
                }
            }
            // A null free-text part goes straight to setText.
            et_RecordOtherDisorders2_other.setText(otherDisorderOther);
            et_RecordOtherDisorders3.setText(fromEntity.getRecordOtherDisorders3());
            et_RecordOtherDisorders4.setText(fromEntity.getRecordOtherDisorders4());
        }

        @Override
        public boolean assembleEntity() {
            if (!rb_RecordOtherDisorders1_yes.isChecked()) {
                rb_RecordOtherDisorders1_no.isChecked();
            }
            String otherYear = et_RecordOtherDisorders4.getText().toString().trim();


            // The year is checked first; on failure nothing in this section is written.
            if (!MatchUtil.isYear(otherYear, AnamnesisHistoryActivity.this)) {
                et_RecordOtherDisorders4.requestFocus();
                isSubmit = false;
                return false;
            } else {

                entity.setRecordOtherDisorders3(et_RecordOtherDisorders3.getText().toString());
                entity.setRecordOtherDisorders4(et_RecordOtherDisorders4.getText().toString());

                // The trimmed free text is joined with otherTypes to form the stored type string.
                String other_otherDisorder = et_RecordOtherDisorders2_other.getText().toString().trim();
                entity.setRecordOtherDisorders2(getOtherTypes(other_otherDisorder));
            }
            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag set by the cancel path.
            if (ignoreNextCheck) {
                ignoreNextCheck = false;
            } else {

                // rg_RecordOtherDisorders1
                String tag = "1";
                // Only rg_RecordOtherDisorders1 is registered with this handler.
                if (group == rg_RecordOtherDisorders1) {
                    if (checkedId == R.id.rb_RecordOtherDisorders1_yes) {
                        tag = "1";
                        entity.setRecordOtherDisorders1("1");

                    } else {
                        tag = "2";
                        entity.setRecordOtherDisorders1("2");
                    }
                }

                // 反向
                ViewGroup viewGroup = (ViewGroup) group.getParent();
                boolean isYes = tag.equals("1");
                boolean hasDetails = false;
                if (!isYes) {
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Any checked box or non-empty field counts as a detail worth confirming.
                        if (hasValues(viewGroup.getChildAt(i))) {
                            hasDetails = true;
                            break;
                        }
                    }
                }
                if (!isYes) {
                    if (hasDetails) {
                        new AlertDialog.Builder(AnamnesisHistoryActivity.this).setMessage(
                                getResources().getString(R.string.whether_the_choice))
                                .setPositiveButton(getResources().getString(R.string.ensure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 遍历
                                                for (int i = 2; i < viewGroup.getChildCount(); i++) {
                                                    // Wiping unchecks the boxes, which clears otherTypes
                                                    // through the checkbox listener.
                                                    traversal(viewGroup.getChildAt(i),
                                                            false);
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel leaves the boxes and otherTypes intact and
                                                // puts the group back on its first child.
                                                ignoreNextCheck = true;
                                                group.check(group.getChildAt(0).getId());
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        // 遍历
                        for (int i = 2; i < viewGroup.getChildCount(); i++) {
                            // Empty details are disabled directly.
                            traversal(viewGroup.getChildAt(i), false);
                        }
                    }

                } else if (isYes) {
                    // 遍历
                    for (int i = 2; i < viewGroup.getChildCount(); i++) {
                        // Yes re-enables the rows without restoring their values.
                        traversal(viewGroup.getChildAt(i), true);
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (button == cb_RecordOtherDisorders2_1) {
                if (checked) {
                    otherTypes.add("1");
                } else {
                    otherTypes.remove("1");
                }
            } else if (button == cb_RecordOtherDisorders2_2) {
                if (checked) {
                    otherTypes.add("2");
                } else {
                    otherTypes.remove("2");
                }
            } else if (button == cb_RecordOtherDisorders2_3) {
                if (checked) {
                    otherTypes.add("3");
                } else {
                    otherTypes.remove("3");
                }
            }
        }

    }

    /**
     * Checked type codes for four sections, shared between each section's checkbox listener and
     * its joining method. They are created when the activity is constructed, before onCreate, so
     * the listeners can use them from the first callback; each code appears at most once, in
     * checking order.
     */
    private List<String> tumourTypes = new ArrayList<String>();
    private List<String> respiratoryTypes = new ArrayList<String>();
    private List<String> digestiveTypes = new ArrayList<String>();
    private List<String> otherTypes = new ArrayList<String>();

}
