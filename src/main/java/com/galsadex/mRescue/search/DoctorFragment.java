/*
 * Searches doctors by name and shows the results page by page. Commands arrive as broadcasts
 * registered in onCreateView: the "doctor" action carries the search text and fromTag, checks the
 * text and starts a refresh, while "doctor_result" reruns the current search. Each request runs a
 * NetDoctorTask on the application's thread pool; the task calls Doctor.getDoctorListByDoctorName
 * with the stored user's credentials, searchTag and pageNo, then posts the result map to handler.
 * The handler replaces or extends mList, which the adapter shares, and advances pageNo while the
 * server reports more pages.
 */
package com.galsadex.mRescue.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galsadex.mRescue.MRescueApplication;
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
import java.util.regex.Pattern;

/**
 * Description: 搜索医生Fragment<br>
 */
public class DoctorFragment extends Fragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /**
     * Message codes, also used as the NetDoctorTask type: LOAD appends a page, REFRESH replaces
     * the list.
     */
    private final int ACTION_DOCTOR_NET_LOAD = 1;
    private final int ACTION_DOCTOR_NET_REFRESH = 2;

    private XListView mListView;
    private DoctorAdapter mAdapter;
    /**
     * Shared by reference with DoctorAdapter; it must be changed in place, never reassigned.
     */
    private List<DoctorEntity> mList = new ArrayList<DoctorEntity>();
    private String searchTag;
    private String fromTag;
    private MProgressDialog loadDialog;
    /**
     * The page number the next request will fetch; it is reset to 1 on refresh and increases only
     * when a successful reply has hasMore "1".
     */
    private int pageNo = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive after the fragment is detached or its view is destroyed,
            // since the pool thread can still post after onDestroyView.
            if (getActivity() == null || getView() == null) return;
            @SuppressWarnings("unchecked")
            Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
            // The map is read by key: errorCode as an Integer, hasMore as a String and doctorList.
            // A code of 0 means success and -1 means a network error; any other code only ends the
            // loading indicators.
            int errorCode = (Integer) doctorMap.get("errorCode");
            String hasMore = (String) doctorMap.get("hasMore");
            @SuppressWarnings("unchecked")
            List<DoctorEntity> doctorList = (List<DoctorEntity>) doctorMap.get("doctorList");
            // The dialog and the pull indicators are stopped before branching, so they end
            // whatever the outcome.
            loadDialog.dismiss();
            mListView.stopRefresh();
            mListView.stopLoadMore();
            if (errorCode == 0) {
                mListView.setVisibility(View.VISIBLE);
                // Example: a refresh requests page 1; a reply with "1" moves pageNo to 2 and shows
                // the footer, so load-more then asks for page 2; a reply with "0" turns load-more
                // off. Any other value leaves both unchanged.
                if (hasMore.equals("1")) {
                    pageNo++;
                    mListView.setPullLoadEnable(true);
                    mListView.addFoot();
                } else if (hasMore.equals("0")) {
                    mListView.setPullLoadEnable(false);
                    mListView.removeFoot();
                }
                // A successful reply with no doctors hides the footer and shows a no-match hint,
                // and the list is left as it was.
                if (doctorList != null && doctorList.size() > 0) {
                    if (msg.what == ACTION_DOCTOR_NET_LOAD) {
                        mList.addAll(doctorList);
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.what == ACTION_DOCTOR_NET_REFRESH) {
                        // On refresh the old results are cleared before the new page is added, so
                        // no stale rows remain.
                        mList.clear();
                        mList.addAll(doctorList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mListView.removeFoot();
                    HintToast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.no_doctor_hit), false).show();
                }
            } else if (-1 == errorCode) {
                HintToast.makeText(getActivity(),
                        MRescueApplication.mRes.getString(R.string.code_network_error),
                        false).show();
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroyView, so the receiver is
        // registered exactly once for each view created.
        registerReceiver();
        View view = inflater.inflate(R.layout.fragment_doctor_search, container,
                false);
        mListView = (XListView) view.findViewById(R.id.listview_doctor);
        // Pull-to-refresh is enabled from the start; load-more stays off until a reply reports
        // more pages.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setRefreshTime();
        mListView.setXListViewListener(this, 1);
        mListView.setOnItemClickListener(this);
        mAdapter = new DoctorAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        mListView.removeFoot();
        loadDialog = new MProgressDialog(getActivity(),
                MRescueApplication.mRes.getString(R.string.load_dialog));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets paging and removes every pending result message, so a later view starts again
        // from page 1.
        pageNo = 1;
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * 动态注册广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galsadex.mRescue.search.doctor");
        filter.addAction("com.galsadex.mRescue.search.doctor_result");
        getActivity().registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.galsadex.mRescue.search.doctor".equals(intent.getAction())) {
                // The search text is trimmed before validation and use.
                searchTag = intent.getStringExtra("searchContent").trim();
                fromTag = intent.getStringExtra("fromTag");
                // "aid" turns the adapter flag on and "reservation" turns it off; any other tag
                // leaves it unchanged.
                if (fromTag.equals("aid")) {
                    mAdapter.setShowPhone(true);
                } else if (fromTag.equals("reservation")) {
                    mAdapter.setShowPhone(false);
                }
                // The old results are cleared right away, so they disappear even when the new text
                // is rejected.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                // Accepts only word characters (letters, digits, underscore), CJK ideographs from
                // U+4E00 to U+9FA5, and hyphens; "abc-12" passes, while "abc 12" fails because of
                // the space.
                Pattern pattern = Pattern.compile("^[\\w\\u4e00-\\u9fa5\\-]*$");
                if (pattern.matcher(searchTag).matches()) {
                    pageNo = 1;
                    reFreshDoctorList();
                } else {
                    HintToast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.search_tag_error), false).show();
                }

            } else if ("com.galsadex.mRescue.search.doctor_result"
                    .equals(intent.getAction())) {
                // Reruns the stored searchTag from page 1 with the loading dialog shown.
                loadDialog.show();
                reFreshDoctorList();
            }
        }
    };

    @Override
    public void onRefresh(int id) {
        // Pull-to-refresh reloads from page 1, replacing the list.
        reFreshDoctorList();
    }

    @Override
    public void onLoadMore(int id) {
        // Load-more requests the current pageNo, which the handler has already advanced past the
        // last page shown; no dialog is shown.
        loadDoctorList();
    }

    /**
     * 刷新数据
     */
    private void reFreshDoctorList() {
        // pageNo is reset before submission, but the task reads it only when it runs on the pool
        // thread.
        pageNo = 1;
        loadDialog.show();
        MRescueApplication.getThreadPool().submit(new NetDoctorTask(ACTION_DOCTOR_NET_REFRESH));
    }

    /**
     * 加载数据
     */
    private void loadDoctorList() {
        MRescueApplication.getThreadPool().submit(new NetDoctorTask(ACTION_DOCTOR_NET_LOAD));
    }

    // 访问网络获取医生信息
    class NetDoctorTask implements Runnable {
        int taskType;

        public NetDoctorTask(int taskType) {
            this.taskType = taskType;
        }

        public void run() {
            User user = AccountManage.getUser(getActivity());
            Map<String, Object> doctorMap = Doctor
                    .getDoctorListByDoctorName(getActivity(), user.getName(),
                            user.getPwd(), searchTag, pageNo);
            // obtainMessage returns a cleared message already targeted at handler, so sendMessage
            // delivers it to handleMessage.
            Message msg = handler.obtainMessage();
            // A type other than the two constants leaves what at 0; the handler then neither
            // appends nor replaces, though it still updates paging.
            if (taskType == ACTION_DOCTOR_NET_LOAD) {
                msg.what = ACTION_DOCTOR_NET_LOAD;
            } else if (taskType == ACTION_DOCTOR_NET_REFRESH) {
                msg.what = ACTION_DOCTOR_NET_REFRESH;
            }
            msg.obj = doctorMap;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
        // Row positions are offset by one from mList indexes, so one is subtracted before the
        // entity is read.
        intent.putExtra("dEntity", mList.get(position - 1));
        // Started through the host activity, so the result returns to that activity with
        // SearchActivity.CODE_REQUEST_DOCTOR; the transition set right after the start animates
        // the switch.
        getActivity().startActivityForResult(intent,
                SearchActivity.CODE_REQUEST_DOCTOR);
        getActivity().overridePendingTransition(R.anim.move_next_in,
                R.anim.move_next_out);
    }
}
