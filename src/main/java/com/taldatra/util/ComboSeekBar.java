package com.taldatra.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.taldatra.d.Styleable;

/**
 * A seek bar over a row of items (the reader's pages): one tick is drawn per item, the thumb
 * selects an item, and a move by the user reports the item under the thumb to the
 * OnItemClickListener (parent null, view this bar, position and id the item index). The change
 * listener set from outside still hears every change, before the item listener does.
 * Attributes (com.taldatra.d.Styleable.ComboSeekBar): color of the ticks and labels, textSize of
 * the item numbers (0 draws none), multiline to put every other number on a second row.
 */
public class ComboSeekBar extends SeekBar {

	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean multiline;
	private float textSize;
	private int itemCount;
	private int itemsWidth;
	private AdapterView.OnItemClickListener itemClickListener;
	private OnSeekBarChangeListener changeListener;

	public ComboSeekBar(Context context) {
		this(context, null);
	}

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int color = Color.WHITE;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ComboSeekBar);
			color = a.getColor(Styleable.ComboSeekBar_color, color);
			multiline = a.getBoolean(Styleable.ComboSeekBar_multiline, false);
			textSize = a.getDimension(Styleable.ComboSeekBar_textSize, 0f);
			a.recycle();
		}
		tickPaint.setColor(color);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (textSize > 0)
			textPaint.setTextSize(textSize);
		super.setOnSeekBarChangeListener(new ItemChangeListener());
	}

	/** count items spread over width pixels (used until the bar has been laid out). */
	public void setItems(int count, int width) {
		itemCount = count;
		itemsWidth = width;
		invalidate();
	}

	/** Moves the thumb to the item; this is not reported as a user pick. */
	public void setSelection(int position) {
		setProgress(position);
	}

	public Drawable getThumbInstance() {
		return getThumb();
	}

	public int getThumbHeight() {
		Drawable thumb = getThumb();
		return thumb == null ? 0 : thumb.getIntrinsicHeight();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		changeListener = listener;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth() > 0 ? getWidth() : itemsWidth;
		int available = width - getPaddingLeft() - getPaddingRight();
		int max = getMax();
		if (itemCount > 0 && max > 0 && available > 0) {
			float centerY = getHeight() / 2f;
			float radius = Math.max(1f, getResources().getDisplayMetrics().density * 2f);
			float step = (float) available / max;
			boolean labels = textSize > 0 && step >= textSize * (multiline ? 1 : 2);
			for (int i = 0; i < itemCount && i <= max; i++) {
				float x = getPaddingLeft() + i * step;
				canvas.drawCircle(x, centerY, radius, tickPaint);
				if (labels) {
					float row = (multiline && i % 2 == 1) ? 2 : 1;
					canvas.drawText(Integer.toString(i + 1), x, centerY + radius + row * textSize, textPaint);
				}
			}
		}
		super.onDraw(canvas);
	}

	private class ItemChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (changeListener != null)
				changeListener.onProgressChanged(seekBar, progress, fromUser);
			if (fromUser && itemClickListener != null)
				itemClickListener.onItemClick(null, ComboSeekBar.this, progress, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (changeListener != null)
				changeListener.onStartTrackingTouch(seekBar);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (changeListener != null)
				changeListener.onStopTrackingTouch(seekBar);
		}
	}
}
