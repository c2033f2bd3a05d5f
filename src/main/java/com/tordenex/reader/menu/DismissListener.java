/*
 * Clears AnnotationMenu's popup reference when it closes, so showMenu creates a new PopupWindow
 * next time.
 */
package com.tordenex.reader.menu;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener
{
    final AnnotationMenu menu;

    DismissListener(AnnotationMenu menu)
    {
	    this.menu = menu;
    }

    @Override
    public void onDismiss()
    {
        menu.popup = null;
    }
}
