/*
 * Shows a user's profile photos on the user page with pull-to-refresh and load-more, twelve per
 * page. initData posts the first load 500 ms later. A refresh sets the page to 1 and load-more
 * advances it. Each request asks for the host user's profile photos with page and size, and passes
 * the reply to PhotosCallback. A RESULT_OK from a launched activity runs initData again.
 */
package com.garrarex.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.garrarex.android.R;
import com.garrarex.android.core.http.HttpRequestManager;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.entity.Photo;
import com.garrarex.android.ui.activity.user.UserPageActivity;
import com.garrarex.android.ui.adapter.PhotoAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.OnLoadMoreListener;
import com.garrarex.android.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

public class UserPagePicFragment extends BasePagerFragment implements OnRefreshListener, OnLoadMoreListener {

    UserPageActivity hostActivity;
    PullAndLoadListView listView;
    PhotoAdapter adapter;
    List<Photo> photos = new ArrayList<Photo>();

    private int pageSize = 12;
    int page = 1;
    private static String TAG = UserPagePicFragment.class.getName();

    private boolean isOtherUser = false;

    @Override
    protected final int getLayoutId() {
        // Captures the host activity before initViews, which reads its user to set isOtherUser.
        hostActivity = (UserPageActivity) getActivity();
        return R.layout.layout_gridview_photos;
    }

    @Override
    protected final void initViews() {

        // Check whether the viewer of this activity is the user
        if (getAppContext().getCurrentUser() != null && (hostActivity.user.getId() == getAppContext().getCurrentUser().getId())) {
            // isOtherUser is false only when someone is logged in and the page's user has that
            // user's id. With no one logged in it is true.
            isOtherUser = false;
        } else {
            isOtherUser = true;
        }

        listView = (PullAndLoadListView) getView().findViewById(R.id.gridview_photos);
        // The adapter receives the TAG, the ownership flag and this fragment along with the shared
        // photo list.
        adapter = new PhotoAdapter(getActivity(), photos, TAG, isOtherUser, this);
        listView.setAdapter(adapter);

        View emptyView = LayoutInflater.from(getAppContext())
                .inflate(R.layout.layout_empty_transparent, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.textview_empty_hint);
        emptyText.setText(R.string.empty_original_hint);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected final void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    public final void initData() {
        // The first load is posted on the list view with a 500 ms delay and runs on the UI thread.
        listView.postDelayed(new PhotosRefreshRunnable(this), 500L);
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        page = 1;
        loadPhotos();
    }

    @Override
    public final void onLoadMore() {
        page++;
        loadPhotos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Only a RESULT_OK result reloads. Any other result code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    private void loadPhotos() {
        // Request this user's profile photos
        String userId = String.valueOf(hostActivity.user.getId());
        PhotosCallback callback = new PhotosCallback(this);
        // The :id placeholder is replaced by the host user's id. Example: id 42 gives a path
        // ending in /fans/42/profile_photos.
        String url = "https://app.example/api/fans/:id/profile_photos".replace(":id", String.valueOf(userId));
        HttpRequest request = new HttpRequest(url, HttpMethod.GET);
        request.addParam("page", String.valueOf(page));
        // The size is fixed at 12 per page, so page 3 asks for photos 25 to 36.
        request.addParam("size", String.valueOf(pageSize));
        HttpRequestManager.getInstance().send(request, callback);
    }

}
