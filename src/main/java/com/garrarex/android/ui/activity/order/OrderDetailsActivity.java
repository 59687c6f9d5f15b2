/*
 * Shows one ticket order: it reads the order id from the param_order_id extra, renders any cached
 * copy of the order, then fetches it from the server when online, and fills in status, seats,
 * prices, coupons, QR codes, contact details and purchase notes. handleDataFromService is the one
 * entry for order data. It parses the JSON into the order field, derives the price fields in
 * setOrderInformation, then runs the handle*AndSetData methods, each of which reads the order and
 * those fields. Unpaid orders get a payment bar; doPay sets an isPayNow flag in the intent, and
 * onResume uses that flag to reopen the screen so the new status is fetched. Network replies
 * arrive in static nested listeners that reach the activity through ApiHttpListenerEx. Order,
 * purchase-note and QR-usage responses are cached under keys built from a prefix, the order id and
 * the login user's id.
 */
package com.garrarex.android.ui.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Address;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.OrderCouponShareObjects;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.entity.Ticket;
import com.garrarex.android.entity.TicketInformation;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.FollowModule;
import com.garrarex.android.module.OrderDetailsModule;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.module.TicketSettingModule;
import com.garrarex.android.pay.PayManager;
import com.garrarex.android.ui.activity.ShareActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.adapter.OrderQRCodeAdapter;
import com.garrarex.android.ui.dialog.SharePocketmoneyDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.NetworkUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.QRUtil;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.TimerUtil;
import com.garrarex.android.util.YYCUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {
    public static final String TAG = OrderDetailsActivity.class.getName();
    /**
     * Cache key prefixes. Each full key appends the order id and then the login user's id, so the
     * same order viewed under two accounts gets separate entries. CACHE holds the raw order JSON,
     * CACHE_PURCHASES_DETAILS the ticket-setting notes response, and CACHE_QRCODE_USAGE the joined
     * usage text.
     */
    public static final String CACHE = "cache_order_details_";

    public static final String CACHE_PURCHASES_DETAILS = "cache_purchases_details_";

    public static final String CACHE_QRCODE_USAGE = "cache_qrcode_usage_";

    /**
     * Request code whose result makes onActivityResult open the coupon-share dialog, fetching the
     * share objects first when none are held yet.
     */
    public static final int REQ_SHOW_COUPON_SHARE = 10086;

    /**
     * The parsed order, replaced on every render. It is null until the first render, which is why
     * the header, call and share handlers check it before use.
     */
    private Order order;
    /** 查询信息的订单号 **/
    private String orderId;
    /** 票档id **/
    private String ticketId;
    /** 订单类型 **/
    private String orderType;
    /** 票档类型 **/
    private String kind;
    /** 票价和邮费 **/
    private double price = 0;
    /**
     * Both fields are parsed in setOrderInformation from the order's strings. They stay 0 when
     * those strings are empty, and they feed the price, postage and coupon-discount displays.
     */
    private double shippingFee = 0;

    /**
     * Taken from the ticket setting. When true, the time line shows the range from the first to
     * the last timetable start instead of the setting's available-from time.
     */
    private boolean isBundle;

    /** 购票信息是否只显示简要信息 **/
    private boolean isSimple = true;
    /** 是否改变屏幕亮度，电子票要改变 **/
    private boolean shouldChangeBright = false;
    /**
     * 购票简要信息
     */
    private List<String> items = new ArrayList<String>();

    /**
     * The two views take turns: the order listener's onStart shows loadingView and hides mainView,
     * and handleDataFromService swaps them back once data is rendered.
     */
    private View loadingView;
    private ScrollView mainView;

    /** 优惠卡分享对象 **/
    private OrderCouponShareObjects shareObjects = null;

    /** 从Intent传来的参数isPayNow，标记是否刚发起支付 **/
    private boolean isPayNow;

    // 活动信息
    private View llTopViewContainer;
    private TextView orderTypeTv;
    private TextView tvOrderTypeDetail;
    private TextView performanceTitle;
    // 票信息
    private TextView quantityTv;
    private TextView ticketTypeTv;
    private TextView ticketPriceTv;
    private TextView ticketTotalTv;
    // 电子票信息
    private TextView ticketTimeTv;
    private TextView ticketNameTv;
    private TextView ticketSeat;
    // 邮寄费
    private RelativeLayout emsPriceView;
    private TextView shippingfeeTv;
    // 分享按钮
    private ImageButton shareIbtn;
    // 优惠卷
    private View couponView;
    private TextView tvCouponStatus;
    private TextView tvCouponMoney;

    // 返回
    private View backBtn;


    // 付款方式
    private View paymentView;
    private RadioButton payAliClient;
    private RadioButton payWechat;
    private RadioButton payPaypal;
    private RadioGroup rgPayWay;

    // 取票号
    private View ticketNoView;
    private TextView tvTicketNum;
    private TextView tvTicketIndex;
    private ViewPager vpQRCode;
    private OrderQRCodeAdapter mOrderQRCodeAdapter;
    private TextView tvQRCodeUsage;

    //注册信息
    private View userInfoView;

    private LinearLayout entityInfoView;
    private TextView cellphoneTv;
    private TextView destinationTv;
    private TextView recipientTv;
    private TextView zipcodeTv;

    private Button editBtn;
    private LinearLayout electInfoView;
    private TextView phoneTv;
    private TextView tvUserInfoTitle;
    private LinearLayout llCustomInfo;

    //更多支付方式
    private Button btnPayMore;
    // 更多购票信息
    private Button moreDetailsInfoBtn;

    //电子票支付
    private View paidBtn;

    // 联系电话
    private View callView;
    private TextView ticketOrderPhoneTv;

    // 购票信息
    private View purchasesInfoView;
    private TextView purchasesInfoTv;

    private View purchasesView;
    private View bottomGrayView;
    // 订单取消
    private View action_order_cancel;
    // 分享优惠卡
    private View action_share_pocketmoney;

    // QRCODE
    private Button qrCodeBtn;
    private Button callBtn;


    //普通票和纸质票优惠卡图标
    private View rly_share_pocketmoney;


    /**
     * System brightness saved in initData before any QR code raises it; onPause writes it back
     * while shouldChangeBright is set.
     */
    private int screenBrightness;

    // 优惠券列表箭头
    private ImageView imgArrow;

    private RelativeLayout rlTotal;
    private View lineTotalBottom;


    /**
     * One listener serves every clickable view registered in initListener, dispatched by view id.
     * The order-dependent cases run only after handleDataFromService has set the order field.
     */
    private OnSingleClickListener onClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    // RESULT_CANCELED tells the caller no payment was started here; doPay sets
                    // RESULT_OK instead.
                    setResult(RESULT_CANCELED);
                    OrderDetailsActivity.this.finish();
                    break;
                case R.id.btn_share:
                    shareOrder();
                    break;
                case R.id.ll_topView_container:
                    // The listener is attached before data arrives; until the order is there a
                    // tap does nothing.
                    if (order == null) {
                        break;
                    }
                    if (order != null && order.getStatus().equals("expired")) {
                        AnalyticsHelper.onEvent("500_c_closed_order_title");}
                    else if (order != null && order.getStatus().equals("paid")) {
                        AnalyticsHelper.onEvent("500_c_paid_order_title");}
                    else {
                        AnalyticsHelper.onEvent("500_c_unpaid_order_title");
                    }
                    // Opens the performance page and passes the order's performance object as the
                    // performance extra.
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailsActivity.this, PerformDetailActivity.class);
                    intent.putExtra("performance", order.getPerformance());
                    startActivity(intent);
                    break;
                // Opens CouponActivity in view mode: select_coupon is false, so nothing is picked,
                // and the order's coupon list goes along as a Serializable extra. With no coupons,
                // handleDataFromService also makes this row unclickable and hides its arrow.
                case R.id.view_list_coupons:
                    if (CollectionUtils.isNotEmpty(order.getCoupons())) {
                        if (order.getStatus().equals("paid")) {
                        AnalyticsHelper.onEvent("500_c_paid_order_coupon");
                        } else {
                            AnalyticsHelper.onEvent("500_c_unpaid_order_coupon");
                        }
                        Intent couponIntent = new Intent(OrderDetailsActivity.this, CouponActivity.class);
                        couponIntent.putExtra("ticket_id", order.getTicketSetting().getId());
                        couponIntent.putExtra("select_coupon", false);
                        couponIntent.putExtra("use_coupon", true);
                        couponIntent.putExtra("coupon_list", (Serializable) order.getCoupons());
                        couponIntent.putExtra("from", OrderDetailsActivity.class);
                        OrderDetailsActivity.this.startActivity(couponIntent);
                    }
                    break;
                case R.id.action_order_cancel:
                    cancelOrder();
                    break;
                case R.id.btn_paid:
                    doPay(order);
                    AnalyticsHelper.onEvent("500_c_unpaid_order_pay");
                    break;
                case R.id.action_share_pocketmoney:
                    AnalyticsHelper.onEvent("order_coupon_share");
                    shareCouponAction();
                    break;

                case R.id.btn_detail_more: // 购票须知
                    // The button's label holds the state: while it reads the "more" string, the
                    // notes are collapsed. Expanding passes !isSimple, which is false, so
                    // genPurchasesInfo returns the full text. Collapsing passes isSimple again and
                    // gets the 100-character cut. The isSimple field itself is not flipped.
                    if (moreDetailsInfoBtn.getText().equals(getString(R.string.more))) {// 展开
                        purchasesInfoTv.setText(genPurchasesInfo(items, !isSimple));
                        moreDetailsInfoBtn.setText(R.string.toggle);
                        if (order != null && order.getStatus().equals("unpaid"))
                            AnalyticsHelper.onEvent("500_c_unpaid_order_instruction");
                        else if (order!= null && order.getStatus().equals("paid")) {
                            AnalyticsHelper.onEvent("500_c_paid_order_instruction");
                        }
                    } else {
                        purchasesInfoTv.setText(genPurchasesInfo(items, isSimple));
                        moreDetailsInfoBtn.setText(R.string.more);
                    }
                    break;

                case R.id.btn_pay_more: // 展开其他支付方式，支付宝客户端、PayPal
                    // The label again holds the state. Collapsing checks WeChat before hiding the
                    // Alipay client and PayPal buttons, so doPay never finds a hidden option still
                    // checked. Expanding only reveals them.
                    if (btnPayMore.getText().equals(getString(R.string.more))) {
                        btnPayMore.setText(R.string.toggle);
                        payAliClient.setVisibility(View.VISIBLE);
                        payPaypal.setVisibility(View.VISIBLE);
                    } else {
                        btnPayMore.setText(R.string.more);
                        payWechat.setChecked(true);
                        payAliClient.setVisibility(View.GONE);
                        payPaypal.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_call:
                    call();
                    break;
            }
        }
    };
    /**
     * Read by GetShareCouponListener. When true, the listener opens the coupon-share dialog as
     * soon as the objects arrive; when false, it goes through shareCouponAction. Every fetch
     * started in this class sets it to true first.
     */
    public boolean isShareDialog = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-minute countdown started for unpaid orders, because timeTick posts work
        // that updates this activity's views.
        if (timeTick != null) {
            TimerUtil.killTimer(timeTick);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While QR codes are shown the screen is kept at 215 of 255; onPause restores the level
        // saved in initData.
        if (shouldChangeBright) {
            setLightness(this, 215);
        }
        // The flag is re-read on every resume because doPay, shareOrder, onActivityResult and
        // handleDataFromService all rewrite this extra. When an order is loaded and the flag is
        // set, the user is back from a payment flow: the screen reopens itself with the same
        // intent, so a fresh instance reloads the order. handleDataFromService clears the flag
        // once the order reads paid, which stops further reopening.
        isPayNow = getIntent().getBooleanExtra("isPayNow", false);
        Log.d(TAG, "onResume:isPayNow" + isPayNow);
        if (order != null && isPayNow) {
            Log.d(TAG, "onResume");
            // For a paid order whose performance the user does not yet want, the local wants count
            // goes up by one and FollowModule.followWant is sent. An already-wanted performance is
            // left alone.
            if (order.getStatus().equals("paid") && !order.getPerformance().isWanted()) {
                order.getPerformance().setWantsCount(order.getPerformance().getWantsCount() + 1);
                FollowModule.followWant(order.getPerformance().getId(), null);
            }
            Intent intent = getIntent();
            intent.setClass(this, OrderDetailsActivity.class);
            intent.putExtra("param_order_id", order.getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldChangeBright) {
            setLightness(this, screenBrightness);
        }
    }

    @Override
    protected void beforeInitView() {

        setContentView(R.layout.activity_order_details);

        // rename and ActivityReName are inherited from BaseActivity. The name set here is the
        // default page name; handleDataFromService replaces it according to the order status.
        rename = true;
        ActivityReName = "OrderDetailsActivity";
    }

    @Override
    protected void initView() {
        couponView = findViewById(R.id.view_list_coupons);
        tvCouponStatus = (TextView) findViewById(R.id.tv_order_detail_coupon_status);
        tvCouponMoney = (TextView) findViewById(R.id.tv_order_detail_coupon_money);

        mainView = (ScrollView) findViewById(R.id.sv_main_view);
        loadingView = findViewById(R.id.pb_loading);
        // The spinner starts hidden and is only shown when the server request starts, so a cached
        // order can appear at once.
        loadingView.setVisibility(View.GONE);
        llTopViewContainer = findViewById(R.id.ll_topView_container);
        orderTypeTv = (TextView) llTopViewContainer.findViewById(R.id.tv_order_type);
        tvOrderTypeDetail = (TextView) llTopViewContainer.findViewById(R.id.tv_order_type_detail);
        performanceTitle = (TextView) llTopViewContainer.findViewById(R.id.tv_performance_title);

        quantityTv = (TextView) findViewById(R.id.tv_ticket_quantity);
        ticketTypeTv = (TextView) findViewById(R.id.tv_ticket_type);
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        ticketTotalTv = (TextView) findViewById(R.id.tv_ticket_total);
        ticketNameTv = (TextView) findViewById(R.id.tv_ticket_name);
        emsPriceView = (RelativeLayout) findViewById(R.id.ly_ems_price);

        ticketTimeTv = (TextView) llTopViewContainer.findViewById(R.id.tv_ticket_time);
        ticketSeat = (TextView) llTopViewContainer.findViewById(R.id.tv_seat);

        shippingfeeTv = (TextView) emsPriceView.findViewById(R.id.tv_ems_price);

        shareIbtn = (ImageButton) findViewById(R.id.btn_share);
        backBtn = findViewById(R.id.action_back);

        paymentView = findViewById(R.id.item_order_details_payment);
        rgPayWay = (RadioGroup) paymentView.findViewById(R.id.rg_pay_way);
        payAliClient = (RadioButton) paymentView.findViewById(R.id.rb_pay_aliclient);
        payWechat = (RadioButton) paymentView.findViewById(R.id.rb_pay_wechat);
        payPaypal = (RadioButton) paymentView.findViewById(R.id.rb_pay_paypal);
        btnPayMore = (Button) paymentView.findViewById(R.id.btn_pay_more);

        // 取票码
        ticketNoView = findViewById(R.id.item_order_details_qrcode);
        tvTicketNum = (TextView) ticketNoView.findViewById(R.id.tv_ticket_number);
        tvTicketIndex = (TextView) ticketNoView.findViewById(R.id.tv_ticket_index);
        vpQRCode = (ViewPager) ticketNoView.findViewById(R.id.vp_qr_code);
        tvQRCodeUsage = (TextView) ticketNoView.findViewById(R.id.tv_qrcode_usage);
        // These two views are declared further down the class but are bound here, because
        // setCustomInfo writes to them on every QR page change.
        tvCustomInfoName = (TextView) ticketNoView.findViewById(R.id.tv_ticket_custom_info_name);
        tvCustomInfoValue = (TextView) ticketNoView.findViewById(R.id.tv_ticket_custom_info_values);

        // 用户信息
        userInfoView = findViewById(R.id.item_order_details_user_information);
        entityInfoView = (LinearLayout) userInfoView.findViewById(R.id.ly_more_details_information);
        cellphoneTv = (TextView) entityInfoView.findViewById(R.id.tv_cell_phone);
        destinationTv = (TextView) entityInfoView.findViewById(R.id.tv_address);
        recipientTv = (TextView) entityInfoView.findViewById(R.id.tv_receiver_name);
        zipcodeTv = (TextView) entityInfoView.findViewById(R.id.tv_zip);
        editBtn = (Button) userInfoView.findViewById(R.id.btn_edit_user_information);

        electInfoView = (LinearLayout) userInfoView.findViewById(R.id.ly_default_mobile_phone);
        phoneTv = (TextView) findViewById(R.id.tv_mobile_phone);
        llCustomInfo = (LinearLayout) findViewById(R.id.ll_custom_info);

        // 联系电话
        callView = findViewById(R.id.item_order_details_purchases_phone);
        ticketOrderPhoneTv = (TextView) callView.findViewById(R.id.tv_phone);
        bottomGrayView = callView.findViewById(R.id.rly_gray_frame);
        callBtn = (Button) callView.findViewById(R.id.btn_call);

        // 购票信息按钮
        purchasesView = findViewById(R.id.rly_pay_view);
        paidBtn = findViewById(R.id.btn_paid);
        action_order_cancel = findViewById(R.id.action_order_cancel);

        action_share_pocketmoney = findViewById(R.id.action_share_pocketmoney);
        rly_share_pocketmoney = findViewById(R.id.rly_share_pocketmoney);

        // 购票须知
        purchasesInfoView = findViewById(R.id.item_order_details_pay_information);
        purchasesInfoTv = (TextView) purchasesInfoView.findViewById(R.id.tv_detail_text);
        moreDetailsInfoBtn = (Button) purchasesInfoView.findViewById(R.id.btn_detail_more);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        rlTotal = (RelativeLayout) findViewById(R.id.ly_default_ticket_total);
        lineTotalBottom = findViewById(R.id.line_total_bottom);

    }

    @Override
    protected void initListener() {
        paidBtn.setOnClickListener(onClickListener);
        action_order_cancel.setOnClickListener(onClickListener);
        action_share_pocketmoney.setOnClickListener(onClickListener);
        callBtn.setOnClickListener(onClickListener);
        shareIbtn.setOnClickListener(onClickListener);
        editBtn.setOnClickListener(onClickListener);
        moreDetailsInfoBtn.setOnClickListener(onClickListener);
        btnPayMore.setOnClickListener(onClickListener);

        backBtn.setOnClickListener(onClickListener);
        couponView.setOnClickListener(onClickListener);
        llTopViewContainer.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        // Brightness is read before any order is rendered, because handleTicketNoViewAndSetData
        // raises it to 255 and onPause later restores this value. The read yields -1 when the
        // system has no stored value.
        screenBrightness = GetLightness(OrderDetailsActivity.this);

        getOrderInformation();
    }

    private void getOrderInformation() {
        // Every cache key below appends the login user's id, so this code needs getLoginUser to
        // return a user.
        orderId = getIntent().getStringExtra("param_order_id");
        Log.d(TAG, orderId + "");
        // 从缓存中显示
        String cacheContent = CacheManager.getInstance().getString(CACHE + orderId + getAppContext().getLoginUser().getId());

        // Usage text is fetched only when it is not cached. A cached value waits in the usage
        // field until handleTicketNoViewAndSetData copies it to the view. A fetched value is
        // written to the view by GetQRCodeUsageListener directly.
        usage = CacheManager.getInstance().getString(CACHE_QRCODE_USAGE + orderId + getAppContext().getLoginUser().getId());
        if (usage == null) {
            OrderDetailsModule.getQRCodeUsage(orderId, new GetQRCodeUsageListener(this));
        }


        // A cached order, which is stored only once paid, renders immediately. When the device is
        // online, the server copy then renders again over it. Offline with no cache, no order is
        // rendered.
        if (StringUtils.isNotEmpty(cacheContent)) {
            handleDataFromService(new ApiResponse(0, cacheContent));
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            OrderDetailsModule.getData(orderId, new getOrderInformationListener(this));
        }
    }

    /**
     * 设置屏幕亮度，失败时只记录日志
     *
     * @param act
     * @param brightness 0-255
     */
    public static void setLightness(Activity act, int brightness) {
        try {
            // Changes both the system setting and this window's own attribute. The window value is
            // the level scaled to 0..1, with zero or below raised to 1 so it stays above 0: 215
            // gives 215/255 ≈ 0.84, and 0 gives 1/255 ≈ 0.004. If putInt throws, the window
            // attribute is left unchanged.
            Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
            act.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.e(TAG, "无法调节屏幕亮度");
        }
    }

    public static int GetLightness(Activity act) {
        int value = -1;
        // -1 is the default passed to getInt, so it is returned when the setting has no stored
        // value.
        value = Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        return value;
    }

    /**
     * 解析响应数据，处理解析后的数据
     *
     * @param response
     */
    private void handleDataFromService(ApiResponse response) {
        loadingView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        // Cached and server data both arrive here as the raw JSON string. setOrderInformation must
        // run before handleViewAndSetData, because the views use the kind, ticketId, price and
        // shippingFee it derives.
        order = GsonUtils.fromJson(response.getResponse(), Order.class);

        // 按订单状态区分统计用的页面名
        if (StringUtils.equals(order.getStatus(), "paid")) {
            ActivityReName = "OrderPaidActivity";
        } else if (StringUtils.equals(order.getStatus(), "unpaid")) {
            ActivityReName = "OrderUnPaidActivity";
        }

        setOrderInformation();
        handleViewAndSetData();
        Log.d(TAG + "order", order.toString());
        // 支付完成后返回 如果可以分享优惠卡 则弹出分享框
        if (isPayNow && StringUtils.equals(order.getStatus(), "paid")) {
            getIntent().putExtra("isPayNow", false);
            if (order.isShareCoupon()) {
                if (shareObjects != null) {
                    sharePocketmoney();
                } else {
                    isShareDialog = true;
                    OrderModule.getShareCoupon(orderId, new GetShareCouponListener(this));
                }
            }
            if (order.getTicketSetting().isLimitedVersion()) {
            }
        }
        // 只有在已支付的情况下才缓存
        if (StringUtils.equals(order.getStatus(), "paid")) {
            CacheManager.getInstance().put(CACHE + orderId + getAppContext().getLoginUser().getId(), response.getResponse(), Integer.MAX_VALUE);
            if (order.isShareCoupon()) {
                rly_share_pocketmoney.setVisibility(View.VISIBLE);
            } else {
                rly_share_pocketmoney.setVisibility(View.GONE);
            }
        }
        // Expired orders hide the coupon row, the total row and the line under it; every other
        // status shows all three.
        if (StringUtils.equals(order.getStatus(), "expired")) {
            couponView.setVisibility(View.GONE);
            rlTotal.setVisibility(View.GONE);
            lineTotalBottom.setVisibility(View.GONE);
        } else {
            couponView.setVisibility(View.VISIBLE);
            rlTotal.setVisibility(View.VISIBLE);
            lineTotalBottom.setVisibility(View.VISIBLE);
            // With no coupons, the row becomes unclickable, shows the unused status with no
            // amount, and hides its arrow.
            if (CollectionUtils.isEmpty(order.getCoupons())) {
                couponView.setClickable(false);
                tvCouponStatus.setText(getString(R.string.coupon_status_unused));
                tvCouponMoney.setText("");
                imgArrow.setVisibility(View.GONE);
            } else {

                tvCouponStatus.setText(getString(R.string.discount));
                // 如果金额不满减 且没有邮寄费
                if (price * order.getQuantity() - order.getGrandTotal() < order.getCouponsTotal() && !StringUtils.isNotEmpty(order.getTicketSetting().getShippingFee())) {
                    // 如果金额不足以支付 则优惠的就是总金额
                    double tmpPrice = price * order.getQuantity() - order.getGrandTotal();
                    // Whole amounts drop their decimals through the int cast, so 160.0 shows as
                    // "￥160". Other amounts get two decimals, so 12.5 shows as "￥12.50".
                    if (NumberUtils.isInt(tmpPrice)) {
                        tvCouponMoney.setText(StringUtils.appendString("￥", String.valueOf((int) tmpPrice)));
                    } else {
                        tvCouponMoney.setText(StringUtils.appendString("￥", String.format("%.2f", tmpPrice)));
                    }
                } else if (price * order.getQuantity() - order.getGrandTotal() < order.getCouponsTotal() && StringUtils.isNotEmpty(order.getTicketSetting().getShippingFee())) {
                    //金额不满减,但有邮费
                    double tmpPrice = price * order.getQuantity() + Double.valueOf(order.getTicketSetting().getShippingFee()) - order.getGrandTotal();
                    if (NumberUtils.isInt(tmpPrice)) {
                    tvCouponMoney.setText(StringUtils.appendString("￥", String.valueOf((int) tmpPrice)));
                } else {
                    tvCouponMoney.setText(StringUtils.appendString("￥", String.format("%.2f", tmpPrice)));
                }
                } else {
                    // 优惠金额即优惠券总额
                    if (NumberUtils.isInt(order.getCouponsTotal())) {
                    tvCouponMoney.setText(StringUtils.appendString("￥", String.valueOf((int) order.getCouponsTotal())));
                } else {
                    tvCouponMoney.setText("￥" + order.getCouponsTotal());
                    }
                }

                imgArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setOrderInformation() {

        // ticketId and kind keep their earlier values when the ticket setting's strings are empty.
        // price and shippingFee likewise stay as they were, 0 at first. Non-empty price strings go
        // through Double.valueOf, so they must be plain decimal numbers.
        isBundle = order.getTicketSetting().isBundle();
        if (StringUtils.isNotEmpty(order.getTicketSetting().getId())) {
            ticketId = order.getTicketSetting().getId();
        }
        if (StringUtils.isNotEmpty(order.getTicketSetting().getKind())) {
            kind = order.getTicketSetting().getKind();
        }


        if (StringUtils.isNotEmpty(order.getPrice())) {
            price = Double.valueOf(order.getPrice());
        }

        if (StringUtils.isNotEmpty(order.getTicketSetting().getShippingFee())) {
            shippingFee = Double.valueOf(order.getTicketSetting().getShippingFee());
        }
    }

    private TextView tvCustomInfoName;
    private TextView tvCustomInfoValue;

    /**
     * handleTopViewAndSetData must run first, because it sets orderType, which the ticket-number,
     * payment and call sections compare against.
     */
    private void handleViewAndSetData() {
        handleTopViewAndSetData();
        handleTicketNoViewAndSetData();
        handleUserInformationAndSetData();
        handlePayWayViewAndSetData();
        handlePurchasesCallViewAndSetData();
        handlePurchasesInfoViewAndSetData();
    }

    private void handleTopViewAndSetData() {
        // The status drives the header. An unpaid order shows the countdown at once through
        // timeUpdate and then every minute. Paid and expired orders get fixed labels, and only
        // paid uses the paid colour.
        orderType = order.getStatus();

        if (orderType.equals("unpaid")) {
            runOnUiThread(timeUpdate);
        } else if (orderType.equals("paid")) {
            orderTypeTv.setText(R.string.paid);
        } else if (orderType.equals("expired")) {
            orderTypeTv.setText(R.string.pay_closed);
        }

        if (orderType.equals("paid")) {
            orderTypeTv.setTextColor(getResources().getColor(R.color.order_details_item_title_paid));
        } else {
            orderTypeTv.setTextColor(getResources().getColor(R.color.order_details_item_title_done));
        }
        performanceTitle.setVisibility(View.VISIBLE);
        performanceTitle.setText(order.getPerformance().getTitle());

        ticketNameTv.setText(order.getTicketSetting().getName());

        if (StringUtils.equals(kind, "electronic")) {
            ticketTypeTv.setText(R.string.ticket_electronic);
        } else if (StringUtils.equals(kind, "entity")) {
            ticketTypeTv.setText(R.string.ticket_entity);
        } else if (StringUtils.equals(kind, "scene")) {
            ticketTypeTv.setText(R.string.ticket_scene);
        }
        quantityTv.setText(String.valueOf(order.getQuantity()));

        // Whole prices lose their decimal through the int cast (80.0 gives "80"); other prices use
        // plain concatenation (80.5 gives "80.5"). The grand total below follows the same rule,
        // but formats fractions with StringUtils.formatDouble.
        if (NumberUtils.isInt(price)) {
            ticketPriceTv.setText(String.valueOf((int) price));
        } else {
            ticketPriceTv.setText(price + "");
        }

        if (NumberUtils.isInt(order.getGrandTotal())) {
            ticketTotalTv.setText(String.valueOf((int) order.getGrandTotal()));
        } else {
            ticketTotalTv.setText(StringUtils.formatDouble(order.getGrandTotal()));
        }

        // 如果是打包票 则显示从第一个场次开始 到最后一个场次开始
        if (isBundle) {
            // Expects at least one timetable. With exactly one, both ends of the range are the
            // same start time. Both strings are parsed with toDateTime2 and formatted with
            // dateFormater2.
            int lastItem = order.getPerformance().getTimetables().size() - 1;
            final String begin = order.getPerformance().getTimetables().get(0).getBegin_at();
            final String end = order.getPerformance().getTimetables().get(lastItem).getBegin_at();
            String beginAt = StringUtils.dateFormater2.get().format(StringUtils.toDateTime2(begin));
            String endAt = StringUtils.dateFormater2.get().format(StringUtils.toDateTime2(end));
            ticketTimeTv.setText(getString(R.string.a_to_b, beginAt, endAt));
        } else {
            // 非打包票 显示可用开始时间
            String availableAta = StringUtils.dateFormater5.get().format(StringUtils.toDateTime2(order.getTicketSetting().getAvailableAt()));
            ticketTimeTv.setText(availableAta);
        }

        //如果有座位信息就显示有座位信息去掉不限座位
        if (order.getTickets().size() == 0 || order.getTickets().get(0).getSeatNumber() == null) {

            if (order.getBooked_seats() == null || order.getBooked_seats().size() == 0) {
                ticketSeat.setText("不限座位");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(order.getBooked_seats().get(0));
                int count = order.getBooked_seats().size();
                if (count > 1) {
                    int i = 1;
                    for (; i < count; i++) {
                        sb.append(" / ");
                        sb.append(order.getBooked_seats().get(i));
                    }
                }
                ticketSeat.setText(sb.toString());
            }
        } else {
            List<Ticket> tickets = order.getTickets();
            StringBuilder sb = new StringBuilder();
            sb.append(tickets.get(0).getSeatNumber());
            int count = tickets.size();
            if (count > 1) {
                int i = 1;
                for (; i < count; i++) {
                    sb.append(" / ");
                    sb.append(tickets.get(i).getSeatNumber());
                }
            }
            ticketSeat.setText(sb.toString());
        }

        // Postage is shown only for the entity kind. shippingFee stays 0 when the setting has
        // none, which shows as "￥0".
        if (StringUtils.equals(kind, "entity")) {
            emsPriceView.setVisibility(View.VISIBLE);
            if (NumberUtils.isInt(shippingFee)) {
                shippingfeeTv.setText(StringUtils.appendString("￥", String.valueOf((int) shippingFee)));
            } else {
                shippingfeeTv.setText(StringUtils.appendString("￥", String.valueOf(shippingFee)));
            }
        }

        // Sharing the order is offered only once it is paid; shareOrder is reached through this
        // button.
        if (orderType.equals("paid")) {
            shareIbtn.setVisibility(View.VISIBLE);
        } else {
            shareIbtn.setVisibility(View.GONE);
        }

        // Unpaid orders refresh the countdown every 60 000 ms through timeTick, and onDestroy
        // kills that timer.
        if (orderType.equals("unpaid")) {
            TimerUtil.setInterval(timeTick, 1000 * 60);
        }
    }

    /**
     * 生成二维码，内容为取票号
     *
     * @param ticketId
     * @param ticketPhone
     * @return
     */
    private Bitmap setupQRCode(String ticketId, String ticketPhone, String ticketNo) {

        // Only ticketNo is encoded; the other two arguments are not used. The image side is 240
        // density-independent pixels converted with the system display density, so density 3 gives
        // 720 px.
        return QRUtil.createImage(ticketNo, (int) (240 * Resources.getSystem().getDisplayMetrics().density));
    }

    private List<View> getQRCodesImages() {
        // Builds one inflated page per ticket, in ticket order, each showing that ticket's QR
        // bitmap. The pages are inflated with no parent view.
        List<View> viewList = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater();
        Ticket ticket;
        for (int i = 0, ticketSize = order.getTickets().size(); i < ticketSize; i++) {
            ticket = order.getTickets().get(i);
            View view = layoutInflater.inflate(R.layout.item_order_details_qrcode_page, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageBitmap(setupQRCode(ticket.getId(), ticket.getCellphone(), ticket.getNumber()));
            viewList.add(view);
        }

        return viewList;
    }

    private void setCustomInfo(Ticket ticket) {
        // Order-level fields come first, then the ticket's own pairs. Each entry ends with a
        // newline, and the last newline is cut once at the end. Example: order names [Type] with
        // values [Adult] plus the ticket pair (Gate, 3) give names "Type\nGate" and values
        // "Adult\n3". Values are read at each name's index, so that list must be at least as long
        // as the names. With no entries at all, the block is hidden.
        StringBuilder sbName = new StringBuilder();
        StringBuilder sbValue = new StringBuilder();
        int order_info_count = 0;
        if (order.getOrderCustomInfo() != null) {
            order_info_count = order.getOrderCustomInfo().getNames().size();
            for (int i = 0; i < order_info_count; i++) {
                sbName.append(order.getOrderCustomInfo().getNames().get(i) + "\n");
                sbValue.append(order.getOrderCustomInfo().getValues().get(i) + "\n");
            }
        }

        if (ticket.getTicketCustomInfo() != null) {
            for (Ticket.NameValuePair item : ticket.getTicketCustomInfo()) {
                sbName.append(item.getName() + "\n");
                sbValue.append(item.getValue() + "\n");
            }
        }

        if (StringUtils.isEmpty(sbName.toString()) && StringUtils.isEmpty(sbValue.toString())) {
            llCustomInfo.setVisibility(View.GONE);
        } else {
            llCustomInfo.setVisibility(View.VISIBLE);
            sbName.deleteCharAt(sbName.length() - 1);
            sbValue.deleteCharAt(sbValue.length() - 1);
            tvCustomInfoName.setText(sbName.toString());
            tvCustomInfoValue.setText(sbValue.toString());
        }


    }

    String usage = null;

    private void handleTicketNoViewAndSetData() {

        // The ticket-number block appears only for paid tickets whose kind is not entity. Showing
        // it raises brightness to 255 and sets shouldChangeBright, so later resumes use 215 and
        // pauses restore the saved level. It expects at least one ticket, since the first one
        // fills the initial page.
        if (StringUtils.equals(kind, "entity") || !StringUtils.equals(orderType, "paid")) {
            ticketNoView.setVisibility(View.GONE);
        } else {
            shouldChangeBright = true;
            OrderDetailsActivity.this.setLightness(OrderDetailsActivity.this, 255);
            tvTicketNum.setText(order.getTickets().get(0).getNumber());
            tvTicketIndex.setText("1/" + order.getTickets().size());

            setCustomInfo(order.getTickets().get(0));

            if (usage != null) {
                tvQRCodeUsage.setText(usage);
            }

            mOrderQRCodeAdapter = new OrderQRCodeAdapter(order.getTickets(), this);
            vpQRCode.setAdapter(mOrderQRCodeAdapter);
            // The negative margin places pages 140dp closer than their width, so neighbouring QR
            // pages overlap the current one.
            vpQRCode.setPageMargin(-AndroidUtils.dpToPx(this, 140));

            vpQRCode.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On each page change the number, custom info and index follow the selected
                    // ticket. position is 0-based, so page 0 of three tickets reads "1 / 3".
                    tvTicketNum.setText(order.getTickets().get(position).getNumber());

                    setCustomInfo(order.getTickets().get(position));

                    tvTicketIndex.setText((position + 1) + " / " + order.getTickets().size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    private void handleUserInformationAndSetData() {
        // The edit button is hidden on every render. Entity tickets that carry an address show the
        // shipping address; every other case shows the order's cellphone under the user-info
        // title.
        editBtn = (Button) userInfoView.findViewById(R.id.btn_edit_user_information);
        editBtn.setVisibility(View.GONE);
        tvUserInfoTitle = (TextView) userInfoView.findViewById(R.id.tv_title);
        if (StringUtils.equals(kind, "entity") && order.getAddress() != null) {
            tvUserInfoTitle.setText(R.string.shipping_address);
            entityInfoView = (LinearLayout) userInfoView.findViewById(R.id.ly_more_details_information);
            entityInfoView.setVisibility(View.VISIBLE);
            Address address = order.getAddress();
            Log.d(TAG, "hasUserAddress:" + address);
            cellphoneTv.setText(address.getCellphone());
            destinationTv.setText(address.getDestination());
            recipientTv.setText(address.getRecipient());
            zipcodeTv.setText(address.getZipcode());
        } else {
            tvUserInfoTitle.setText(R.string.user_info);
            electInfoView = (LinearLayout) userInfoView.findViewById(R.id.ly_default_mobile_phone);
            electInfoView.setVisibility(View.VISIBLE);
            User user = getAppContext().getLoginUser();
            phoneTv.setText(order.getCellphone());
            Log.d(TAG, "user.getCellphone():" + user.toString());
        }
    }


    private void handlePayWayViewAndSetData() {
        // handlePurchasesCallViewAndSetData sets this same visibility again from the same status.
        if (orderType.equals("unpaid")) {
            paymentView.setVisibility(View.VISIBLE);
        } else {
            paymentView.setVisibility(View.GONE);
        }

    }

    /**
     * 联系演出方函数
     */
    private void handlePurchasesCallViewAndSetData() {
        if (order.getPerformance().getContactPhone() != null) {
            ticketOrderPhoneTv.setText(order.getPerformance().getContactPhone());
        } else {
            ticketOrderPhoneTv.setText(R.string.ticket_tel_not);
        }

        // The pay bar, its gray frame and the payment options appear only for unpaid orders. While
        // they are shown, the scroll view gets bottom padding equal to the dp_56 dimension;
        // otherwise the padding is removed.
        if (orderType.equals("unpaid")) {
            paymentView.setVisibility(View.VISIBLE);
            bottomGrayView.setVisibility(View.VISIBLE);
            purchasesView.setVisibility(View.VISIBLE);
            mainView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_56));
        } else {
            paymentView.setVisibility(View.GONE);
            bottomGrayView.setVisibility(View.GONE);
            purchasesView.setVisibility(View.GONE);
            mainView.setPadding(0, 0, 0, 0);
        }
    }

    
    private void handlePurchasesInfoViewAndSetData() {
        // Purchase notes are cached by order and user once fetched. Without a cached copy they are
        // requested by ticketId, which setOrderInformation has just set.
        String cacheString = CacheManager.getInstance().getString(CACHE_PURCHASES_DETAILS + orderId + getAppContext().getLoginUser().getId());

        if (StringUtils.isNotEmpty(cacheString)) {
            handlePurchasesDetailsInfoData(new ApiResponse(0, cacheString));
        } else {
            TicketSettingModule.getPurchasesInfo(ticketId, new getPurchasesInfoListener(this));
        }
    }

    /**
     * 处理数据
     *
     * @param response
     */
    private void handlePurchasesDetailsInfoData(ApiResponse response) {
        // An empty items list leaves both the previous items and the text shown unchanged.
        TicketInformation ticketInformation = response
                .convert(TicketInformation.class);
        if (CollectionUtils.isNotEmpty(ticketInformation.getItems())) {
            // Each render (the cached order, then the fresh one) replaces the notes shown.
            items.clear();
            items.addAll(ticketInformation.getItems());
            purchasesInfoTv.setText(genPurchasesInfo(items, isSimple));
        }
    }

    private String genPurchasesInfo(List<String> items, boolean isSimple) {
        // Every item ends with a newline. In short mode the result is cut at 100 characters: three
        // 50-character items make 153 characters, of which the first 100 are shown. Shorter text
        // is returned whole.
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            builder.append(item + "\n");
        }
        // 简要信息最多显示前100个字符
        return isSimple ? builder.toString().substring(0, Math.min(100, builder.length())) : builder.toString();
    }

    private static class getPurchasesInfoListener extends
            ApiHttpListenerEx<OrderDetailsActivity> {

        public getPurchasesInfoListener(OrderDetailsActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, OrderDetailsActivity activity) {
            activity.handlePurchasesDetailsInfoData(response);
            // Rendering comes before caching, and the cached copy lets
            // handlePurchasesInfoViewAndSetData skip the request on later renders. A failure only
            // shows a toast.
            CacheManager.getInstance().put(CACHE_PURCHASES_DETAILS + activity.orderId + activity.getAppContext().getLoginUser().getId(), response.getResponse(), Integer.MAX_VALUE);

        }

        @Override
        public void onFailure(HttpError error, OrderDetailsActivity activity) {
            error.makeToast(activity.getAppContext());

        }

    }

    private Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            // Shows the unpaid tip and fills the detail text with what YYCUtil.getCircleHasEnd
            // returns for the order's expiry time. It runs once from handleTopViewAndSetData and
            // then on each timeTick.
            orderTypeTv.setText(R.string.tip_unpaid);
            tvOrderTypeDetail.setText(getString(R.string.tip_unpaid_detail, YYCUtil.getCircleHasEnd(order.getExpiredAt())));
        }
    };

    /**
     * The timer's task: timeUpdate on the UI thread. One instance, so onDestroy kills the timer it
     * started.
     */
    private Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(timeUpdate);
        }
    };

    private void shareCouponAction() {
        // Share objects are fetched at most once while they load successfully, and are then kept
        // in shareObjects so later taps open the dialog at once. Before a fetch, isShareDialog is
        // set so the listener opens the dialog itself.
        if (shareObjects != null) {
            sharePocketmoney();
        } else {
            isShareDialog = true;
            OrderModule.getShareCoupon(orderId, new GetShareCouponListener(this));
        }
    }

    public void sharePocketmoney() {
        new SharePocketmoneyDialog(this, shareObjects).show();
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {

        // Nothing is sent until the user confirms. A successful delete reopens this screen with
        // the same intent, so the order reloads with its new status; a failure only shows a toast.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.is_cancel_order)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes,

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OrderModule.delete(orderId, new OKHttpListener() {
                                    @Override
                                    public void onSuccess() {
                                        UIHelper.toastMessageMiddle(getAppContext(), R.string.order_cancel_success);
                                        Intent intent = getIntent();
                                        intent.setClass(OrderDetailsActivity.this, OrderDetailsActivity.class);
                                        intent.putExtra("param_order_id", order.getId());
                                        OrderDetailsActivity.this.startActivity(intent);
                                        OrderDetailsActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(HttpError error) {
                                        error.makeToast(getAppContext());

                                    }
                                });
                            }
                        }).create().show();
    }

    /**
     * 联系方式函数
     *
     */
    private void call() {
        // Until the order has arrived there is no number to call.
        if (order == null) {
            return;
        }
        // An empty contact phone only shows a toast. Otherwise a paid or unpaid call event is
        // logged, and a confirm dialog shows the number and dials it on confirm.
        if (StringUtils.isEmpty(order.getPerformance().getContactPhone())) {
            UIHelper.toastMessage(this, R.string.ticket_tel_not);
        } else {
            if (order != null && order.getStatus().equals("paid")) {
                MobclickAgent.onEvent(this, "500_c_paid_order_call400");
            }else{
                MobclickAgent.onEvent(this, "500_c_unpaid_order_call400");
            }
            UIHelper.confirm(OrderDetailsActivity.this, getString(R.string.contact_ticket), order.getPerformance().getContactPhone(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                    UIHelper.call(OrderDetailsActivity.this, order.getPerformance().getContactPhone());
                                }
                            }

            );
        }
    }

    /**
     * 按所选支付方式支付订单
     *
     * @param order
     */
    private void doPay(Order order) {
        Log.e(TAG, order.toString());
        // RESULT_OK and the isPayNow flag are set before the payment flow starts, so the caller
        // learns a payment was attempted and onResume reloads the order when the user returns. The
        // checked radio button picks the method; with none checked, a toast asks for a payment
        // method and no payment starts.
        setResult(RESULT_OK);

        getIntent().putExtra("isPayNow", true);

        int rid = rgPayWay.getCheckedRadioButtonId();
        switch (rid) {
            case R.id.rb_pay_aliclient:
                AnalyticsHelper.onEvent("500_c_unpaid_order_alipay_app");
                PayManager.payAliClient(this, order);
                break;
            case R.id.rb_pay_wechat:
                AnalyticsHelper.onEvent("500_c_unpaid_order_wechatpay");
                PayManager.payWX(this, order);
                break;
            case R.id.rb_pay_paypal:
                PayManager.payPaypal(this, order);
                AnalyticsHelper.onEvent("500_c_unpaid_order_paypal");
                break;
            default:
                UIHelper.toastMessage(getAppContext(), "请选择支付方式");
        }
    }

    /**
     * 分享优惠券
     */
    private void shareCoupon() {
        // Converts the held coupon-share objects with ShareObject.from and opens the share screen
        // with a fade, so shareObjects must already be loaded.
        ShareObject shareObject = ShareObject.from(shareObjects);
        Intent shareIntent = new Intent(getAppContext(), ShareActivity.class);
        shareIntent.putExtra("param_share_object", shareObject);
        startActivity(shareIntent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

    }

    /**
     * 分享订单
     */
    private void shareOrder() {
        // Area names are joined with no separator: ["Beijing", "Chaoyang"] gives
        // "BeijingChaoyang", and no areas give an empty string. The share text then reads: start
        // time, "在", areas, location.
        String parea = "";
        if (order == null || order.getPerformance() == null) {
            UIHelper.toastMessage(getAppContext(), "数据还未同步，请稍后再次尝试");
            return;
        } else {
            // 假如areas是null或者length==0，parea是"";
            if (order.getPerformance().getAreas() == null || order.getPerformance().getAreas().size() == 0) {
                parea = "";
            } else
                // 假如有一个以上 就一个一个拼接 包括后面的行政区
                for (String area : order.getPerformance().getAreas()) {
                    parea = parea + area;
                }
        }

        AnalyticsHelper.onEvent("500_c_paid_order_share");

        // Clearing the flag keeps onResume from reopening this screen when the user returns from
        // sharing.
        getIntent().putExtra("isPayNow", false);
        Intent shareIntent = new Intent(getAppContext(), ShareActivity.class);
        shareIntent.putExtra("fromorder", true);
        ShareObject shareObject = new ShareObject();
        Log.e(TAG, "order.getPerformance().getTitle():" + order.getPerformance().getTitle() + "url:https://shows.example/show/" + order.getPerformance().getId() + "  order.getId():" + order.getId() +
                "order.getPerformance().getPosterThumb():" + order.getPerformance().getPosterThumb() + "order.getPerformance().getAddress():" + order.getPerformance().getAddress());
        // Limited-version tickets get a different title and weibo text. Both variants, and the url
        // below, use the show's page address built from the performance id.
        if (order.getTicketSetting().isLimitedVersion()) {
            shareObject.setTitle("我抢到票啦！一起去吗？ " + order.getPerformance().getTitle());
            shareObject.setWeibotext("我抢到票啦！一起去吗？ " + order.getPerformance().getTitle() + " " + "https://shows.example/show/" + order.getPerformance().getId() + " @乐享票务");
        } else {
            shareObject.setTitle("我在【乐享票务】，你在哪里？" + order.getPerformance().getTitle());
            shareObject.setWeibotext("我在 @乐享票务 买了" + String.valueOf(order.getQuantity()) + "张" + order.getPerformance().getTitle() + "的门票。" + "https://shows.example/show/" + order.getPerformance().getId());

        }
        shareObject.setText(StringUtils.getCnDateTimeFromTZ(order.getPerformance().getBeginAt()) + "在" + parea + order.getPerformance().getLocation());
        shareObject.setImage(order.getPerformance().getPoster());
        shareObject.setUrl("https://shows.example/show/" + order.getPerformance().getId());

        shareIntent.putExtra("param_share_object", shareObject);
        startActivity(shareIntent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * Paypal支付返回及优惠卡分享返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 is handled as the PayPal result. With a confirmation, isPayNow is cleared
        // so onResume does not reopen the screen. After 500 ms the payment id and order id are
        // posted to the server under a loading dialog on whichever activity is in front. Success
        // reopens this screen for the order with isPayNow false; failure hides the dialog and
        // shows a toast.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                final PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        getIntent().putExtra("isPayNow", false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.showLoading(AppManager.getInstance().currentActivity(), R.string.please_wait);
                                OrderModule.postPaypalData(confirm.getProofOfPayment().getPaymentId(), order.getId(),
                                        new OKHttpListener() {
                                            @Override
                                            public void onSuccess() {
                                                UIHelper.hideLoading();
                                                Intent intent = new Intent();
                                                intent.setClass(AppManager.getInstance().currentActivity(), OrderDetailsActivity.class);
                                                intent.putExtra("param_order_id", order.getId());
                                                intent.putExtra("isPayNow", false);
                                                OrderDetailsActivity.this.startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(HttpError error) {
                                                UIHelper.hideLoading();
                                                error.makeToast(getAppContext());
                                            }
                                        });
                            }
                        }, 500);
                        // Only this JSON logging can throw JSONException, and by this point the
                        // delayed post is already scheduled.
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == 2) {
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        } else if (requestCode == REQ_SHOW_COUPON_SHARE) {
            // Returning from the coupon-share request reuses the held share objects, or fetches
            // them and lets the listener open the dialog.
            if (shareObjects != null) {
                sharePocketmoney();
            } else {
                isShareDialog = true;
                OrderModule.getShareCoupon(orderId, new GetShareCouponListener(this));
            }
        }
    }

    /**
     * Shows a loading dialog while fetching and stores the converted objects on the activity for
     * reuse. It then opens the dialog when isShareDialog is true, or goes through
     * shareCouponAction otherwise. A null conversion opens nothing.
     */
    private static class GetShareCouponListener extends ApiHttpListenerEx<OrderDetailsActivity> {

        public GetShareCouponListener(OrderDetailsActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            UIHelper.showLoading(getParent(), R.string.loading);
        }

        @Override
        public void onSuccess(ApiResponse response, OrderDetailsActivity parent) {
            UIHelper.hideLoading();
            parent.shareObjects = response.convert(OrderCouponShareObjects.class);
            if (parent.shareObjects != null) {
                if (parent.isShareDialog)
                    parent.sharePocketmoney();
                else
                    parent.shareCouponAction();
            }
        }

        @Override
        public void onFailure(HttpError error, OrderDetailsActivity parent) {
            UIHelper.hideLoading();
            error.makeToast(parent);
        }
    }

    /**
     * onStart swaps to the spinner, and success renders through handleDataFromService, which swaps
     * back. On failure the page stays in its loading state, spinner shown and content hidden, and
     * only the message is logged.
     */
    private static class getOrderInformationListener extends ApiHttpListenerEx<OrderDetailsActivity> {
        public getOrderInformationListener(OrderDetailsActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            OrderDetailsActivity activity = getParent();
            // getParent may return null here, so the views are touched only when the activity is
            // there.
            if (activity != null) {
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.mainView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {        }


        @Override
        public void onSuccess(ApiResponse response, OrderDetailsActivity activity) {
            activity.handleDataFromService(response);
        }

        @Override
        public void onFailure(HttpError error, OrderDetailsActivity activity) {
            Log.d(TAG, error.getMessage());
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.mainView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the usage lines with a newline between each pair and none at the end: ["Show at gate",
     * "One scan per ticket"] becomes "Show at gate\nOne scan per ticket". The text goes straight
     * to the view and into the cache that getOrderInformation reads on the next visit. Failures
     * leave the view as it was.
     */
    private static class GetQRCodeUsageListener extends ApiHttpListenerEx<OrderDetailsActivity> {
        public GetQRCodeUsageListener(OrderDetailsActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, OrderDetailsActivity activity) {
            List<String> usages = response.convert(new TypeToken<List<String>>() {
            }.getType());
            StringBuilder usage = new StringBuilder();
            Iterator<String> usageIt = usages.iterator();
            while (usageIt.hasNext()) {
                usage.append(usageIt.next());

                if (usageIt.hasNext()) {
                    usage.append("\n");
                }
            }

            activity.tvQRCodeUsage.setText(usage.toString());

            CacheManager.getInstance().put(CACHE_QRCODE_USAGE + activity.orderId + AppContext.getInstance().getLoginUser().getId(), usage.toString(),
                    Integer.MAX_VALUE);
        }

        @Override
        public void onFailure(HttpError error, OrderDetailsActivity activity) {

        }
    }
}
