/*
 * Connects the reader screen, the JavaScript bridge inside its WebView, and shared proxies for the
 * library, downloads, search and analytics. a(String, Object) must run first, because it stores
 * the activity and storage paths that a() uses; a() then loads the current book, opens its
 * encrypted file and starts the media proxy, and attachWebView needs that book before it can
 * publish the bridge. Page data reported by JavaScript through setLayoutState becomes a list of
 * index-to-title entries that feeds the page slider and the title bar. onPageEntered turns slider
 * and go-to requests into jumpToPage calls. Download events are routed by name through
 * a(org.a.a.a.b.e), and the static AppState flags loggedIn, offlineMode and sessionToken are set
 * here and read by several methods.
 */
package com.tordenex.reader.mediator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.taldatra.util.NetworkChangeReceiver;
import com.taldatra.util.NetworkUtil;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.main.bookshelf.NavigationHistory;
import com.tordenex.main.bookshelf.SyncProxy;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.mediator.ApplicationMediator;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewMediator;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.ReaderController;
import com.tordenex.reader.annotation.highlight.HighlightColorPicker;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.bridge.ReaderMediator;
import com.tordenex.reader.navigation.GotoPageDialog;
import com.tordenex.reader.navigation.GotoPageListener;
import com.tordenex.reader.navigation.PageSliderController;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.search.mediator.SearchMediatorContract;
import com.tordenex.reader.search.mediator.SearchViewMediator;
import com.tordenex.reader.search.model.SearchController;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.reader.settings.SettingsDialog;
import com.tordenex.reader.settings.SettingsListener;
import com.tordenex.util.AppConstants;
import com.tordenex.util.AppSettings;
import com.tordenex.util.StoragePaths;
import com.tordenex.webview.WebviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import com.google.common.collect.Iterables;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * One object serves as the callback for the page slider, the go-to-page dialog, the JavaScript
 * bridge, the reader controller and the settings dialog, so every interface method below shares
 * the same fields.
 */
