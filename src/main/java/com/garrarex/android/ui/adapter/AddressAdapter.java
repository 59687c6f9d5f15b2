/*
 * Binds a list of Address records to list rows, one row per entry. getView reuses a recycled row
 * when it carries a DataHolder tag and otherwise inflates a new one. It then hands the address at
 * that position to the holder. The holder writes the recipient, phone, combined destination, zip
 * code and selection marker into its cached child views. The adapter keeps the list passed to it
 * rather than a copy and reads it on every call.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.entity.Address;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<Address> addressList;
    private LayoutInflater layoutInflater;

    public AddressAdapter(Context context, List<Address> addressList) {
        this.context = context;
        this.addressList = addressList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        // A recycled view without a tag cannot supply a holder, so it is handled like a missing
        // view and replaced by a fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.item_settting_address_info, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(addressList.get(position));
        return convertView;
    }

    private class DataHolder {
        private TextView tvRecipient;
        private TextView tvCellphone;
        private TextView tvDestination;
        private TextView tvZipcode;
        private ImageView ivSelect;

        public DataHolder(View parent) {
            initView(parent);
        }

        private void initView(View parent) {
            tvRecipient = (TextView) parent.findViewById(R.id.tv_recipient);
            tvCellphone = (TextView) parent.findViewById(R.id.tv_cellphone);
            tvDestination = (TextView) parent.findViewById(R.id.tv_destination);
            tvZipcode = (TextView) parent.findViewById(R.id.tv_zipcode);
            ivSelect = (ImageView) parent.findViewById(R.id.iv_select);
        }

        private void refreshData(Address address) {
            tvRecipient.setText(address.getRecipient());
            tvCellphone.setText(address.getCellphone());
            // Province, city, district and destination are passed in that order to build a single
            // destination line.
            tvDestination.setText(StringUtils.appendString(address.getProvince(), address.getCity(), address.getDistrict(), address.getDestination()));
            tvZipcode.setText(address.getZipcode());
            // Both branches set visibility, so a recycled row never keeps the marker of the
            // address it showed before.
            if (address.isSelected()) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }
}
