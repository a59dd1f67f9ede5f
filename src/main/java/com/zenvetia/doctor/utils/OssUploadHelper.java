/*
 * Uploads byte arrays to one Alibaba Cloud OSS bucket, and checks for objects in it, using
 * temporary STS credentials kept in static fields. The first upload or existence check without a
 * client calls refreshCredentials, which fetches credentials through StsAccountApi, stores them
 * and calls initOss to build the OSSClient. A 403 from the service marks the credentials stale and
 * repeats that path once. Separate helpers read a file's bytes, report an image's size, format and
 * EXIF orientation, and compute an uppercase MD5 string.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvetia.doctor.bean.GetSTSAccountBean;
import com.zenvetia.doctor.bean.MessageExtraBean;
import com.zenvetia.doctor.request.StsAccountApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OssUploadHelper {
    private final static String TAG = OssUploadHelper.class.getSimpleName();

    private static int codeFirst = 1001;
    private static int codeSecond = 1002;
    private static int codeThird = 1003;
    private static String bucketName = "online-hospital";
    private static OSS ossClient;
    /**
     * True only after refreshCredentials has stored a fetched set; the 403 handlers clear it so
     * that the next initOss fetches again.
     */
    private static boolean credentialsReady = false;
    /**
     * Both timeouts are in milliseconds: 15 seconds to connect and 15 seconds per socket read.
     */
    private static int connectTimeout = 15000;
    private static int socketTimeout = 15000;
    private static int maxConcurrentRequests = 5;
    /**
     * The OSS client applies this retry count to its own failed requests; it is separate from the
     * single 403 retry below.
     */
    private static int maxErrorRetry = 2;
    private static int pendingLimit = 10;
    // Oss Access token
    private static String accessKeyId;
    private static String accessKeySecret;
    private static String securityToken;

    public static String bucketUrl = "https://oss-bucket.example/";
    public static String imageDirectory = "im-img/";

    // OSS Initialize
    private static synchronized void initOss(Context context) {
        Log.d(TAG, "初始化OSS......");
        // Builds the client only when the flag and all three credential strings are set. Otherwise
        // it fetches credentials, and refreshCredentials calls back here once they are stored.
        if (credentialsReady && securityToken != null && accessKeySecret != null && accessKeyId != null) {
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(connectTimeout);
            conf.setSocketTimeout(socketTimeout);
            conf.setMaxConcurrentRequest(maxConcurrentRequests);
            conf.setMaxErrorRetry(maxErrorRetry);
            // Each call replaces ossClient with a new client for the fixed endpoint.
            ossClient = new OSSClient(context, "https://oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf);
        } else {
            refreshCredentials(context);
        }
    }

    /**
     * Both this method and initOss lock the class; the nested initOss call takes the same lock
     * again, which Java allows because monitors are reentrant.
     */
    private static synchronized void refreshCredentials(final Context context) {
        GetSTSAccountBean stsAccountBean = requestStsAccount();
        Log.d(TAG, "重新获取授权,初始化OSS......");
        // On a null response nothing changes: the old client, if any, stays in ossClient and
        // credentialsReady keeps its value.
        if (stsAccountBean != null) {
            accessKeyId = stsAccountBean.getData().getAssumeRoleResponse().getCredentials().getAccessKeyId();
            accessKeySecret = stsAccountBean.getData().getAssumeRoleResponse().getCredentials().getAccessKeySecret();
            securityToken = stsAccountBean.getData().getAssumeRoleResponse().getCredentials().getSecurityToken();
            credentialsReady = true;

            initOss(context);
        } else {
            Log.e(TAG, "获取临时授权失败, 接口返回为空");
        }
    }

    private static GetSTSAccountBean requestStsAccount() {
        // Errors reported to this listener are only logged.
        return StsAccountApi.fetchStsAccount(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "获取临时授权失败 ", error);
            }
        });
    }

    public static MessageExtraBean readImageInfo(File imgFile) throws IOException {
        ExifInterface exifInterface = null;

        // A file whose EXIF data cannot be read is tolerated: exifInterface stays null and the
        // direction becomes "0".
        try {
            exifInterface = new ExifInterface(imgFile.getPath());
        } catch (IOException e) {
            Log.e(TAG, "getExifOrientation():", e);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The whole image is decoded at full size; a file that cannot be decoded ends in
        // IOException.
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + imgFile);
        }

        MessageExtraBean imgInfo = new MessageExtraBean();
        imgInfo.setImgHeight(String.valueOf(bitmap.getHeight()));
        imgInfo.setImgWidth(String.valueOf(bitmap.getWidth()));
        // getByteCount gives the memory of the decoded bitmap, not the file length; a 1000 x 800
        // image in the default ARGB_8888 format gives 3,200,000.
        imgInfo.setFileSize(String.valueOf(bitmap.getByteCount()));
        imgInfo.setImgFormat(options.outMimeType);
        // getAttribute returns null when the file has no orientation tag, so the direction can be
        // null as well as "0".
        imgInfo.setImgDirection(exifInterface == null ? "0" : exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));

        Log.i(TAG, "imgInfo: "+imgInfo.toString());

        return imgInfo;
    }

    public static byte[] readFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        // Sized from file.length(). A missing file or a read error goes to the caller, rather
        // than an empty or partial buffer.
        byte[] buffer = new byte[(int) file.length()];

        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(buffer, 0, buffer.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }

        return buffer;
    }

    public static String calculateMd5(byte[] source) {
        // The MD5 string from the OSS BinaryUtil is uppercased, so any value compared with it must
        // be uppercase too.
        return BinaryUtil.calculateMd5Str(source).toUpperCase();
    }

    /**
     * Credentials are fetched on first use; without them the caller gets a ClientException. On
     * HTTP 403 they are marked stale, fetched again, and the put is retried once. A second
     * failure, and any other status, goes to the caller.
     */
    public static void uploadBytes(final Context context, String fileName, byte[] data) throws ClientException, ServiceException {
        // If the fetch fails, ossClient is still null, and that is reported as a ClientException
        // instead of a NullPointerException.
        if (ossClient == null) {
            refreshCredentials(context);
            if (ossClient == null) {
                throw new ClientException("获取临时授权失败");
            }
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, fileName, data);
        try {
            ossClient.putObject(put);
        } catch (ServiceException se) {
            // If the refetch fails, the retry runs on the old client, and any ServiceException it
            // throws reaches the caller without a further retry.
            if (se.getStatusCode() == 403) {
                Log.e(TAG, "临时授权失效，正在重新获取......");
                credentialsReady = false;
                refreshCredentials(context);
                ossClient.putObject(put);
            } else {
                throw se;
            }
        }

    }

    /**
     * Handles credentials the same way as uploadBytes: it fetches them when there is no client,
     * and on a 403 marks them stale, refetches and asks once more. The result is the OSS client's
     * answer for urlName in the bucket.
     */
    public static boolean doesFileExist(final Context context, String urlName) throws ClientException, ServiceException{
        if (ossClient == null) {
            refreshCredentials(context);
            if (ossClient == null) {
                throw new ClientException("获取临时授权失败");
            }
        }
        try {
            return ossClient.doesObjectExist(bucketName, urlName);
        } catch (ServiceException se) {
            if (se.getStatusCode() == 403) {
                Log.e(TAG, "临时授权失效，正在重新获取......");
                credentialsReady = false;
                refreshCredentials(context);
                return ossClient.doesObjectExist(bucketName, urlName);

            } else {
                throw se;
            }
        }
    }

}
