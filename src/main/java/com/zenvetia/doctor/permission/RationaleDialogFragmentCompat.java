/*
 * Shows a permission rationale dialog that cannot be cancelled, built from the fragment's
 * arguments by RationaleParams. Its clicks go to a RationaleClickListener, which is given the
 * PermissionCallbacks found in onAttach. onAttach sets that field and onDetach clears it, so
 * onCreateDialog passes whatever value it holds at that moment.
 */
package com.zenvetia.doctor.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvetia.doctor.permission.PermissionUtils.PermissionCallbacks;

/**
 * 用来显示权限申请的提示信息(support库版本)
 */
public class RationaleDialogFragmentCompat extends DialogFragment {

    private RationaleParams params;
    /**
     * Stays null when neither the parent fragment nor the host context implements
     * PermissionCallbacks; the listener then receives null.
     */
    private PermissionCallbacks callbacks;
    private RationaleClickListener clickListener;

    /**
     * Prefers a parent fragment implementing PermissionCallbacks; otherwise uses the host
     * Activity if it implements it. Support fragments have parent fragments on every API level.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() != null && (getParentFragment() instanceof PermissionCallbacks)) {
            callbacks = (PermissionCallbacks) getParentFragment();
        } else if (context instanceof PermissionCallbacks) {
            callbacks = (PermissionCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With this off, the back key or a touch outside the dialog cannot dismiss it.
        setCancelable(false);
        params = new RationaleParams(getArguments());
        clickListener = new RationaleClickListener(this, params, callbacks);

        return params.createDialog(getActivity(), clickListener);
    }
}
