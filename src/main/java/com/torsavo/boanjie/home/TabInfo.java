/*
 * Describes one tab by a string resource for its title, the fragment class shown under it and an
 * icon resource; getTitleResId returns the same value as getTitle.
 */
package com.torsavo.boanjie.home;

public class TabInfo {

    private final int title;
    private final Class<?> fragmentClass;
    private final int icon;

    public TabInfo(int title, Class<?> fragmentClass, int icon) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public int getTitleResId() {
        return getTitle();
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getIcon() {
        return icon;
    }
}
