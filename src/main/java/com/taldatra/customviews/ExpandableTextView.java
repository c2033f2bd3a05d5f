package com.taldatra.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldatra.d.Styleable;

/**
 * A TextView that shows only the first trimLength characters of its text followed by "...".
 * A tap (ToggleClickListener) switches between the trimmed and the full text.
 */
public class ExpandableTextView extends TextView {

    private static final String ELLIPSIS = "...";
    private static final int DEFAULT_TRIM_LENGTH = 200;

    /** True while the trimmed text is shown. */
    boolean trim = true;
    private int trimLength = DEFAULT_TRIM_LENGTH;
    private CharSequence originalText;
    private BufferType bufferType = BufferType.NORMAL;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ExpandableTextView);
        trimLength = a.getInt(Styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        a.recycle();
        setOnClickListener(new ToggleClickListener(this));
        // The text set by the layout (during super's constructor) is shown again with the
        // trim length now known.
        updateText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        bufferType = type;
        updateText();
    }

    /** Shows the trimmed or the full text, as trim says. */
    void updateText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        if (trim && originalText != null && trimLength > 0 && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength).append(ELLIPSIS);
        }
        return originalText;
    }
}
