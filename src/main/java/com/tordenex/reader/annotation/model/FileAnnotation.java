/*
 * Annotation subclass with a label and a list of AttachedFile objects. fromJson rebuilds the list
 * through parseFiles, which reuses the existing AttachedFile for a known id, so its fields and
 * observers survive a refresh. toJson writes the label and the files back.
 */
package com.tordenex.reader.annotation.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileAnnotation extends Annotation {
    private String label2 = "";
    private ArrayList files=new ArrayList();
    /**
     * Read from JSON when present, but toJson does not write it.
     */
    private int downloadStatus=0;

    /**
     * Keeps a file whose downloadUrl is non-empty, or one with no downloadUrl key but with a
     * downloadStatus. E.g. {"id":"f1","downloadUrl":""} and {"id":"f3"} are dropped,
     * {"id":"f2","downloadStatus":3} is kept. Dropped files leave the model, since the result
     * replaces the list; an error keeps the files parsed so far.
     */
    private ArrayList parseFiles(JSONObject data) {
        ArrayList files=new ArrayList();
        try {
            JSONArray fileObjs;
            fileObjs = data.getJSONArray("files");
            int len=fileObjs.length();
            for(int i=0;i<len;i++) {
                JSONObject fileInfo=fileObjs.getJSONObject(i);
                String fileId = fileInfo.getString("id");

                // keep files with a download url, or with a download status when no url is given
                Boolean newFile=true;
                if(fileInfo.has("downloadUrl")){
                    String url=fileInfo.getString("downloadUrl");
                    if(url.equals("")){
                        newFile=false;
                    }
                }else{
                    if(!fileInfo.has("downloadStatus")){
                        newFile=false;
                    }
                }
                if(newFile) {
                    //find existing file
                    AttachedFile file = findFile(fileId);
                    if (file == null) {
                        file = new AttachedFile();
                    }
                    file.updateFromJson(fileInfo);
                    files.add(file);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }

    @Override
    public void fromJson(JSONObject data) {
        super.fromJson(data);
        try {
            // "label" is required: if it is missing, the exception skips downloadStatus and the
            // files, and the old list stays.
            label2 = data.getString("label");
            if(data.has("downloadStatus")){
                downloadStatus=data.getInt("downloadStatus");
            }

            files=parseFiles(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first file with this id, or null.
     */
    public AttachedFile findFile(String id) {

        int len=files.size();
        for(int i=0;i<len;i++){
            AttachedFile file=(AttachedFile)files.get(i);
            if(id.equals(file.getId())){
                return file;
            }
        }
        return null;
    }

    public void removeFile(String id) {
        int len=files.size();
        for(int i=0;i<len;i++){
            AttachedFile file=(AttachedFile)files.get(i);
            if(id.equals(file.getId())){
                // Returning right after the removal avoids stepping past the shifted elements and
                // using a stale len.
                files.remove(i);
                return;
            }
        }
    }

    @Override
    public JSONObject toJson(){
        JSONObject x = new JSONObject();
        JSONObject data = super.toJson();  //merge details from parent class.
        try {
            data.put("label",label2);
            data.put("files",filesJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public ArrayList getFiles(){
        return files;
    }

    public String getLabel2() {
        return label2;
    }

    public JSONArray filesJson() {
        int len=files.size();
        JSONArray filesJson= new JSONArray();
        for (int i=0;i<len;i++){
            AttachedFile file=(AttachedFile)files.get(i);
            filesJson.put(file.toJson());
        }

        return filesJson;
    }

}
