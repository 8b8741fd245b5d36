/*
 * Both overloads end in show(String), so the empty check and the application context apply to
 * resource texts too.
 */
package com.torsavo.boanjie.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.torsavo.boanjie.App;

/**
 * Short toasts on the application context. Empty texts are not shown.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        // An unknown resource id makes getString throw before any toast is made.
        show(App.getContext().getString(resId));
    }
}
