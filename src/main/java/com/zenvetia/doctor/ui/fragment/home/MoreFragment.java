/*
 * Loads the web page at ApiConfig.baseUrl plus "#/d-information" in the shared web view fragment
 * and answers the page's file inputs with a cropped, compressed image. When the page asks for a
 * file, its callback is stored and an action sheet opens. The camera or gallery result comes back
 * through onActivityResult and goes to the system crop action, then to Luban compression, whose
 * output URI is handed to the stored callback. Each cancel, missing permission or compression
 * failure runs cleanMessage, which answers the callback with null. The fields imagePaths and
 * imageUri carry state between these steps, so each launch sets them before its result arrives.
 */
package com.zenvetia.doctor.ui.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.FilePathUtils;
import com.zenvetia.doctor.permission.PermissionUtils;
import com.zenvetia.doctor.ui.fragment.base.CommonWebViewFragment;
import com.zenvetia.doctor.ui.widget.ActionSheetDialog;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 更多Fragment
 **/

public class MoreFragment extends CommonWebViewFragment {

    /**
     * Request codes for startActivityForResult; onActivityResult tells gallery, camera and crop
     * results apart by REQUEST_SELECT_FILE, REQUEST_TAKE_PHOTO and CROP_IMG, so those values must
     * stay distinct.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public static final int REQUEST_TAKE_PHOTO = 101;
    public static final int REQUEST_PERMISSION_CAMERA = 1000;
    public static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 1001;
    /**
     * Message codes that the compression listener posts to mHanler.
     */
    private static final int COMPRESS_FAIL = 0;
    private static final int COMPRESS_SUCCESS = 1;
    private static final int CROP_IMG = 3;
    /**
     * Holds the camera output URI after goToTackPhoto, then is replaced by cropPhoto with the crop
     * output file, which the CROP_IMG branch reads back.
     */
    private Uri imageUri;

    private ValueCallback<Uri> uploadMessage;
    /**
     * The page's pending file chooser callback; while non-null the page waits for an answer, and
     * each answer sets it back to null so onReceiveValue runs at most once per request.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Absolute path of the file the camera writes to, set before the camera is launched and read
     * after it returns.
     */
    private String imagePaths;
    private Handler mHanler;

    /**
     * Static, so the flag set from page script is shared by every instance and read by back().
     */
    public static boolean isUpdateHeadImage = false;
    private Uri compressImgUri;

