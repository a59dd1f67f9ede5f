/*
 * Platform DialogFragment that shows a permission rationale built from the RationaleParams in its
 * arguments and wires both buttons to a RationaleClickListener. Callbacks come from the parent
 * fragment when it implements PermissionCallbacks, else from the attached context, and are cleared
 * on detach.
 */
package com.zenvetia.doctor.permission;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.zenvetia.doctor.permission.PermissionUtils.PermissionCallbacks;

/**
 * 用来显示权限申请的提示信息
 */
public class RationaleDialogFragment extends DialogFragment {

    private RationaleParams params;
    private PermissionCallbacks callbacks;
    private RationaleClickListener clickListener;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        boolean fragmentDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        // getParentFragment exists only from API 17, hence the version check before calling it.
        if (fragmentDevice && getParentFragment() != null && (getParentFragment() instanceof PermissionCallbacks)) {
            callbacks = (PermissionCallbacks)getParentFragment();
        }else if (context instanceof PermissionCallbacks) {
            callbacks = (PermissionCallbacks)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        params = new RationaleParams(getArguments());
        // The listener captures callbacks as they are now, so it must be built after onAttach; a
        // later detach doesn't clear the listener's copy.
        clickListener = new RationaleClickListener(this,params,callbacks);

        return params.createDialog(getActivity(),clickListener);
    }
}
