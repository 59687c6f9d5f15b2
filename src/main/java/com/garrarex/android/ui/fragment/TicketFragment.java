/*
 * Shows one page of ticket settings inside a pager. The arguments bundle carries the settings
 * list, the performance and the page title. initView builds a TicketAdapter2 from the list and the
 * performance and binds it to the lv_ticket ListView. updateData reads the same arguments again
 * into that adapter.
 */
package com.garrarex.android.ui.fragment;

import android.widget.ListView;

import com.garrarex.android.R;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.TicketSetting;
import com.garrarex.android.ui.adapter.TicketAdapter2;
import com.garrarex.android.ui.extend.BasePagerFragment;

import java.util.List;

/**
 * One day of TicketListActivity: the ticket settings of the "ticketSettings" argument, titled by
 * the "title" argument.
 */
public class TicketFragment extends BasePagerFragment {

    private TicketAdapter2 adapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ticket;
    }

    @Override
    protected void initView() {
        adapter = new TicketAdapter2(getActivity(), getTicketSettings(),
                (Performance) getArguments().getSerializable("performance"));
        ((ListView) getView().findViewById(R.id.lv_ticket)).setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }

    /**
     * TicketListActivity has put fresh settings and performance into the arguments.
     */
    public void updateData() {
        // The adapter exists only after initView has run. An update that comes earlier is dropped,
        // which loses nothing because initView reads the same arguments when it runs.
        if (adapter != null) {
            adapter.setData(getTicketSettings(), (Performance) getArguments().getSerializable("performance"));
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private List<TicketSetting> getTicketSettings() {
        // getSerializable gives null when the key is absent, so a bundle without "ticketSettings"
        // hands null to the adapter.
        return (List<TicketSetting>) getArguments().getSerializable("ticketSettings");
    }
}
