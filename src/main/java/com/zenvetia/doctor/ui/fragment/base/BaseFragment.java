/*
 * Keeps the host activity, cast to BaseActivity, in mActivity from onCreate on; a host of any
 * other type throws ClassCastException there.
 */
package com.zenvetia.doctor.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvetia.doctor.ui.activity.base.BaseActivity;

public class BaseFragment extends Fragment {
    public BaseActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
    }
}
