/*
 * Builds a popup context menu from a list of maps, each holding a "label" string and an "id".
 * createPopup must run first, because it stores the app Resources in the static res field that
 * createAdapter and applyPadding read. It then wires the adapter into the caller's ListView,
 * styles that list and makes it the popup's content. While building the adapter, createAdapter
 * measures every row and saves the summed height, which callers read through getListHeight.
 */
package com.taldatra.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

public class ContextMenu
{
	/**
	 * Set only by createPopup and shared by every static helper here, so createPopup must have run
	 * before createAdapter or applyPadding.
	 */
	private static Resources res;
	
	/**
	 * Sum of row heights from the last createAdapter call, not counting dividers; it is reset each
	 * time, so an empty item list gives 0.
	 */
	private static int listHeight;
	
	public static int getListHeight()
	{
		return listHeight;
	}
	
	private static ArrayAdapter createAdapter(ArrayList items , Context context)
	{
		ArrayAdapter<String> adapter = new ContextMenuAdapter(context , android.R.layout.simple_list_item_1, extractLabels(items),items,context);
		// Each row of this menu is built and measured here at the menu's width, so the height
		// matches this menu's own rows.
		int widthSpec=View.MeasureSpec.makeMeasureSpec(res.getDimensionPixelSize(R.dimen.bookshelf_context_menu_width), View.MeasureSpec.EXACTLY);
		int heightSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		listHeight=0;
		for(int i=0;i<adapter.getCount();i++)
		{
			// No parent is needed here because ContextMenuAdapter.getView builds a new TextView
			// every time and ignores both convertView and parent.
			View row=adapter.getView(i, null, null);
			// An UNSPECIFIED height lets a label that wraps at the fixed width report its full
			// height; for example, rows of 48 and 72 px give a listHeight of 120.
			row.measure(widthSpec, heightSpec);
			listHeight+=row.getMeasuredHeight();
		}
		adapter.notifyDataSetChanged();
		return adapter;
	}
	
	public static PopupWindow createPopup(ArrayList items , Context context,ListView list)
	{
		res=context.getResources();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.custom_popup_window, null);  
		PopupWindow popupWindow = new PopupWindow(popupView);
		popupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.context_menu_shadow));
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		ArrayAdapter adapter=createAdapter(items , context);
		list.setAdapter(adapter);
		// A focusable popup receives key events such as Back, which dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(res.getDimensionPixelSize(R.dimen.bookshelf_context_menu_width));
		// The width is the same dimension the rows were measured at, and the height wraps the
		// list.
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		list.setCacheColorHint(res.getColor(R.color.transparent));
		list.setHovered(false);
		list.setDivider(new ColorDrawable(res.getColor(R.color.contextMenuDivider)));
		
		// getDimension returns a float, which is truncated here to whole pixels.
		int dividerHeight= (int)res.getDimension(R.dimen.contextDivider);
		list.setDividerHeight(dividerHeight);
		popupWindow.setContentView(list);
		
		return popupWindow;
	}


	/**
	 * ContextMenuAdapter calls this for each row; it reads four padding dimensions through res.
	 */
	static void applyPadding(TextView text )
	{
		int paddingLeft= getDimensionPixel(R.dimen.contextMenuPaddingLeft);
		int paddingRight= getDimensionPixel(R.dimen.contextMenuPaddingRight);
		int paddingTop= getDimensionPixel(R.dimen.contextMenuPaddingTop);
		int paddingBottom= getDimensionPixel(R.dimen.contextMenuPaddingBottom);
		text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	private static String[] extractLabels(ArrayList items)
	{
		String[] labels =new String[items.size()];
		for(int i=0;i<items.size();i++)
		{
			// Each item must be a HashMap; an item without a "label" key gives a null entry.
			labels[i]=(String) ((HashMap)items.get(i)).get("label");
		}
		return labels;
	}

	private static int getDimensionPixel(int i)
	{
		return res.getDimensionPixelSize(i);
	}


}
