/*
 * Callback types through which the dialogs report button taps; the type parameter lets a callback
 * receive the concrete dialog, such as a MessageDialog, together with the tapped view.
 */
package com.torsavo.boanjie.widget.dialog;

import android.view.View;

/**
 * Listeners of the dialogs' buttons. The interface itself is the two-button listener: confirm is
 * the right button, cancel the left one.
 *
 * @param <T> the dialog handed to the callbacks
 */
public interface DialogListener<T> {

    void onConfirm(T dialog, View view);

    void onCancel(T dialog, View view);

    /** Listener of a dialog's single button. */
    interface DialogClickListener<T> {
        void onClick(T dialog, View view);
    }
}
