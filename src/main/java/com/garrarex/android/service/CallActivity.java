/*
 * Maps a link type and a value to the screen that shows it, then starts that screen from the given
 * context. Performance ids open the performance detail screen. Musician, organizer and scene ids
 * open the follow-target screen with a new entity that carries only the id. The url and feature
 * types open the web browser screen, and news opens the article browser with the id; any other
 * type starts nothing.
 */
package com.garrarex.android.service;

import android.content.Context;
import android.content.Intent;

import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.ui.activity.ArticleWebBrowserActivity;
import com.garrarex.android.ui.activity.WebBrowserActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.util.StringUtils;

public class CallActivity {
    /**
     * The type string picks exactly one branch. Title and image are read only by the url and
     * feature branches, and image only by url.
     */
    public static void call(Context activity, String type, String value, boolean clearTaskTop, String title, String image) {
        Intent intent = null;
        if(StringUtils.equals(type, "performance")) {
            Performance performance = new Performance();
            performance.setId(value);
            intent = new Intent(activity, PerformDetailActivity.class);
            intent.putExtra("performance", performance);
        }else if(StringUtils.equals(type, "musician")) {
            Musician musician = new Musician();
            musician.setId(value);
            // Each follow-target branch writes the same type string twice, once on the entity and
            // once as the intent's type, so the two always agree.
            musician.set_type("musician");
            intent = new Intent(activity, FollowTargetActivity.class);
            intent.putExtra("param_obj", musician);
            intent.setType("musician");
        }else if(StringUtils.equals(type, "organizer")) {
            Organizer organizer = new Organizer();
            organizer.setId(value);
            organizer.set_type("organizer");
            intent = new Intent(activity, FollowTargetActivity.class);
            intent.putExtra("param_obj", organizer);
            intent.setType("organizer");
        }else if(StringUtils.equals(type, "scene")) {
            Scene scene = new Scene();
            scene.setId(value);
            scene.set_type("scene");
            intent = new Intent(activity, FollowTargetActivity.class);
            intent.putExtra("param_obj", scene);
            intent.setType("scene");
        }else if(StringUtils.equals(type, "url")) {
            intent = new Intent(activity, WebBrowserActivity.class);
            // A null url, title or image is sent as an empty string, so this branch puts no null
            // extras. The url and value extras hold the same string.
            intent.putExtra("url", value == null ? "" : value);
            intent.putExtra("type", type == null ? "" : type);
            intent.putExtra("value", value == null ? "" : value);
            intent.putExtra("title", title == null ? "" : title);
            intent.putExtra("image", image == null ? "" : image);
        }else if(StringUtils.equals(type, "feature")) {
            intent = new Intent(activity, WebBrowserActivity.class);
            // The address is built from the fixed host, the features path and the value. Unlike
            // the url branch, no image extra is sent here.
            intent.putExtra("url", StringUtils.appendString("https://web.example", "/mobile/features/", value));
            intent.putExtra("type", type == null ? "" : type);
            intent.putExtra("value", value == null ? "" : value);
            intent.putExtra("title", title == null ? "" : title);
        }else if(StringUtils.equals(type, "news")) {
            intent = new Intent(activity, ArticleWebBrowserActivity.class);
            // The id is passed as given, null included, and ArticleWebBrowserActivity reads it
            // back under the same "articleid" key.
            intent.putExtra("articleid", value );
        }

        // An unmatched type leaves intent null, so no screen is started.
        if(intent != null) {
            if(clearTaskTop) {
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
    }
}
