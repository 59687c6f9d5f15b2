/*
 * Exercises ArticleWebBrowserActivity against the test server from ServerTestCase, whose shared
 * state is always read or changed while holding its lock. The first test logs in, opens article 2
 * from the home list, then checks in order the server's view log, the like count, the auth cookie,
 * the page bridge, one like, the share sheet and a reopen that must not like again. The second
 * test covers an article the server does not know and a like the server refuses. The refused-like
 * case removes an article and must put it back.
 */
package com.garrarex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.ShareEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An article from the hot tab: loaded in the browser, liked once per device, shared. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class ArticleWebBrowserActivityTest extends ServerTestCase {

    /**
     * Scans the server's articles under its lock and returns the "like" count of the one whose id
     * matches. An unknown id fails the test, with the id as the message.
     */
    private static int likes(String id) {
        synchronized (server.state()) {
            for (JsonObject a : server.state().articles) if (id.equals(a.get("id").getAsString())) return a.get("like").getAsInt();
        }
        throw new AssertionError(id);
    }

    /**
     * Opens an article directly, without going through the home screen. The only extra is
     * "articleid", the same key that home puts on its intent.
     */
    private static Intent article(String id) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleWebBrowserActivity.class)
                .putExtra("articleid", id);
    }

    @Test
    public void articleFromTheHotTabLikedOnceAndShared() {
        // Logging in before home starts is what gives the auth token that the cookie check below
        // expects.
        loginAs("13800000001");
        MainActivity3 main = startHome();
        waitFor(() -> findText(main.getWindow().getDecorView(), "乐评第2期") != null);
        View row = (View) findText(main.getWindow().getDecorView(), "乐评第2期").getParent();
        row.findViewById(R.id.img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("articleid"));
        // Home reports the open to the server. The log entry must match this text exactly, with
        // each value in brackets.
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().logs.contains("{type=[article], id=[2]}");
            }
        });

        ArticleWebBrowserActivity page = startScreen(open);
        TextView count = (TextView) page.findViewById(R.id.txt_like_count);
        // The count reads "6" before the like and "7 " with a trailing space after it. On reopen
        // it reads "7" without the space, so each wait compares the exact string.
        waitFor(() -> "6".equals(count.getText().toString()));
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("https://web.example/articles/2", shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://web.example").contains("auth_token=token-zhangsan"));
        // The page's bridge is there on the article's host only.
        assertNotNull(shadowOf(web).getJavascriptInterface("YYCApp"));
        // Sends the client a link on another host. The bridge must then be gone, so this call has
        // to come before the null check.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
        assertNull(shadowOf(web).getJavascriptInterface("YYCApp"));

        page.findViewById(R.id.rly_action_like).performClick();
        waitFor(() -> "7 ".equals(count.getText().toString()));
        // The server's count went from 6 to 7, so the tap sent a request rather than only changing
        // the label.
        assertEquals(7, likes("2"));

        settle(); // the buttons share a listener that drops a second tap within a second
        page.findViewById(R.id.rly_action_share).performClick();
        Intent sheet = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareEntityActivity.class.getName(), sheet.getComponent().getClassName());
        ShareEntity weibo = (ShareEntity) sheet.getSerializableExtra("share_weibo");
        // The Weibo content is the title followed by a suffix that ends in a space. The link is
        // the same address the WebView loaded.
        assertEquals("乐评第2期 - 来自@ExampleApp ", weibo.getContent());
        assertEquals("https://web.example/articles/2", weibo.getLink());
        assertEquals("乐评第2期", ((ShareEntity) sheet.getSerializableExtra("share_wechat_moments")).getTitle());
        // 复制链接 copies the Weibo share's title and link.
        ShareEntityActivity sheetScreen = startScreen(sheet);
        tap(sheetScreen.findViewById(R.id.tv_copy));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(":https://web.example/articles/2", ((ClipboardManager) sheetScreen.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // Opened again on this device: shown as liked, and a second like sends nothing.
        ArticleWebBrowserActivity again = startScreen(article("2"));
        TextView count2 = (TextView) again.findViewById(R.id.txt_like_count);
        waitFor(() -> "7".equals(count2.getText().toString()));
        // This second like must send nothing. The count stays 7 both on the server and on screen
        // after the queued work settles.
        again.findViewById(R.id.rly_action_like).performClick();
        settle();
        assertEquals(7, likes("2"));
        assertEquals("7", count2.getText().toString());
    }

    @Test
    public void missingArticleSaysSoAndNeitherLikesNorShares() {
        // No article on the server has id "404".
        ArticleWebBrowserActivity page = startScreen(article("404"));
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.rly_action_like).performClick();
        settle();
        page.findViewById(R.id.rly_action_share).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // A like the stand-in refuses (the article was withdrawn meanwhile) changes nothing and says nothing.
        ArticleWebBrowserActivity open = startScreen(article("5"));
        TextView count = (TextView) open.findViewById(R.id.txt_like_count);
        waitFor(() -> "15".equals(count.getText().toString()));
        JsonObject withdrawn;
        synchronized (server.state()) {
            // Removes the entry at index 4, which this test treats as article 5. The seeded order
            // must keep article 5 at that index for the like to be refused.
            withdrawn = server.state().articles.remove(4);
        }
        try {
            // Clears earlier toasts so the null check below sees only what this like produced.
            ShadowToast.reset();
            open.findViewById(R.id.rly_action_like).performClick();
            settle();
            assertEquals("15", count.getText().toString());
            assertNull(ShadowToast.getLatestToast());
            // A refused like leaves the per-device flag "article_like_5" unset, so the article is
            // not remembered as liked.
            assertFalse(com.garrarex.android.Config.getBoolean("article_like_5", false));
        } finally {
            synchronized (server.state()) {
                // Puts the article back at its old index so later tests see the seeded list
                // unchanged.
                server.state().articles.add(4, withdrawn);
            }
        }
    }
}
