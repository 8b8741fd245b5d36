/*
 * The constructor builds an EditText over a counter TextView and hooks a TextWatcher, so each edit
 * refreshes the counter. The chained setters only store values. apply copies the hint, length cap
 * and minimum height into the EditText and refreshes the counter, so setters called after apply
 * have no effect until apply runs again.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A multi-line input with a length counter under it, built in code. Configure with the chained
 * setters, then {@link #apply()}:
 * <pre>view.setEtHint("...").setEtMaxLength(180).setEtMinHeight(100).setCountType("Percentage").apply();</pre>
 * Count type "Percentage" shows the used length against the cap ("12/180"); any other type
 * shows the characters left ("168").
 */
public class FJEditTextCount extends LinearLayout {

    public static final String PERCENTAGE = "Percentage";

    private final EditText editText;
    private final TextView countView;
    /**
     * These defaults hold until apply: no hint, a cap of 100, 80 dp, and the used/cap count.
     */
    private String hint = "";
    private int maxLength = 100;
    private int minHeightDp = 80;
    private String countType = PERCENTAGE;

    public FJEditTextCount(Context context) {
        this(context, null);
    }

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        countView = new TextView(context);
        countView.setGravity(Gravity.END);
        countView.setTextColor(Color.parseColor("#999999"));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(countView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, typed or set in code, so the counter keeps up with the
                // text.
                updateCount();
            }
        });
        // Shows the starting count, which is "0/100" with the defaults.
        updateCount();
    }

    public FJEditTextCount setEtHint(String hint) {
        this.hint = hint;
        return this;
    }

    public FJEditTextCount setEtMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /** Minimum height of the input, in dp. */
    public FJEditTextCount setEtMinHeight(int minHeightDp) {
        this.minHeightDp = minHeightDp;
        return this;
    }

    public FJEditTextCount setCountType(String countType) {
        this.countType = countType;
        return this;
    }

    /** Puts the settings into effect. */
    public void apply() {
        editText.setHint(hint);
        // A length filter enforces the cap and replaces any filters the EditText had; input past
        // the cap is cut as it is typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Screen density turns dp into pixels: 100 dp at density 2 is 200 px.
        editText.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeightDp,
                getResources().getDisplayMetrics()));
        // The cap may have changed, so the counter is redrawn with the new value.
        updateCount();
    }

    /** The text typed so far. */
    public String getText() {
        return editText.getText().toString();
    }

    private void updateCount() {
        int length = editText.length();
        if (PERCENTAGE.equals(countType)) {
            // With 12 characters and a cap of 180 this shows "12/180"; the other branch would show
            // "168".
            countView.setText(length + "/" + maxLength);
        } else {
            countView.setText(String.valueOf(maxLength - length));
        }
    }
}
