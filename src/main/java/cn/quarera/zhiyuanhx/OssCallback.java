package cn.quarera.zhiyuanhx;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * Result of an upload by OssUtils, called on the SDK's worker thread. On success the third
 * argument is the stored object's key.
 */
public interface OssCallback {
    void onSuccess(Object request, Object result, String objectKey);

    void onFailure(Object request, ClientException clientException, ServiceException serviceException);
}
