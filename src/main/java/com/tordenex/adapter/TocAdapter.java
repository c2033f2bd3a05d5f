/*
 * Lists table-of-contents entries, each a ContentItem2, showing its title and an icon chosen by
 * its type. Every row is drawn half transparent when the adapter is built dimmed.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.ContentItem2;

import vn.icp.ebook365.R;

public class TocAdapter extends BaseAdapter {
	/** List items */
	ArrayList items;
	 private int layoutId;
	 /** Context */
    private Context context;
    /**
     * Fixed at construction and applied to every row alike.
     */
    private Boolean dimmed=false;
    public TocAdapter(Context context,int layoutId, ArrayList items,Boolean dimmedValue)
	{   this.layoutId = layoutId;
		this.context = context;
    	this.items=items;
        this.dimmed=dimmedValue;
	}
    @Override
	public int getCount() {
    	return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	// Inflate or reuse a row showing the item's title and type icon
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		   TocViewHolder tocHolder;
           if(convertView == null)
           {
        	   // Inflated against the list but not attached to it, so the layout parameters suit
        	   // the list, which then attaches the row itself.
        	   convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
    		   tocHolder=new TocViewHolder();
    		    
    		   tocHolder.icon=(ImageView)convertView.findViewById(R.id.img_book_content);
    		   tocHolder.title=(TextView) convertView.findViewById(R.id.txt_listcontent);
    		   convertView.setTag(tocHolder);
 	    }
           else
           {
        	   tocHolder = (TocViewHolder) convertView.getTag();
           }
           ContentItem2 item = (ContentItem2)items.get(position);
       	   tocHolder.title.setText(item.getTitle());
       	   // Only a type of exactly HDLReports gets the report icon; every other type, including
       	   // unknown ones, gets the quiz icon.
       	   if(item.getType().equals("HDLReports"))
       		tocHolder.icon.setImageResource(R.drawable.ic_report_icon);
       	   else
       	    tocHolder.icon.setImageResource(R.drawable.ic_quiz_icon_toc);
       	  
       	   // Alpha is only set here, to 0.5, and is never reset; that works because dimming is
       	   // fixed for the whole adapter.
       	   if(dimmed){ 
       		    convertView.setAlpha((float) 0.5);
       	      }  
		return convertView;
    }	
}
