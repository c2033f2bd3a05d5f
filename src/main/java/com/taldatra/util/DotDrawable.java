/*
 * Draws a translucent filled circle, centred in whatever bounds it is given. The radius is 10dp,
 * converted to pixels once in the constructor, and setColor rebuilds the paint with a fixed alpha
 * and then redraws.
 */
package com.taldatra.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DotDrawable extends Drawable {
  private Context context;
  private float radius = 0;
  private Paint paint;

  public DotDrawable(Context context, int dotColor) {
    this.context = context;
    radius = toPixels(10);
    this.setColor(dotColor);
  }

  /**
   * Converts density-independent pixels using the display metrics, so at density 2.0 the 10dp
   * radius becomes 20 pixels.
   */
  private float toPixels(int dip) {
    Resources resources = this.context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
  }

  public float getRadius() {
    return radius;
  }

  public void setColor(int color) {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int transparency = 160;
    // Masking leaves transparency << 24, which is alpha 160 in the top byte. Adding it to the
    // colour's low 24 bits works like OR, so 0xFF336699 becomes 0xA0336699.
    final int alpha = (0xff << 24) & (transparency << 24);
    paint.setColor(alpha + (0x00ffffff & color));
    invalidateSelf();
  }

  @Override
  public final void draw(Canvas canvas) {
    int centerY = getBounds().centerY();
    canvas.drawCircle(getBounds().centerX(), centerY, radius, paint);
  }

  @Override
  public int getIntrinsicHeight() {
    // Twice the radius, truncated, so a 20.5 pixel radius reports 41.
    return (int) (2 * radius);
  }

  @Override
  public int getIntrinsicWidth() {
    return (int) (2 * radius);
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final boolean isStateful() {
    return true;
  }

  @Override
  protected final boolean onStateChange(int[] state) {
    invalidateSelf();
    return false;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

}
