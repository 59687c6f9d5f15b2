/*
 * Lets the user enter a new delivery address or edit an existing one, then sends it to the server
 * through AddressModule. modifyData decides the mode from the launching intent: "addressAlert"
 * means edit mode and prefills the form from the passed Address. The area field opens a dialog
 * with three cascading NumberPickers (province, city, county), whose data is parsed from the raw
 * area JSON into mAreas. Confirming the dialog copies the three chosen labels into provinceName,
 * cityName and districtName, which the save handler sends with the typed fields. A new address
 * also posts ADD_ADDRESS_EVENT on EventBus before the screen closes.
 */
package com.garrarex.android.ui.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Address;
import com.garrarex.android.entity.AreaCity;
import com.garrarex.android.entity.AreaProvince;
import com.garrarex.android.entity.event.SettingAddressActivityEvent;
import com.garrarex.android.module.AddressModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.RawResource;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;

public class SettingAddAddressActivity extends BaseActivity {
    private TextView tvTitle;
    private View btnSaveAddress;
    private EditText etRecipient;
    private EditText etCellPhone;
    private TextView tvAreaChose;
    private EditText etDetailAddress;
    private EditText etZipCode;
    private String recipient;
    private String cellPhone;
    private String destination;
    private String zipcode;
    private NumberPicker npProvince;//省
    private NumberPicker npCity;//市
    private NumberPicker npDistrict;//县
    /**
     * Holds the "alert" extra; only the value "addressAlert" switches the save button to the
     * modify call.
     */
    private String dataFrom = "";
    private String addressArea = "";

