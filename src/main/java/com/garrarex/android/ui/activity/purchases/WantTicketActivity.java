/*
 * Collects a want-ticket request for one performance and sends it through
 * PerformanceModule.needTicketFeedBack. The performance id comes from the "performance_id" extra.
 * initData prefills the phone from the logged-in user and refetches the performance to fill the
 * kind picker, whose first entry means no preference. The send button checks the required fields
 * and maps the picked index to a ticket setting id. NeedTicketListener then toasts the outcome and
 * closes the screen on success.
 */
package com.garrarex.android.ui.activity.purchases;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.TicketSetting;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.extend.BaseActivity;

import java.util.List;

public class WantTicketActivity extends BaseActivity {

    private Button btnSend;
    private TextView tv_selected_kind;
    private EditText edt_count;
    private EditText edt_area;
    private EditText edt_price;
    private EditText edt_phone_num;
    private EditText edtContent;

    private String perId;

    private List<TicketSetting> ticketSettings;
    /**
     * Picker labels: entry 0 is the no-preference choice and entry i maps to ticketSettings index
     * i-1. Until the detail request succeeds, it holds only entry 0.
     */
    private String[] ticketKind = {"不限"};
    /**
     * Index picked in the dialog. The initial -1 means nothing has been picked yet and, like 0, is
     * sent as kind "0".
     */
    private int ticketSettingIndex = -1;

    @Override
    protected void beforeInitView() {
        autoHideKeyBoard = true;
        setContentView(R.layout.activity_want_ticket);
        AnalyticsHelper.onEvent("500_c_ticketlist_wantticket");
        perId = getIntent().getStringExtra("performance_id");
    }

    @Override
    protected void initView() {
        btnSend = (Button)findViewById(R.id.btn_send);
        tv_selected_kind = (TextView)findViewById(R.id.tv_selected_kind);
        edt_count = (EditText)findViewById(R.id.edt_count);
        edt_area = (EditText)findViewById(R.id.edt_area);
        edt_price = (EditText)findViewById(R.id.edt_price);
        edt_phone_num = (EditText)findViewById(R.id.edt_phone_num);
        edtContent = (EditText)findViewById(R.id.edt_content);
    }

    @Override
    protected void initListener() {
        btnSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // For example, picking the third item (which = 2) sends the id of
                // ticketSettings.get(1).
                String selectKind = "0";
                if (ticketSettingIndex > 0) {
                    selectKind = ticketSettings.get(ticketSettingIndex - 1).getId();
                }

                // Count, budget and phone must be non-empty, while area and free text may be left
                // empty. Only emptiness is checked, so whitespace counts as filled.
                String quantity = edt_count.getText().toString();
                if (quantity.equals("")) {
                    Toast.makeText(WantTicketActivity.this, "请填写票数", Toast.LENGTH_SHORT).show();
                    return;
                }
                String price = edt_price.getText().toString();
                if (price.equals("")) {
                    Toast.makeText(WantTicketActivity.this, "请填写预算", Toast.LENGTH_SHORT).show();
                    return;
                }
                String cellPhone = edt_phone_num.getText().toString();
                if (cellPhone.equals("")) {
                    Toast.makeText(WantTicketActivity.this, "请填写手机", Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticsHelper.onEvent("ticketlist_wantticket_send");
                PerformanceModule.needTicketFeedBack(perId, selectKind, quantity,
                        edt_area.getText().toString(),
                        price,
                        cellPhone,
                        edtContent.getText().toString(),
                        new NeedTicketListener(WantTicketActivity.this));
            }
        });
        tv_selected_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads ticketKind at tap time, so a tap before the detail request
                // returns offers only the first entry.
                AlertDialog.Builder builder = new AlertDialog.Builder(WantTicketActivity.this);
                builder.setItems(ticketKind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_selected_kind.setText(ticketKind[which]);ticketSettingIndex = which;
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void initData() {
        // Assumes a logged-in user; TicketListActivity opens this screen only for a user who has a
        // cellphone.
        edt_phone_num.setText(AppContext.getInstance().getLoginUser().getCellphone());
        PerformanceModule.getPerformanceDetail(perId, new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
               Performance performance = response.convert(Performance.class);
                ticketSettings = performance.getTicketSettings();
                // The array gets one extra slot so the labels stay one position ahead of
                // ticketSettings.
                ticketKind = new String[ticketSettings.size() + 1];
                ticketKind[0] = "不限";
                for (int i = 0; i < ticketSettings.size(); i++) {
                    ticketKind[i + 1] = ticketSettings.get(i).getName();
                }
            }

            @Override
            public void onFailure(HttpError error) {

            }
        });
    }

    public static class NeedTicketListener extends ApiHttpListenerEx<WantTicketActivity>
    {
        public NeedTicketListener(WantTicketActivity activity)
        {
            super(activity);
        }
        @Override
        public void onSuccess(ApiResponse response, WantTicketActivity parent)
        {
            // The toast uses the application context, so the message still shows after finish
            // closes this screen.
            UIHelper.toastMessage(AppContext.getInstance(), "发送成功");
            parent.finish();
        }
        @Override
        public void onFailure(HttpError error,WantTicketActivity parent)
        {
            // The screen stays open on failure, so the same input can be sent again.
            UIHelper.toastMessage(AppContext.getInstance(), "发送失败");
        }
    }
}
