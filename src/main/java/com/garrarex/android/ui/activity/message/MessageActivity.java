/*
 * Shows a private message thread with one other user, lets the local user send messages, add or
 * accept that user as a friend, and shows which performance the conversation came from.
 * beforeInitView decodes the user from the intent; initData and pullData then fetch a page of
 * messages and, for non-friends, the conversation meta and a fresh copy of the user. Static
 * listener classes write each response back into the activity's shared fields (data, meta, user,
 * performanceId, page, isSendable) and refresh the views. Whether sending is allowed is recomputed
 * by updateInputState after most of these steps. A broadcast receiver reloads the thread when a
 * push for this user arrives, and the static startActivity helpers reuse an open instance for the
 * same user.
 */
package com.garrarex.android.ui.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.MNotificationManager;
import com.garrarex.android.common.MessageHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.GestureAdapter;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.api.OKHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Conversation;
import com.garrarex.android.entity.ConversationMeta;
import com.garrarex.android.entity.Message;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.PushMsgObject;
import com.garrarex.android.entity.SimpleUser;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.ConversationModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.adapter.MessageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 私信
 */
public class MessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    static final String TAG = MessageActivity.class.getName();

    /**
     * The other party, decoded from the "user_str" extra and later replaced by the server copy in
     * doGetUserInfoListener; its relationship string drives the hint bar, the add-friend button
     * and whether input is enabled.
     */
    User user;

    PullToRefreshListView listView;
    MessageAdapter adapter;
    EditText edtContent;
    Button btnSend;
    View loadingView;

    RelativeLayout rlHint;

    Button btnAddFrd;

    Button btnBack;

    TextView txtCircleEndTime;
    String circleEndTime;

    /**
     * Handed to the adapter in initView, so changing this list and then calling
     * notifyDataSetChanged updates the screen; a sent message is inserted at index 0 and each
     * further page is appended at the end.
     */
    List<Message> data = new ArrayList<>();
    /**
     * Null until a meta or performance-detail response arrives; it supplies the fallback
     * performance id for sending and for friend requests.
     */
    ConversationMeta meta = null;
    /**
     * Starts from the intent; while true, doGetConversationMeta skips the meta and user-info
     * requests. setUserRelationView recomputes it.
     */
    boolean isFriend = false;
    /**
     * Cleared just before a send request and set back to true in sendMessageListener.onFinish, so
     * a second tap during a send is ignored; updateInputState also sets it.
     */
    boolean isSendable = false;
    /**
     * 1-based page of messages requested, with per messages per page; a page-1 response replaces
     * data instead of appending to it.
     */
    int page = 1;
    int per = 20;
    Conversation con;

    /**
     * Read from the intent only for non-friends, then overwritten with the performance id from
     * whichever meta or performance-detail response arrives.
     */
    String performanceId;

    /**
     * Precondition: the "user_str" extra must decode to a non-null User, since its id is read
     * straight away. The id is written back as the "user_id" extra so that the static
     * startActivity helpers can compare an open instance with a new target.
     */
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_message);
        String userStr = getIntent().getStringExtra("user_str");
        // The key is spelled "is_frend" here and in getEntranceIntent2; both must match.
        isFriend = getIntent().getBooleanExtra("is_frend", false);
        if (!isFriend) {
            performanceId = getIntent().getStringExtra("performance_id");
        }
        user = GsonUtils.fromJson(userStr, User.class);
        getIntent().putExtra("user_id", user.getId() + "");
        Log.d(TAG, "isFriend: " + isFriend + " "  + user.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, clearing the unread count and the app's
        // notifications keyed by this user's id.
        MessageHelper.clearMsgCount("" + user.getId());
        MNotificationManager.clearNotifaction(MessageActivity.this, "" + user.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate; the reverse pair is applied in
        // finish.
        overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");
        // Registered here and unregistered in onDestroy, so pushes are handled for the activity's
        // whole lifetime, including while it is paused.
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void initView() {
        tv_from_performance = (TextView) findViewById(R.id.tv_from_performance);

        loadingView = findViewById(R.id.pb_loading);
        rlHint = (RelativeLayout) findViewById(com.garrarex.android.R.id.hint);
        listView = (PullToRefreshListView) findViewById(R.id.lv_message);
        edtContent = (EditText) findViewById(R.id.edt_message_content);
        btnSend = (Button) findViewById(R.id.btn_message_send);
        btnAddFrd = (Button) findViewById(R.id.btn_hint_add_frd);
        btnBack = (Button) findViewById(R.id.action_back_msg);
        txtCircleEndTime = (TextView) findViewById(R.id.txt_message_circle_end_time);
        adapter = new MessageAdapter(this, data);
        // Pulling from the top calls onRefresh, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter.setPerformanceId(performanceId);
        listView.setAdapter(adapter);

        rlHint.setVisibility(View.GONE);
        // The spinner stays up and the list stays hidden until the first conversation request
        // reaches onFinish.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        btnBack.setText(user.getName());
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);

        // One listener serves all three buttons and dispatches by view identity.
        OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (v == btnAddFrd) {
                    actionAddFrd();
                } else if (v == btnSend) {
                    actionSend();
                } else if (v == btnBack) {
                    actionBack();
                }
            }
        };

        btnAddFrd.setOnClickListener(onSingleClickListener);
        btnSend.setOnClickListener(onSingleClickListener);
        btnBack.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads using the current page value; page is not reset to 1 here.
        pullData();
    }

    private void actionBack(){
        finish();
    }

    /**
     * The performance id sent with a request is meta's performance id, replaced by performanceId
     * whenever that parses to a positive number: meta "12" with performanceId "0" gives "12", with
     * "34" it gives "34". "stranger" sends a request, "pending" asks for confirmation and then
     * accepts, and any other relationship does nothing.
     */
    private void actionAddFrd() {
        if (user != null) {
            String p_id = "";
            if (meta != null && meta.getPerformance() != null) {
                p_id = meta.getPerformance().getId();
            }

            if (StringUtils.isNotEmpty(performanceId)) {
                if (Integer.parseInt(performanceId) > 0) {
                    p_id = performanceId;
                }
            }

            if (user.getRelationship().equals("stranger")){
                AnalyticsHelper.onEvent("message_add_frd");
                UserModule.requestFriend(user.getId(), p_id, new requestFriendListener(this));
            }else if (user.getRelationship().equals("pending")){
                AnalyticsHelper.onEvent("message_acc_frd");
                new AlertDialog.Builder(MessageActivity.this)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.friend_agree_for, user.getName()))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserModule.acceptFriend(user.getId(), new acceptFriendListener(MessageActivity.this));
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Picks the performance id as actionAddFrd does, except that an empty meta id is skipped. The
     * trimmed text is sent, and isSendable is cleared first so repeated taps send nothing until
     * the request finishes.
     */
    private void actionSend() {
        if (isSendable && isInputValid()) {
            String p_id = "";
            if (meta != null && meta.getPerformance() != null && StringUtils.isNotEmpty(meta.getPerformance().getId())) {
                p_id = meta.getPerformance().getId();
            }
            if (StringUtils.isNotEmpty(performanceId)) {
                if (Integer.parseInt(performanceId) > 0) {
                    p_id = performanceId;
                }
            }
            isSendable = false;
            ConversationModule.sendMessage("" + user.getId(), p_id, edtContent.getText().toString().trim(), new sendMessageListener(this));
        }
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    boolean isInputValid(){
        return !edtContent.getText().toString().trim().equals("");
    }

    @Override
    public void initData() {
        // Resetting page to 1 makes the conversation response clear data before filling it.
        page = 1;
        pullData();
    }

    /**
     * The label and the adapter's performance id are only set when the performance has a non-empty
     * circle end time; updateInputState runs in every case.
     */
    private void setMetaView() {
        if (meta != null && meta.getPerformance() != null) {
            if (StringUtils.isNotEmpty(meta.getPerformance().getCircleEndAt())) {
                // 从哪个约来的 ：
                adapter.setPerformanceId(meta.getPerformance().getId());
                tv_from_performance.setText(getString(R.string.message_from)
                        + meta.getPerformance().getTitle());
            }
        }
        updateInputState();
    }

    /**
     * Any relationship other than "friend" shows the hint bar with a button text chosen by
     * relation: "requesting", "pending", or the add-friend text for anything else. A null user or
     * a friend hides the bar and sets isFriend.
     */
    private void setUserRelationView(){
        isFriend = false;
        if ((user != null) && !(user.getRelationship().equals("friend"))){
            String relation = user.getRelationship();
            rlHint.setVisibility(View.VISIBLE);
            if (relation.equals("requesting")){
                btnAddFrd.setText(getString(R.string.friend_request));
            }else if(relation.equals("friend")){
                rlHint.setVisibility(View.GONE);
                isFriend = true;
            }else if(relation.equals("pending")){
                btnAddFrd.setText(getString(R.string.friend_agree_request));
            }else{
                btnAddFrd.setText(getResources().getString(R.string.add_friend));
            }
        }else{
            rlHint.setVisibility(View.GONE);
            isFriend = true;
        }
        updateInputState();
    }

    /**
     * A friend can always type. For anyone else, input is locked with the second hint when the
     * message at index 0 is the local user's own: after a non-friend sends "hi", it is inserted at
     * 0 with is_owned true and this call disables the field. Nothing changes when user is null.
     */
    private void updateInputState(){
        if (user != null){
            if (user.getRelationship() != null && user.getRelationship().equals("friend")){
                edtContent.setEnabled(true);
                edtContent.setHint(getResources().getString(R.string.message_input_hint));
                isSendable = true;
            }else {
                if (!data.isEmpty() && data.get(0).isIs_owned()) {
                    isSendable = false;
                    edtContent.setEnabled(false);
                    edtContent.setHint(getResources().getString(R.string.message_input_hint2));
                }else{
                    isSendable = true;
                    edtContent.setEnabled(true);
                    edtContent.setHint(getResources().getString(R.string.message_input_hint));
                }
            }
        }
    }

    /**
     * Both requests are started together, so their responses can arrive in either order.
     */
    private void pullData(){
        doGetConversation();
        doGetConversationMeta();
    }

    private void doGetConversationMeta() {
        Log.i(TAG, "doGetConversationMeta...1"+ isFriend);
        // Friends skip meta and user info, so for them meta stays null and the performance label
        // is never filled.
        if (!isFriend) {
            Log.i(TAG, "doGetConversationMeta...2");
            ConversationModule.getConversationMeta("" + user.getId(), new doGetConversationMetaListener(this));
            doGetUserInfo();
        }
    }

    private void doGetPerformanceDetail() {
        // Only asked for when performanceId parses to a positive number; otherwise just logged.
        if (!StringUtils.isEmpty(performanceId) && Integer.parseInt(performanceId) > 0) {
            PerformanceModule.getPerformanceDetail("" + performanceId, new getPerformanceDetailListener(this));
        } else {
            Log.e(TAG, "can not doGetPerformanceDetail, performance id is not ok:"+ performanceId);
        }
    }

    private void doGetConversation(){
        ConversationModule.getMessageFromConversation(page, per, "" + user.getId(), new getMessageFromConversationListener(this));
    }

    /**
     * Builds an intent marked non-friend, so the screen fetches meta and user info.
     */
    public static Intent getEntranceIntent2(Context context, String user_str){
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("user_str", user_str);
        intent.putExtra("is_frend", false);
        return intent;
    }

    /**
     * If a MessageActivity is already open for this user's id, it is reloaded from page 1 instead
     * of stacking a copy; for another user the new intent is started from it and the old one
     * finished, leaving one instance. With none open, it launches from the current activity or,
     * when there is none, from the application context with FLAG_ACTIVITY_NEW_TASK, which Android
     * requires outside an activity context.
     */
    public static void startActivity(Intent intent, User user) {
        MessageActivity activity = AppManager.getInstance().getActivity(MessageActivity.class);
        if (activity != null) {
            String userId = activity.getIntent().getStringExtra("user_id");
            if (StringUtils.equals(userId, "" + user.getId())) {
                activity.initData();
            } else {
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            Activity current = AppManager.getInstance().currentActivity();
            if (current != null) {
                current.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * Same flow as the User overload, matched on a SimpleUser's id.
     */
    public static void startActivity(Intent intent, SimpleUser user) {
        MessageActivity activity = AppManager.getInstance().getActivity(MessageActivity.class);
        if (activity != null) {
            String userId = activity.getIntent().getStringExtra("user_id");
            if (StringUtils.equals(userId, "" + user.getId())) {
                activity.initData();
            } else {
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            Activity current = AppManager.getInstance().currentActivity();
            if (current != null) {
                current.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getInstance().startActivity(intent);
            }
        }
    }

    private void doGetUserInfo(){
        // The response replaces user and recomputes the relation views.
        UserModule.getUserInfo(user.getId(), new doGetUserInfoListener(this));
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        page ++;
        doGetConversation();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);

        // When the screen was opened from a push ("from" is "push") and no MainActivity3 is open,
        // the same intent with its extras is retargeted to NoticeActivity and started as this
        // screen closes.
        if (StringUtils.equals(getIntent().getStringExtra("from"), "push") &&
                AppManager.getInstance().getActivity(MainActivity3.class) == null){
            Intent intent = getIntent();
            intent.setClass(this, NoticeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Parses the JPush extra JSON into a PushMsgObject and reacts only to "new_message" pushes
     * whose sender id matches this conversation's user.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String jsonExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgObject pushMsgObject = GsonUtils.fromJson(jsonExtras, PushMsgObject.class);
            if (pushMsgObject != null && pushMsgObject.getType().equals("new_message")) {
                if (pushMsgObject.getUser().getId() == user.getId()) {
                    // A full reload from the newest page, whatever older pages were pulled in.
                    page = 1;
                    pullData();
                    // Cancels the system notification whose id came with the broadcast, then the
                    // app's own tracked notifications for this user.
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                    nm.cancel(notifactionId);
                    MNotificationManager.clearNotifaction(MessageActivity.this, "" + user.getId());
                }
            }
        }
    };

    /**
     * Created lazily on the first touch in dispatchTouchEvent.
     */
    GestureDetector gestureDetector;
    TextView tv_from_performance;

    /**
     * A fling down slides the performance label in and shows it; a fling up slides it out and sets
     * it to GONE 400 ms later, so it stays visible while the out animation runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if (gestureDetector == null)
            gestureDetector = new GestureDetector(this, new GestureAdapter() {
                @Override
                public boolean onFlingBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // 下滑显示来源演出
                    if (tv_from_performance.getVisibility() != View.VISIBLE){
                        tv_from_performance.startAnimation(AnimationUtils.makeInAnimation(getAppContext(), true));
                        tv_from_performance.setVisibility(View.VISIBLE);
                    }
                    return super.onFlingBottom(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // 上拉隐藏来源演出
                    if (tv_from_performance.getVisibility() != View.GONE){
                        tv_from_performance.startAnimation(AnimationUtils.makeOutAnimation(getAppContext(), true));
                        tv_from_performance.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_from_performance.setVisibility(View.GONE);
                            }
                        }, 400);
                    }
                    return super.onFlingUp(e1, e2, velocityX, velocityY);
                }
            });

        // When the detector returns true, the event is not passed on to the views and false is
        // returned.
        return gestureDetector.onTouchEvent(event) ? false : super.dispatchTouchEvent(event);
    }

    /**
     * If the meta carries a performance, the meta view is shown and its performance id is adopted;
     * otherwise the performance is fetched by the intent's performanceId.
     */
    private static class doGetConversationMetaListener extends ApiHttpListenerEx<MessageActivity> {
        public doGetConversationMetaListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final MessageActivity activity) {
            activity.meta = GsonUtils.fromJson(response.getResponse(), ConversationMeta.class);
            if (activity.meta != null && activity.meta.getPerformance() != null) {
                activity.setMetaView();
                activity.performanceId = activity.meta.getPerformance().getId();
            }else{
                activity.doGetPerformanceDetail();
            }
        }

        @Override
        public void onFailure(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }
    }

    /**
     * Replaces user with the server copy and reapplies the hint bar and input state from its
     * relationship.
     */
    private static class doGetUserInfoListener extends ApiHttpListenerEx<MessageActivity> {
        public doGetUserInfoListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final MessageActivity activity) {
            activity.user = GsonUtils.fromJson(response.getResponse(), User.class);
            Log.d(TAG, "debug user: " + response.getResponse());
            activity.setUserRelationView();
            activity.updateInputState();
        }

        @Override
        public void onFailure(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }
    }

    /**
     * Wraps the fetched performance in a new ConversationMeta, so later code reads it as it reads
     * a meta response. Failures are dropped with no toast.
     */
    private static class getPerformanceDetailListener extends ApiHttpListenerEx<MessageActivity> {
        public getPerformanceDetailListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final MessageActivity activity) {
            activity.meta = new ConversationMeta();
            activity.meta.setPerformance(GsonUtils.fromJson(response.getResponse(), Performance.class));
            activity.performanceId = activity.meta.getPerformance().getId();
            activity.setMetaView();
        }

        @Override
        public void onFailure(HttpError error, MessageActivity activity) {}
    }

    /**
     * A page-1 response clears data before adding, so a reload replaces the thread. Non-empty rows
     * are appended, and after layout the row at the position equal to their count is selected: 20
     * new rows select position 20. An empty page after the first steps page back, so page 3 empty
     * leaves page at 2 and the next pull asks for 3 again. An empty first page still refreshes the
     * cleared list.
     */
    private static class getMessageFromConversationListener extends ApiHttpListenerEx<MessageActivity> {
        public getMessageFromConversationListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final MessageActivity activity) {
            final List<Message> dataFromService = response.convert(new TypeToken<List<Message>>() {
            }.getType());

            if (activity.page == 1) {
                activity.data.clear();
            }

            if (CollectionUtils.isNotEmpty(dataFromService)) {
                activity.data.addAll(dataFromService);
                activity.adapter.notifyDataSetChanged();
                activity.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.listView.getRefreshableView().setSelection(dataFromService.size());
                    }
                });
            } else {
                if (activity.page > 1)
                    activity.page--;
                else {
                    activity.adapter.notifyDataSetChanged();
                }
            }
            // Index 0 may have changed, so whether sending is allowed is recomputed.
            activity.updateInputState();
        }

        @Override
        public void onFailure(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }

        @Override
        public void onFinish() {
            // Ends the pull indicator, shows the list and hides the spinner.
            MessageActivity activity = getParent();
            if (activity != null) {
                activity.listView.onRefreshComplete();
                activity.listView.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the id comes from the server; the content is read again from the input field, so it
     * must be read before the field is cleared below. The local copy is marked as the user's own
     * and read, stamped with the current time, inserted at index 0, and the list scrolls to its
     * last position.
     */
    private static class sendMessageListener extends ApiHttpListenerEx<MessageActivity> {
        public sendMessageListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final MessageActivity activity) {
            Message webData = GsonUtils.fromJson(response.getResponse(), Message.class);
            Message msg = new Message();
            msg.setId(webData.getId());
            msg.setIs_owned(true);
            msg.setContent(activity.edtContent.getText().toString().trim());
            msg.setIs_read(true);
            msg.setSender(activity.getAppContext().getLoginUser());
            msg.setCreated_at(DateUtils.getDateTime(new Date()));
            activity.data.add(0, msg);
            activity.updateInputState();
            activity.edtContent.setText("");
            activity.adapter.notifyDataSetChanged();
            activity.listView.getRefreshableView().setSelection(activity.adapter.getCount() - 1);
        }

        @Override
        public void onFailure(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }

        @Override
        public void onFinish() {
            MessageActivity activity = getParent();
            if (activity != null) {
                // Allows the next send once this request is done.
                activity.isSendable = true;
            }
        }
    }

    /**
     * On success it shows a toast and changes the button text to the requesting label; user's
     * relationship is not changed locally.
     */
    private static class requestFriendListener extends OKHttpListenerEx<MessageActivity> {

        public requestFriendListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccessCallBack(MessageActivity activity) {
            UIHelper.toastMessageMiddle(AppContext.getInstance(), activity.getString(R.string.friend_request_sent));
            activity.btnAddFrd.setText(activity.getString(R.string.requesting));
        }

        @Override
        public void onFailureCallBack(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }
    }

    /**
     * Marks the user as a friend locally, so setUserRelationView hides the hint bar, sets isFriend
     * and enables input.
     */
    private static class acceptFriendListener extends OKHttpListenerEx<MessageActivity> {
        public acceptFriendListener(MessageActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccessCallBack(MessageActivity activity) {
            activity.user.setRelationship("friend");
            activity.setUserRelationView();
        }

        @Override
        public void onFailureCallBack(HttpError error, MessageActivity activity) {
            error.makeToast(AppContext.getInstance());
        }
    }
}
