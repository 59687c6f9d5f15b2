/*
 * Tests EditUserInfoActivity against the test server: text fields, gender from a dialog, and an
 * avatar taken from the album or from the camera followed by a crop. Activity results are played
 * through Robolectric shadows: the test reads the intent started for a result, writes the file
 * that intent names, and delivers RESULT_OK. Uploads land in server.state().files, which is always
 * read while holding the state object's lock. After a save, the stored record, the session user
 * and the Me tab must all show the edits.
 */
package com.garrarex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/** Edit the profile and the avatar (uploaded through the Qiniu replacement); the Me tab follows. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class EditUserInfoActivityTest extends ServerTestCase {

    /**
     * A small fixed byte array used as the picture; the album upload is compared with it byte for
     * byte, so that path must send the file unchanged.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, 4};

    /** Chooses "album" in the picture dialog; the gallery writes its crop where asked (or not) and returns OK. */
    private static void pickFromAlbum(EditUserInfoActivity edit, byte[] picture) throws IOException {
        // Opens the picture-source dialog; item 1 is the album and item 0 the camera, as the
        // camera test uses it.
        tap(edit.findViewById(R.id.tv_change));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The app names its output file in EXTRA_OUTPUT; the test plays the gallery by writing
        // there, or by writing nothing when picture is null.
        File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (picture != null) {
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(picture);
            }
        }
        // The result carries no data, so the app has to read the picture from the file it named.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void editsTheProfileAndAvatar() throws IOException {
        loginAs("13800000001");
        MainActivity3 main = startHome();
        tap(main.findViewById(R.id.tv_main_tab_me));
        // Waiting for the loaded name first makes the later check that the name changed
        // meaningful.
        waitFor(() -> "张三".equals(text(main, R.id.tv_user_name)));
        tap(main.findViewById(R.id.img_header));
        EditUserInfoActivity edit = nextScreen(EditUserInfoActivity.class);
        assertEquals("张三", text(edit, R.id.edt_fillmyinfo_nickname));
        assertEquals("1990-05-01", text(edit, R.id.txt_fillmyinfo_birthday));
        assertEquals("北京", text(edit, R.id.txt_fillmyinfo_city));

        type(edit, R.id.edt_fillmyinfo_nickname, "张三丰");
        type(edit, R.id.txt_fillmyinfo_sign, "只听现场");
        tap(edit.findViewById(R.id.rl_fillmyinfo_gender));
        // Item 1 in the gender dialog is female, and the label updates at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(string(R.string.female), text(edit, R.id.txt_fillmyinfo_gender));
        pickFromAlbum(edit, PICTURE);
        // The avatar uploads as soon as it is picked, before saving; waiting for exactly one file
        // makes sure the save sends the uploaded address.
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().files.size() == 1;
            }
        });
        tap(edit.findViewById(R.id.btn_save));

        waitFor(edit::isFinishing);
        // The home screen stays open behind the editor and must show the new name once the editor
        // closes.
        waitFor(() -> "张三丰".equals(text(main, R.id.tv_user_name)));
        Map.Entry<String, byte[]> file;
        synchronized (server.state()) {
            file = server.state().files.entrySet().iterator().next();
        }
        // Upload keys start with avatar/; the stored record holds the literal {base} prefix plus
        // /files/ and the key, while the session user holds an address ending in the same path.
        assertTrue(file.getKey().startsWith("avatar/"));
        assertArrayEquals(PICTURE, file.getValue());
        JsonObject stored = storedUser("13800000001");
        assertEquals("张三丰", stored.get("name").getAsString());
        assertEquals("女", stored.get("gender").getAsString());
        assertEquals("只听现场", stored.get("biography").getAsString());
        assertEquals("{base}/files/" + file.getKey(), stored.get("avatar").getAsString());
        assertTrue(AppContext.getInstance().getLoginUser().getAvatar_origin().endsWith("/files/" + file.getKey()));
    }

    @Test
    public void aCameraShotIsCroppedAndTheCropUploaded() throws IOException {
        freshStandIn();
        loginAs("13800000001");
        EditUserInfoActivity edit = startScreen(new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class));
        tap(edit.findViewById(R.id.tv_change));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its shot to the file named in EXTRA_OUTPUT; after that result the app
        // starts a crop request.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(shot)) {
            stream.write(PICTURE);
        }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The cropper hands back its square as "data".
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The crop returns a 300 by 300 bitmap under "data", and that bitmap is what the app
        // uploads.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().files.size() == 1;
            }
        });
        byte[] uploaded;
        synchronized (server.state()) {
            uploaded = server.state().files.values().iterator().next();
        }
        assertTrue(uploaded.length > 0);
        // Non-empty and different from PICTURE shows the cropped bitmap was uploaded, not the raw
        // camera file.
        assertFalse(Arrays.equals(PICTURE, uploaded));
    }

    @Test
    public void requiredFieldsFailedUploadAndRefusedSave() throws IOException {
        loginAsId("4");
        EditUserInfoActivity edit = startScreen(new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class));
        type(edit, R.id.edt_fillmyinfo_nickname, "");
        tap(edit.findViewById(R.id.btn_save));
        // An empty nickname is refused on save; next, with a nickname but no gender, back shows
        // the gender prompt and keeps the screen.
        assertEquals(string(R.string.input_nickname), toast());
        type(edit, R.id.edt_fillmyinfo_nickname, "小微");
        edit.onBackPressed();
        assertEquals(string(R.string.input_gender), toast());
        assertFalse(edit.isFinishing());

        // The gallery returns without a picture: nothing reaches the upload.
        pickFromAlbum(edit, null);
        // With no file written, the upload fails and the app reports it.
        waitFor(() -> string(R.string.upload_failed).equals(toast()));

        // Logged out elsewhere: the stand-in refuses the save, and the screen stays.
        synchronized (server.state()) {
            // Replacing the stored token leaves the app's token stale, so the server refuses the
            // save with its login message.
            server.state().userById("4").addProperty("auth_token", "token-elsewhere");
        }
        tap(edit.findViewById(R.id.rl_fillmyinfo_gender));
        // A gender is chosen first so that the save passes the checks on the device and reaches
        // the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tap(edit.findViewById(R.id.btn_save));
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(edit.isFinishing());
        // The stored name is unchanged: nothing of the refused save was written.
        assertEquals("微信用户", storedUser("4").get("name").getAsString());
        // Back then tries the save again rather than dropping the edits.
        org.robolectric.shadows.ShadowToast.reset();
        edit.onBackPressed();
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(edit.isFinishing());
    }
}
