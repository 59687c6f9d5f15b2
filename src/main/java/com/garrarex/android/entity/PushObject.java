/*
 * Carries a push message's id, type, URL, unique sign and raw extras JSON string, and reads single
 * values out of that JSON on demand. getId and getType smooth over missing values, and each
 * getString call parses the JSON string afresh.
 */
package com.garrarex.android.entity;

import android.util.Log;

import com.garrarex.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushObject {
    public String id;
    public String type;
    public String performance_for;
    public String extrasJson;
    public String url;
    public String uniqueSign;

    public String getId() {
        // Falls back to uniqueSign when StringUtils.isEmpty judges id empty; id "" with uniqueSign
        // "abc" gives "abc".
        return StringUtils.isEmpty(id) ? uniqueSign : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PushObject{" +
                ", type='" + type + '\'' +
                '}';
    }


    public String getType() {
        // Turns a null type into "", so callers can compare it without a null check.
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPerformance_for() {
        return performance_for;
    }

    public void setPerformance_for(String performance_for) {
        this.performance_for = performance_for;
    }

    // 得到extras里面具体json对
    public String getExtrasJson() {
        return extrasJson;
    }

    public void setExtrasJson(String jsonExtras) {
        this.extrasJson = jsonExtras;
    }

    public String getString(String key) {
        return getString(key, extrasJson);
    }

    /**
     * Returns null when jsonStr is null, is not valid JSON or lacks the key; the error is only logged.
     */
    public String getString(String key, String jsonStr) {
        String retValue = null;
        if (jsonStr == null) {
            return retValue;
        }
        try {
            // A new JSONObject is parsed on every call, so reading three keys parses the string
            // three times.
            JSONObject json = new JSONObject(jsonStr);
            retValue = json.getString(key);
        } catch (JSONException e) {
            Log.e("PushObject", extrasJson + " error!! key: " + key, e);
        }
        return retValue;
    }
}
