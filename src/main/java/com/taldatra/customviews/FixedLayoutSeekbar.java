package com.taldatra.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The reader's plain page slider (activity_reader, seekBarPages). It hands out its thumb so the
 * page tooltip can be placed over it.
 */
public class FixedLayoutSeekbar extends SeekBar {

	public FixedLayoutSeekbar(Context context) {
		super(context);
	}

	public FixedLayoutSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedLayoutSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The thumb drawable; its bounds give the thumb's position on the bar. */
	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
