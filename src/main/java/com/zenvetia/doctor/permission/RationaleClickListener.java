/*
 * Handles both buttons of a rationale dialog: the positive button starts the system permission
 * request with the permissions and request code from RationaleParams, and any other button reports
 * them all as denied to the callbacks, if any.
 */
package com.zenvetia.doctor.permission;

import android.content.DialogInterface;

import com.zenvetia.doctor.permission.PermissionUtils.PermissionCallbacks;

import java.util.Arrays;

/**
 * 弹窗事件监听
 */
public class RationaleClickListener implements DialogInterface.OnClickListener {

    private Object target;
    private RationaleParams params;
    private PermissionCallbacks callbacks;

    RationaleClickListener(RationaleDialogFragmentCompat fragment, RationaleParams params, PermissionCallbacks callback) {
        // A nested dialog requests on behalf of its parent fragment so the result comes back
        // there; otherwise the hosting Activity is used.
        this.target = fragment.getParentFragment()!=null?fragment.getParentFragment():fragment.getActivity();
        this.params = params;
        this.callbacks = callback;
    }

    RationaleClickListener(RationaleDialogFragment dialogFragment, RationaleParams params, PermissionCallbacks callback) {
        this.target = dialogFragment.getActivity();
        this.params = params;
        this.callbacks = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            PermissionUtils.doRequestPermissions(target,params.permissions,params.requestCode);
        }else{
            notifyDenied();
        }
    }

    private void notifyDenied(){
        if(callbacks != null){
            callbacks.onPermissionDenied(params.requestCode, Arrays.asList(params.permissions));
        }
    }
}
