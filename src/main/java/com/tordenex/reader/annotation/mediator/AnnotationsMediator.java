/*
 * Links the reader screen, the page's JavaScript bridge, the annotation and sync managers and the
 * bookshelf for the book that is open. Named events arrive in a(event) and go to handlers that
 * push data to jsBridge, update the annotation or feeds screens, or finish the reader. Calls from
 * the page arrive through the bridge interface methods and go on to the annotation manager, the
 * bookshelf manager or the downloader. Methods that use reader, the managers, currentBook or
 * jsBridge need a(name, o), a() and onStop() to have run first, because those three calls are what
 * set the fields. Ownership checks compare owners and group ids with AppState.tenantTag, while
 * AppState.sessionToken serves as the current book id.
 */
package com.tordenex.reader.annotation.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.NetworkUtil;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.download.DownloadController;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.ReaderJsBridge;
import com.tordenex.reader.annotation.AnnotationActivity;
import com.tordenex.reader.annotation.WeblinkActivity;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.annotation.model.AttachedFile;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.reader.annotation.model.FileAnnotation;
import com.tordenex.reader.annotation.model.HighlightAnnotation;
import com.tordenex.reader.annotation.model.LinkAnnotation;
import com.tordenex.reader.annotation.model.NoteAnnotation;
import com.tordenex.reader.annotation.model.WebLinkAnnotation;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.menu.AnnotationMenu;
import com.tordenex.reader.menu.MenuCallback;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.reader.sync.SyncManager;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class AnnotationsMediator extends org.a.a.a.c.c.a_2 implements MenuCallback,AnnotationHandler,ReaderJsBridge,com.tordenex.reader.bridge.AnnotationsMediator{
    /**
     * Set by a(name, o) and used as the context for dialogs, toasts and intents, and as the target
     * for annotation requests.
     */
    private ReaderActivity reader;
    private AnnotationManager annotationProxy;
    private SyncManager readerSyncProxy;
    private JsBridge jsBridge;
    private BookshelfManager libraryProxy;
    /**
     * Captured once in a(); getAnnotationList reads the bookshelf's current book fresh instead of
     * using this field.
     */
    private Book currentBook;
    /**
     * The menu most recently built by showFeedsAnnotations; each call replaces it, and release()
     * clears it.
     */
    AnnotationMenu feedsView;
    /**
     * Non-null while the linked-book alert built by showAlertDialog is held, so showAlertDialog
     * builds nothing further until this is cleared.
     */
    AlertDialog.Builder alertBuilder;
    private AppFacade proxyManager;
    private BookDownloader downloadProxy;
    private AnnotationActivity annotationActivity;
    private FeedsActivity feedsActivity;
    /**
     * Set to the sample-book flag of the book last passed to getAnnotationsFor and returned by
     * isEmpty(); it stays false until that call.
     */
    private boolean tocEnabled;
    /**
     * Set by setEnabledFlag; while true, the end of a sync, a sync error or an offline onStart
     * finishes the reader.
     */
    boolean closeOnSync = false;

    public AnnotationsMediator(Activity context) {
        super("AnnotationsMediator",context);
    }

    /**
     * True when the annotation's groups include the book's private group, or another group the
     * current user owns.
     */
    private Boolean isInGroups(JSONArray groups) {
        Boolean flag = false;
        flag = containsValue(groups, currentBook.getPrivateGroup().getGroupId());

        if (flag) {
            return flag;
        }

        ArrayList<BookGroup> gList = currentBook.getOtherGroups();
        // True once another group that the current user owns is among the annotation's groups.
        // An owner entry without an "id" is logged and skipped.
        for (int i = 0; i < gList.size(); i++) {
            BookGroup g = gList.get(i);
            JSONArray users = g.getOwners();

            for (int j = 0; j < users.length(); j++) {
                try {
                    String userId = users.getJSONObject(j).getString("id");
                    if (userId.equals(AppState.tenantTag) && containsValue(groups, g.getGroupId())) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    /**
     * Linear scan that stops at the first exact match; an empty array gives false. If an element
     * can't be read as a string, val keeps the previous element's value, or "" at index 0.
     * Example: groups ["g1","g2"] with groupId "g2" matches at index 1 and returns true.
     */
    private Boolean containsValue(JSONArray groups, String groupId) {
        Boolean flag = false;
        String val = "";

        for (int i = 0; i < groups.length(); i++) {
            try {
                val = groups.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (val.equals(groupId)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Looks only at the first attached file, so the annotation needs at least one file in its
     * list.
     */
    private void openFileAnnotation(FileAnnotation annotation) {
        if (annotation != null) {
            AttachedFile file = (AttachedFile) annotation.getFiles().get(0);
            if (file != null) {
                // At download status 3, the file is opened from the book's local files folder
                // under its id plus the extension of its name. At any other status, the annotation
                // JSON goes to the reader with true as the second argument, the slot that
                // openAnnotationDetail fills with its isEditable value.
                if (file.getDownloadStatus() == 3) {
                    String filePath = StoragePaths.getInstance().getFolderPath(AppState.sessionToken) + "/files/";
                    String ext = getExtensionWithDot(file.getName());
                    // Example: attached file id "42" named "notes.pdf" gives the folder path +
                    // "/files/" + "/42.pdf".
                    filePath += "/" + file.getId() + ext;
                    openFileWithViewer(filePath);
                } else {
                    reader.handleAnnotationRequest(annotation.toJson(), true);
                }
            }

        }
    }

    private void setFeedsActivity(FeedsActivity arg0) {
        feedsActivity = arg0;
    }

    /**
     * Opens url with an ACTION_VIEW intent through reader. When fromBrowser is false, the data is
     * set again from the same url. useBrowserClass pins the intent to the stock browser activity,
     * which openWebLink uses only on its retry after the first launch throws.
     */
    private void launchUri(String url, Boolean fromBrowser, Boolean useBrowserClass) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (!fromBrowser) {
            intent.setData(Uri.parse(url));
        }

        if (useBrowserClass) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }

        reader.startActivity(intent);
    }

    /**
     * The menu anchors on the feeds screen's highlight anchor while feedsActivity is set, and
     * otherwise on the reader's web view. isFeedsActive tells the menu which of the two it is on.
     * The callback is attached only after showMenu has run.
     */
    private void showFeedsAnnotations(ArrayList data, JSONObject offset) {
        Activity activity = null;
        View view = null;
        Boolean isFeedsActive = false;

        if (feedsActivity != null) {
            activity = feedsActivity;
            view = feedsActivity.getHighlightAnchor();
            isFeedsActive = true;
        } else {
            activity = (Activity) reader;
            view = reader.findViewById(R.id.webView);
        }

        feedsView = new AnnotationMenu(activity, view);
        feedsView.showMenu(data, offset, AppUtils.getInstance().getScreenDensity(activity), isFeedsActive);
        feedsView.setCallback(this);
    }

    /**
     * From the page, only the first id in annotations and obj's "offset" are passed on, wrapped in
     * a new options object. Otherwise obj goes through as it is, and openAnnotationDetail reads
     * its "annotations" array. A JSONException here goes to the caller.
     */
    private void launchAnnotation(boolean launchedFromPage, JSONObject obj, JSONArray annotations) throws JSONException {
        String annId = "";

        if (launchedFromPage) {
            JSONObject options = new JSONObject();
            annId = annotations.getString(0);
            options.put("id", annId);
            options.put("offset", obj.getJSONObject("offset"));
            openAnnotationDetail(options, launchedFromPage);
        } else {
            openAnnotationDetail(obj, launchedFromPage);
        }
    }

    /**
     * Walks the TOC returned by getAnnotationsFor, which may download it first and also sets
     * tocEnabled. Each spine entry is read as JSON with a "spineId" or, if that parse fails, used
     * as the raw id. A topic whose id equals topicName returns that topic's url at once. A spine
     * match records the entry's url but still checks that entry's topics before stopping. Example:
     * spineId "s2" matches entry A and no topic matches, so A's url is returned. With no match at
     * all, the result is "".
     */
    private String findChapterTitle(String bookId, String spineId, String topicName) {
        String chapterTitle = "";
        ArrayList<Chapter> toc = getAnnotationsFor(bookId);

        for (int i = 0; i < toc.size(); i++) {
            Chapter entry = toc.get(i);
            String[] spines = entry.getSpines();

            Boolean foundChapterId = false;
            for (int j = 0; j < spines.length; j++) {
                String id = "";
                try {
                    id = new JSONObject(spines[j]).getString("spineId");
                } catch (JSONException e) {
                    id = spines[j];
                }

                if (id.equals(spineId)) {
                    chapterTitle = entry.getUrl();
                    foundChapterId = true;
                    break;
                }
            }


            ArrayList<Topic> chapters = entry.getTopics();
            for (int m = 0; m < chapters.size(); m++) {
                Topic topic = chapters.get(m);

                if (topic.getId().equals(topicName)) {
                    return topic.getUrl();
                }

            }
            if (foundChapterId) {
                break;
            }
        }

        return chapterTitle;
    }

    /**
     * Builds one AnnotationMenu row: the label and icon depend on the type, and each type adds its
     * own extra keys. Unknown types keep label "" and icon 0. On a JSONException, the row is
     * returned as built so far.
     */
    private JSONObject buildAnnotationItem(Annotation ann) {
        String type = ann.getType();
        Boolean hideEdit = false;
        JSONObject item = new JSONObject();
        String owner = ann.getOwner();
        Boolean isLink = false;

        Boolean isEditable = isEditable(ann);
        String annotationTitle = "";
        int res = 0;
        try {
            if (type.equals("note")) {
                annotationTitle = ((NoteAnnotation) ann).getNoteText();
                res = R.drawable.ic_merge_note;
            } else if (type.equals("highlight")) {
                annotationTitle = reader.getString(R.string.REMOVE_HIGHLIGHT);
                hideEdit = true;
                HighlightAnnotation highlighAnnotation = (HighlightAnnotation) ann;
                Log.d("", "highlight color :: " + ((HighlightAnnotation) ann).getCssClass());
                // Highlight rows carry their CSS class, and their selected text only when
                // highlights_in_feeds is on. hideEdit is true only for highlights.
                item.put("cssClass", highlighAnnotation.getCssClass());

                if (reader.getResources().getBoolean(R.bool.highlights_in_feeds)) {
                    item.put("selectedText", highlighAnnotation.getLabel());
                }

                res = R.drawable.ic_merge_highlight;
            } else if (type.equals("hyperlink")) {
                annotationTitle = ((LinkAnnotation) ann).getLinkLabel();
                item.put("linkedBookTitle", ((LinkAnnotation) ann).getLinkedBookTitle());
                item.put("linkedChapterTitle", ((LinkAnnotation) ann).getLinkedChapterTitle());

                res = R.drawable.ic_merge_hyperlink;
            } else if (type.equals("weblink")) {
                annotationTitle = ((WebLinkAnnotation) ann).getWebLinkLabel();
                item.put("link", ((WebLinkAnnotation) ann).getUrl());

                res = R.drawable.ic_merge_weblink;
            } else if (type.equals("voice")) {
                annotationTitle = ((com.tordenex.reader.annotation.model.AudioAnnotation) ann).getAudioLabel();
                res = R.drawable.ic_merge_voice;
            } else if (type.equals("file")) {
                annotationTitle = ((com.tordenex.reader.annotation.model.FileAnnotation) ann).getLabel2();
                res = R.drawable.ic_merge_file;
            }

            item.put("id", ann.getId());
            item.put("label", annotationTitle);
            item.put("type", ann.getType());
            item.put("annotationIcon", res);
            // Stores the negation of isEditable(ann), so this key is true for the current user's
            // own annotations and for those shared with one of their groups.
            item.put("isEditable", !isEditable);
            item.put("hideEdit", hideEdit);
            // Always false for stored annotations; only buildLinkItem rows set this key true.
            item.put(AppConstants.isLinkKey, isLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The id comes from "annotations"[0] when not launched from the page, and from "id" otherwise.
     */
    private void openAnnotationDetail(JSONObject options, Boolean launchedFromPage) {
        Boolean isEditable = false;
        try {
            String annotationId = "";

            if (!launchedFromPage) {
                annotationId = (String) options.getJSONArray("annotations").get(0);
            } else {
                annotationId = options.getString("id");
            }

            Annotation ann = annotationProxy.findAnnotation(annotationId);
            String owner = ann.getOwner();

            // Same test as isEditable(ann): true for another user's annotation not shared with one
            // of the current user's groups. The value goes to the reader as the second argument.
            isEditable = !owner.equals(AppState.tenantTag) && !isInGroups(ann.getGroups());
            String type = ann.getType();
            String ownerName = annotationProxy.getOwnerName(owner);
            JSONObject obj = ann.toJson();

            if (options.has("openInEdit")) {
                obj.put("openInEdit", options.getBoolean("openInEdit"));
            }

            if (type.equals("hyperlink")) {
                // A hyperlink whose linked book is not in getPageId's list stops here, after
                // checkLinkedBookAvailable has shown an alert or a toast.
                if (!checkLinkedBookAvailable(obj, isEditable)) {
                    return;
                }
            } else if (type.equals("voice")) {
                obj.put("downloadStatus", ((AudioAnnotation) ann).getDownloadStatus());
            }

            if (type.equals("highlight")) {
                // Highlights need "offset" in options. Without it, the JSONException is caught and
                // nothing reaches the reader.
                obj.put("offset", options.getJSONObject("offset"));
            }

            obj.put("launchedFromPage", launchedFromPage);
            obj.put("ownerName", ownerName);
            reader.handleAnnotationRequest(obj, isEditable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True starts a sync through onStart, which may instead report that the device is offline;
     * false finishes the reader.
     */
    void finishOrStartSync(boolean arg0) {
        if (arg0) {
            onStart();
        } else {
            reader.finish();
        }
    }

    /**
     * Keys read before a missing one keep their values, and the rest stay "". The book counts as
     * available only if its id appears in getPageId's list. Otherwise the method returns false
     * after showing a message.
     */
    private Boolean checkLinkedBookAvailable(JSONObject obj, Boolean isEditable) {
        String linkedBookId = "";
        String bookTitle = "";
        String annotationId = "";


        try {
            linkedBookId = obj.getString("linkedBookId");
            bookTitle = obj.getString("linkedBookTitle");
            annotationId = obj.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isBookDownloaded(linkedBookId)) {
            String msg = "";

            if (isEditable) {
                msg = reader.getString(R.string.BOOK_NOT_DOWNLOADED);
            } else {
                msg = reader.getString(R.string.BOOK_NOT_DOWNLOADED_DELETE_ALERT);
            }

            if (!bookTitle.equals("")) {
                // Replaces "[]" in the message with the quoted title, or removes it when there is
                // no title. Example: title Math turns "Book [] is missing" into "Book 'Math' is
                // missing".
                msg = msg.replace("[]", "'" + bookTitle + "'");
            } else {
                msg = msg.replace("[]", "");
            }

            // An annotation that isEditable flags as false (the user's own or shared) gets a
            // dialog whose yes button gets the annotation id. Any other gets only a toast.
            if (!isEditable) {
                showAlertDialog("Alert", msg, annotationId);
            } else {
                reader.showToast(msg);
            }

            return false;
        }
        return true;
    }

    /**
     * The dialog shows on the feeds screen while it is open, and on the reader otherwise. A null
     * annotation gets the general delete message. The yes and no listeners receive this mediator,
     * and the yes listener also gets the annotation.
     */
    private void confirmDelete(Annotation annotation) {
        Activity con = null;
        String msg = "";

        if (feedsActivity != null) {
            con = feedsActivity;
        } else {
            con = reader;
        }

        if (annotation != null && annotation.getType().equalsIgnoreCase("highlight")) {
            msg = con.getResources().getString(R.string.DELETE_HIGHLIGHT);
        } else {
            msg = con.getResources().getString(R.string.DELETE_ANNOTATION);
        }

        new AlertDialog.Builder(con).setMessage(msg)
                .setTitle(con.getResources().getString(R.string.DELETE_ANNOTATION_TITLE)).setPositiveButton(R.string.yes,
                        new DeleteAnnotationListener(this, annotation)).setNegativeButton(R.string.no, new CancelListener(this)).show();
    }

    @SuppressLint("NewApi") private void showAlertDialog(String title, String message, String annotationId) {
        BaseActivity context = ((feedsActivity != null) ? feedsActivity : reader);

        // The builder is kept after the dialog shows, so later calls show nothing while
        // alertBuilder stays set.
        if (alertBuilder == null) {
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(title).setMessage(message).setPositiveButton(R.string.yes,
                    new DeleteConfirmListener(this, annotationId)).setNegativeButton(R.string.no, new ClearDialogListener(this));
            AlertDialog dialog = alertBuilder.create();
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Hyperlinks close the feeds screen first. A link whose linked book id equals
     * AppState.sessionToken is sent to the page as a "preview" request; any other goes through
     * openCrossBookLink as owned.
     */
    private void openAnnotationTarget(Annotation annotation) {
        String type = annotation.getType();
        if (type.equals("hyperlink")) {
            String linkedBookId = ((LinkAnnotation) annotation).getLinkedBookId();

            if (feedsActivity != null) {
                feedsActivity.finish();
            }

            if (linkedBookId.equals(AppState.sessionToken)) {
                sendRequest(type, annotation.toJson(), "preview");
            } else {
                openCrossBookLink(annotation.toJson(), true);
            }
        } else if (type.equals("file")) {
            openFileAnnotation(((FileAnnotation) annotation));
        } else if (type.equals("weblink")) {
            reader.openExternalLink(annotation.toJson());
        } else {
            reader.handleAnnotationRequest(annotation.toJson(), true);
        }
    }

    /**
     * Ids prefixed "link:" are page links: the prefix is stripped and the rest becomes the label,
     * so "link:Intro" gives the label "Intro". Other ids are built from the stored annotation, and
     * buildAnnotationItem's object replaces the one that had only "id" put in it. A JSONException
     * stops the loop, but the menu still shows the rows built so far.
     */
    private void showAnnotationChooser(JSONObject jsonObj) {
        ArrayList<JSONObject> annotations = new ArrayList<JSONObject>();
        JSONObject offset = null;

        try {
            JSONArray arr = jsonObj.getJSONArray("annotations");
            offset = jsonObj.getJSONObject("offset");


            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = new JSONObject();
                String annId = (String) arr.get(i);

                if (annId.contains("link:")) {
                    obj = buildLinkItem(annId.replace("link:", ""));
                } else {
                    obj.put("id", annId);
                    Annotation ann = annotationProxy.findAnnotation(annId);
                    obj = buildAnnotationItem(ann);
                }
                annotations.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showFeedsAnnotations(annotations, offset);
    }

    private void finishIfClosing() {
        if (closeOnSync) {
            reader.finish();
        }
    }

    /**
     * Starts a full sync through the sync manager.
     */
    private void fetchSyncedData() {
        readerSyncProxy.syncFull();
    }

    /**
     * Sets AppState.sessionToken to the current book's id as a side effect. The returned book JSON
     * includes the media server's base URL.
     */
    private String getBookDetails() {
        Book book = libraryProxy.getCurrentBook();
        AppState.sessionToken = book.getBookId();
        String baseUrl = MediaProxy.getInstance().getBaseUrl();

        return book.toJsonString(baseUrl);
    }

    /**
     * Runs only while an annotation screen is attached and annotationCreatePreview is on. The
     * created annotation is forwarded with launchedFromPage true and its owner's display name.
     */
    private void onAnnotationCreated(String data) {
        if (annotationActivity != null) {
            if (Boolean.valueOf(annotationActivity.getResources().getBoolean(R.bool.annotationCreatePreview))) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String owner = obj.getString("owner");
                    String ownerName = annotationProxy.getOwnerName(owner);

                    obj.put("launchedFromPage", true);
                    obj.put("ownerName", ownerName);
                    annotationActivity.onDataReceived(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empty or unparsable data stores an empty array under "annotations" in the sync parameters.
     * Then the membership of the current book is refreshed.
     */
    private void onAnnotationsFetched(String data) {
        JSONArray annotations = new JSONArray();
        if (!data.equals("")) {
            try {
                annotations = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        readerSyncProxy.putParam("annotations", annotations);
        libraryProxy.refreshMembership(AppState.sessionToken);
    }

    /**
     * Only bookmark deletions are forwarded to the page. Unparsable data leaves type "", so
     * nothing is sent.
     */
    private void onItemDeleted(String data) {
        String id = "";
        String type = "";

        try {
            JSONObject obj = new JSONObject(data);
            type = obj.getString("type");
            id = obj.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type.equals("bookmark")) {
            jsBridge.notifyJSObservers("deleteBookmark", id);
        }
    }

    /**
     * On first run, every entry is kept, deleted ones included, and result stays null if the parse
     * fails. Later runs drop entries flagged isDeleted. The object returned by putParam is what
     * goes to the page.
     */
    private void onBookmarksFetched(String data) {
        JSONArray result = null;
        if (AppState.firstRun) {
            try {
                result = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result = filterDeletedBookmarks(data);
        }

        JSONObject bookmarks = readerSyncProxy.putParam("bookmarks", result);
        jsBridge.sendSyncData(bookmarks.toString());
    }

    /**
     * Keeps entries with no isDeleted key or with isDeleted false. Example:
     * [{id:1,isDeleted:true},{id:2},{id:3,isDeleted:false}] keeps ids 2 and 3. A JSONException
     * returns the entries kept so far.
     */
    private JSONArray filterDeletedBookmarks(String data) {
        JSONArray result = new JSONArray();
        try {
            JSONArray bookmarks = new JSONArray(data);
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject bookmark = bookmarks.getJSONObject(i);
                Boolean isDeleted = false;

                if (bookmark.has("isDeleted")) {
                    isDeleted = Boolean.valueOf(bookmark.getBoolean("isDeleted"));

                    if (!isDeleted) {
                        result.put(bookmark);
                    }
                } else {
                    result.put(bookmark);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Yes goes to ConfirmDeleteListener and no goes to CancelDeleteListener, each holding this
     * mediator.
     */
    private void showSyncConfirm(String msg) {
        new AlertDialog.Builder(reader).setMessage(msg)
                .setTitle(reader.getResources().getString(R.string.SYNC_ANNOTATION_TITLE)).setPositiveButton(R.string.yes,
                        new ConfirmDeleteListener(this)).setNegativeButton(R.string.no,
                        new CancelDeleteListener(this)).show();
    }

    /**
     * Row for a page link in the chooser: an empty id, the link name as label, and both link flags
     * true.
     */
    private JSONObject buildLinkItem(String linkName) {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("id", "");
            jsonObj.put("label", linkName);
            jsonObj.put("annotationIcon", R.drawable.ic_merge_link);
            jsonObj.put("isEditable", false);
            jsonObj.put("hideEdit", false);
            jsonObj.put(AppConstants.isLinkKey, true);
            jsonObj.put(AppConstants.isPageLinkKey, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    private void openWebLink(String url) {
        if (url.toLowerCase().indexOf("http://") < 0 && url.toLowerCase().indexOf("https://") < 0 && !url.toLowerCase().startsWith("mailto")) {
            url = "http://" + url;
        }
        if (!url.equals("")) {
            try {
                launchUri(url, false, false);
            } catch (Exception e) {
                launchUri(url, true, true);
            }
        }
    }

    /**
     * Reads the book list from getPageId, so with crossBookHyperlink off, only the current book
     * counts. A parse failure gives false.
     */
    private Boolean isBookDownloaded(String bookId) {
        String books = getPageId();
        try {
            JSONArray arr = new JSONArray(books);

            for (int j = 0; j < arr.length(); j++) {
                JSONObject book = (JSONObject) arr.get(j);
                String id = book.getString("bookId");

                if (id.equals(bookId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The MIME type comes from the path's extension. An unknown type gives a FILE_NOT_SUPPORTED
     * toast, no matching viewer gives APPLICATION_NOT_FOUND, and an empty path gives
     * FILE_ANNOTATION_NOT_DOWNLOADED. The file is passed as a file: Uri.
     */
    private void openFileWithViewer(String filePath) {

        if (!filePath.equals("")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(filePath);
                String mimeType = getMimeType(filePath);

                if (mimeType != null) {
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    reader.startActivity(intent);
                } else {
                    reader.showToast(reader.getResources().getString(R.string.FILE_NOT_SUPPORTED));
                }
            } catch (ActivityNotFoundException e) {
                reader.showToast(reader.getResources().getString(R.string.APPLICATION_NOT_FOUND));
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            reader.showToast(reader.getResources().getString(R.string.FILE_ANNOTATION_NOT_DOWNLOADED));
        }
    }

    /**
     * Takes the text after the last dot. "report.v2.pdf" gives ".pdf", while a name with no dot
     * gives "." plus the whole name.
     */
    private String getExtensionWithDot(String fileName) {
        String ext = "";

        String[] arr = fileName.split("\\.");
        ext = arr[arr.length - 1];

        if (ext != null) {
            ext = "." + ext;
        } else {
            ext = "";
        }

        return ext;
    }

    /**
     * MimeTypeMap returns null for an extension it doesn't know, and openFileWithViewer treats
     * that as unsupported.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * For each of the two names, when proxyManager.h gives false, a new manager is created and
     * passed to proxyManager.a. Both managers are then fetched by name through k, along with the
     * library and download managers. The annotation manager gets reader as its activity, so
     * a(name, o) must have run first. The annotation manager also becomes the download
     * controller's asset store.
     */
    @Override public void a() {
        proxyManager = (AppFacade) S();
        if (!proxyManager.h("ANNOTATION_PROXY")) {
            annotationProxy = new AnnotationManager("ANNOTATION_PROXY");
            proxyManager.a(annotationProxy);
        }
        if (!proxyManager.h("READER_SYNC_PROXY")) {
            readerSyncProxy = new SyncManager("READER_SYNC_PROXY");
            proxyManager.a(readerSyncProxy);
        }
        annotationProxy = (AnnotationManager) proxyManager.k("ANNOTATION_PROXY");
        readerSyncProxy = (SyncManager) proxyManager.k("READER_SYNC_PROXY");
        annotationProxy.setActivity(reader);
        libraryProxy = (BookshelfManager) proxyManager.k("LIBRARY_PROXY");
        currentBook = libraryProxy.getCurrentBook();
        downloadProxy = (BookDownloader) proxyManager.k("DOWNLOAD_PROXY");
        DownloadController.getInstance().setAssetStore(annotationProxy);
        annotationProxy.setActivity(reader);
    }

    @Override public void attach(AnnotationActivity context) {
        annotationActivity = context;
    }

    /**
     * o is cast to ReaderActivity, so it must be one.
     */
    @Override public void a(String name, Object o) {
        super.a(name, o);
        reader = (com.tordenex.reader.ReaderActivity) o;
    }

    @Override public void onAnnotationAction(String actionType, String noteID) {
        if (actionType.equals("viewPageLink")) {
            String topicName = noteID;
            Pattern pattern = Pattern.compile("^(mailto|https?):", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(topicName);

            if (matcher.find()) {
                openWebLink(noteID);
            } else {
                jsBridge.navigateToTopic(noteID, true);
            }
        }
        Annotation annotation = annotationProxy.findAnnotation(noteID);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", noteID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (actionType.equals("delete")) {
            confirmDelete(annotation);
        } else if (actionType.equals("edit") || actionType.equals(AppConstants.jumpToAnnotationAction)) {
            try {
                obj.put("launchedFromPage", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openAnnotationDetail(obj, true);
        }
    }

    /**
     * Sends the new CSS class as a highlight "update" to the page, with the selected text only
     * when highlights_in_feeds is on.
     */
    @Override public void onAnnotationActionData(String cssClass, String noteID, String selectedText) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", noteID);
            obj.put("cssClass", cssClass);

            if (reader.getResources().getBoolean(R.bool.highlights_in_feeds)) {
                obj.put("selectedText", selectedText);
            }

            obj.put("type", "highlight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest("highlight", obj, "update");
    }

    /**
     * For create and savePreview, the book's private group id is appended to options' "groups",
     * creating options and groups when missing. JSONArray.put appends, so an id already present is
     * added again. Every other action passes options through unchanged. The "groups" value must be
     * a JSONArray.
     */
    @Override public void sendRequest(String type, JSONObject options, String action) {
        if (action.equals("create") || action.equals("savePreview")) {
            JSONArray groups;
            try {
                if (options != null && options.has("groups")) {
                    groups = (JSONArray) options.get("groups");
                } else {
                    if (options == null) {
                        options = new JSONObject();
                    }
                    groups = new JSONArray();
                    options.put("groups", groups);
                }
                groups.put(currentBook.getPrivateGroup().getGroupId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            v("SET_ANNOTATIONS_VISIBLE");
        }

        jsBridge.processAnnotation(type, options, action);
    }

    /**
     * Dispatches on the string in name. data is the payload's toString(), or "" without a payload.
     * The peeker bitmap, feeds activity and link annotation branches cast the raw payload object
     * instead.
     */
    @Override public void a(org.a.a.a.b.e event) {
        String name = event.a();
        String data = "";

        if (event.b() != null) {
            data = event.b().toString();
        }

        if (name.equals("ANNOTATIONS_FETCHED")) {
            onAnnotationsFetched(data);
        } else if (name.equals("BOOKMARKS_FETCHED")) {
            onBookmarksFetched(data);
        } else if (name.equals("SEND_SYNCED_DATA_TO_JS")) {
            // Sends the cached sync result to the page, then finishes the reader if closeOnSync is
            // set.
            JSONObject syncResult = readerSyncProxy.getSyncResult();
            jsBridge.syncData(syncResult.toString());
            finishIfClosing();
        } else if (name.equals("DATA_SYNCED")) {
            // Refreshes the book details on the page (updating AppState.sessionToken) and reloads
            // the page.
            String bookDetails = getBookDetails();
            jsBridge.setBookDetails(bookDetails);
            reader.reloadPage();
        } else if (name.equals("FETCH_SYNCED_DATA")) {
            fetchSyncedData();
        } else if (name.equals("DELETE_ITEM")) {
            onItemDeleted(data);
        } else if (name.equals("updateGroups")) {
            jsBridge.notifyJSObservers("updateGroups", data);
            v("groupsUpdated");
        } else if (name.equals("pagePeekerDataFetched")) {
            // The bitmap is delivered only when the attached annotation screen is a
            // WeblinkActivity; otherwise it is ignored.
            Bitmap bitmap = (Bitmap) event.b();
            if (annotationActivity instanceof WeblinkActivity) {
                ((WeblinkActivity) annotationActivity).onBitmapLoaded(bitmap);
                ((WeblinkActivity) annotationActivity).registerEventHandler();
            }
        } else if (name.equals("pagePeekerError")) {
            if (annotationActivity instanceof WeblinkActivity) {
                ((WeblinkActivity) annotationActivity).showEditPage();
                ((WeblinkActivity) annotationActivity).bindViews();
            }
        } else if (name.equals("annotationCreated")) {
            onAnnotationCreated(data);
        } else if (name.equals("ERROR_IN_SYNC")) {
            finishIfClosing();
        } else if (name.equals("EDIT_ANNOTATION_FROM_FEEDS")) {
            try {
                // applyStyle does nothing while an annotation screen is attached.
                applyStyle(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("LAUNCH_ANNOTATION_FROM_FEEDS")) {
            loadUrl(data);
        } else if (name.equals("DELETE_ANNOTATION_FROM_FEEDS")) {
            try {
                handleJsonMessage(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("FEEDS_ACTIVITY_REF")) {
            setFeedsActivity((FeedsActivity) event.b());
        } else if (name.equals("launchLinkAnnotation")) {
            openAnnotationTarget((Annotation) event.b());
        }
    }

    /**
     * A missing "id" leaves the id "", and whatever findAnnotation returns for it, possibly null,
     * goes to the delete confirmation.
     */
    @Override public void handleJsonMessage(JSONObject message) {
        String annotationId = "";
        try {
            annotationId = message.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Annotation ann = annotationProxy.findAnnotation(annotationId);
        confirmDelete(ann);
    }

    /**
     * Putting the title back forces a JSONException, caught here, when "linkedBookTitle" is
     * missing. When the book is available, linkedSpineId may be JSON holding a spineId or the raw
     * id. The settings href, key and idref are stored in the library manager, and then the reader
     * finishes. Example: linkedBookId "b7" with spine {"spineId":"s3"} stores key "b7" and idref
     * "s3".
     */
    public void openCrossBookLink(JSONObject options, Boolean isOwned) {
        String bookId = "";
        String chapterId = "";
        try {
            String bookTitle = options.getString("linkedBookTitle");
            options.put("linkedBookTitle", bookTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Boolean isAvailable = checkLinkedBookAvailable(options, isOwned);
        JSONObject settings = new JSONObject();

        if (isAvailable) {
            try {
                bookId = options.getString("linkedBookId");
                chapterId = options.getString("linkedSpineId");
                try {
                    chapterId = new JSONObject(chapterId).getString("spineId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String topicName = "";
                LinkAnnotation link = (LinkAnnotation) getAnnotation(options.getString("id"));

                if (link != null) {
                    topicName = link.getLinkedTopicId();
                }
                String chapterTitle = findChapterTitle(bookId, chapterId, topicName);
                settings.put("href", chapterTitle);
                settings.put("key", bookId);
                settings.put("idref", chapterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            libraryProxy.setSettings(settings);
            reader.finish();
        }
    }

    /**
     * Replaces options' groups with the given array and sends the annotation as an "update".
     */
    @Override public void loadAnnotations(JSONObject options, JSONArray groups) {
        String type = "";
        try {
            type = options.getString("type");
            options.put("groups", groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(type, options, "update");
    }

    // True when the annotation belongs to another user and is not shared with one of the current user's groups.
    public boolean isEditable(Annotation ann) {
        return !ann.getOwner().equals(AppState.tenantTag) && !isInGroups(ann.getGroups());
    }

    /**
     * Finishes the reader straight away when no bookmarks are dirty and no annotations are added
     * or deleted. Otherwise it asks whether to sync first.
     */
    @Override public void setEnabledFlag(boolean arg0) {
        closeOnSync = arg0;
        JSONArray addedAnns = annotationProxy.exportAnnotations();
        JSONArray deletedAnns = annotationProxy.getDeletedIds();
        if (!libraryProxy.isBookmarksDirty() && addedAnns.length() <= 0 && deletedAnns.length() <= 0) {
            reader.finish();
        } else {
            String msg = reader.getResources().getString(R.string.SYNC_ANNOTATION);
            showSyncConfirm(msg);
        }
    }

    /**
     * A network type below 1 counts as offline. Offline shows a toast, reports the failed sync to
     * the page unless native components are used, and finishes if closeOnSync. Online shows a
     * progress message and starts the annotation sync.
     */
    @Override public void onStart() {
        int networkType = NetworkUtil.getNetworkType(reader);
        if (networkType < 1) {
            String message = reader.getString(R.string.INTERNET_NOT_AVAILABLE);
            Toast.makeText(reader,message, Toast.LENGTH_SHORT).show();

            if (!Boolean.valueOf(reader.getResources().getBoolean(R.bool.useNativeComponents))) {
                jsBridge.syncDataFailed();
            }

            if (closeOnSync) {
                reader.finish();
            }
        } else {
            String progressText = reader.getString(R.string.SYNC_PROGRESS);
            VersionGuard.getInstance().showMessage(progressText, "", false);
            readerSyncProxy.syncAnnotations();
        }
    }

    /**
     * Deletes the annotation whose id is args.
     */
    @Override public void showMessage(String args) {
        annotationProxy.deleteAnnotation(args);
    }

    @Override public void sendRequestAsync(String type, JSONObject options, String action) {
        sendRequest(type, options, action);
    }

    /**
     * Does nothing while an annotation screen is attached. && binds tighter than ||, so the
     * chooser opens for page launches when single-item opening is off or when there are several
     * ids. Example: a page launch with 2 ids opens the chooser. With 1 id and single opening on,
     * the id is looked up: an unknown id, or a highlight while showHighlightColor is on, still
     * opens the chooser; anything else opens directly. Non-page launches always take the direct
     * branch, and an empty array throws a JSONException caught below.
     */
    @Override public void applyStyle(JSONObject jsonObj) {
        Boolean launchedFromPage = false;

        try {
            Log.d("reader", "launch annotations");
            if (annotationActivity == null) {
                launchedFromPage = jsonObj.getBoolean("launchedFromPage");
                JSONArray annotations = jsonObj.getJSONArray("annotations");
                boolean singleItemOpenDirectly = reader.getResources().getBoolean(R.bool.openSingleAnnotationDirectly);
                int length = annotations.length();

                if (launchedFromPage && !singleItemOpenDirectly || launchedFromPage && length > 1) {
                     showAnnotationChooser(jsonObj);
                } else {
                    String annId = (String) annotations.get(0);

                    Annotation ann = annotationProxy.findAnnotation(annId);

                    if (ann == null || (reader.getResources().getBoolean(R.bool.showHighlightColor)
                            && ann.getType().equals("highlight"))) {
                        showAnnotationChooser(jsonObj);
                    } else {
                        launchAnnotation(launchedFromPage, jsonObj, annotations);
                    }
                }
            }
       } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only place jsBridge is set; it also registers this mediator with the bridge singleton.
     */
    @Override public void onStop() {
        jsBridge = JsBridge.getInstance();
        jsBridge.addAnnotationsMediator(this);
    }

    /**
     * The annotation's JSON carries "id", which openAnnotationDetail reads because
     * launchedFromPage is true; the page then moves to the annotation.
     */
    @Override public void loadUrl(String annotationId) {
        Annotation ann = annotationProxy.findAnnotation(annotationId);

        openAnnotationDetail(ann.toJson(), true);
        jsBridge.moveToAnnotation(annotationId);
    }

    /**
     * Only for web components: opens the remove menu at the given offset with type "bookmark".
     */
    @Override public void updateHighlight(JSONObject offset) {
        if (!reader.getResources().getBoolean(R.bool.useNativeComponents)) {
            String annotationId = "";
            JSONObject offsetObj = null;
            try {
                offsetObj = offset.getJSONObject("offset");
                annotationId = offset.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reader.showRemoveMenu(offsetObj, annotationId, "bookmark");
        }
    }

    /**
     * Returns JSON array text of {bookId,title}. With crossBookHyperlink on, it holds every
     * bookshelf book at download status 1; with it off, only currentBook. Example: off gives
     * [{"bookId":<current id>,"title":<current title>}].
     */
    @Override public String getPageId() {
        JSONArray books = new JSONArray();

        if (reader.getResources().getBoolean(R.bool.crossBookHyperlink)) {
            ArrayList<Book> allBooks = libraryProxy.getBooks();

            for (int i = 0; i < allBooks.size(); i++) {
                Book book = allBooks.get(i);
                if (book.getDownloadStatus() == 1) {
                    JSONObject obj = new JSONObject();
                    String bookId = book.getBookId();
                    String title = book.getTitle();
                    try {
                        obj.put("bookId", bookId);
                        obj.put("title", title);
                        books.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            String bookId = currentBook.getBookId();
            String title = currentBook.getTitle();
            JSONObject obj = new JSONObject();
            try {
                obj.put("bookId", bookId);
                obj.put("title", title);
            } catch (Exception e) {
                e.printStackTrace();
            }

            books.put(obj);
        }

        return books.toString();
    }

    @Override public void showMenu(String annotationType) {
        // The page reports annotations it has just created through this call too; an id not held
        // yet is stored as a new annotation.
        String id = "";
        // Unparsable text leaves id "", which is then looked up like any other id.
        try {
            id = new JSONObject(annotationType).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (annotationProxy.findAnnotation(id) == null) {
            onAnnotationSaved(annotationType);
        } else {
            annotationProxy.updateAnnotation(annotationType);
        }
    }

    @Override public void deleteFeedsAnnotation(JSONObject data) {
        b("DELETE_FEEDS_ANNOTATION", data);
    }

    /**
     * Sends the cached sync result to the page when there is one; otherwise it fetches the current
     * book's annotations.
     */
    @Override public void hideMenu() {
        JSONObject syncResult = readerSyncProxy.getSyncResult();

        if (syncResult != null) {
            jsBridge.sendSyncData(syncResult.toString());
        } else {
            annotationProxy.fetchAnnotations(AppState.sessionToken);
        }
    }

    /**
     * Stamps the annotation with AppState.sessionToken as bookId. If the text doesn't parse, obj
     * stays null and null is passed on.
     */
    @Override public void onAnnotationSaved(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            obj.put("bookId", AppState.sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        annotationProxy.addNewAnnotation(obj);
    }

    /**
     * A stored link is opened from its own JSON, with the same flag openAnnotationDetail computes.
     * An unknown id opens from data with false. The stored annotation must be a LinkAnnotation.
     */
    @Override public void saveAnnotation(JSONObject data) {
        Log.d("JSLog", "launchHyperlink------");
        String annotationId = "";
        try {
            annotationId = data.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinkAnnotation link = (LinkAnnotation) annotationProxy.findAnnotation(annotationId);
        Boolean isEditable = false;
        if (link != null) {
            isEditable = !link.getOwner().equals(AppState.tenantTag) && !isInGroups(link.getGroups());
            openCrossBookLink(link.toJson(), isEditable);
        } else {
            Log.d("JSLog", "launchCrossBookHyperlink------");
            openCrossBookLink(data, isEditable);
        }
    }

    /**
     * After the first run, the bookmark JSON is marked isDirty true before saving for the current
     * book. Text that doesn't parse is saved unchanged.
     */
    @Override public void setAnnotationStatus(String bookmarks) {
        if (!AppState.firstRun) {
            try {
                JSONObject obj = new JSONObject(bookmarks);
                obj.put("isDirty", true);
                bookmarks = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        libraryProxy.saveBookmarks(bookmarks, false, AppState.sessionToken);
    }
    /**
     * The page's bookmark status arrives as bookmark JSON text and is saved like setAnnotationStatus.
     */
    @Override public void setBookmarkStatus(String bookmarks) {
        setAnnotationStatus(bookmarks);
    }

    /**
     * Opens the file of the given annotation, which must be a FileAnnotation; an unknown id does
     * nothing.
     */
    @Override public void deleteAnnotation(JSONObject data) {
        String annId= "";
        String fileId= "";
        try {
            annId= data.getString("id");
            fileId= data.getString("fileId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileAnnotation ann = (FileAnnotation) this.getAnnotation(annId);
        if(ann!=null){
            openFileAnnotation(ann);
        }

    }
    /**
     * Lists exactly the sixteen names that a(event) branches on.
     */
    @Override public String[] f() {
        return new String[] { "ANNOTATIONS_FETCHED", "BOOKMARKS_FETCHED", "SEND_SYNCED_DATA_TO_JS", "DATA_SYNCED", "FETCH_SYNCED_DATA", "DELETE_ITEM", "updateGroups",
                "pagePeekerDataFetched", "pagePeekerError", "annotationCreated", "ERROR_IN_SYNC", "LAUNCH_ANNOTATION_FROM_FEEDS", "EDIT_ANNOTATION_FROM_FEEDS",
                "DELETE_ANNOTATION_FROM_FEEDS", "FEEDS_ACTIVITY_REF", "launchLinkAnnotation" };
    }

    /**
     * After super.g(), stops the annotation manager observing and passes both manager names
     * created in a() to the registry's g.
     */
    @Override public void g() {
        super.g();
        org.a.a.a.c.b.a_2 registry = S();
        if (annotationProxy != null) {
            annotationProxy.stopObserving();
        }
        registry.g("ANNOTATION_PROXY");
        registry.g("READER_SYNC_PROXY");
    }

    /**
     * Reads "bookmarkId" from the JSON text and updates that bookmark; parse failure passes "".
     */
    @Override public void setTextSize(String bookmark) {
        String id = "";
        try {
            JSONObject obj = new JSONObject(bookmark);
            id = obj.getString("bookmarkId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        libraryProxy.updateBookmark(id);
    }

    /**
     * Reads the bookshelf's current book at call time, not the currentBook captured in a().
     */
    @Override public ArrayList getAnnotationList() {
        return libraryProxy.getCurrentBook().getOtherGroups();
    }

    /**
     * Fetches the page preview for groupId through the annotation manager.
     */
    @Override public void clearAnnotations(String groupId) {
        annotationProxy.fetchPagePreview(groupId);
    }

    @Override public boolean isEmpty() {
        return this.tocEnabled;
    }

    /**
     * An empty TOC triggers a download of the book's "toc" resources and a re-read, and the list
     * may still be empty. The book must exist in the bookshelf.
     */
    @Override public ArrayList getAnnotationsFor(String bookId) {
        Book book = libraryProxy.findBookById(bookId);
        this.tocEnabled = book.isSampleBook();
        ArrayList<Chapter> list = book.getTocEntries();

        if (list.size() == 0) {
            libraryProxy.downloadBookResources(book, "toc", false);
            list = book.getTocEntries();
        }

        return list;
    }

    /**
     * Closes the feeds screen when one is open.
     */
    @Override public void refresh() {
        if (feedsActivity != null) {
            feedsActivity.finish();
        }
    }

    /**
     * Offline (network type below 1) shows a toast; otherwise recording starts for noteId.
     */
    @Override public void select(String noteId) {
        int networkType = NetworkUtil.getNetworkType(reader);
        if (networkType < 1) {
            String message = reader.getString(R.string.INTERNET_NOT_AVAILABLE);
            showError(message);
        } else {
            downloadProxy.startRecording(noteId);
        }
    }

    /**
     * Called as the reader activity finishes: drops the annotation screen and feeds references.
     */
    @Override public void release() {
        annotationActivity = null;
        feedsActivity = null;
        feedsView = null;
    }

    public void showError(String message) {
        reader.showToast(message);
    }

    /**
     * Logs the id, then returns the annotation manager's match, which callers treat as possibly
     * null.
     */
    @Override public Annotation getAnnotation(String annotationId) {
        Log.d("AnnotationMediator","id:"+annotationId);
        return annotationProxy.findAnnotation(annotationId);
    }

    /**
     * Stops the recording for annotationId through the download manager.
     */
    @Override public void removeAnnotation(String annotationId) {
        downloadProxy.stopRecording(annotationId);
    }

}
