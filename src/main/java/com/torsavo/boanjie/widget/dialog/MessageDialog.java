/*
 * Shows a title, content and one or two buttons from settings collected in BottomDialogBuilder,
 * whose build() hands itself to the private constructor. The constructor applies the cancel flags,
 * styles each view and picks the one- or two-button layout, and onClick then routes taps to the
 * listeners. The builder is kept, not copied, and onClick reads its mode and listeners at tap
 * time. When a listener handles a tap the dialog stays open; only the paths with no listener call
 * dismiss().
 */
package com.torsavo.boanjie.widget.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torsavo.boanjie.R;

/**
 * A message dialog: title, content, and one button or two (left and right). Built with
 * {@link BottomDialogBuilder}. Colours are colour resource ids, sizes are in sp. A button with no
 * listener closes the dialog.
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private final BottomDialogBuilder builder;

    private MessageDialog(BottomDialogBuilder builder) {
        // The views are looked up only after the super call, which is given the layout; the theme
        // is fixed to R.style.dialog here rather than chosen by the caller.
        super(builder.context, R.style.dialog, R.layout.dialog_message);
        this.builder = builder;
        setCancelable(builder.cancelable);
        // Outside taps close the dialog only if it is cancelable at all: cancelable false with
        // canceledOnTouchOutside true gives false, so a non-cancelable dialog cannot be dismissed
        // by a stray tap.
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);

        TextView title = findViewById(R.id.message_dialog_title);
        TextView content = findViewById(R.id.message_dialog_content);
        TextView left = findViewById(R.id.message_dialog_left);
        TextView right = findViewById(R.id.message_dialog_right);
        style(title, builder.title, builder.titleColor, builder.titleSize);
        style(content, builder.content, builder.contentColor, builder.contentSize);
        // In one-button mode the right view serves as the single button, and the left view and the
        // line between the buttons are hidden.
        if (builder.isSingleButton()) {
            left.setVisibility(View.GONE);
            findViewById(R.id.message_dialog_button_line).setVisibility(View.GONE);
            // A one-button dialog chosen by setSingleButton(true) without a text falls back to the
            // widget_ok string, so the button is never hidden for lack of text.
            String text = builder.singleText != null ? builder.singleText : builder.context.getString(R.string.widget_ok);
            style(right, text, builder.singleColor, builder.buttonTextSize);
        } else {
            // Each button goes through style, so an unset side is hidden; with only a right text
            // set, the dialog shows just the right button.
            style(left, builder.leftText, builder.leftColor, builder.buttonTextSize);
            style(right, builder.rightText, builder.rightColor, builder.buttonTextSize);
        }
        // Both views get the listener even in one-button mode; a GONE view takes no taps, so only
        // visible buttons reach onClick.
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    /** Sets the text, colour and size of a view; a view with no text is hidden. */
    private void style(TextView view, String text, int colorRes, float sizeSp) {
        // Null and empty texts both hide the view, so a text never set on the builder does not
        // leave a blank row.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        // Colour and size fields default to 0 in the builder, and 0 here means keep the layout's
        // own value; resource ids are never 0, so 0 can mark a colour as unset.
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        if (sizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    @Override
    public void onClick(View v) {
        // In two-button mode any view that is not the right button counts as the left one.
        boolean right = v.getId() == R.id.message_dialog_right;
        if (builder.isSingleButton()) {
            if (builder.singleListener != null) {
                // The listener is handed this dialog so it can dismiss it itself; the dialog does
                // not close on its own here.
                builder.singleListener.onClick(this, v);
            } else {
                dismiss();
            }
        } else if (builder.listener != null) {
            if (right) {
                builder.listener.onConfirm(this, v);
            } else {
                builder.listener.onCancel(this, v);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Builder of a {@link MessageDialog}. Setting a single-button text (or
     * {@code setSingleButton(true)}) makes a one-button dialog; else the left and right buttons
     * are shown.
     */
    public static class BottomDialogBuilder {
        private final Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String title;
        private int titleColor;
        private float titleSize;
        private String content;
        private int contentColor;
        private float contentSize;
        private String leftText;
        private int leftColor;
        private String rightText;
        private int rightColor;
        private float buttonTextSize;
        private boolean singleButton;
        private String singleText;
        private int singleColor;
        private DialogListener<MessageDialog> listener;
        private DialogListener.DialogClickListener<MessageDialog> singleListener;

        public BottomDialogBuilder(Context context) {
            this.context = context;
        }

        boolean isSingleButton() {
            // A single text alone also selects one-button mode, but any left or right text wins:
            // singleText "OK" plus rightText "Go" gives two buttons and singleText is not shown.
            return singleButton || (singleText != null && leftText == null && rightText == null);
        }

        public MessageDialog build() {
            // Calling this twice gives two dialogs that read the same builder when tapped.
            return new MessageDialog(this);
        }

        public BottomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BottomDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public BottomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomDialogBuilder setTitleColor(int colorRes) {
            this.titleColor = colorRes;
            return this;
        }

        public BottomDialogBuilder setTitleSize(float sp) {
            this.titleSize = sp;
            return this;
        }

        public BottomDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public BottomDialogBuilder setContentColor(int colorRes) {
            this.contentColor = colorRes;
            return this;
        }

        public BottomDialogBuilder setContentSize(float sp) {
            this.contentSize = sp;
            return this;
        }

        /** Colour of both the title and the content. */
        public BottomDialogBuilder setTextColor(int colorRes) {
            // Overwrites both colours, so call it before setTitleColor or setContentColor if one
            // of them should differ.
            this.titleColor = colorRes;
            this.contentColor = colorRes;
            return this;
        }

        public BottomDialogBuilder setLeftButtonText(String text) {
            this.leftText = text;
            return this;
        }

        public BottomDialogBuilder setLeftButtonColor(int colorRes) {
            this.leftColor = colorRes;
            return this;
        }

        public BottomDialogBuilder setRightButtonText(String text) {
            this.rightText = text;
            return this;
        }

        public BottomDialogBuilder setRightButtonColor(int colorRes) {
            this.rightColor = colorRes;
            return this;
        }

        /** Text size of the buttons. */
        public BottomDialogBuilder setButtonTextSize(float sp) {
            this.buttonTextSize = sp;
            return this;
        }

        public BottomDialogBuilder setSingleButton(boolean single) {
            this.singleButton = single;
            return this;
        }

        public BottomDialogBuilder setSingleButtonText(String text) {
            this.singleText = text;
            return this;
        }

        public BottomDialogBuilder setSingleButtonColor(int colorRes) {
            this.singleColor = colorRes;
            return this;
        }

        public BottomDialogBuilder setSingleButtonListener(DialogListener.DialogClickListener<MessageDialog> listener) {
            this.singleListener = listener;
            return this;
        }

        /** Right button: onConfirm; left button: onCancel. */
        public BottomDialogBuilder setListener(DialogListener<MessageDialog> listener) {
            this.listener = listener;
            return this;
        }
    }
}
