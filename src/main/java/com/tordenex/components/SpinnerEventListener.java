/*
 * Told by CustomisedSpinner when its dialog popup opens and when it is reported closed.
 */
package com.tordenex.components;

public interface SpinnerEventListener {
    public void onPopupOpened();

    public void onPopupClosed();
}
