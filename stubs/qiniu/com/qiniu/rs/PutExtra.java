// Stand-in for Qiniu 6.x com.qiniu.rs.PutExtra: optional settings of one upload.
package com.qiniu.rs;

public class PutExtra {

    /** Content type sent with the file part. */
    public String mimeType = "application/octet-stream";
}
