/*
 * The constructor sets the flip interval and the slide animations. setNotices rebuilds one
 * TextView child per notice, each with a click listener that reports its own position and text,
 * and ViewFlipper shows one child at a time. setNotices stops flipping, so startFlipping must be
 * called again after each new list.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Scrolling notices: one line per notice, flipped upwards every 3 s once
 * {@link #startFlipping()} is called. A tap on a line is passed to the
 * {@link OnNoticeClickListener} with its position and text.
 */
public class NoticeView extends ViewFlipper {

    private static final int INTERVAL_MS = 3000;
    /**
     * Each slide takes 500 ms of the 3000 ms interval.
     */
    private static final int ANIMATION_MS = 500;

    public interface OnNoticeClickListener {
        void onNoticeClick(int position, String text);
    }

    private OnNoticeClickListener listener;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MS);
        // A new line enters from one of its own heights below, and the old one leaves one height
        // upwards.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(ANIMATION_MS);
        return a;
    }

    /** Replaces the shown notices; null shows none. */
    public void setNotices(List<String> notices) {
        stopFlipping();
        // An empty list leaves no children, so nothing is shown.
        removeAllViews();
        if (notices == null) {
            return;
        }
        for (int i = 0; i < notices.size(); i++) {
            // Copies for the listener, so each line reports its own index and text.
            final int position = i;
            final String text = notices.get(i);
            TextView line = new TextView(getContext());
            line.setText(text);
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setTextColor(Color.parseColor("#666666"));
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setNotices still receives
                    // the taps.
                    if (listener != null) {
                        listener.onNoticeClick(position, text);
                    }
                }
            });
            // Each line fills the whole flipper.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }
}
