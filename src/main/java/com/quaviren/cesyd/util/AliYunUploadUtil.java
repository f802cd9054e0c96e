/*
 * Uploads files to an Alibaba Cloud OSS bucket through one shared client, and deletes objects
 * through a client built on each call. getInstance runs the constructor once, and the constructor
 * builds the upload client with credentials fetched from an STS endpoint. UploadFile sends the
 * object asynchronously and reports back through UploadListener: on success it passes a public URL
 * for the object, and on failure it passes a short message per exception type. DeleteFile takes
 * its own temporary credentials and endpoint and reports nothing to its caller.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quaviren.cesyd.YdApplication;

/*
* 阿里云文件传输上传
* */
public class AliYunUploadUtil {
    /**
     * Built on the first getInstance call and kept afterwards; its OSS client is reused for every
     * upload.
     */
    private static AliYunUploadUtil instance;
    private OSS oss;
    private OSSCredentialProvider credentialProvider;
    private ClientConfiguration conf;

    private AliYunUploadUtil() {
        // The SDK calls this endpoint to obtain temporary STS tokens, so no long-lived keys are
        // passed in here.
        credentialProvider = new OSSAuthCredentialsProvider("https://apiv2.upload-service.example/AliyunSts");
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次。
        // The application context is used, so the singleton does not hold on to any Activity.
        oss = new OSSClient(YdApplication.getApplication(), "https://oss-cn-beijing.aliyuncs.com", credentialProvider, conf);
    }

    public static AliYunUploadUtil getInstance() {
        if (instance == null) {
            instance = new AliYunUploadUtil();
        }
        return instance;
    }

    /*
    * fileUrl：原文件路径
    * bucketName：bucket的名字
    * objectName：传到服务器上的文件名
    * uploadListener：回调接口
    *
    * */
    public void UploadFile(final String bucketName, final String objectName, Uri fileUrl, final UploadListener uploadListener) {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectName,fileUrl);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // Returns at once; the listener is invoked later from the SDK callback, so listeners
        // should not assume they run on the main thread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.e("OSS", "bucketName:" + bucketName + ", objectName:" + objectName);
                // 返回上传文件的URL
                String url=oss.presignPublicObjectURL(bucketName,objectName);
                // The URL is built from the endpoint, bucket and object name without a signature,
                // so it only opens if the object is publicly readable.
                uploadListener.UploadSuccess(url);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    LogUtil.e("123",""+clientExcepion);
                    // Both branches run when both exceptions are set, so one failed upload can
                    // call Uploaddefeated twice.
                    uploadListener.Uploaddefeated("⽹络异常");
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtil.e("123",""+serviceException);
                    uploadListener.Uploaddefeated("服务异常");
                }
            }
        });
    }

    /*
    * 文件删除
    * */
    public void DeleteFile(Context context,String AccessKeyId, String mAccessKeySecret,String mSecurityToken,String mEndpoint,String bucketName,String objectName){
        // 删除用自己的临时凭证和 endpoint，不替换上传用的客户端
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId,mAccessKeySecret,mSecurityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // A new client is built on every delete call, so the credential and configuration setup is
        // repeated each time.
        OSS oss = new OSSClient(context,mEndpoint, credentialProvider, conf);

        // 构造删除文件的请求对象
        DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectName);
        // The caller gets no outcome: success does nothing, and only client-side exceptions are
        // printed.
        oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
            }
            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });
    }

    /**
     * Callers of UploadFile implement this to receive either the object's public URL or a short
     * failure message.
     */
    public interface UploadListener {
        void UploadSuccess(String url);//上传成功
        void Uploaddefeated(String msg);//上传失败
    }
}
