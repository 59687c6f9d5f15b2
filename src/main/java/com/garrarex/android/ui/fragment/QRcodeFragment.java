/*
 * Shows a ticket image built from the fragment's arguments. initData reads ticket_id,
 * ticket_cell_phone and ticket_number, joins them with | separators and passes them with a size of
 * 240 dp in pixels to an external call. The returned bitmap is shown in the image view.
 */
package com.garrarex.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.util.ScreenUtil;

public class QRcodeFragment extends BasePagerFragment {

    private static final String TAG = QRcodeFragment.class.getName();

    private ImageView qrView;
    private Bundle arguments;
    private String ticketNumber;
    private String cellPhone;
    private String ticketId;

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_personal_center_ticket;
    }

    @Override
    protected final void initViews() {
        qrView = (ImageView) getView().findViewById(R.id.imageview_qr);
    }

    @Override
    protected final void initListeners() {

    }

    @Override
    protected final void initData() {
        // The fragment must be created with an arguments bundle holding all three ticket keys.
        arguments =  getArguments();
        ticketNumber = arguments.getString("ticket_number"); // Ticket number
        ticketId = arguments.getString("ticket_id");
        cellPhone = arguments.getString("ticket_cell_phone");
        // Example: id 7, phone 555 and number A1 produce the string 7|555|A1.
        Bitmap qrBitmap = com.tencent.b.a.h.e.a(ticketId + "|" + cellPhone + "|" + ticketNumber, ScreenUtil.dpToPx(getAppContext(), 240));
        qrView.setImageBitmap(qrBitmap);
    }

    @Override
    public final String getTitle() {
        return null;
    }

}
