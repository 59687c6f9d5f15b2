/*
 * Uploads files through IO.putFile under a random key, and fetches an upload token from the app
 * server. Each upload builds a fresh Authorizer holding the given token and reports back through
 * the caller's CallBack. getUploadImageToken is the only method here that requests a token.
 */
package com.garrarex.android.module;

import android.content.Context;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.PutExtra;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

import java.io.File;
import java.util.UUID;

public class FileUploadModule {
	
	public static void uploadAvatarsFile(String token, File file, Context context, CallBack ret) {
		PutExtra extra = new PutExtra();
		Authorizer auth = new Authorizer();
		auth.setUploadToken(token);
		// The key is avatar/ plus a new random UUID string of 36 characters, so each call uploads
		// under a new key.
		IO.putFile(auth, "avatar/" + getUUID(), file, extra, ret);
	}
	
	public static void uploadImageFile(String token, File file, CallBack ret) {
		PutExtra extra = new PutExtra();
		Authorizer auth = new Authorizer();
		auth.setUploadToken(token);
		// Same flow as the avatar upload, but with the image/ prefix.
		IO.putFile(auth, "image/" + getUUID(), file, extra, ret);
	}
	
	public static void getUploadImageToken(HttpListener listener) {
		// The type=avatar value is part of the URL string itself rather than an added parameter.
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/upload_token" + "?type=avatar",
				HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	/**
	 * Builds a random UUID with java.util.UUID and returns it in its standard text form.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
