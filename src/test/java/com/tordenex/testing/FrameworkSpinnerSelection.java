package com.tordenex.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls the item-selected listener at once on every setSelection, even for
 * the selected row, so a listener that selects its own row (HyperLinkActivity's book list) recurses
 * without end. This keeps the framework's own setSelection, which tells the listener only of a
 * change, at layout.
 */
@Implements(AbsSpinner.class)
public class FrameworkSpinnerSelection extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Framework.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Framework {
        @Direct
        void setSelection(int position);
    }
}
