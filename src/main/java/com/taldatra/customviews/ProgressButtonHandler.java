/*
 * Runs the button's strip animation loop; each message redraws and advances the strip, and the
 * loop ends once animating is false, since no further message is then sent.
 */
package com.taldatra.customviews;

import android.os.Handler;
import android.os.Message;

class ProgressButtonHandler extends Handler {
	final ProgressButton button;
	ProgressButtonHandler(ProgressButton b)
	{
		button=b;
	}
	@Override
	public void handleMessage(Message msg) {
		if(button.animating)
		{
			button.invalidate();

			button.stripOffset+=button.animationSpeed;

			// With start 0, speed 5 and limit 12 the offset runs 0, 5, 10, then 15 exceeds the
			// limit and wraps to 0.
			if(button.stripOffset>button.stripOffsetLimit)
			{
				button.stripOffset= button.stripOffsetStart;
			}

			button.animationHandler.sendEmptyMessageDelayed(0, button.animationDelay);
		}
	}
}
