/*
 * List adapter for the annotation menu that reports each chosen item back to the owning
 * AnnotationMenu.
 */
package com.tordenex.reader.menu;

import android.app.Activity;
import android.view.View;

import com.tordenex.adapter.AnnotationAdapter;

import java.util.ArrayList;

class MenuAdapter extends AnnotationAdapter
{
    final AnnotationMenu menu;

    MenuAdapter(AnnotationMenu menu, Activity activity, int textViewResourceId,
                       ArrayList objects)
    {
	    super(activity, textViewResourceId, objects);
        this.menu = menu;
    }

    /**
     * A view's tag holds "action_value"; any action except "delete" closes the popup before the
     * full tag goes to notifyAction.
     */
    @Override
    public void onItemRecycled(View view)
    {
        String key_value[] = ((String) view.getTag()).split("_");
        String action = key_value[0];
        if (!action.equals("delete"))
            menu.popup.dismiss();
        menu.notifyAction((String) view.getTag());
    }

    /**
     * Closes the popup and passes action, id and value straight to the menu's callback, which must
     * already be set.
     */
    @Override
    public void onHighlightSelected(String action, String id, String value)
    {
        menu.popup.dismiss();
        menu.callback.onAnnotationActionData(action, id, value);
    }
}
