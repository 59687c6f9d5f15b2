/*
 * Shows one QR code page per ticket in a ViewPager and raises the screen brightness while the
 * screen is open. The tickets arrive as a JSON string extra and are parsed into Ticket objects.
 * Each ticket becomes a QRcodeFragment whose arguments carry its number, id and cellphone.
 * initViews saves the system brightness and sets it to 255, and onDestroy writes the saved value
 * back. A pic_url extra supplies the background: a bitmap already in the disk cache is loaded
 * synchronously and passed through e.a, and any other URL is loaded asynchronously with
 * QrImageLoadListener.
 */
package com.garrarex.android.ui.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Ticket;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseFragmentActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.QRcodeFragment;
import com.garrarex.android.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码界面
 */
public class QRcodeActivity extends BaseFragmentActivity {
    private static final String TAG = QRcodeActivity.class.getName();
    List<Ticket> tickets;
    ImageView backgroundImage;
    private ViewPager viewPager;
    private List<BasePagerFragment> fragments;
    TextView nameText;
    TextView infoText;
    private String picUrl;
    private OrderPageAdapter pageAdapter;
    private int originalBrightness;
    private TextView countText;

    /**
     * Writes the value both to the system setting and to this window's attributes; any exception
     * along the way is logged and the rest is skipped.
     */
    private static void setScreenBrightness(Activity activity, int value) {
        try {
            Settings.System.putInt(activity.getContentResolver(), "screen_brightness", value);
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Window brightness is a fraction of 255, and values of 0 or less become 1, so 255
            // gives 1.0 and -1 gives 1/255.
            params.screenBrightness = ((value > 0) ? value : 1) / 255.0F;
            activity.getWindow().setAttributes(params);
        } catch (Exception ex) {
            Log.e(TAG, "无法调节屏幕亮度");
        }
    }

    private List<BasePagerFragment> createFragments() {
        Type type = new TicketListType().getType();
        // Parses the tickets extra using the list type from TicketListType.
        tickets = (List<Ticket>) JsonUtils.fromJson(getIntent().getStringExtra("tickets"), type);
        // When e.a returns true for the parsed list, an empty fragment list is returned and the
        // fragments field is left unset.
        if (com.tencent.b.a.h.e.a(tickets)) return new ArrayList<BasePagerFragment>();
        fragments = new ArrayList<BasePagerFragment>(tickets.size());
        for (int i = 0; i < tickets.size(); i++) {
            try {
                Class<? extends BasePagerFragment> cls = QRcodeFragment.class;
                // A fragment that cannot be built is skipped after its stack trace prints, so the
                // pager can hold fewer pages than there are tickets.
                BasePagerFragment fragment = cls.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("ticket_number", tickets.get(i).getNumber());
                bundle.putString("ticket_id", tickets.get(i).getId());
                bundle.putString("ticket_cell_phone", tickets.get(i).getCellphone());
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragments;
    }

    @Override
    protected final void initArguments() {
        setContentView(R.layout.activity_qr_code);
    }

    @Override
    protected final void initViews() {
        // -1 is stored when the setting is absent; restoring it in onDestroy then sets a window
        // brightness of 1/255.
        originalBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", -1);
        setScreenBrightness(this, 255);

        backgroundImage = (ImageView) findViewById(R.id.activity_pic);
        viewPager = (ViewPager) findViewById(R.id.qr_viewpager);
        nameText = (TextView) findViewById(R.id.qr_show_title);
        countText = (TextView) findViewById(R.id.fg_count_ticket);
        infoText = (TextView) findViewById(R.id.qr_base_info);
    }

    @Override
    protected final void initData() {
        viewPager.setOnPageChangeListener(new ViewPagerChangeListener(this));
    }

    @Override
    protected final void initListeners() {
        // The fragments are built here, so the tickets field is set before the count below reads
        // it.
        pageAdapter = new OrderPageAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(pageAdapter);
        // The count is taken from the ticket list, not from the fragments built; none for a
        // missing list.
        countText.setText(String.valueOf(tickets == null ? 0 : tickets.size()));

        picUrl = getIntent().getStringExtra("pic_url");
        DisplayImageOptions displayImageOptions = (new Builder()).cacheInMemory(true).cacheOnDisk(true).build();
        // Only a URL already in the disk cache is loaded synchronously here; any other URL goes
        // through the asynchronous loader.
        if (AppImageLoader.getInstance().getDiskCache().get(picUrl) != null) {
            Bitmap bitmap = AppImageLoader.getInstance().loadImageSync(picUrl, displayImageOptions);
            AppContext.getInstance();
            // The bitmap and 20 go to e.a, and the background shows the result.
            bitmap = com.tencent.b.a.h.e.a(bitmap, 20);
            backgroundImage.setImageBitmap(bitmap);
        } else {
            AppImageLoader.getInstance().loadImage(picUrl, displayImageOptions, new QrImageLoadListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the brightness saved in initViews, after the base class teardown.
        setScreenBrightness(this, originalBrightness);
    }
}
