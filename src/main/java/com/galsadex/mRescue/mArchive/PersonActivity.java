/*
 * Shows and edits the signed-in user's personal archive: identity, health card, name, sex,
 * birthday, marriage, credentials, phones, relative, email, height, weight and blood type.
 * onCreate binds the views, then starts two background requests through Archive: one fetches the
 * profile and one fetches the credentials-type list. Both threads report back through the shared
 * handler, which runs on the UI thread. That handler fills the form via reFreshUI or caches the
 * type list in SharedPreferences. The submit button runs submitUpdate, which validates each field
 * in turn and, only if all pass, posts the collected map through updateBaseInfo.
 */
package com.galsadex.mRescue.mArchive;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.Archive;
import com.galsadex.mRescue.util.MatchUtil;
import com.galsadex.mRescue.util.StringUtil;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  个人档案页面
 *
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backIV;
	private Button submitBtn;

	private TextView uIdEt;				//身份ID，不可编辑	
	private EditText uHeaithIDEt;		//保健证号
	private TextView uLoginNameEt;		// 用户名，不可编辑

	private TextView uRegisterDateEt;	//注册时间，不可编辑
	private EditText uNameEt;			//真实姓名
	private RadioGroup uSexRg;			//性别RadioGroup
	private RadioButton uSexManRb;		//性别男--选择
	private RadioButton uSexWomanRb;	//性别女--选择
	private RelativeLayout birthdayChoice; // 出生日期控件
	private TextView birthdayYearTv; // 显示出生日期年

	private TextView birthdayMonthTv; // 显示出生日期月
	private TextView birthdayDayTv; // 显示出生日期日

	private RadioGroup uMarriageRg;			//婚姻状态radioGroup
	private RadioButton uSingleRb;			//婚姻状态-单身--选择
	private RadioButton uMarriedRb;			//婚姻状态-结婚--选择
	private RadioButton uDivorcedRb;		//婚姻状态-离异--选择
	private Spinner papersTypeChoice;       //证件类型
	private EditText uPapersNumEt;			//证件编号
	private RelativeLayout modifyUserPhone;
	private TextView uPhoneNumTV;			//电话
	private EditText uKinsfolkNameEt;		//亲属姓名
	private EditText uKinsfolkPhoneEt;		//亲属电话
	private EditText uEmailEt;				//邮箱
	private EditText uHeightEt;				//身高
	private EditText uWeightEt;				//体重
	private Spinner uBloodTypeTV;			//血型，Spinner
	
	private MProgressDialog loadDialog;		//加载数据进度条提示框
	private MProgressDialog submitDialog;	//提交数据进度条提示框 
	private User user;					    //当前登陆的用户
	
	/**
	 * Values for Message.what, so the handler can tell which background request has answered.
	 */
	private final static int ACTION_RESPONSE_GET = 1;			//获取用户基本信息返回
	private final static int ACTION_RESPONSE_UPDATE = 2;		//修改用户基本信息返回
	private static final int MESSAGE_GET_CREDENTIAL_TYPES_SUCCESS = 3; //获取证件类型成功
	
	/**
	 * Request code for ModifyPhoneActivity, checked again in onActivityResult before the returned
	 * number is used.
	 */
	private final int ACTION_MODIFY_PHONE = 4;  //修改手机号码
	
	/**
	 * Opened on the "Spinner" file; after a successful update it holds the last submitted
	 * credentials-type title under the key "spinner".
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person);
		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		
		uIdEt = (TextView) findViewById(R.id.user_id);
		uHeaithIDEt = (EditText) findViewById(R.id.user_health_id);    
		uLoginNameEt = (TextView) findViewById(R.id.user_login_name);
		uNameEt = (EditText) findViewById(R.id.user_name);
		uSexRg = (RadioGroup) findViewById(R.id.user_sex);
		uSexRg.setOnCheckedChangeListener(new SexCheckedChangeListener());
		uSexManRb = (RadioButton) findViewById(R.id.user_sex_man);
		uSexWomanRb = (RadioButton) findViewById(R.id.user_sex_woman);
		birthdayChoice = (RelativeLayout) findViewById(R.id.birthday_choice);
		birthdayChoice.setOnClickListener(this);
		birthdayYearTv = (TextView) findViewById(R.id.birthday_year);
		birthdayMonthTv = (TextView) findViewById(R.id.birthday_month);
		birthdayDayTv = (TextView) findViewById(R.id.birthday_day);
		uMarriageRg = (RadioGroup) findViewById(R.id.user_marry);
		uMarriageRg.setOnCheckedChangeListener(new MarryCheckedChangeListener());
		uSingleRb = (RadioButton) findViewById(R.id.user_marital_single);
		uMarriedRb = (RadioButton) findViewById(R.id.user_marital_married);
		uDivorcedRb = (RadioButton) findViewById(R.id.user_marital_divorced);
		uPapersNumEt = (EditText) findViewById(R.id.user_papers_num);
		modifyUserPhone = (RelativeLayout) findViewById(R.id.modify_user_phone);
		modifyUserPhone.setOnClickListener(this);
		uPhoneNumTV = (TextView) findViewById(R.id.user_phone_num);
		uKinsfolkNameEt = (EditText) findViewById(R.id.user_kinsfolk_name);
		uKinsfolkPhoneEt = (EditText) findViewById(R.id.user_kinsfolk_phone);
		uEmailEt = (EditText) findViewById(R.id.user_email);
		uRegisterDateEt = (TextView) findViewById(R.id.user_register_date);
		uHeightEt = (EditText) findViewById(R.id.user_height);
		uWeightEt = (EditText) findViewById(R.id.user_weight);
		
		uBloodTypeTV = (Spinner) findViewById(R.id.user_bloodtype);
		// Blood types come from a fixed string-array resource; reFreshUI later selects the entry
		// whose text equals the stored value.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.my_spinner_item,getResources().getStringArray(R.array.user_bloodtype));	
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		uBloodTypeTV.setAdapter(adapter);
		
		//证件类型
		papersTypeChoice = (Spinner) findViewById(R.id.papers_type_choice);
		// This static list is only a placeholder; reFreshUI swaps in an adapter built from the
		// cached server types once the profile arrives.
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this,R.layout.my_spinner_item,getResources().getStringArray(R.array.papers_Choice));	
		adapterType.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		papersTypeChoice.setAdapter(adapterType);
		//本地储存证件类型的SP
		sp = getSharedPreferences("Spinner", 0);

		loadDialog = new MProgressDialog(this,
				getResources().getString(R.string.load_dialog));
		
		user = AccountManage.getUser(PersonActivity.this);
		//加载基本信息
		loadBaseInfo(PersonActivity.this, user.getName(), user.getPwd());		
		//加载证件类型
		loadCredentialsTypeFromServer();
		// Seeds the date picker with today; month is zero-based as Calendar returns it, for
		// example 0 for January.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from ModifyPhoneActivity carries the new number under "phoneNum", and the
		// saved login now carries it as the name. Other results leave the field unchanged.
		if (ACTION_MODIFY_PHONE == requestCode && 20 == resultCode) {
			uPhoneNumTV.setText(data.getStringExtra("phoneNum"));
			user = AccountManage.getUser(PersonActivity.this);
		}
	}


	/**
	 * 从服务端获取证件类型
	 */
	private void loadCredentialsTypeFromServer(){
		// Runs off the UI thread because Archive does network work. A blank result posts nothing,
		// so any list cached by an earlier run stays in place.
		new Thread(){
			public void run(){
				String result = Archive.getCredentialsType(PersonActivity.this);
				if(!"".equals(result)){
					Message msg = handler.obtainMessage(MESSAGE_GET_CREDENTIAL_TYPES_SUCCESS, result);
					msg.sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Stores the picked date back into the fields, so the next dialog opens on it. The visible
	 * month is shifted to one-based without padding, for example a picked month of 4 shows as "5".
	 */
	private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			PersonActivity.this.year = year;
			PersonActivity.this.month = month;
			PersonActivity.this.day = dayOfMonth;
			birthdayYearTv.setText("" + year);
			birthdayMonthTv.setText("" + (month + 1));
			birthdayDayTv.setText("" + dayOfMonth);
		}
	};

	/**
	 * Zero-based month, matching both Calendar and DatePickerDialog; these are the picker's start
	 * date, not the submitted birthday.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * 根据Entity刷新ui
	 */
	private void reFreshUI(PersonEntity entity){
		// Called only from the handler once a profile has loaded; it overwrites every field with
		// the entity's values. Sex "1" checks man and "2" checks woman; any other code leaves both
		// radios as they were.
		uIdEt.setText(StringUtil.int2String(entity.getId()));
		uHeaithIDEt.setText(entity.getHealthCard());
		uLoginNameEt.setText(entity.getLoginName());
		uNameEt.setText(entity.getRealName());
		String sex=entity.getSex();
		if(sex.equals("1")){
			uSexManRb.setChecked(true);
		}else if(sex.equals("2")){
			uSexWomanRb.setChecked(true);
		}
		String birthday = entity.getBirthday();
		//按yyyy-MM-dd格式拆分显示到ui上去
		if(birthday!=null && !birthday.equals("")){
			// Assumes yyyy-MM-dd, so "1990-05-07" shows as "1990", "05" and "07"; the padded month
			// and day survive into the next submit.
			birthdayYearTv.setText(birthday.substring(0,4));
			birthdayMonthTv.setText(birthday.substring(5,7));
			birthdayDayTv.setText(birthday.substring(8,10));
		}else{
			birthdayYearTv.setText("");
			birthdayMonthTv.setText("");
			birthdayDayTv.setText("");
		}
		// Marriage codes are 1 single, 2 divorced and 3 married; submitUpdate sends back the same
		// mapping.
		String marry=entity.getMaritalStatus();
		if(marry.equals("1")){
			uSingleRb.setChecked(true);
		}else if(marry.equals("2")){
			uDivorcedRb.setChecked(true);
		}else if(marry.equals("3")){
			uMarriedRb.setChecked(true);
		}
		
		// Reads the type list cached by the handler. If the profile answer arrives before the
		// types answer, this reads what an earlier run stored, possibly an empty list.
		List<Map<String, String>> cTypes = loadCredentialsTypeFromLocal();
		String TypeID =entity.getCredentialsTypeId();
		// One slot more than the types, because index 0 holds the prompt text.
		String[] items = new String[cTypes.size()+1];
		// With a type id present, slot 0 shows the plain hint. Without one, it shows the title
		// saved by the last successful submit, or the hint if none was saved.
		if(cTypes != null && TypeID!=null){
			items[0] = getResources().getString(R.string.user_papers_type_hint);
		}else{
			items[0] = sp.getString("spinner", getResources().getString(R.string.user_papers_type_hint));
		}
		for(int i=0;i<cTypes.size();i++){
			items[i+1] = cTypes.get(i).get("title");
		}
		//证件类型
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this,R.layout.my_spinner_item,items);	
		adapterType.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		papersTypeChoice.setAdapter(adapterType);
		
		
		// Selection is i+1 because of the prompt in slot 0; with no matching id the spinner stays
		// on slot 0.
		for(int i=0;i<cTypes.size();i++){  //赋值
	        if(TypeID !=null && TypeID.equals(cTypes.get(i).get("id"))){
	        	papersTypeChoice.setSelection(i+1);
	        	break;
	        }
		}
		
		uPapersNumEt.setText(entity.getCredentialsNumber());
		uPhoneNumTV.setText(entity.getPhone());
		uKinsfolkNameEt.setText(entity.getRelativeName());
		uKinsfolkPhoneEt.setText(entity.getRelativePhone());
		uEmailEt.setText(entity.getEmail());
		uRegisterDateEt.setText(entity.getRegisterDate());
		
		uHeightEt.setText(entity.getHeight());
		uWeightEt.setText(entity.getWeight());
		
		//血型
		String[] bType = getResources().getStringArray(R.array.user_bloodtype);
		//若不设值，默认转为bType[0],显然这个与bloodtype变量的初始设置可能不一致，另外，此后判断bloodtype是否存在于bType中为假，因此不赋值，直接使用""
		bType[0] = "";    //原来bType[0]为"选择血型"
		// Compares the stored blood type against each resource entry. With slot 0 blanked, an
		// empty stored value selects slot 0, and an unknown value leaves the selection unchanged.
		for(int i=0;i<bType.length;i++){
			if(bType[i].equals(entity.getBloodType())){  //保存数据库中的血型
				uBloodTypeTV.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * 提交数据
	 */
	private void submitUpdate(){
		// Checks run in screen order, and the first failure focuses its field, shows a toast and
		// returns, so nothing is sent. Login name and password travel with every update because
		// the server call takes no other credentials.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", user.getName());
		params.put("password", user.getPwd());
		
		// An empty health card is sent as "". Otherwise it must pass MatchUtil.isHeaithID before
		// it is added.
		String archive_health_card = uHeaithIDEt.getText().toString();
		if(!archive_health_card.equals("")){
			if(!MatchUtil.isHeaithID(archive_health_card)){
				HintToast.makeText(PersonActivity.this, "保健证号格式有误，英文或数字，5-20个字符", false).show();
				return ;
			}
			else{
				params.put("healthCard",uHeaithIDEt.getText().toString());
			}
		}
		else{
			params.put("healthCard","");
		}
		
		// Accepts word characters, CJK ideographs U+4E00 to U+9FA5, '_' and '-'. At least two
		// characters are required, so a single character fails.
		String regex_mac="^[0\u20149a-zA-Z_\\w\\u4e00-\\u9fa5\\-]{2,}$";
		Pattern p1 = Pattern.compile(regex_mac);
		Matcher m1 = p1.matcher(uNameEt.getText().toString());		
		if(!m1.matches()){
			uNameEt.requestFocus();
			HintToast.makeText(PersonActivity.this, "姓名应由汉字、字母、数字、下划线，2-20个字符组成", false).show();
			return ;
		}
		else{
			params.put("realName", uNameEt.getText().toString());
		}
		if(uSexManRb.isChecked()){
			params.put("sex", "1");
		}else if(uSexWomanRb.isChecked()){
			params.put("sex", "2");
		}else{
			params.put("sex", "0");
		}
		
		// Height allows at most one decimal digit. The substring from the dot includes the dot, so
		// "170.55" gives ".55" of length 3 and is rejected, while "170.5" gives ".5" and passes.
		String archive_height_to_format = uHeightEt.getText().toString().trim();
		String sh = "";
		if(archive_height_to_format.contains(".")){
			sh = archive_height_to_format.substring(archive_height_to_format.indexOf("."));
		}
		if(".".equals(archive_height_to_format) || sh.length()>2){
			uHeightEt.requestFocus();
			HintToast.makeText(PersonActivity.this,
					getResources().getString(R.string.archive_height) + getResources().getString(R.string.archive_wrong_size),
					false).show();
			return;
		}

		Float archive_height;
		String height = "";
		if("".equals(archive_height_to_format) || ".".equals(archive_height_to_format)){
			height ="";
		}else{
			archive_height = Float.parseFloat(archive_height_to_format);
			// Rounds to one decimal and always prints one: "170" becomes 1700/10.0, sent as
			// "170.0"; "170.5" stays "170.5". The result, not the raw text, goes to
			// MatchUtil.isHeight.
			height = String.valueOf((Math.round(archive_height*10))/10.0);
			if(!MatchUtil.isHeight(height)){
				uHeightEt.requestFocus();
				HintToast.makeText(PersonActivity.this,
						getResources().getString(R.string.archive_height) + getResources().getString(R.string.archive_wrong_format),
						false).show();
				return ;
			}
		}
		params.put("height",height);
		
		// Weight goes through the same one-decimal limit and rounding as height, for example "65"
		// is sent as "65.0".
		String archive_weight_to_format = uWeightEt.getText().toString().trim();
		String sw = "";
		if(archive_weight_to_format.contains(".")){
			sw = archive_weight_to_format.substring(archive_weight_to_format.indexOf("."));
		}
		if(".".equals(archive_weight_to_format) || sw.length()>2){
			uWeightEt.requestFocus();
			HintToast.makeText(PersonActivity.this,
					getResources().getString(R.string.archive_weight) + getResources().getString(R.string.archive_wrong_size),
					false).show();
			return;
		}
		Float archive_weight;
		String weight = "";
		if("".equals(archive_weight_to_format)){
			weight ="";
		}else{
			archive_weight = Float.parseFloat(archive_weight_to_format);
			weight = String.valueOf((Math.round(archive_weight*10))/10.0);
			if(!MatchUtil.isWeight(weight)){
				uWeightEt.requestFocus();
				HintToast.makeText(PersonActivity.this,
						getResources().getString(R.string.archive_weight) + getResources().getString(R.string.archive_wrong_format),
						false).show();
				return ;
			}			
		}
		
		params.put("weight",weight);
		// The choose_bloodtype prompt string means no choice, so it is sent as "". Any other entry
		// is sent as its displayed text.
		String bType1 = getString(R.string.choose_bloodtype);
		if(uBloodTypeTV.getSelectedItem().equals(bType1)){
			params.put("bloodType", "");
		}
		else{
			String boType = uBloodTypeTV.getSelectedItem().toString();	
			params.put("bloodType", boType);
		}
		// These locals hide the year, month and day fields, so the date picker state is not read
		// here; the visible texts are the source.
		String year = birthdayYearTv.getText().toString().trim();	//yyyy
		String month = birthdayMonthTv.getText().toString().trim();	//mm
		String day = birthdayDayTv.getText().toString().trim();		//dd
		
		Calendar c = Calendar.getInstance();
		// Either all three parts are empty or all are filled; a partly filled date is rejected.
		if(year.equals("") && month.equals("") && day.equals("")){
			//都是空的，有效
		}else if(!year.equals("") && !month.equals("") && !day.equals("")){
			//都不是空的，有效
		}else{
			HintToast.makeText(
					this,
					getResources().getString(R.string.user_birthday).replace("：", "")
							+ getResources().getString(R.string.archive_wrong_format),
					false).show();
			
			return ;
		}
		// Rejects a birthday later than today. Calendar.MONTH is zero-based, hence the +1. For
		// example, a date in the current year with a month one past today's is refused, and the
		// day is compared only when year and month both equal today's.
		if(!year.equals("") && (Integer.parseInt(year) > c.get(Calendar.YEAR)
				|| Integer.parseInt(year) == c.get(Calendar.YEAR) &&  Integer.parseInt(month) > c.get(Calendar.MONTH) + 1
				|| Integer.parseInt(year) == c.get(Calendar.YEAR) && Integer.parseInt(month) == c.get(Calendar.MONTH) + 1 && Integer.parseInt(day) > c.get(Calendar.DATE))){
			//出生时间晚于当前
			HintToast.makeText(this, getResources().getString(R.string.archive_birth_surpass_current), false).show();
			return;
		}
		
		// Joined without padding, so a loaded date goes as "1990-05-07" and a picked one as
		// "1990-5-7"; an empty date goes as "--".
		params.put("birthday", year+"-"+month+"-"+day);
		// No checked radio is sent as "0", the same fallback used for sex.
		if(uSingleRb.isChecked()){
			params.put("maritalStatus", "1");
		}else if(uMarriedRb.isChecked()){
			params.put("maritalStatus", "3");
		}else if(uDivorcedRb.isChecked()){
			params.put("maritalStatus", "2");
		}else{
			params.put("maritalStatus", "0");
		}
		
		// The title shown is mapped back to its id through the cache. A hint selection adds no
		// credentialsTypeId at all, and if two titles match, the last one wins since the loop does
		// not break.
		if(papersTypeChoice.getSelectedItem()!=null &&(!papersTypeChoice.getSelectedItem().toString().equals(getResources().getString(R.string.user_papers_type_hint)))){
			List<Map<String, String>> cTypes = loadCredentialsTypeFromLocal();
			for(Map<String, String> cType : cTypes){
				if(cType.get("title").equals(papersTypeChoice.getSelectedItem().toString())){
					params.put("credentialsTypeId", cType.get("id"));
				}
			}
		} 
		
		// Unlike most fields, the credentials number is always run through
		// MatchUtil.isCredentialNumber, even when empty.
		String archive_credential_number = uPapersNumEt.getText().toString().trim(); //证件号码
		if (!MatchUtil.isCredentialNumber(archive_credential_number)) {
			uPapersNumEt.requestFocus();
			HintToast.makeText(
					this,
					getResources().getString(R.string.user_papers_num)
							+ getResources().getString(R.string.archive_wrong_format),
					false).show();
			return;
		} 
		else {
			params.put("credentialsNumber",archive_credential_number);
		}
		
		// The phone view is read-only here and changed only through ModifyPhoneActivity. An empty
		// value is allowed; otherwise it must pass isMobilePhone.
		String archive_phone_to_format = uPhoneNumTV.getText().toString().trim();   //电话号码
		if (!archive_phone_to_format.equals("") && !MatchUtil.isMobilePhone(archive_phone_to_format)) {
			uPhoneNumTV.requestFocus();
			HintToast.makeText(
					this,
					getResources().getString(R.string.user_phone_num)
							+ getResources().getString(R.string.archive_wrong_format),
					false).show();
			return;
		} 
		else {
			params.put("phone", archive_phone_to_format);
		}
		
		// The check uses the untrimmed text, so an address with surrounding spaces is tested and
		// sent as typed.
		String email = uEmailEt.getText().toString();
		if(!email.equals("")){
			if(!MatchUtil.isEmail(email)){
				uEmailEt.requestFocus();
				HintToast.makeText(PersonActivity.this,
						getResources().getString(R.string.user_email)
								+ getResources().getString(R.string.archive_wrong_format),
						false).show();
				return ;
			}
			else{
				params.put("email", uEmailEt.getText().toString());
			}
		}
		else{
			params.put("email", "");
		}
		
		if(!"".equals(uKinsfolkNameEt.getText().toString())){
			// Same shape as the name rule, at least two word or CJK characters, checked on the
			// trimmed text.
			Pattern kinsfolkPa = Pattern.compile("^[0-9a-zA-Z_\\w\\u4e00-\\u9fa5\\-]{2,}$");
			Matcher kinsfolkMa = kinsfolkPa.matcher(uKinsfolkNameEt.getText().toString().trim());
			if(!kinsfolkMa.matches()){ //亲属姓名
				uKinsfolkNameEt.requestFocus();
				HintToast.makeText(PersonActivity.this, "亲属姓名应由汉字、字母、数字、下划线，2-20个字符组成", false).show();
				return ;
			}
			else{
				params.put("relativeName", uKinsfolkNameEt.getText().toString().trim());
			}
		}
		else{
			params.put("relativeName", "");
		}
		
		// An empty relative phone passes and is sent as "".
		String archive_relative_phone_to_format = uKinsfolkPhoneEt.getText().toString().trim();   //亲属电话
		if (!archive_relative_phone_to_format.equals("") && !MatchUtil.isMobilePhone(archive_relative_phone_to_format)) {
			uKinsfolkPhoneEt.requestFocus();
			HintToast.makeText(
					this,
					getResources().getString(R.string.user_kinsfolk_phone)
							+ getResources().getString(R.string.archive_wrong_format),
					false).show();
			return;
		} 
		else {
			params.put("relativePhone", archive_relative_phone_to_format);
		}
		
		/*验证通过，提交到服务器*/
		//注册时间
		params.put("registerDate", uRegisterDateEt.getText().toString());
		// Passing this activity as the context for the background call keeps it referenced until
		// the request returns.
		updateBaseInfo(PersonActivity.this, params);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are routed by view id, so every view registered with this listener in onCreate
		// needs a case here.
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		case R.id.submit_btn:
			submitUpdate();
			break;
		case R.id.birthday_choice: {
			// Opens on the last picked date, or on today before any pick; a birthday loaded from
			// the server does not move the start date.
			DatePickerDialog dialog = new DatePickerDialog(this,
					mOnDateSetListener, year, month, day);
			// The picker bounds need API 11 or later. Below that, any date can be chosen and only
			// the check in submitUpdate stops a future birthday.
			if (Build.VERSION.SDK_INT >= 11) {
				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getDatePicker().setMaxDate(
						new Date().getTime());
				// java.util.Date counts years from 1900, so this lower bound is 1 January 1950 in
				// local time.
				dialog.getDatePicker().setMinDate(
						new Date(50, 0, 1).getTime());
			}
			dialog.show();
		}
			break;
		case R.id.modify_user_phone:
			// The result comes back in onActivityResult, keyed by ACTION_MODIFY_PHONE.
			Intent i = new Intent(this, ModifyPhoneActivity.class);
			startActivityForResult(i, ACTION_MODIFY_PHONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载用户基本信息
	 */
	private void loadBaseInfo(final Context context,final String userName,final String passWord){
		//显示dialog
		loadDialog.show();
		// The network call runs off the UI thread. The answer map goes to the handler as msg.obj
		// under ACTION_RESPONSE_GET, and the handler dismisses loadDialog.
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> map = Archive.getBaseInfo(context, userName, passWord);
				Message msg = handler.obtainMessage();
				msg.what = ACTION_RESPONSE_GET;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 修改用户基本信息
	 */
	private void updateBaseInfo(final Context context,final Map<String, String> params){
		//显示dialog
		loadDialog.show();
		// Shows loadDialog, not submitDialog, for the update; the handler's ACTION_RESPONSE_UPDATE
		// case dismisses it.
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> map = Archive.updateBaseInfo(context, params);
				Message msg = handler.obtainMessage();
				msg.what = ACTION_RESPONSE_UPDATE;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Checks the radio button whose id matches checkedId; ids outside the two sex buttons are
	 * ignored.
	 */
	private class SexCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (R.id.user_sex_man == checkedId) {
				uSexManRb.setChecked(true);
			} else if (R.id.user_sex_woman == checkedId) {
				uSexWomanRb.setChecked(true);
			}
		}
		
	}
	
	/**
	 * Maps the checked id onto the matching marriage radio button; other ids are ignored.
	 */
	private class MarryCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(R.id.user_marital_single == checkedId){
				uSingleRb.setChecked(true);
			} else if(R.id.user_marital_married == checkedId){
				uMarriedRb.setChecked(true);
			} else if(R.id.user_marital_divorced == checkedId){
				uDivorcedRb.setChecked(true);
			}
		}
		
	}
	
	/**
	 * Created on the UI thread with the activity, so the background threads' messages are handled
	 * there and may touch views. Both answer maps must carry errorCode as text that parses as an
	 * int.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTION_RESPONSE_GET:
				loadDialog.dismiss();
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				int err_code = Integer.parseInt(String.valueOf(resultMap.get("errorCode")));
				String err_msg = String.valueOf(resultMap.get("errorMsg"));
				// errorCode 0 means success, -1 is a network failure and 101 means the login is
				// invalid; any other code shows the server's errorMsg.
				if(err_code==0){
					PersonEntity entity = (PersonEntity) resultMap.get("entity");
					reFreshUI(entity);
				}
				else if(-1==err_code){
					HintToast.makeText(PersonActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}
				else if(101 == err_code){
					//清除用户登录信息
					AccountManage.clearUser(PersonActivity.this);
					HintToast.makeText(PersonActivity.this,err_msg, false).show();
					Intent i = new Intent(ArchiveActivity.BROADCAST_ACTION_REFRESH_USER);
					sendBroadcast(i);
				}
				else{
					HintToast.makeText(PersonActivity.this,err_msg, false).show();
				}
				break;
			case ACTION_RESPONSE_UPDATE:
				loadDialog.dismiss();
				Map<String, Object> updateResultMap = (Map<String, Object>) msg.obj;
				int update_err_code = Integer.parseInt(String.valueOf(updateResultMap.get("errorCode")));
				String update_err_msg = String.valueOf(updateResultMap.get("errorMsg"));
				if(update_err_code == 0){
					HintToast.makeText(PersonActivity.this, MRescueApplication.mRes.getString(R.string.tip_submit_success), false).show();
					// Only after a successful update is the chosen type title stored under
					// "spinner", for reFreshUI to show when an entity has no type id.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("spinner", papersTypeChoice.getSelectedItem().toString());
					editor.commit();
				}
				else if(-1==update_err_code){
					HintToast.makeText(PersonActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}  
				else{
					HintToast.makeText(PersonActivity.this, new StringBuilder(MRescueApplication.mRes.getString(R.string.tip_submit_failure)).append(getResources().getString(R.string.archive_wrong_msg)).append(update_err_msg).toString(), false).show();
				}
				break;
					
			case MESSAGE_GET_CREDENTIAL_TYPES_SUCCESS:
				// This local sp opens the "credentialsType" file, not the activity's "Spinner"
				// one. The raw array text is wrapped as {types:...} so
				// loadCredentialsTypeFromLocal can parse it as one object.
				SharedPreferences sp = getSharedPreferences("credentialsType", 0);
				sp.edit().putString("types", "{types:"+msg.obj.toString()+"}").commit();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns a list of maps with "id" and "title" keys, never null. An empty cache makes the
	 * JSONObject constructor throw, so the result is an empty list. A parse error partway through
	 * keeps the entries already added.
	 */
	List<Map<String,String>> loadCredentialsTypeFromLocal(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SharedPreferences typesSp = getSharedPreferences("credentialsType", 0);
		String cTypesStr = typesSp.getString("types", "");
		Log.d("test", "from sp ----"+cTypesStr);
		try {
			
			JSONObject numObj = new JSONObject(cTypesStr);
			// The org.json parser accepts the unquoted types key written by the handler.
			JSONArray mArr = numObj.optJSONArray("types");
			if(mArr!=null){
				for(int i=0;i<mArr.length();i++){
					Map<String, String> map = new HashMap<String, String>();
					JSONObject cObj = mArr.optJSONObject(i);
					// Each element needs both "id" and "credentialsType"; getString throws when
					// one is missing, which ends the loop through the catch.
					map.put("id", cObj.getString("id"));
					map.put("title", cObj.getString("credentialsType"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
