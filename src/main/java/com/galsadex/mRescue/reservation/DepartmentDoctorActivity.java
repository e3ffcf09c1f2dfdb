/*
 * Lists one department's doctors page by page, with XListView pull-to-refresh and load-more, and
 * opens DoctorDetailActivity for a tapped doctor. onCreate reads departmentId and the current
 * user, then loadDoctors requests the first page. Every fetch goes through loadDoctorList, which
 * calls Doctor.getDoctorListByDepartmentName on a new thread using the shared pageNo field. The
 * result map is posted to handler tagged LOAD (append) or REFRESH (replace). handler reads
 * errorCode, hasMore and doctorList, advances pageNo when more pages exist, and updates mList and
 * the list footer.
 */
package com.galsadex.mRescue.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.DoctorDetailActivity;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepartmentDoctorActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener
{
	/**
	 * 医生列表加载
	 */
	private final int ACTION_DEPARTMENT_DOCTOR_LOAD=1;
	/**
	 * These what values tell handler whether to append the new page to mList (LOAD) or replace
	 * mList with it (REFRESH).
	 */
	private final int ACTION_DEPARTMENT_DOCTOR_REFRESH=2;
	/**
	 * 请求医生详情页
	 */
	private final int  CODE_REQUEST_DOCTOR_DETAIL=110;
	/**
	 * 标题
	 * 返回按钮
	 * 主页按钮
	 */
    private ImageView backIV,homeIV;
    
    /**
     * 列表
     * 医生列表适配器
     */
    private XListView mListView;
    private DepartmentDoctorAdapter mAdapter;
    /**
     * Shared with the adapter by reference. Adapter row i is mList item i.
     */
    private List<DoctorEntity> mList=new ArrayList<DoctorEntity>();
    /**
     * 操作显示进度条
     */
    private MProgressDialog loadDialog;
    /**
     * 科室ID
     */
    private int departmentId;
	/**
     * 分页
     */
    private int pageNo=1;
    /**
     * 当前用户
     */
    private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面title
		setContentView(R.layout.activity_department_doctor);
		
		/**
		 * 控件初始化
		 */
		backIV=(ImageView)findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		homeIV=(ImageView)findViewById(R.id.title_home_img);
		homeIV.setOnClickListener(this);
		mListView=(XListView)findViewById(R.id.listview_department_doctor);
		//初始化XListView的设置
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		// The onRefresh and onLoadMore callbacks below ignore the id argument they receive.
		mListView.setXListViewListener(this,1);
		mAdapter=new DepartmentDoctorAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	
		// 0 is used when the Intent has no departmentId extra.
		departmentId=getIntent().getIntExtra("departmentId", 0);
		loadDialog=new MProgressDialog(this, getResources().getString(R.string.load_dialog));
		// user must not be null, because every request reads its name and password.
		user= AccountManage.getUser(this);
		// First request: pageNo is still 1, and the reply arrives as a LOAD message that appends
		// to the empty list.
		loadDoctors();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 来自详情页的刷新
		 */
		if(CODE_REQUEST_DOCTOR_DETAIL==requestCode&&resultCode==DoctorDetailActivity.ADD_DOCTOR_SUCCEED_CODE){
			// Reloads from page 1 only when the detail screen reports that a doctor was added, so
			// the list shows the change.
			refreshDoctors();
		}
	}
	
	@Override
	public void onRefresh(int id)
	{
		/**
		 * 下拉刷新
		 */
		refreshDoctors();
	}

	@Override
	public void onLoadMore(int id)
	{
		/**
		 * 加载
		 */
		loadDoctors();
	}
	
	/**
     * 刷新列表
     */
    private void refreshDoctors()
    {
        // Reset before the request so the thread fetches page 1. If the reply says hasMore is "1",
        // handler then moves pageNo to 2.
        pageNo = 1;
        loadDoctorList(this, ACTION_DEPARTMENT_DOCTOR_REFRESH,user.getName(),user.getPwd(),departmentId);
    }
    
	/**
     * 加载数据
     */
    private void loadDoctors()
    {
        // Uses pageNo as handler last left it, which already points to the next page. Example:
        // after page 1 returns hasMore "1", this requests page 2.
        loadDoctorList(this, ACTION_DEPARTMENT_DOCTOR_LOAD,user.getName(),user.getPwd(),departmentId);
    }
    
    /**
     * 请求医生列表
     * @param context
     * @param type
     * @param userName
     * @param userPwd
     * @param departmentId
     */
    private void loadDoctorList(final Context context, final int type,
            final String userName, final String userPwd,final int departmentId)
    {
        // Each request shows the dialog. handler dismisses it and stops both XListView indicators
        // on every reply.
        loadDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // pageNo is read here on the background thread when the call runs, not when
                // loadDoctorList was called. type only decides msg.what.
                Map<String, Object> doctorMap = Doctor.getDoctorListByDepartmentName(context,
                		userName, userPwd,departmentId,
                        pageNo);
                Message msg = handler.obtainMessage();
                if (ACTION_DEPARTMENT_DOCTOR_LOAD == type)
                {
                    msg.what = ACTION_DEPARTMENT_DOCTOR_LOAD;
                }
                else if (ACTION_DEPARTMENT_DOCTOR_REFRESH == type)
                {
                    msg.what = ACTION_DEPARTMENT_DOCTOR_REFRESH;
                }
                msg.obj = doctorMap;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 医生列表加载完成
     * 通过Handler发布消息到UI线程进行操作
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The map must carry errorCode as an Integer, because it is unboxed on every reply
            // before any branch is taken.
            Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
            int errorCode = (Integer) doctorMap.get("errorCode");
            String hasMore = (String) doctorMap.get("hasMore");
            List<DoctorEntity> dList = (List<DoctorEntity>) doctorMap.get("doctorList");
            // The indicators are stopped before branching so they clear on success, on error and
            // on empty pages alike.
            loadDialog.dismiss();
            mListView.stopRefresh();
            mListView.stopLoadMore();
            if (0 == errorCode)
            {
                // "1" means another page exists: pageNo advances for the next onLoadMore and the
                // footer stays enabled. "0" disables load-more and removes the footer.
                if (hasMore.equals("1"))// 用于判断尾部ListView的显示
                {
                    pageNo++;
                    mListView.addFoot();
                    mListView.setPullLoadEnable(true);
                }
                else if (hasMore.equals("0"))
                {
                    mListView.setPullLoadEnable(false);
                    mListView.removeFoot();
                }
                
                // An empty or missing list leaves mList unchanged and removes the footer, even if
                // hasMore was "1" and pageNo was already advanced.
                if (dList != null && dList.size() > 0)
                {
                    switch (msg.what)
                    {
                        case ACTION_DEPARTMENT_DOCTOR_LOAD:
                        {
                            // 加载更多时 在原列表的数据源基础上增添
                            mList.addAll(dList);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                        // The old rows are cleared only when the refreshed page is non-empty, so
                        // an empty refresh keeps the previous rows.
                        case ACTION_DEPARTMENT_DOCTOR_REFRESH:
                        {
                        	// 刷新时清空原数据源 再加入新获取到的数据
                            mList.clear();
                            mList.addAll(dList);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                        default:
                            break;
                    }
                }
                else
                {
                	mListView.removeFoot();
                }
            }
            else if (-1 == errorCode)
            {
            	// Only -1 is reported, as a network error toast. Any other non-zero code just
            	// closes the indicators.
            	HintToast.makeText(DepartmentDoctorActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
            }
        }
    };
    
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
            // 主页
            case R.id.title_home_img:
            {
                // Opens MainActivity and finishes this screen so it does not remain behind the
                // home screen.
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                finish();
                break;
            }
            
            // 左上角返回
            case R.id.title_back_img:
            {
                finish();
                break;
            }
            default:
                break;
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		/**
		 * ListView添加了headerView 所以该position-1
		 */
		Intent intent=new Intent(this,DoctorDetailActivity.class);
		// The DoctorEntity itself is sent as the dEntity extra, so it must be Serializable or
		// Parcelable. The request code lets onActivityResult recognise the reply.
		intent.putExtra("dEntity", mList.get(position-1));
		startActivityForResult(intent, CODE_REQUEST_DOCTOR_DETAIL);
	}
}
