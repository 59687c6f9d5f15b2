/*
 * Exercises FeatureActivity, first reached by delivering a notification-opened JPush broadcast
 * whose payload names a feature. The test then checks the list, which shows the title and
 * introduction before the feature's performances. It also checks the cover image, paging to a
 * later performance, and the share intent built from the feature. The second test opens a Feature
 * parsed from JSON whose id the server does not know, and expects a toast and an empty list.
 */
package com.garrarex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.util.GsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** A topic page opened from a feature push: cover, intro, its performances, share. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class FeatureActivityTest extends ServerTestCase {

    @Test
    public void featurePushOpensTheTopicWithItsShowsAndShare() {
        deliverPush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"feature\",\"uniqueSign\":\"1\"}", 7);
        Intent[] opened = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(FeatureActivity.class.getName(), opened[0].getComponent().getClassName());
        FeatureActivity topic = startScreen(opened[0]);
        ListView list = (ListView) topic.findViewById(R.id.list_view);
        waitFor(() -> visibleTexts(list).contains("草莓音乐节 上海"));
        String shown = visibleTexts(list);
        assertTrue(shown, shown.startsWith("夏日音乐节\n今夏的音乐节都在这里\n"));
        // Pins the order of the text: the 北京 performance, then 北京站两天, then the 上海 performance.
        assertTrue(shown, shown.indexOf("草莓音乐节 北京") < shown.indexOf("北京站两天")
                && shown.indexOf("北京站两天") < shown.indexOf("草莓音乐节 上海"));
        ImageView cover = (ImageView) topic.findViewById(R.id.iv_feature_cover);
        waitFor(() -> cover.getDrawable() != null);

        // Scrolling to the last row loads a further page, which holds 广州民谣音乐节.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> findText(list, "广州民谣音乐节") != null);
        clickText(list, "广州民谣音乐节");
        Intent detail = shadowOf(topic).getNextStartedActivity();
        assertEquals("111", ((Performance) detail.getSerializableExtra("performance")).getId());

        topic.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(topic).getNextStartedActivity();
        assertEquals(PerformanceDetailShareActivity.class.getName(), share.getComponent().getClassName());
        // The extra key is spelled "fromfeatrue" and must match that spelling to be found.
        assertTrue(share.getBooleanExtra("fromfeatrue", false));
        assertEquals("feature", share.getStringExtra("param_share_type"));
        ShareObject object = share.getParcelableExtra("param_share_object");
        assertEquals("https://shows.example/features/1", object.getUrl());
        assertEquals("【示例应用】夏日音乐节", object.getTitle());
        // The share image is the feature's banner, served from the test server's base URL.
        assertEquals(server.baseUrl() + "/images/feature-1-banner.png", object.getImage());
        PerformanceDetailShareActivity sheet = startScreen(share);
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void topicGoneMeanwhileSaysSo() {
        // Id 77 is not on the server, so loading it must fail.
        Feature gone = GsonUtils.fromJson("{\"id\":\"77\",\"title\":\"已结束的专题\",\"introduction\":\"\"}", Feature.class);
        FeatureActivity topic = startScreen(new Intent(RuntimeEnvironment.getApplication(), FeatureActivity.class)
                .putExtra("feature", gone));
        waitFor(() -> "专题不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Without an answer the list gets no adapter, so not even its header shows.
        assertEquals("", visibleTexts(topic.findViewById(R.id.list_view)));
    }
}