    private String addressId;
    /**
     * Read from the "addressdate" extra and dereferenced only in edit mode, both in modifyData and
     * for the id sent on save.
     */
    private Address address;
    /**
     * Parsed once, on the first dialog opening, and reused by later dialogs; each element is a
     * province with its cities, and each city has its county names.
     */
    private AreaProvince[] mAreas;
    /**
     * Written by the picker listeners and reset to 0 when the dialog is confirmed; a new dialog
     * starts every picker at index 0 anyway.
     */
    private int provincenewval = 0;
    private int citynewval = 0;
    private String[] cityArray;
    private String[] countyArray;
    /**
     * Start empty and stay empty in add mode until the dialog is confirmed; in edit mode
     * modifyData fills them from the stored address, so saving without reopening the dialog
     * resends the old area.
     */
    private String provinceName = "";
    private String cityName = "";
    private String districtName = "";

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting_add_address2);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        btnSaveAddress = findViewById(R.id.btn_saveAddress);
        etRecipient = (EditText)findViewById(R.id.et_recipient);
        etCellPhone = (EditText)findViewById(R.id.et_cellphone);
        tvAreaChose = (TextView)findViewById(R.id.tv_areaChose);
        etDetailAddress = (EditText)findViewById(R.id.et_detailAddress);
        etZipCode = (EditText) findViewById(R.id.et_zipcode);
        modifyData();
    }

    @Override
    protected void initListener(){
        //选择地区
        tvAreaChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog view, with new picker instances, is built on every tap, so the
                // npProvince/npCity/npDistrict fields always refer to the dialog currently shown.
                new AlertDialog.Builder(SettingAddAddressActivity.this).setTitle("地区选择").setView(createCityDialog()).setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pickers hold only indices; the names come from their displayed-value
                        // arrays. For example, if the province picker is at value 2, provinceName
                        // becomes provinceval[2].
                        String[] provinceval = npProvince.getDisplayedValues();
                        String[] cityval = npCity.getDisplayedValues();
                        String[] districtval = npDistrict.getDisplayedValues();
                        provinceName = provinceval[npProvince.getValue()];
                        cityName = cityval[npCity.getValue()];
                        // When the city has no counties, choseCounty installed a single "" entry,
                        // so districtName becomes the empty string here.
                        districtName = districtval[npDistrict.getValue()];
                        provincenewval = 0;
                        citynewval = 0;
                        // The area text is what verify later checks, so it counts as filled as
                        // soon as any confirmed choice is shown.
                        tvAreaChose.setText(StringUtils.appendString(provinceName,cityName,districtName));
                    }
                }).create().show();

                AnalyticsHelper.onEvent("500_c_address_select_address");
            }
        });
        //saveButton点击事件
        btnSaveAddress.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                recipient = etRecipient.getText().toString();
                cellPhone = etCellPhone.getText().toString();
                destination = etDetailAddress.getText().toString();
                zipcode = etZipCode.getText().toString();
                // verify() returns true when a field is blank, so this empty branch sends nothing
                // and leaves the form open for correction.
                if (verify()) {
                } else {if (StringUtils.equals(dataFrom,"addressAlert")) {
                    // Edit mode updates the server record by the passed address's id. No event is
                    // posted; the list screen reloads anyway in its onResume when this one
                    // finishes.
                    AddressModule.modifyUserAddress(
                            provinceName,
                            cityName,
                            districtName,
                            address.getId(),
                            recipient,
                            cellPhone,
                            destination,
                            zipcode,
                            new OKHttpListener() {
                                @Override
                                public void onSuccess() {
                                    UIHelper.toastMessage(getAppContext(), "修改成功");
                                    finish();
                                }

                                @Override
                                public void onFailure(HttpError error) {
                                    error.makeToast(getAppContext());
                                }
                            }
                    );
                }else{
                    // Add mode; on success, the posted event tells the registered list screen to
                    // refetch its addresses.
                    AddressModule.postAddress(
                            provinceName,
                            cityName,
                            districtName,
                            recipient,
                            cellPhone,
                            destination,
                            zipcode,
                            new ApiHttpListener() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    UIHelper.toastMessage(getAppContext(), "保存成功");
                                    EventBus.getDefault().post(new SettingAddressActivityEvent(SettingAddressActivityEvent.ADD_ADDRESS_EVENT));
                                    finish();
                                }

                                @Override
                                public void onFailure(HttpError error) {
                                    error.makeToast(getAppContext());
                                }
                            }
                    );
                }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * 配置弹出框(选择城市)
     *
     * @return view
     */
    private View createCityDialog() {
        //加载布局
        View dialog_area_chose = LayoutInflater.from(this).inflate(R.layout.dialog_area_chose, null);
        //省
        npProvince = (NumberPicker) dialog_area_chose.findViewById(R.id.np_province);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values can only be scrolled, not typed.
        npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //县
        npDistrict = (NumberPicker) dialog_area_chose.findViewById(R.id.np_district);
        npDistrict.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //获取城市数据
        if (mAreas == null) {
            try {
                Type t = new TypeToken<AreaProvince[]>() {
                }.getType();
                // Reads the bundled area JSON as a string and maps it into AreaProvince[] through
                // the TypeToken's array type.
                mAreas = GsonUtils.fromJson(RawResource.getRawString(AppContext.getInstance(),R.raw.area), t);
                Log.e("areas", mAreas.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 省的数据
        String[] provinceArray = new String[mAreas.length];
        int length = mAreas.length;
        for (int i = 0; i < length; i++) {
            provinceArray[i] = mAreas[i].getState();
        }
        npProvince.setMinValue(0);
        npProvince.setMaxValue(provinceArray.length - 1);
        npProvince.setDisplayedValues(provinceArray);
        // 市
        npCity = (NumberPicker) dialog_area_chose.findViewById(R.id.np_city);
        npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //省的点击事件
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A province change rebuilds the city list and then shows the counties of that
                // province's first city. choseCity leaves the city picker at 0, so the two stay
                // consistent.
                provincenewval = newVal;
                choseCity(provincenewval);
                choseCounty(provincenewval, 0);
            }
        });
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                citynewval = newVal;
                // Reads the province picker itself, because this listener only receives the city
                // value and a stored index may come from a dialog closed without confirming.
                choseCounty(npProvince.getValue(), citynewval);
            }
        });
        choseCity(0);
        choseCounty(0, 0);
        // Turned off after the ranges are set, so each list stops at its ends instead of wrapping
        // around.
        npProvince.setWrapSelectorWheel(false);
        npCity.setWrapSelectorWheel(false);
        npDistrict.setWrapSelectorWheel(false);
        return dialog_area_chose;
    }

    //城市滚动条设置函数
    private void choseCity(int provinceIndex) {
        // Fills the city picker from the province at provinceIndex; the index must be within
        // mAreas.
        AreaProvince areaProvince = mAreas[provinceIndex];
        cityArray = new String[areaProvince.getCities().length];
        AreaCity[] cities = areaProvince.getCities();
        int length = cityArray.length;
        for (int i = 0; i < length; i++) {
            cityArray[i] = cities[i].getCity();
        }
        npCity.setVisibility(View.VISIBLE);
        npCity.setMinValue(0);
        // The maximum is reduced to 0 before new labels are set, because NumberPicker rejects a
        // displayed-values array shorter than its current range. For example, moving from a
        // province with 10 cities to one with 3 would otherwise fail. Shrinking the maximum also
        // moves the value back to 0.
        npCity.setMaxValue(0);
        npCity.setDisplayedValues(cityArray);
        npCity.setMaxValue(cityArray.length - 1);
    }

    //县条设置函数
    private void choseCounty(int provincenewval, int citynewval) {
        // Looks up the counties for the given province and city indices; both must be valid for
        // the current mAreas.
        AreaProvince areaProvince = mAreas[provincenewval];
        AreaCity areaCity = areaProvince.getCities()[citynewval];
        countyArray = areaCity.getAreas();
        if (countyArray == null || countyArray.length == 0) {
            // A placeholder entry keeps the picker valid (range 0..0) while it is hidden, so
            // confirming still yields a value at index 0.
            countyArray = new String[]{""};
            npDistrict.setMinValue(0);
            npDistrict.setMaxValue(0);
            npDistrict.setDisplayedValues(countyArray);
            npDistrict.setVisibility(View.INVISIBLE);
        } else {
            npDistrict.setVisibility(View.VISIBLE);
            npDistrict.setMinValue(0);
            // Same order as in choseCity: the range collapses to 0 before the new labels are
            // installed, then it grows to the new count.
            npDistrict.setMaxValue(0);
            npDistrict.setDisplayedValues(countyArray);
            npDistrict.setMaxValue(countyArray.length - 1);
        }
    }

    private void modifyData() {
        Intent intent = getIntent();
        // Both extras are written by the list screen's edit action; plain "add" launches carry
        // neither.
        dataFrom = intent.getStringExtra("alert");
        address = (Address)intent.getSerializableExtra("addressdate");
        if (StringUtils.equals(dataFrom,"addressAlert")) {
            provinceName=address.getProvince();
            cityName=address.getCity();
            districtName=address.getDistrict();
            destination=address.getDestination();
            tvAreaChose.setText(StringUtils.appendString(address.getProvince(),address.getCity(),address.getDistrict()));
            etDetailAddress.setText(address.getDestination());
            tvTitle.setText("修改地址");
            etRecipient.setText(address.getRecipient());
            etCellPhone.setText(address.getCellphone());
            etZipCode.setText(address.getZipcode());
        }
    }

    // 输入框是否为空验证
    private boolean verify() {
        // Returns true when the form is incomplete. Every field is checked for emptiness, but only
        // the detail address is trimmed first, so a spaces-only detail counts as blank while a
        // spaces-only name does not.
        boolean flag = false;
        if (StringUtils.isEmpty(etRecipient.getText().toString())||
                StringUtils.isEmpty(etCellPhone.getText().toString())||
                StringUtils.isEmpty(tvAreaChose.getText().toString())||
                StringUtils.isEmpty(etDetailAddress.getText().toString().trim())||
                StringUtils.isEmpty(etZipCode.getText().toString())
                ) {
            UIHelper.toastMessageMiddle(getAppContext(), "地址未填写完整");
            flag = true;
        }
        return flag;
    }
}
