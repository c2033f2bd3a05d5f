/*
 * Runs a one-at-a-time download queue of book assets on the Android DownloadManager and reports
 * each change to observers as an EventMessage. Callers first call attach with an Activity context,
 * then attachBook with the bookshelf, which sets up the queue and the database and storage
 * helpers; addDownload, cancel and restoreQueue then fill the queue. Only the entry at index 0 is
 * handed to DownloadManager. A ProgressPoller timer polls it every 100 ms, and completeQueueHead
 * or failQueueHead removes it and starts the next one. Per-asset state is kept in the queue's JSON
 * descriptors, the database and the book's ContentItem, whose status is 1 when queued, 2 once
 * enqueued, 3 when finished and 0 when failed or removed.
 */
package com.tordenex.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatra.event.EventMessage;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.util.StoragePaths;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import vn.icp.ebook365.R;

public class AssetDownloader extends Observable implements DownloadApi {
    Context context;
    DownloadManager downloadManager;
    private DataManager database;
    private StoragePaths fileStore;
    /**
     * Raw list of JSONObject descriptors, read here through the keys id, bookId, isbn,
     * downloadUrl, title, widgetId, type and, once started, downloadId. ProgressPoller also reads
     * it directly.
     */
    ArrayList queue;
    BookshelfManager library;
    /**
     * Non-null only while polling. startTimer creates a Timer only when this is null, so stopTimer
     * must clear it.
     */
    private Timer timer;
    /**
     * Created lazily by getInstance, so every caller shares one queue and one timer.
     */
    static AssetDownloader instance = null;


    private AssetDownloader() {

    }

