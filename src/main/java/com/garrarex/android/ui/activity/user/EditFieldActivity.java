/*
 * Generic single-field editor. The caller passes title, description, current text and a type
 * through the EXTRA_ keys. initData fills the views and limits input length by type. initListener
 * attaches a text watcher, a touch listener and a clear-button click listener, all built around
 * this activity.
 */
package com.garrarex.android.ui.activity.user;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BaseActivity;

public class EditFieldActivity extends BaseActivity {

    /**
     * The extra keys are public, static and not final, so callers and this class must read the
     * same field values.
     */
    public static String EXTRA_FIELD = "field";
    public static String EXTRA_DESCRIPTION = "description";
    public static String EXTRA_CONTENT = "content";
    public static String EXTRA_RESULT = "result";
    public static String EXTRA_TYPE = "type";

    static {
        EditFieldActivity.class.getSimpleName();
    }

    EditText contentEdit;
    View clearView;
    private TextView descriptionView;
    private Button titleView;


    Drawable clearIcon;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting_edit_field);
    }

    @Override
    protected void initView() {
        contentEdit = (EditText) findViewById(R.id.edit_input_name);
        descriptionView = (TextView) findViewById(R.id.text_hint_name);
        clearView = findViewById(R.id.edit_clear);
        titleView = (Button) findViewById(R.id.btn_back);
    }


    @Override
    protected void initData() {
        String fieldName = getIntent().getStringExtra(EXTRA_FIELD);
        String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);

        titleView.setText(fieldName);
        descriptionView.setText(description);

        contentEdit.setText(content);
        contentEdit.setSelection(contentEdit.getText().length());//光标移动到最后
        // 字符限制
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // Type 1 allows 20 characters. Any other value allows 70, including 0 when the extra is
        // missing.
        if (type == 1) {
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};  // 这里设置其允许输入的最大长度。
            // setFilters replaces any existing filters. It runs after setText, so initial content
            // longer than the limit is kept and only later edits are cut.
            contentEdit.setFilters(filters);
        } else {
            InputFilter[] filters = {new InputFilter.LengthFilter(70)};  // 这里设置其允许输入的最大长度。
            contentEdit.setFilters(filters);
        }
    }

    @Override
    protected void initListener() {
        FieldTouchListener fieldTouchListener = new FieldTouchListener(this);
        FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(this);
        // The icon is loaded before the watcher and touch listener are attached, so it is already
        // set when either first runs.
        clearIcon = getResources().getDrawable(R.drawable.icon_delete);
        contentEdit.addTextChangedListener(fieldTextWatcher);
        contentEdit.setOnTouchListener(fieldTouchListener);

        FieldClickListener fieldClickListener = new FieldClickListener(this);
        clearView.setOnClickListener(fieldClickListener);
    }
}
