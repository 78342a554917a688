/*
 * Creates an OSS client from the stored endpoint and bucket settings and the access key pair in
 * the app's resources. It uploads local files under a generated key and builds the address a
 * stored key is served at. ConfigStore must be initialised first, because the constructor takes
 * its context. Uploads run in the SDK's background and report through OssCallback, which receives
 * the key that getImageUrl expects.
 */
package cn.quarera.zhiyuanhx;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quarera.majiabao.R;

import java.io.File;

/**
 * Uploads images to the object store named by the "oss_endpoint" and "oss_bucket" settings.
 */
public class OssUtils {
    private final OSSClient oss;
    private final String endpoint;
    private final String bucket;

    public OssUtils() {
        ConfigStore config = ConfigStore.getInstance();
        Context context = config.getContext();
        endpoint = config.getSetting("oss_endpoint", R.string.oss_endpoint);
        bucket = config.getSetting("oss_bucket", R.string.oss_bucket);
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access puts the bucket in the path rather than the host, matching the
        // endpoint/bucket/key form that getImageUrl builds.
        conf.setPathStyleAccessEnable(true);
        oss = new OSSClient(context, endpoint, new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret)), conf);
    }

    public void uploadImage(String filePath, final OssCallback callback) {
        // Keys take the form images/<millis>_photo.jpg, so the millisecond time keeps two uploads
        // of files with the same name apart.
        final String objectKey = "images/" + System.currentTimeMillis() + "_" + new File(filePath).getName();
        oss.asyncPutObject(new PutObjectRequest(bucket, objectKey, filePath),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        callback.onSuccess(request, result, objectKey);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
    }

    /**
     * The address the stored object is served at.
     */
    public String getImageUrl(String objectKey) {
        return endpoint + "/" + bucket + "/" + objectKey;
    }
}
