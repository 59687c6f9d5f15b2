// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (the JPush Android client is not served
// by any registry): told the result of setAliasAndTags; responseCode 0 means success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
