/*
 * Lists friends on the user page with pull-to-refresh and load-more. Each request sends the
 * current page to the friendships endpoint and hands the reply to FriendsCallback. onRefresh sets
 * the page back to 1 first, onLoadMore advances it, and onStart repeats the request with whatever
 * page is current.
 */
package com.garrarex.android.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.garrarex.android.R;
import com.garrarex.android.core.http.HttpRequestManager;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.user.UserPageActivity;
import com.garrarex.android.ui.adapter.FriendAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.OnLoadMoreListener;
import com.garrarex.android.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

public class UserPageFrdFragment extends BasePagerFragment implements OnRefreshListener, OnLoadMoreListener {

    PullAndLoadListView listView;
    FriendAdapter adapter;
    UserPageActivity hostActivity;
    List<User> friends = new ArrayList<User>();
    private int page = 1;

    @Override
    protected final int getLayoutId() {
        // Captures the host activity here because initViews hands it to FriendAdapter, so this
        // must run before initViews. A host other than UserPageActivity makes the cast throw
        // ClassCastException.
        hostActivity = (UserPageActivity) getActivity();
        return R.layout.layout_my_friends;
    }

    @Override
    protected final void initViews() {
        listView = (PullAndLoadListView) getView().findViewById(R.id.listview_friends);
        adapter = new FriendAdapter(friends, hostActivity);
        listView.setAdapter(adapter);
        // Only pulling from the top is enabled. Further rows come through the load-more listener
        // instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The empty view is inflated without a parent and given to the list to show while there
        // are no rows.
        View emptyView = LayoutInflater.from(getAppContext())
                .inflate(R.layout.layout_empty_transparent, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.textview_empty_hint);
        emptyText.setText(R.string.friends_list_empty_original);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected final void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new FriendItemClickListener(this));
    }

    @Override
    protected final void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the page requests again with the current page
        // rather than page 1.
        loadFriends();
    }

    private void loadFriends() {
        FriendsCallback callback = new FriendsCallback(this);
        HttpRequest request = new HttpRequest("https://app.example/api/friendships", HttpMethod.GET);
        // Only the page is sent here, with no size parameter, unlike the photo list.
        request.addParam("page", String.valueOf(page));
        HttpRequestManager.getInstance().send(request, callback);
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        page = 1;
        loadFriends();
    }

    @Override
    public final void onLoadMore() {
        page++;
        loadFriends();
    }

    @Override
    public final String getTitle() {
        return null;
    }
}
