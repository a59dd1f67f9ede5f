/*
 * Shows one picture in a transparent dialog that fills the screen and closes on back; the picture
 * is either decoded here from a local file or loaded from a path handed to AppContext.imageLoader.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AppContext;

import java.io.FileInputStream;

public class BigPicDialog extends Dialog {

    private Context context;
    private String imagePath;
    private boolean localFile;

    /**
     * The context is cast to Activity, so passing any other context throws ClassCastException.
     */
    public BigPicDialog(Context context, String imagePath, boolean localFile) {
        super(context, R.style.Transparent_Dialog);
        this.context = context;
        this.imagePath = imagePath;
        this.localFile = localFile;
        setOwnerActivity((Activity) context);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_big_pic);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (localFile) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves both sides, so a 4000 by 3000 photo decodes at 2000 by
                // 1500, using a quarter of the memory.
                options.inSampleSize = 2;
                FileInputStream in = new FileInputStream(imagePath);
                Bitmap bmps = BitmapFactory.decodeStream(in, null, options);
                in.close();
                ((ImageView) findViewById(R.id.iv)).setImageBitmap(bmps);
            } catch (Exception e) {
                // A file that cannot be opened or read closes the dialog instead of leaving it
                // empty.
                this.dismiss();
            }
        } else {
            AppContext.imageLoader.displayImage(imagePath, (ImageView) findViewById(R.id.iv));
        }
    }
}
