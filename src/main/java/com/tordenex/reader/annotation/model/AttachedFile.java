/*
 * Holds one file attached to a FileAnnotation: updateFromJson merges fields from a JSON row,
 * toJson writes them back, and postEvent sends an EventMessage to Observable observers.
 */
package com.tordenex.reader.annotation.model;

import java.io.Serializable;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatra.event.EventMessage;

public class AttachedFile extends Observable implements Serializable {
    private String id = "";
    private String name = "";
    private int size=0;
    private String downloadUrl="";
    private String sourceUrl="";
    private long timestamp=0;
    /**
     * Starts at 0 and is set by updateFromJson or by AnnotationManager from download status rows.
     */
    private int downloadStatus=0;

    public long getTimestamp() {
        return timestamp;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * setChanged is required, or notifyObservers sends nothing; clearChanged then resets the flag
     * for the next event.
     */
    public void postEvent(String eventName,Object data){
        EventMessage event=new EventMessage(eventName,data);
        setChanged();
        notifyObservers(event);
        clearChanged();
    }

    /**
     * Only keys that are present overwrite a field, so a partial row keeps the others; a value of
     * the wrong type throws and leaves the keys after it unread.
     */
    public void updateFromJson(JSONObject file){
        try {
            if(file.has("id")) {
                id = file.getString("id");
            }
            if(file.has("name")) {
                name = file.getString("name");
            }
            if(file.has("size")) {
                size= file.getInt("size");
            }
            if(file.has("downloadUrl")) {
                downloadUrl= file.getString("downloadUrl");
            }
            if(file.has("downloadStatus")){
                downloadStatus= file.getInt("downloadStatus");
            }
            if(file.has("sourceUrl")) {
                sourceUrl = file.getString("sourceUrl");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDownloadStatus(){
        return downloadStatus;
    }

    /**
     * sourceUrl and timestamp are not written, so a round trip through JSON loses them. A file not
     * uploaded yet is written as FileAnnotation.parseFiles keeps it: without a downloadUrl, with
     * its downloadStatus.
     */
    public JSONObject toJson() {
        JSONObject obj=new JSONObject();
        try {
            obj.put("id", id);
            obj.put("name",name);
            obj.put("size",size);
            obj.put("downloadUrl",downloadUrl.equals("") ? null : downloadUrl);
            obj.put("downloadStatus",downloadStatus);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getId(){
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl(){
        return downloadUrl;
    }
}