public class ReaderViewMediator extends org.a.a.a.c.c.a_2
    implements OverviewMediator, GotoPageListener, ReaderMediator, ReaderController,
               SettingsListener {

    /**
     * Set by attachActivity and cleared by release, onStop and g(); it is null-checked before each
     * use because those calls can come at any time.
     */
    private ActivityOverview overviewActivity;
    /**
     * Cast from the context given to a(String, Object); nearly every UI action goes through it,
     * and g() sets it to null.
     */
    ReaderActivity readerActivity;
    private StoragePaths pathProvider;
    private DataManager appConfig;

    private Book book;
    /**
     * Opened by checkLicense with the decoded key; it becomes the file store of the media proxy
     * and is what getSettings returns.
     */
    private EncryptedFileReader pageNavigator;
    /**
     * MediaProxy singleton whose base URL is the source of localhostPath, the "/ajax" URL and the
     * widget launch paths.
     */
    private MediaProxy enrichmentManager;

    private org.a.a.a.c.b.a_2 facade;
    private BookshelfManager libraryProxy;
    private BookDownloader downloadProxy;
    private JsBridge webViewInterface;
    private SyncProxy analyticsProxy;

    private SettingsDialog selectionPopup;
    private HighlightColorPicker annotationMenu;
    /**
     * Taken from ApplicationMediator in goBack; showAnnotationPopup pushes to it, onBackPressed
     * pops from it and goForward clears it.
     */
    private NavigationHistory navigationHistory;

    /**
     * True while the SettingsDialog opened by onResume is on screen; onDestroy uses it to choose
     * between dismissing that dialog and forwarding a back press to JavaScript.
     */
    private Boolean overlayShowing = false;

    /**
     * Text stored by setSelectedText and returned by getTitle.
     */
    private String selectedText = "";
    /**
     * Cached media base URL, filled lazily by getBookRootUrl; an empty value means it has not been
     * fetched yet.
     */
    private String localhostPath = "";

    PageSliderController pageSeekBar;

    TextView pagesCountView;

    private String pageStyle = "";

    /**
     * Number of pages from the last setLayoutState call; navigateToPage ignores any page number
     * above it.
     */
    int pageCount;

    /**
     * Original-case page label found by findPageIndex, which onPageEntered sends back to
     * JavaScript in place of the typed text.
     */
    private String currentPageNum = "";
    /**
     * Resource flag read in a(String, Object); reload uses it to pick the native FeedsActivity
     * over the JavaScript feeds, and isNightMode returns it.
     */
    private Boolean useNativeFeeds;

    private GotoPageDialog gotoPageDialog;
    /**
     * Each element is a one-entry HashMap from a position string to a chapter title, for example
     * {"0":"Intro"}, {"1":"Intro"}; setLayoutState rebuilds it, and getPageLink reads the entry at
     * a position by that position's key.
     */
    private ArrayList pageEntries = new ArrayList();
    /**
     * Next key handed out by addPageEntry; mapSpinePages resets it to 0 so keys begin at "0".
     */
    private Integer pageIndex;
    /**
     * Enrichment most recently found by notifyAssetState; onAssetStatus reads its file size right
     * after that call.
     */
    private ContentItem assetDownloader;
    /**
     * Maps each lower-cased page label to its link, so a label typed as "IV" still finds the entry
     * stored for "iv".
     */
    private HashMap pageLinks;
    /**
     * Last chapter title that buildPageMap matched; a page whose link matches no TOC entry takes
     * this title.
     */
    private String lastChapterUrl = "";
    /**
     * The raw page array from JavaScript, indexed by findPageIndex and by the slider path of
     * onPageEntered.
     */
    JSONArray spineItems;

    public ReaderViewMediator(Activity activity) {
        super("ReaderViewMediator", activity);
    }

    private String stripFilePrefix(String url) {
        String path = "file://";
        if (url.startsWith(path)) {
            url = url.substring(path.length(), url.length());
        }
        return url;
    }

    /**
     * Only the extension of the last path segment matters: "/x/report.pdf" gives "pdf", which the
     * platform MimeTypeMap maps to "application/pdf". An unknown extension gives null, and
     * openFile checks for that.
     */
    private String getMimeType(String fileUrl) {
        String type = "";
        File file = new File(fileUrl);

        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Parses initData as a JSON object, adds a fixed config object with a "url" key under
     * AppConstants.configKey, and returns the result serialized. Input that is not a JSON object,
     * such as an empty string, makes the method return null.
     */
    private String addServiceUrl(String externalData)
    {
        String output = null;
        try {
            JSONObject data = new JSONObject(externalData);

            JSONObject config = new JSONObject("{\"url\":\"http://reader-service.example/ops\"}");
            data.put(AppConstants.configKey, config);
            output = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Looks through top-level TOC chapters only, for the first one whose spines list contains the
     * file name, and returns {title, id}. When no chapter matches, both elements are null.
     */
    private String[] findSpineLabels(String filename) {
        ArrayList books = book.getTocEntries();
        String[] result;

        result = new String[2];
        for (int i = 0; i < books.size(); i++) {
            Chapter tocEntry = (Chapter) books.get(i);
            String[] spines = tocEntry.getSpines();
            for (int j = 0; j < spines.length; j++) {
                String spine = spines[j];
                if (spine.equals(filename)) {
                    result[0] = tocEntry.getTitle();
                    result[1] = tocEntry.getId();
                    return result;
                }
            }

        }
        return result;
    }

    /**
     * Gives this mediator to the ApplicationMediator as its overview mediator, so calls from that
     * side reach this instance.
     */
    private void registerWithApplication() {
        ApplicationMediator mainMediator =
            (ApplicationMediator) facade.j("ApplicationMediator");
        mainMediator.setOverviewMediator(this);
    }

    /**
     * Shows the search mediator fetched by name when the facade reports one; otherwise builds a
     * new SearchViewMediator on the reader activity and hands it to the facade.
     */
    private void showSearchView() {
        if (facade.i("SearchViewMediator")) {
            SearchMediatorContract searchMediator =
                (SearchMediatorContract) facade.j("SearchViewMediator");
            searchMediator.show();
        } else {
            SearchViewMediator fragmentMediator =
                new SearchViewMediator(readerActivity);
            facade.a(fragmentMediator);
        }
    }

    /**
     * Must run after checkLicense, because the opened pageNavigator becomes the proxy's file
     * store. The base directory is the package document path of the book.
     */
    private void initEnrichment() {
        MediaProxy.init(readerActivity);
        enrichmentManager = MediaProxy.getInstance();

        enrichmentManager.setFileStore(pageNavigator);
        enrichmentManager.setBaseDir(book.getPackageDocPath());
        // Only when the showSecuredEnrichment resource is true does the proxy get a second reader,
        // with the book's encryption key as its zip base path.
        if (readerActivity.getResources().getBoolean(R.bool.showSecuredEnrichment)) {
            enrichmentManager.setZipStore(new EncryptedFileReader());
            enrichmentManager.setZipBasePath(book.getEncryptionKey());
        }
    }

    /**
     * Finds the EPUB by ISBN and opens it with a key decoded from the book's encryption key. When
     * the book has no key, an empty key is passed to open.
     */
    private void checkLicense() {
        pageNavigator = new EncryptedFileReader();
        String filePath = pathProvider.getEpubPath(book.getIsbn());
        String licenseValue = book.getEncryptionKey();
        String deviceKey = "";
        if (licenseValue != null && !licenseValue.equals("")) {
            deviceKey = AppUtils.xorDecode(licenseValue, AppConstants.keyBytes);
        }

        pageNavigator.open(filePath, deviceKey);
        // The reader closes when the book file cannot be opened with this key.
        if (!pageNavigator.isOpen()) {
            readerActivity.finish();
        }
    }

    /**
     * The orientation key is applied on its own first; a JSONException there is logged, and the
     * full settings are still passed to the bridge afterwards.
     */
    final void applyInitialSettings() {
        JSONObject preferences = libraryProxy.getSettingsJson();

        // Setting orientation from preferences.
        if (preferences != null) {
            try {
                if (preferences.has("orientation")) {
                    Integer orientation = preferences.getInt("orientation");
                    readerActivity.setOrientation(orientation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no stored settings the bridge still receives a call, with an empty string.
        String str = preferences == null? "" : preferences.toString();
        webViewInterface.applySettings(str);
    }

    /**
     * Scrolling is turned off only when both flags are false. For example, a fixed-layout book
     * (offlineMode true) or a book with a JSON page list (loggedIn true) scrolls, while a
     * reflowable book with only spine ids does not.
     */
    private void updateScrollMode() {
        Boolean isScrolling = true;
        if (!AppState.offlineMode && !AppState.loggedIn) {
            isScrolling = false;
        }
        readerActivity.setScrollEnabled(isScrolling);
    }

    /**
     * Serializes the current user for the bridge; the platform field is set to "android" only when
     * the isToSendXapiRequest resource is true.
     */
    private String buildUserInfo() {
        UserProxy userManager = (UserProxy)S().k("USER_PROXY");
        User user = userManager.getUser();
        if (readerActivity.getResources().getBoolean(R.bool.isToSendXapiRequest)==true)
            user.setPlatform("android");
        return user.toJson();
    }

    /**
     * Returns whether pageNum belongs to this chapter or one of its topics, and on a match appends
     * exactly one page entry with that chapter's or topic's title. Chapter spines may be JSON
     * objects with a "spineId" or plain ids, while topic spines are compared as raw strings.
     */
    private Boolean matchPageInBook(Chapter tocEntry, String pageNum) {
        String spineId = "";
        Boolean pageFound = false;
        String[] spines = tocEntry.getSpines();
        for (int i = 0; i < spines.length; i++) {
            try {
                // A spine that parses as JSON is matched by its spineId field; one that does not
                // parse is matched as the whole string.
                JSONObject item = new JSONObject(spines[i]);
                spineId = item.getString("spineId");
            } catch (JSONException e) {
                spineId = spines[i];
            }
            if (pageNum.equals(spineId)) {
                pageFound = true;
                addPageEntry(tocEntry.getTitle());
                break;
            }
        }
        // Topics are searched only when no spine of the chapter itself matched, so a chapter title
        // takes precedence over a topic title.
        if (pageFound == false) {
            ArrayList subTocList = tocEntry.getTopics();
            for (int k = 0; k < subTocList.size(); k++) {
                Topic subTocEntry = new Topic(Objects.requireNonNull(tocEntry));
                subTocEntry = (Topic) subTocList.get(k);

                String[] subSpines = subTocEntry.getSpines();
                // Topics without spines are skipped.
                if (subSpines != null) {
                    for (int j = 0; j < subSpines.length; j++) {
                        if (pageNum.equals(subSpines[j])) {
                            pageFound = true;
                            addPageEntry(subTocEntry.getTitle());
                            break;
                        }
                    }
                }
                if (pageFound) {
                    break;
                }
            }
        }
        return pageFound;
    }

    /**
     * Forwarded only while an overview activity is attached.
     */
    private void updateOverviewProgress(int total, int downloaded) {
        if (overviewActivity != null) {
            overviewActivity.setFragmentProgress(total, downloaded);
        }
    }

    /**
     * Posts the update to the UI thread, so the view change runs there whatever thread the caller
     * is on.
     */
    private void showCurrentPage(Integer pageNum) {
        readerActivity.runOnUiThread(new PageChangeUpdater(this, pageNum));
    }

    /**
     * Looks up the enrichment in the book held by libraryProxy, not in the field, keeps it in
     * assetDownloader for onAssetStatus, and broadcasts the event name and value to it.
     */
    private void notifyAssetState(String id, int value, String message) {
        Book book = libraryProxy.getCurrentBook();
        assetDownloader = null;
        assetDownloader = book.findEnrichment(id);
        assetDownloader.broadcast(message, value);
    }

    /**
     * Builds an ACTION_VIEW intent for the URL; local files also get a MIME type from their
     * extension. isGoogleDoc pins the intent to the stock browser activity. If no activity can
     * handle the intent, startActivity throws to the caller, and openWebAsset depends on that to
     * try again with the browser pinned.
     */
    private void openExternalUrl(String url, Boolean isLocalFile, Boolean isGoogleDoc) {
        Intent intent;
        Uri targetUri;

        targetUri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, targetUri);
        if (!isLocalFile) {
            intent.setData(targetUri);
        } else {
            intent.setDataAndType(targetUri, getMimeType(url));
        }

        if (isGoogleDoc) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }

        readerActivity.startActivity(intent);
    }

    /**
     * For every page object, records label to link in pageLinks, drops the "#" fragment from the
     * link and looks up the matching TOC title, then appends {i: title}. Example:
     * [{"pageNum":"iv","link":"ch1.xhtml#p4"},{"pageNum":"1","link":"img.xhtml"}] with ch1.xhtml
     * titled "Intro" gives entries {"0":"Intro"} and {"1":"Intro"}. An item that fails to parse is
     * skipped, and the items after it keep their own index i.
     */
    private void buildPageMap(JSONArray items) {
        String page;
        String link;
        String pageNum;

        spineItems = items;
        pageLinks = new HashMap();
        int pageCount = items.length();
        for (int i = 0; i < pageCount; i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                link = item.getString("link");
                pageNum = item.getString("pageNum");
                pageLinks.put(pageNum.toLowerCase(), link);
                String[] splitLink = link.split("#");
                page = findSpineLink(splitLink[0]);
                // No TOC match: the page takes the previous chapter title so the slider still
                // shows a chapter; a match becomes the new fallback.
                if (page.equals("")) {
                    page = lastChapterUrl;
                } else {
                    lastChapterUrl = page;
                }
                HashMap pageSpine = new HashMap();
                pageSpine.put(String.valueOf(i), page);
                pageEntries.add(pageSpine);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the visibility change on the UI thread through a ToggleRunnable.
     */
    private void setBackButtonVisible(boolean visible) {
        Runnable mAction = new ToggleRunnable(this, visible);
        readerActivity.runOnUiThread(mAction);
    }

    /**
     * For each spine id, checks top-level chapters in order until matchPageInBook claims it.
     * Example: spines ["c1","c1b","x"], where c1 belongs to chapter A, c1b to A's topic T and x to
     * nothing, gives {"0":"A"}, {"1":"T"}, {"2":"T"}.
     */
    private void mapSpinePages(String[] spines) {
        ArrayList bookTocEntries = book.getTocEntries();
        Boolean pageFound = false;

        pageIndex = 0;
        for (int i = 0; i < spines.length; i++) {
            int tocIndex;
            for (tocIndex = 0; tocIndex < bookTocEntries.size(); tocIndex++) {
                Chapter tocEntry = (Chapter) bookTocEntries.get(tocIndex);
                pageFound = matchPageInBook(tocEntry, spines[i]);
                if (pageFound) {
                    break;
                }
            }

            // The inner loop ran to the end without a match, so an empty name is added, which
            // repeats the previous title.
            if (tocIndex == bookTocEntries.size()) {
                if (pageFound == false) {
                    addPageEntry("");
                }
            }
        }
    }

    /**
     * Must run after the page entries and pageCount are built, because the slider receives both
     * here. The page count label is shown only in offlineMode, and the slider is given the
     * opposite flag.
     */
    private void setupPageSeekBar() {
        boolean isPagesCountVisible = true;
        ViewGroup pageSeekPanel;

        isPagesCountVisible = AppState.offlineMode;

        pagesCountView = (TextView)readerActivity.findViewById(R.id.txtPagesCount);
        readerActivity.runOnUiThread(new PageLabelVisibilityUpdater(this));
        pageSeekPanel = (ViewGroup) readerActivity.findViewById(R.id.rl_seek_bar_pages);

        pageSeekBar = new PageSliderController(readerActivity,
                                                pageSeekPanel, !isPagesCountVisible);
        pageSeekBar.setCallback(this);
        pageSeekBar.setPageData(pageCount, pageEntries);
    }

    private void showProviderMessage() {
        String providerMessage =
            readerActivity.getResources().getString(R.string.INTERNET_SERVICE_PROVIDER);
        showMessage(providerMessage);
    }

    /**
     * Requires enrichmentManager, which initEnrichment creates during a().
     */
    private void fetchLocalhostPath() {
        localhostPath = enrichmentManager.getBaseUrl();
        Log.d("JSLog", "localhostpath:" + localhostPath);
    }

    /**
     * Returns the title stored at that position; a negative position or one past the end gives "".
     * Example: position 2 reads entry 2 and looks up its key "2".
     */
    private String getPageLink(Integer pageNum) {
        String pageLink = "";

        if (pageNum < 0) {
            pageLink = "";
        } else {
            String index = Integer.toString(pageNum);
            HashMap map = new HashMap();

            if (pageNum < pageEntries.size()) {
                map = (HashMap) pageEntries.get(pageNum);
                pageLink = (String) map.get(index);
            }
        }
        return pageLink;
    }

    /**
     * Accepts either {"pageNumber": "..."} or a bare number string; text that is not a number
     * counts as 0. The number is used as a zero-based position when noCallback or loggedIn is
     * true, and as one-based otherwise, so "5" with both false shows the title of entry 4. Only
     * the title bar changes here.
     */
    void navigateToPage(String pageData, Boolean noCallback) {
        String pageNum;
        int pageNumInt = 0;
        int maxPageIndex = pageCount;

        pageNum = pageData;
        try {
            JSONObject pageJSON = new JSONObject(pageData);
            // Input that is not JSON is used as the page number itself.
            pageNum = pageJSON.getString("pageNumber");
        } catch (JSONException e) {
        }

        try {
            pageNumInt = Integer.parseInt(pageNum);
        } catch (NumberFormatException e) {
        }
        // Only an upper bound is checked here; a negative result reaches getPageLink, which
        // returns "" for it.
        if (pageNumInt <= maxPageIndex) {
            if (noCallback || AppState.loggedIn) {
                pageNumInt = pageNumInt;
            } else {
                pageNumInt = pageNumInt - 1;
            }
            String pageLink = getPageLink(pageNumInt);
            readerActivity.setTitleText(pageLink);
        }
    }

    /**
     * Removes the media base URL from the launch URL. A URL that is still http(s) after that has
     * not been downloaded, so a message is shown; anything else is opened as a local file.
     * ActivityNotFoundException from openFile becomes the unsupported-application message.
     */
    private void openLaunchUrl(JSONObject enrichment) {
        String launchUrl;
        String localPath;

        try {
            launchUrl = enrichment.getString("launchUrl");
            localPath = localhostPath;
            launchUrl = launchUrl.replace(localPath, "");

            if (!isHttpUrl(launchUrl)) {
                openFile(launchUrl);
            } else {
                String message =
                    readerActivity.getResources().getString(R.string.ASSET_NOT_DOWNLOADED);
                showMessage(message);
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            String message =
                readerActivity.getResources().getString(R.string.NOT_SUPPORTED_APPLICATION);
            showMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Launches WebviewActivity at "<base>/android_asset/web/" plus widgetLaunchUrl, so
     * "quiz/index.html" becomes "<base>/android_asset/web/quiz/index.html". The whole bookmark
     * JSON goes along as hdlData, after "environment" is written into the caller's object.
     */
    private void openWidgetActivity(JSONObject bookmarkItem) {
        try {
            String launchUrl = "";
            if (bookmarkItem.has("widgetLaunchUrl")) {
                launchUrl = bookmarkItem.getString("widgetLaunchUrl");
            }
            bookmarkItem.put("environment", "ReaderMobile");
            // Reads the base URL straight from the MediaProxy singleton rather than the cached
            // localhostPath.
            String localhostPath = MediaProxy.getInstance().getBaseUrl();

            String launchPath = localhostPath + "/android_asset/web/" + launchUrl;

            Intent launchWebview = new Intent(readerActivity, WebviewActivity.class);
            launchWebview.putExtra("url", launchPath);

            launchWebview.putExtra("hdlData", bookmarkItem.toString());

            String title = "";
            if (bookmarkItem.has("title")) {
                title = bookmarkItem.getString("title");
            }
            launchWebview.putExtra("title", title);

            readerActivity.startActivity(launchWebview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addPageEntry(String pageName) {
        HashMap pageEntry = new HashMap();

        String unescapedName = StringEscapeUtils.unescapeJava(pageName);

        // An empty name repeats the title of the previous entry.
        if (pageName.equals("") && pageEntries.size() > 0) {
            HashMap previousEntry = (HashMap) pageEntries.get(pageEntries.size() - 1);
            // Each entry holds exactly one value, so the first value is the previous title.
            unescapedName = (String)Iterables.get(previousEntry.values(), 0);
        }

        pageEntry.put(String.valueOf(pageIndex++), unescapedName);
        if (!pageEntries.contains(pageEntry)) {
            pageEntries.add(pageEntry);
        }
    }

    /**
     * A true "fetchedFromServer" in the payload passes FETCH_SYNCED_DATA to v. A false value, a
     * missing key or bad JSON sends the book JSON, built with the root URL, to the bridge and
     * reloads the page.
     */
    private void onBookDetailsFetched(String payload) {
        Boolean fetchedFromServer = false;
        try {
            JSONObject response = new JSONObject(payload);
            fetchedFromServer = response.getBoolean("fetchedFromServer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (fetchedFromServer) {
            v("FETCH_SYNCED_DATA");
        } else {
            String params = getBookRootUrl();
            webViewInterface.setBookDetails(book.toJsonString(params));
            readerActivity.reloadPage();
        }
    }

    /**
     * Case-insensitive linear search over spineItems: "IV" matches "iv" at index 3, so it returns
     * 3 and stores "iv" in currentPageNum. No match returns 0, the same as the first page.
     */
    private int findPageIndex(String pageNum) {
        String lables;
        int index = 0;
        for (int i = 0; i < spineItems.length(); i++) {
            try {
                JSONObject chapter = spineItems.getJSONObject(i);
                lables = chapter.getString("pageNum");
                if (lables.toLowerCase().equals(pageNum.toLowerCase())) {
                    currentPageNum = lables;
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Posts a PageLabelUpdater for the label on the UI thread.
     */
    private void postPageChanged(String pageNum) {
        readerActivity.runOnUiThread(new PageLabelUpdater(this, pageNum));
    }

    /**
     * Deletes the book-detail file for that id; the boolean result of delete is not checked.
     */
    private void deleteBookFile(String isbn) {
        String path = pathProvider.getBookDetailPath(isbn);
        File file = new File(path);
        file.delete();
    }

    /**
     * Compares the file part of a link with each chapter URL and then each topic URL, both without
     * "#" fragments, and returns the first matching title. For example, "ch2.xhtml" matches a
     * chapter URL of "ch2.xhtml#top". No match gives "".
     */
    private String findSpineLink(String chapter) {
        String output = "";
        ArrayList bookTocList = book.getTocEntries();
        for (int i = 0; i < bookTocList.size(); i++) {
            Chapter tocEntry = (Chapter) bookTocList.get(i);
            String tocEntryUrl = tocEntry.getUrl();
            String[] params = tocEntryUrl.split("#");
            if (chapter.equals(params[0])) {
                output = tocEntry.getTitle();
                return output;
            } else {
                ArrayList chapterTopics = tocEntry.getTopics();
                int subTocSize = tocEntry.getTopics().size();
                for (int j = 0; j < subTocSize; j++) {
                    Topic topic = new Topic(Objects.requireNonNull(tocEntry));
                    topic = (Topic) chapterTopics.get(j);
                    String topicUrl = topic.getUrl();
                    params = topicUrl.split("#");
                    if (params[0].equals(chapter)) {
                        return topic.getTitle();
                    }
                }
            }
        }
        return output;
    }

    /**
     * A network type below 1 counts as offline and only shows a message; with a connection, the
     * provider notice is shown and the asset JSON goes to stopAsset.
     */
    private void startAssetDownload(String enrichmentItem) {
        if (NetworkUtil.getNetworkType(readerActivity) < 1) {
            String message = readerActivity.getString(R.string.INTERNET_NOT_AVAILABLE);
            showMessage(message);
        } else {
            showProviderMessage();
            downloadProxy.stopAsset(enrichmentItem);
        }
    }

    /**
     * Same connection rule as the download request; with a connection, the asset JSON goes to
     * resumeAsset.
     */
    private void startAssetUpdate(String enrichment) {
        if (NetworkUtil.getNetworkType(readerActivity) < 1) {
            String message = readerActivity.getString(R.string.INTERNET_NOT_AVAILABLE);
            showMessage(message);
        } else {
            showProviderMessage();
            downloadProxy.resumeAsset(enrichment);
        }
    }

    /**
     * True only when the payload's "bookId" equals the open book's id; a missing key leaves the id
     * as "".
     */
    private Boolean isCurrentBook(String payload) {
        String bookId = "";
        try {
            JSONObject item = new JSONObject(payload);
            bookId = item.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bookId.equals(book.getBookId())) {
            return true;
        }
        return false;
    }

    private boolean isHttpUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * Answers from the search proxy's index state; hasSearchDB in getNotes comes from the book
     * instead.
     */
    public Boolean isSearchDbValid() {
        SearchController proxy = (SearchController)facade.k("SEARCH_PROXY");
        return proxy.isSearchIndexReady();
    }

    @Override
    public void hideAnnotationMenu() {
        readerActivity.applyImmersiveMode();
    }

    @Override
    public void toggleToolbar() {
        VersionGuard v = VersionGuard.getInstance();
        v.check();
    }

    /**
     * Null until a() sets libraryProxy and again after g() clears it.
     */
    @Override
    public JSONObject getPreferences() {
        return (libraryProxy != null)? libraryProxy.getSettingsJson(): null;
    }

    /**
     * Sets result code 2 with action "userLoggedOut" before posting the shutdown task, so the
     * result is already in place when that task runs.
     */
    @Override
    public void closeBook() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("action", "userLoggedOut");
        readerActivity.setResult(2, returnIntent);
        openSettings();
    }

    /**
     * Posts a ShutdownTask on the UI thread.
     */
    @Override
    public void openSettings() {
        Runnable mainShutdown = new ShutdownTask(this);
        readerActivity.runOnUiThread(mainShutdown);
    }

    @Override
    public Boolean isNightMode() {
        return useNativeFeeds;
    }

    /**
     * Example: search DB status 0 with a ready index gives
     * {"hasSearchDB":false,"isSearchDBValid":true}; only status 1 counts as having the DB.
     */
    @Override
    public String getNotes() {
        boolean searchDbReady = false;
        int dbStatus = book.getSearchDbStatus();
        if (dbStatus == 1) {
            searchDbReady = true;
        }

        JSONObject ajaxResponse = new JSONObject();
        try {
            ajaxResponse.put("hasSearchDB", searchDbReady);
            ajaxResponse.put("isSearchDBValid", isSearchDbValid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ajaxResponse.toString();
    }

    @Override
    public String getBookmarks() {
        return AppSettings.getInstance().getValue();
    }

    /**
     * Keeps fetching until the proxy gives a non-empty URL, then returns the cached value.
     */
    @Override
    public String getBookRootUrl() {
        if (localhostPath.equals("")) {
            fetchLocalhostPath();
        }
        return localhostPath;
    }

    /**
     * Gives JavaScript the AJAX endpoint as the media base URL plus "/ajax", along with the
     * ApiUrls.debugEnabled flag under "useDotNetService".
     */
    @Override
    public String getCurrentPage() {
        JSONObject javascript = new JSONObject();
        try {
            String urlString = enrichmentManager.getBaseUrl() + "/ajax";
            javascript.put("url", urlString);
            javascript.put("useDotNetService", ApiUrls.debugEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return javascript.toString();
    }

    /**
     * Sends only the language part of the default locale, so fr_FR gives
     * {"myAppLocaleCookie":"fr"}; an empty language falls back to "en".
     */
    @Override
    public String getPageLayout() {
        JSONObject javascript = new JSONObject();
        String defaultLocale = Locale.getDefault().getLanguage();
        if (defaultLocale.equals("")) {
            defaultLocale = "en";
        }
        try {
            javascript.put("myAppLocaleCookie", defaultLocale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return javascript.toString();
    }

    /**
     * Wraps the webReaderUrl string resource as {"url": ...}.
     */
    @Override
    public String getTheme() {
        JSONObject javascript = new JSONObject();
        try {
            javascript.put("url", readerActivity.getString(R.string.webReaderUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return javascript.toString();
    }

    /**
     * Same offline rule as the asset requests: a network type below 1 means false.
     */
    @Override
    public Boolean isConnected() {
        if (NetworkUtil.getNetworkType(readerActivity) < 1) {
            return false;
        }
        return true;
    }

    @Override
    public Boolean isLocked() {
        return AppUtils.isTablet(readerActivity);
    }

    /**
     * Drops the dialog and clears the flag, so a later onDestroy forwards the back press to
     * JavaScript instead.
     */
    @Override
    public void onSettingsClosed() {
        selectionPopup = null;
        overlayShowing = false;
    }

    /**
     * The order matters: facade is needed for the proxies, the book must be loaded before
     * checkLicense reads its ISBN and key, and checkLicense must come before initEnrichment. Any
     * exception in these steps is logged and finishes the activity.
     */
    @Override
    public void a() {
        try {
            facade = S();
            registerWithApplication();
            DataManager.createInstance2((Context) readerActivity);
            appConfig = DataManager.getInstance();

            libraryProxy = (BookshelfManager)facade.k("LIBRARY_PROXY");
            downloadProxy = (BookDownloader)facade.k("DOWNLOAD_PROXY");

            libraryProxy.loadCurrentBook();
            book = libraryProxy.getCurrentBook();

            // The book id becomes the session token under which settings, reading locations and
            // history entries are saved later.
            AppState.sessionToken = book.getBookId();
            AppState.debugMode = book.isSampleBook();

            readerActivity.setTitleText(book.getTitle());

            checkLicense();

            libraryProxy.setBookDetailFlags(AppState.sessionToken, 1, 1);
            libraryProxy.setReadStatus(AppConstants.flagOn.intValue());

            Resources res = readerActivity.getResources();
            Boolean useNativeComponents = res.getBoolean(R.bool.useNativeComponents);
            // The web search view is set up only when native components are turned off in
            // resources.
            if (!useNativeComponents) {
                showSearchView();
            }

            // Reuses an analytics proxy already registered under "ANALYTICS_PROXY"; otherwise
            // creates one and registers it.
            if (facade.h("ANALYTICS_PROXY")) {
                analyticsProxy = (SyncProxy) facade.k("ANALYTICS_PROXY");
            } else {
                analyticsProxy = new SyncProxy("ANALYTICS_PROXY");
                facade.a(analyticsProxy);
            }
            analyticsProxy.setContext(readerActivity);
            initEnrichment();
            libraryProxy.setSearchTerm("");
        } catch (Exception e) {
            Log.e("JSLogs", "Something went wrong in Reader", e);
            readerActivity.finish();
        }
    }

    /**
     * Runs only when the isToSendXapiRequest resource is true and clearHistory has stored a
     * record. Key 1 tags the record "end_read_page", 2 tags it "start_read_page" with the current
     * time, and 3 tags it "end_reading_Session"; any other key sends the stored record unchanged.
     */
    @Override
    public void setPage(int key) {
        if(readerActivity.getResources().getBoolean(R.bool.isToSendXapiRequest)==true) {
            String currentPage = "";
            SharedPreferences prefs = readerActivity.getSharedPreferences("bookId", 0);
            currentPage = prefs.getString("xapi_data_id", null);
            if (currentPage != null) {
                try {
                    JSONObject pageChange = new JSONObject(currentPage);
                    switch (key) {
                        case 1:
                            pageChange.put("event", "end_read_page");
                            break;

                        case 2:
                            pageChange.put("event", "start_read_page");
                            pageChange.put("time", AppUtils.getCurrentDateString());
                            break;

                        case 3:
                            pageChange.put("event", "end_reading_Session");
                            break;
                    }
                    notifyJs("nativeXapiEventReceived", pageChange.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only key 103 is handled, by passing "DELETE_ITEM" and the message to b; other keys are
     * ignored.
     */
    @Override
    public void sendAction(int key, String message) {
        switch (key) {
            case 103:
                b("DELETE_ITEM", (Object) message);
                break;
        }
    }

    /**
     * If "asset" or "bookId" is missing, the fields not yet read stay as an empty object and "".
     * Event 4 takes the download path with its network check, events 5 and 6 both store the asset
     * as a preference for the book, and other events do nothing.
     */
    @Override
    public void sendJsonEvent(int event, JSONObject json) {
        JSONObject asset = new JSONObject();
        String book = "";

        try {
            asset = json.getJSONObject("asset");
            book = json.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
            book = "";
        }

        switch (event) {
            case 4:
                startAssetDownload(asset.toString());
                break;

            case 5:
                downloadProxy.setPreference(asset.toString(), book);
                break;

            case 6:
                downloadProxy.setPreference(asset.toString(), book);
                break;
        }
    }

    @Override
    public void attachActivity(Activity source) {
        overviewActivity = (ActivityOverview) source;
    }

    /**
     * Needs book and pathProvider, so it runs after a(). The bridge singleton is bound to this web
     * view and added under the JavaScript name "webViewInterface", and the book folder path ends
     * with "/".
     */
    @Override
    public void attachWebView(WebView webView) {
        JsBridge.createInstance(webView);
        webViewInterface = JsBridge.getInstance();
        webViewInterface.addMediator(this);

        String userInfo = buildUserInfo();
        webViewInterface.setUserInfo(userInfo);

        String sessionToken = book.getBookId();
        webViewInterface.setBookId(sessionToken);

        String path = book.getIsbn();
        path = pathProvider.getFilePath(path) + "/";
        webViewInterface.setBookFolderPath(path);

        webView.addJavascriptInterface(webViewInterface, "webViewInterface");
    }

    /**
     * Tells "nativeBarsStatus" observers {"isShowing": fullScreen}.
     */
    @Override
    public void handleFullscreenChange(Boolean fullScreen) {
        JSONObject visibility = new JSONObject();
        try {
            visibility.put("isShowing", fullScreen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webViewInterface.notifyJSObservers("nativeBarsStatus", visibility.toString());
    }

    /**
     * Stores the key in the inherited field e_3.
     */
    @Override
    public void a(String key) {
        this.e_3 = key;
    }

    /**
     * With a JSON page list (loggedIn), slider input is one-based: {"pageNumber":"3"} reads
     * spineItems[2], say {"pageNum":"iii","link":"front.xhtml#p3"}, and sends that label and link.
     * Typed labels are looked up case-insensitively in pageLinks; a label with no link only shows
     * a toast. Without a page list, the raw input goes to navigateToPage and then to the bridge.
     */
    @Override
    public void onPageEntered(String pageLink, Boolean fromSeekbar) {
        if (AppState.loggedIn) {
            JSONObject item = new JSONObject();
            try {
                if (fromSeekbar) {
                    item = new JSONObject(pageLink);
                    int index = Integer.valueOf(item.getString("pageNumber"));

                    JSONObject pageItemJSON = spineItems.getJSONObject(index - 1);

                    item.put("pageNumber", pageItemJSON.get("pageNum"));
                    item.put("link", pageItemJSON.get("link"));
                    navigateToPage(Integer.toString(index - 1), false);

                } else {
                    item = new JSONObject();
                    String currentPageNum = pageLink.toLowerCase();
                    String mappingLink = (String) pageLinks.get(currentPageNum);
                    if (mappingLink != null && !mappingLink.equals("")) {
                        int indexOfPage = findPageIndex(pageLink);
                        pageSeekBar.setCurrentPage(indexOfPage);
                        item.put("pageNumber", this.currentPageNum);
                        item.put("link", mappingLink);
                        item.put("noCallBAck", true);
                        // Typed labels that resolve are treated like slider moves, so the label
                        // update below is posted for them too.
                        fromSeekbar = true;
                        navigateToPage(Integer.toString(indexOfPage), false);
                    } else {
                        Context context = readerActivity;
                        String pageInvalid = context.getResources().getString(R.string.pageDoesNotExist);
                        Toast.makeText(context, pageInvalid, Toast.LENGTH_SHORT).show();
                    }
                }
                pageLink = item.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For spine-only books, navigateToPage applies its one-based rule to the raw input.
        if (!AppState.loggedIn) {
            navigateToPage(pageLink, false);
        }
        webViewInterface.jumpToPage(pageLink);
        if (fromSeekbar) {
            try {
                JSONObject item = new JSONObject(pageLink);
                String pageNum = item.getString("pageNumber");
                postPageChanged(pageNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each navigation releases the go-to dialog created by showNavigation.
        if (gotoPageDialog != null) {
            gotoPageDialog = null;
        }
    }

    /**
     * Stores the activity and the storage paths that a() and attachWebView need, and reads the
     * native-feeds flag once.
     */
    @Override
    public void a(String name, Object context) {
        super.a(name, context);
        readerActivity = (ReaderActivity) context;

        pathProvider = StoragePaths.getInstance();
        useNativeFeeds = readerActivity.getResources().getBoolean(R.bool.useNativeFeeds);
    }

    @Override
    public void openLink(String spineId, String spineData) {
        webViewInterface.setSpineData(spineId, spineData);
    }

    @Override
    public void openResource(String format, JSONObject source) {
        if (format.equals("file://")) {
            openLaunchUrl(source);
        } else if (format.equals("html5")) {
            openWebAsset(source);
        }
    }

    /**
     * Branches on the event name and passes the event data's string form along, or "" when it has
     * none. The names here are the same six that f() returns.
     */
    @Override
    public void a(org.a.a.a.b.e eventObject) {
        String eventName = eventObject.a();
        String eventData = "";
        if (eventObject.b() != null) {
            eventData = eventObject.b().toString();
        }

        if (eventName.equals("BOOKDETAIL_FETCHED")) {
            // The book details are pushed first, then the detail file kept under the book id is
            // deleted.
            onBookDetailsFetched(eventData);
            deleteBookFile(book.getBookId());
        }
        else if(eventName.equals("SET_ANNOTATIONS_VISIBLE")) {
            libraryProxy.setSetting("showAnnotations", true);
        }
        else if (eventName.equals("syncUnsuccessful")) {
            webViewInterface.notifyJSObservers("syncUnsuccessful", null);
        }
        else if (eventName.equals("assetDownloadProgressChanged")) {
            onAssetProgress(eventData);
        }
        else if (eventName.equals("assetDownloadStatusChanged")) {
            onAssetStatus(eventData);
        } else if (eventName.equals("updateBookmarksTab")) {
            if (overviewActivity != null) {
                overviewActivity.disableBookmarksTab();
            }
        }
    }

    @Override
    public void handleAction(JSONObject action) {
        webViewInterface.notifyJSObservers("openEnrichmentFromNative", action.toString());
    }

    @Override
    public void showNext() {
        webViewInterface.swipeRight();
    }

    /**
     * Key 7 resumes after a network check, 8 retries, 9 removes; other keys are ignored.
     */
    @Override
    public void sendRequest(int key, String enrichment) {
        switch (key) {
            case 7:
                startAssetUpdate(enrichment);
                break;

            case 8:
                downloadProxy.retryAsset(enrichment);
                break;

            case 9:
                downloadProxy.removeAsset(enrichment);
                break;
        }
    }

    @Override
    public void setToolbarVisible(Boolean visible) {
        readerActivity.setBarsVisible(visible);
    }

    /**
     * Sends the element id to navigateToTopic with false as its flag.
     */
    @Override
    public void showToast(String elementId) {
        webViewInterface.navigateToTopic(elementId, false);
    }

    /**
     * Uses the analytics proxy that a() set up.
     */
    @Override
    public void trackEvent(String objectAction, String bookId) {
        analyticsProxy.saveAndSync(objectAction, bookId);
    }

    /**
     * Sends the inverse of "isSelectionOverlapped": an overlapped selection gives false, and a
     * missing key counts as false and so gives true.
     */
    @Override
    public void applyPreferences(JSONObject userPrefs) {
        Boolean overLappingHighlighted = false;

        try {
            overLappingHighlighted = userPrefs.getBoolean("isSelectionOverlapped");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        overLappingHighlighted = !overLappingHighlighted;
        readerActivity.onSelectionResult(overLappingHighlighted);
    }

    @Override
    public void showPrevious() {
        webViewInterface.swipeLeft();
    }

    @Override
    public void openBook(String bookmark) {
        webViewInterface.moveToBookmark(bookmark);
    }

    public void notifyJs(String name, String data) {
        webViewInterface.notifyJSObservers(name, data);
    }

    @Override
    public void updateSettings(JSONObject settings) {
        libraryProxy.saveSettings(AppState.sessionToken, settings);
    }

    @Override
    public void hideControls() {
        webViewInterface.renderBookmark();
    }

    @Override
    public void evaluateScript(String query) {
        webViewInterface.navigateFromSearch(query);
    }

    /**
     * When the weblink flag is present and false, the "url" opens in an outside viewer; when the
     * flag is true or absent, the whole object goes to the activity's openExternalLink.
     */
    @Override
    public void saveNote(JSONObject action) {
        try {
            if (action.has(AppConstants.isWeblinkKey)) {
                if(!action.getBoolean(AppConstants.isWeblinkKey)){
                    openExternalUrl(action.getString("url"), false, false);
                }else {
                    readerActivity.openExternalLink(action);
                }
            } else {
                readerActivity.openExternalLink(action);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the AJAX request straight to the library proxy and returns its reply.
     */
    @Override
    public String getStringValue(String ajaxData) {
        return libraryProxy.fetchAjaxResponse(ajaxData);
    }

    @Override
    public void showControls() {
        webViewInterface.removeSelection();
    }

    /**
     * Passes the search query to b under "searchTextInDB".
     */
    @Override
    public void setPageLayout(JSONObject searchQuery) {
        b("searchTextInDB", searchQuery);
    }

    @Override
    public void showMessage(String message) {
        readerActivity.showToast(message);
    }

    /**
     * Needs navigationHistory from goBack. The data is pushed under the session token, and the
     * back button is shown on the UI thread.
     */
    @Override
    public void showAnnotationPopup(JSONObject data) {
        navigationHistory.push(AppState.sessionToken, data);
        navigationHistory.size();
        if (readerActivity instanceof ReaderActivity) {
            setBackButtonVisible(true);
        }
    }

    /**
     * Returns the six event names that a(org.a.a.a.b.e) branches on, in the same order.
     */
    @Override
    public String[] f() {
        String[] eventMap = {
            "BOOKDETAIL_FETCHED",
            "SET_ANNOTATIONS_VISIBLE",
            "syncUnsuccessful",
            "assetDownloadProgressChanged",
            "assetDownloadStatusChanged",
            "updateBookmarksTab",
            };
        return eventMap;
    }

    /**
     * Shuts down the media proxy and drops the activity, book, bridge and proxy references; calls
     * after this that use those fields find them null.
     */
    @Override
    public void g() {
        super.g();

        if (enrichmentManager != null) {
            enrichmentManager.shutdown();
            enrichmentManager = null;
        }

        appConfig = null;

        readerActivity = null;
        overviewActivity = null;

        pageNavigator = null;
        pathProvider = null;

        book = null;

        libraryProxy = null;
        downloadProxy = null;
        webViewInterface = null;
        assetDownloader = null;
    }

    /**
     * A missing "isFixedLayout" counts as false. The value becomes AppState.offlineMode and the
     * book flag, which also decides scrolling and whether the page count label shows. The page is
     * then reloaded on the UI thread.
     */
    @Override
    public void setLanguage(String langCode) {
        Boolean isFixedLayout = false;

        try {
            JSONObject lang = new JSONObject(langCode);
            isFixedLayout = lang.getBoolean("isFixedLayout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppState.offlineMode = isFixedLayout;
        libraryProxy.setBookFlag(isFixedLayout);
        updateScrollMode();

        Runnable mAction = new ReloadPageTask(this);
        readerActivity.runOnUiThread(mAction);
    }

    @Override
    public void applyBookmark(JSONObject config) {
        try {
            if (config.has("type")) {
                String customType = config.getString("type");

                if (customType.equals(AppConstants.sarasKey)) {
                    openWebviewWidget(config);
                } else {
                    openWidgetActivity(config);
                }
            } else {
                openWidgetActivity(config);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the settings dialog over the web view with the book's settings, shifted down by the
     * action bar height plus the status bar height, for example 56 + 24 = 80 px.
     */
    @Override
    public void onResume () {
        Activity activity = readerActivity;
        View rootView = activity.findViewById(R.id.webView);

        int actionBarOffset =
                readerActivity.getActionBar().getHeight() +
                AppUtils.getInstance().getStatusBarHeight(readerActivity);
        selectionPopup = new SettingsDialog(activity, rootView);
        selectionPopup.setListener(this);
        JSONObject userPrefs = book.getSettings();
        selectionPopup.show(userPrefs, actionBarOffset);
        overlayShowing = true;
    }

    /**
     * Reads the integer "currentPage" and posts it for display; when the key is missing, nothing
     * is shown.
     */
    @Override
    public void setFontFamily(String layoutData) {
        try {
            JSONObject page = new JSONObject(layoutData);
            Integer pageNum = page.getInt("currentPage");
            showCurrentPage(pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "style" gives ""; getUserAgent returns whatever was stored.
     */
    @Override
    public void setSearchOptions(JSONObject style) {
        pageStyle = style.optString("style");
    }

    /**
     * The dialog calls back into onPageEntered, which drops this reference.
     */
    @Override
    public void showNavigation() {
        Resources res = readerActivity.getResources();
        gotoPageDialog = new GotoPageDialog(readerActivity, R.layout.dialog_gotopage, res);
        gotoPageDialog.setListener(this);
    }

    /**
     * JavaScript sends either a JSON array of {pageNum, link}, which sets loggedIn to true and
     * goes through buildPageMap, or comma-separated spine ids, for example "s1,s2,s3" with
     * pageCount 3, which sets loggedIn to false and goes through mapSpinePages. loggedIn then
     * drives navigation and scrolling.
     */
    @Override
    public void setLayoutState(String pages) {
        pageEntries = new ArrayList();

        String namedPage;
        try {
            JSONArray pageInfo = new JSONArray(pages);
            JSONObject pageData = pageInfo.getJSONObject(0);
            namedPage = pageData.getString("pageNum");
            pageCount = pageInfo.length();

            AppState.loggedIn = true;
            buildPageMap(pageInfo);
        } catch (JSONException e) {
            AppState.loggedIn = false;
            namedPage = pages;

            String delimiter = ",";
            String[] parts = namedPage.split(delimiter);
            pageCount = parts.length;

            mapSpinePages(parts);
        }
        // The scroll mode is applied before the slider is built from the new pageCount and
        // entries.
        updateScrollMode();
        setupPageSeekBar();
        // The book has loaded: its help overlay, the first time (as the shelf shows its own).
        readerActivity.showUserInstructions(true);
    }

    public void openWebAsset(JSONObject resource) {
        String launchUrl = "";
        String title = "";
        try {
            launchUrl = resource.getString("launchUrl");
            Intent launchWebview =
                new Intent(readerActivity, WebviewActivity.class);
            String localPath = localhostPath;
            launchUrl = launchUrl.replace(localPath, "file://");
            launchWebview.putExtra("url", launchUrl);
            launchWebview.putExtra("isbn", book.getIsbn());
            launchWebview.putExtra("title", (resource.has("title")?resource.getString("title"):title));
            String licenseValue = book.getEncryptionKey();
            launchWebview.putExtra("encryptionKey", licenseValue);

            readerActivity.startActivity(launchWebview);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!launchUrl.equals("")) {
                try {
                    openExternalUrl(launchUrl, true, false);
                } catch (Exception ex2) {
                    openExternalUrl(launchUrl, true, true);
                }
            }
        }
    }

    @Override
    public void release() {
        overviewActivity = null;
    }

    /**
     * The reading location is saved before any exit. If an exit is pending, the flag is cleared,
     * the end-page and end-session xAPI events are sent, and then the reader exits.
     */
    @Override
    public void showTooltip(String cfi) {
        Boolean isOnline = NetworkChangeReceiver.isOnline(readerActivity.getApplicationContext());

        libraryProxy.saveReadingLocation(AppState.sessionToken, cfi, isOnline);
        if (readerActivity.isExitPending()) {
            readerActivity.setExitPending(false);
            setPage(1);
            setPage(3);
            readerActivity.exitReader();
        }
    }

    public void openWebviewWidget(JSONObject model) {
        String launchUrl = "", initData = "", launchMode = "";
        try {
            launchUrl = "";
            if (model.has("url")) {
                launchUrl = model.getString("url");
            }
            initData = "";
            if (model.has("initData")) {
                initData = model.getString("initData");
            }
            launchMode = "";
            if (model.has("launchMode")) {
                launchMode = model.getString("launchMode");
            }
            model.put("environment", "ReaderMobile");

            if (!launchUrl.contains("/android_asset")) {
                launchUrl = launchUrl.replace("/web/", "/android_asset/web/");
            }

            Intent launchWebview = new Intent(readerActivity, WebviewActivity.class);

            launchWebview.putExtra("url", launchUrl);

            initData = addServiceUrl(initData);
            launchWebview.putExtra("initData", initData);
            launchWebview.putExtra("launchMode", launchMode);
            launchWebview.putExtra("type", AppConstants.sarasKey);

            readerActivity.startActivity(launchWebview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells "checkSelectionOverlapped" observers with empty data.
     */
    @Override
    public void onPause(){
        webViewInterface.notifyJSObservers("checkSelectionOverlapped", "");
    }

    /**
     * Stores the text for getTitle, starts the overlap check, and refreshes the colour picker if
     * zoomOut has opened one.
     */
    public void setSelectedText(String highlightedText) {
        selectedText = highlightedText;
        onPause();

        refresh();
    }

    @Override
    public void onLongPress() {
        webViewInterface.handleLongTap();
    }

    /**
     * The "orientation" key is required: without it, the exception stops the method before the
     * bridge or storage sees the settings.
     */
    @Override
    public void onSettingsSaved(String settings) {
        try {
            JSONObject newSettings = new JSONObject(settings);
            Integer orientation = newSettings.getInt("orientation");
            readerActivity.setOrientation(orientation);
            webViewInterface.applySettings(settings);
            updateSettings(newSettings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the settings dialog if it is showing; otherwise hands the back press to JavaScript.
     * The flag is cleared either way.
     */
    @Override
    public void onDestroy () {
        if (overlayShowing) {
            selectionPopup.dismiss();
        } else if (webViewInterface != null) {
            webViewInterface.handleBackPress();
        }
        overlayShowing = false;
    }

    /**
     * Ignores payloads for other books. JavaScript receives the raw payload first; the enrichment
     * gets the "progress" value only when "assetId" and "progress" parse.
     */
    public void onAssetProgress(String payload) {
        Boolean isCurrentBookOpen = isCurrentBook(payload);
        if (isCurrentBookOpen) {
            webViewInterface.notifyJSObservers("assetDownloadProgressChanged", payload);

            String assetId;
            int percentageProgress;
            
            try {
                JSONObject item = new JSONObject(payload);
                assetId = item.getString("assetId");
                percentageProgress = item.getInt("progress");
                notifyAssetState(assetId, 
                                    percentageProgress, "assetDownloadProgressChanged");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public EncryptedFileReader getSettings() {
        return pageNavigator;
    }

    /**
     * After notifying JavaScript and the enrichment, status 0 with isAssetDeleted true reports the
     * enrichment's size with 0 to the overview, and status 3 reports it with 3. Both read
     * assetDownloader, which notifyAssetState has just set.
     */
    public void onAssetStatus(String payload) {
        Boolean isCurrentBookOpen = isCurrentBook(payload);
        if (isCurrentBookOpen) {
            webViewInterface.notifyJSObservers("assetDownloadStatusChanged", payload);

            String enrichmentId = "";
            int enrichmentStatus = 0;
            try {
                JSONObject item = new JSONObject(payload);
                enrichmentId = item.getString("assetId");
                enrichmentStatus = item.getInt("status");
                notifyAssetState(enrichmentId, enrichmentStatus,  "assetDownloadStatusChanged");
                    
                if ((enrichmentStatus == 0) && 
                    (item.has("isAssetDeleted") && item.getBoolean("isAssetDeleted"))) {
                    updateOverviewProgress(assetDownloader.getFileSize(), 0);
                } else if (enrichmentStatus == 3) {
                    updateOverviewProgress(assetDownloader.getFileSize(), 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With native feeds, FeedsActivity is started for a result with request code 4; otherwise
     * JavaScript opens the feeds and the bars are hidden.
     */
    @Override
    public void reload() {
        if (useNativeFeeds) {
            Intent feedsActivity =
                new Intent(readerActivity, FeedsActivity.class);
            readerActivity.startActivityForResult(feedsActivity, 4);
        } else {
            webViewInterface.notifyJSObservers("launchFeeds", "");
            setToolbarVisible(false);
        }
    }

    /**
     * A file whose extension has no known MIME type shows the unsupported-application message. An
     * ActivityNotFoundException from startActivity goes back to the caller, which openLaunchUrl
     * handles.
     */
    public void openFile(String name) {
        String filename = stripFilePrefix(name);
        File targetFile = new File(filename);
        String contentType = getMimeType(filename);
        if (contentType == null) {
            String message = 
                readerActivity.getResources().getString(R.string.NOT_SUPPORTED_APPLICATION);
            showMessage(message);
        } else {
            Intent openActivity = new Intent(Intent.ACTION_VIEW);            
            openActivity.setDataAndType(Uri.fromFile(targetFile), contentType);

            readerActivity.startActivity(openActivity);
        }
    }

    @Override
    public String getCurrentUrl() {
        return libraryProxy.getBookmarksJson();
    }

    /**
     * Closes the settings dialog if one exists; the glossary opens through JavaScript only when
     * the useNativeGlossary resource is false.
     */
    @Override
    public void zoomIn() {
        if (selectionPopup != null) {
            selectionPopup.dismiss();
        }

        if (!readerActivity.getResources().getBoolean(R.bool.useNativeGlossary)) {
            webViewInterface.notifyJSObservers("launchGlossary", "");
            setToolbarVisible(false);
        }
    }

    @Override
    public void onStop() {
        release();
    }

    @Override
    public void goBackOnMainLayer() {
        webViewInterface.handleBackPress();
    }

    /**
     * Creates a new colour picker on each call, anchored at the highlight view with this as its
     * callback; refresh acts on the latest one.
     */
    @Override
    public void zoomOut() {
        Activity activity = readerActivity;
        View rootView = activity.findViewById(R.id.highlight_annotation);

        annotationMenu = new HighlightColorPicker(activity, rootView);
        annotationMenu.show();
        annotationMenu.setCallback(this);
    }

    @Override
    public void refresh() {
        if (null != annotationMenu) {
            annotationMenu.refresh();
        }
    }

    @Override
    public String getTitle() {
        return selectedText;
    }

    /**
     * Must run before showAnnotationPopup and onBackPressed use navigationHistory, since this is
     * where the history is obtained.
     */
    @Override
    public void goBack () {
        ApplicationMediator applicationMediator = (ApplicationMediator) facade.j("ApplicationMediator");
        applicationMediator.setActivity(readerActivity);
        navigationHistory = applicationMediator.getNavigationHistory();
    }

    @Override
    public void goForward () {
        if (null != navigationHistory) {
            navigationHistory.clear();
        }
    }

    /**
     * Pops the previous entry and hides the back button once one or fewer entries remain. The
     * entry's "anchor" is copied to positionKey and its "spineId" to "spine":
     * {"anchor":"p12","spineId":"ch3"} also gains those two keys before it goes to the bridge.
     */
    @Override
    public void onBackPressed() {
        JSONObject item = null;
        try {
            String data = navigationHistory.popPrevious();
            if (null != data) {
                item = new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (navigationHistory.size() <= 1) {
            setBackButtonVisible(false);
        }
        if (item != null) {
            try {
                item.put(AppConstants.positionKey, item.getString("anchor"));
                item.put("spine", item.getString("spineId"));
                Log.d("reader", "navigate:" + item.toString());
                webViewInterface.navigateToBackHistory(item.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("JSLogs", "item:" + item);
        }

    }

    /**
     * Skipped after g() has cleared the activity. With the xAPI resource on, it builds a record
     * from the spineId of the last read location and the labels of its chapter, and stores it
     * under "xapi_data_id" in the "bookId" preferences, which setPage reads. commit writes
     * synchronously.
     */
    @Override
    public void clearHistory() {
        if (readerActivity!=null){
            if(readerActivity.getResources().getBoolean(R.bool.isToSendXapiRequest)==true) {
                String currentBook = book.getLastReadLocation();
                String spineId = "";
                try {
                    spineId = new JSONObject(currentBook).getString("spineId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                SharedPreferences prefs = readerActivity.getSharedPreferences("bookId", 0);
                SharedPreferences.Editor editor = prefs.edit();
                String[] labels = findSpineLabels(spineId);
                JSONObject keyItem = new JSONObject();
                try {
                    keyItem.put("bookId", book.getBookId());
                    keyItem.put("time", AppUtils.getCurrentDateString());
                    keyItem.put("spineId", spineId);
                    keyItem.put("spineLabel", labels[0]);
                    keyItem.put("bookTitle", book.getTitle());
                    keyItem.put("chapterId", labels[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                editor.putString("xapi_data_id", keyItem.toString());
                editor.commit();
            }
        }
    }

    /**
     * Opens AppConstants.wikipediaUrl in WebviewActivity under the REPORT_XAPI title.
     */
    @Override
    public void stopLoading () {
        Intent launchWebview = new Intent(readerActivity, WebviewActivity.class);
        launchWebview.putExtra("url", AppConstants.wikipediaUrl);
        String title = readerActivity.getString(R.string.REPORT_XAPI);
        launchWebview.putExtra("title", title);
        readerActivity.startActivity(launchWebview);
    }

    @Override
    public String getUserAgent() {
        return pageStyle;
    }
}
