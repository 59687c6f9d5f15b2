/*
 * Shows the user's saved addresses, fetched from the server on every onResume, and keeps one of
 * them marked as the default. The default is stored as JSON under "config_default_address" in the
 * user config. It is moved to the top of the list after each fetch and rewritten when the user
 * taps another entry or deletes one. A long press offers edit, which opens
 * SettingAddAddressActivity with the address, or delete. The add button opens the same screen
 * empty. Network callbacks are static listener classes that reach the activity through their base
 * class and, in onStart and onFinish, skip UI work when it is gone.
 */
package com.garrarex.android.ui.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.api.OKHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Address;
import com.garrarex.android.entity.event.SettingAddressActivityEvent;
import com.garrarex.android.module.AddressModule;
import com.garrarex.android.ui.adapter.AddressAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingAddressActivity extends BaseActivity {
    private static final String TAG = SettingAddressActivity.class.getName();

    private ListView listView;
    private AddressAdapter addressAdapter;
    private ImageButton ibtn_addAddress;
    private View loadingView;

    /**
     * Shared with the adapter; callbacks change it in place and then call notifyDataSetChanged.
     */
    private List<Address> addressList = new ArrayList<>();

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting_address);
        // Registered here and unregistered in onDestroy, so onEvent receives add events while this
        // screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.pb_loading);
        ibtn_addAddress = (ImageButton) findViewById(R.id.ibtn_addAddress);
        listView = (ListView) findViewById(R.id.list_view);
        View view = LayoutInflater.from(getAppContext()).inflate(R.layout.item_address_empty, null);
        TextView emptyTextView = (TextView) view.findViewById(R.id.list_view_empty);
        emptyTextView.setText(R.string.no_addresses);
        ((ViewGroup) listView.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(view);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag first so that exactly one address is marked after the tap.
                for (Address address : addressList) {
                    address.setSelected(false);
                }
                // Indexes addressList by the row id reported by the adapter.
                Address address = addressList.get((int) id);
                address.setSelected(true);
                addressAdapter.notifyDataSetChanged();
                saveUserChoiceAddress(address);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Address address = (Address) parent.getItemAtPosition(position);

                String[] items = new String[]{getString(R.string.edit), getString(R.string.delete)};

                new android.app.AlertDialog.Builder(SettingAddressActivity.this)
                        .setTitle(R.string.select_region)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index matches the order of items: 0 is edit, anything else
                                // is delete.
                                if (which == 0) {
                                    AnalyticsHelper.onEvent("500_c_address_edit");
                                    Intent intent = new Intent();
                                    Bundle addressBundle = new Bundle();
                                    // These extras are the keys
                                    // SettingAddAddressActivity.modifyData reads to enter edit
                                    // mode.
                                    addressBundle.putSerializable("addressdate", address);
                                    intent.putExtras(addressBundle);
                                    intent.putExtra("alert", "addressAlert");
                                    intent.setClass(getAppContext(), SettingAddAddressActivity.class);
                                    startActivity(intent);
                                } else {
                                    AnalyticsHelper.onEvent("500_c_address_delete");
                                    deleteAddress(address);
                                }
                            }
                        })
                        .create().show();

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        ibtn_addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent("500_c_address_add");
                startActivity(new Intent(getAppContext(), SettingAddAddressActivity.class));
            }
        });
    }

    /**
     * commit writes synchronously, so the stored default is updated before the method returns.
     */
    private void saveUserChoiceAddress(Address address) {
        Config.getUserConfig()
                .edit()
                .putString("config_default_address", GsonUtils.toJson(address)).commit();
    }

    private Address getDefaultAddress() {
        String addressJson = Config.getUserConfig().getString("config_default_address", null);
        // Yields null both when the key is absent and when it holds an empty string.
        return StringUtils.isNotEmpty(addressJson) ? GsonUtils.<Address>fromJson(addressJson, Address.class) : null;
    }


    @Override
    protected void initData() {
        addressAdapter = new AddressAdapter(getAppContext(), addressList);
        listView.setAdapter(addressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataFromService();
    }

    private void getDataFromService() {
        AddressModule.getAddress(new getDataFromServiceListener(this));
    }

    private static class getDataFromServiceListener extends ApiHttpListenerEx<SettingAddressActivity> {

        public getDataFromServiceListener(SettingAddressActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, SettingAddressActivity activity) {
            // The list is cleared only on success, so a failed fetch keeps the previous rows.
            activity.addressList.clear();
            Type type = new TypeToken<List<Address>>() {
            }.getType();
            List<Address> addressList = response.convert(type);
            if (CollectionUtils.isNotEmpty(addressList)) {
                Address defaultAddress = activity.getDefaultAddress();
                if (defaultAddress != null) {
                    boolean isHas = false;
                    for (Address address : addressList) {
                        // The stored default is matched to the fresh list by id. The matching
                        // server copy is moved to the front and re-saved. For example, [A, B, C]
                        // with default B becomes [B, A, C], with B selected. The break right after
                        // the remove/add is required, because continuing the for-each over a
                        // modified list would throw ConcurrentModificationException.
                        if (defaultAddress.getId().equals(address.getId())) {
                            address.setSelected(true);
                            isHas = true;
                            addressList.remove(address);
                            addressList.add(0, address);
                            activity.saveUserChoiceAddress(address);
                            break;
                        }
                    }
                    // The saved default no longer exists on the server, so the stored preference
                    // is dropped and nothing is selected.
                    if (!isHas) {
                        Config.getUserConfig()
                                .edit()
                                .remove("config_default_address")
                                .commit();
                    }
                } else if (addressList.size() == 1) {
                    addressList.get(0).setSelected(true);
                    activity.saveUserChoiceAddress(addressList.get(0));
                }
                activity.addressList.addAll(addressList);
            }
            // Runs even when the response is empty, so the adapter refreshes and the empty view
            // can appear.
            activity.addressAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpError error, SettingAddressActivity activity) {
            error.makeToast(activity);
        }

        @Override
        public void onStart() {
            // Hides the list behind the progress view for the duration of the request; onFinish
            // reverses this.
            SettingAddressActivity addressActivity = getParent();
            if (addressActivity != null) {
                addressActivity.loadingView.setVisibility(View.VISIBLE);
                addressActivity.listView.setVisibility(View.GONE);
                Log.e(TAG, "onStart:"
                        + (addressActivity.addressAdapter == null || addressActivity.addressAdapter.isEmpty()));
            }
        }

        @Override
        public void onFinish() {
            SettingAddressActivity activity = getParent();

            if (activity != null) {
                activity.loadingView.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteAddress(Address address) {
        // The loading indicator is hidden in the listener's onFinish, and only while the activity
        // is still available.
        UIHelper.showLoading(this, R.string.please_wait);
        AddressModule.deleteUserChoiceAddress(address.getId(), new deleteUserChoiceAddressListener(this, address));
    }

    private static class deleteUserChoiceAddressListener extends OKHttpListenerEx<SettingAddressActivity> {
        private Address address;

        public deleteUserChoiceAddressListener(SettingAddressActivity activity, Address address) {
            super(activity);
            this.address = address;
        }

        @Override
        public void onSuccessCallBack(SettingAddressActivity activity) {
            // The deleted entry is dropped locally without refetching.
            activity.addressList.remove(address);
            // The stored default is cleared whichever address was deleted; the next step then
            // makes the new first entry the default.
            Config.getUserConfig().edit().putString("config_default_address", "").commit();
            Config.getUserConfig().edit().remove("config_default_address").commit();
            // The first remaining address becomes the selected default
            if (activity.addressList.size() > 0) {
                activity.addressList.get(0).setSelected(true);
                activity.saveUserChoiceAddress(activity.addressList.get(0));
            }
            activity.addressAdapter.notifyDataSetChanged();
            UIHelper.toastMessage(activity, R.string.del_success);
        }

        @Override
        public void onFailureCallBack(HttpError error, SettingAddressActivity activity) {
            error.makeToast(activity);
        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                UIHelper.hideLoading();
            }
        }
    }

    /**
     * EventBus may deliver on the posting thread, so the refetch is moved to the UI thread. Only
     * ADD_ADDRESS_EVENT triggers it; other event types are ignored.
     */
    public void onEvent(final SettingAddressActivityEvent ev) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev.getEventType()) {
                    case SettingAddressActivityEvent.ADD_ADDRESS_EVENT:
                        getDataFromService();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
