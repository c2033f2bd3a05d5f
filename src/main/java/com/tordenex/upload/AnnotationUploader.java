package com.tordenex.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldatra.event.EventMessage;
import com.taldatra.service.UploadService;
import com.tordenex.main.DataManager;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Uploads the recordings and files of annotations made on this device. The AnnotationUpload rows
 * that are dirty and not yet uploaded (status other than 1) are handed to UploadService, which
 * posts them one at a time. Each result comes back through UploadReceiver as UPLOAD_STATUS_CHANGE
 * and onStatusResult marks the row uploaded (1) or failed (2); failed rows are sent again next
 * time. Results the service wrote to uploadStatus.txt while the app was in the background are
 * applied when a screen hands over its context.
 */
public class AnnotationUploader extends org.a.a.a.c.e.a_2 implements Observer, org.a.a.a.b.h {

    static final int UPLOADED = 1;
    static final int FAILED = 2;

    private Context context;

    public AnnotationUploader(String name) {
        super(name);
    }

    /**
     * Takes the screen's context, applies results recorded in the background and then uploads
     * whatever is still pending for every book.
     */
    public void setContext(Context context) {
        this.context = context;
        DataManager store = DataManager.getInstance();
        if (store == null) {
            return;
        }
        applyRecordedStatus(store);
        store.addObserver(this);
        store.fetchAnnotationUploads();
    }

    /** Uploads what is pending for one book; called after its annotations were synced. */
    public void requestUpload(String bookId) {
        DataManager store = DataManager.getInstance();
        if (store == null) {
            return;
        }
        store.addObserver(this);
        store.fetchLibraryEntry(bookId);
    }

    /**
     * The UploadReceiver's extras: "status" (1 uploaded, 0 failed) and "data", the upload row as
     * JSON text with annotationId and fileId.
     */
    public void onStatusResult(Object result) {
        if (!(result instanceof Bundle)) {
            return;
        }
        Bundle extras = (Bundle) result;
        try {
            JSONObject upload = new JSONObject(extras.getString("data"));
            int status = extras.getInt("status") == 1 ? UPLOADED : FAILED;
            DataManager.getInstance().setAnnotationUploadStatus(upload.getString("annotationId"), status,
                    upload.optString("fileId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        EventMessage event = (EventMessage) data;
        if (event.name.equals("UPLOAD_ANNOTATIONS_FETCHED") || event.name.equals("BOOK_UPLOAD_ANNOTATIONS_FETCHED")) {
            startUploads((JSONArray) event.data);
        }
    }

    /** Starts UploadService with the rows not uploaded yet; nothing happens when there are none. */
    private void startUploads(JSONArray rows) {
        JSONArray collection = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("status") != UPLOADED) {
                collection.put(row);
            }
        }
        if (collection.length() == 0 || context == null) {
            return;
        }
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("appName", context.getString(R.string.app_name));
        intent.putExtra("extension", AppConstants.mp4Extension);
        intent.putExtra("url", ApiUrls.uploadUrl());
        intent.putExtra("dirPath", StoragePaths.getInstance().getRootPath());
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("collection", collection.toString());
        context.startService(intent);
    }

    /**
     * uploadStatus.txt holds {"completed": "a1:,a2:f9", "failed": "..."}, entries being
     * "annotationId:fileId". The file is removed once applied.
     */
    private void applyRecordedStatus(DataManager store) {
        String root = StoragePaths.getInstance().getRootPath();
        if (root == null) {
            return;
        }
        File statusFile = new File(root + "/uploadStatus.txt");
        if (!statusFile.isFile() || statusFile.length() == 0) {
            return;
        }
        try {
            byte[] buffer = new byte[(int) statusFile.length()];
            FileInputStream in = new FileInputStream(statusFile);
            int read;
            try {
                read = in.read(buffer);
            } finally {
                in.close();
            }
            JSONObject status = new JSONObject(new String(buffer, 0, Math.max(read, 0), "UTF-8"));
            applyEntries(store, status.optString("completed"), UPLOADED);
            applyEntries(store, status.optString("failed"), FAILED);
            statusFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyEntries(DataManager store, String entries, int status) {
        if (entries.equals("")) {
            return;
        }
        for (String entry : entries.split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                store.setAnnotationUploadStatus(entry.substring(0, colon), status, entry.substring(colon + 1));
            }
        }
    }
}
