/*
 * Lists enrichment labels and shows an icon chosen from the text after each label's first space.
 * That text is tested with contains against localized type names, in a fixed order, and the first
 * match wins. Rows reuse an EnrichmentViewHolder kept in the row's tag.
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

import vn.icp.ebook365.R;

public class EnrichmentTypeAdapter extends BaseAdapter {
    private  ArrayList items;
    private Context context;
    private int layoutResId;

    public EnrichmentTypeAdapter(Context context, int layoutResourceId,  ArrayList data) {
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // New rows get a new holder, and recycled rows reuse the one stored in their tag. The tag
        // is written once at the end for both paths.
        EnrichmentViewHolder holder;
        if(row == null)
        {
            row = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new EnrichmentViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.img_enrich_type);
            holder.title = (TextView)row.findViewById(R.id.txt_content);
        }else{
            holder = (EnrichmentViewHolder) row.getTag();
        }

        String navItem = (String)items.get(position);
        holder.title.setText( navItem);
        // Takes everything after the first space, so "3 Videos" gives "Videos". A label with no
        // space makes indexOf return -1 and substring throw. If no branch matches, the icon is
        // left as it was, so a recycled row keeps its previous icon.
        String typeString = navItem.substring(navItem.indexOf(" "),navItem.length()).trim();
        if( typeString.contains(context.getString(R.string.IMAGE))||
                typeString.contains(context.getString(R.string.IMAGES))){
            holder.icon.setImageResource(R.drawable.ic_image_icon);
        }else if( typeString.contains(context.getString(R.string.AUDIO)) ||
                typeString.contains(context.getString(R.string.AUDIOS))){
            holder.icon.setImageResource(R.drawable.ic_audio_icon);
        }else if( typeString.contains(context.getString(R.string.VIDEO)) ||
                typeString.contains(context.getString(R.string.VIDEOS))){
            holder.icon.setImageResource(R.drawable.ic_video_icon);
        }else if( typeString.contains(context.getString(R.string.TIP)) ||
                typeString.contains(context.getString(R.string.TIPS))){
            holder.icon.setImageResource(R.drawable.ic_tips_icon);
        }else if( typeString.contains(context.getString(R.string.QUIZ)) ||
                typeString.contains(context.getString(R.string.QUIZZES_ENRICHMENT))){
            holder.icon.setImageResource(R.drawable.ic_quiz_icon);
        }else if( typeString.contains(context.getString(R.string.GALLERIES)) ||
                typeString.contains(context.getString(R.string.GALLERY))){
            holder.icon.setImageResource(R.drawable.ic_ppt_icon);
        }else if( typeString.contains(context.getString(R.string.HTML))){
            holder.icon.setImageResource(R.drawable.ic_html_icon);
        }else if( typeString.contains(context.getString(R.string.FILE)) ||
                typeString.contains(context.getString(R.string.FILES))){
            holder.icon.setImageResource(R.drawable.ic_file_icon);
        }

        row.setTag(holder);
        return row;
    }
}
