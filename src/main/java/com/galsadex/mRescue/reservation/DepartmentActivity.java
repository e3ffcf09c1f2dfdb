/*
 * Shows the departments that Hospital.getDepartmentList returns for the cpcId in the starting
 * Intent, and opens DepartmentDoctorActivity for the tapped department. onCreate wires the views
 * and hands mList to the adapter, then departmentList fetches on a background thread. The result
 * comes back as an ACTION_DEPARTMENT_LOAD message to handler on the main thread, which appends to
 * mList and calls notifyDataSetChanged. mList is only changed in place, never reassigned.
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
import android.widget.ListView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * 科室列表加载
	 */
	public static final int ACTION_DEPARTMENT_LOAD=1;
	/**
	 * 标题
	 * 返回按钮
	 * 主页按钮
	 */
    private ImageView backIV,homeIV;
    
    /**
     * 列表
     * 科室列表适配器
     */
    private ListView mListView;
    private DepartmentAdapter mAdapter;
    /**
     * Backing list given to the adapter at creation. It starts empty, handler appends to it, and
     * onItemClick reads department ids from it by position.
     */
    private List<DepartmentEntity> mList=new ArrayList<DepartmentEntity>();
    /**
     * 操作显示进度条
     */
    private MProgressDialog loadDialog;
    /**
     * cpcId
     */
    private int cpcId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面title
		setContentView(R.layout.activity_department);
		
		/**
		 * 控件初始化
		 */
		backIV=(ImageView)findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		homeIV=(ImageView)findViewById(R.id.title_home_img);
		homeIV.setOnClickListener(this);
		mListView=(ListView)findViewById(R.id.listview_department);
		mAdapter=new DepartmentAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadDialog=new MProgressDialog(this, getResources().getString(R.string.load_dialog));
		
		// -1 is used when the Intent carries no cpcId, and it is still passed to the request
		// unchanged.
		cpcId=getIntent().getIntExtra("cpcId", -1);
		departmentList(this, cpcId);
	}
	
	/**
	 * 请求科室列表
	 * @param context
	 * @param cpcId
	 */
	private void departmentList(final Context context,final int cpcId){
		// The dialog is shown on the UI thread here and dismissed in handler for every reply,
		// including a null list.
		loadDialog.show();
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// This network call blocks, so it runs off the main thread. Its result goes back
				// through handler so that no view is touched from this thread.
				List<DepartmentEntity>dList=Hospital.getDepartmentList(context, cpcId);
				Message msg=handler.obtainMessage();
				msg.what=ACTION_DEPARTMENT_LOAD;
				msg.obj=dList;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 科室列表加载完成
	 * 通过Handler发布消息到UI线程进行操作
	 */
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ACTION_DEPARTMENT_LOAD:
                {
                	// The dialog is dismissed before the null check, so a failed load still closes
                	// it and leaves the list as it was.
                	loadDialog.dismiss();
                	List<DepartmentEntity>dList=(List<DepartmentEntity>)msg.obj;
                	if (dList != null)
                	{
                		//加载完成
                		mList.addAll(dList);
                		//数据适配器通知刷新
                		mAdapter.notifyDataSetChanged();
                	}
                	break;
                }
                default:
                    break;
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
                // Starts MainActivity and finishes this screen so it does not stay on the back
                // stack behind the home screen.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// This ListView has no header, so position indexes mList directly. The id travels as the
		// departmentId extra, which DepartmentDoctorActivity reads with a default of 0.
		Intent intent=new Intent(this,DepartmentDoctorActivity.class);
		//传递当前科室ID
		intent.putExtra("departmentId", mList.get(position).getId());
		startActivity(intent);
	}
}
