/*
 * Immutable tab entry handed to the FlycoTabLayout tab bar through its CustomTabEntity interface.
 * The two icons are drawable resource ids, and the bar switches between them as the tab is
 * selected or unselected.
 */
package com.zenvetia.doctor.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 底部导航栏的一个tab
 */
public class BottomBarTabBean implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public BottomBarTabBean(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
