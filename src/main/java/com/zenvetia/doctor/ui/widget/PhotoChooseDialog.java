/*
 * Offers a full-screen choice between taking a photo and picking from the gallery, and hands the
 * result to the chat fragment reached through the AgoraManager singleton. The camera entry calls
 * that fragment directly. The gallery entry first checks READ_EXTERNAL_STORAGE, then configures
 * GalleryFinal and opens its multi-select picker with request code 1002. The picker reports back
 * through mOnHanlderResultCallback, which displays and uploads each chosen file through the same
 * fragment.
 */
package com.zenvetia.doctor.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.permission.PermissionUtils;
import com.zenvetia.doctor.utils.UILImageLoader;

import java.util.List;

/**
 * Use the Photo choosing menu
 * User can choose to take a photo or choice a photo from gallery
 */
public class PhotoChooseDialog extends Dialog {

    private Context context;

    private View emptyView;
    private TextView cameraView;
    private TextView galleryView;

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Relies on AgoraManager.getInstance().chatActivity being set and returning the chat fragment;
     * the dialog closes only after the fragment call returns.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AgoraManager.getInstance().chatActivity.getChatFragmentInstance().goToTackPhoto();
            dismiss();
        }
    };

    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the permission, a request with rationale and request code 3 goes to the
            // owner activity and the dialog stays open.
            if (PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                openGallery();
            } else {
                PermissionUtils.requestPermissionsWithRationale(getOwnerActivity(), "需要读取存储卡权限", 3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
    };

    public PhotoChooseDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        // The context must be an Activity, because it becomes the owner that getOwnerActivity()
        // later returns for the permission request.
        setOwnerActivity((Activity) context);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_function);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        emptyView = findViewById(R.id.view_empty);
        cameraView = (TextView) findViewById(R.id.tv_func_a);
        galleryView = (TextView) findViewById(R.id.tv_func_b);

        emptyView.setOnClickListener(dismissClickListener);
        cameraView.setOnClickListener(cameraClickListener);
        galleryView.setOnClickListener(galleryClickListener);
    }

    private void openGallery(){
        ThemeConfig theme = new ThemeConfig.Builder().setTitleBarBgColor(Color.parseColor("#26a8e4")).setFabNornalColor(Color.parseColor("#26a8e4")).setCheckSelectedColor(Color.parseColor("#26a8e4")).setCheckNornalColor(Color.parseColor("#babcc4")).setIconBack(R.mipmap.icon_white_arrow_right).build();
        //配置多选功能
        // 配置功能
        UILImageLoader imageloader = new UILImageLoader();
        // The picker's own camera entry is turned off, and at most 9 images can be chosen in one
        // pass.
        final FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableCamera(false).setMutiSelectMaxSize(9).build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageloader, theme).setFunctionConfig(functionConfig).setNoAnimcation(false).build();
        // GalleryFinal is initialized with a fresh config on every open, so the theme and limits
        // set here apply each time the picker is shown.
        GalleryFinal.init(coreConfig);
        // 1002 is the request code that the callback below matches to treat the result as gallery
        // picks.
        GalleryFinal.openGalleryMuti(1002, functionConfig, mOnHanlderResultCallback);
        dismiss();
    }

    public GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Code 1001 only shows a toast; no file is displayed or uploaded for it.
            if(reqeustCode == 1001){
                Toast.makeText(context, "拍照成功", Toast.LENGTH_SHORT).show();

            } else if(reqeustCode == 1002){
                for (int i = 0; i < resultList.size(); i++) {
                    String filePath = resultList.get(i).getPhotoPath();
                    // Adding the index keeps keys distinct within one batch, so three picks at
                    // time t get t, t+1 and t+2. The same key goes to both displayPic and
                    // uploadPic for a given file.
                    String time = String.valueOf(System.currentTimeMillis() + i);
                    AgoraManager.getInstance().chatActivity.getChatFragmentInstance().displayPic(filePath, time);
                    AgoraManager.getInstance().chatActivity.getChatFragmentInstance().uploadPic(filePath, time);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures show the library's error message as a toast.
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
