// Stand-in for Qiniu 6.x com.qiniu.rs.CallBack: told the progress and the result of an upload, on
// the main thread.
package com.qiniu.rs;

public abstract class CallBack {

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
