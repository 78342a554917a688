package cn.quarera.zhiyuanhx;

/**
 * Answer of one server request, delivered on the main thread: the body string on success, the
 * failure's message otherwise.
 */
public interface RequestCallback {
    void onSuccess(Object o);

    void onFail(Object o);
}
