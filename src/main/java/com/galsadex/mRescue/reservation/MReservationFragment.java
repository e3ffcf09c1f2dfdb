/*
 * Shows the logged-in user's reservations for one selected state in a pull-to-refresh list.
 * Fetches run on the application thread pool, and their results come back as maps through a
 * Handler that updates the views and the shared list. Background fetches read the shared pageNo
 * when they run. Each reply is tagged with the state it asked for, so the handler can drop replies
 * for a state the user has left; it then advances pageNo when more pages exist and appends or
 * replaces rows. Switching state resets the page and clears the list, and so do pull-down refresh
 * and the reservation-success broadcast. Without a login the list is hidden behind a login prompt,
 * and a successful return from LoginActivity starts the first load.
 */
package com.galsadex.mRescue.reservation;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.net.Reservation;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own login button, the list's pull gestures and the hosting activity's state
 * changes; the adapter is given this fragment so its rows can call cancelReservation.
 */
public class MReservationFragment extends Fragment implements View.OnClickListener,
                AdapterView.OnItemClickListener, XListView.IXListViewListener
                ,ReservationActivity.OnReservationStateChangeListener{

    /**
     * REQUEST and CANCLE are Message.what codes. NET_LOAD and NET_REFRESH tell the handler whether
     * to append or replace rows, carried in arg1 and arg2 respectively.
     */
    private final int ACTION_RESERVATION_REQUEST = 1;
    private final int ACTION_RESERVATION_NET_LOAD = 2;
    private final int ACTION_RESERVATION_NET_REFRESH = 3;
    private final int ACTION_RESERVATION_CANCLE = 4;

    /**
     * Matched in onActivityResult to recognise the return from LoginActivity.
     */
    private final int CODE_REQUEST_LOGIN = 100;

    private MReservationAdapter mAdapter;
    private MProgressDialog loadDialog;
    private XListView mListView;
    private ProgressBar proBar;
    private TextView noResHint;
    /**
     * The adapter wraps this same list object, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<MyReservationEntity> mList;

    // 当前的状态类型 1。 已提交 2。 已受理，3.已取消，4. 已关闭
    private int currentStateType = 1;
    // 请求的页码，默认第一页
    private int pageNo = 1;
    // 被点击要取消的预约项位置
    private int canclePosition;

    // 需要登录
    private LinearLayout loginView;
    private Button loginbtn;

    /**
     * The list is created with the fragment rather than its view, so each adapter built in
     * onCreateView wraps the same entries.
     */
    public MReservationFragment() {
        mList = new ArrayList<MyReservationEntity>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered once per view and unregistered in onDestroyView, keeping the two calls paired
        // across view recreation.
        registerReceiver();
        View rootView = inflater.inflate(R.layout.fragment_mreservation_reservation, container, false);

        // 登录相关
        loginView = (LinearLayout) rootView.findViewById(R.id.login_layout);
        loginbtn = (Button)rootView.findViewById(R.id.login_btn);
        loginbtn.setOnClickListener(this);

        // 加载过程和无预约信息的显示
        proBar = (ProgressBar)rootView.findViewById(R.id.reservation_probar);
        noResHint = (TextView)rootView.findViewById(R.id.reservation_hint);

        mListView = (XListView)rootView.findViewById(R.id.xlv_myReservation);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setRefreshTime();
        mListView.setXListViewListener(this, 1);

        mAdapter = new MReservationAdapter(getActivity(),mList,this);
        mListView.setAdapter(mAdapter);
        // The footer stays hidden until a reply with hasMore "1" adds it back.
        mListView.removeFoot();
        loadDialog = new MProgressDialog(getActivity(), getResources().getString(R.string.load_dialog));

        // A first load appends to mList; if the user is not logged in, loadReservationList shows
        // the login prompt instead of fetching.
        loadReservationList(ACTION_RESERVATION_NET_LOAD, currentStateType);
        return rootView;
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galsadex.mRescue.reservation.success");
        getActivity().registerReceiver(ReservationReceiver,filter);
    }

    /**
     * A refresh resets pageNo to 1 and marks its message with arg2, so the handler replaces the
     * list rather than appending to it.
     */
    private BroadcastReceiver ReservationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.galsadex.mRescue.reservation.success".equals(intent.getAction())){
                // 预约成功后就刷新列表
                refreshReservationList(ACTION_RESERVATION_NET_REFRESH, currentStateType);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the stored login state from AccountManage decides whether to
        // hide the prompt and load.
        if(requestCode == CODE_REQUEST_LOGIN) {
            if (AccountManage.isLogin(getActivity())) {
                loginView.setVisibility(View.GONE);
                loadDialog.show();
                loadReservationList(ACTION_RESERVATION_NET_LOAD, currentStateType);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(ReservationReceiver);
    }

    /**
     * The Handler is built with the constructing thread's looper, so handleMessage runs there
     * rather than on the pool thread that sends the messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached or its view is destroyed; the
            // views and the activity are then unusable, so the message is ignored.
            if (getActivity() == null || getView() == null) return;
            switch (msg.what) {
                case ACTION_RESERVATION_REQUEST:
                    // net request
                    Map<String, Object> mMap = (Map<String, Object>) msg.obj;
                    // The reply map carries errorCode (0 success, -1 network failure), errorMsg,
                    // hasMore ("1" or "0"), recordList, and the stateType added by
                    // NetReservationTsk.
                    int errorCode = (Integer) mMap.get("errorCode");
                    String errorMsg =(String) mMap.get("errorMsg");
                    String hasMore = (String) mMap.get("hasMore");
                    List<MyReservationEntity> recordList = (List<MyReservationEntity>) mMap.get("recordList");
                    // A reply for a state the user has since left is dropped; the new state's own
                    // request is on its way.
                    if ((Integer) mMap.get("stateType") != currentStateType) {
                        break;
                    }
                    // Both pull indicators and the dialog are stopped whatever the outcome, as
                    // long as the reply belongs to the current state.
                    loadDialog.dismiss();
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    if (errorCode == 0) {
                        // request success
                        mListView.setVisibility(View.VISIBLE);
                        // 针对挂号记录列表添加更多项
                        if(hasMore.equals("1")){
                            // For example, the first load asks for page 1; a reply with hasMore
                            // "1" moves pageNo to 2, so the next onLoadMore asks for page 2. A
                            // hasMore value other than "1" or "0" leaves the footer and pageNo
                            // unchanged.
                            pageNo++;
                            mListView.addFoot();
                            mListView.setPullLoadEnable(true);
                        }
                        else if(hasMore.equals("0")){
                            mListView.setPullLoadEnable(false);
                            mListView.removeFoot();
                        }
                        // An empty load-more page keeps the current list, an empty refresh empties
                        // it, and both show the hint text for the current state.
                        if(recordList != null && recordList.size()>0){
                            //添加进去，列表显示
                            proBar.setVisibility(View.GONE);
                            noResHint.setVisibility(View.GONE);
                            // Load tasks set only arg1 and refresh tasks set only arg2, the other
                            // field being zero on an obtained message, so each reply takes exactly
                            // one of these branches.
                            if(msg.arg1 == ACTION_RESERVATION_NET_LOAD){
                                mList.addAll(recordList);
                                mAdapter.notifyDataSetChanged();
                            } else if(msg.arg2 == ACTION_RESERVATION_NET_REFRESH){
                                // 下拉刷新的都需改变数据
                                mList.clear();
                                mList.addAll(recordList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            proBar.setVisibility(View.GONE);
                            noResHint.setVisibility(View.VISIBLE);
                            if(msg.arg2 == ACTION_RESERVATION_NET_REFRESH){
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                            }

                            // State types 1 to 4 each select their own empty-list hint; any other
                            // value leaves the previous text.
                            if(currentStateType == 1)
                                noResHint.setText(getActivity().getResources().getString(R.string.no_res1));
                            else if(currentStateType == 2)
                                noResHint.setText(getActivity().getResources().getString(R.string.no_res2));
                            else if(currentStateType == 3)
                                noResHint.setText(getActivity().getResources().getString(R.string.no_res3));
                            else if(currentStateType == 4)
                                noResHint.setText(getActivity().getResources().getString(R.string.no_res4));

                        }
                    } else {
                        // code：-1，网络问题
                        if (-1 == errorCode) {
                            // Network failures get a generic message, while other errors show the
                            // server's own errorMsg.
                            HintToast.makeText(getActivity(), MRescueApplication.mRes
                                            .getString(R.string.code_network_error),
                                    false).show();
                        } else {// other errors
                            HintToast.makeText(getActivity(), errorMsg, false)
                                    .show();
                        }
                    }
                    break;
                case ACTION_RESERVATION_CANCLE:
                    // 点击预约取消的消息处理
                    loadDialog.dismiss();
                    // The row removed is the one stored in canclePosition when the cancel started.
                    // On success the server's errorMsg text is shown as the confirmation.
                    Map<String, Object> cancleMap = (Map<String, Object>)msg.obj;
                    int cancleCode = (Integer) cancleMap.get("errorCode");
                    String cancleMsg = (String) cancleMap.get("errorMsg");
                    if(cancleCode == 0){
                        mList.remove(canclePosition);
                        mAdapter.notifyDataSetChanged();
                        HintToast.makeText(getActivity(),cancleMsg,false).show();
                    }
                    else{
                        if(cancleCode == -1){
                            HintToast.makeText(getActivity(),
                                    MRescueApplication.mRes.getString(R.string.code_network_error),
                                    false).show();
                        }else{
                            HintToast.makeText(getActivity(),cancleMsg,false).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // XListViewListener 监听回调
    @Override
    public void onRefresh(int id) {
        // The id passed here is the 1 given in setXListViewListener and is not used.
        refreshReservationList(ACTION_RESERVATION_NET_REFRESH, currentStateType);
    }

    @Override
    public void onLoadMore(int id) {
        loadReservationList(ACTION_RESERVATION_NET_LOAD, currentStateType);
    }

    // 范围—预约状态改变回调
    @Override
    public void onReservationStateChange(int position) {
        // position is the zero-based state index from the activity, so position 0 becomes state
        // type 1. Clearing the list and resetting the page gives the new state a fresh start, and
        // replies still in flight for the old state are dropped by the handler's stateType check.
        currentStateType = position + 1;
        pageNo = 1;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        if(AccountManage.isLogin(getActivity())){
            noResHint.setVisibility(View.GONE);
            proBar.setVisibility(View.VISIBLE);
            loadReservationList(ACTION_RESERVATION_NET_LOAD, currentStateType);
        }else{
            mListView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // -------------------- tools
    private void refreshReservationList(int taskType, int stateType){
        // pageNo is reset before submitting, so the task reads page 1 when it runs. Unlike
        // loadReservationList, no login check is made here.
        pageNo = 1;
        MRescueApplication.getThreadPool().submit(
                new NetReservationTsk(taskType, stateType));
    }

    private void loadReservationList(int taskType, int stateType){
        if(AccountManage.isLogin(getActivity())){
            MRescueApplication.getThreadPool().submit(
                    new NetReservationTsk(taskType, stateType));
        }else{
            mListView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }

    // 取消预约点击事件
    public void cancelReservation(int position, String reservationId){
        // The dialog is dismissed by the handler once the cancel reply arrives.
        loadDialog.show();
        canclePosition = position;
        MRescueApplication.getThreadPool().submit(
                new CancelReservationTask(reservationId));
    }

    private boolean isNetworkAvailable() {
        return NetworkStateObserver.getInstance(getActivity())
                .isNetworkAvailable();
    }

    // --------- inner class
    class NetReservationTsk implements Runnable{

        /**
         * taskType picks which of arg1/arg2 the reply sets. stateType is fixed when the task is
         * created, but pageNo is read from the fragment only when run executes.
         */
        int taskType;
        int stateType;

        public NetReservationTsk(int taskType, int stateType){
            this.taskType = taskType;
            this.stateType = stateType;
        }

        @Override
        public void run() {
            // Runs on a pool thread; the credentials are fetched at that moment and sent with the
            // state and the current page number.
            User user = AccountManage.getUser(getActivity());
            Map<String, Object> mMap = Reservation.getAppointmentList(getActivity(),
                    user.getName(), user.getPwd(), stateType, pageNo);
            // Tags the reply so the handler can discard it if the user has switched state
            // meanwhile.
            mMap.put("stateType", stateType);
            Message msg = mHandler.obtainMessage();
            msg.what = ACTION_RESERVATION_REQUEST;
            if(taskType == ACTION_RESERVATION_NET_LOAD)
                msg.arg1 = ACTION_RESERVATION_NET_LOAD;
            else if(taskType == ACTION_RESERVATION_NET_REFRESH)
                msg.arg2 = ACTION_RESERVATION_NET_REFRESH;
            msg.obj = mMap;
            // Hands the reply to the handler's looper, where views and mList are updated.
            mHandler.sendMessage(msg);
        }
    }

    class CancelReservationTask implements Runnable {

        String reservationId;

        public CancelReservationTask(String reservationId){
            this.reservationId = reservationId;
        }

        @Override
        public void run() {
            User user = AccountManage.getUser(getActivity());
            // Uses the same credentials lookup as the list fetch and returns errorCode and
            // errorMsg in the same map shape.
            Map<String,Object> resultMap = Reservation.cancelAppointment(getActivity(),
                    user.getName(), user.getPwd(),reservationId);
            Message msg = mHandler.obtainMessage();
            msg.what = ACTION_RESERVATION_CANCLE;
            msg.obj = resultMap;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts LoginActivity for a result so onActivityResult can load the list once the user
        // has logged in.
        if(R.id.login_btn == v.getId()){
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            startActivityForResult(intent,CODE_REQUEST_LOGIN);
            getActivity().overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
        }
    }
}
