/*
 * Shows a popup list of annotation actions at a point in an anchor view and forwards the chosen
 * action to a MenuCallback. showMenu inflates fresh content each time, fills it through
 * MenuAdapter and positions it. DismissListener clears popup on dismissal, so the next showMenu
 * builds a new window. Item taps reach notifyAction through MenuAdapter, which passes the tag here
 * to be split into key and value for the callback.
 */
package com.tordenex.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordenex.adapter.AnnotationAdapter;
import com.tordenex.reader.feeds.FeedsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class AnnotationMenu
{
    private Activity activity;
    private View anchorView;
    private Resources resources;
    private LayoutInflater inflater;
    PopupWindow popup;
    MenuCallback callback;

    public AnnotationMenu(Activity activity, View anchorView)
    {
        this.activity = activity;
        this.anchorView = anchorView;
        resources = activity.getResources();
        initPopup();

    }

    /**
     * The key is the text before the first underscore, and the value is the action with "key_"
     * removed, e.g. "highlight_yellow" gives "highlight" and "yellow". setCallback must have been
     * called before any item is tapped.
     */
    void notifyAction(String action)
    {
        String key_value[] = action.split("_");
        String key = key_value[0];
        String value = action.replace(key + "_", "");
        callback.onAnnotationAction(key, value);
    }

    /**
     * Without a cut, coordinates are multiplied by scale, e.g. x 100 at scale 1.5 gives 150; with
     * a cut, the offset dimensions are subtracted instead. On a JSON error, values read so far
     * stay unadjusted and the rest stay 0.
     */
    private void positionPopup(JSONObject position, float scale, boolean isCut)
    {
        int xpos = 0, ypos = 0;
        try
        {
            xpos = position.getInt("x");
            ypos = position.getInt("y");
            if (!isCut)
            {
                xpos = (int) (xpos * scale);
                ypos = (int) (ypos * scale);
            }
            else
            {
                xpos = xpos - resources.getDimensionPixelSize(R.dimen.offset_value_width);
                ypos = ypos - resources.getDimensionPixelSize(R.dimen.offset_value_height);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (popup != null && anchorView != null)
        {
            View v = anchorView;
            // With NO_GRAVITY, x and y are offsets from the window's top-left corner.
            popup.showAtLocation(v, Gravity.NO_GRAVITY, xpos, ypos);
        }
    }

    private void initPopup()
    {
        // Outside touches dismiss the popup, and the dismiss listener then clears the reference.
        popup = new PopupWindow(activity);
        popup.setWidth(resources.getDimensionPixelSize(R.dimen.annotation_menu_width));
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new DismissListener(this));
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dismiss()
    {
        if (popup != null)
            popup.dismiss();
    }

    public void setCallback(MenuCallback callback)
    {
        this.callback = callback;
    }

    /**
     * The popup is rebuilt if it was dismissed, and the pxToDP argument becomes the scale for
     * positioning without a cut.
     */
    public void showMenu(ArrayList items, JSONObject anchorPoint, float pxToDP, boolean isCut)
    {
        if (popup == null)
            initPopup();
        popup.setContentView(inflater.inflate(R.layout.annotation_menu_popupwindow,null));

        ListView lvCutOptions = (ListView) popup.getContentView().findViewById(R.id.listViewPopupWindow);
        ImageView arrow = (ImageView) popup.getContentView().findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        AnnotationAdapter adapter = new MenuAdapter(this, activity, R.layout.annotation_menu_item,
                items);
        
        // Feeds screens get a narrower menu, no delete entry and a visible arrow.
        if ((activity instanceof FeedsActivity))
        {
        	popup.setWidth(resources.getDimensionPixelSize(R.dimen.annotation_menu_width) - resources.getDimensionPixelSize(R.dimen.cut_annotation_menu_width));
        	adapter.setDeleteEnabled(false);
        	arrow.setVisibility(View.VISIBLE);
        }
        
        lvCutOptions.setAdapter(adapter);
        positionPopup(anchorPoint, pxToDP, isCut);
    }

}
