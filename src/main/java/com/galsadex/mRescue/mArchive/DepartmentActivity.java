/*
 * Lists the departments of the hospital given by the cpcId extra and passes the user's doctor
 * choice back to the caller. onCreate binds an empty list to the adapter and starts a background
 * load, and the handler appends the fetched departments on the main thread. Tapping a department
 * opens DepartmentDoctorActivity for that id. When it returns RESULT_OK, the doctor id, doctor
 * name, cpcName and the tapped department's name become this activity's result and it finishes.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.reservation.DepartmentAdapter;
import com.galsadex.mRescue.reservation.DepartmentEntity;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {
    /**
     * Request code for the doctor list; onActivityResult forwards only results that come back
     * under it.
     */
    public static final int REQUEST_CODE_LIST_DOCTOR = 1;
    
    /**
     * Message code for the handler; it has the same value as the request code, but the two are
     * never compared with each other.
     */
    public static final int ACTION_RESPONSE_DEPARTMENT = 1;

    private ImageView backIV;

    private ListView mListView;

    private DepartmentAdapter mAdapter;

    /**
     * The adapter holds this same list, so it is filled in place and the adapter is notified
     * instead of being replaced.
     */
    private List<DepartmentEntity> mList = new ArrayList<DepartmentEntity>();

    private int cpcId;

    private String deptName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_department_archive);

        backIV = (ImageView) findViewById(R.id.title_back_img);
        backIV.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listview_department);
        mAdapter = new DepartmentAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // -1 when the caller passes no cpcId; the value goes to the department query unchanged.
        cpcId = getIntent().getIntExtra("cpcId", -1);
        departmentList(this, cpcId);
    }

    private void departmentList(final Context context, final int cpcId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list posts nothing, so the screen stays empty without a message.
                List<DepartmentEntity> localList = Hospital
                        .getDepartmentList(context, cpcId);
                if (localList != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = ACTION_RESPONSE_DEPARTMENT;
                    msg.obj = localList;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ACTION_RESPONSE_DEPARTMENT:
                // Appends rather than replaces. It runs on the main thread because the handler was
                // created there during construction.
                mList.addAll((List<DepartmentEntity>) msg.obj);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
        case R.id.title_home_img: // 返回首页
            mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
            break;
        case R.id.title_back_img: // 返回上层菜单
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept here because the doctor screen's result does not carry the department name;
        // onActivityResult adds it.
        deptName = mList.get(position).getName();
        Intent intent = new Intent(this, DepartmentDoctorActivity.class);
        intent.putExtra("departmentId", mList.get(position).getId());
        startActivityForResult(intent, REQUEST_CODE_LIST_DOCTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the doctor screen with back, keeps this list open.
        if (REQUEST_CODE_LIST_DOCTOR == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent();
            Log.d("test", "deptdoctid:" + data.getStringExtra("doctorId"));
            intent.putExtra("doctorId", data.getStringExtra("doctorId"));
            intent.putExtra("doctorName", data.getStringExtra("doctorName"));
            intent.putExtra("deptName", deptName);
            intent.putExtra("cpcName", data.getStringExtra("cpcName"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
