/*
 * Shows a family-history form of thirteen groups of seven check boxes plus one free-text field,
 * loads the saved answers for the stored account from the server, and sends edited answers back.
 * onCreate binds the views and registers this activity as the check listener before
 * getDataFromServer starts a worker thread. The load result returns through mHandler as
 * MSG_GET_HISTORY, and fillData then ticks the boxes. Each tick or untick runs onCheckedChanged,
 * which keeps the thirteen checkedN lists equal to the ticked indices "1" to "7" of each group.
 * submit joins those lists into comma strings through assembleEntity, uploads them on another
 * worker thread, and the reply returns as MSG_SUBMIT_HISTORY.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.FamilyHistoryNetOperator;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家族病史
 */
public class FamilyHistoryActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	

	/***************
	 * 消息常量定义
	 ***************/
	private final int MSG_GET_HISTORY = 0x00;
	private final int MSG_GET_HISTORY_FAILURE = 0x01;
	/**
	 * Message what codes used between the worker threads and mHandler. handleMessage tells the
	 * load reply from the submit reply only by this value, so MSG_GET_HISTORY and
	 * MSG_SUBMIT_HISTORY must stay distinct.
	 */
	private final int MSG_SUBMIT_HISTORY = 0x02;

	/**************
	 * 对话框定义
	 **************/

	private MProgressDialog loadDialog;
	/**
	 * Two separate dialogs let the load and submit paths each close only their own. Each is shown
	 * on the UI thread before its worker thread starts. The matching handleMessage branch
	 * dismisses it as its first step, whatever result code arrives.
	 */
	private MProgressDialog submitDialog;

	/**************
	 * 组建定义
	 **************/

	private EditText et_RecordFamilyHistory14;

	/**
	 * Box M of group N is held in cb_RecordFamilyHistoryN_M. The digit M is the value written into
	 * checkedN by onCheckedChanged and matched against the server string in fillData. The field
	 * suffix, the layout id and those two numbers must agree, or a tick lands in the wrong slot.
	 */
	private CheckBox cb_RecordFamilyHistory1_1, cb_RecordFamilyHistory1_2,
			cb_RecordFamilyHistory1_3, cb_RecordFamilyHistory1_4,
			cb_RecordFamilyHistory1_5, cb_RecordFamilyHistory1_6,
			cb_RecordFamilyHistory1_7;
	/**
	 * Group 2 follows the same seven-box layout. Its ticks feed checked2 and field 2 of the
	 * entity.
	 */
	private CheckBox cb_RecordFamilyHistory2_1, cb_RecordFamilyHistory2_2,
			cb_RecordFamilyHistory2_3, cb_RecordFamilyHistory2_4,
			cb_RecordFamilyHistory2_5, cb_RecordFamilyHistory2_6,
			cb_RecordFamilyHistory2_7;
	private CheckBox cb_RecordFamilyHistory3_1, cb_RecordFamilyHistory3_2,
			cb_RecordFamilyHistory3_3, cb_RecordFamilyHistory3_4,
			cb_RecordFamilyHistory3_5, cb_RecordFamilyHistory3_6,
			cb_RecordFamilyHistory3_7;
	private CheckBox cb_RecordFamilyHistory4_1, cb_RecordFamilyHistory4_2,
			cb_RecordFamilyHistory4_3, cb_RecordFamilyHistory4_4,
			cb_RecordFamilyHistory4_5, cb_RecordFamilyHistory4_6,
			cb_RecordFamilyHistory4_7;
	/**
	 * Group 5 boxes. Like every group, this row is looked up by id and given this activity as
	 * listener in initComp before any data is loaded.
	 */
	private CheckBox cb_RecordFamilyHistory5_1, cb_RecordFamilyHistory5_2,
			cb_RecordFamilyHistory5_3, cb_RecordFamilyHistory5_4,
			cb_RecordFamilyHistory5_5, cb_RecordFamilyHistory5_6,
			cb_RecordFamilyHistory5_7;
	private CheckBox cb_RecordFamilyHistory6_1, cb_RecordFamilyHistory6_2,
			cb_RecordFamilyHistory6_3, cb_RecordFamilyHistory6_4,
			cb_RecordFamilyHistory6_5, cb_RecordFamilyHistory6_6,
			cb_RecordFamilyHistory6_7;
	private CheckBox cb_RecordFamilyHistory7_1, cb_RecordFamilyHistory7_2,
			cb_RecordFamilyHistory7_3, cb_RecordFamilyHistory7_4,
			cb_RecordFamilyHistory7_5, cb_RecordFamilyHistory7_6,
			cb_RecordFamilyHistory7_7;
	private CheckBox cb_RecordFamilyHistory8_1, cb_RecordFamilyHistory8_2,
			cb_RecordFamilyHistory8_3, cb_RecordFamilyHistory8_4,
			cb_RecordFamilyHistory8_5, cb_RecordFamilyHistory8_6,
			cb_RecordFamilyHistory8_7;
	/**
	 * Group 9 boxes, mirrored into checked9 by onCheckedChanged and read back from field 9 in
	 * fillData.
	 */
	private CheckBox cb_RecordFamilyHistory9_1, cb_RecordFamilyHistory9_2,
			cb_RecordFamilyHistory9_3, cb_RecordFamilyHistory9_4,
			cb_RecordFamilyHistory9_5, cb_RecordFamilyHistory9_6,
			cb_RecordFamilyHistory9_7;
	private CheckBox cb_RecordFamilyHistory10_1, cb_RecordFamilyHistory10_2,
			cb_RecordFamilyHistory10_3, cb_RecordFamilyHistory10_4,
			cb_RecordFamilyHistory10_5, cb_RecordFamilyHistory10_6,
			cb_RecordFamilyHistory10_7;
	private CheckBox cb_RecordFamilyHistory11_1, cb_RecordFamilyHistory11_2,
			cb_RecordFamilyHistory11_3, cb_RecordFamilyHistory11_4,
			cb_RecordFamilyHistory11_5, cb_RecordFamilyHistory11_6,
			cb_RecordFamilyHistory11_7;
	private CheckBox cb_RecordFamilyHistory12_1, cb_RecordFamilyHistory12_2,
			cb_RecordFamilyHistory12_3, cb_RecordFamilyHistory12_4,
			cb_RecordFamilyHistory12_5, cb_RecordFamilyHistory12_6,
			cb_RecordFamilyHistory12_7;
	/**
	 * Group 13 is the last group of boxes. The fourteenth answer is free text held in
	 * et_RecordFamilyHistory14, not a set of boxes.
	 */
	private CheckBox cb_RecordFamilyHistory13_1, cb_RecordFamilyHistory13_2,
			cb_RecordFamilyHistory13_3, cb_RecordFamilyHistory13_4,
			cb_RecordFamilyHistory13_5, cb_RecordFamilyHistory13_6,
			cb_RecordFamilyHistory13_7;
	/******************
	 * 辅助变量定义
	 ******************/

	// 家族病史
	private List<String> checked1 = new ArrayList<String>();
	/**
	 * Each checkedN list holds, as strings, the indices of the ticked boxes of group N in the
	 * order they were ticked. onCheckedChanged is their only writer and assembleEntity their only
	 * reader. Because the check listener fires only when a box changes state, an index is added at
	 * most once before it is removed again.
	 */
	private List<String> checked2 = new ArrayList<String>();
	private List<String> checked3 = new ArrayList<String>();
	private List<String> checked4 = new ArrayList<String>();
	private List<String> checked5 = new ArrayList<String>();
	private List<String> checked6 = new ArrayList<String>();
	private List<String> checked7 = new ArrayList<String>();
	private List<String> checked8 = new ArrayList<String>();
	private List<String> checked9 = new ArrayList<String>();
	private List<String> checked10 = new ArrayList<String>();
	private List<String> checked11 = new ArrayList<String>();
	private List<String> checked12 = new ArrayList<String>();
	private List<String> checked13 = new ArrayList<String>();
	/**
	 * entity is created once and reused by every submit. assembleEntity overwrites its fourteen
	 * history fields each time, so a later submit sends the current form state rather than a
	 * merge. The entity decoded from the server reply is a separate object handed to fillData and
	 * is never stored here.
	 */
	private FamilyHistoryEntity entity = new FamilyHistoryEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-less window feature is requested before setContentView because Android only
		// accepts window features before the content view is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_familyhistory);
		// Views are bound and listeners attached before the load starts. fillData later relies on
		// both: the fields must be non-null, and its setChecked calls must reach onCheckedChanged
		// to fill the checkedN lists.
		initComp();
		// Both dialogs exist before getDataFromServer runs, since that method shows loadDialog at
		// once.
		loadDialog = new MProgressDialog(this, getResources().getString(
				R.string.load_dialog));
		submitDialog = new MProgressDialog(this, getResources().getString(
				R.string.submit_dialog));
		getDataFromServer();

	}
	/**
	 * 从服务器获取家族病史
	 */

	void getDataFromServer() {
		// The loading dialog is shown on the UI thread. It stays up until handleMessage receives
		// MSG_GET_HISTORY and dismisses it.
		loadDialog.show();
		// The network request runs on a plain background thread so the UI thread is not blocked.
		// The result is handed back only through mHandler, never by touching views from this
		// thread.
		new Thread() {
			@Override
			public void run() {
				// The stored account is read on each load, and its name and password are passed as
				// the credentials for the history request.
				User user = AccountManage.getUser(FamilyHistoryActivity.this);
				Map<String, Object> map = FamilyHistoryNetOperator
						.getFamilyHistory(FamilyHistoryActivity.this,
								user.getName(), user.getPwd());
				// obtainMessage packs the what code and the result map. sendToTarget queues the
				// message on mHandler's thread, where handleMessage unpacks it.
				mHandler.obtainMessage(MSG_GET_HISTORY, map).sendToTarget();
			}

		}.start();
	}

	/**
	 * Dispatches by view id. tv_submit starts the upload, title_back_img closes the screen, and
	 * any other id is ignored.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_submit:
			submit();
			break;
		case R.id.title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. Because true is returned for every key code, all key
		// events are reported as handled, so keys other than back have no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return true;
	}

	/**
	 * The Handler is built while the activity object is constructed, so it is bound to that
	 * thread's looper, the main thread. handleMessage can therefore update dialogs, toasts and
	 * check boxes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SUBMIT_HISTORY:
				// Dismissed before any branching so the dialog closes whatever the result code is.
				submitDialog.dismiss();
				Map<String, Object> submitMap = (Map<String, Object>) msg.obj;
				// The code is read through String.valueOf and then parsed, so the map may hold it
				// either as a number or as text. For example, Integer 0 becomes "0", which parses
				// back to 0 and takes the success branch.
				int errorCode = Integer
						.parseInt(String.valueOf(submitMap.get("errorCode")));
				// The server message is shown only in the default branch. Codes 0 and -1 use fixed
				// resource strings instead.
				String errorMsg = String.valueOf(submitMap.get("errorMsg"));
				switch (errorCode) {
				case 0:// 0:成功
					HintToast.makeText(
							FamilyHistoryActivity.this,
							MRescueApplication.mRes
									.getString(R.string.tip_submit_success),
							false).show();
					break;

				case -1:// -1：网络错误
					HintToast.makeText(
							FamilyHistoryActivity.this,
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							false).show();
					break;

				// Any code other than 0 or -1 shows the server's own message unchanged.
				default:
					HintToast.makeText(FamilyHistoryActivity.this, errorMsg,
							false).show();
					break;
				}

				break;
			case MSG_GET_HISTORY:
				// Dismissed first, as in the submit branch, so every load result closes the
				// dialog.
				loadDialog.dismiss();
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				int loadErrorCode = Integer
						.parseInt(String.valueOf(map.get("errorCode")));
				String loadErrorMsg = String.valueOf(map.get("errorMsg"));
				// The decoded entity is used only in the success branch. The other branches ignore
				// it, so its value does not matter there.
				FamilyHistoryEntity mEntity = (FamilyHistoryEntity) map
						.get("entity");
				switch (loadErrorCode) {
				case 0:// 0:成功
					// fillData only ever calls setChecked(true). A box it is not told to tick
					// keeps whatever state it already has.
					fillData(mEntity);
					break;

				case -1:// -1：網絡錯誤
					HintToast.makeText(
							FamilyHistoryActivity.this,
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							false).show();
					break;
				// Code 101 clears the stored account, shows the server message, and broadcasts the
				// refresh action defined on ArchiveActivity. This screen itself stays open.
				case 101: // 101：清除用户并通知刷新
					AccountManage.clearUser(FamilyHistoryActivity.this);
					HintToast.makeText(FamilyHistoryActivity.this, loadErrorMsg,
							false).show();
					sendBroadcast(new Intent(ArchiveActivity.BROADCAST_ACTION_REFRESH_USER));
					break;
				default:
					HintToast.makeText(FamilyHistoryActivity.this, loadErrorMsg,
							false).show();

					break;
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 提交数据
	 */

	private void submit() {
		// Shown before the worker starts and dismissed in the MSG_SUBMIT_HISTORY branch.
		submitDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The payload is built inside the worker, just before the upload, from the
				// checkedN lists and the text field as they stand at that moment.
				assembleEntity();
				// The reused entity is passed to submitFamilyHistory. The reply map is expected to
				// carry errorCode and errorMsg, which handleMessage reads.
				Map<String, Object> map = FamilyHistoryNetOperator
						.submitFamilyHistory(FamilyHistoryActivity.this, entity);
				// The reply is posted back to mHandler so the dialog and toast are handled on the
				// UI thread.
				mHandler.obtainMessage(MSG_SUBMIT_HISTORY, map).sendToTarget();
			}

		}.start();
	}
	/**
	 * 设置该提交的数据
	 */

	private void assembleEntity() {
		// Each group's list is joined into a comma string in tick order. For example, ticking box
		// 4 and then box 2 of group 1 stores "4,2". A group with nothing ticked stores "".
		entity.setRecordFamilyHistory1(checkedToStr(checked1));
		entity.setRecordFamilyHistory2(checkedToStr(checked2));
		entity.setRecordFamilyHistory3(checkedToStr(checked3));
		entity.setRecordFamilyHistory4(checkedToStr(checked4));
		entity.setRecordFamilyHistory5(checkedToStr(checked5));
		entity.setRecordFamilyHistory6(checkedToStr(checked6));
		entity.setRecordFamilyHistory7(checkedToStr(checked7));
		entity.setRecordFamilyHistory8(checkedToStr(checked8));
		entity.setRecordFamilyHistory9(checkedToStr(checked9));
		entity.setRecordFamilyHistory10(checkedToStr(checked10));
		entity.setRecordFamilyHistory11(checkedToStr(checked11));
		entity.setRecordFamilyHistory12(checkedToStr(checked12));
		entity.setRecordFamilyHistory13(checkedToStr(checked13));
		// The free-text answer is copied as typed. Unlike fields 1 to 13 it is never split, so
		// commas in it are kept.
		entity.setRecordFamilyHistory14(et_RecordFamilyHistory14.getText()
				.toString());

	}
	/**
	 * 填充数据
	 * 
	 * @param enity
	 */

	void fillData(FamilyHistoryEntity enity) {
		// Each of fields 1 to 13 is a comma-separated list of box indices for its group. For
		// example, "2,5" in field 1 ticks boxes 1_2 and 1_5.
		String check1 = enity.getRecordFamilyHistory1();
		// Logs the raw group 1 string under the tag "test" before it is parsed.
		Log.d("test", "-------------------" + check1);
		String[] checks1;
		// An empty string is skipped because "".split(",") yields one empty element, and parsing
		// it as an integer would throw NumberFormatException.
		if (!"".equals(check1)) {
			checks1 = check1.split(","); // 逗号分开
			for (int i = 0; i < checks1.length; i++) {
				// Any index outside 1 to 7, such as "0" or "8", matches no case and is ignored.
				int checkIndex = Integer.parseInt(checks1[i]);
				switch (checkIndex) {
				case 1:
					// setChecked(true) fires onCheckedChanged only if the box was not already
					// ticked, and that callback adds the index to checked1. This is how loaded
					// answers become part of the next submit. A repeated index such as "1,1" is
					// therefore added only once.
					cb_RecordFamilyHistory1_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory1_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory1_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory1_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory1_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory1_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory1_7.setChecked(true);
					break;
				}
			}

		}
		// Group 2 repeats the group 1 pattern, parsing field 2 and ticking boxes 2_1 to 2_7, which
		// in turn fills checked2.
		String check2 = enity.getRecordFamilyHistory2();
		String[] checks2;
		if (!"".equals(check2)) {
			checks2 = check2.split(",");
			for (int i = 0; i < checks2.length; i++) {
				int checkIndex = Integer.parseInt(checks2[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory2_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory2_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory2_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory2_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory2_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory2_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory2_7.setChecked(true);
					break;
				}
			}

		}
		String check3 = enity.getRecordFamilyHistory3();
		String[] checks3;
		if (!"".equals(check3)) {
			checks3 = check3.split(",");
			for (int i = 0; i < checks3.length; i++) {
				int checkIndex = Integer.parseInt(checks3[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory3_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory3_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory3_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory3_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory3_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory3_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory3_7.setChecked(true);
					break;
				}
			}

		}
		// Group 4 parsing follows the same steps. An index outside 1 to 7 leaves the group
		// untouched.
		String check4 = enity.getRecordFamilyHistory4();
		String[] checks4;
		if (!"".equals(check4)) {
			checks4 = check4.split(",");
			for (int i = 0; i < checks4.length; i++) {
				int checkIndex = Integer.parseInt(checks4[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory4_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory4_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory4_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory4_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory4_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory4_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory4_7.setChecked(true);
					break;
				}
			}

		}
		String check5 = enity.getRecordFamilyHistory5();
		String[] checks5;
		if (!"".equals(check5)) {
			checks5 = check5.split(",");
			for (int i = 0; i < checks5.length; i++) {
				int checkIndex = Integer.parseInt(checks5[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory5_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory5_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory5_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory5_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory5_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory5_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory5_7.setChecked(true);
					break;
				}
			}

		}

		// Group 6, the same split, parse and tick sequence, feeding checked6 through the listener.
		String check6 = enity.getRecordFamilyHistory6();
		String[] checks6;
		if (!"".equals(check6)) {
			checks6 = check6.split(",");
			for (int i = 0; i < checks6.length; i++) {
				int checkIndex = Integer.parseInt(checks6[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory6_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory6_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory6_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory6_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory6_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory6_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory6_7.setChecked(true);
					break;
				}
			}

		}
		String check7 = enity.getRecordFamilyHistory7();
		String[] checks7;
		if (!"".equals(check7)) {
			checks7 = check7.split(",");
			for (int i = 0; i < checks7.length; i++) {
				int checkIndex = Integer.parseInt(checks7[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory7_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory7_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory7_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory7_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory7_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory7_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory7_7.setChecked(true);
					break;
				}
			}

		}

		// Group 8. A field such as "7" ticks only 8_7, and checked8 becomes ["7"].
		String check8 = enity.getRecordFamilyHistory8();
		String[] checks8;
		if (!"".equals(check8)) {
			checks8 = check8.split(",");
			for (int i = 0; i < checks8.length; i++) {
				int checkIndex = Integer.parseInt(checks8[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory8_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory8_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory8_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory8_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory8_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory8_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory8_7.setChecked(true);
					break;
				}
			}
		}
		String check9 = enity.getRecordFamilyHistory9();
		String[] checks9;
		if (!"".equals(check9)) {
			checks9 = check9.split(",");
			for (int i = 0; i < checks9.length; i++) {
				int checkIndex = Integer.parseInt(checks9[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory9_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory9_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory9_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory9_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory9_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory9_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory9_7.setChecked(true);
					break;
				}
			}

		}

		// Group 10, parsed and ticked like the others. Boxes already ticked stay ticked and are
		// not added again.
		String check10 = enity.getRecordFamilyHistory10();
		String[] checks10;
		if (!"".equals(check10)) {
			checks10 = check10.split(",");
			for (int i = 0; i < checks10.length; i++) {
				int checkIndex = Integer.parseInt(checks10[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory10_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory10_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory10_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory10_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory10_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory10_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory10_7.setChecked(true);
					break;
				}
			}

		}

		String check11 = enity.getRecordFamilyHistory11();
		String[] checks11;
		if (!"".equals(check11)) {
			checks11 = check11.split(",");
			for (int i = 0; i < checks11.length; i++) {
				int checkIndex = Integer.parseInt(checks11[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory11_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory11_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory11_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory11_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory11_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory11_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory11_7.setChecked(true);
					break;
				}
			}

		}
		// Group 12, same pattern, feeding checked12.
		String check12 = enity.getRecordFamilyHistory12();
		String[] checks12;
		if (!"".equals(check12)) {
			checks12 = check12.split(",");
			for (int i = 0; i < checks12.length; i++) {
				int checkIndex = Integer.parseInt(checks12[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory12_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory12_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory12_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory12_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory12_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory12_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory12_7.setChecked(true);
					break;
				}
			}

		}
		// Group 13 is the last parsed group.
		String check13 = enity.getRecordFamilyHistory13();
		String[] checks13;
		if (!"".equals(check13)) {
			checks13 = check13.split(",");
			for (int i = 0; i < checks13.length; i++) {
				int checkIndex = Integer.parseInt(checks13[i]);
				switch (checkIndex) {
				case 1:
					cb_RecordFamilyHistory13_1.setChecked(true);
					break;
				case 2:
					cb_RecordFamilyHistory13_2.setChecked(true);
					break;
				case 3:
					cb_RecordFamilyHistory13_3.setChecked(true);
					break;
				case 4:
					cb_RecordFamilyHistory13_4.setChecked(true);
					break;
				case 5:
					cb_RecordFamilyHistory13_5.setChecked(true);
					break;
				case 6:
					cb_RecordFamilyHistory13_6.setChecked(true);
					break;
				case 7:
					cb_RecordFamilyHistory13_7.setChecked(true);
					break;
				}
			}

		}
		// The free-text field is set directly. It has no listener here, so the checkedN lists are
		// unaffected.
		et_RecordFamilyHistory14.setText(enity.getRecordFamilyHistory14());
	}
	/**
	 * 辅助数据转化：把选中项用逗号连接成字符串
	 * 
	 * @param list
	 * @return
	 */

	String checkedToStr(List<String> list) {
		// Appends every element followed by a comma, then drops the trailing comma. For example,
		// ["3","1"] builds "3,1,", and substring(0, 4 - 1) returns "3,1".
		StringBuffer checkedStr = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			checkedStr.append(list.get(i)).append(",");
		}
		String ret = "";
		// The guard covers an empty list. An empty buffer would give substring(0, -1), which
		// throws, so the method returns "" instead.
		if (list.size() > 0) {
			ret = checkedStr.substring(0, checkedStr.length() - 1);
		}
		return ret;
	}

	/**
	 * Looks up every text and check view by layout id and registers this activity as the listener
	 * of all 91 check boxes. The casts assume those ids name an EditText and check boxes in
	 * activity_familyhistory.
	 */
	private void initComp() {
		et_RecordFamilyHistory14 = (EditText) findViewById(R.id.et_RecordFamilyHistory14);
		cb_RecordFamilyHistory1_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_1);
		cb_RecordFamilyHistory1_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_2);
		cb_RecordFamilyHistory1_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_3);
		cb_RecordFamilyHistory1_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_4);
		cb_RecordFamilyHistory1_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_5);
		cb_RecordFamilyHistory1_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_6);
		cb_RecordFamilyHistory1_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory1_7);

		// Listeners are attached right after lookup. Any setChecked call made before this point
		// would change a box without updating checked1.
		cb_RecordFamilyHistory1_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory1_7.setOnCheckedChangeListener(this);

		// Group 2 lookup and registration, matching fields cb_RecordFamilyHistory2_1 to 2_7 to
		// their layout ids.
		cb_RecordFamilyHistory2_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_1);
		cb_RecordFamilyHistory2_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_2);
		cb_RecordFamilyHistory2_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_3);
		cb_RecordFamilyHistory2_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_4);
		cb_RecordFamilyHistory2_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_5);
		cb_RecordFamilyHistory2_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_6);
		cb_RecordFamilyHistory2_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory2_7);

		cb_RecordFamilyHistory2_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory2_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory3_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_1);
		cb_RecordFamilyHistory3_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_2);
		cb_RecordFamilyHistory3_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_3);
		cb_RecordFamilyHistory3_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_4);
		cb_RecordFamilyHistory3_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_5);
		cb_RecordFamilyHistory3_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_6);
		cb_RecordFamilyHistory3_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory3_7);

		cb_RecordFamilyHistory3_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory3_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory4_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_1);
		cb_RecordFamilyHistory4_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_2);
		cb_RecordFamilyHistory4_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_3);
		cb_RecordFamilyHistory4_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_4);
		cb_RecordFamilyHistory4_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_5);
		cb_RecordFamilyHistory4_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_6);
		cb_RecordFamilyHistory4_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory4_7);

		cb_RecordFamilyHistory4_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory4_7.setOnCheckedChangeListener(this);

		// Group 5 lookup and registration, following the group 1 steps.
		cb_RecordFamilyHistory5_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_1);
		cb_RecordFamilyHistory5_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_2);
		cb_RecordFamilyHistory5_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_3);
		cb_RecordFamilyHistory5_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_4);
		cb_RecordFamilyHistory5_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_5);
		cb_RecordFamilyHistory5_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_6);
		cb_RecordFamilyHistory5_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory5_7);

		cb_RecordFamilyHistory5_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory5_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory6_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_1);
		cb_RecordFamilyHistory6_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_2);
		cb_RecordFamilyHistory6_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_3);
		cb_RecordFamilyHistory6_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_4);
		cb_RecordFamilyHistory6_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_5);
		cb_RecordFamilyHistory6_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_6);
		cb_RecordFamilyHistory6_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory6_7);

		cb_RecordFamilyHistory6_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory6_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory7_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_1);
		cb_RecordFamilyHistory7_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_2);
		cb_RecordFamilyHistory7_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_3);
		cb_RecordFamilyHistory7_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_4);
		cb_RecordFamilyHistory7_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_5);
		cb_RecordFamilyHistory7_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_6);
		cb_RecordFamilyHistory7_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory7_7);

		cb_RecordFamilyHistory7_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory7_7.setOnCheckedChangeListener(this);

		// Group 8 lookup and registration.
		cb_RecordFamilyHistory8_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_1);
		cb_RecordFamilyHistory8_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_2);
		cb_RecordFamilyHistory8_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_3);
		cb_RecordFamilyHistory8_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_4);
		cb_RecordFamilyHistory8_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_5);
		cb_RecordFamilyHistory8_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_6);
		cb_RecordFamilyHistory8_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory8_7);

		cb_RecordFamilyHistory8_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory8_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory9_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_1);
		cb_RecordFamilyHistory9_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_2);
		cb_RecordFamilyHistory9_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_3);
		cb_RecordFamilyHistory9_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_4);
		cb_RecordFamilyHistory9_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_5);
		cb_RecordFamilyHistory9_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_6);
		cb_RecordFamilyHistory9_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory9_7);

		cb_RecordFamilyHistory9_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory9_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory10_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_1);
		cb_RecordFamilyHistory10_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_2);
		cb_RecordFamilyHistory10_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_3);
		cb_RecordFamilyHistory10_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_4);
		cb_RecordFamilyHistory10_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_5);
		cb_RecordFamilyHistory10_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_6);
		cb_RecordFamilyHistory10_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory10_7);

		cb_RecordFamilyHistory10_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory10_7.setOnCheckedChangeListener(this);

		// Group 11 lookup and registration.
		cb_RecordFamilyHistory11_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_1);
		cb_RecordFamilyHistory11_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_2);
		cb_RecordFamilyHistory11_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_3);
		cb_RecordFamilyHistory11_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_4);
		cb_RecordFamilyHistory11_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_5);
		cb_RecordFamilyHistory11_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_6);
		cb_RecordFamilyHistory11_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory11_7);

		cb_RecordFamilyHistory11_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory11_7.setOnCheckedChangeListener(this);

		cb_RecordFamilyHistory12_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_1);
		cb_RecordFamilyHistory12_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_2);
		cb_RecordFamilyHistory12_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_3);
		cb_RecordFamilyHistory12_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_4);
		cb_RecordFamilyHistory12_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_5);
		cb_RecordFamilyHistory12_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_6);
		cb_RecordFamilyHistory12_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory12_7);

		cb_RecordFamilyHistory12_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory12_7.setOnCheckedChangeListener(this);

		// Group 13 lookup. Registration follows immediately, as for the other groups.
		cb_RecordFamilyHistory13_1 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_1);
		cb_RecordFamilyHistory13_2 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_2);
		cb_RecordFamilyHistory13_3 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_3);
		cb_RecordFamilyHistory13_4 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_4);
		cb_RecordFamilyHistory13_5 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_5);
		cb_RecordFamilyHistory13_6 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_6);
		cb_RecordFamilyHistory13_7 = (CheckBox) findViewById(R.id.cb_RecordFamilyHistory13_7);
		cb_RecordFamilyHistory13_1.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_2.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_3.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_4.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_5.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_6.setOnCheckedChangeListener(this);
		cb_RecordFamilyHistory13_7.setOnCheckedChangeListener(this);
	}


	// 复选框监听
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		// Finds the box by reference comparison against each field in turn, then adds or removes
		// that box's index in its group list. remove(Object) drops the first equal string. For
		// example, ticking 1_3, ticking 1_1, then unticking 1_3 leaves checked1 as ["1"].
		if (button == cb_RecordFamilyHistory1_1) {
			if (checked) {
				checked1.add("1");
			} else {
				checked1.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory1_2) {
			if (checked) {
				checked1.add("2");
			} else {
				checked1.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory1_3) {
			if (checked) {
				checked1.add("3");
			} else {
				checked1.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory1_4) {
			if (checked) {
				checked1.add("4");
			} else {
				checked1.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory1_5) {
			if (checked) {
				checked1.add("5");
			} else {
				checked1.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory1_6) {
			if (checked) {
				checked1.add("6");
			} else {
				checked1.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory1_7) {
			if (checked) {
				checked1.add("7");
			} else {
				checked1.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory2_1) {
			if (checked) {
				checked2.add("1");
			} else {
				checked2.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory2_2) {
			if (checked) {
				checked2.add("2");
			} else {
				checked2.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory2_3) {
			if (checked) {
				checked2.add("3");
			} else {
				checked2.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory2_4) {
			if (checked) {
				checked2.add("4");
			} else {
				checked2.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory2_5) {
			if (checked) {
				checked2.add("5");
			} else {
				checked2.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory2_6) {
			if (checked) {
				checked2.add("6");
			} else {
				checked2.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory2_7) {
			if (checked) {
				checked2.add("7");
			} else {
				checked2.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory3_1) {
			if (checked) {
				checked3.add("1");
			} else {
				checked3.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory3_2) {
			if (checked) {
				checked3.add("2");
			} else {
				checked3.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory3_3) {
			if (checked) {
				checked3.add("3");
			} else {
				checked3.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory3_4) {
			if (checked) {
				checked3.add("4");
			} else {
				checked3.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory3_5) {
			if (checked) {
				checked3.add("5");
			} else {
				checked3.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory3_6) {
			if (checked) {
				checked3.add("6");
			} else {
				checked3.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory3_7) {
			if (checked) {
				checked3.add("7");
			} else {
				checked3.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory4_1) {
			if (checked) {
				checked4.add("1");
			} else {
				checked4.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory4_2) {
			if (checked) {
				checked4.add("2");
			} else {
				checked4.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory4_3) {
			if (checked) {
				checked4.add("3");
			} else {
				checked4.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory4_4) {
			if (checked) {
				checked4.add("4");
			} else {
				checked4.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory4_5) {
			if (checked) {
				checked4.add("5");
			} else {
				checked4.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory4_6) {
			if (checked) {
				checked4.add("6");
			} else {
				checked4.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory4_7) {
			if (checked) {
				checked4.add("7");
			} else {
				checked4.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory5_1) {
			if (checked) {
				checked5.add("1");
			} else {
				checked5.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory5_2) {
			if (checked) {
				checked5.add("2");
			} else {
				checked5.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory5_3) {
			if (checked) {
				checked5.add("3");
			} else {
				checked5.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory5_4) {
			if (checked) {
				checked5.add("4");
			} else {
				checked5.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory5_5) {
			if (checked) {
				checked5.add("5");
			} else {
				checked5.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory5_6) {
			if (checked) {
				checked5.add("6");
			} else {
				checked5.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory5_7) {
			if (checked) {
				checked5.add("7");
			} else {
				checked5.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory6_1) {
			if (checked) {
				checked6.add("1");
			} else {
				checked6.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory6_2) {
			if (checked) {
				checked6.add("2");
			} else {
				checked6.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory6_3) {
			if (checked) {
				checked6.add("3");
			} else {
				checked6.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory6_4) {
			if (checked) {
				checked6.add("4");
			} else {
				checked6.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory6_5) {
			if (checked) {
				checked6.add("5");
			} else {
				checked6.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory6_6) {
			if (checked) {
				checked6.add("6");
			} else {
				checked6.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory6_7) {
			if (checked) {
				checked6.add("7");
			} else {
				checked6.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory7_1) {
			if (checked) {
				checked7.add("1");
			} else {
				checked7.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory7_2) {
			if (checked) {
				checked7.add("2");
			} else {
				checked7.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory7_3) {
			if (checked) {
				checked7.add("3");
			} else {
				checked7.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory7_4) {
			if (checked) {
				checked7.add("4");
			} else {
				checked7.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory7_5) {
			if (checked) {
				checked7.add("5");
			} else {
				checked7.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory7_6) {
			if (checked) {
				checked7.add("6");
			} else {
				checked7.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory7_7) {
			if (checked) {
				checked7.add("7");
			} else {
				checked7.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory8_1) {
			if (checked) {
				checked8.add("1");
			} else {
				checked8.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory8_2) {
			if (checked) {
				checked8.add("2");
			} else {
				checked8.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory8_3) {
			if (checked) {
				checked8.add("3");
			} else {
				checked8.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory8_4) {
			if (checked) {
				checked8.add("4");
			} else {
				checked8.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory8_5) {
			if (checked) {
				checked8.add("5");
			} else {
				checked8.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory8_6) {
			if (checked) {
				checked8.add("6");
			} else {
				checked8.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory8_7) {
			if (checked) {
				checked8.add("7");
			} else {
				checked8.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory9_1) {
			if (checked) {
				checked9.add("1");
			} else {
				checked9.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory9_2) {
			if (checked) {
				checked9.add("2");
			} else {
				checked9.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory9_3) {
			if (checked) {
				checked9.add("3");
			} else {
				checked9.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory9_4) {
			if (checked) {
				checked9.add("4");
			} else {
				checked9.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory9_5) {
			if (checked) {
				checked9.add("5");
			} else {
				checked9.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory9_6) {
			if (checked) {
				checked9.add("6");
			} else {
				checked9.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory9_7) {
			if (checked) {
				checked9.add("7");
			} else {
				checked9.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory10_1) {
			if (checked) {
				checked10.add("1");
			} else {
				checked10.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory10_2) {
			if (checked) {
				checked10.add("2");
			} else {
				checked10.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory10_3) {
			if (checked) {
				checked10.add("3");
			} else {
				checked10.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory10_4) {
			if (checked) {
				checked10.add("4");
			} else {
				checked10.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory10_5) {
			if (checked) {
				checked10.add("5");
			} else {
				checked10.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory10_6) {
			if (checked) {
				checked10.add("6");
			} else {
				checked10.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory10_7) {
			if (checked) {
				checked10.add("7");
			} else {
				checked10.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory11_1) {
			if (checked) {
				checked11.add("1");
			} else {
				checked11.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory11_2) {
			if (checked) {
				checked11.add("2");
			} else {
				checked11.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory11_3) {
			if (checked) {
				checked11.add("3");
			} else {
				checked11.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory11_4) {
			if (checked) {
				checked11.add("4");
			} else {
				checked11.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory11_5) {
			if (checked) {
				checked11.add("5");
			} else {
				checked11.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory11_6) {
			if (checked) {
				checked11.add("6");
			} else {
				checked11.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory11_7) {
			if (checked) {
				checked11.add("7");
			} else {
				checked11.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory12_1) {
			if (checked) {
				checked12.add("1");
			} else {
				checked12.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory12_2) {
			if (checked) {
				checked12.add("2");
			} else {
				checked12.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory12_3) {
			if (checked) {
				checked12.add("3");
			} else {
				checked12.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory12_4) {
			if (checked) {
				checked12.add("4");
			} else {
				checked12.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory12_5) {
			if (checked) {
				checked12.add("5");
			} else {
				checked12.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory12_6) {
			if (checked) {
				checked12.add("6");
			} else {
				checked12.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory12_7) {
			if (checked) {
				checked12.add("7");
			} else {
				checked12.remove("7");
			}
		}

		else if (button == cb_RecordFamilyHistory13_1) {
			if (checked) {
				checked13.add("1");
			} else {
				checked13.remove("1");
			}
		} else if (button == cb_RecordFamilyHistory13_2) {
			if (checked) {
				checked13.add("2");
			} else {
				checked13.remove("2");
			}
		} else if (button == cb_RecordFamilyHistory13_3) {
			if (checked) {
				checked13.add("3");
			} else {
				checked13.remove("3");
			}
		}

		else if (button == cb_RecordFamilyHistory13_4) {
			if (checked) {
				checked13.add("4");
			} else {
				checked13.remove("4");
			}
		} else if (button == cb_RecordFamilyHistory13_5) {
			if (checked) {
				checked13.add("5");
			} else {
				checked13.remove("5");
			}
		} else if (button == cb_RecordFamilyHistory13_6) {
			if (checked) {
				checked13.add("6");
			} else {
				checked13.remove("6");
			}
		} else if (button == cb_RecordFamilyHistory13_7) {
			if (checked) {
				checked13.add("7");
			} else {
				checked13.remove("7");
			}
		}
	}
}