    // Returns the download progress in percent; a finished or failed download also completes or fails the queue head
    synchronized int queryProgress(long j) {
        // Runs on the Timer thread. Being synchronized, it does not overlap addDownload, the other
        // synchronized method.
        int i = 0;
        Cursor query = null;
        try {
            DownloadManager.Query query2 = new DownloadManager.Query();
            query2.setFilterById(j);
            query = this.downloadManager.query(query2);
            if (query.getCount() > 0) {
                query.moveToFirst();
                long j2 = query.getLong(query.getColumnIndex("bytes_so_far"));
                long j3 = query.getLong(query.getColumnIndex("total_size"));
                int i2 = query.getInt(query.getColumnIndex("status"));
                query.getInt(query.getColumnIndex("reason"));
                // A failed download drops the head through failQueueHead and returns 0.
                if (i2 == DownloadManager.STATUS_FAILED) {
                    Log.i("JSLogs", "Reason for downloading failed: " + query.getInt(query.getColumnIndex("reason")));
                    failQueueHead();
                } else if (j2 > 0) {
                    if (i2 == DownloadManager.STATUS_SUCCESSFUL) {
                        completeQueueHead();
                    }
                    // For example, 512000 of 2048000 bytes gives 25. A finished download returns
                    // its full percentage after completeQueueHead has already removed the head.
                    i = (int) ((j2 * 100) / j3);
                }
            } else {
                Log.d("reader", "cursor count is Zero" + j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            query.close();
        }
        return i;
    }

    /**
     * Hands the remote URL to DownloadManager with the asset title and the local destination file.
     * It returns the id that is later used to poll, query and remove the job.
     */
    private long enqueueDownload(String str, String str2, String str3) {
        Uri parse = Uri.parse(str);
        DownloadManager.Request request = new DownloadManager.Request(parse);
        request.setTitle(str2);
        request.setDestinationUri(Uri.fromFile(new File(str3)));
        return this.downloadManager.enqueue(request);
    }

    public static AssetDownloader getInstance() {
        if (instance == null) {
            instance = new AssetDownloader();
        }
        return instance;
    }


    /**
     * Observable notifies observers only when the changed flag is set, so setChanged has to come
     * first.
     */
    void emit(String str, JSONObject jSONObject) {
        EventMessage eventMessage = new EventMessage(str, jSONObject);
        setChanged();
        notifyObservers(eventMessage);
        clearChanged();
    }

    /**
     * A directory is deleted after its children are removed.
     */
    private void deleteRecursively(File file) {
        library.getCurrentBook();


        if (file != null) {
            try {
                if (file.isDirectory()) {
                    String[] list = file.list();

                    if (list.length == 0) {
                        file.delete();
                    }
                    for (int i = 0; i < list.length; i++) {
                        deleteRecursively(new File(file, list[i]));

                    }
                    file.delete();
                } else {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every status event carries the same five keys. isAssetDeleted is true only when addItem
     * removed an already finished file.
     */
    private void notifyAssetStatus(String str, String str2, int i, String str3, Boolean bool) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("assetId", str);
            jSONObject.put("widgetId", str2);
            jSONObject.put("status", i);
            jSONObject.put("bookId", str3);
            jSONObject.put("isAssetDeleted", bool);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emit("assetDownloadStatusChanged", jSONObject);
    }

    /**
     * Removes the first entry whose id and bookId both match. Returning right after the remove
     * keeps the loop from reading past the shrunken list. Entries lacking either key are skipped
     * through the caught exception.
     */
    private void removeFromQueue(String str, String str2) {

        int size = queue.size();
        for (int i = 0; i < size; i++) {
            JSONObject jSONObject = (JSONObject) queue.get(i);
            try {
                if (jSONObject.getString("id").equals(str) && jSONObject.getString("bookId").equals(str2)) {
                    queue.remove(i);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the entry at index 0 without removing it; it stays the head until completeQueueHead
     * or failQueueHead drops it. The remote address comes from the book found by bookId, while the
     * local path joins the isbn folder and the same downloadUrl. Does nothing on an empty queue.
     */
    private void startNextDownload() {

        String str;
        if (!queue.isEmpty()) {

            JSONObject jSONObject = (JSONObject) queue.get(0);
            try {
                str = jSONObject.getString("bookId");
                String string = jSONObject.getString("isbn");
                Book findBookById = library.findBookById(str);
                String string2 = jSONObject.getString("downloadUrl");
                jSONObject.put("downloadUrl", string2);
                String opcrUrl = findBookById.getOpcrUrl();
                // Avoid a doubled slash between the base url and the asset path
                String stringBuilder = (opcrUrl.endsWith("/") && string2.startsWith("/") ? opcrUrl.substring(0, opcrUrl.length() - 1) : opcrUrl) + string2;
                String string3 = jSONObject.getString("id");
                String string4 = jSONObject.getString("title");
                String filePath = fileStore.getFilePath(string);
                String stringBuilder2 = filePath + jSONObject.getString("downloadUrl");
                // A downloadUrl such as "../../x" resolves outside the book folder. Such an entry
                // is dropped through failQueueHead, which then moves on to the next entry itself.
                if (!isWithin(filePath, stringBuilder2)) {
                    failQueueHead();
                    return;
                }
                ensureParentDirectory(stringBuilder2);
                // Any file left at the target from an earlier attempt is removed before
                // enqueueing.
                deleteFile(stringBuilder2);
                long enqueueDownload = enqueueDownload(stringBuilder, string4, stringBuilder2);
                // The id is stored on the descriptor because ProgressPoller, syncQueueHead,
                // addItem and removeByFileId read it from there.
                jSONObject.put("downloadId", enqueueDownload);
                database.updateAssetDownload(string, string3, 2, enqueueDownload);
                ContentItem findEnrichment = library.findBookById(str).findEnrichment(string3);
                if (findEnrichment != null) {
                    findEnrichment.setDownloadStatus(2);
                    findEnrichment.setDownloadId(enqueueDownload);
                }

                // startTimer does nothing if a timer is already running.
                startTimer();
                notifyAssetStatus(string3, jSONObject.getString("widgetId"), 2, str, Boolean.valueOf(false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconciles a restored queue head with DownloadManager and expects a non-empty queue. A
     * finished job goes through completeQueueHead, and a pending, running or paused one resumes
     * polling. A failed job, or an id with no row, calls startNextDownload without removing the
     * head, so the same asset is enqueued again.
     */
    private void syncQueueHead() {
        JSONObject jSONObject = (JSONObject) queue.get(0);
        DownloadManager.Query query = new DownloadManager.Query();
        try {
            query.setFilterById(jSONObject.getLong("downloadId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cursor query2 = downloadManager.query(query);
        if (query2.moveToFirst()) {
            int i = query2.getInt(query2.getColumnIndex("status"));
            if (i == DownloadManager.STATUS_SUCCESSFUL) {
                completeQueueHead();
            } else if (i == DownloadManager.STATUS_FAILED) {
                Log.i("JSLogs", "Reason for downloading failed: " + query2.getInt(query2.getColumnIndex("reason")));
                startNextDownload();
            } else if (i == DownloadManager.STATUS_PAUSED || i == DownloadManager.STATUS_RUNNING || i == DownloadManager.STATUS_PENDING) {
                startTimer();
            }

        } else {
            startNextDownload();
        }
        query2.close();

    }

    /**
     * Records status 3 with download id 0, removes the head, unpacks html archives and notifies
     * observers. It then stops the timer and starts the next entry, whose startTimer begins a
     * fresh poll.
     */
    private void completeQueueHead() {

        JSONObject jSONObject = (JSONObject) queue.get(0);
        String str2 = "";
        String str3 = "";
        String str4 = "";
        String str5 = "";
        String str;
        try {
            str4 = jSONObject.getString("isbn");
            str2 = jSONObject.getString("bookId");
            str3 = jSONObject.getString("id");
            str5 = jSONObject.getString("type");
            str = fileStore.getFilePath(str4) + jSONObject.getString("downloadUrl");
        } catch (JSONException e) {

            e.printStackTrace();
            str = "";
        }
        database.updateAssetDownload(str4, str3, 3, 0);
        ContentItem findEnrichment = library.findBookById(str2).findEnrichment(str3);
        if (findEnrichment != null) {
            findEnrichment.setDownloadStatus(3);
        }
        // The head is removed before extraction, so the next poll tick already sees the following
        // entry.
        queue.remove(0);
        Boolean valueOf = Boolean.valueOf(context.getResources().getBoolean(R.bool.showSecuredEnrichment));
        // html assets are unpacked only when the showSecuredEnrichment resource is false.
        if (str5.equals("html") && !valueOf.booleanValue()) {
            try {
                // Every ".zip" in the path is removed, so ".../assets/page.zip" becomes the target
                // directory ".../assets/page".
                String destination = str.replace(".zip", "");
                ZipFile zipFile = new ZipFile(str);
                // Extraction runs only if the target lies inside the book's folder and no entry
                // name, such as "../x", would land outside it. Otherwise the archive stays packed.
                // A ZipException is only printed.
                if (isWithin(fileStore.getFilePath(str4), destination) && entriesStayWithin(zipFile, destination)) {
                    zipFile.extractAll(destination);
                }
            } catch (ZipException e2) {
                e2.printStackTrace();
            }
        }
        try {
            notifyAssetStatus(str3, jSONObject.getString("widgetId"), 3, str2, Boolean.valueOf(false));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        stopTimer();
        if (queue.size() > 0) {
            startNextDownload();
        }


    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * makes base "/books/12" accept "/books/12/a.zip" but reject "/books/123/a.zip". The base
     * itself counts as inside, and any IOException answers false.
     */
    public static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.equals(basePath) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resolves each entry name under destination. A single escaping entry rejects the whole
     * archive, so nothing is extracted.
     */
    private boolean entriesStayWithin(ZipFile zipFile, String destination) throws ZipException {
        for (Object header : zipFile.getFileHeaders()) {
            if (!isWithin(destination, new File(destination, ((FileHeader) header).getFileName()).getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the last "/" segment and rejoins the rest with trailing slashes. For example,
     * "/a/b/c.zip" splits into "", "a", "b", "c.zip" and becomes "/a/b/". A path without a slash
     * gives "".
     */
    private String parentPath(String str) {
        String[] split = str.split("/");
        ArrayList arrayList = new ArrayList(Arrays.asList(split));
        arrayList.remove(split.length - 1);
        String str2 = "";
        for (int i = 0; i < arrayList.size(); i++) {


            str2 = str2 + ((String) arrayList.get(i))+"/";
        }

        return str2;
    }

    /**
     * The field is nulled after cancel because a cancelled Timer cannot schedule again, and
     * startTimer creates a new one only when the field is null.
     */
    private void stopTimer() {
        Log.d("reader", "cancel asset  timer 368");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Polls at once and then every 100 ms. Nothing happens when the queue is empty or a timer
     * already exists.
     */
    private void startTimer() {
        Log.d("reader", timer + "starttimer:" + queue.size());
        if (queue != null && queue.size() > 0 && timer == null) {
            timer = new Timer();
            timer.schedule(new ProgressPoller(this), 0, 100);
        }
    }

    /**
     * mkdirs also creates any missing intermediate folders.
     */
    private void ensureParentDirectory(String str) {
        String parentPath = parentPath(str);
        File file = new File(parentPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The descriptor is read before it is removed, because the toast, the database delete and the
     * notification all need its fields. The item is then reset to status 0, and startNextDownload
     * continues with the next entry, which restarts polling if one exists.
     */
    private void failQueueHead() {
        Log.d("reader", "downloading failed");
        JSONObject jSONObject = (JSONObject) queue.get(0);
        String str = "";
        String string = str;
        String str2 = str;
        String str3 = str;
        try {
            str = jSONObject.getString("isbn");
            string = jSONObject.getString("id");
            str2 = jSONObject.getString("bookId");
            str3 = jSONObject.getString("title");

        } catch (JSONException e) {
            e.printStackTrace();

        }
        stopTimer();

        if (queue.size() > 0) {
            queue.remove(0);
        }
        showToast(context.getString(R.string.UNABLE_TO_DOWNLOAD_ASSET) + " " + str3);
        database.deleteAssetDownload(string, str);
        ContentItem findEnrichment = this.library.findBookById(str2).findEnrichment(string);
        if (findEnrichment != null) {
            findEnrichment.setDownloadStatus(0);
        }
        try {
            notifyAssetStatus(string, jSONObject.getString("widgetId"), 0, str2, Boolean.valueOf(false));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        startNextDownload();

    }

    /**
     * A missing file is ignored, since the result of delete is not checked.
     */
    private void deleteFile(String str) {
        File file = new File(str);
        if (file != null) {
            file.delete();
        }

    }


    /**
     * A Toast has to be shown on the UI thread, so the context given to attach must be an Activity
     * for this cast to work.
     */
    private void showToast(String str) {
        ((Activity) context).runOnUiThread(new ToastRunnable(this, str));
    }

    /**
     * "download" is the DownloadManager service name. This must run before any download method.
     */
    @Override
    public void attach(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) this.context.getSystemService("download");
    }

    /**
     * Creates a fresh empty queue, so anything queued before is dropped; restoreQueue can replace
     * the queue afterwards.
     */
    @Override
    public void attachBook(BookshelfManager bookshelf) {
        this.library = bookshelf;
        database = DataManager.getInstance();
        fileStore = StoragePaths.getInstance();
        queue = new ArrayList();
    }

    /**
     * Adds an asset of the current book, given as a JSON string. The isbn and bookId copied into
     * the descriptor are what later steps use to find the book and its folder.
     */
    @Override
    public synchronized void addDownload(String str) {


        try {
            JSONObject jSONObject = new JSONObject(str);
            Book currentBook = this.library.getCurrentBook();
            String bookId = currentBook.getBookId();
            String string = jSONObject.getString("id");
            String downloadUrl = currentBook.getOpcrUrl() + jSONObject.getString("downloadUrl");
            ContentItem findEnrichment = currentBook.findEnrichment(string);
            // An enrichment already at status 1, 2 or 3 is skipped, which keeps duplicates out of
            // the queue.
            if (findEnrichment != null && findEnrichment.getDownloadStatus() > 0) {
                Log.d("reader", "Already added to list");
            } else {
                jSONObject.put("isbn", currentBook.getIsbn());
                jSONObject.put("bookId", bookId);
                if (findEnrichment != null) {
                    findEnrichment.setDownloadStatus(1);
                }
                this.database.saveAssetDownload(jSONObject);
                this.queue.add(jSONObject);
                // A queue of one means nothing else is downloading. The new entry then starts at
                // once, and its status 2 event comes from startNextDownload; otherwise observers
                // hear status 1.
                if (this.queue.size() == 1) {
                    startNextDownload();
                } else {
                    notifyAssetStatus(string, jSONObject.getString("widgetId"), 1, bookId, Boolean.valueOf(false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes one asset from the given book, or from the current book when the id is "". Polling
     * is paused during the change and resumed in finally, which also runs after the JSON catch
     * returns.
     */
    @Override
    public void addItem(String str, String str2) {


        try {

            stopTimer();
            JSONObject jSONObject = new JSONObject(str);
            Book findBookById;
            if (str2.equals("")) {
                findBookById = this.library.getCurrentBook();

            } else {
                findBookById = this.library.findBookById(str2);
            }
            String str3 = findBookById.getBookId();
            String isbn = findBookById.getIsbn();
            String string = jSONObject.getString("id");
            ContentItem findEnrichment = findBookById.findEnrichment(string);
            int downloadStatus = findEnrichment.getDownloadStatus();
            String str4 = fileStore.getFilePath(isbn) + jSONObject.getString("downloadUrl");
            boolean insideBookFolder = isWithin(fileStore.getFilePath(isbn), str4);


            Boolean bool = Boolean.valueOf(false);
            long downloadId;
            // Status 2 cancels the DownloadManager job, using the id kept on the ContentItem or
            // else the descriptor's "downloadId", and deletes the partial file. Status 3 deletes
            // the finished file and flags the event with isAssetDeleted. Files are deleted only
            // inside the book folder, and other statuses clear just the queue and database.
            switch (downloadStatus) {
                case 2:
                    if (findEnrichment == null || findEnrichment.getDownloadId() == 0) {
                        downloadId = (long) jSONObject.getInt("downloadId");
                    } else {
                        downloadId = findEnrichment.getDownloadId();
                    }
                    this.downloadManager.remove(downloadId);
                    if (insideBookFolder) {
                        deleteFile(str4);
                    }
                    break;
                case 3:
                    if (insideBookFolder) {
                        deleteFile(str4);
                    }
                    bool = Boolean.valueOf(true);
                    break;
            }
            removeFromQueue(string, str3);
            this.database.deleteAssetDownload(string, isbn);
            if (findEnrichment != null) {
                findEnrichment.setDownloadStatus(0);
            }
            notifyAssetStatus(string, jSONObject.getString("widgetId"), 0, str3, bool);
            // Only the head reaches status 2 in startNextDownload, so removing it leaves the next
            // entry to be started.
            if (downloadStatus == 2) {
                startNextDownload();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }catch(Exception e3) {
            e3.printStackTrace();
        }finally {


                startTimer();

        }

    }



    /**
     * Replaces the queue with the given list and reconciles its head through syncQueueHead, which
     * needs the list to be non-empty.
     */
    @Override
    public void restoreQueue(ArrayList arrayList) {
        this.queue = arrayList;
        syncQueueHead();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    /**
     * Clears only the timer and the queue. DownloadManager jobs and database rows are left as they
     * are.
     */
    @Override
    public void initialize() {
        stopTimer();
        this.queue.clear();
    }

    /**
     * Queues every downloadable asset of the book that is at status 0; for a sample book, only
     * assets whose TOC chapter is flagged for the sample. Each one goes through addDownload, which
     * takes its isbn and bookId from the current book, so the book given here is expected to be
     * the current one.
     */
    @Override
    public void cancel(String str) {
        Book findBookById = this.library.findBookById(str);
        ArrayList enrichmentData = findBookById.getEnrichmentData();
        int size = enrichmentData.size();
        for (int i = 0; i < size; i++) {
            ContentItem contentItem = (ContentItem) enrichmentData.get(i);
            if (contentItem.isDownloadable() && contentItem.getDownloadStatus() == 0) {
                if (!findBookById.isSampleBook() || findBookById.findTocEntry(contentItem.getChapterId()).isForSample()) {
                    addDownload(contentItem.toJsonString());
                }
            }
        }

    }

    /**
     * Runs addItem for every downloadable asset above status 0. Queued and running downloads are
     * cancelled and finished files are deleted.
     */
    @Override
    public void discard(String str) {
        ArrayList enrichmentData = this.library.findBookById(str).getEnrichmentData();
        int size = enrichmentData.size();
        for (int i = 0; i < size; i++) {
            ContentItem contentItem = (ContentItem) enrichmentData.get(i);
            if (contentItem.isDownloadable() && contentItem.getDownloadStatus() > 0) {
                addItem(contentItem.toJsonString(), str);
            }
        }

    }

    /**
     * Works like discard but only for status 1 and 2, so finished assets stay in place.
     */
    @Override
    public void removeById(String str) {

        ArrayList enrichmentData = this.library.findBookById(str).getEnrichmentData();
        int size = enrichmentData.size();
        for (int i = 0; i < size; i++) {
            ContentItem contentItem = (ContentItem) enrichmentData.get(i);
            if (contentItem.isDownloadable() && contentItem.getDownloadStatus() > 0 && contentItem.getDownloadStatus() < 3) {
                Log.d("reader", "cancelDownload:" + contentItem.getId());
                addItem(contentItem.toJsonString(), str);
            }
        }

    }

    /**
     * Takes an isbn. Drops every queue entry of that book, cancels DownloadManager jobs whose id
     * is neither -1 nor 0, and deletes the whole book folder.
     */
    @Override
    public void removeByFileId(String str) {
        stopTimer();
        Boolean bool = Boolean.valueOf(false);

        for (int i = 0; i < this.queue.size(); i++) {
            JSONObject jSONObject = (JSONObject) this.queue.get(i);

            try {
                if (jSONObject.getString("isbn").equals(str)) {
                    if (jSONObject.has("downloadId")) {
                        long j = jSONObject.getLong("downloadId");
                        if (!(j == -1 || j == 0)) {
                            this.downloadManager.remove(j);
                            bool = Boolean.valueOf(true);
                        }
                    }
                    this.queue.remove(i);
                    // Stepping back one index keeps the entry that slid into position i from being
                    // skipped.
                    i--;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        deleteRecursively(new File(fileStore.getFilePath(str)));
        // startNextDownload runs only when a DownloadManager job was cancelled. startTimer then
        // resumes polling for whatever head remains.
        if (bool.booleanValue()) {
            startNextDownload();
        }
        startTimer();
    }
}
