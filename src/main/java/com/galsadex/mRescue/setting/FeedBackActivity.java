/*
 * Collects a feedback category, its text and an optional contact, checks their lengths and sends
 * them in the background. The category is picked in a single-choice dialog. The choice is kept in
 * selectedTypeIndex and shown on the type button, and on submit the button text is mapped back to
 * a numeric code. submitFeedBack shows the progress dialog and runs the network call on a new
 * thread, using the stored user's name and password. The result code then goes to handler, which
 * closes the dialog on the main thread and reacts to success or a network error.
 */
package com.galsadex.mRescue.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.FeedBack;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener{
	
	private ImageView titleBack;
	private Button feedBackType;
	private Button feedbackTypeArrow;
	private EditText feedBackContent;
	private EditText feedBackContact;
	private Button feedBackSubmit;
	/**
	 * The array is reloaded from resources each time the dialog opens or a type is mapped, so its
	 * order sets both the order of the list and the codes.
	 */
	private String[] types;
	/**
	 * This starts at 0, so the first type is already checked the first time the dialog opens, even
	 * before the user picks one.
	 */
	private int selectedTypeIndex;//选中类型的索引
	private MProgressDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		
		titleBack = (ImageView) findViewById(R.id.title_back_img);
		titleBack.setOnClickListener(this);
		
		feedBackType = (Button) findViewById(R.id.feedback_type_hint);
		feedBackType.setOnClickListener(this);
		feedbackTypeArrow = (Button) findViewById(R.id.feedback_type_arrow);
		feedbackTypeArrow.setOnClickListener(this);
		
		feedBackContent = (EditText) findViewById(R.id.feedback_content);
		feedBackContact = (EditText) findViewById(R.id.feedback_contact);
		
		feedBackSubmit = (Button) findViewById(R.id.feedback_submit);
		feedBackSubmit.setOnClickListener(this);
		
		loadDialog = new MProgressDialog(this, MRescueApplication.mRes.getString(R.string.load_dialog));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finish();
		}
		else if(R.id.feedback_type_hint == v.getId() || R.id.feedback_type_arrow == v.getId()) {
			showFeedBackType();
		}
		else if(R.id.feedback_submit == v.getId()) {
			makeFeedBack();
		}
	}
	
	/** 弹出反馈类型选择列表 **/
	private void showFeedBackType() {
		types = getResources().getStringArray(R.array.setting_feedback_types);
        new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.feedback_type))
        .setIcon(android.R.drawable.ic_dialog_info)
        .setSingleChoiceItems(types, selectedTypeIndex, 
          new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {

                  // Storing which keeps the same row checked the next time the list opens.
                  selectedTypeIndex = which;
                  feedBackType.setText(types[which]);
                  dialog.dismiss();
              }
          }
        )
        .setNegativeButton(getResources().getString(R.string.cancel), null)
        .show();
	}
	
	/** 提交反馈信息 **/
	private void makeFeedBack() {
		
		//获取输入信息
		String type = getFeedBackType(feedBackType.getText().toString().trim());
		// The content is trimmed here and again in the length check, so "  hello  " counts as 5
		// characters and is rejected, because at least 10 are needed.
		String content = feedBackContent.getText().toString().trim();
		String contact = feedBackContact.getText().toString().trim();
		
		//判断输入信息长度是否满足要求
		if(content.trim().length() >= 10){
			// The contact may be empty; only a contact longer than 50 characters is rejected.
			if(contact.length() <= 50) {
				// The type may still be null when the button text is not one of the listed
				// categories, and it is passed on as it is.
				submitFeedBack(this, type, content, contact);
			}
			else {
				HintToast.makeText(this, getResources().getString(R.string.contact_infor_should_low_fifty), false).show();
			}
		}
		else {
			HintToast.makeText(this, getResources().getString(R.string.feedback_context_should_low_ten), false).show();
		}
	}
	
	/** 将反馈类型名称转换为类型编号，未匹配时返回null **/
	private String getFeedBackType(String type) {
		types = getResources().getStringArray(R.array.setting_feedback_types);
		// Each code is the entry's 1-based position in the array, so the third entry maps to "3".
		// The lookup reads indices 0 to 5, so the array needs at least six entries.
		return type.equals(types[0]) ? "1" : 
			type.equals(types[1]) ? "2" :
				type.equals(types[2]) ? "3" :
					type.equals(types[3]) ? "4" :
						type.equals(types[4]) ? "5" :
							type.equals(types[5]) ? "6" : null;
	}
	
	private void submitFeedBack(final Context context,final String type, final String content, final String contact) {
		
		// The dialog is shown on the main thread before the worker starts, and only handler
		// dismisses it.
		loadDialog.show();
		
		new Thread(new Runnable() {
			public void run() {
				
				User user = AccountManage.getUser();
				// The network call runs on this worker thread, so the UI thread is not blocked
				// while it waits.
				int code = FeedBack.submitFeedBack(context, user.getName(), user.getPwd(), type, content, contact);
				Message msg = handler.obtainMessage();
				// The result code travels in what; handler treats 0 as success and -1 as a network
				// error.
				msg.what = code;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * on the main looper, where views can be changed.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			// The dialog is dismissed for every code, so a code other than 0 or -1 closes it
			// without showing a message.
			loadDialog.dismiss();
			
			if(msg.what == 0) {
				
				// Both fields are cleared, the success toast is shown, and then the screen closes.
				feedBackContent.setText("");
				feedBackContact.setText("");
				HintToast.makeText(FeedBackActivity.this, getResources().getString(R.string.submit_feedback_infor_success), false).show();
				finish();
			}
			else if(-1 == msg.what) {
				HintToast.makeText(FeedBackActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
			}
		};
	}; 
}
