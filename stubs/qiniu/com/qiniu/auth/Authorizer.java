// Stand-in for Qiniu 6.x com.qiniu.auth.Authorizer (the 6.x upload API is not served by any
// registry): holds the upload token the app got from its own server.
package com.qiniu.auth;

public class Authorizer {

    private String uploadToken;

    public void setUploadToken(String token) {
        uploadToken = token;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
