/*
 * Collects a six-digit password in a focusable popup: each key tap edits a buffer and repaints the
 * boxes from it, and once the buffer is full the popup clears it, closes and hands the digits to
 * the listener. The boxes only show a mask for the buffer's length; the digits live in the
 * StringBuilder alone.
 */
package com.torsavo.boanjie.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavo.boanjie.R;

/**
 * A popup with six password boxes and a digit pad. When the sixth digit is typed it reports the
 * password to its {@link OnPasswordListener} (with isPwd true) and closes. Delete removes the last
 * digit; the close key or a tap outside dismisses it without a report.
 */
public class PasswordKeyboard extends PopupWindow implements View.OnClickListener {

    public static final int PASSWORD_LENGTH = 6;
    /**
     * Box order is password position: box i shows whether digit i has been typed.
     */
    private static final int[] BOX_IDS = {R.id.pk_box_1, R.id.pk_box_2, R.id.pk_box_3,
            R.id.pk_box_4, R.id.pk_box_5, R.id.pk_box_6};
    /**
     * A key's digit comes from its own text, not from its place in this array, which only serves
     * to wire the taps.
     */
    private static final int[] KEY_IDS = {R.id.pk_key_0, R.id.pk_key_1, R.id.pk_key_2, R.id.pk_key_3,
            R.id.pk_key_4, R.id.pk_key_5, R.id.pk_key_6, R.id.pk_key_7, R.id.pk_key_8, R.id.pk_key_9};

    public interface OnPasswordListener {
        void onPasswordComplete(String password, boolean isPwd);
    }

    private final OnPasswordListener listener;
    private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
    private final StringBuilder password = new StringBuilder();

    public PasswordKeyboard(Context context, OnPasswordListener listener) {
        super(context);
        this.listener = listener;
        View root = LayoutInflater.from(context).inflate(R.layout.popup_password_keyboard, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            boxes[i] = root.findViewById(BOX_IDS[i]);
        }
        for (int id : KEY_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        root.findViewById(R.id.pk_key_delete).setOnClickListener(this);
        root.findViewById(R.id.pk_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pk_close) {
            dismiss();
        } else if (id == R.id.pk_key_delete) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < PASSWORD_LENGTH) {
            // Every view other than close and delete is a digit key whose TextView text is
            // appended; taps past six digits are ignored.
            password.append(((TextView) v).getText());
        }
        showBoxes();
        if (password.length() == PASSWORD_LENGTH) {
            String entered = password.toString();
            // The buffer is cleared before dismiss and the callback, so the next entry starts
            // empty even if the listener shows the keyboard again.
            password.setLength(0);
            dismiss();
            if (listener != null) {
                listener.onPasswordComplete(entered, true);
            }
        }
    }

    private void showBoxes() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // With two digits typed, boxes 0 and 1 show the mask and boxes 2 to 5 are blank.
            boxes[i].setText(i < password.length() ? "\u25CF" : "");
        }
    }
}
