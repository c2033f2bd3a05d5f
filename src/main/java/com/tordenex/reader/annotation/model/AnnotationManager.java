/*
 * Keeps the in-memory list of Annotation objects for the current book and mirrors every add,
 * update and delete into DataManager, with matching upload and download records for voice and file
 * annotations. The overridden b(String) must run first: it fills syncService, the proxies, userId,
 * bookshelf and tocEntries, which every other method reads. fetchAnnotations registers this object
 * as an observer, and update() loads the rows it gets back and applies their download states.
 * importAnnotations and deleteAnnotations apply server data with inSync set to true. Local edits
 * run with it false, so helpers write clean, synced values in the first case and dirty, pending
 * values in the second.
 */
package com.tordenex.reader.annotation.model;

import android.app.Activity;
import android.util.Log;

import com.taldatra.event.EventMessage;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.reader.feeds.presenter.FeedsPresenter;
import com.tordenex.upload.AnnotationUploader;
import com.tordenex.util.StoragePaths;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class AnnotationManager extends org.a.a.a.c.e.a_2  implements Observer, org.a.a.a.b.h {

    /**
     * Annotation subclasses in insertion order; a synced annotation deleted outside a sync stays
     * here with its deleted flag set until the server delete list removes it.
     */
    private ArrayList annotations = new ArrayList();
    /**
     * Ids of live annotations; unlike annotations, it loses an id as soon as the annotation is
     * marked deleted.
     */
    ArrayList annotationIds = new ArrayList();
    /**
     * True only while importAnnotations or deleteAnnotations runs; the helpers read it to choose
     * status 3, not dirty, downloadStatus 0 over status 0, dirty, downloadStatus 3.
     */
    private Boolean inSync = false;
    /**
     * Ids deleted locally that the server still has to learn about; the deletedAnnotationsFetched
     * event replaces the whole list, and deleteAnnotations empties it.
     */
    private ArrayList deletedIds = new ArrayList();
    private Annotation currentAnnotation;
    private DataManager syncService;
    private AppFacade proxyRegistry;
    private String userId;
    private BookshelfManager libraryProxy;
    private Activity activity;
    private FeedsModel feedsData;
    private StoragePaths settings;
    private FeedsPresenter feedsProxy;
    private BookDownloader downloadProxy;
    /**
     * Chapter objects of the current book, set in b(String); findTocLocation walks this list, so
     * it must be set before any annotation is inserted.
     */
    ArrayList tocEntries;
    com.tordenex.bookshelf.model.Book bookshelf;


    public AnnotationManager(String sName) {
        super(sName);
    }

    /**  Using Toc location data, set label and range details **/
    private void resolveLocation(Annotation annotation) {
        String chapterId = annotation.getChapterId();
        String topicId = annotation.getTopicId();
        String ownerId = annotation.getOwner();
        String[] str = findTocLocation(chapterId, topicId);
        String title = str[0];
        String topic = str[1];
        annotation.setRangeSpanKey(title);
        annotation.setNote(topic);
        annotation.setRangeText(getOwnerName(ownerId));
    }

    /**
     * Each element is a JSONObject with annotationId, fileId and status; for a "file" annotation
     * the status goes to the attached file with that fileId, for any other type to the annotation
     * itself, and an unknown annotation id or a missing key skips only that element.
     */
    private void updateDownloadStatuses(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = (JSONObject) list.get(i);
            try {
                String annId = (String) obj.get("annotationId");
                String fileId = (String) obj.get("fileId");
                int status = obj.getInt("status");
                Annotation ann = findAnnotation(annId);
                if (ann != null) {
                    String type = ann.getType();
                    String attachedFileId = (String) obj.get("fileId");
                    int state = obj.getInt("status");
                    if (type.equals("file")) {
                        AttachedFile file = ((FileAnnotation) ann).findFile(attachedFileId);
                        if (file != null) {
                            file.setDownloadStatus(state);
                        }
                    } else {
                        ((AudioAnnotation) ann).setDownloadStatus(state);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the subclass that matches "type" and parses data into it; an unknown type, or a
     * missing one (left as ""), returns before anything is added. updateExternal is true only from
     * addNewAnnotation, while loaded rows come through addAnnotations with false.
     */
    private void insertAnnotation(JSONObject data, Boolean updateExternal) {
        String type = "";
        try {
            type = data.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type.equals("note")) {
            currentAnnotation = new NoteAnnotation();
        } else if (type.equals("weblink")) {
            currentAnnotation = new WebLinkAnnotation();
        } else if (type.equals("highlight")) {
            currentAnnotation = new HighlightAnnotation();
        } else if (type.equals("hyperlink")) {
            currentAnnotation = new LinkAnnotation();
            try {
                // A hyperlink without a stored title gets the linked book's title from the
                // library, or "" when that book is not on the shelf; data is changed before
                // fromJson so the title is parsed with the rest.
                if (!data.has("linkedBookTitle")) {
                    String bookId = data.getString("linkedBookId");
                    com.tordenex.bookshelf.model.Book b = libraryProxy.findBookById(bookId);
                    String title = "";
                    if (b != null) {
                        title = b.getTitle();
                    }
                    data.put("linkedBookTitle", title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("voice")) {
            currentAnnotation = new AudioAnnotation();
        } else if (type.equals("file")) {
            currentAnnotation = new FileAnnotation();
        } else {
            return;
        }
        // Must come before resolveLocation, which reads the chapter, topic and owner ids that
        // fromJson sets.
        currentAnnotation.fromJson(data);

        resolveLocation(currentAnnotation);
        annotationIds.add(currentAnnotation.getId());
        annotations.add(currentAnnotation);
        if (updateExternal) {
            b("annotationCreated", currentAnnotation.toJson().toString());
            b("UPDATE_FEEDS_ANNOTATION_LIST",currentAnnotation);
        }
    }

    /**
     * Writes isDirty, and inSession only when it is non-null, into data so that fromJson copies
     * them onto the model; an annotation with data's id must already be in the list.
     */
    private void copyUpdatedDataToModel(JSONObject data, Boolean dirtyFlag, Boolean inSession) {
        String id = "";
        try {
            id = data.getString("id");
            data.put("isDirty", dirtyFlag);
            if (inSession != null) {
                data.put("inSession", inSession);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Annotation ann = findAnnotation(id);
        Log.d("reader","copyUpdatedDataToModel:"+data.toString());
        ann.fromJson(data);
        b("UPDATE_FEEDS_ANNOTATION_LIST",ann);
        b("groupsUpdated",ann);
    }

    /**
     * Takes the first chapter whose id matches and looks for the topic only inside that chapter;
     * e.g. chapter "c2" found with no topic "t9" gives {chapter title, null}, and no matching
     * chapter gives {null, null}.
     */
    private String[] findTocLocation(String chapterId, String topicId) {
        String title = null;
        String topic = null;
        for (int i = 0; i < tocEntries.size(); i++) {
            if (((Chapter) tocEntries.get(i)).getId().equals(chapterId)) {
                title = ((Chapter) tocEntries.get(i)).getTitle();
                ArrayList topics = ((Chapter) tocEntries.get(i)).getTopics();
                for (int j = 0; j < topics.size(); j++) {
                    if (topicId.equals(((Topic) topics.get(j)).getId())) {
                        topic = ((Topic) topics.get(j)).getTitle();
                        break;
                    }
                }
                break;
            }
        }
        return new String[]{title, topic};
    }

    /**
     * Used for new voice annotations: the same JSON is saved as both the upload record and the
     * download record, after the sync-dependent status fields are set on it.
     */
    private void applyDownloadState(JSONObject annotation) {
        try {
            if (inSync) {
                annotation.put("status", 3);
                annotation.put("isDirty", false);
                annotation.put("downloadStatus", 0);
            } else {
                annotation.put("downloadUrl", "");
                annotation.put("status", 0);
                annotation.put("isDirty", true);
                annotation.put("downloadStatus", 3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        syncService.saveAnnotationUpload(annotation);
        syncService.saveAnnotationDownload(annotation);
    }

    /**
     * A null array adds nothing; each element is inserted without updateExternal, so loading rows
     * triggers no created notice.
     */
    private void addAnnotations(JSONArray annotations) {

        if (annotations != null) {   //add only if not null
            for (int i = 0; i < annotations.length(); i++) {
                JSONObject json = null;
                try {
                    json = (JSONObject) annotations.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                insertAnnotation(json, false);
            }
        }
    }

    /**
     * Acts only when the incoming audioId differs from the stored one, i.e. a new recording;
     * outside a sync the upload is first marked pending in DataManager. The annotation with that
     * id must already exist as an AudioAnnotation.
     */
    private void updateVoiceDownload(JSONObject updated) {
        try {
            String id = updated.getString("id");

            String AudioId = updated.getString("audioId");
            String idFling = ((AudioAnnotation) findAnnotation(id)).getAudioId();
            if (!AudioId.equals(idFling)) {
                if (inSync) {
                    updated.put("downloadStatus", 0);
                } else {
                    syncService.markUploadPending(id);
                    updated.put("downloadStatus", 3);
                }
                syncService.updateAnnotationDownloadStatus(updated);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of importAnnotations, after the transaction closes, so the upload request
     * sees the committed rows.
     */
    private void flushUploads() {
        AnnotationUploader uploadProxy = (AnnotationUploader) proxyRegistry.getProxy("UPLOAD_PROXY");
        uploadProxy.requestUpload(AppState.currentBookId);
    }


    /**
     * Passes each pending id to DataManager together with the current inSync value.
     */
    private void syncDeletedAnnotations() {
        String annotationId = "";
        for (int i = 0; i < deletedIds.size(); i++) {
            annotationId = (String) deletedIds.get(i);

            syncService.deleteAnnotation(annotationId, inSync);
        }
    }

    private FeedsModel loadFeedsData() {
        feedsProxy = (FeedsPresenter) proxyRegistry.getProxy("FEEDS_PROXY");
        if (feedsProxy != null) {
            feedsData = feedsProxy.getFeedsModel();
            return feedsData;
        } else {
            return null;
        }
    }

    /**
     * Turns each entry of "files" into its own upload and download record: the file's id moves to
     * fileId, and id and bookId take the parent annotation's values.
     */
    private void addFileAnnotations(String data) {
        try {
            JSONObject fileObject = new JSONObject(data);
            String annId = fileObject.getString("id");
            String bookId = fileObject.getString("bookId");

            JSONArray files = fileObject.getJSONArray("files");
            int len = files.length();
            for (int j = 0; j < len; j++) {
                JSONObject file = files.getJSONObject(j);
                String id = file.getString("id");
                file.put("fileId", id);
                file.put("id", annId);
                file.put("bookId", bookId);
                try {
                    if (inSync) {
                        file.put("status", 3);
                        file.put("isDirty", false);
                        file.put("downloadStatus", 0);
                    } else {
                        String fileName = file.getString("name");
                        // The local path is the file id plus the name's extension, e.g. id "f9"
                        // and name "report.pdf" give "f9.pdf".
                        String url = id + fileExtension(fileName);
                        file.put("downloadUrl", url);
                        file.put("status", 0);
                        file.put("isDirty", true);
                        file.put("downloadStatus", 3);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                syncService.saveAnnotationUpload(file);
                syncService.saveAnnotationDownload(file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text after the last dot, plus a leading dot; "a.tar.gz" gives ".gz", but a name
     * with no dot such as "readme" gives ".readme", because split then returns the whole string.
     */
    private String fileExtension(String url) {
        String ext = "";
        String[] tokens = url.split("\\.");
        ext = tokens[tokens.length - 1];
        if (ext != null) {
            ext = "." + ext;
        } else {
            ext = "";
        }
        return ext;
    }

    /**
     * Same per-file rewrite as addFileAnnotations, but bookId comes from AppState. Files not yet
     * on the annotation get new records, while known files keep their current downloadStatus and
     * only update the download row. The annotation with this id must already exist as a
     * FileAnnotation.
     */
    private void updateFileAnnotations(String data) {
        try {
            JSONObject fileObject = new JSONObject(data);
            String annId = fileObject.getString("id");
            String bookId = AppState.currentBookId;
            FileAnnotation annotation = (FileAnnotation) findAnnotation(annId);
            JSONArray files = fileObject.getJSONArray("files");
            int len = files.length();
            for (int j = 0; j < len; j++) {
                JSONObject file = files.getJSONObject(j);
                String id = file.getString("id");
                file.put("fileId", id);
                file.put("id", annId);
                file.put("bookId", bookId);

                AttachedFile att = annotation.findFile(id);
                if (att == null) {
                    if (inSync) {
                        file.put("status", 3);
                        file.put("isDirty", false);
                        file.put("downloadStatus", 0);
                    } else {
                        String fileName = file.getString("name");
                        String url = id + fileExtension(fileName);
                        file.put("downloadUrl", url);
                        file.put("status", 0);
                        file.put("isDirty", true);
                        file.put("downloadStatus", 3);
                    }
                    syncService.saveAnnotationUpload(file);
                    syncService.saveAnnotationDownload(file);
                } else {
                    if (inSync) {
                        fileObject.put("downloadStatus", 0);
                    } else {
                        fileObject.put("downloadStatus", 3);
                    }
                    file.put("downloadStatus", att.getDownloadStatus());
                    syncService.updateAnnotationDownloadStatus(file);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the recording or attached files and both queue entries for the annotation id;
     * deleteAnnotation calls it only when the annotation leaves the model completely.
     */
    private void removeAnnotation(String id) {
        JSONObject annotation = new JSONObject();
        try {
            annotation.put("id", id);
            annotation.put("bookId", AppState.currentBookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloadProxy.deleteRecording(id);
        syncService.deleteAnnotationUpload(id);
        syncService.deleteAnnotationDownload(id);
    }

    /**
     * Returns only dirty annotations; highlights lose cssClass or selectedText when the matching
     * resource flag is off. Needs setActivity to have been called first.
     */
    public JSONArray exportAnnotations() {

        Boolean showHighlightColor = activity.getResources().getBoolean(R.bool.showHighlightColor);
        Boolean highlightsInFeeds = activity.getResources().getBoolean(R.bool.highlights_in_feeds);
        JSONArray data = new JSONArray();
        Integer i = 0;
        for (; i < annotations.size(); i++) {
            Annotation ann = (Annotation) annotations.get(i);
            if (ann.isDirty()) {
                if (ann.getType().equals("highlight")) {
                    JSONObject highlightAnnotation = ann.toJson();
                    if (!showHighlightColor) {
                        if (highlightAnnotation.has("cssClass")) {
                            highlightAnnotation.remove("cssClass");
                        }
                    }
                    if (!highlightsInFeeds) {
                        if (highlightAnnotation.has("selectedText")) {
                            highlightAnnotation.remove("selectedText");
                        }
                    }
                    data.put(highlightAnnotation);
                } else {
                    data.put(ann.toJson());
                }
            }
        }
        return data;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String noteName) {
        e_3 = noteName;
    }

    /**
     * Applies a server list inside one DataManager transaction. Every row is forced clean and out
     * of session; a known id goes through updateAnnotation, and a voice row keeps the local
     * downloadStatus so that a finished download is not reset. New ids start at downloadStatus 0.
     * A bad row is skipped and the transaction is still marked successful.
     */
    public void importAnnotations(JSONArray annotations) {

        inSync = true;
        syncService.beginTransaction();
        for (Integer i = 0; i < annotations.length(); i++) {
            try {
                JSONObject annotation = annotations.getJSONObject(i);
                String annId = annotation.getString("id");
                Annotation existingAnnotation = findAnnotation(annId);
                annotation.put("isDirty", false);
                annotation.put("inSession", false);
                if (existingAnnotation != null) {  //existing
                    if (existingAnnotation.getType().equals("voice")) {
                        int downloadStatus = ((AudioAnnotation) existingAnnotation).getDownloadStatus();
                        annotation.put("downloadStatus", downloadStatus);
                    }
                    updateAnnotation(annotation.toString());
                } else {   //new
                    annotation.put("downloadStatus", 0);
                    addNewAnnotation(annotation);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        syncService.setTransactionSuccessful();
        syncService.endTransaction();
        inSync = false;
        flushUploads();
    }


    /**
     * Defaults owner to the current user and always sets bookId to the current book. The main row
     * is saved first, then voice or file queue records, and only then is the model updated and the
     * created notice passed on.
     */
    public void addNewAnnotation(JSONObject data) {
        try {
            if (!data.has("owner")) {
                data.put("owner", userId);
            }
            data.put("bookId", AppState.currentBookId);
            // Only callers that give no isDirty, i.e. local creations, get dirty and inSession;
            // importAnnotations sets isDirty false beforehand, so its rows skip this.
            if (!data.has("isDirty")) data.put("isDirty", true).put("inSession", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // save in db
        syncService.saveAnnotation(data);
        try {
            String type = data.getString("type");
            if (type.equals("voice")) {
                applyDownloadState(data);
            } else if (type.equals("file")) {
                // The per-file records are built from data before isDirty and downloadStatus are
                // set on it below, so those two values reach only the main annotation.
                addFileAnnotations(data.toString());
                if (inSync) {
                    data.put("isDirty", false);
                    data.put("downloadStatus", 0);
                } else {
                    data.put("isDirty", true);
                    data.put("downloadStatus", 3);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insertAnnotation(data, true);
    }


    public JSONArray getDeletedIds() {
        JSONArray ids = new JSONArray(deletedIds);
        return ids;
    }


    /**
     * Calls super first, then looks up the services, the user id, the current book, its TOC and
     * the download proxy that the other methods depend on; it also sets AppState.currentBookId.
     */
    @Override
    protected void b(String notificationName) {
        super.b(notificationName);
        syncService = DataManager.getInstance();
        proxyRegistry = AppFacade.getInstance();
        UserProxy uxy = (UserProxy) proxyRegistry.getProxy("USER_PROXY");

        //set user id detail
        userId = uxy.getUser().getId();

        libraryProxy = (BookshelfManager) proxyRegistry.getProxy("LIBRARY_PROXY");
        bookshelf = libraryProxy.getCurrentBook();
        AppState.currentBookId = bookshelf.getBookId();
        tocEntries = bookshelf.getTocEntries();

        settings = StoragePaths.getInstance();
        downloadProxy = (BookDownloader) proxyRegistry.getProxy("DOWNLOAD_PROXY");
        feedsData = loadFeedsData();
    }

    /**
     * Applies a server delete list: with inSync true, deleteAnnotation removes each annotation
     * from the model and ids entirely. Any ids left in the pending list are then sent as synced,
     * and the list is emptied.
     */
    public void deleteAnnotations(JSONArray ids) {
        inSync = true;
        syncService.beginTransaction();
        Integer i = 0;
        String id = "";
        for (; i < ids.length(); i++) {
            try {
                id = ids.getString(i);
                // The feed drops it while it can still be found here.
                b("DELETE_FEEDS_ANNOTATION", new JSONObject().put("id", id));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // Runs only when the id was read, which keeps a failed element from deleting with the
            // previous id.
            deleteAnnotation(id);
        }
        syncDeletedAnnotations();
        syncService.setTransactionSuccessful();
        syncService.endTransaction();

        inSync = false;
        deletedIds = new ArrayList();

    }

    public JSONArray getAnnotationIds() {
        JSONArray ids = new JSONArray(annotationIds);
        return ids;
    }

    /**
     * Register before requesting, so that the answer, which arrives through update(), is not
     * missed.
     */
    public void fetchAnnotations(String bookId) {
        syncService.addObserver(this);
        syncService.fetchBookDetail(bookId);
    }

    public ArrayList getAnnotations() {
        return annotations;
    }

    /**
     * Runs on a background AsyncTask; the result comes back through this manager once the task
     * finishes.
     */
    public void fetchPagePreview(String url) {
        new PagePeekerTask(this, url).execute();
    }

    public void stopObserving() {
        syncService.removeObserver(this);
    }

    /**
     * Outside a sync the row becomes dirty and inSession is passed as null, so the annotation
     * keeps its session flag; inside a sync both are false. Voice and file annotations update
     * their queue records first, then the DB row, then the model.
     */
    public void updateAnnotation(String data) {
        Boolean dirtyFlag = false;
        Boolean inSession = false;
        try {
            JSONObject updated = new JSONObject(data);

            if (!inSync) {
                inSession = null;
                dirtyFlag = true;
            }
            String type = "";

            if (updated.has("type")) {
                type = updated.getString("type");
            }
            if (type.equals("voice")) {
                updateVoiceDownload(updated);
            }
            if (type.equals("file")) {
                updateFileAnnotations(updated.toString());
                if (inSync) {
                    updated.put("downloadStatus", 0);
                } else {
                    updated.put("downloadStatus", 3);
                }
            }


            syncService.updateAnnotationState(updated, dirtyFlag, inSession);
            copyUpdatedDataToModel(updated, dirtyFlag, inSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes. During a sync the annotation leaves the model. Outside a sync an annotation
     * not in session stays in the list marked deleted, its id is queued in deletedIds and its
     * media is deleted. One still in session, never synced, is dropped entirely. An unknown id
     * leaves removeLocally true.
     */
    public void deleteAnnotation(String id) {

        Boolean removeLocally = true;

        Integer i = 0;
        for (; i < annotations.size(); i++) {
            Annotation ann = (Annotation) annotations.get(i);
            String annId = ann.getId();
            if (!id.equals(annId)) {
                continue;
            }
            if (inSync) {
                annotationIds.remove(annId);
            } else {
                if (!ann.getInSession())  // generate delete only if not in session
                {
                    removeLocally = false;
                    // add to deleted list only if not in sync
                    deletedIds.add(annId);
                    ann.setDeleted(true);
                    annotationIds.remove(annId);
                    //delete recording or attached files
                    String t = ann.getType();
                    if (t.equals("voice") || t.equals("file")) {
                        downloadProxy.deleteRecording(annId);
                    }
                }
            }
            if (removeLocally && ann != null) {
                String type = ann.getType();
                if (type.equals("voice") || type.equals("file")) {
                    removeAnnotation(id); // remove from download and upload queue
                }
                annotations.remove(ann);
                annotationIds.remove(annId);
            }
            break;
        }

        // A delete that is complete locally must not remain queued for upload.
        if (removeLocally) {
            deletedIds.remove(id);
        }
        syncService.deleteAnnotation(id, inSync);
    }

    /**
     * Linear search returning the first match or null; annotations marked deleted are still found
     * because they stay in the list.
     */
    public Annotation findAnnotation(String id) {

        for (Integer i = 0; i < annotations.size(); i++) {
            Annotation ann = (Annotation) annotations.get(i);
            if (id.equals(ann.getId())) {
                return ann;
            }
        }
        return null;
    }

    /**
     * Returns the name of the first group owner whose id matches, or "" when none does; a
     * malformed owner entry ends the search of its group and moves on to the next group.
     */
    public String getOwnerName(String id) {

        JSONArray groups = bookshelf.getGroupsArray();
        int len = groups.length();


        for (int j = 0; j < len; j++) {
            try {
                JSONArray members = ((BookGroup) groups.get(j)).getOwners();
                int memCount = members.length();
                for (int k = 0; k < memCount; k++) {
                    JSONObject member = members.getJSONObject(k);
                    String memberId = member.getString("id");

                    if (memberId.equals(id)) {
                        return member.getString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * DATA_FETCHED adds the rows before passing them on and then asks for metadata.
     * deletedAnnotationsFetched replaces the pending list rather than merging into it.
     * DOWNLOAD_STATUS_FETCHED unregisters this observer, so later events are not seen until
     * fetchAnnotations runs again.
     */
    @Override
    public void update(Observable obs, Object evt) {
        //responding to events from the data manager
        EventMessage event = (EventMessage) evt;
        if (event.name.equals("ANNOTATION_NO_DATA")) {
            syncService.fetchAnalyticsData();
            b("ANNOTATIONS_FETCHED", "");
        } else if (event.name.equals("ANNOTATION_DATA_FETCHED")) {
            JSONArray annotations = (JSONArray) event.data;
            addAnnotations(annotations);
            syncService.fetchAnalyticsData();
            b("ANNOTATIONS_FETCHED", annotations.toString());
            syncService.fetchAnnotationMetadata(AppState.currentBookId);
        } else if (event.name.equals("deletedAnnotationsFetched")) {
            ArrayList deletedIds = (ArrayList) event.data;
            this.deletedIds = deletedIds;
        } else if (event.name.equals("DOWNLOAD_STATUS_FETCHED")) {
            syncService.removeObserver(this);
            updateDownloadStatuses((ArrayList) event.data);
        }
    }
}
