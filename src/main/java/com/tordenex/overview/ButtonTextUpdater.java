/*
 * Runnable that sets a button's text and background resource together. ActivityOverview passes
 * both drawable and color resources as the background.
 */
package com.tordenex.overview;

import android.widget.Button;

class ButtonTextUpdater implements Runnable {

  final ButtonStyler styler;
  final Button button;
  final String text;
  final int backgroundRes;

  ButtonTextUpdater(ButtonStyler styler, Button button, String text, int backgroundRes) {
    this.styler = styler;
    this.button = button;
    this.text = text;
    this.backgroundRes = backgroundRes;
  }

  @Override
  public void run() {
    button.setText(text);
    button.setBackgroundResource(backgroundRes);
  }
}
