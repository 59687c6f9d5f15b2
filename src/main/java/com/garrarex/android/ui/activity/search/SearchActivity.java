/*
 * Shows a search box over a fragment container that first holds SearchFragment. When the user
 * submits non-empty text, the activity posts a SearchActivityEvent on the default EventBus and
 * receives it itself; 500 ms later it posts a SearchEvent with the same text. Handling the
 * SearchActivityEvent on the UI thread copies the text into the box, adds a SearchResultFragment
 * on the back stack if none is attached, and calls its search. Clearing the box pops the results
 * and hides the delete button. Bus registration in beforeInitView is paired with unregistration in
 * onDestroy.
 */
package com.garrarex.android.ui.activity.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.entity.event.BaseEvent;
import com.garrarex.android.entity.event.SearchEvent;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.fragment.SearchFragment;
import com.garrarex.android.ui.fragment.SearchResultFragment;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {

    /**
     * Added once in initView without a back stack entry, so it stays underneath and is shown again
     * whenever the result fragment is popped.
     */
    private Fragment search = new SearchFragment();
    /**
     * Replaced with a fresh instance in doSearch whenever the current one is not attached;
     * afterTextChanged checks this same reference to decide whether to pop.
     */
    private SearchResultFragment searchResult = new SearchResultFragment();
    private View delete;

    @Override
    protected void beforeInitView() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.act_search);
    }

    @Override
    protected void initView() {
        // There is no addToBackStack here, so back navigation from the results ends on this
        // fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, search).commit();
        delete = findViewById(R.id.delete);
    }

    @Override
    protected void initListener() {
        final EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String searchStr = edtSearch.getText().toString();
                // Accepts either the IME send action or a hardware Enter key; the KeyEvent is null
                // for IME actions, hence the null check. Blank text is ignored.
                if ((actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && !StringUtils.isEmpty(searchStr)) {
                    final EventBus bus = EventBus.getDefault();
                    SearchActivityEvent searchActivityEvent = new SearchActivityEvent(SearchActivityEvent.SEARCH);
                    searchActivityEvent.searchContent = searchStr;
                    bus.post(searchActivityEvent);
                    // The Runnable captures the final searchStr and bus, so the SearchEvent
                    // carries the submitted text even if the box changes during the 500 ms delay.
                    edtSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchEvent searchEvent = new SearchEvent(SearchEvent.SEARCH);
                            searchEvent.search = searchStr;
                            bus.post(searchEvent);
                        }
                    }, 500);
                }
                // Returning false marks the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(edtSearch.getText().toString())) {
                    FragmentManager manager = getSupportFragmentManager();
                    // The result fragment was added with addToBackStack("result"), so
                    // onBackPressed pops it and SearchFragment is visible again.
                    if (manager.getFragments().contains(searchResult)) {
                        onBackPressed();
                    }
                    delete.setVisibility(View.GONE);
                } else {
                    if(delete.getVisibility() != View.VISIBLE)
                         delete.setVisibility(View.VISIBLE);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which pops any results and hides this
                // button.
                edtSearch.setText("");
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * setText fires afterTextChanged; with non-empty text that only makes the delete button
     * visible. search is called right after commit, on whichever instance the field now holds.
     */
    private void doSearch(String searchStr) {

        ((EditText) findViewById(R.id.edt_search)).setText(searchStr);

        FragmentManager manager = getSupportFragmentManager();
        if (!manager.getFragments().contains(searchResult)) {
            searchResult = new SearchResultFragment();
            getSupportFragmentManager().beginTransaction().addToBackStack("result").add(R.id.fragment_container, searchResult).commit();
        }
        searchResult.search(searchStr);
    }

    /**
     * Returns the live text of the box, which can differ from the last submitted search.
     */
    public String getSearchString() {
        return ((EditText) findViewById(R.id.edt_search)).getText().toString();
    }

    public void onEvent(final SearchActivityEvent event) {
        // The bus calls onEvent on the posting thread; runOnUiThread moves the view and fragment
        // work onto the main thread. Event types other than SEARCH are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getEventType()) {
                    case SearchActivityEvent.SEARCH:
                        doSearch(event.searchContent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Event with type SEARCH whose searchContent holds the text to put in the box and search for.
     */
    public static class SearchActivityEvent extends BaseEvent {

        public static final int SEARCH = 1;
        public String searchContent;

        public SearchActivityEvent(int evType) {
            super(evType);
        }

    }

}
