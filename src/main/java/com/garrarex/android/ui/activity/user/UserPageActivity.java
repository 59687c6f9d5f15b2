/*
 * Shows a user profile, either the signed-in user's own page or another user's page passed in as
 * JSON. initArguments picks the mode and the User, initViews shows or hides controls and builds a
 * pager for that mode, initData attaches click handlers, and initListeners asks for fresh data and
 * binds the current User. The mode flag isMyPage decides which buttons exist and are wired. The
 * static helpers take the activity as an argument and work on its user and performanceId.
 * onActivityResult chains a gallery pick (request 1000) into a crop screen (request 6969) and then
 * refreshes the picture tab, and onRestart calls initListeners again.
 */
package com.garrarex.android.ui.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.android.AppConfig;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.message.MessageActivity;
import com.garrarex.android.ui.adapter.UserPagerAdapter;
import com.garrarex.android.ui.extend.BaseFragmentActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.UserPageFrdFragment;
import com.garrarex.android.ui.fragment.UserPagePicFragment;
import com.garrarex.android.ui.widget.sortlist.CharacterParser;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.JsonUtils;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPageActivity extends BaseFragmentActivity {

    private static String TAG = UserPageActivity.class.getSimpleName();

    Context context;
    public String performanceId;
    public User user;
    public TextView friendCountView;
    public TextView pictureCountView;

    ViewPager viewPager;

    LinearLayout pictureLayout;
    LinearLayout friendLayout;
    ImageButton editButton;
    ImageButton settingsButton;

    private ImageView avatarView;
    private ImageView genderView;
    private TextView nameView;
    private TextView locationView;
    private TextView birthView;
    private TextView biographyView;

    private LinearLayout friendActionLayout;
    Button actionButton;
    Button messageButton;

    private boolean isMyPage;
    private String userStr;

    private UserPagerAdapter pagerAdapter;

    // 事件监听对象
    private ClickHandler clickListener = new UserPageClickListener(this);

    /**
     * Always opens someone else's page. initArguments still switches to the own page if the JSON
     * user turns out to be the signed-in user.
     */
    public static Intent createIntent(Context context, String userStr, String performanceId) {
        Intent intent = new Intent(context, UserPageActivity.class);
        intent.putExtra("is_my_page", false);
        intent.putExtra("user_str", userStr);
        intent.putExtra("performance_id", performanceId);
        return intent;
    }

    // 根据当前关系发送、接受好友请求或处理已是好友的情况
    static void handleRelationClick(UserPageActivity activity) {
        // A stranger's relationship is set to "requesting" locally before the request call, so the
        // button can show the waiting state. FriendRequestCallback gets the activity for the
        // reply.
        if (StringUtils.isEqual(activity.user.getRelationship(), "stranger")) {
            com.tencent.b.a.h.e.onEvent("send_frd_req");
            activity.user.setRelationship("requesting");
            com.tencent.b.a.h.e.a(activity.user.getId(), activity.performanceId, new FriendRequestCallback(activity));
        } else if (StringUtils.isEqual(activity.user.getRelationship(), "pending")) {
            com.tencent.b.a.h.e.onEvent("acc_frd_req");
            new AlertDialog.Builder(activity).setTitle(2131099754)
                    .setMessage(activity.getString(2131099871, activity.user.getName()))
                    .setNegativeButton(2131099662, null).setPositiveButton(2131099870, new AcceptFriendListener(activity))
                    .create().show();
        } else if (StringUtils.isEqual(activity.user.getRelationship(), "friend")) {
            // Friends get a different confirm dialog handled by FriendConfirmListener. Any other
            // relationship value, such as "requesting", falls through and does nothing.
            new AlertDialog.Builder(activity).setTitle(2131099754).setMessage(2131099877)
                    .setNegativeButton(2131099662, null).setPositiveButton(2131100081, new FriendConfirmListener(activity))
                    .create().show();
        }
    }

    static void startMessage(UserPageActivity activity) {
        // Friends open the message screen with the user JSON only. In every other case
        // performanceId is added as a string, and when it is null the concatenation passes the
        // text "null".
        MessageActivity.start(activity.user != null
                && StringUtils.isEqual(activity.user.getRelationship(), "friend")
                ? MessageActivity.createIntent(activity.context, JsonUtils.toJson(activity.user))
                : MessageActivity.createIntent(activity.context, JsonUtils.toJson(activity.user), "" + activity.performanceId),
                activity.user);
    }

    static void pickImage(UserPageActivity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1000 is the one onActivityResult matches to start cropping.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Fills the header from the user field. Callers must have run initViews first, because every
     * view used here is looked up there.
     */
    final void bindUserInfo() {
        AppImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
        nameView.setText(user.getName());

        // 查看别人主页时顶部显示用户名
        if (!isMyPage) {
            View titleView = findViewById(R.id.txt_user_title);
            Button titleTextView = (Button) titleView;
            if(StringUtils.isNotEmpty(user.getName())) {
                titleTextView.setText(user.getName());
            }
        }

        // Builds "province city" and treats an empty value or the literal text "null" as missing.
        // For example, a province of "Guangdong" and a city of "Shenzhen" give "Guangdong
        // Shenzhen". A province of "Beijing" and a city of "Beijing" give just "Beijing", because
        // the city is added only when it differs from what is already there.
        String location = "";
        String province = user.getProvince();
        String city = user.getCity();
        if (StringUtils.isNotEmpty(province) && StringUtils.notEqual(province, "null")) {
            location += province;
        }
        if (StringUtils.isNotEmpty(city) && StringUtils.notEqual(city, "null")) {
            if (StringUtils.isNotEmpty(location)) {
                if (StringUtils.notEqual(location, city)) {
                    location += " " + city;
                }
            } else {
                location += city;
            }
        }
        // The location text is shown as built only for a Chinese locale. Other locales get it
        // passed through CharacterParser.convert first.
        if (AppConfig.isChineseLocale()) {
            locationView.setText(location);
        } else {
            locationView.setText(CharacterParser.getInstance().convert(location));
        }

        biographyView.setText(user.getBiography());
        // A missing birth date, or the text "null", shows age "0". Only other values reach
        // DateUtils.getAge.
        if (StringUtils.isEqual(user.getBirth_date(), "null") || StringUtils.isEmpty(user.getBirth_date())) {
            birthView.setText("0");
        } else {
            birthView.setText("" + DateUtils.getAge(user.getBirth_date()));
        }
        // Any gender other than null, "男" or "女" leaves the icon's visibility and image as they
        // were.
        if (user.getGender() == null) {
            genderView.setVisibility(View.GONE);
        } else if (user.getGender().equals("男")) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.male_avatar);
        } else if (user.getGender().equals("女")) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.female_avatar);
        }
        // The relation button exists only on other users' pages, and updateRelationButton calls
        // equals on the relationship, so both conditions have to hold.
        if (!isMyPage && user.getRelationship() != null) {
            updateRelationButton();
        }
    }

    /**
     * The default colour and background are applied first, so switching from "friend" to another
     * state does not keep the white text and friend background.
     */
    final void updateRelationButton() {
        actionButton.setTextColor(getResources().getColor(2131493031));
        actionButton.setBackgroundResource(R.drawable.bg_main_button);
        if (user.getRelationship().equals("friend")) {
            actionButton.setText(R.string.chat);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackgroundResource(R.drawable.bg_friend_button);
        } else if (user.getRelationship().equals("stranger")) {
            actionButton.setText(R.string.add_friend);
        } else if (user.getRelationship().equals("requesting")) {
            actionButton.setText(R.string.wait_accept);
        } else if(StringUtils.isEqual(user.getRelationship(), "pending")) {
            actionButton.setText(R.string.accept_friend);
        }
    }

    /**
     * Creates the picture fragment and the friends fragment in that order by reflection. A class
     * that fails to instantiate is skipped and only its stack trace is printed. On other users'
     * pages the friends fragment at index 1 is removed, leaving only pictures.
     */
    private List<BasePagerFragment> createPagerFragments() {
        Class<?>[] classes = new Class<?>[]{UserPagePicFragment.class, UserPageFrdFragment.class};
        List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>(classes.length);
        for (Class<?> clazz : classes) {
            try {
                fragments.add((BasePagerFragment) clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isMyPage) {
            fragments.remove(1);
        }
        return fragments;
    }

    /**
     * Runs before initViews. It sets the layout and fixes isMyPage and user, which every later
     * step reads.
     */
    @Override
    protected final void initArguments() {
        setContentView(R.layout.activity_user);
        context = this;

        isMyPage = getIntent().getBooleanExtra("is_my_page", false);
        if (isMyPage){
            user = AppContext.getInstance().getCurrentUser();
        } else {
            userStr = getIntent().getStringExtra("user_str");
            user = JsonUtils.fromJson(userStr, User.class);
            performanceId = getIntent().getStringExtra("performance_id");

            Log.d(TAG, userStr);
            if (AppContext.getInstance().getCurrentUser() != null) {
                // Opening your own profile from someone else's list ends up on the own page, with
                // the current-user object instead of the parsed copy.
                if (AppContext.getInstance().getCurrentUser().getId() == user.getId()) {
                    // 如果点击的是自己，则更换到我的页面
                    isMyPage = true;
                    user = AppContext.getInstance().getCurrentUser();
                }
            }
        }
    }

    @Override
    protected final void initViews() {
        friendActionLayout = (LinearLayout) findViewById(R.id.friend_action_layout);
        friendLayout = (LinearLayout) findViewById(R.id.mine_friend_layout);
        pictureLayout = (LinearLayout) findViewById(R.id.mine_picture_layout);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        genderView = (ImageView) findViewById(R.id.img_gender);
        nameView = (TextView) findViewById(R.id.txt_name);
        birthView = (TextView) findViewById(R.id.txt_birth);
        locationView = (TextView) findViewById(R.id.txt_location);
        biographyView = (TextView) findViewById(R.id.txt_biograph);
        editButton = (ImageButton) findViewById(R.id.btn_edit_userinfo);
        settingsButton = (ImageButton) findViewById(R.id.btn_settings);

        pictureCountView = (TextView) findViewById(R.id.txt_picture_count);
        friendCountView = (TextView) findViewById(R.id.txt_friend_count);

        // actionButton and messageButton are looked up only here, so they stay null on the own
        // page. Code that uses them must check isMyPage first, as initData and bindUserInfo do.
        if (!isMyPage) {
            actionButton = (Button) findViewById(R.id.btn_relation);
            messageButton = (Button) findViewById(R.id.btn_message);
            settingsButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.INVISIBLE);
            friendActionLayout.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            pictureLayout.setVisibility(View.VISIBLE);
            friendActionLayout.setVisibility(View.GONE);
        }

        viewPager  = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is built after isMyPage is final, so the fragment list matches the mode.
        pagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), createPagerFragments());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected final void initData() {
        View view = findViewById(R.id.txt_user_title);
        view.setOnClickListener(new HeaderClickListener(this));

        friendLayout.setOnClickListener(clickListener);
        pictureLayout.setOnClickListener(clickListener);
        if (isMyPage) {
            settingsButton.setOnClickListener(clickListener);
            editButton.setOnClickListener(clickListener);
        } else {
            actionButton.setOnClickListener(clickListener);
            messageButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected final void initListeners() {
        if (isMyPage) {
            com.tencent.b.a.h.e.b(new MyPageCallback(this));
        } else {
            com.tencent.b.a.h.e.a(user.getId(), new UserInfoCallback(this));
        }
        bindUserInfo();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide animations when the page closes.
        overridePendingTransition(R.anim.reverse_slide_in_from_right, R.anim.reverse_slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6969 is the crop screen's result. Index 0 of the adapter is always the picture fragment,
        // because createPagerFragments only ever removes index 1.
        if (requestCode == 6969) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                UserPagePicFragment fragment = (UserPagePicFragment) pagerAdapter.getFragment(0);
                fragment.refreshPictures();
            }
        } else {
            // Any successful result other than 6969 reloads the user info, including the gallery
            // pick handled just below.
            if (resultCode == android.app.Activity.RESULT_OK) {
                initListeners();
            }
            // 选择图片回来后
            if (requestCode == 1000 && resultCode == android.app.Activity.RESULT_OK) {
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. It then opens UserImageCropActivity with that path under request 6969,
                // which leads back into the branch above.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                if (null != data) {
                    Uri selectedImage = data.getData();
                    Cursor cursor = context.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    try {
                        // A null cursor or an empty result throws inside the try. The exception is
                        // logged, no crop screen opens, and the finally block still closes any
                        // non-null cursor.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        // 上传图片
                        Intent intent = new Intent(this, UserImageCropActivity.class);
                        intent.putExtra("picturePath", picturePath);
                        this.startActivityForResult(intent, 6969);
                    } catch (Exception e) {
                        Log.e(TAG, "上传图片", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate.
        overridePendingTransition(2130968589, 2130968591);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        // Coming back to this page, for example after editing settings or profile, fetches and
        // binds the user data again.
        super.onRestart();
        initListeners();
    }
}