    @Override
    public void init() {
        super.init();
        // Created here so compression results are finished on the looper of the thread running
        // init; both outcomes call cleanMessage, which after a success finds the callback already
        // answered and null, so only a failure sends null to the page.
        mHanler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == COMPRESS_FAIL) {
                    // 处理异常图片
                    Toast.makeText(mActivity, "图片压缩失败，请重试", Toast.LENGTH_SHORT).show();
                    cleanMessage();
                } else if (msg.what == COMPRESS_SUCCESS) {
                    cleanMessage();
                }
            }
        };
    }

    @Override
    public void initWebView() {
        super.initWebView();
        assert mWv != null;
        WebSettings webSettings = mWv.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; the page needs
        // JavaScript, and local file URIs need file access.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //打开图片选择器
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                popupDialog();
                uploadMessageAboveL = filePathCallback;
                return true;
            }
        });
        setRightOnClickListener(mRightClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled camera, gallery or crop screen answers the page with null and returns before
        // the switch, so the base class does not see that result.
        if (resultCode == Activity.RESULT_CANCELED) {
            cleanMessage();
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_FILE:
                // Gallery results go straight to cropping; if the callback was already answered,
                // the result is dropped and nothing is launched.
                if (uploadMessageAboveL != null && resultCode == Activity.RESULT_OK && null != data) {
                    cropPhoto(data.getData());
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (uploadMessageAboveL != null && resultCode == Activity.RESULT_OK) {
                    // The photo is first scanned into the gallery, then its file becomes the crop
                    // input.
                    afterOpenCamera();
                    File file = new File(imagePaths);
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    if (uri != null) {
                        cropPhoto(uri);
                    }
                }
                break;
            case CROP_IMG:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop result is read back from imageUri, which cropPhoto set to its
                    // output file, so an answer without data is read the same way.
                    String filePath = FilePathUtils.getFilePathFromUri(mActivity, imageUri);
                    // The cropped file is compressed; the page gets its answer only from
                    // compressImg's listener.
                    compressImg(new File(filePath));
                }
                break;
            // Request code 0 only clears the pending callback.
            case 0:
                cleanMessage();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends null to whichever chooser callback is pending and drops it; a second call finds both
     * fields null and does nothing.
     */
    private void cleanMessage() {
        if (null != uploadMessage) {
            Log.d("W_img", "Reset img chooser");
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (null != uploadMessageAboveL) {
            Log.d("W_img", "Reset img chooser");
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public String getUrl() {
        return ApiConfig.baseUrl + "#/d-information";
    }

    /**
     * 弹出图片上传方式对话框
     */
    public void popupDialog() {
        // With cancel and outside touch off, only a sheet item or its cancel button closes the
        // sheet, and each of these paths answers the page.
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity())
                .showTitle().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("上传方式")
                .addSheetItem("手机拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                // Taking a photo needs camera and write access because the capture
                                // file lives on external storage.
                                String[] sPermission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                if (PermissionUtils.hasPermissions(getContext(), sPermission)) {
                                    goToTackPhoto();
                                } else {
                                    // When permission is missing, the request is shown and the
                                    // page is answered with null at once, so after granting, the
                                    // user must start the upload again.
                                    PermissionUtils.requestPermissionsWithRationale(getActivity(), "需要相机和存储卡写入权限", 4, sPermission);
                                    cleanMessage();
                                }
                            }
                        })
                .addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onSheetItemClick(int which) {
                                String[] sPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                if (PermissionUtils.hasPermissions(getContext(), sPermission)) {
                                    goToSelectFile();
                                } else {
                                    PermissionUtils.requestPermissionsWithRationale(getActivity(), "需要读取存储卡权限", 3, sPermission);
                                    cleanMessage();
                                }
                            }
                        });

        actionSheetDialog.show();
        // The cancel button answers any pending callback with null, the same as cleanMessage, and
        // then closes the sheet.
        actionSheetDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != uploadMessage) {
                    Log.d("W_img", "Reset img chooser");
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (null != uploadMessageAboveL) {
                    Log.d("W_img", "Reset img chooser");
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
                actionSheetDialog.dismiss();
            }
        });
    }

    /**
     * 步入拍照
     */
    public void goToTackPhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives each capture a new file name. The delete branch only matters if that
        // name already exists, and mkdirs creates zenvetia/temp on first use.
        imagePaths = Environment.getExternalStorageDirectory().getPath() + "/zenvetia/temp/" + System.currentTimeMillis() + ".jpg";
        File file = new File(imagePaths);
        //设置文件路径
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else if (file.exists()) {
            file.delete();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        // With EXTRA_OUTPUT the camera writes the full image to that file and returns no image
        // data, which is why the result branch reads imagePaths.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Started through the activity, so the result reaches the activity's onActivityResult and
        // gets here only if the activity passes it on.
        getActivity().startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 步入选择图片页面
     */
    public void goToSelectFile() {
        // Asks any app that can return an openable image; the chooser lets the user pick which
        // app.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "选取图片"), REQUEST_SELECT_FILE);
        Log.d("W_img", "open img chooser success");
    }

    /**
     * 将拍摄的照片加入相册
     */
    private void afterOpenCamera() {
        File f = new File(imagePaths);
        addImageGallery(f);
    }

    /**
     * Hands the photo to the media scanner, which adds it to MediaStore so it appears in the
     * gallery.
     */
    private void addImageGallery(File file) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Luban compresses the file in the background and reports to this listener; onSuccess turns
     * the output file into a URI the same way as the camera branch and hands it to the page as a
     * one-element array.
     */
    private void compressImg(File file) {
        Luban.with(mActivity).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Log.i("W_img", "compress start");
            }

            @Override
            public void onSuccess(File file) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    compressImgUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                } else {
                    compressImgUri = Uri.fromFile(file);
                }
                //压缩完成

                if (null != uploadMessageAboveL) {
                    Uri[] uris = new Uri[]{compressImgUri};
                    Log.i("W_img", "compress success" + uris.toString());
                    uploadMessageAboveL.onReceiveValue(uris);
                    uploadMessageAboveL = null;
                }
                // Posted after the callback is answered, so the handler's cleanMessage has nothing
                // left to clear.
                mHanler.sendEmptyMessage(COMPRESS_SUCCESS);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("W_img", "compress error", e);
                Toast.makeText(mActivity, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
                // The handler then shows its own message and answers the page with null.
                mHanler.sendEmptyMessage(COMPRESS_FAIL);
            }
        }).launch();
    }

    /**
     * 裁剪图片
     *
     * @param uri 原始图片文件
     */
    public void cropPhoto(Uri uri) {
        // Uses the camera app's crop action; the input may be a content URI, so read access is
        // granted with the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读权限
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data false the crop screen writes to EXTRA_OUTPUT instead of putting a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);

        // Every crop writes to the same small.jpg at the external storage root, replacing the
        // previous result.
        imageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getActivity().startActivityForResult(intent, CROP_IMG);
    }

    @Override
    public void back() {
        super.back();
        // When the page reported a new head image, the page reloads 500 ms after going back, and
        // the flag is cleared so later backs do not reload.
        if (isUpdateHeadImage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWv.reload();
                    isUpdateHeadImage = false;
                }
            }, 500);
        }
    }

    /**
     * Page script reaches this only through a registered JavaScript interface; WebView calls such
     * methods off the UI thread, and this one only sets a flag.
     */
    @JavascriptInterface
    public void updateHeadImage() {
        isUpdateHeadImage = true;
    }
}
