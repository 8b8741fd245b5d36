/*
 * from starts the builder with a first piece, and append moves the start mark to the end of the
 * text before adding. Each style method goes through span, which covers only the text from that
 * mark to the end. create hands out the builder's own text, so calls made after it still change
 * the returned text.
 */
package com.torsavo.boanjie.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text piece by piece: each style call applies to the piece added last.
 * <pre>SpanBuilder.from("8.5").setProportion(1.5f).append("%").setForegroundColor(grey).create()</pre>
 */
public class SpanBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /** Start of the piece added last. */
    private int start;

    private SpanBuilder(CharSequence first) {
        append(first);
    }

    public static SpanBuilder from(CharSequence first) {
        return new SpanBuilder(first);
    }

    /** Adds a piece; later style calls apply to it. */
    public SpanBuilder append(CharSequence piece) {
        start = text.length();
        // A null piece adds nothing, so style calls are skipped until the next append.
        text.append(piece == null ? "" : piece);
        return this;
    }

    /** Text size of the last piece relative to the view's size. */
    public SpanBuilder setProportion(float proportion) {
        return span(new RelativeSizeSpan(proportion));
    }

    /** Colour (an ARGB value, not a resource id) of the last piece. */
    public SpanBuilder setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanBuilder setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpannableStringBuilder create() {
        return text;
    }

    private SpanBuilder span(Object what) {
        // An empty piece has nothing to style (and a zero-length exclusive span is refused)
        if (text.length() > start) {
            // The span is exclusive at both ends, so text appended later does not take on this
            // style. In the example, "8.5" covers 0-3 at 1.5x and then "%" covers 3-4 in grey.
            text.setSpan(what, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
