// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.OnTabSelectListener: taps on the tabs.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
