/*
 * Compresses a picture for a chat message and uploads it to object storage, then reports the
 * outcome by broadcast. The storage key is built from the MD5 of the compressed bytes. startUpload
 * queues a request, and IntentService runs onHandleIntent for one intent at a time on its worker
 * thread, which then calls uploadImage. A broadcast with flag 0 goes out on creation. A broadcast
 * with flag 1 carries the result with its key, paths, message id and status. The upload is skipped
 * when an object with the same key already exists, so identical compressed images are stored once.
 */
package com.zenvetia.doctor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.zenvetia.doctor.bean.ImageUploadParam;
import com.zenvetia.doctor.bean.ImageUploadResult;
import com.zenvetia.doctor.utils.OssUploadHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import top.zibin.luban.Luban;

public class ImageUploadIntentService extends IntentService {

    private static final String TAG = ImageUploadIntentService.class.getSimpleName();
    /**
     * The private action and extra key pass data only between startUpload and onHandleIntent; the
     * public constants below are for listeners of the result broadcast.
     */
    private static final String ACTION_UPLOAD = "com.zenvetia.doctor.action.IMAGE_UPLOAD";
    private static final String EXTRA_PARAM = "com.zenvetia.doctor.extra.PARAM";

    public static final String ACTION_BROADCAST = "com.zenvetia.doctor.message.BROADCAST";
    public static final String EXTRA_FLAG = "com.zenvetia.doctor.message.FLAG";
    public static final String EXTRA_RESULT = "com.zenvetia.doctor.message.RESULT";

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_FLAG,0);
        sendBroadcast(intent);
        Log.d(TAG, "onCreate...");
    }

    public ImageUploadIntentService() {
        super("ImageUploadIntentService");
        // With redelivery off, an upload intent that is pending when the process is killed is not
        // delivered again.
        setIntentRedelivery(false);
    }

    public static void startUpload(Context context, ImageUploadParam param) {
        Intent intent = new Intent(context, ImageUploadIntentService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_PARAM, param);
        context.startService(intent);
        Log.d(TAG,"Service onStart...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Thread onWorking...");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final ImageUploadParam param = intent.getParcelableExtra(EXTRA_PARAM);
                Log.i(TAG, "param: filePath " + param.getFilePath());
                uploadImage(param);
            }
        }
    }

    private void uploadImage(ImageUploadParam param) {

        File srcFile = new File(param.getFilePath());
        String messageId = param.getMessageId(); //消息Id
        ImageUploadResult result = new ImageUploadResult();
        String objectKey = null;
        File outFile = null;

        try {
            List<File> files = compressImage(srcFile);
            outFile = files.get(0);
            result.loadFromMessageExtraBean(OssUploadHelper.readImageInfo(outFile));
            byte[] compressedBytes = OssUploadHelper.readFileBytes(outFile);
            // The same compressed bytes always give the same MD5, so they map to the same key
            // under the image directory.
            objectKey = OssUploadHelper.imageDirectory + OssUploadHelper.calculateMd5(compressedBytes);
            Log.d(TAG, "objectKey: " + objectKey);
            if (!OssUploadHelper.doesFileExist(getApplicationContext(), objectKey)) {
                if (objectKey != null && outFile != null) {
                    OssUploadHelper.uploadBytes(getApplicationContext(), objectKey, compressedBytes);
                } else {
                    result.setStatus(ImageUploadResult.RESULT_ERROR);
                }
            } else {
                Log.d(TAG, "object is Exist!!");
            }
        } catch (ClientException e) {
            Log.e(TAG,"本地网络异常: ",e);
            // Each failure marks the result as an error but still falls through to the broadcast,
            // so the receiver hears about every upload.
            result.setStatus(ImageUploadResult.RESULT_ERROR);
        } catch (ServiceException e) {
            Log.e(TAG,"服务器异常: ",e);
            result.setStatus(ImageUploadResult.RESULT_ERROR);
        } catch (IOException e) {
            Log.e(TAG, "图片压缩异常: ", e);
            result.setStatus(ImageUploadResult.RESULT_ERROR);
        }

        // These fields are filled whether or not an exception occurred, so the broadcast always
        // carries the message id that ties the result to the shown picture.
        result.setObjectKey(OssUploadHelper.bucketUrl + objectKey);
        result.setOutPath(outFile != null ? outFile.toString() : null);
        result.setSrcPath(srcFile.toString());
        result.setMessageId(messageId);

        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_FLAG, 1);
        intent.putExtra(EXTRA_RESULT, result);
        sendBroadcast(intent);

    }

    private List<File> compressImage(final File srcFile) throws IOException {
        // ignoreBy(1000) sets the size in kilobytes below which Luban leaves a file uncompressed;
        // get() runs synchronously on the worker thread, and only the first output file is used.
        return Luban.with(this).load(srcFile).ignoreBy(1000).get();
    }

}
