/*
 * Lets the user pick a province and then one of its cities from two wheels, and reports the choice
 * as one string. initData reads the provinces from a raw JSON resource, fills the province wheel
 * and shows the first province's cities. Turning the province wheel refills the city wheel through
 * showCities. OK joins the two names with a space, passes them to the callback and closes the
 * dialog; Cancel only closes it.
 */
package com.garrarex.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.R;
import com.garrarex.android.entity.AreaCity;
import com.garrarex.android.entity.AreaProvince;
import com.garrarex.android.ui.extend.BaseDialog;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.RawResource;

import java.io.IOException;

/**
 * 选择城市: province and city wheels from R.raw.area; the result is "province city".
 */
public class PickCityDialog extends BaseDialog {

    /**
     * Called only from the OK button, never on cancel or after a failed load.
     */
    public interface onPickDialogCallback {
        void callback(String result);
    }

    private onPickDialogCallback mCallback;
    /**
     * Parsed from R.raw.area in initData. An index into this array is also the value of the
     * province wheel.
     */
    private AreaProvince[] mAreas;
    private NumberPicker npProvince;
    private NumberPicker npCity;

    public PickCityDialog(Context context, onPickDialogCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_pick_city);
    }

    @Override
    protected void initView() {
        npProvince = (NumberPicker) findViewById(R.id.np_pick_province);
        npCity = (NumberPicker) findViewById(R.id.np_pick_city);
        // Keeps the wheels' inner text field from taking focus.
        npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void initListener() {
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });
        findViewById(R.id.btn_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_pick_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both wheel values are indices: the province value picks the array entry, and the
                // city value picks within that province's cities. For example, values 2 and 0 give
                // the third province's first city.
                AreaProvince province = mAreas[npProvince.getValue()];
                mCallback.callback(province.getState() + " " + province.getCities()[npCity.getValue()].getCity());
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        try {
            mAreas = GsonUtils.fromJson(RawResource.getRawString(getContext(), R.raw.area),
                    new TypeToken<AreaProvince[]>() {
                    }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            // When the read fails, the dialog closes and the wheels are left unfilled.
            dismiss();
            return;
        }
        String[] provinces = new String[mAreas.length];
        for (int i = 0; i < mAreas.length; i++) {
            provinces[i] = mAreas[i].getState();
        }
        npProvince.setMinValue(0);
        npProvince.setMaxValue(provinces.length - 1);
        npProvince.setDisplayedValues(provinces);
        npProvince.setWrapSelectorWheel(false);
        showCities(0);
    }

    private void showCities(int provinceIndex) {
        AreaCity[] cities = mAreas[provinceIndex].getCities();
        String[] names = new String[cities.length];
        for (int i = 0; i < cities.length; i++) {
            names[i] = cities[i].getCity();
        }
        // The range is shrunk before the values are swapped, as NumberPicker rejects a shorter array.
        npCity.setMinValue(0);
        npCity.setMaxValue(0);
        npCity.setDisplayedValues(names);
        npCity.setMaxValue(names.length - 1);
        // Each province change starts again at its first city, which also keeps the old value
        // inside the new range.
        npCity.setValue(0);
        npCity.setWrapSelectorWheel(false);
    }
}
