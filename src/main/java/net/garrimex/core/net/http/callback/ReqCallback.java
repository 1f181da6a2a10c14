package net.garrimex.core.net.http.callback;

/**
 * 请求回调: onReqSuccess/onFailure 在主线程, onAsyncReqSuccess/onAsyncFailure 在请求线程。
 * 成功时的结果是返回体中的 data 字段。
 */
public abstract class ReqCallback<T> {

    public void onReqSuccess(T result) {
    }

    public void onFailure(String url, int code, String msg) {
    }

    public void onAsyncReqSuccess(T result) {
    }

    public void onAsyncFailure(String url, int code, String msg) {
    }
}
