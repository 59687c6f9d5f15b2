/*
 * Tests the shipping address list and its add/edit form. Each test opens Settings for an account
 * and follows the address row into SettingAddressActivity, keeping its controller so the list can
 * be stopped and brought back. The list reloads from the server on each return, and between
 * reloads the tests change the server's address records directly. Rows are read as text, with a
 * check mark on the default. The default is also read from the user config key
 * config_default_address, which holds the address as JSON. The tests cover adding with the area
 * pickers, editing and deleting by long press, choosing the default by tap, dropping addresses
 * gone from the server, and refusing an incomplete form.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The shipping addresses, Settings → 收货地址 → the list and its form. */
public class SettingAddressActivityTest extends SettingsTestCase {

    /**
     * Set by openList; backToList, addForm and the edit step drive the list's lifecycle through
     * it.
     */
    private ActivityController<SettingAddressActivity> listCtl;
    private SettingAddressActivity list;

    private void openList(String phone) {
        SettingActivity settings = openSettings(phone);
        tap(settings.findViewById(R.id.action_setting_address));
        listCtl = next(settings, SettingAddressActivity.class);
        list = listCtl.get();
        // The list starts loading as it opens; waiting here keeps rows() from reading the list
        // before the answer arrives.
        waitLoaded();
    }

    private void waitLoaded() {
        // Loading counts as done whenever the progress bar is not VISIBLE, whether it is hidden or
        // gone.
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
    }

    /** The list is seen again (back from the form or another app): it reloads. */
    private void backToList() {
        // Stops the list and then restarts and resumes it, as when it is covered and shown again.
        // The reload happens on the way back, hence the wait.
        listCtl.pause().stop().restart().resume();
        waitLoaded();
    }

    private ListView listView() {
        return (ListView) list.findViewById(R.id.list_view);
    }

