/*
 * Stand-in for the youth Banner library (com.youth.banner), which is not served to this build.
 * It is NOT that library: only the names this app calls, written for this app.
 */
package com.youth.banner.listener;

/** Told the position of the page the user tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
