// Stand-in for Qiniu 6.x com.qiniu.rs.UploadCallRet: a successful upload's answer; getResponse() is
// the JSON body, getKey()/getHash() its "key" and "hash".
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {

    private final String key;
    private final String hash;

    public UploadCallRet(int statusCode, String response) throws JSONException {
        super(statusCode, response);
        JSONObject json = new JSONObject(response);
        key = json.optString("key", null);
        hash = json.optString("hash", null);
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }
}