    /** The texts of the rows, with "✓" where the check mark shows. */
    private String rows() {
        ListView view = listView();
        // Robolectric does not lay out the ListView's rows on its own; populateItems turns the
        // adapter's rows into children so getChildAt can reach them.
        shadowOf(view).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // Each row's texts are joined by spaces, one row per line, each line ending in a line
            // break, so an empty list gives "".
            out.append(visibleTexts(row).trim().replace('\n', ' '))
                    .append(row.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE ? " ✓" : "").append('\n');
        }
        return out.toString();
    }

    private void tapRow(int position) {
        ListView view = listView();
        shadowOf(view).populateItems();
        // performItemClick runs the list's own click listener with the row, position and id that a
        // real tap would pass.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
    }

    /** Long-presses a row and picks 编辑 (0) or 删除 (1). */
    private void longPress(int position, int item) {
        ListView view = listView();
        shadowOf(view).populateItems();
        // Calls the long-click listener directly, with the position passed as both position and
        // id.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
        // Picks an item by index from the menu dialog the long press opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private SettingAddAddressActivity addForm() {
        list.findViewById(R.id.ibtn_addAddress).performClick();
        // The list is stopped because the form now covers it; backToList later restarts it.
        listCtl.pause().stop();
        return next(list, SettingAddAddressActivity.class).get();
    }

    /**
     * Sets the field's text directly, with no focus or key events, overloading the base helper for
     * the form.
     */
    private static void type(SettingAddAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Turns a picker to a value as a finger does, which tells its listener. */
    private static void turn(AlertDialog dialog, int id, String value) {
        NumberPicker picker = dialog.findViewById(id);
        // The pickers show names, so the wanted value is found by its index among the displayed
        // values, and that index is set.
        int old = picker.getValue(), now = Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        picker.setValue(now);
        NumberPicker.OnValueChangeListener l = shadowOf(picker).getOnValueChangeListener();
        // setValue alone does not call the change listener, so the listener is called here with
        // the old and new index, as a finger turn would do.
        if (l != null) l.onValueChange(picker, old, now);
    }

    private static void pickArea(SettingAddAddressActivity form, String province, String city, String district) {
        form.findViewById(R.id.tv_areaChose).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The pickers are turned in order, province before city before district, each after the
        // one above it is set.
        turn(dialog, R.id.np_province, province);
        turn(dialog, R.id.np_city, city);
        turn(dialog, R.id.np_district, district);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the confirm posted, so the form shows the chosen area before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<JsonObject> addressesOf(String userId) {
        // Locks the server state while reading, as every access to it here does.
        synchronized (server.state()) {
            return server.state().ownedBy(server.state().addresses, userId);
        }
    }

    private static void addOnServer(String id, String userId, String destination) {
        JsonObject a = new JsonObject();
        // Builds a complete address record for the given user in Guangzhou, with fixed recipient,
        // phone and zipcode; only the id, owner and street vary.
        for (String[] kv : new String[][]{{"id", id}, {"user_id", userId}, {"province", "广东省"}, {"city", "广州市"},
                {"district", "天河区"}, {"destination", destination}, {"recipient", "收件人"}, {"cellphone", "13900000000"},
                {"zipcode", "510000"}}) a.addProperty(kv[0], kv[1]);
        synchronized (server.state()) {
            server.state().addresses.add(a);
        }
    }

    private static void removeOnServer(String id) {
        synchronized (server.state()) {
            // Removes every record carrying that id, whatever its owner.
            server.state().addresses.removeIf(a -> id.equals(a.get("id").getAsString()));
        }
    }

    private static String storedDefaultId() {
        String json = Config.getUserConfig().getString("config_default_address", null);
        // Returns null when no default is stored; otherwise returns the id field of the stored
        // JSON address.
        return json == null ? null : com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void addsAnAddressPickedWithTheAreaPickers() {
        openList("13800000003");
        // An account with no addresses sees the empty-list hint.
        assertTrue(visibleTexts(list.getWindow().getDecorView()).contains("暂无收货地址，点击右上角添加"));

        SettingAddAddressActivity form = addForm();
        type(form, R.id.et_recipient, "王五");
        type(form, R.id.et_cellphone, "13800000003");
        pickArea(form, "河北省", "唐山市", "开平区");
        // The form shows the picked area as one joined string with no separators.
        assertTrue(visibleTexts(form.getWindow().getDecorView()).contains("河北省唐山市开平区"));
        type(form, R.id.et_detailAddress, "新华道8号");
        type(form, R.id.et_zipcode, "063000");
        tap(form.findViewById(R.id.btn_saveAddress));
        waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        backToList();
        // The only address becomes the default and shows the check mark.
        assertEquals("王五 13800000003 河北省唐山市开平区新华道8号 063000 ✓\n", rows());
        // The server holds exactly one address for user 3, with every typed and picked field.
        List<JsonObject> mine = addressesOf("3");
        assertEquals(1, mine.size());
        JsonObject a = mine.get(0);
        assertEquals("河北省|唐山市|开平区|新华道8号|王五|13800000003|063000", String.join("|",
                a.get("province").getAsString(), a.get("city").getAsString(), a.get("district").getAsString(),
                a.get("destination").getAsString(), a.get("recipient").getAsString(),
                a.get("cellphone").getAsString(), a.get("zipcode").getAsString()));
        // The new address's id is the one saved as the default.
        assertEquals(a.get("id").getAsString(), storedDefaultId());
    }

    @Test
    public void longPressEditsAndDeletesAndAFailedDeleteIsShown() {
        // A second address for user 1 is added before opening, so the first load has two rows.
        // Neither row shows a check mark, so no default is set yet.
        addOnServer("z2", "1", "天河路2号");
        openList("13800000001");
        assertEquals("张三 13800000001 北京北京朝阳区工体北路1号 100020\n收件人 13900000000 广东省广州市天河区天河路2号 510000\n", rows());

        // Edit: the form comes filled in; the area stays when the picker is not opened.
        longPress(0, 0);
        // The form opened from the long press; the list is then stopped, as addForm does.
        SettingAddAddressActivity form = next(list, SettingAddAddressActivity.class).get();
        listCtl.pause().stop();
        String shown = visibleTexts(form.getWindow().getDecorView());
        // The form shows the edit title, with the area, street and zipcode taken from the row.
        assertTrue(shown, shown.contains("修改地址\n") && shown.contains("北京北京朝阳区\n工体北路1号\n100020"));
        type(form, R.id.et_detailAddress, "工体北路5号");
        type(form, R.id.et_recipient, "张三丰");
        tap(form.findViewById(R.id.btn_saveAddress));
        waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        backToList();
        assertTrue(rows().startsWith("张三丰 13800000001 北京北京朝阳区工体北路5号 100020\n"));
        JsonObject edited = addressesOf("1").get(0);
        // City and district keep their old values; only the typed fields changed.
        assertEquals("北京 朝阳区 工体北路5号 张三丰", edited.get("city").getAsString() + " "
                + edited.get("district").getAsString() + " " + edited.get("destination").getAsString() + " "
                + edited.get("recipient").getAsString());

        // Delete: the row goes, and the first one left becomes the default.
        longPress(0, 1);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收件人 13900000000 广东省广州市天河区天河路2号 510000 ✓\n", rows());
        // The remaining address's id is now the stored default.
        assertEquals("z2", storedDefaultId());
        assertEquals(1, addressesOf("1").size());

        // Deleted meanwhile on another device: the stand-in refuses, the toast says so, the row stays.
        removeOnServer("z2");
        // Tries to delete the row whose record was just removed from the server.
        longPress(0, 1);
        waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter still holds one row.
        assertEquals(1, listView().getCount());
    }

    @Test
    public void aTapChoosesTheDefaultAndWhatIsGoneFromTheServerIsDropped() {
        addOnServer("l2", "2", "体育西路9号");
        openList("13800000002");
        assertEquals("李四 13800000002 上海上海浦东新区世博大道2号 200120\n收件人 13900000000 广东省广州市天河区体育西路9号 510000\n", rows());

        // Tapping the second row moves the check mark to it and stores its id as the default.
        tapRow(1);
        assertEquals("李四 13800000002 上海上海浦东新区世博大道2号 200120\n收件人 13900000000 广东省广州市天河区体育西路9号 510000 ✓\n", rows());
        assertEquals("l2", storedDefaultId());

        // Reloaded: the default comes first.
        backToList();
        assertTrue(rows().startsWith("收件人 13900000000 广东省广州市天河区体育西路9号 510000 ✓\n"));

        removeOnServer("l2");
        // After the reload, the default that the server no longer has leaves the list, and its
        // stored id is cleared.
        backToList();
        assertEquals("李四 13800000002 上海上海浦东新区世博大道2号 200120\n", rows());
        assertNull(storedDefaultId());

        // The last one gone too: the list says there are none.
        removeOnServer("2");
        backToList();
        assertEquals("", rows());
        assertTrue(visibleTexts(list.getWindow().getDecorView()).contains("暂无收货地址，点击右上角添加"));
    }

    @Test
    public void anIncompleteFormIsRefused() {
        openList("13800000003");
        // The count before saving, used to show at the end that nothing was added.
        int before = addressesOf("3").size();
        SettingAddAddressActivity form = addForm();
        type(form, R.id.et_recipient, "王五");
        type(form, R.id.et_cellphone, "13800000003");
        type(form, R.id.et_detailAddress, "新华道8号");
        type(form, R.id.et_zipcode, "063000");
        // No area picked.
        tap(form.findViewById(R.id.btn_saveAddress));
        // Refused even though every field except the area was filled in.
        assertEquals("地址未填写完整", ShadowToast.getTextOfLatestToast());

        // Area picked, but the street only blanks.
        pickArea(form, "北京市", "北京市", "海淀区");
        // A street of spaces only is treated as missing.
        type(form, R.id.et_detailAddress, "   ");
        ShadowToast.reset();
        tap(form.findViewById(R.id.btn_saveAddress));
        assertEquals("地址未填写完整", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by a second, so any delayed finish or save would have run
        // before the form is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        // The server still holds the same number of addresses as before the form was opened.
        assertEquals(before, addressesOf("3").size());
    }
}
