/*
 * Coordinates the bookshelf screen with the BookshelfManager, BookDownloader, AnnotationUploader
 * and SyncProxy instances that it looks up by key through the facade, creating them when absent.
 * Setup has a required order: a(String, Object) stores the BookshelfActivity and reads
 * configuration flags, then a() takes the facade and, through initMediators and initProxies, wires
 * up the application mediator and each keyed object. Named events reach a(event), which dispatches
 * to shelf rendering, messages posted to the UI thread, asset progress forwarding and navigation.
 * Requests from the views arrive through the BookshelfView and OverviewMediator methods. The
 * overview screen registers through attachActivity and release, and several methods use that
 * reference to decide where dialogs appear or whether progress is forwarded.
 */
package com.tordenex.bookshelf.action;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.taldatra.util.FileDownloader;
import com.taldatra.util.NetworkChangeReceiver;
import com.taldatra.util.NetworkUtil;
import com.tordenex.adapter.DrawerAdapter;
import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.bookshelf.BookshelfController;
import com.tordenex.bookshelf.LanguageSetting;
import com.tordenex.bookshelf.SortByView;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.Entitlement;
import com.tordenex.bookshelf.model.Subscription;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.main.bookshelf.SyncProxy;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.mediator.ApplicationMediator;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewMediator;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.upload.AnnotationUploader;
import com.tordenex.util.AppConstants;
import com.tordenex.webview.WebviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class BookshelfViewMediator extends org.a.a.a.c.c.a_2 implements BookshelfView, OverviewMediator {

    /**
     * Cast from the view component in a(String, Object); almost every method dereferences it, so
     * it must be set before a() or any event arrives.
     */
    BookshelfActivity activity;
    /**
     * Enrichment most recently found by sendAssetEvent; updateAssetStatus reads its file size
     * right after the broadcast, so the two calls depend on running in that order.
     */
    private ContentItem assetTracker;
    /**
     * Rebuilt from scratch by getSavedState on every call and filled only through
     * addNavigationItem.
     */
    private ArrayList navigationItems;
    private AnnotationUploader uploadProxy;
    /**
     * Read once in a(String, Object). When false, every portal URL built here stays empty and
     * openUrl then opens nothing.
     */
    private Boolean useGradleEnvironment;
    /**
     * Created in setViewMode; until then it is null, which is why USER_IMAGE_DOWNLOADED checks it
     * before use.
     */
    private BookshelfController popupMenu;
    private AppUtils languageHelper;
    private User userInfo;
    private UserProxy userProxy;
    /**
     * Assigned in initProxies, so it stays null until a() has run successfully.
     */
    BookshelfManager libraryProxy;
    BookDownloader downloadProxy;
    /**
     * Book key remembered by showBookMenu while the table of contents is fetched;
     * openTableOfContents reads it when TOC_DATA_FETCHED arrives.
     */
    private String pendingBookKey;
    private ApplicationMediator applicationMediator;
    /**
     * Assigned in a() from S(); initMediators and initProxies use it.
     */
    private org.a.a.a.c.b.a_2 facade;
    /**
     * Set by attachActivity and cleared by release; a null value means no overview screen is
     * attached, which gates progress forwarding and chooses the dialog host.
     */
    private ActivityOverview overviewActivity;
    private Resources resources;

    public BookshelfViewMediator(Activity activity) {
        super("BookshelfViewMediator", activity);
    }

    /**
     * With true, the shelf JSON already held by libraryProxy is rendered at once before the reload
     * is requested; either way loadUserBooks is called.
     */
    public void refreshBookshelf(boolean refreshWithJs){
        if (refreshWithJs) {
            handleBookshelfData(libraryProxy.getShelfJson());
        }
        libraryProxy.loadUserBooks();
    }


    /**
     * Each of the four keyed objects is reused when facade.h returns true for its key and
     * otherwise created, passed to facade.a and kept. USER_PROXY is the exception: it is fetched
     * with no fallback, so getUser fails if nothing is stored under that key. applicationMediator
     * must already be assigned, because the two register calls dereference it.
     */
    private void initProxies() {
        AppState.firstRun = activity.getResources().getBoolean(R.bool.sendAllBookmarksInSync);

        registerWithApplicationMediator();
        registerApplicationActivity();
        if (!facade.h("LIBRARY_PROXY")) {
            libraryProxy = new BookshelfManager("LIBRARY_PROXY");
            libraryProxy.setRefreshEnrichments(activity.getResources().getBoolean(R.bool.showSecuredEnrichment));
            facade.a(libraryProxy);
        } else {
            libraryProxy = (BookshelfManager) facade.k("LIBRARY_PROXY");
        }


        if (!facade.h("DOWNLOAD_PROXY")) {
            downloadProxy = new BookDownloader("DOWNLOAD_PROXY");
            facade.a(downloadProxy);
        } else {
            downloadProxy = (BookDownloader) facade.k("DOWNLOAD_PROXY");
        }

        if (!facade.h("UPLOAD_PROXY")) {
            uploadProxy = new AnnotationUploader("UPLOAD_PROXY");
            facade.a(uploadProxy);
        } else {
            uploadProxy = (AnnotationUploader) facade.k("UPLOAD_PROXY");
        }

        SyncProxy analyticsProxy;

        if (!facade.h("ANALYTICS_PROXY")) {
            analyticsProxy = new SyncProxy("ANALYTICS_PROXY");
            facade.a(analyticsProxy);
        } else {
            analyticsProxy = (SyncProxy) facade.k("ANALYTICS_PROXY");
        }

        userProxy = (UserProxy) facade.k("USER_PROXY");

        userInfo = userProxy.getUser();

        // Context hand-off happens only after both branches above have settled which instance is
        // in use.
        downloadProxy.attach(activity);

        uploadProxy.setContext(activity);

        analyticsProxy.setContext(activity);


        // LoginViewMediator and INITIALIZE_LOGIN are each passed on only when the matching check
        // returns true.
        if (facade.i("LoginViewMediator")) {
            this.facade.f("LoginViewMediator");
        }

        if (facade.e("INITIALIZE_LOGIN")) {
            this.facade.d("INITIALIZE_LOGIN");
        }


        // The showBookshelfTabs resource flag is forwarded as the add-defaults setting of the
        // library manager.
        Boolean showTabsOnBookCover = activity.getResources().getBoolean(R.bool.showBookshelfTabs);

        libraryProxy.setAddDefaults(showTabsOnBookCover);
    }


    private void registerWithApplicationMediator() {
        applicationMediator.setOverviewMediator(this);
    }

    private void registerApplicationActivity() {
        applicationMediator.setActivity(activity);
    }

    /**
     * Both branches end in initProxies, and in both the mediator field is assigned first, since
     * initProxies registers this object and the activity with it.
     */
    private void initMediators() {
        if (facade.i("ApplicationMediator")) {
            this.applicationMediator = (ApplicationMediator) facade.j("ApplicationMediator");
            initProxies();
        } else {
            this.applicationMediator = new ApplicationMediator(activity);
            facade.a(this.applicationMediator);
            initProxies();
        }

    }


    /**
     * Starts from all four tab names in fixed order and removes the ones whose resource flag is
     * false; "contents" is never removed. Example: showOverviewTab false, showQuizTab true,
     * showEnrichmentInOverview false gives ["contents", "quizzes"].
     */
    private String[] getVisibleTabs() {

        List<String> tabs = new ArrayList<String>();
        tabs.add("overview");
        tabs.add("contents");
        tabs.add("enrichments");
        tabs.add("quizzes");

        if (!activity.getResources().getBoolean(R.bool.showOverviewTab)) {
            tabs.remove("overview");
        }
        if (!activity.getResources().getBoolean(R.bool.showQuizTab)) {
            tabs.remove("quizzes");
        }

        if (!activity.getResources().getBoolean(R.bool.showEnrichmentInOverview)) {
            tabs.remove("enrichments");
        }

        return tabs.toArray(new String[tabs.size()]);
    }


    /**
     * Selects the book in the library manager before launching, so the overview screen finds it as
     * the current book. The status string, visible tabs and bookshelf-origin flag go along as
     * extras, with request code 1.
     */
    private void openTableOfContents() {

        String key = pendingBookKey;

        Intent k = new Intent(activity, ActivityOverview.class);

        libraryProxy.selectBook(key);

        k.putExtra("key", key);

        k.putExtra("bookStatus", getBookStatus(key));

        k.putExtra("tabsList", getVisibleTabs());

        k.putExtra("isLaunchedFromBookshelf", true);

        activity.startActivityForResult(k, 1);
    }

    /**
     * Tab position i in the activity's tab list is assumed to be child i of the tab widget. Names
     * other than portal, library or organization get an empty label.
     */
    private void refreshTabTitles() {
        List<String> allTabs = activity.getTabs();

        if (allTabs != null) {
            for (int i = 0; i < allTabs.size(); i++) {
                setTabText(i, getSourceLabel(allTabs.get(i)));
            }
        }


    }

    private void setTabText(int index, String value) {

        TabHost tabHost = activity.getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();
        View tabView = tabWidget.getChildAt(index);

        TextView tv = ((TextView) tabView.findViewById(R.id.tabsText));
        tv.setText("" + value);
    }

    /**
     * Overrides the one-argument hook and only stores the key in the inherited e_3 field.
     */
    @Override
    public void a(String key) {

        e_3 = key;


    }

    /**
     * The superclass call runs first. The cast throws if the view component is not a
     * BookshelfActivity. The cached resources are reused later by getSavedState, setBookProperty
     * and the URL builders.
     */
    @Override
    public void a(String name, Object viewComponent) {
        super.a(name, viewComponent);
        activity = (BookshelfActivity) viewComponent;
        DataManager.initialize((Context) activity);
        languageHelper = AppUtils.getInstance();
        this.resources = activity.getResources();
        useGradleEnvironment = this.resources.getBoolean(R.bool.pickEnvironmentPropFromGradle);
        Log.d("Bookshelfviewmediator", "gradleproprety = " + useGradleEnvironment);
    }

    /**
     * Acts only when the message concerns the current book and an overview screen is attached.
     * After broadcasting the status, the file size of the asset just located is pushed to the
     * overview, with 0 when status 0 carries isAssetDeleted true and with 3 when status is 3.
     * Other statuses are broadcast only. Malformed JSON is logged and ignored.
     */
    public void updateAssetStatus(String message) {
        if (isCurrentBookAsset(message) && overviewActivity != null) {
            try {
                JSONObject m = new JSONObject(message);
                String assetId = m.getString("assetId");

                Integer status = m.getInt("status");

                sendAssetEvent(assetId, status, "assetDownloadStatusChanged");

                if (status == 0 && m.has("isAssetDeleted") && m.getBoolean("isAssetDeleted")) {

                    updateOverviewProgress(assetTracker.getFileSize(), 0);
                } else if (status == 3) {

                    updateOverviewProgress(assetTracker.getFileSize(), 3);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lookup stores the enrichment in assetTracker, which updateAssetStatus then reads; it
     * expects the current book to exist and to contain the asset id.
     */
    private void sendAssetEvent(String key, int value, String eventType) {
        Book currentBook = libraryProxy.getCurrentBook();
        assetTracker = null;

        assetTracker = currentBook.findEnrichment(key);

        assetTracker.broadcast(eventType, value);
    }

    /**
     * Checks again for an attached overview, since release can clear the reference between calls.
     */
    private void updateOverviewProgress(int value, int maxSize) {
        if (overviewActivity != null) {
            overviewActivity.setFragmentProgress(value, maxSize);
        }
    }

    /**
     * Same gate as updateAssetStatus, but only the progress broadcast is sent; the overview's
     * fragment progress is not touched here.
     */
    public void updateAssetProgress(String message) {
        if (isCurrentBookAsset(message) && overviewActivity != null) {
            try {
                JSONObject m = new JSONObject(message);
                String assetId = m.getString("assetId");

                int progress = Integer.valueOf(m.getInt("progress"));

                sendAssetEvent(assetId, progress, "assetDownloadProgressChanged");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps the message's bookId through findBookById to an ISBN and compares it with the current
     * book's ISBN. With no current book the answer is false. If parsing fails, bookId stays "" and
     * the comparison is against the empty string.
     */
    private Boolean isCurrentBookAsset(String message) {

        Book b = libraryProxy.getCurrentBook();

        Boolean ifPreviewAvailability = false;

        if (b == null) {
            return false;
        } else {
            String bookId = "";

            try {
                JSONObject m = new JSONObject(message);

                bookId = m.getString("bookId");

                bookId = libraryProxy.findBookById(bookId).getIsbn();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (bookId.equals(b.getIsbn())) {
                ifPreviewAvailability = true;
                return ifPreviewAvailability;
            }
        }

        return ifPreviewAvailability;
    }

    /**
     * Payload types differ by event: JSONObject for the shelf and search events, String for
     * USER_IMAGE_DOWNLOADED, Integer for HANDLE_ERROR_CODES, and any object whose toString is JSON
     * for the asset events.
     */
    @Override
    public void a(org.a.a.a.b.e event) {

        String eventName = event.a();

        if (eventName.equals("BOOKSHELF_DATA_FETCHED")) {

            JSONObject shelfJson = (JSONObject) event.b();

            handleBookshelfData(shelfJson);

            // After the shelf is rendered, showEmptyState may reopen a book whose id was saved in
            // preferences.
            showEmptyState();

        } else if (eventName.equals("UPDATED_BOOKSHELF")) {
            JSONObject shelfJson = (JSONObject) event.b();
            activity.updateBookshelf(shelfJson, false);
        } else if (eventName.equals("DOWNLOAD_URL_NOT_FOUND")) {
            showMessage(activity.getString(R.string.DOWNLOAD_URL_NOT_AVAILABLE));
        } else if (eventName.equals("DOWNLOAD_FAILED")) {
            showMessage(activity.getString(R.string.DOWNLOADING_FAILED));
        } else if (eventName.equals("USER_IMAGE_DOWNLOADED")) {
            if (popupMenu != null) {
                popupMenu.showMessage((String) event.b());
            }
            activity.showSortOptions();
        } else if (eventName.equals("assetDownloadProgressChanged")) {
            if (event.b() != null) {
                updateAssetProgress(event.b().toString());
            }
        } else if (eventName.equals("assetDownloadStatusChanged")) {
            if (event.b() != null) {
                updateAssetStatus(event.b().toString());
            }
        } else if (eventName.equals("CLEAR_LIBRARY_CONTENT")) {
            // The shelf is redrawn only while search is collapsed, so visible search results are
            // not replaced. The message is shown either way.
            libraryProxy.clearCache();
            if (!activity.isSearchExpanded()) {
                handleBookshelfData(libraryProxy.getShelfJson());
            }

            showMessage(activity.getString(R.string.NO_BOOKS_SUBSCRIBED));

        } else if (eventName.equals("checkNetworkStatusForBookshelfUpdate")) {
            refresh();
        } else if (eventName.equals("bookshelfSearchActionPerformed")) {
            JSONObject searchResult = (JSONObject) event.b();
            activity.updateBookshelf(searchResult, true);

        } else if (eventName.equals("HANDLE_ERROR_CODES")) {
            showErrorCode((Integer) event.b());
        } else if (eventName.equals("LOGIN_STATE_FETCHED")) {
            notifyDataChanged();
        } else if (eventName.equals("bookshelfUpdateFailed")) {
            // Reapplies the saved sort type through setCurrentBookId; a null or empty saved value
            // is skipped.
            String sortType = AppUtils.getInstance().getSortType(activity);
            if (sortType != null && !sortType.equals(""))
                setCurrentBookId(sortType);
        } else if (eventName.equals("TOC_DATA_FETCHED")) {
            // Completes the request started in showBookMenu, which stored pendingBookKey before
            // fetching.
            openTableOfContents();
        } else if (eventName.equals("removeSwipeRefreshListener")) {
            activity.refreshCurrentTab();
        }

    }


    /**
     * Teardown for this screen. It runs the superclass first, then detaches library observers,
     * stops the downloader's timer and observer, and sends INITIALIZE_BOOKSHELF through facade.d.
     * ANALYTICS_PROXY is passed to facade.g only when facade.h returns true for it, while
     * LIBRARY_PROXY and DOWNLOAD_PROXY are passed unconditionally. The FileDownloader singleton is
     * reset only if one exists.
     */
    @Override
    public void g() {
        super.g();
        org.a.a.a.c.b.a_2 facade = S();

        libraryProxy.unregisterObservers();

        if (facade.h("ANALYTICS_PROXY")) {

            facade.g("ANALYTICS_PROXY");

        }

        facade.g("LIBRARY_PROXY");
        downloadProxy.stopTimer();
        downloadProxy.unregisterObserver();

        facade.d("INITIALIZE_BOOKSHELF");

        facade.g("DOWNLOAD_PROXY");

        if (FileDownloader.getInstance() != null)
            FileDownloader.getInstance().reset();
    }


    /**
     * Reads the top activity of the front task through getRunningTasks(1). The book is opened
     * unless that activity's short class name equals ReaderActivity's class name.
     */
    @Override
    public void loadBooks(JSONObject _libraryJson) {
        ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;

        if (!taskInfo.get(0).topActivity.getShortClassName().equals(ReaderActivity.class.getName())) {
            openBook(_libraryJson);
        }

    }

    /**
     * Chooses the URL by value. extendMembership and borrowLibraryBook build a portal address from
     * a string resource only when useGradleEnvironment is true. "url" passes source through
     * unchanged. Any other value leaves the URL empty, and openUrl ignores an empty URL.
     */
    @Override
    public void setBookProperty(String value, String source) {

        String url = "";


        if (value.equals("extendMembership")) {

            if (useGradleEnvironment) {

                url = "https://www.reader-portal.example/" + resources.getString(R.string.extendMembershipUrl);

            }

        } else if (value.equals("borrowLibraryBook")) {
            if (useGradleEnvironment) {

                url = "https://www.reader-portal.example/" + resources.getString(R.string.borrowBooksUrl);

            }
        } else if (value.equals("url")) {
            url = source;
        }

        openUrl(url);
    }

    /**
     * A null shelf is ignored. Otherwise the activity renders membership data first, and then the
     * downloader runs refresh, sync and load in that order.
     */
    private void handleBookshelfData(JSONObject shelfJson) {

        if (shelfJson != null) {
            activity.onMembershipLoaded(shelfJson);
            downloadProxy.refreshLibrary();
            downloadProxy.syncLibrary();
            downloadProxy.loadLibrary();
        }

    }

    /**
     * Returns "revokedBook", "expired", "outdated" or "". Book status 3 wins outright. Otherwise
     * "expired" is returned when a subscription whose type equals the current tab name has status
     * "expired", and that check comes before the update-type test. Example: tab "library" with an
     * expired library subscription and update type 2 gives "expired". bookId must resolve to a
     * book.
     */
    private String getBookStatus(String bookId) {
        String subscriptionType = activity.getCurrentTab();

        Book book = libraryProxy.findBookById(bookId);

        if (book.getBookStatus() != 3) {
            ArrayList<Subscription> subscriptions = book.getSubscriptions();

            for (int i = 0; i < subscriptions.size(); i++) {
                Subscription ent = subscriptions.get(i);

                if (ent.getType().equals(subscriptionType)) {
                    if (ent.getStatus().equals("expired")) {
                        return "expired";
                    }

                }
            }

            int updateOnType = book.getUpdateRequiredOnType();
            if (updateOnType == 1 || updateOnType == 2)
                return "outdated";
            else
                return "";

        } else {
            return "revokedBook";
        }
    }

    /**
     * The data-scheme flag decides whether the cached shelf is rendered immediately. Pending
     * settings open their book once and are then cleared so a later call does not reopen it. The
     * flag is reset only after it has been used.
     */
    @Override
    public void notifyDataChanged() {
        Boolean isDataScheme = activity.getLoadedFromDataScheme();

        refreshBookshelf(isDataScheme);

        registerWithApplicationMediator();

        JSONObject settings = libraryProxy.getSettings();

        if (settings != null) {
            openBook(settings);
            libraryProxy.setSettings(null);
        }

        if (isDataScheme) {
            activity.setLoadedFromDataScheme(false);
        }

    }


    /**
     * Any attached overview is finished first. A non-empty status sends the user to showBookMenu
     * and returns without starting the reader. Missing href or idref become "". If reading the key
     * throws, the reader still starts with request code 2 and whatever the bundle holds.
     */
    private void openBook(JSONObject eventObj) {

        if (overviewActivity != null) {
            overviewActivity.finish();
        }

        Intent i = new Intent(activity, ReaderActivity.class);

        Bundle bundle = new Bundle();

        try {

            String bookKey = eventObj.getString("key");

            if (!getBookStatus(bookKey).equals("")) {
                showBookMenu(bookKey);
                return;
            } else {

                libraryProxy.selectBook(bookKey);


                String href = "";
                String idref = "";


                if (eventObj.has("href"))
                    href = eventObj.getString("href");
                if (eventObj.has("idref"))
                    idref = eventObj.getString("idref");

                bundle.putString("key", bookKey);
                bundle.putString("href", href);
                bundle.putString("idref", idref);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtras(bundle);

        activity.startActivityForResult(i, 2);

    }

    /**
     * Posting through runOnUiThread lets background callbacks such as event handlers show
     * messages.
     */
    public void showMessage(String message) {
        activity.runOnUiThread(new ReloadRunnable(this, message));
    }

    @Override
    public void attachActivity(Activity activity) {
        overviewActivity = (ActivityOverview) activity;
    }

    @Override
    public void release() {
        overviewActivity = null;
    }

    /**
     * Lists the same fifteen event names that a(event) branches on; a name added to one list needs
     * a branch or entry in the other.
     */
    @Override
    public String[] f() {
        String[] eventsArray = {
                "BOOKSHELF_DATA_FETCHED",
                "UPDATED_BOOKSHELF",
                "DOWNLOAD_URL_NOT_FOUND",
                "DOWNLOAD_FAILED",
                "USER_IMAGE_DOWNLOADED",
                "assetDownloadProgressChanged",
                "assetDownloadStatusChanged",
                "CLEAR_LIBRARY_CONTENT",
                "checkNetworkStatusForBookshelfUpdate",
                "bookshelfSearchActionPerformed",
                "HANDLE_ERROR_CODES",
                "LOGIN_STATE_FETCHED",
                "TOC_DATA_FETCHED",
                "bookshelfUpdateFailed",
                "removeSwipeRefreshListener"

        };
        return eventsArray;
    }

    @Override
    public void clearSelection() {
        v("USER_LOGGED_OUT");
    }

    @Override
    public String getCurrentGroupId() {
        return userInfo.getImageUrl();
    }

    /**
     * false starts a download and true reloads the book. openBook(String) passes true for
     * update-required type 1 or 2.
     */
    @Override
    public void setBookFlag(String key, Boolean value) {

        if (!value)
            downloadProxy.startDownload(key);
        else
            libraryProxy.deleteBookData(key);
    }

    @Override
    public boolean isEditMode() {

        return libraryProxy.hasOrganizations();
    }

    /**
     * With no overview attached, the dialog appears on the bookshelf. With an overview attached,
     * it appears there only when the overview's book id equals the key, and otherwise nothing is
     * shown.
     */
    @Override
    public void selectGroup(String key) {
        if (overviewActivity == null) {

            confirmCancelDownload(key, activity);
        } else if (overviewActivity.getBookId().equals(key)) {
            confirmCancelDownload(key, overviewActivity);
        }
    }

    /**
     * 100 opens by key string, 101 asks to confirm cancelling, 102 parses the key as book JSON and
     * passes it to loadBooks, 104 requests all resources of the current book. Other codes are
     * ignored. A parse failure for 102 passes null on.
     */
    @Override
    public void sendAction(int action, String key) {
        switch (action) {
            case 100:
                openBook(key);
                break;
            case 101:
                selectGroup(key);
                break;
            case 102: {
                JSONObject bookObj;
                try {
                    bookObj = new JSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    bookObj = null;
                }
                loadBooks(bookObj);
                break;
            }
            case 104:
                libraryProxy.downloadBookResources(libraryProxy.getCurrentBook(), "all", true);
                break;
            default:
                break;
        }
    }

    /**
     * 7 resumes the asset only when a connection exists, 8 retries it, 9 removes it, and other
     * codes are ignored.
     */
    @Override
    public void sendRequest(int action, String asset) {
        switch (action) {
            case 7:
                downloadAssetIfOnline(asset);
                break;
            case 8:
                downloadProxy.retryAsset(asset);
                break;
            case 9:
                downloadProxy.removeAsset(asset);
                break;
            default:
                break;
        }
    }

    /**
     * The provider message is shown before the flag is computed from the book's update-required
     * type.
     */
    @Override
    public void openBook(String key) {
        showProviderMessage();

        int updateOnType = libraryProxy.findBookById(key).getUpdateRequiredOnType();

        setBookFlag(key, updateOnType == 1 || updateOnType == 2);
    }


    /**
     * Reopens a book whose id is stored under "id" in the "bookId" preferences, using its last
     * read location. A spineId of "0" clears both idref and href. Example:
     * {"spineId":"ch3","positionPercent":"42"} gives idref "ch3" and href "#pos_42".
     */
    @Override
    public void showEmptyState() {

        SharedPreferences prefs = activity.getSharedPreferences("bookId", Context.MODE_PRIVATE);

        String createdBookId = prefs.getString("id", "");

        if (createdBookId != null && !createdBookId.equals("")) {

            Book m = libraryProxy.findBookById(createdBookId);

            if (m != null) {
                String fullLocation = m.getLastReadLocation();
                if (fullLocation != null && !fullLocation.equals("")) {
                    try {
                        JSONObject location = new JSONObject(fullLocation);

                        String position = "";
                        String idref = location.getString("spineId");
                        if (!idref.equals("0")) {
                            String partial = location.getString("positionPercent");
                            position = "#pos_" + partial;
                        } else {
                            idref = "";
                        }


                        JSONObject bookObj = new JSONObject();

                        bookObj.put("key", createdBookId);
                        bookObj.put("href", position);
                        bookObj.put("idref", idref);

                        loadBooks(bookObj);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }


        // The stored id is cleared whether or not a book was opened, so a saved book is reopened
        // at most once. commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", "");
        editor.commit();

    }


    @Override
    public void showError(String equipId) {
        libraryProxy.loadCover(equipId);
    }

    /**
     * The dialog needs a host activity, so nothing is shown before a(String, Object) has run.
     */
    @Override
    public void showDownloadDialog(final String key) {
        if (activity != null) {
            confirmDeleteBook(key, activity);
        }
    }

    /**
     * Maps the tab source names to localized labels; unknown names give "".
     */
    private String getSourceLabel(String value) {

        String message = "";

        if (value.equals("portal")) {
            message = activity.getString(R.string.bought);
        } else if (value.equals("library")) {
            message = activity.getString(R.string.borrowed);
        } else if (value.equals("organization")) {
            message = activity.getString(R.string.assigned);
        }


        return message;
    }


    /**
     * Depends on a(String, Object) having set activity, because initMediators passes it on. Any
     * exception during setup is only logged, which can leave libraryProxy and the other references
     * null.
     */
    @Override
    public void a() {
        try {

            this.facade = S();

            initMediators();
        } catch (Exception ex) {
            Log.e("JSLogs", "Something went wrong in Bookshelf");
        }

    }


    /**
     * Org.json's put removes the key when the value is null, so items built with a null subtitle
     * carry only key and value. A failure is logged and the item is skipped.
     */
    private void addNavigationItem(String key, String value, String subtitle) {
        try {
            JSONObject navItem = new JSONObject();
            navItem.put("key", key);
            navItem.put("value", value);
            navItem.put("subtitle", subtitle);
            navigationItems.add(navItem);

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Items are added in a fixed order, each gated by its own resource flag. "Help" and "Help
     * Overlay" both use the help label. Only the language item has a subtitle. An exception stops
     * the later items from being added, but the bundle still returns those already added.
     */
    @Override
    public Bundle getSavedState() {


        Bundle bndl = new Bundle();
        navigationItems = new ArrayList();

        try {

            if (resources.getBoolean(R.bool.useNativeXAPIReportInBookshelf)) {

                addNavigationItem("report", activity.getString(R.string.REPORT_XAPI), null);

            }

            if (resources.getBoolean(R.bool.useNativeMyProfile)) {

                addNavigationItem("myProfile", activity.getString(R.string.MY_PROFILE), null);

            }

            if (resources.getBoolean(R.bool.useNativeAboutInBookshelf)) {

                addNavigationItem("aboutUs", activity.getString(R.string.ABOUT_US), null);

            }

            if (resources.getBoolean(R.bool.useNativeHelpInBookshelf)) {

                addNavigationItem("Help", activity.getString(R.string.help), null);

            }

            if (resources.getBoolean(R.bool.useNativeHelpInReader)) {

                addNavigationItem("Help Overlay", activity.getString(R.string.help), null);

            }


            if (resources.getBoolean(R.bool.useLanguageOptionInBookshelf)) {

                addNavigationItem("language", activity.getString(R.string.LANGUAGE), getLanguageLabel());

            }

            if (resources.getBoolean(R.bool.useNativeSupportInBookshelf)) {

                addNavigationItem("Support", activity.getString(R.string.SUPPORT), null);

            }

            if (resources.getBoolean(R.bool.useNativeLogoutOption)) {

                addNavigationItem("Logout", activity.getString(R.string.LOGOUT), null);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        bndl.putSerializable("navigationList", navigationItems);


        return bndl;
    }

    /**
     * Only a saved language of "vi" yields the Vietnamese label; any other value yields English.
     */
    private String getLanguageLabel() {
        String value = activity.getString(R.string.ENGLISH);

        if (languageHelper.getSavedLanguage(activity).equals("vi")) {
            value = activity.getString(R.string.VIETNAMESE);
        }

        return value;
    }

    /**
     * A network type below 1 counts as offline and only the no-internet message is shown.
     */
    private void downloadAssetIfOnline(String id) {
        if (NetworkUtil.getNetworkType(activity) < 1) {
            showMessage(activity.getString(R.string.INTERNET_NOT_AVAILABLE));
        } else {
            showProviderMessage();
            downloadProxy.resumeAsset(id);
        }
    }

    /**
     * Same connectivity gate as downloadAssetIfOnline, but the id is handed to stopAsset.
     */
    private void downloadBookIfOnline(String id) {
        if (NetworkUtil.getNetworkType(activity) < 1) {
            showMessage(activity.getString(R.string.INTERNET_NOT_AVAILABLE));
        } else {
            showProviderMessage();
            downloadProxy.stopAsset(id);
        }
    }

    private void showProviderMessage() {
        showMessage(activity.getResources().getString(R.string.INTERNET_SERVICE_PROVIDER));
    }

    /**
     * Appends the book's ISBN to the extendBook resource path. With useGradleEnvironment false,
     * the URL stays empty and nothing opens.
     */
    @Override
    public void setSortOrder(String key) {

        Book currentBook = libraryProxy.findBookById(key);

        String noOfDays = currentBook.getIsbn();

        String url = "";

        if (useGradleEnvironment)
            url = "https://www.reader-portal.example/" + resources.getString(R.string.extendBook) + noOfDays;


        setBookProperty("url", url);

    }

    /**
     * Only an exact match of the localized Vietnamese label selects "vi"; every other value falls
     * back to "en". refreshActionBar then redraws the texts in the chosen language.
     */
    @Override
    public void setGroupFilter(String value) {
        String language = "en";

        if (value.equals(activity.getString(R.string.VIETNAMESE)))
            language = "vi";

        languageHelper.setLanguage(activity, language);

        refreshActionBar();
    }

    /**
     * Redraws the language-dependent texts after a change: title, drawer items rebuilt through
     * getSavedState, three optional buttons that are updated only if present in the layout, and
     * the tab titles last.
     */
    public void refreshActionBar() {
        activity.getActionBar().setTitle(activity.getString(R.string.MY_LIBRARY));

        Bundle bundle = getSavedState();

        DrawerAdapter menuAdapter = activity.getMenuAdapter();
        menuAdapter.setItems((ArrayList) bundle.getSerializable("navigationList"));
        menuAdapter.notifyDataSetChanged();

        TextView cancelText = (TextView) activity.findViewById(R.id.txtCancel);
        if (cancelText != null) {
            cancelText.setText(R.string.CANCEL);
        }

        TextView extendMembershipText = (TextView) activity.findViewById(R.id.btnExtendMembership);
        if (extendMembershipText != null) {
            extendMembershipText.setText(R.string.extendMembership);
        }

        TextView sortByText = (TextView) activity.findViewById(R.id.btnSortBy);
        if (sortByText != null) {
            sortByText.setText(R.string.sortBy);
        }

        activity.hideFragmentOverlay();

        refreshTabTitles();
    }

    /**
     * Same pattern as setSortOrder, using the buyBook resource path followed by the ISBN.
     */
    @Override
    public void setSearchQuery(String key) {


        Book currentBook = libraryProxy.findBookById(key);

        String isbn = currentBook.getIsbn();

        String url = "";

        if (useGradleEnvironment)
            url = "https://www.reader-portal.example/" + resources.getString(R.string.buyBook) + isbn;


        setBookProperty("url", url);


    }

    /**
     * "startTime" and "lastRead" have dedicated sort calls. Any other key, such as "ascending" or
     * "descending", goes to sortGroupsBy as is.
     */
    @Override
    public void setCurrentBookId(String key) {

        if (key.equals("startTime"))
            libraryProxy.sortGroups();
        else if (key.equals("lastRead"))
            libraryProxy.sortGroupsReversed();
        else
            libraryProxy.sortGroupsBy(key);

        activity.showTabContent();
    }

    @Override
    public void scrollToTop() {
        libraryProxy.clearSearch();
    }

    /**
     * mode is used as the id of the anchor view. The popup offset is the action bar plus the
     * status bar minus 10. Example: 56 and 24 give 70. If the user JSON fails to parse, null is
     * passed on.
     */
    @Override
    public void setViewMode(int mode) {

        int actionBarHeight = activity.getActionBar().getHeight();

        int statusBarHeight = AppUtils.getInstance().getStatusBarHeight(activity);

        View actionBarView = activity.findViewById(mode);

        popupMenu = new BookshelfController(activity, actionBarView);

        popupMenu.setBookshelfView(this);

        JSONObject userJson = null;

        try {
            userJson = new JSONObject(userInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        popupMenu.setBookJson(userJson, (actionBarHeight + statusBarHeight) - 10);


    }

    @Override
    public TabHost getTabHost() {
        return activity.getTabHost();
    }

    /**
     * The current connectivity state decides what refreshOrSync does.
     */
    @Override
    public void refresh() {
        Boolean networkAvailable = com.taldatra.util.NetworkChangeReceiver.isConnected(activity.getApplicationContext());
        libraryProxy.refreshOrSync(networkAvailable);

    }


    /**
     * Maps a localized label back to a sort key, saves it and applies it to the shelf. Unmatched
     * labels keep "ascending". getSortLabel is the reverse mapping.
     */
    @Override
    public void showNotice(String value) {
        String key = "ascending";

        if (value.equals(activity.getString(R.string.sortAscending)))
            key = "ascending";
        else if (value.equals(activity.getString(R.string.sortDescending)))
            key = "descending";
        else if (value.equals(activity.getString(R.string.sortTime)))
            key = "startTime";
        else if (value.equals(activity.getString(R.string.sortLastRead)))
            key = "lastRead";


        languageHelper.saveSortType(activity, key);
        setCurrentBookId(key);

    }

    /**
     * If "asset" is missing, the empty object and "" are used and bookId is not read. Type 4 goes
     * through the connectivity check, 5 and 6 both store a preference, and other types do nothing.
     */
    @Override
    public void sendJsonEvent(int type, JSONObject data) {
        JSONObject assetObj = new JSONObject();

        String bookId = "";

        try {
            assetObj = data.getJSONObject("asset");
            bookId = data.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (type) {
            case 4:
                downloadBookIfOnline(assetObj.toString());
                break;
            case 5:
                downloadProxy.setPreference(assetObj.toString(), bookId);
                break;
            case 6:
                downloadProxy.setPreference(assetObj.toString(), bookId);
                break;

        }
    }

    @Override
    public void setTitle2(String key) {

        libraryProxy.loadSubscriptions(key);


    }

    /**
     * Opens the help URL from AppConstants in the in-app web view.
     */
    @Override
    public void closeView() {

        Intent i = new Intent(activity, WebviewActivity.class);
        i.putExtra("url", AppConstants.helpUrl);
        i.putExtra("title", activity.getString(R.string.HELP));
        activity.startActivity(i);
    }

    /**
     * Opens the default home URL titled as the report screen.
     */
    @Override
    public void startSync() {

        Intent i = new Intent(activity, WebviewActivity.class);
        i.putExtra("url", AppConstants.defaultHomeUrl);
        i.putExtra("title", activity.getString(R.string.REPORT_XAPI));
        activity.startActivity(i);
    }

    /**
     * A slot count of -1 is replaced by AppConstants.retryLimit. Borrowing opens only while the
     * library index is below the limit. Otherwise "[]" in the message becomes the quoted limit,
     * for example 5 gives '5'. The "library" membership must exist.
     */
    @Override
    public void stopSync() {
        Entitlement membership = getBookSnapshot("library");

        int maxLimit = membership.getSlots();
        if (maxLimit == -1) {
            maxLimit = AppConstants.retryLimit;
        }


        if (getViewMode() < maxLimit) {
            setBookProperty(
                    "borrowLibraryBook", "");
        } else {
            String message = resources.getString(R.string.maxLibrarySubscriptionExceeded);

            message = message.replace("[]", "'" + String.valueOf(maxLimit) + "'");

            showMessage(message);
        }
    }

    @Override
    public int getViewMode() {
        return libraryProxy.getLibraryIndex();
    }

    /**
     * The book must have a "library" subscription; its id and the key go to ReturnBookTask.
     */
    @Override
    public void openReader(String key) {

        Book book = libraryProxy.findBookById(key);

        Subscription appMem = book.findSubscription("library");

        String activationId = appMem.getId();

        new ReturnBookTask(this, key, activationId).execute();
    }

    /**
     * Passes the localized label of the saved sort type, with request code 6; an unrecognized
     * saved value gives an empty label.
     */
    @Override
    public void showAddBookDialog() {

        Intent i = new Intent(activity, SortByView.class);


        i.putExtra("sortData", getSortLabel(AppUtils.getInstance().getSortType(activity)));

        activity.startActivityForResult(i, 6);
    }


    @Override
    public void deleteBook(String key) {

        libraryProxy.removeBook(key);

    }

    /**
     * Unknown values give "".
     */
    public String getSortLabel(String value) {
        String key = "";

        if (value.equals("ascending"))
            key = activity.getString(R.string.sortAscending);
        else if (value.equals("descending"))
            key = activity.getString(R.string.sortDescending);
        else if (value.equals("startTime"))
            key = activity.getString(R.string.sortTime);
        else if (value.equals("lastRead"))
            key = activity.getString(R.string.sortLastRead);

        return key;
    }

    @Override
    public String getGroupName() {
        return libraryProxy.getSearchTerm();
    }

    @Override
    public Entitlement getBookSnapshot(String key) {
        return libraryProxy.findMembership(key);
    }

    @Override
    public void removeFromShelf(String key) {
        libraryProxy.search(key);
    }

    /**
     * Launches the language screen with the current localized label, with request code 5; only
     * "vi" maps to Vietnamese.
     */
    @Override
    public void reloadBooks() {

        String language = languageHelper.getSavedLanguage(activity);

        String label = activity.getString(R.string.ENGLISH);

        if (language.equals("vi"))
            label = activity.getString(R.string.VIETNAMESE);

        Intent i = new Intent(activity, LanguageSetting.class);
        i.putExtra("language", label);
        activity.startActivityForResult(i, 5);

    }

    /**
     * The overlay starts only when the useNativeHelpInReader flag is set and
     * AppUtils.isBookshelfHelpDisplayed returns true. Its grid extra is true when the bookshelf
     * view equals viewGridName.
     */
    @Override
    public void applySettings() {


        if (activity.getResources().getBoolean(R.bool.useNativeHelpInReader)) {

            if (AppUtils.isBookshelfHelpDisplayed(activity)) {
                activity.startActivity(new Intent(activity, UserInstructionOverlay.class)
                        .putExtra("bookshelf_overlay_key", true)
                        .putExtra(AppConstants.viewGridName, activity.bookshelfView.equals(AppConstants.viewGridName)

                        ));

            }
        }


    }

    /**
     * Ignored while an overview is attached. Otherwise the key is kept for openTableOfContents and
     * the contents are fetched, online or offline depending on connectivity.
     */
    @Override
    public void showBookMenu(String id) {
        if (overviewActivity == null) {
            pendingBookKey = id;

            Boolean isOnline = com.taldatra.util.NetworkChangeReceiver.isConnected(activity.getApplicationContext());

            libraryProxy.fetchTableOfContents(id, isOnline);

        }


    }

    /**
     * With enableCompactBrowser, the intent is bound explicitly to the stock browser activity.
     * With customUrl false, the data URI is set a second time to the same value.
     */
    private void openInBrowser(String url, Boolean customUrl, Boolean enableCompactBrowser) {
        final Intent intentHelp = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        if (!customUrl)
            intentHelp.setData(Uri.parse(url));

        if (enableCompactBrowser) {
            String packageName = "com.android.browser";
            String className = "com.android.browser.BrowserActivity";
            intentHelp.setClassName(packageName, className);
        }

        activity.startActivity(intentHelp);
    }

    /**
     * Maps numeric error codes to message strings; codes not listed show nothing.
     */
    private void showErrorCode(int code) {

        switch (code) {
            case 34:
                showMessage(activity.getString(R.string.invalid_book));
                break;
            case 33:
                showMessage(activity.getString(R.string.invalid_access_code));
                break;
            case 40:
                showMessage(activity.getString(R.string.accesscode_start_date_ahead_current_date));
                break;
            case 39:
                showMessage(activity.getString(R.string.accesscode_activation_deadline_expired));
                break;
            case 19:
                showMessage(activity.getString(R.string.accesscode_expired));
                break;
            case 21:
                showMessage(activity.getString(R.string.subscription_type_already_exists));
                break;
            case 20:
                showMessage(activity.getString(R.string.subscription_failed));
                break;
            case 29:
                showMessage(activity.getString(R.string.SERVER_ERROR));
                break;
            case 32:
                showMessage(activity.getString(R.string.UNKNOWN_EXCEPTION_FORGOT_PASSWORD));
                break;
            default:
                break;
        }
    }


    /**
     * An "isbn" in the user JSON overrides the argument. The activity's ISBN and the user JSON are
     * cleared before the empty check, so a pending request is consumed even when nothing opens. A
     * download status below 1 asks for a download first. Otherwise, a non-empty book status
     * becomes a localized message, and an empty one opens the reader at the start with request
     * code 2.
     */
    @Override
    public void showBookPreview(String isbn) {

        JSONObject switchJson = userProxy.getUserJson();

        if (switchJson != null && switchJson.has("isbn")) {
            try {
                isbn = switchJson.getString("isbn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activity.setIsbn("");
        userProxy.setUserJson(null);

        if (isbn == null || isbn.equals("")) {
            return;
        }

        Book bookEntry = libraryProxy.findBookByKey(isbn);

        if (bookEntry != null) {
            String bookId = bookEntry.getBookId();


            int bookStatus = bookEntry.getDownloadStatus();

            String msg = "";

            if (bookStatus < 1) {
                showMessage(activity.getString(R.string.downloadBook));

            } else {
                msg = getBookStatus(bookId);

                if (msg.equals("revokedBook")) {
                    msg = activity.getString(R.string.bookRevoked);
                } else if (msg.equals("expired")) {
                    msg = activity.getString(R.string.subscriptionExpired);
                } else if (msg.equals("outdated")) {
                    msg = activity.getString(R.string.versionOutdated);
                }


                if (msg.equals("")) {

                    Intent i = new Intent(activity, ReaderActivity.class);

                    Bundle bundle = new Bundle();

                    libraryProxy.selectBook(bookId);

                    String href = "";
                    String idref = "";

                    bundle.putString("key", bookId);
                    bundle.putString("href", href);
                    bundle.putString("idref", idref);

                    i.putExtras(bundle);

                    activity.startActivityForResult(i, 2);

                } else {
                    showMessage(msg);
                }
            }
        }
    }


    private void openUrl(String url) {

        if (!url.equals("") && url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
            url = "http://" + url;
        }


        // Any exception from the first launch triggers the second attempt with the explicit
        // browser class.
        if (!url.equals("")) {
            try {
                openInBrowser(url, false, false);

            } catch (Exception e) {
                // fall back to the stock browser
                openInBrowser(url, true, true);
            }
        }

    }

    /**
     * The activity parameter shadows the field, so the caller picks the dialog's host. "Yes" hands
     * the key to ConfirmDeleteListener.
     */
    private void confirmDeleteBook(final String key, Activity activity) {

        String msg = activity.getResources().getString(R.string.DELETE_BOOK_TITLE_MSG);

        new AlertDialog.Builder(activity).setMessage(msg).setTitle(activity.getResources().getString(R.string.DELETE_ANNOTATION_TITLE))
                .setPositiveButton(R.string.yes, new ConfirmDeleteListener(this, key))
                .setNegativeButton(R.string.no, new DismissDialogListener(this)).show();

    }


    /**
     * selectGroup passes either the bookshelf or the overview screen as host. "Yes" hands the key
     * to ConfirmReturnListener.
     */
    private void confirmCancelDownload(final String key, Activity activity) {

        String msg = activity.getResources().getString(R.string.CANCEL_DOWNLOADING);

        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(R.string.yes, new ConfirmReturnListener(this, key))
                .setNegativeButton(R.string.no, new CancelDialogListener(this)).show();

    }

}
