package com.garrarex.android.core.http;

import com.garrarex.android.Config;

/**
 * HTTP constants and the error texts shown when an answer carries no message of its own.
 */
public final class HttpConstants {

    /** Code of an HttpError when no answer came (no network, timeout, refused). */
    public static final int NETWORK_ERROR = -1;

    private HttpConstants() {
    }

    public static final class Error {

        /**
         * Both arrays keep this order: no answer, 401, 404, 5xx, anything else.
         */
        private static final String[] CN = {"网络连接失败，请检查网络", "登录已失效，请重新登录", "请求的内容不存在", "服务器繁忙，请稍后再试", "请求失败"};
        private static final String[] EN = {"Network error, please check your connection", "Please log in again", "Not found", "Server busy, please try again later", "Request failed"};

        /**
         * Chinese until updateErrorMessageLanguage() runs.
         */
        private static String[] messages = CN;

        private Error() {
        }

        /** Picks the texts of the language now set; call after the language changes. */
        public static void updateErrorMessageLanguage() {
            // Reads the stored language, so Config must be registered first.
            messages = Config.isChinese() ? CN : EN;
        }

        public static String getMessage(int code) {
            if (code == NETWORK_ERROR) {
                return messages[0];
            } else if (code == 401) {
                return messages[1];
            } else if (code == 404) {
                return messages[2];
            } else if (code >= 500) {
                // E.g. 503 gives the server-busy text, while 403 or 400 give the generic one.
                return messages[3];
            }
            return messages[4];
        }
    }
}
