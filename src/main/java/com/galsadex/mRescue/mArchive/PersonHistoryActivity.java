/*
 * Shows and edits a signed-in user's personal history: drinking, smoking and four groups of
 * allergy sources. onCreate binds the views and starts a background load through Archive. The
 * Handler then fills the form with refreshUI on the UI thread. Radio changes pass through
 * onCheckedChanged, which records the chosen code in isDrink, isSmoke or isAllergic and uses
 * traversal to enable a section, or to clear and disable it. The allergy checkbox listeners keep
 * the four code lists in step with the boxes. submitUpdate checks the fields, encodes them into a
 * parameter map and sends it on another background thread, and the Handler reports the result.
 */
package com.galsadex.mRescue.mArchive;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.Archive;
import com.galsadex.mRescue.util.MatchUtil;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人史
 *
 */
public class PersonHistoryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * What codes tell handleMessage which request finished. The get response fills the form, and
	 * the update response only shows a toast.
	 */
	private static final int ACTION_RESPONSE_GET = 1;
	private static final int ACTION_RESPONSE_UPDATE = 2;

	private ImageView backIV;
	private ImageView homeIV;
	
	private RadioGroup drinkRG;// 饮酒
	/**
	 * Containers for the drink, smoke and allergy sections. traversal walks them to enable, or to
	 * clear and disable, every field inside, and hasValues walks them to see whether anything
	 * would be lost.
	 */
	View linear_drink,linear_smoke,linear_allergic;
	private RadioButton isDrinkRB;
	private RadioButton noDrinkRB;
	private RadioButton dropDrinkRB;
	private EditText beginDrinkYear;
	private EditText countDrinkWeek;
	private EditText countDrinkWhite;
	private EditText countDrinkGrape;
	private EditText countDrinkBeer;

	private RadioGroup smokekRG;// 吸烟
	private RadioButton isSmokeRB;
	private RadioButton noSmokeRB;
	private RadioButton dropSmokeRB;
	private EditText beginSmokeYear;
	private EditText countSmokeDay;

	private RadioGroup allergicRG;// 过敏史
	private RadioButton isAllergicRB;
	private RadioButton noAllergicRB;

	/**
	 * Codes sent as RecordDrink1, RecordSomke1 and RecordAllergicHistory. "0" means no radio has
	 * been chosen, "1" and "2" match the first two buttons, and "3" matches the third drink or
	 * smoke button. onCheckedChanged sets them, either from a user tap or from refreshUI checking
	 * a radio, and the cancel handlers read them back to restore the previous choice.
	 */
	private String isDrink = "0";
	private String isSmoke = "0";
	private String isAllergic = "0";
	// 吸入史
	private CheckBox allergic1CB1;
	private CheckBox allergic1CB2;
	private CheckBox allergic1CB3;
	private CheckBox allergic1CB4;
	private CheckBox allergic1CB5;
	private CheckBox allergic1CB6;
	private CheckBox allergic1CB7;
	private CheckBox allergic1CB8;
	private EditText allergic1EtOther;
	/**
	 * Codes "1" to "8" of the checked inhalation boxes, in the order they were checked.
	 * Allergic1Listener adds and removes them, and submitUpdate joins them.
	 */
	private List<String> allergic1List = new ArrayList<String>();
	// 接触史
	private CheckBox allergic2CB1;
	private CheckBox allergic2CB2;
	private CheckBox allergic2CB3;
	private CheckBox allergic2CB4;
	private CheckBox allergic2CB5;
	private EditText allergic2EtOther;
	private List<String> allergic2List = new ArrayList<String>();
	// 饮食史
	private CheckBox allergic3CB1;
	private CheckBox allergic3CB2;
	private CheckBox allergic3CB3;
	private CheckBox allergic3CB4;
	private CheckBox allergic3CB5;
	private CheckBox allergic3CB6;
	private CheckBox allergic3CB7;
	private CheckBox allergic3CB8;
	private CheckBox allergic3CB9;
	private CheckBox allergic3CB10;
	private CheckBox allergic3CB11;
	private CheckBox allergic3CB12;
	private CheckBox allergic3CB13;
	private CheckBox allergic3CB14;
	private CheckBox allergic3CB15;
	private CheckBox allergic3CB16;
	private CheckBox allergic3CB17;
	private CheckBox allergic3CB18;
	private EditText allergic3EtOther;
	private List<String> allergic3List = new ArrayList<String>();

	// 药物史
	private CheckBox allergic4CB1;
	private CheckBox allergic4CB2;
	private CheckBox allergic4CB3;
	private CheckBox allergic4CB4;
	private CheckBox allergic4CB5;
	private CheckBox allergic4CB6;
	private EditText allergic4EtOther;
	private List<String> allergic4List = new ArrayList<String>();

	/**
	 * Built in onCreate before loadHealthInfo runs, because both request methods show it and the
	 * Handler dismisses it when the response arrives.
	 */
	private MProgressDialog loadDialog;
	/**
	 * Account read once in onCreate. Its name and password go with the initial load and with every
	 * update request.
	 */
	private User user;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. That lets the worker threads in loadHealthInfo and updateHealthInfo hand their
	 * result maps here for safe view updates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is always the map returned by an Archive call. Its "errorCode" and
			// "errorMsg" entries are read through String.valueOf, so any stored type works as long
			// as its text parses as an int.
			switch (msg.what) {
			/*
			 * 获取体征信息
			 */
			case ACTION_RESPONSE_GET:
				loadDialog.dismiss();
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Error code 0 is success and -1 is a network failure. For the get request, 101 is
				// also handled separately. Any other code shows the server's message as is.
				int errorCode = Integer.parseInt(String.valueOf(map.get("errorCode")));
				String errorMsg = String.valueOf(map.get("errorMsg"));
				if (errorCode == 0) {
					// On success the map carries the parsed PersonHistoryEntity under "entity".
					// refreshUI assumes it is non-null.
					PersonHistoryEntity mEntity = (PersonHistoryEntity) map.get("entity");
					refreshUI(mEntity);
				} else if (-1 == errorCode) { // 网络连接异常
					HintToast.makeText(PersonHistoryActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else if (101 == errorCode) {
					// For a get response with code 101, the stored account is cleared and the
					// server message is shown. The broadcast action owned by ArchiveActivity is
					// then sent so listeners can refresh their user state.
					AccountManage.clearUser(PersonHistoryActivity.this);
					HintToast.makeText(PersonHistoryActivity.this, errorMsg, false).show();
					sendBroadcast(new Intent(ArchiveActivity.BROADCAST_ACTION_REFRESH_USER));
				} else {
					HintToast.makeText(PersonHistoryActivity.this, errorMsg, false).show();
				}
				break;
			/*
			 * 上传修改的信息
			 */
			case ACTION_RESPONSE_UPDATE:
				// The progress dialog is dismissed first on every branch, so it never stays on
				// screen after a response.
				loadDialog.dismiss();
				Map<String, Object> updateMap = (Map<String, Object>) msg.obj;
				int updateErrorCode = Integer.parseInt(String.valueOf(updateMap.get("errorCode")));
				String updateErrorMsg = String.valueOf(updateMap.get("errorMsg"));
				if (updateErrorCode == 0) {
					HintToast.makeText(PersonHistoryActivity.this, MRescueApplication.mRes.getString(R.string.tip_submit_success), false).show();
				} else if (updateErrorCode == -1) {
					HintToast.makeText(PersonHistoryActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else {
					// Any error code other than 0 or -1 appends the server message to the failure
					// text. The update branch does not treat 101 specially.
					HintToast.makeText(PersonHistoryActivity.this, MRescueApplication.mRes.getString(R.string.tip_submit_failure) + getResources().getString(R.string.the_error_message) + updateErrorMsg, false).show();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		setContentView(R.layout.activity_personhistory);

		linear_drink = findViewById(R.id.linear_drink);
		linear_smoke = findViewById(R.id.linear_smoke);
		linear_allergic = findViewById(R.id.linear_allergic);
		
		backIV = (ImageView) findViewById(R.id.title_back_img);
		homeIV = (ImageView) findViewById(R.id.title_home_img);

		drinkRG = (RadioGroup) findViewById(R.id.rg_drink_history);
		// The activity itself listens to all three radio groups. onCheckedChanged tells them apart
		// by group id.
		drinkRG.setOnCheckedChangeListener(this);

		isDrinkRB = (RadioButton) findViewById(R.id.rb_is_drink);
		noDrinkRB = (RadioButton) findViewById(R.id.rb_no_drink);
		dropDrinkRB = (RadioButton) findViewById(R.id.rb_drop_drink);
		beginDrinkYear = (EditText) findViewById(R.id.et_begin_drink_year);
		countDrinkWeek = (EditText) findViewById(R.id.et_count_drink_week);
		countDrinkWhite = (EditText) findViewById(R.id.et_count_drink_white);
		countDrinkGrape = (EditText) findViewById(R.id.et_count_drink_grape);
		countDrinkBeer = (EditText) findViewById(R.id.et_count_drink_beer);

		smokekRG = (RadioGroup) findViewById(R.id.rg_smoke_history);
		smokekRG.setOnCheckedChangeListener(this);

		isSmokeRB = (RadioButton) findViewById(R.id.rb_is_smoke);
		noSmokeRB = (RadioButton) findViewById(R.id.rb_no_smoke);
		dropSmokeRB = (RadioButton) findViewById(R.id.rb_drop_smoke);
		beginSmokeYear = (EditText) findViewById(R.id.et_begin_smoke_year);
		countSmokeDay = (EditText) findViewById(R.id.et_count_smoke_day);

		allergicRG = (RadioGroup) findViewById(R.id.rg_allergic_history);
		allergicRG.setOnCheckedChangeListener(this);

		isAllergicRB = (RadioButton) findViewById(R.id.rb_is_allergic);
		noAllergicRB = (RadioButton) findViewById(R.id.rb_no_allergic);
		// 吸入史
		allergic1CB1 = (CheckBox) findViewById(R.id.cb1_allergic1);
		// Each box gets its own listener instance. The listeners hold no state of their own and
		// all write to the shared allergic1List, choosing the code by the box id.
		allergic1CB1.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB2 = (CheckBox) findViewById(R.id.cb2_allergic1);
		allergic1CB2.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB3 = (CheckBox) findViewById(R.id.cb3_allergic1);
		allergic1CB3.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB4 = (CheckBox) findViewById(R.id.cb4_allergic1);
		allergic1CB4.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB5 = (CheckBox) findViewById(R.id.cb5_allergic1);
		allergic1CB5.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB6 = (CheckBox) findViewById(R.id.cb6_allergic1);
		allergic1CB6.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB7 = (CheckBox) findViewById(R.id.cb7_allergic1);
		allergic1CB7.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1CB8 = (CheckBox) findViewById(R.id.cb8_allergic1);
		allergic1CB8.setOnCheckedChangeListener(new Allergic1Listener());
		allergic1EtOther = (EditText) findViewById(R.id.et_other_allergic1);
		// 接触史
		allergic2CB1 = (CheckBox) findViewById(R.id.cb1_allergic2);
		allergic2CB1.setOnCheckedChangeListener(new Allergic2Listener());
		allergic2CB2 = (CheckBox) findViewById(R.id.cb2_allergic2);
		allergic2CB2.setOnCheckedChangeListener(new Allergic2Listener());
		allergic2CB3 = (CheckBox) findViewById(R.id.cb3_allergic2);
		allergic2CB3.setOnCheckedChangeListener(new Allergic2Listener());
		allergic2CB4 = (CheckBox) findViewById(R.id.cb4_allergic2);
		allergic2CB4.setOnCheckedChangeListener(new Allergic2Listener());
		allergic2CB5 = (CheckBox) findViewById(R.id.cb5_allergic2);
		allergic2CB5.setOnCheckedChangeListener(new Allergic2Listener());
		allergic2EtOther = (EditText) findViewById(R.id.et_other_allergic2);
		// 饮食史
		allergic3CB1 = (CheckBox) findViewById(R.id.cb1_allergic3);
		allergic3CB1.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB2 = (CheckBox) findViewById(R.id.cb2_allergic3);
		allergic3CB2.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB3 = (CheckBox) findViewById(R.id.cb3_allergic3);
		allergic3CB3.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB4 = (CheckBox) findViewById(R.id.cb4_allergic3);
		allergic3CB4.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB5 = (CheckBox) findViewById(R.id.cb5_allergic3);
		allergic3CB5.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB6 = (CheckBox) findViewById(R.id.cb6_allergic3);
		allergic3CB6.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB7 = (CheckBox) findViewById(R.id.cb7_allergic3);
		allergic3CB7.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB8 = (CheckBox) findViewById(R.id.cb8_allergic3);
		allergic3CB8.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB9 = (CheckBox) findViewById(R.id.cb9_allergic3);
		allergic3CB9.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB10 = (CheckBox) findViewById(R.id.cb10_allergic3);
		allergic3CB10.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB11 = (CheckBox) findViewById(R.id.cb11_allergic3);
		allergic3CB11.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB12 = (CheckBox) findViewById(R.id.cb12_allergic3);
		allergic3CB12.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB13 = (CheckBox) findViewById(R.id.cb13_allergic3);
		allergic3CB13.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB14 = (CheckBox) findViewById(R.id.cb14_allergic3);
		allergic3CB14.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB15 = (CheckBox) findViewById(R.id.cb15_allergic3);
		allergic3CB15.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB16 = (CheckBox) findViewById(R.id.cb16_allergic3);
		allergic3CB16.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB17 = (CheckBox) findViewById(R.id.cb17_allergic3);
		allergic3CB17.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3CB18 = (CheckBox) findViewById(R.id.cb18_allergic3);
		allergic3CB18.setOnCheckedChangeListener(new Allergic3Listener());
		allergic3EtOther = (EditText) findViewById(R.id.et_other_allergic3);
		// 药物史
		allergic4CB1 = (CheckBox) findViewById(R.id.cb1_allergic4);
		allergic4CB1.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4CB2 = (CheckBox) findViewById(R.id.cb2_allergic4);
		allergic4CB2.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4CB3 = (CheckBox) findViewById(R.id.cb3_allergic4);
		allergic4CB3.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4CB4 = (CheckBox) findViewById(R.id.cb4_allergic4);
		allergic4CB4.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4CB5 = (CheckBox) findViewById(R.id.cb5_allergic4);
		allergic4CB5.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4CB6 = (CheckBox) findViewById(R.id.cb6_allergic4);
		allergic4CB6.setOnCheckedChangeListener(new Allergic4Listener());
		allergic4EtOther = (EditText) findViewById(R.id.et_other_allergic4);

		// Must exist before loadHealthInfo below, which shows it right away.
		loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));

		// The load is started from onCreate using the stored credentials. Its result reaches
		// refreshUI only through the Handler.
		user = AccountManage.getUser(this);
		loadHealthInfo(this, user.getName(), user.getPwd());
	}
	
	/**
	 * 遍历一个VIEW 让其是否可以操作
	 * @param v
	 * @param enabled
	 */
	private void traversal(View v,boolean enabled){
		// Recursively enables or disables every editable descendant of a section. Disabling also
		// empties EditTexts and unchecks CheckBoxes, so a section marked "no" carries no data into
		// submitUpdate. The order of the instanceof tests matters: EditText and CheckBox both
		// extend TextView, so they must be matched before the generic TextView branch.
		// RadioButtons are left untouched, so a radio inside a section stays usable.
		if (v instanceof ViewGroup) {
			ViewGroup mVG = (ViewGroup) v;
			for (int j = 0; j < mVG.getChildCount(); j++) {
				traversal(mVG.getChildAt(j),enabled);
			}
		} else if (v instanceof EditText) {
			EditText mET = (EditText) v;
			// The swap to the disabled selector gives the user a visual cue. The text is cleared
			// only when disabling. Enabling leaves any existing text as it is.
			if (!enabled) {
				mET.setText("");
				mET.setBackgroundResource(R.drawable.selector_edit_disable);
			} else {
				mET.setBackgroundResource(R.drawable.selector_edit);
			}
			mET.setEnabled(enabled);
		} else if(v instanceof CheckBox){
			CheckBox cb = (CheckBox) v;
			// Unchecking fires the box's Allergic listener, which removes its code from the
			// matching list. That keeps the lists in step with the boxes without touching them
			// here.
			if(!enabled){
				cb.setChecked(false);
			}
			cb.setEnabled(enabled);
		} else if (v instanceof TextView && !(v instanceof RadioButton)) {
			// Plain TextViews such as labels are only greyed out. Their text is kept.
			TextView mTV = (TextView) v;
			mTV.setEnabled(enabled);
		}
	}
	
	/**
	 * 遍历上传所选的checkbox
	 * @param v
	 * @param viewId1
	 * @param viewId2
	 * @return
	 */
	private String getValue(View v,int viewId1,int viewId2){
		ViewGroup mVG = (ViewGroup) v;
		StringBuilder value = new StringBuilder();
		for (int i = viewId1; i <= viewId2; i++) {
			CheckBox cb = (CheckBox) mVG.getChildAt(i);
			if(cb.isChecked()){
				value.append(cb.getText()).append("|");
			}
		}
		if(value.length()>0){
			value.deleteCharAt(value.length()-1);
		}
		return value.toString();
	}

	/*
	 * 设置饮酒为可编辑模式
	 */
	private void setDrinkEditable() {
		beginDrinkYear.setEnabled(true);
		countDrinkWeek.setEnabled(true);
		countDrinkWhite.setEnabled(true);
		countDrinkGrape.setEnabled(true);
		countDrinkBeer.setEnabled(true);
	}

	/*
	 * 设置饮酒栏为不可编辑模式
	 */
	private void setDrinkUnEditable() {
		beginDrinkYear.setEnabled(false);
		countDrinkWeek.setEnabled(false);
		countDrinkWhite.setEnabled(false);
		countDrinkGrape.setEnabled(false);
		countDrinkBeer.setEnabled(false);
	}

	/*
	 * 设置吸烟栏为可编辑模式
	 */
	private void setSmokeEditable() {
		beginSmokeYear.setEnabled(true);
		countSmokeDay.setEnabled(true);
	}

	/*
	 * 设置吸烟栏为不可编辑模式
	 */
	private void setSmokeUnEditable() {
		beginSmokeYear.setEnabled(false);
		countSmokeDay.setEnabled(false);
	}

	/*
	 * 设置过敏史栏为可编辑模式
	 */
	private void setAllergicEditable() {
		allergic1CB1.setEnabled(true);
		allergic1CB2.setEnabled(true);
		allergic1CB3.setEnabled(true);
		allergic1CB4.setEnabled(true);
		allergic1CB5.setEnabled(true);
		allergic1CB6.setEnabled(true);
		allergic1CB7.setEnabled(true);
		allergic1CB8.setEnabled(true);
		allergic1EtOther.setEnabled(true);

		allergic2CB1.setEnabled(true);
		allergic2CB2.setEnabled(true);
		allergic2CB3.setEnabled(true);
		allergic2CB4.setEnabled(true);
		allergic2CB5.setEnabled(true);
		allergic2EtOther.setEnabled(true);

		allergic3CB1.setEnabled(true);
		allergic3CB2.setEnabled(true);
		allergic3CB3.setEnabled(true);
		allergic3CB4.setEnabled(true);
		allergic3CB5.setEnabled(true);
		allergic3CB6.setEnabled(true);
		allergic3CB7.setEnabled(true);
		allergic3CB8.setEnabled(true);
		allergic3CB9.setEnabled(true);
		allergic3CB10.setEnabled(true);
		allergic3CB11.setEnabled(true);
		allergic3CB12.setEnabled(true);
		allergic3CB13.setEnabled(true);
		allergic3CB14.setEnabled(true);
		allergic3CB15.setEnabled(true);
		allergic3CB16.setEnabled(true);
		allergic3CB17.setEnabled(true);
		allergic3CB18.setEnabled(true);
		allergic3EtOther.setEnabled(true);

		allergic4CB1.setEnabled(true);
		allergic4CB2.setEnabled(true);
		allergic4CB3.setEnabled(true);
		allergic4CB4.setEnabled(true);
		allergic4CB5.setEnabled(true);
		allergic4CB6.setEnabled(true);
		allergic4EtOther.setEnabled(true);
	}

	/*
	 * 设置过敏栏为不可编辑模式
	 */
	private void setAllergicUnEditable() {
		allergic1CB1.setEnabled(false);
		allergic1CB2.setEnabled(false);
		allergic1CB3.setEnabled(false);
		allergic1CB4.setEnabled(false);
		allergic1CB5.setEnabled(false);
		allergic1CB6.setEnabled(false);
		allergic1CB7.setEnabled(false);
		allergic1CB8.setEnabled(false);
		allergic1EtOther.setEnabled(false);

		allergic2CB1.setEnabled(false);
		allergic2CB2.setEnabled(false);
		allergic2CB3.setEnabled(false);
		allergic2CB4.setEnabled(false);
		allergic2CB5.setEnabled(false);
		allergic2EtOther.setEnabled(false);

		allergic3CB1.setEnabled(false);
		allergic3CB2.setEnabled(false);
		allergic3CB3.setEnabled(false);
		allergic3CB4.setEnabled(false);
		allergic3CB5.setEnabled(false);
		allergic3CB6.setEnabled(false);
		allergic3CB7.setEnabled(false);
		allergic3CB8.setEnabled(false);
		allergic3CB9.setEnabled(false);
		allergic3CB10.setEnabled(false);
		allergic3CB11.setEnabled(false);
		allergic3CB12.setEnabled(false);
		allergic3CB13.setEnabled(false);
		allergic3CB14.setEnabled(false);
		allergic3CB15.setEnabled(false);
		allergic3CB16.setEnabled(false);
		allergic3CB17.setEnabled(false);
		allergic3CB18.setEnabled(false);
		allergic3EtOther.setEnabled(false);

		allergic4CB1.setEnabled(false);
		allergic4CB2.setEnabled(false);
		allergic4CB3.setEnabled(false);
		allergic4CB4.setEnabled(false);
		allergic4CB5.setEnabled(false);
		allergic4CB6.setEnabled(false);
		allergic4EtOther.setEnabled(false);
	}

	/*
	 * 刷新UI
	 */
	private void refreshUI(PersonHistoryEntity mEntity) {
		// Fills the form from a loaded entity. Each radio is checked before its section's fields
		// are filled. Checking a radio fires onCheckedChanged, which sets isDrink, isSmoke or
		// isAllergic and enables or clears the section. Setting the values afterwards means that
		// clearing cannot wipe them. A tag of "0" checks no radio, so the state code stays "0" and
		// the section is disabled.
		String drinkTag = mEntity.getRecordDrink1();
		if(drinkTag.equals("0")){
			traversal(linear_drink,false);
		}else if (drinkTag.equals("1")) {
			// Checking the button also goes through onCheckedChanged, which already sets isDrink
			// to "1" and enables the section. The explicit traversal after it does the same work
			// again.
			isDrinkRB.setChecked(true);
			traversal(linear_drink,true);
		} else if (drinkTag.equals("2")) {
			noDrinkRB.setChecked(true);
			traversal(linear_drink,false);
		} else if (drinkTag.equals("3")) {
			dropDrinkRB.setChecked(true);
			traversal(linear_drink,true);
		}

		// These run after the radio handling above. They therefore fill the drink fields whichever
		// tag was loaded, including after a disabling traversal has emptied them.
		beginDrinkYear.setText(mEntity.getRecordDrink2());
		countDrinkWeek.setText(mEntity.getRecordDrink3());
		countDrinkWhite.setText(mEntity.getRecordDrink4());
		countDrinkGrape.setText(mEntity.getRecordDrink5());
		countDrinkBeer.setText(mEntity.getRecordDrink6());
		String somkeTag = mEntity.getRecordSomke1();
		if(somkeTag.equals("0")){
			traversal(linear_smoke,false);
		}else if (somkeTag.equals("1")) {
			isSmokeRB.setChecked(true);
			traversal(linear_smoke,true);
		} else if (somkeTag.equals("2")) {
			noSmokeRB.setChecked(true);
			traversal(linear_smoke,false);
		} else if (somkeTag.equals("3")) {
			dropSmokeRB.setChecked(true);
			traversal(linear_smoke,true);
		}
		beginSmokeYear.setText(mEntity.getRecordSomke2());
		countSmokeDay.setText(mEntity.getRecordSomke3());
		
		// The allergy tag has only "0", "1" and "2". Unlike drinking and smoking, there is no
		// third option.
		String allerTag = mEntity.getRecordAllergicHistory();
		if(allerTag.equals("0")){
			traversal(linear_allergic,false);
		}else if (allerTag.equals("1")) {
			// Enabling the allergy section here, before the checkbox codes are applied below,
			// matters. A later disabling traversal would uncheck every box and empty the lists
			// again.
			isAllergicRB.setChecked(true);
			traversal(linear_allergic,true);
		} else if (allerTag.equals("2")) {
			noAllergicRB.setChecked(true);
			traversal(linear_allergic,false);
		}

		/*
		 * 吸入史
		 */
		String allergic1Str = mEntity.getRecordAllergicHistory1();
		Log.d("test", "--------allergic1Str--------" + allergic1Str);

		// Decodes the format built by submitUpdate: comma-separated box codes, optionally followed
		// by "|" and free text. null, "" and "0" mean nothing is recorded and leave the section
		// untouched. For example, "3,1|cat" checks boxes 3 and 1 and puts "cat" in the other
		// field. "|cat" only fills the field, and "5" checks box 5 alone.
		if (allergic1Str == null || allergic1Str.equals("0") || allergic1Str.equals("")) {
		} else if (allergic1Str.contains(",") && allergic1Str.contains("|")) {
			// Only the first "|" splits the string. Everything after it becomes the other text,
			// even if it holds further "|" or "," characters. For "2,4|dust,smoke", the text is
			// "dust,smoke" and the codes are 2 and 4.
			String allergic1Other = allergic1Str.substring(allergic1Str.indexOf("|") + 1, allergic1Str.length());
			allergic1Str = allergic1Str.substring(0, allergic1Str.indexOf("|"));
			String[] allergic1All = allergic1Str.split(",");
			for (int i = 0; i < allergic1All.length; i++) {
				refreshAllergic1(allergic1All[i]);
			}
			allergic1EtOther.setText(allergic1Other);
		} else if (allergic1Str.contains(",")) {
			String[] allergic1All = allergic1Str.split(",");
			for (int i = 0; i < allergic1All.length; i++) {
				refreshAllergic1(allergic1All[i]);
			}
		} else if (allergic1Str.contains("|")) {
			// An index above 0 means one code comes before the text, as in "7|pollen". An index of
			// 0 means the string is only text after a leading "|".
			if (allergic1Str.indexOf("|") > 0) {
				String allergicTag = allergic1Str.substring(0, allergic1Str.indexOf("|"));
				String allergic1Other = allergic1Str.substring(allergic1Str.indexOf("|") + 1, allergic1Str.length());
				refreshAllergic1(allergicTag);
				allergic1EtOther.setText(allergic1Other);
			} else {
				String allergic1Other = allergic1Str.substring(allergic1Str.indexOf("|") + 1, allergic1Str.length());
				allergic1EtOther.setText(allergic1Other);
			}
		} else {
			// No separator at all means a single code. Codes outside 1 to 8 match no box in
			// refreshAllergic1 and are ignored.
			refreshAllergic1(allergic1Str);
		}

		/*
		 * 接触史
		 */
		String allergic2Str = mEntity.getRecordAllergicHistory2();
		// Same decoding as the inhalation string, applied to the contact string. Codes go to
		// refreshAllergic2, and the text goes to allergic2EtOther.
		if (allergic2Str == null || allergic2Str.equals("0") || allergic2Str.equals("")) {
		} else if (allergic2Str.contains(",") && allergic2Str.contains("|")) {
			String allergic2Other = allergic2Str.substring(allergic2Str.indexOf("|") + 1, allergic2Str.length());
			allergic2Str = allergic2Str.substring(0, allergic2Str.indexOf("|"));
			String[] allergic2All = allergic2Str.split(",");
			for (int i = 0; i < allergic2All.length; i++) {
				refreshAllergic2(allergic2All[i]);
			}
			allergic2EtOther.setText(allergic2Other);
		} else if (allergic2Str.contains(",")) {
			String[] allergic2All = allergic2Str.split(",");
			for (int i = 0; i < allergic2All.length; i++) {
				refreshAllergic2(allergic2All[i]);
			}
		} else if (allergic2Str.contains("|")) {
			if (allergic2Str.indexOf("|") > 0) {
				String allergicTag = allergic2Str.substring(0, allergic2Str.indexOf("|"));
				String allergic2Other = allergic2Str.substring(allergic2Str.indexOf("|") + 1, allergic2Str.length());
				refreshAllergic2(allergicTag);
				allergic2EtOther.setText(allergic2Other);
			} else {
				String allergic2Other = allergic2Str.substring(allergic2Str.indexOf("|") + 1, allergic2Str.length());
				allergic2EtOther.setText(allergic2Other);
			}
		} else {
			refreshAllergic2(allergic2Str);
		}

		/*
		 * 饮食史
		 */
		String allergic3Str = mEntity.getRecordAllergicHistory3();
		// Same decoding for the food string. Its codes run from 1 to 18.
		if (allergic3Str == null || allergic3Str.equals("0") || allergic3Str.equals("")) {
		} else if (allergic3Str.contains(",") && allergic3Str.contains("|")) {
			String allergic3Other = allergic3Str.substring(allergic3Str.indexOf("|") + 1, allergic3Str.length());
			allergic3Str = allergic3Str.substring(0, allergic3Str.indexOf("|"));
			String[] allergic3All = allergic3Str.split(",");
			for (int i = 0; i < allergic3All.length; i++) {
				refreshAllergic3(allergic3All[i]);
			}
			allergic3EtOther.setText(allergic3Other);
		} else if (allergic3Str.contains(",")) {
			String[] allergic3All = allergic3Str.split(",");
			for (int i = 0; i < allergic3All.length; i++) {
				refreshAllergic3(allergic3All[i]);
			}
		} else if (allergic3Str.contains("|")) {
			if (allergic3Str.indexOf("|") > 0) {
				String allergicTag = allergic3Str.substring(0, allergic3Str.indexOf("|"));
				String allergic3Other = allergic3Str.substring(allergic3Str.indexOf("|") + 1, allergic3Str.length());
				refreshAllergic3(allergicTag);
				allergic3EtOther.setText(allergic3Other);
			} else {
				String allergic3Other = allergic3Str.substring(allergic3Str.indexOf("|") + 1, allergic3Str.length());
				allergic3EtOther.setText(allergic3Other);
			}
		} else {
			refreshAllergic3(allergic3Str);
		}

		/*
		 * 药物史
		 */
		String allergic4Str = mEntity.getRecordAllergicHistory4();
		// Same decoding for the drug string. Its codes run from 1 to 6.
		if (allergic4Str == null || allergic4Str.equals("0") || allergic4Str.equals("")) {
		} else if (allergic4Str.contains(",") && allergic4Str.contains("|")) {
			String allergic4Other = allergic4Str.substring(allergic4Str.indexOf("|") + 1, allergic4Str.length());
			allergic4Str = allergic4Str.substring(0, allergic4Str.indexOf("|"));
			String[] allergic4All = allergic4Str.split(",");
			for (int i = 0; i < allergic4All.length; i++) {
				refreshAllergic4(allergic4All[i]);
			}
			allergic4EtOther.setText(allergic4Other);
		} else if (allergic4Str.contains(",")) {
			String[] allergic4All = allergic4Str.split(",");
			for (int i = 0; i < allergic4All.length; i++) {
				refreshAllergic4(allergic4All[i]);
			}
		} else if (allergic4Str.contains("|")) {
			if (allergic4Str.indexOf("|") > 0) {
				String allergicTag = allergic4Str.substring(0, allergic4Str.indexOf("|"));
				String allergic4Other = allergic4Str.substring(allergic4Str.indexOf("|") + 1, allergic4Str.length());
				refreshAllergic4(allergicTag);
				allergic4EtOther.setText(allergic4Other);
			} else {
				String allergic4Other = allergic4Str.substring(allergic4Str.indexOf("|") + 1, allergic4Str.length());
				allergic4EtOther.setText(allergic4Other);
			}
		} else {
			refreshAllergic4(allergic4Str);
		}
	}

	/*
	 * 刷新吸入史过敏
	 */
	private void refreshAllergic1(String tag) {
		// Checks the box whose number equals the code. Checking fires Allergic1Listener, which
		// adds the code to allergic1List, so loaded selections are submitted again without extra
		// bookkeeping. Checking a box that is already checked does not fire the listener again, so
		// no duplicate code is added.
		if (tag.equals("1")) {
			allergic1CB1.setChecked(true);
		} else if (tag.equals("2")) {
			allergic1CB2.setChecked(true);
		} else if (tag.equals("3")) {
			allergic1CB3.setChecked(true);
		} else if (tag.equals("4")) {
			allergic1CB4.setChecked(true);
		} else if (tag.equals("5")) {
			allergic1CB5.setChecked(true);
		} else if (tag.equals("6")) {
			allergic1CB6.setChecked(true);
		} else if (tag.equals("7")) {
			allergic1CB7.setChecked(true);
		} else if (tag.equals("8")) {
			allergic1CB8.setChecked(true);
		}
	}

	/*
	 * 刷新接触史过敏
	 */
	private void refreshAllergic2(String tag) {
		// Same mapping for the five contact boxes, feeding allergic2List through
		// Allergic2Listener.
		if (tag.equals("1")) {
			allergic2CB1.setChecked(true);
		} else if (tag.equals("2")) {
			allergic2CB2.setChecked(true);
		} else if (tag.equals("3")) {
			allergic2CB3.setChecked(true);
		} else if (tag.equals("4")) {
			allergic2CB4.setChecked(true);
		} else if (tag.equals("5")) {
			allergic2CB5.setChecked(true);
		}
	}

	/*
	 * 刷新饮食史过敏
	 */
	private void refreshAllergic3(String tag) {
		// Same mapping for the eighteen food boxes. The two-digit codes are compared as whole
		// strings, so "1" never matches "10".
		if (tag.equals("1")) {
			allergic3CB1.setChecked(true);
		} else if (tag.equals("2")) {
			allergic3CB2.setChecked(true);
		} else if (tag.equals("3")) {
			allergic3CB3.setChecked(true);
		} else if (tag.equals("4")) {
			allergic3CB4.setChecked(true);
		} else if (tag.equals("5")) {
			allergic3CB5.setChecked(true);
		} else if (tag.equals("6")) {
			allergic3CB6.setChecked(true);
		} else if (tag.equals("7")) {
			allergic3CB7.setChecked(true);
		} else if (tag.equals("8")) {
			allergic3CB8.setChecked(true);
		} else if (tag.equals("9")) {
			allergic3CB9.setChecked(true);
		} else if (tag.equals("10")) {
			allergic3CB10.setChecked(true);
		} else if (tag.equals("11")) {
			allergic3CB11.setChecked(true);
		} else if (tag.equals("12")) {
			allergic3CB12.setChecked(true);
		} else if (tag.equals("13")) {
			allergic3CB13.setChecked(true);
		} else if (tag.equals("14")) {
			allergic3CB14.setChecked(true);
		} else if (tag.equals("15")) {
			allergic3CB15.setChecked(true);
		} else if (tag.equals("16")) {
			allergic3CB16.setChecked(true);
		} else if (tag.equals("17")) {
			allergic3CB17.setChecked(true);
		} else if (tag.equals("18")) {
			allergic3CB18.setChecked(true);
		}
	}

	/*
	 * 刷新药物史过敏
	 */
	private void refreshAllergic4(String tag) {
		// Same mapping for the six drug boxes, feeding allergic4List through Allergic4Listener.
		if (tag.equals("1")) {
			allergic4CB1.setChecked(true);
		} else if (tag.equals("2")) {
			allergic4CB2.setChecked(true);
		} else if (tag.equals("3")) {
			allergic4CB3.setChecked(true);
		} else if (tag.equals("4")) {
			allergic4CB4.setChecked(true);
		} else if (tag.equals("5")) {
			allergic4CB5.setChecked(true);
		} else if (tag.equals("6")) {
			allergic4CB6.setChecked(true);
		}
	}

	/**
	 * 提交修改
	 */
	private void submitUpdate() {
		// Checks the fields in form order and builds the request map. On the first invalid field
		// it focuses that field, shows a message where one is given, and returns without sending
		// anything. Only when every check passes does updateHealthInfo run. Empty numeric fields
		// leave their key out entirely, but the radio codes and the four allergy strings are
		// always included.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", user.getName());
		params.put("password", user.getPwd());
		// 饮酒
		params.put("RecordDrink1", isDrink);
		String drinkYear = beginDrinkYear.getText().toString().trim();
		// MatchUtil.isYear decides whether the text is acceptable and is given this activity as
		// its context. On rejection, only focus is moved here and the submit stops.
		if(!MatchUtil.isYear(drinkYear, this)){
			beginDrinkYear.requestFocus();
			return;
		}
		params.put("RecordDrink2", beginDrinkYear.getText().toString().trim());
		String drinkPerWeek = countDrinkWeek.getText().toString().trim();
		// Empty means "not given" and the key is left out. Otherwise the text must be digits that
		// fit an int (at most nine) and at most 100; anything else gets the message.
		if (!drinkPerWeek.equals("") && (!drinkPerWeek.matches("\\d{1,9}") || Integer.parseInt(drinkPerWeek) > 100)) {
			countDrinkWeek.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.weekly_can_not_be_greater_than_hundred), false).show();
			return;
		}
		if (!drinkPerWeek.equals("")) {
			// Parsing and reformatting the number drops leading zeros, so "007" is sent as "7".
			// The \d{1,9} check keeps the value below 1,000,000,000, so it always fits in an int.
			params.put("RecordDrink3", String.valueOf(Integer.parseInt(drinkPerWeek)));
		}

		String drinkWhite = countDrinkWhite.getText().toString().trim();
		// Spirits, wine and beer share one rule: digits only, at most 30. For example, "30"
		// passes, while "31" and "2.5" each stop the submit with their own message.
		if (!drinkWhite.equals("") && (!drinkWhite.matches("\\d{1,9}") || Integer.parseInt(drinkWhite) > 30)) {
			countDrinkWhite.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_drink_spirit_atime_warn), false).show();
			return;
		}
		if (!drinkWhite.equals("")) {
			params.put("RecordDrink4", String.valueOf(Integer.parseInt(drinkWhite)));
		}

		String drinkGrape = countDrinkGrape.getText().toString().trim();
		if (!drinkGrape.equals("") && (!drinkGrape.matches("\\d{1,9}") || Integer.parseInt(drinkGrape) > 30)) {
			countDrinkGrape.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_drink_wine_atime_warn), false).show();
			return;
		}
		if (!drinkGrape.equals("")) {
			params.put("RecordDrink5", String.valueOf(Integer.parseInt(drinkGrape)));
		}

		String drinkBeer = countDrinkBeer.getText().toString().trim();
		if (!drinkBeer.equals("") && (!drinkBeer.matches("\\d{1,9}") || Integer.parseInt(drinkBeer) > 30)) {
			countDrinkBeer.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_drink_beer_atime_warn), false).show();
			return;
		}
		if (!drinkBeer.equals("")) {
			params.put("RecordDrink6", String.valueOf(Integer.parseInt(drinkBeer)));
		}
		
		// 吸烟
		params.put("RecordSomke1", isSmoke);
		
		// Same year check as for drinking, applied to the smoking start year.
		String smokeYear = beginSmokeYear.getText().toString().trim();
		if (!MatchUtil.isYear(smokeYear, this)) {
			beginSmokeYear.requestFocus();
			return;
		}
		
		params.put("RecordSomke2", beginSmokeYear.getText().toString());
		
		String smokeDay = countSmokeDay.getText().toString().trim();
		// The daily count has no upper bound here. When present it must be digits that fit an int
		// (at most nine); otherwise the field gets focus and nothing is sent.
		if (!"".equals(smokeDay) && !smokeDay.matches("\\d{1,9}")) {
			countSmokeDay.requestFocus();
			return;
		}
		if(!"".equals(smokeDay)){
			// As with the drink counts, the daily smoking count is sent with leading zeros
			// removed.
			params.put("RecordSomke3", String.valueOf(Integer.parseInt(smokeDay)));
		}
		
		// 过敏
		params.put("RecordAllergicHistory", isAllergic);
		
		// Encodes the inhalation history. Codes are joined with ",", and any other text follows a
		// "|". For example, the list ["3","1"] with the text "cat" builds "3,1,|cat", and the
		// replace call turns it into "3,1|cat". Codes follow the order in which the boxes were
		// checked, not box order.
		StringBuilder allergic1 = new StringBuilder();
		String str_allergic1;
		for (int i = 0; i < allergic1List.size(); i++) {
			allergic1.append(allergic1List.get(i));
			allergic1.append(",");
		}
		// The other text is compared and appended untrimmed, so a field holding only spaces still
		// adds a "|" section.
		if (!allergic1EtOther.getText().toString().equals("")) {
			allergic1.append("|");
			allergic1.append(allergic1EtOther.getText().toString());
			str_allergic1 = allergic1.toString().replace(",|", "|");
		} else {
			// With no text, the trailing comma is dropped, so ["2","5"] becomes "2,5". With
			// nothing checked and no text, "0" is sent. refreshUI reads "0" as an empty section.
			if (allergic1.length() > 0) {
				allergic1.deleteCharAt(allergic1.length() - 1);
				str_allergic1 = allergic1.toString();
			} else {
				allergic1.append("0");
				str_allergic1 = allergic1.toString();
			}
		}
		// The limit applies to the whole encoded string, codes included. Focus goes to the
		// other-text field because that is the only part the user can make long.
		if (str_allergic1.length() > 500) {
			allergic1EtOther.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_inhalation)+getResources().getString(R.string.ar_length_surpass_500), false).show();
			return;
		}
		params.put("RecordAllergicHistory1", str_allergic1);

		// Contact history, encoded and length-checked the same way. It is sent as
		// RecordAllergicHistory2.
		StringBuilder allergic2 = new StringBuilder();
		String str_allergic2;
		for (int i = 0; i < allergic2List.size(); i++) {
			allergic2.append(allergic2List.get(i));
			allergic2.append(",");
		}
		if (!allergic2EtOther.getText().toString().equals("")) {
			allergic2.append("|");
			allergic2.append(allergic2EtOther.getText().toString());
			str_allergic2 = allergic2.toString().replace(",|", "|");
		} else {
			if (allergic2.length() > 0) {
				allergic2.deleteCharAt(allergic2.length() - 1);
				str_allergic2 = allergic2.toString();
			} else {
				allergic2.append("0");
				str_allergic2 = allergic2.toString();
			}
		}
		if (str_allergic2.length() > 500) {
			allergic2EtOther.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_touch)+getResources().getString(R.string.ar_length_surpass_500), false).show();
			return;
		}
		params.put("RecordAllergicHistory2", str_allergic2);

		// Food history, encoded and length-checked the same way. It is sent as
		// RecordAllergicHistory3.
		StringBuilder allergic3 = new StringBuilder();
		String str_allergic3;
		for (int i = 0; i < allergic3List.size(); i++) {
			allergic3.append(allergic3List.get(i));
			allergic3.append(",");
		}
		if (!allergic3EtOther.getText().toString().equals("")) {
			allergic3.append("|");
			allergic3.append(allergic3EtOther.getText().toString());
			str_allergic3 = allergic3.toString().replace(",|", "|");
		} else {
			if (allergic3.length() > 0) {
				allergic3.deleteCharAt(allergic3.length() - 1);
				str_allergic3 = allergic3.toString();
			} else {
				allergic3.append("0");
				str_allergic3 = allergic3.toString();
			}
		}
		if (str_allergic3.length() > 500) {
			allergic3EtOther.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_food)+getResources().getString(R.string.ar_length_surpass_500), false).show();
			return;
		}
		params.put("RecordAllergicHistory3", str_allergic3);

		// Drug history, encoded and length-checked the same way. It is sent as
		// RecordAllergicHistory4.
		StringBuilder allergic4 = new StringBuilder();
		String str_allergic4;
		for (int i = 0; i < allergic4List.size(); i++) {
			allergic4.append(allergic4List.get(i));
			allergic4.append(",");
		}
		if (!allergic4EtOther.getText().toString().equals("")) {
			allergic4.append("|");
			allergic4.append(allergic4EtOther.getText().toString());
			str_allergic4 = allergic4.toString().replace(",|", "|");
		} else {
			if (allergic4.length() > 0) {
				allergic4.deleteCharAt(allergic4.length() - 1);
				str_allergic4 = allergic4.toString();
			} else {
				allergic4.append("0");
				str_allergic4 = allergic4.toString();
			}
		}
		if (str_allergic4.length() > 500) {
			allergic4EtOther.requestFocus();
			HintToast.makeText(this, getResources().getString(R.string.ar_drug)+getResources().getString(R.string.ar_length_surpass_500), false).show();
			return;
		}
		params.put("RecordAllergicHistory4", str_allergic4);
		// Reached only after every check has passed.
		updateHealthInfo(this, params);
	}

	/**
	 * 更新体征信息
	 * @param context
	 * @param params
	 */
	private void updateHealthInfo(final Context context, final Map<String, String> params) {
		// The dialog is shown on the calling UI thread before the worker starts. The Handler's
		// ACTION_RESPONSE_UPDATE branch dismisses it.
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the UI thread. Its result map is posted to the Handler
				// rather than used here, because views may only be touched on the UI thread.
				Map<String, Object> map = Archive.updateHealthInfo(context, params);
				Message msg = handler.obtainMessage();
				msg.what = ACTION_RESPONSE_UPDATE;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 加载用户体征信息
	 * @param context
	 * @param loginName
	 * @param password
	 */
	private void loadHealthInfo(final Context context, final String loginName, final String password) {
		// Same threading as updateHealthInfo. The response arrives as ACTION_RESPONSE_GET, and on
		// success it ends up in refreshUI.
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The credentials are captured as final parameters, so the worker thread does not
				// read the user field.
				Map<String, Object> map = Archive.getHealthInfo(context, loginName, password);
				Message msg = handler.obtainMessage();
				msg.what = ACTION_RESPONSE_GET;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 为true时忽略下一次RadioGroup回调（取消清空数据后恢复原选项时使用）
	boolean ignoreNextCheck = false;

	/**
	 * RadioGroup状态改变监听
	 */
	@Override
	public void onCheckedChanged(final RadioGroup group, int checkedId) {
		// group.check() in the cancel handlers below calls back into this method. When ignoreNextCheck is
		// set, that one call is swallowed so the restored choice is not handled as a new user
		// selection (no second dialog, no state change).
		if(ignoreNextCheck){
			// Clearing the flag here means only a single callback is ignored. Later taps are
			// handled normally again.
			ignoreNextCheck=false;
		}else if (R.id.rg_drink_history == group.getId()) {
			if (R.id.rb_is_drink == checkedId) {
				// Selecting yes only enables the section. No confirmation is needed, because
				// nothing is cleared.
				isDrink = "1";
				// 设置饮酒为可编辑模式
				traversal(linear_drink,true);
			} else if (R.id.rb_no_drink == checkedId) {
				// 设置饮酒为不可编辑模式
				if (hasValues(linear_drink)) {
					// Choosing no would clear data, so the user confirms first. While the dialog
					// is up, the radio already shows no, but isDrink still holds the old code.
					// Confirming records "2" and clears the section. Cancelling restores the radio
					// from isDrink.
					new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.archive_wipe_data)).setPositiveButton(getResources().getString(R.string.archive_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isDrink = "2";
							traversal(linear_drink,false);
						}
					}).setNegativeButton(getResources().getString(R.string.archive_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set before group.check, because check calls straight back into
							// onCheckedChanged. For example, with isDrink "1", cancel calls
							// check(rb_is_drink), that callback is skipped, and isDrink stays "1"
							// without re-running traversal.
							ignoreNextCheck=true;
							if (isDrink.equals("0")) {
								// Code "0" means no radio was chosen before, so check(-1) clears
								// the selection.
								group.check(-1);
							} else if (isDrink.equals("1")) {
								group.check(R.id.rb_is_drink);
							} else if (isDrink.equals("2")) {
								group.check(R.id.rb_no_drink);
							} else if (isDrink.equals("3")) {
								group.check(R.id.rb_drop_drink);
							}
						}
					}).setCancelable(false).show();
				} else {
					// With nothing to lose, the section is cleared and the code switches to "2"
					// straight away, with no dialog.
					traversal(linear_drink,false);
					isDrink = "2";
				}
			} else if (R.id.rb_drop_drink == checkedId) {
				// The third option, like yes, enables the section without a confirmation.
				isDrink = "3";
				// 设置饮酒为可编辑模式
				traversal(linear_drink,true);
			}
		} else if (R.id.rg_smoke_history == group.getId()) {
			if (R.id.rb_is_smoke == checkedId) {
				isSmoke = "1";
				// 设置吸烟为可编辑模式
				traversal(linear_smoke,true);
			} else if (R.id.rb_no_smoke == checkedId) {
				// 设置吸烟为不可编辑模式
				if (hasValues(linear_smoke)) {
					// Same confirm-or-restore flow as for drinking, using isSmoke and the smoke
					// radio ids.
					new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.archive_wipe_data)).setPositiveButton(getResources().getString(R.string.archive_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isSmoke = "2";
							traversal(linear_smoke,false);
						}
					}).setNegativeButton(getResources().getString(R.string.archive_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ignoreNextCheck=true;
							if (isSmoke.equals("0")) {
								group.check(-1);
							}else if (isSmoke.equals("1")) {
								group.check(R.id.rb_is_smoke);
							} else if (isSmoke.equals("2")) {
								group.check(R.id.rb_no_smoke);
							} else if (isSmoke.equals("3")) {
								group.check(R.id.rb_drop_smoke);
							}
						}
					}).setCancelable(false).show();
				} else {
					isSmoke = "2";
					traversal(linear_smoke,false);
				}
			} else if (R.id.rb_drop_smoke == checkedId) {
				isSmoke = "3";
				// 设置吸烟为可编辑模式
				traversal(linear_smoke,true);
			}
		} else if (R.id.rg_allergic_history == group.getId()) {
			if (R.id.rb_is_allergic == checkedId) {
				isAllergic = "1";
				// 设置过敏史为可编辑模式
				traversal(linear_allergic,true);
			} else if (R.id.rb_no_allergic == checkedId) {
				// 设置过敏史为不可编辑模式
				if (hasValues(linear_allergic)) {
					// Same flow for allergies. Here the restore covers only codes "0" to "2",
					// because this group has no third button.
					new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.archive_wipe_data)).setPositiveButton(getResources().getString(R.string.archive_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isAllergic = "2";
							traversal(linear_allergic,false);
						}
					}).setNegativeButton(getResources().getString(R.string.archive_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ignoreNextCheck=true;
							if (isAllergic.equals("0")) {
								group.check(-1);
							}else if (isAllergic.equals("1")) {
								group.check(R.id.rb_is_allergic);
							} else if (isAllergic.equals("2")) {
								group.check(R.id.rb_no_allergic);
							} 
						}
					}).setCancelable(false).show();
				} else {
					traversal(linear_allergic,false);
					isAllergic = "2";
				}
			}
		}
	}
	
	/**
	 * 判断一个VIew是否有数据
	 * @param v
	 */
	private static boolean hasValues(View v){
		// Reports whether any EditText under the view holds text or any CheckBox is checked. It
		// stops at the first hit. Labels, radio buttons and other views count as empty, so a
		// section with only a radio choice is reported as empty.
		if (v instanceof ViewGroup) {
			ViewGroup mVG = (ViewGroup) v;
			for (int i = 0; i < mVG.getChildCount(); i++) {
				if(hasValues(mVG.getChildAt(i))){
					return true;
				}
			}
		} else if (v instanceof EditText) {
			EditText mET = (EditText) v;
			// The text is not trimmed, so a field holding only spaces counts as data and triggers
			// the confirmation dialog.
			if(!mET.getText().toString().equals("")){
				return true;
			}
		} else if(v instanceof CheckBox){
			CheckBox cb = (CheckBox) v;
			if(cb.isChecked()){
				return true;
			}
		} 
		return false;
	}

	/**
	 * Dispatches by view id. The submit id runs the checks and upload, and the back image closes
	 * the activity. Any other id does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// 提交修改
		case R.id.tv_submit:
			submitUpdate();
			break;
		// 返回
		case R.id.title_back_img:
			finish();
			break;
		}
	}

	/**
	 * 吸入 过敏CheckBox状态改变监听
	 */
	private class Allergic1Listener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each box maps to the string code of its number, the same code refreshAllergic1 uses
			// when loading. Checking appends the code, and unchecking removes its first
			// occurrence. Both user taps and setChecked calls, from refreshUI or from traversal,
			// end up here.
			if (R.id.cb1_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("1");
				} else {
					allergic1List.remove("1");
				}
			} else if (R.id.cb2_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("2");
				} else {
					allergic1List.remove("2");
				}

			} else if (R.id.cb3_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("3");
				} else {
					allergic1List.remove("3");
				}

			} else if (R.id.cb4_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("4");
				} else {
					allergic1List.remove("4");
				}

			} else if (R.id.cb5_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("5");
				} else {
					allergic1List.remove("5");
				}
			} else if (R.id.cb6_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("6");
				} else {
					allergic1List.remove("6");
				}
			} else if (R.id.cb7_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("7");
				} else {
					allergic1List.remove("7");
				}
			} else if (R.id.cb8_allergic1 == buttonView.getId()) {
				if (isChecked) {
					allergic1List.add("8");
				} else {
					allergic1List.remove("8");
				}
			}
		}
	}

	/**
	 * 接触 过敏CheckBox状态改变监听
	 */
	private class Allergic2Listener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same code bookkeeping for the contact boxes 1 to 5, stored in allergic2List.
			if (R.id.cb1_allergic2 == buttonView.getId()) {
				if (isChecked) {
					allergic2List.add("1");
				} else {
					allergic2List.remove("1");
				}
			} else if (R.id.cb2_allergic2 == buttonView.getId()) {
				if (isChecked) {
					allergic2List.add("2");
				} else {
					allergic2List.remove("2");
				}
			} else if (R.id.cb3_allergic2 == buttonView.getId()) {
				if (isChecked) {
					allergic2List.add("3");
				} else {
					allergic2List.remove("3");
				}
			} else if (R.id.cb4_allergic2 == buttonView.getId()) {
				if (isChecked) {
					allergic2List.add("4");
				} else {
					allergic2List.remove("4");
				}
			} else if (R.id.cb5_allergic2 == buttonView.getId()) {
				if (isChecked) {
					allergic2List.add("5");
				} else {
					allergic2List.remove("5");
				}
			} 
		}
	}

	/**
	 * 饮食 过敏CheckBox状态改变监听
	 */
	private class Allergic3Listener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same code bookkeeping for the food boxes 1 to 18, stored in allergic3List.
			if (R.id.cb1_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("1");
				} else {
					allergic3List.remove("1");
				}
			} else if (R.id.cb2_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("2");
				} else {
					allergic3List.remove("2");
				}
			} else if (R.id.cb3_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("3");
				} else {
					allergic3List.remove("3");
				}
			} else if (R.id.cb4_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("4");
				} else {
					allergic3List.remove("4");
				}
			} else if (R.id.cb5_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("5");
				} else {
					allergic3List.remove("5");
				}
			} else if (R.id.cb6_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("6");
				} else {
					allergic3List.remove("6");
				}
			} else if (R.id.cb7_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("7");
				} else {
					allergic3List.remove("7");
				}
			} else if (R.id.cb8_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("8");
				} else {
					allergic3List.remove("8");
				}
			} else if (R.id.cb9_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("9");
				} else {
					allergic3List.remove("9");
				}
			} else if (R.id.cb10_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("10");
				} else {
					allergic3List.remove("10");
				}
			} else if (R.id.cb11_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("11");
				} else {
					allergic3List.remove("11");
				}
			} else if (R.id.cb12_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("12");
				} else {
					allergic3List.remove("12");
				}
			} else if (R.id.cb13_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("13");
				} else {
					allergic3List.remove("13");
				}
			} else if (R.id.cb14_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("14");
				} else {
					allergic3List.remove("14");
				}
			} else if (R.id.cb15_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("15");
				} else {
					allergic3List.remove("15");
				}
			} else if (R.id.cb16_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("16");
				} else {
					allergic3List.remove("16");
				}
			} else if (R.id.cb17_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("17");
				} else {
					allergic3List.remove("17");
				}
			} else if (R.id.cb18_allergic3 == buttonView.getId()) {
				if (isChecked) {
					allergic3List.add("18");
				} else {
					allergic3List.remove("18");
				}
			} 
		}
	}

	/**
	 * 药物 过敏CheckBox状态改变监听
	 */
	private class Allergic4Listener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same code bookkeeping for the drug boxes 1 to 6, stored in allergic4List.
			if (R.id.cb1_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("1");
				} else {
					allergic4List.remove("1");
				}
			} else if (R.id.cb2_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("2");
				} else {
					allergic4List.remove("2");
				}
			} else if (R.id.cb3_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("3");
				} else {
					allergic4List.remove("3");
				}
			} else if (R.id.cb4_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("4");
				} else {
					allergic4List.remove("4");
				}
			} else if (R.id.cb5_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("5");
				} else {
					allergic4List.remove("5");
				}
			} else if (R.id.cb6_allergic4 == buttonView.getId()) {
				if (isChecked) {
					allergic4List.add("6");
				} else {
					allergic4List.remove("6");
				}
			} 
		}
	}
}
