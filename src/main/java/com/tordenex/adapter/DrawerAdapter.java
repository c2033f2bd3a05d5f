/*
 * Lists navigation drawer rows from a list of JSONObjects. Each row shows the object's "value" as
 * its title and an optional "subtitle", and gets an icon by comparing that title with localized
 * menu strings, so a title must equal one of them exactly to get an icon. getItem returns the
 * row's "key" through getKeyAt rather than the object itself. Row views are reused through a
 * DrawerViewHolder kept in each view's tag.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class DrawerAdapter extends BaseAdapter
{

    /** List items */
    private ArrayList items;
    /**
     * Supplies the layout inflater and the resources that hold the menu title strings.
     */
    private final Activity activity;

    public DrawerAdapter(Activity activity, ArrayList items)
    {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Gets the key.
     * 
     * @param position
     *            the position
     * @return the key
     */
    public String getKeyAt(int position)
    {
    	
        // Any failure, such as a missing "key" or an index out of range, is printed and yields
        // null.
        String key = null;
        try
        {
            JSONObject jsonObject = (JSONObject) items.get(position);
            key = jsonObject.getString("key");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Sets the items.
     * 
     * @param items
     *            the new items
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getKeyAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        DrawerViewHolder drawerViewHolder = null;
        // The child views are looked up once when a row is inflated and are read back from the tag
        // when the row is reused.
        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated without a parent, so the layout parameters of the layout's root are not
            // applied.
            view = inflater.inflate(R.layout.list_view_row, null);
            DrawerViewHolder holder = new DrawerViewHolder();
            holder.title = (TextView) view.findViewById(R.id.menurow_title);
            holder.subtitle = (TextView) view.findViewById(R.id.menurow_subtitle);
            holder.icon = (ImageView) view.findViewById(R.id.menurow_icon);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
        }
        drawerViewHolder = (DrawerViewHolder) view.getTag();
        JSONObject jsonObject = (JSONObject) items.get(position);
        String key = null;
        try
        {
            key = jsonObject.getString("value");
            drawerViewHolder.title.setText(key);
            String subtitle = "";
            // A missing subtitle is written as an empty string, so a reused row does not keep the
            // previous one.
            if(jsonObject.has("subtitle")) {
                subtitle = jsonObject.getString("subtitle");
            }
            drawerViewHolder.subtitle.setText(subtitle);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Icons follow the displayed title, not the key; a title that matches none of the menu
        // strings leaves the icon as it was.
        if (key.equals(activity.getResources().getString(R.string.MY_PROFILE)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_drawer_profile);
        }
        else if (key.equals(activity.getResources().getString(R.string.LOGOUT)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_drawer_logout);
        }
        else if (key.equals(activity.getResources().getString(R.string.ABOUT_US)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_about_us);
        }
        else if (key.equals(activity.getResources().getString(R.string.HELP)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_drawer_help);
        }
        else if (key.equals(activity.getResources().getString(R.string.LANGUAGE)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_drawer_language);
        }
        else if (key.equals(activity.getResources().getString(R.string.SUPPORT)))
                {
            drawerViewHolder.icon.setImageResource(R.drawable.support);
                }
        else if (key.equals(activity.getResources().getString(R.string.REPORT_XAPI)))
        {
            drawerViewHolder.icon.setImageResource(R.drawable.ic_drawer_reports);
        }
        return view;
    }

}
