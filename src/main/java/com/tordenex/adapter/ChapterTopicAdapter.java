/*
 * Backs a drop-down list of chapter and topic rows built from JSONObjects, each read for "title",
 * "isChapter", "bookId" or "topicId". getItemViewType picks the chapter layout (0) or the topic
 * layout (1). getDropDownView and the detailed branch of getView use that type to inflate the row,
 * and show a marker on the row at selectedPosition. In the default mode, getView shows only the
 * title at selectedPosition, whatever position is asked for. The setters change selectedPosition
 * and the mode but do not refresh the views, so the caller must trigger a redraw.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class ChapterTopicAdapter extends BaseAdapter {

    /**
     * Each element is cast to JSONObject on every read, so any other element type throws
     * ClassCastException.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    private boolean detailedMode = false;
    /**
     * Index of the chosen item, used by both getView and getDropDownView. It is never
     * range-checked, so an empty list or a stale index throws inside the try blocks and is only
     * printed.
     */
    int selectedPosition = 0;

    /**
     * The caller's list is kept by reference, so a later setItems with a different list clears the
     * caller's list.
     */
    public ChapterTopicAdapter(Context context, ArrayList arrayList){
        this.context = context;
        this.items = arrayList;
    }

    /**
     * A previous list other than the new one is emptied before it is replaced, so a caller still
     * holding it sees it empty. No refresh is triggered.
     */
    public void setItems(ArrayList items){
        if(this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * true makes getView render full chapter or topic rows; false renders only the selected title.
     */
    public void setDetailedMode(boolean flag){
        this.detailedMode = flag;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    /**
     * Has the same effect as setSelectedPosition; both write the one shared index.
     */
    public void setActivePosition(int position){
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // getItemViewType only returns 0 or 1, so one of the two cases always runs and v is never
        // null below.
        int type = getItemViewType(position);
        View v = null;
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        switch (type) {
            case 0:
                v = inflater.inflate(R.layout.adapter_textview_chpter, parent, false);
                break;
            case 1:
                v = inflater.inflate(R.layout.adapter_textview_topic, parent, false);
                break;
        }

        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.chapter_topic_label_container);
        TextView view = (TextView) v.findViewById(R.id.custom_view);
        ImageView selectedImage = (ImageView)v.findViewById(R.id.custom_view_image);
        // The marker starts hidden on every fresh row and is made visible only for
        // selectedPosition.
        selectedImage.setVisibility(View.INVISIBLE);
        try {
            view.setText(((JSONObject) items.get(position)).getString("title"));
            // bookId wins over topicId. For example {"title":"Intro","topicId":"12"} gets view id
            // 12. If neither key exists, getString throws and the title stays set but the id does
            // not. The marker is set before Integer.valueOf, so a non-numeric id still leaves the
            // marker correct.
            String id = "";
            if(((JSONObject)items.get(position)).has("bookId")){
                id = ((JSONObject)items.get(position)).getString("bookId");
            }else{
                id = ((JSONObject)items.get(position)).getString("topicId");
            }

            if(position == selectedPosition){
                selectedImage.setVisibility(View.VISIBLE);
            }

            view.setId(Integer.valueOf(id));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public  int getItemViewType(int position) {
        // With no "isChapter" key the row falls back to type 0, the chapter layout. true maps to 0
        // and false to 1.
        int type = 0;
        try {
            if(((JSONObject) items.get(position)).has("isChapter")) {

                boolean ret;
                ret = ((JSONObject)items.get(position)).getBoolean("isChapter");
                type = ret == true ? 0 : 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        // convertView is ignored and a new row is inflated on each call. The text comes from
        // selectedPosition, not from position.
        if(detailedMode == false ) {
            v = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_textview, parent, false);
            TextView view = (TextView) v.findViewById(R.id.custom_view);
            try {
                view.setText(((JSONObject) items.get(selectedPosition)).getString("title"));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Same steps as getDropDownView, so the detailed list looks like the drop-down rows.
            int type = getItemViewType(position);
            v = null;
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            switch (type) {
                case 0:
                    v = inflater.inflate(R.layout.adapter_textview_chpter, parent, false);
                    break;
                case 1:
                    v = inflater.inflate(R.layout.adapter_textview_topic, parent, false);
                    break;
            }

            LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.chapter_topic_label_container);
            TextView view = (TextView) v.findViewById(R.id.custom_view);
            ImageView selectedImage = (ImageView)v.findViewById(R.id.custom_view_image);
            selectedImage.setVisibility(View.INVISIBLE);
            try {
                view.setText(((JSONObject) items.get(position)).getString("title"));
                String id = "";
                if(((JSONObject)items.get(position)).has("bookId")){
                    id = ((JSONObject)items.get(position)).getString("bookId");
                }else{
                    id = ((JSONObject)items.get(position)).getString("topicId");
                }

                if(position == selectedPosition){
                    selectedImage.setVisibility(View.VISIBLE);
                }

                view.setId(Integer.valueOf(id));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        //below android 5 two view types are reported
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? super.getViewTypeCount() : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }
}
