/*
 * Keeps an order draft in fields (quantity, coupons, address and customInfo) and recomputes the
 * shown total through updateTotal whenever one changes. changeQuantity applies every quantity
 * change: it enforces 1 and the ticket quota, clears buyer information on a change, and trims
 * coupons. Chosen coupons return through onActivityResult, the address is reread from user config
 * on every onResume, and buyer information arrives as an EventBus event. submit requires an
 * address for entity tickets, then calls OrderModule.save with a saveListener that opens the
 * created order and closes this screen.
 */
package com.garrarex.android.ui.activity.purchases;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Address;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.entity.CouponSummary;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.TicketSetting;
import com.garrarex.android.entity.event.EventCustomInfo;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.ui.activity.order.OrderDetailsActivity;
import com.garrarex.android.ui.activity.setting.SettingAddressActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.YYCUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购票: quantity, delivery address (entity tickets), coupons and buyer information for the ticket
 * of extra "ticket"; submitting creates the order and opens it for payment.
 */
public class TicketActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to accept the coupon picker's result.
     */
    private static final int REQ_COUPON = 1;

    private TicketSetting ticket;
    private Performance performance;
    /**
     * Starts at 1 so that changeQuantity(1) in initData counts as no change and does not clear
     * customInfo.
     */
    private int quantity = 1;
    private Address address;
    /**
     * Chosen coupons. changeQuantity keeps the list no longer than quantity.
     */
    private List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Buyer information as a JSON string from EventCustomInfo. It stays null until filled and
     * returns to null whenever the quantity changes.
     */
    private String customInfo;

    private TextView tvQuantity;
    private TextView tvAddress;
    private TextView tvCoupon;
    private TextView tvCustomInfo;
    private TextView tvTotal;

    @Override
    protected void beforeInitView() {
        // Registered before any view exists, so an EventCustomInfo posted while the info page is
        // open is received; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_ticket);
    }

    @Override
    protected void initView() {
        tvQuantity = (TextView) findViewById(R.id.tv_ticket_quantity);
        tvAddress = (TextView) findViewById(R.id.tv_ticket_address);
        tvCoupon = (TextView) findViewById(R.id.tv_ticket_coupon);
        tvCustomInfo = (TextView) findViewById(R.id.tv_ticket_custom_info);
        tvTotal = (TextView) findViewById(R.id.tv_ticket_total);
    }

    @Override
    protected void initListener() {
        OnSingleClickListener clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ticket_minus:
                        // changeQuantity ignores values below 1 or above the quota, so these
                        // buttons do nothing at the limits.
                        changeQuantity(quantity - 1);
                        break;
                    case R.id.btn_ticket_plus:
                        changeQuantity(quantity + 1);
                        break;
                    case R.id.ll_ticket_address:
                        startActivity(new Intent(TicketActivity.this, SettingAddressActivity.class));
                        break;
                    case R.id.ll_ticket_coupon:
                        Intent couponIntent = new Intent(TicketActivity.this, CouponActivity.class);
                        couponIntent.putExtra("from", TicketActivity.class);
                        couponIntent.putExtra("use_coupon", true);
                        couponIntent.putExtra("select_coupon", true);
                        // The current quantity and the already chosen coupons are sent along; the
                        // result comes back in onActivityResult under REQ_COUPON.
                        couponIntent.putExtra("use_coupon_count", quantity);
                        couponIntent.putExtra("performance_id", performance.getId());
                        couponIntent.putExtra("coupon_list", (Serializable) coupons);
                        startActivityForResult(couponIntent, REQ_COUPON);
                        break;
                    case R.id.ll_ticket_custom_info:
                        Intent infoIntent = new Intent(TicketActivity.this, OrderCustomInfoActivity.class);
                        infoIntent.putExtra("performance_id", performance.getId());
                        infoIntent.putExtra("ticket_id", ticket.getId());
                        // Under the key "ticket" this screen sends the int quantity, not the
                        // TicketSetting it received under the same key.
                        infoIntent.putExtra("ticket", quantity);
                        infoIntent.putExtra("custom_info", customInfo);
                        // Started without a result code: the filled information comes back as an
                        // EventCustomInfo event.
                        startActivity(infoIntent);
                        break;
                    case R.id.btn_ticket_submit:
                        submit();
                        break;
                }
            }
        };
        findViewById(R.id.btn_ticket_minus).setOnClickListener(clickListener);
        findViewById(R.id.btn_ticket_plus).setOnClickListener(clickListener);
        findViewById(R.id.ll_ticket_address).setOnClickListener(clickListener);
        findViewById(R.id.ll_ticket_coupon).setOnClickListener(clickListener);
        findViewById(R.id.ll_ticket_custom_info).setOnClickListener(clickListener);
        findViewById(R.id.btn_ticket_submit).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        // Both extras are required, because the lines below dereference them.
        ticket = (TicketSetting) getIntent().getSerializableExtra("ticket");
        performance = (Performance) getIntent().getSerializableExtra("performance");
        ((TextView) findViewById(R.id.tv_ticket_title)).setText(performance.getTitle());
        ((TextView) findViewById(R.id.tv_ticket_name)).setText(ticket.getName());
        ((TextView) findViewById(R.id.tv_ticket_price)).setText("￥" + YYCUtil.formatPrice(ticket.getPrice()));
        ((TextView) findViewById(R.id.tv_ticket_phone)).setText(getAppContext().getLoginUser().getCellphone());
        // Only entity tickets are delivered.
        findViewById(R.id.ll_ticket_address).setVisibility(isEntity() ? View.VISIBLE : View.GONE);
        // quantity is already 1, so this keeps customInfo and only refreshes the quantity and info
        // labels and the total.
        changeQuantity(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingAddressActivity stores the address the user picked as the default one.
        String addressJson = Config.getUserConfig().getString("config_default_address", null);
        // An empty or missing setting, or JSON that Gson turns into null, leaves address null and
        // shows the select prompt.
        address = StringUtils.isNotEmpty(addressJson) ? GsonUtils.<Address>fromJson(addressJson, Address.class) : null;
        if (address == null) {
            tvAddress.setText(R.string.ticket_address_select);
        } else {
            tvAddress.setText(StringUtils.appendString(address.getRecipient(), " ", address.getCellphone(), "\n",
                    address.getProvince(), address.getCity(), address.getDistrict(), address.getDestination()));
        }
        // Rerun on each resume so the coupon line and total are current after returning from
        // another screen.
        updateTotal();
    }

    private boolean isEntity() {
        // Only the exact kind "entity" counts as delivered; any other kind gets no address row and
        // no shipping fee.
        return StringUtils.equals(ticket.getKind(), "entity");
    }

    private void changeQuantity(int newQuantity) {
        Integer quota = ticket.getQuota();
        // For example, with a quota of 4, pressing plus at 4 asks for 5 and returns unchanged.
        // With no quota, only the lower bound of 1 applies.
        if (newQuantity < 1 || (quota != null && newQuantity > quota)) {
            return;
        }
        if (newQuantity != quantity) {
            // Buyer information is given per ticket, so it is asked again for a new count.
            customInfo = null;
        }
        quantity = newQuantity;
        // At most one coupon per ticket.
        while (coupons.size() > quantity) {
            coupons.remove(coupons.size() - 1);
        }
        tvQuantity.setText(String.valueOf(quantity));
        tvCustomInfo.setText(customInfo == null ? R.string.ticket_custom_info_fill : R.string.ticket_custom_info_done);
        updateTotal();
    }

    private void updateTotal() {
        // Price, shipping fee and coupon values are strings that must parse as numbers. For
        // example, price "80" times 2, plus shipping "10", minus one coupon of "20", gives 150.
        double total = Double.parseDouble(ticket.getPrice()) * quantity;
        if (isEntity() && StringUtils.isNotEmpty(ticket.getShippingFee())) {
            total += Double.parseDouble(ticket.getShippingFee());
        }
        for (Coupon coupon : coupons) {
            total -= Double.parseDouble(coupon.getValue());
        }
        // Coupons worth more than the tickets show a total of 0 instead of a negative amount.
        tvTotal.setText("￥" + StringUtils.formatDouble(Math.max(total, 0)));
        if (coupons.isEmpty()) {
            // The coupon_summary extra is optional; without it the row offers 0 coupons.
            CouponSummary summary = (CouponSummary) getIntent().getSerializableExtra("coupon_summary");
            tvCoupon.setText(getString(R.string.ticket_coupon_count, summary == null ? 0 : summary.getCount()));
        } else {
            tvCoupon.setText(getString(R.string.ticket_coupon_chosen, coupons.size()));
        }
    }

    private void submit() {
        // Entity tickets cannot be ordered without a delivery address; other kinds skip this
        // check.
        if (isEntity() && address == null) {
            UIHelper.toastMessage(this, R.string.ticket_address_select);
            return;
        }
        JSONObject customJson = null;
        if (customInfo != null) {
            try {
                // Buyer information that is not valid JSON leaves customJson null, and the order
                // is sent without it.
                customJson = new JSONObject(customInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UIHelper.showLoading(this, R.string.please_wait);
        // The address id goes only with entity tickets. The loading dialog shown above is closed
        // by saveListener.onFinish.
        OrderModule.save(quantity, getAppContext().getLoginUser().getCellphone(), ticket.getId(),
                isEntity() ? address.getId() : null, YYCUtil.couponsToArrayIds(coupons), customJson,
                new saveListener(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, keeps the coupons chosen before.
        if (requestCode == REQ_COUPON && resultCode == RESULT_OK && data != null) {
            List<Coupon> chosen = (List<Coupon>) data.getSerializableExtra("coupon_list");
            // The result is copied into a new ArrayList of this screen's own, which changeQuantity
            // later trims; a null list clears the choice.
            coupons = chosen == null ? new ArrayList<Coupon>() : new ArrayList<Coupon>(chosen);
            updateTotal();
        }
    }

    /**
     * OrderCustomInfoActivity's page finished with the buyer information as JSON.
     */
    public void onEventMainThread(EventCustomInfo ev) {
        // Stored as it arrives. A later quantity change clears it again in changeQuantity.
        customInfo = ev.getData();
        tvCustomInfo.setText(R.string.ticket_custom_info_done);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 下单: the new order opens in OrderDetailsActivity, where it is paid.
     */
    private static class saveListener extends ApiHttpListenerEx<TicketActivity> {
        /**
         * As a static nested class, it reaches the activity only through the parent argument that
         * ApiHttpListenerEx hands to each callback.
         */
        public saveListener(TicketActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, TicketActivity parent) {
            // The response is converted into an Order, and only its id is passed on to
            // OrderDetailsActivity.
            Order order = response.convert(Order.class);
            Intent intent = new Intent(parent, OrderDetailsActivity.class);
            intent.putExtra("param_order_id", order.getId());
            parent.startActivity(intent);
            // The draft screen is closed so that going back from the order details does not return
            // to it.
            parent.finish();
        }

        @Override
        public void onFailure(HttpError error, TicketActivity parent) {
            // The error shows its own toast, and the draft stays open for another try.
            error.makeToast(parent);
        }

        @Override
        public void onFinish() {
            // Closes the loading dialog that submit opened.
            UIHelper.hideLoading();
        }
    }
}
