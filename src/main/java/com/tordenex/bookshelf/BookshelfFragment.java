/*
 * Shows the user's books as a list or a grid, with swipe-to-refresh, a membership message bar and
 * a popup menu for each book. onActivityCreated sets up fields and views. Book lists then arrive
 * through setBooks, updateBooks or setShelfAndBooks, and refreshAdapters builds both adapters on
 * the UI thread through LoadAdaptersTask. Clicks from the adapter and the listener classes flow
 * into handleBookButton, showMoreMenu and handleAction. These turn them into EventMessage objects
 * that postEvent sends to the observers registered with addObserver. The package's helper classes
 * read and write the popup fields, the adapters, the views and activity directly.
 */
package com.tordenex.bookshelf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.customviews.ContextMenu;
import com.taldatra.event.EventMessage;
import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.NetworkUtil;
import com.tordenex.adapter.BookAdapter;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.Entitlement;
import com.tordenex.bookshelf.model.Subscription;
import com.tordenex.util.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class BookshelfFragment extends Fragment {

    /**
     * contextListView and contextPopup are non-null only while a menu is open.
     * PopupDismissListener clears both, and showMoreMenu opens no second menu while contextPopup
     * is set.
     */
    ListView contextListView = null;
    PopupWindow contextPopup = null;
    SwipeRefreshLayout listRefreshLayout, gridRefreshLayout;
    /**
     * LoadAdaptersTask always builds both adapters; only the one matching shelfType is visible at
     * a time.
     */
    BookAdapter listAdapter, gridAdapter;
    private BookAdapter adapter;
    /**
     * Holds Book objects; findBookById scans this list, so it must be set before any click
     * handling.
     */
    private ArrayList books;
    private BookshelfObservable observable;
    private Resources resources;
    private String shelfType;
    /**
     * Holds the current tab name from readMembershipType, or the entitlement type set by
     * updateMembershipTab, whichever ran last.
     */
    private String membershipType = "";
    private RelativeLayout activityLayout, tabsMessageLayout = null;
    BookshelfActivity activity;
    private AppUtils languageHelper;
    private TextView tabsMessageView = null;
    private Button sortButton, extendButton = null;
    private View separatorView = null;
    private Button actionButton = null;
    private int pendingCount = 0;
    GridView listLibraryView, gridLibraryView;
    /**
     * getInstance creates one fragment on its first call and returns that same object afterwards.
     */
    private static BookshelfFragment instance = null;

    public static final BookshelfFragment getInstance() {
        if (instance == null) {
            instance = new BookshelfFragment();
        }
        return instance;
    }

    /**
     * Must run before initViews and before anything else that touches activity. getShelfType reads
     * the view mode from the activity, which is why activity is assigned before shelfType.
     */
    private void initFields() {
        observable = new BookshelfObservable(this);
        resources = getResources();
        activity = (BookshelfActivity) getActivity();
        shelfType = getShelfType();
        languageHelper = AppUtils.getInstance();
    }


    /**
     * A NetworkUtil status of 1 or more counts as online; 0 or a negative value counts as offline.
     */
    private Boolean hasNetwork() {

        if (NetworkUtil.getConnectivityStatus(activity) < 1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Views are looked up in the fragment's own inflated view (each tab page has its own), or in
     * the activity's hierarchy while the fragment has no view.
     */
    private void initViews() {
        View root = getView() != null ? getView() : activity.getWindow().getDecorView();


        shelfType = getShelfType();
        listRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayoutListView);
        gridRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayoutGridView);
        gridRefreshLayout.setColorSchemeResources(R.color.base_color, R.color.red,
                R.color.orange, R.color.light_blue);
        listRefreshLayout.setColorSchemeResources(R.color.base_color, R.color.red,
                R.color.orange, R.color.light_blue);
        listLibraryView = (GridView) root.findViewById(R.id.list_library);
        gridLibraryView = (GridView) root.findViewById(R.id.grid_library);
        // Grid mode shows the grid and its refresh layout. Any other shelf type falls through to
        // list mode.
        if (shelfType.equals(AppConstants.viewGridName)) {
            listLibraryView.setVisibility(View.GONE);
            gridLibraryView.setVisibility(View.VISIBLE);
            gridRefreshLayout.setVisibility(View.VISIBLE);
            listRefreshLayout.setVisibility(View.GONE);
        } else {
            gridLibraryView.setVisibility(View.GONE);
            listLibraryView.setVisibility(View.VISIBLE);
            gridRefreshLayout.setVisibility(View.GONE);
            listRefreshLayout.setVisibility(View.VISIBLE);

        }
        separatorView = (View) root.findViewById(R.id.viewSeprator);
        tabsMessageLayout = (RelativeLayout) root.findViewById(R.id.tabsMessageLayout);
        activityLayout = (RelativeLayout) root.findViewById(R.id.activityBookshelfLayout);
        tabsMessageView = (TextView) tabsMessageLayout.findViewById(R.id.txtTabsMessage);
        extendButton = (Button) tabsMessageLayout.findViewById(R.id.btnExtendMembership);

        if (extendButton != null)
            extendButton.setOnClickListener(new MembershipButtonListener(this));

        sortButton = (Button) root.findViewById(R.id.btnSortBy);
        // This must run after tabsMessageLayout and activityLayout are looked up, because it reads
        // the first and re-adds the button to the second.
        initSortButton();
        sortButton.setOnClickListener(new SortButtonListener(this));

        listRefreshLayout.setOnRefreshListener(new ListRefreshListener(this));
        gridRefreshLayout.setOnRefreshListener(new GridRefreshListener(this));
    }

    /**
     * Runs only when the message bar is visible. It then places the sort button below the bar,
     * aligned right, with resource margins and an sp text size of 16 on tablets or 12 otherwise.
     * When the bar is hidden, the button keeps its layout placement.
     */
    private void initSortButton() {

        if (tabsMessageLayout.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, tabsMessageLayout.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int right = getResources().getDimensionPixelSize(R.dimen.library_list_margin);
            int top = getResources().getDimensionPixelSize(R.dimen.marginSortBy);
            params.setMargins(0, top, right, top);
            sortButton.setPadding(10, 5, 10, 5);

            if (getResources().getBoolean(R.bool.isTablet)) {
                sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            params.height = (int) resources.getDimension(R.dimen.sortByBtnHeight);
            // The button is removed and added back so the new params take effect; addView throws
            // if the view still has a parent.
            activityLayout.removeView(sortButton);
            activityLayout.addView(sortButton, params);
        }
    }

    /**
     * Also stores the tab name in membershipType, which showMoreMenu relies on.
     */
    private String readMembershipType() {
        membershipType = activity.getCurrentTab();
        return membershipType;
    }

    private PopupWindow createContextMenu(ArrayList items, String bookId) {

        contextListView = new ListView(activity);
        contextPopup = ContextMenu.createPopup(items, activity, contextListView);
        // The tag is "bookshelfContextMenu_" plus the id, and PopupItemClickListener takes the
        // second "_" piece as the id. For "bookshelfContextMenu_42" that is "42", so the full id
        // survives only if it contains no "_".
        contextListView.setTag("bookshelfContextMenu_" + bookId);
        contextListView.setOnItemClickListener(new PopupItemClickListener(this));
        contextPopup.setOnDismissListener(new PopupDismissListener(this));
        return contextPopup;

    }

    /**
     * Each call overwrites the adapter field, so after LoadAdaptersTask it holds the grid adapter.
     * The call also attaches GridItemClickListener to the given grid.
     */
    BookAdapter createAdapter(int layout, GridView grid, ArrayList books) {

        adapter = new BookshelfAdapter(this, activity,
                layout, books, readMembershipType());
        adapter.notifyDataSetChanged();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new GridItemClickListener(this));
        return adapter;
    }


    /**
     * Returns the first book whose id equals the argument, or null when none does.
     */
    Book findBookById(String id) {

        for (int i = 0; i < books.size(); i++) {

            Book book = (Book) books.get(i);
            if (book.getBookId().equals(id)) {
                return book;
            }
        }

        return null;
    }

    /**
     * Uses day, short month name and year in the default locale, and returns an empty string for a
     * null date.
     */
    private String formatDate(Date date) {

        String formatted = "";
        if (date != null) {
            formatted += new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        }

        return formatted;
    }


    /**
     * Keeps the order of options. Each option becomes a map whose "id" is the action key and whose
     * "label" is the string resource AppUtils finds for that key.
     */
    private ArrayList buildItemMaps(String[] options) {

        ArrayList list = new ArrayList();

        for (int i = 0; i < options.length; i++) {
            Map map = new HashMap();
            map.put("id", options[i]);
            map.put("label", getString(languageHelper.getStringResourceId(activity, options[i])));
            list.add(map);
        }

        return list;
    }

    /**
     * A null list changes only visibility. setShelfAndBooks relies on this to hide the inactive
     * view without touching its adapter.
     */
    private void updateGridView(int visibility, ArrayList books) {
        gridLibraryView.setVisibility(visibility);
        gridRefreshLayout.setVisibility(visibility);

        if (books != null) {
            gridAdapter.setItems(books);
            gridAdapter.notifyDataSetChanged();
        }

    }


    private void showMenuAt(View view, PopupWindow contextPopup) {
        int buttonPosX[] = new int[2];
        view.getLocationOnScreen(buttonPosX);
        int buttonLeft = buttonPosX[0];
        int buttonTop = buttonPosX[1];

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The whole display height in pixels, compared against the button's screen position.
        int screenHeight = display.getHeight();
        int buttonHeight = view.getMeasuredHeight();

        // Open above the button when the menu would run past the bottom of the screen
        if ((buttonTop + buttonHeight + ContextMenu.getListHeight()) > screenHeight) {
            // For example, a button top of 1700, a height of 100 and a list height of 300 give
            // 2100. Against a screen height of 1920 that overflows, so the menu opens at y 1400.
            contextPopup.showAtLocation(view, Gravity.NO_GRAVITY, buttonLeft, buttonTop - ContextMenu.getListHeight());
        } else {
            // Otherwise the menu sits just below the button, overlapping it by 10 pixels.
            contextPopup.showAtLocation(view, Gravity.NO_GRAVITY, buttonLeft, buttonTop + buttonHeight - 10);
        }
    }


    void dismissContextMenu(Integer status) {
        // Dismissal runs on the UI thread through DismissPopupTask, so other threads may call
        // this; status has no effect on what happens.
        activity.runOnUiThread(new DismissPopupTask(this));
    }


    private void showOfflineToast(String message) {
        // Always shows the INTERNET_NOT_AVAILABLE string as a short toast, whatever message is
        // passed.
        Toast.makeText(activity, getString(R.string.INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
    }

    private void showMoreMenu(String bookId, View view) {
        membershipType = readMembershipType();
        // Nothing happens while a menu is already open.
        if (contextPopup == null) {
            Integer currentStatus = findBookById(bookId).getDownloadStatus();
            Book book = findBookById(bookId);
            int bookStatus = book.getBookStatus();

            int updateType = book.getUpdateRequiredOnType();

            String status = "";
            ArrayList subs = book.getSubscriptions();
            String entitlement = "";
            // The subscription whose type equals the tab supplies status and expiry. If several
            // match, the last one wins; if none matches, both stay empty.
            for (int backendCount = 0; backendCount < subs.size(); backendCount++) {
                Subscription subscription = (Subscription) book.getSubscriptions().get(backendCount);
                if (subscription.getType().equals(membershipType)) {
                    status = subscription.getStatus();
                    entitlement = subscription.getExpiry();
                }
            }

            Boolean showExtend = false;
            // extend is offered only when the expiry string does not contain "2599".
            if (!entitlement.contains("2599")) {
                showExtend = true;
            }


            String downloadAction;
            // Download status 1 offers deleteContent, 2 or 3 offers cancelDownload, and anything
            // else offers download.
            switch (currentStatus) {
                case 1:
                    downloadAction = "deleteContent";
                    break;
                case 2:
                case 3:
                    downloadAction = "cancelDownload";
                    break;
                default:
                    downloadAction = "download";
            }

            Boolean buyAllowed = book.isSampleBook();
            String[] options;

            // The checks run in priority order: book status 3, then an expired subscription, then
            // update type 1 or 2, then the download action. Every path for the library tab ends in
            // returnBook. For example, an active sample book on the portal tab with download
            // status 1 gets overview, deleteContent and buy.
            if (bookStatus == 3 && membershipType.equals("library")) {
                options = new String[]{"overview", "returnBook"};
            } else if (bookStatus == 3) {
                options = new String[]{"overview", "removeBook"};
            } else if (status.equals("expired") && membershipType.equals("portal")) {
                options = new String[]{"overview", "buy", "removeBook"};
            } else if (status.equals("expired") && membershipType.equals("library")) {
                options = new String[]{"overview", "returnBook"};
            } else if (status.equals("expired")) {
                options = new String[]{"overview", "removeBook"};
            } else if ((updateType == 1 || updateType == 2) && membershipType.equals("library")) {
                options = new String[]{"overview", "update", "returnBook"};
            } else if (updateType == 1 || updateType == 2) {
                options = new String[]{"overview", "update", "removeBook"};
            } else {
                if (membershipType.equals("library")) {
                    options = new String[]{"overview", downloadAction, "returnBook"};
                } else if (membershipType.equals("portal") && status.equals("active") && buyAllowed) {
                    options = new String[]{"overview", downloadAction, "buy"};
                } else if (membershipType.equals("portal") && status.equals("active") && showExtend) {
                    options = new String[]{"overview", downloadAction, "extend"};
                } else {
                    options = new String[]{"overview", downloadAction};
                }
            }

            ArrayList items = buildItemMaps(options);
            showMenuAt(view, createContextMenu(items, bookId));
        }
    }


    void postEvent(String event, Object object) {
        EventMessage ev = new EventMessage(event, object);
        // Observers receive the event only when the changed flag is set before notifyObservers;
        // clearChanged resets it afterwards.
        observable.setChanged();
        observable.notifyObservers(ev);
        observable.clearChanged();
    }


    /**
     * Turns a popup action key into an event. download, update, returnBook, buy and extend need a
     * connection and show the offline toast instead. deleteContent, cancelDownload and removeBook
     * post without checking, and unknown keys do nothing.
     */
    void handleAction(String action, String bookId) {
        Boolean hasNet = hasNetwork();

        if (action.equals("download")) {
            if (!hasNet) {
                showOfflineToast(getString(R.string.INTERNET_NOT_AVAILABLE));
            } else {
                postEvent("addBookForDownload", bookId);
            }
        } else if (action.equals("deleteContent")) {
            postEvent("deleteContent", bookId);
        } else if (action.equals("cancelDownload")) {
            // The cancelDownload action posts the event named cancelAnnotationDownload, the same
            // event the cancel button posts.
            postEvent("cancelAnnotationDownload", bookId);
        } else if (action.equals("removeBook")) {
            postEvent("removeBook", bookId);
        } else if (action.equals("update")) {

            if (!hasNet) {
                showOfflineToast(getString(R.string.INTERNET_NOT_AVAILABLE));
            } else {
                postEvent("reDownloadBook", bookId);
            }

        } else if (action.equals("returnBook")) {
            if (!hasNet) {
                showOfflineToast(getString(R.string.INTERNET_NOT_AVAILABLE));
            } else {
                postEvent("returnBook", bookId);
            }
        } else if (action.equals("buy")) {
            if (!hasNet) {
                showOfflineToast(getString(R.string.INTERNET_NOT_AVAILABLE));
            } else {
                postEvent("buyBook", bookId);
            }
        } else if (action.equals("extend")) {
            if (!hasNet) {
                showOfflineToast(getString(R.string.INTERNET_NOT_AVAILABLE));
            } else {
                postEvent("extendBook", bookId);
            }
        }

    }


    /**
     * Sends id, href and idref as one JSON object in a showReader event. JSONObject.put with a
     * null href removes that key, and on a JSON error the stack trace is printed and nothing is
     * posted.
     */
    private void openReader(String id, String href, String idref) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", id);
            data.put("href", href);
            data.put("idref", idref);
            postEvent("showReader", data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void updateListView(int visibility, ArrayList books) {
        listLibraryView.setVisibility(visibility);
        listRefreshLayout.setVisibility(visibility);
        if (books != null) {
            listAdapter.setItems(books);
            listAdapter.notifyDataSetChanged();
        }
    }

    void openBookAtPosition(String bookId) {

        String position = null;
        String idref = "";

        // The location is JSON with spineId and positionPercent.
        String location = findBookById(bookId).getLastReadLocation();

        if (location != null && !location.equals("")) {
            try {
                JSONObject pos = new JSONObject(location);
                idref = pos.getString("spineId");

                // For spineId "ch3" and positionPercent "42", the reader gets idref "ch3" and href
                // "#pos_42". A spineId of "0", or an empty or null location, gives an empty idref
                // and a null href.
                if (!idref.equals("0")) {
                    position = pos.getString("positionPercent");
                    position = "#pos_" + position;
                } else {
                    idref = "";
                }

            } catch (JSONException ex) {
                // The reader still opens after a parse error. If only positionPercent failed,
                // idref keeps the spine id and href stays null.
                ex.printStackTrace();
            }
        }

        openReader(bookId, position, idref);
    }


    /**
     * Tag "0" posts borrowBook with the tag itself. Any other tag must read "action_bookId":
     * "moreBtn_42" opens the menu for book 42, and "cancelBtn_42" posts cancelAnnotationDownload.
     * Other actions are ignored.
     */
    void handleBookButton(String tag, View view) {
        if (tag.equals("0")) {
            postEvent("borrowBook", tag);
        } else {
            String[] split = tag.split("_");
            String action = split[0];
            String id = split[1];
            if (action.equals("moreBtn")) {
                showMoreMenu(id, view);
            } else if (action.equals("cancelBtn")) {
                postEvent("cancelAnnotationDownload", id);
            }
        }
    }


    private void refreshAdapters(ArrayList books) {
        // Building adapters touches views, so it is posted to the UI thread and can be requested
        // from any thread.
        activity.runOnUiThread(new LoadAdaptersTask(this, books));
    }

    /**
     * Notifies only the adapter for the current shelf type. Returns false when that adapter is not
     * built yet, or when shelfType matches neither name.
     */
    public boolean refreshAdapter() {

        boolean success = false;
        if (shelfType.equals(AppConstants.viewGridName) && gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
            success = true;
        } else if (shelfType.equals(AppConstants.defaultViewName) && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            success = true;
        }


        return success;
    }


    public void refreshAll() {

        if (shelfType.equals(AppConstants.defaultViewName) && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // setBooks posts LoadAdaptersTask, so this also rebuilds both adapters from the
            // current books after the notify.
            setBooks(books);
        }

        if (shelfType.equals(AppConstants.viewGridName) && gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
            setBooks(books);
        }

    }


    public void stopRefreshDelayed() {
        Integer duration = 2000;
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one, such as the UI thread. After 2000 ms StopRefreshTask stops any spinner still
        // showing.
        new Handler().postDelayed(new StopRefreshTask(this), duration);
    }

    public String getShelfType() {
        // Reads the mode from the activity on every call, so activity must already be set by
        // initFields.
        return activity.getBookshelfView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(
                R.layout.activity_bookshelf, container, false);
    }


    /**
     * Sets the message bar and the extend button from the tab's entitlement. The bar is first made
     * visible, and only some branches hide it again. Branches are tried in order and the first
     * match wins: an active library entitlement with expiry "-1" shows noLibrarySubscription even
     * when books exist.
     */
    public void updateMembershipTab(Entitlement membership) {

        if (membership == null) {
            Log.d("reader", "membership model null");
        } else {
            String status = membership.getStatus();
            Boolean isActive = membership.isActive();
            String type = membership.getType();
            String entitlement = membership.getExpiry();
            // The label is reset here on every call; only the no-subscription branch switches it
            // to buyMembership.
            extendButton.setText(R.string.extendMembership);

            membershipType = type;
            tabsMessageLayout.setVisibility(View.VISIBLE);
            tabsMessageView.setVisibility(View.VISIBLE);
            tabsMessageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info, 0, 0, 0);

            // An inactive entitlement shows tabDisabled and hides the button and separator
            // whatever the type.
            if (!isActive) {
                tabsMessageView.setText(getString(R.string.tabDisabled));
                extendButton.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            } else {
                if ((status.equals("active")) && (books != null && books.size() > 0) && type.equals("portal")) {
                    tabsMessageLayout.setVisibility(View.GONE);
                } else if ((status.equals("active")) && (books != null && books.size() > 0) && type.equals("organization")) {
                    tabsMessageView.setText(membership.getName());
                    tabsMessageView.setCompoundDrawables(null, null, null, null);
                } else if (type.equals("library") && entitlement.equals("-1") && (status.equals("active"))) {
                    tabsMessageView.setText(getString(R.string.noLibrarySubscription));
                    extendButton.setText(R.string.buyMembership);
                } else if ((status.equals("active")) && (books == null || (books != null && books.size() == 0))) {
                    // With no books, a non-empty ISBN from the activity hides the bar. Otherwise
                    // organization tabs show noBooksAssigned and all others show noBooksInTab.
                    String isbn = activity.getIsbn();
                    if (!isbn.equals("")) {
                        tabsMessageLayout.setVisibility(View.GONE);
                    } else {
                        if (type.equals("organization")) {
                            tabsMessageView.setText(getString(R.string.noBooksAssigned));
                        } else {
                            tabsMessageView.setText(getString(R.string.noBooksInTab));
                        }
                    }
                } else if (status.equals("active") && type.equals("library") && (books != null && books.size() > 0)) {

                    // Fills libraryExpiryInfo: "[]" becomes the formatted expiry, "?" the
                    // activity's book count and "@" the slot count; String.replace swaps every
                    // occurrence.
                    String textExpiry = getString(R.string.libraryExpiryInfo);
                    textExpiry = textExpiry.replace("[]", formatDate(AppUtils.getInstance().parseDate(membership.getExpiry())));
                    textExpiry = textExpiry.replace("?", Integer.toString(activity.getBookCount()));

                    Integer slots = membership.getSlots();
                    // A slot count of -1 is shown as AppConstants.retryLimit instead.
                    if (slots == -1) {
                        slots = AppConstants.retryLimit;
                    }

                    textExpiry = textExpiry.replace("@", Integer.toString(slots));
                    tabsMessageView.setText(textExpiry);
                } else if (status.equals("expired") && type.equals("library")) {
                    tabsMessageView.setText(getString(R.string.librarySubscriptionExpired));
                } else if (status.equals("expired") && type.equals("organization")) {
                    // For an expired organization, the activity's tabs are rebuilt instead of any
                    // text being set.
                    activity.rebuildTabs();
                } else if (status.equals("expired")) {
                    tabsMessageView.setText(getString(R.string.membershipSubscriptionExpired));
                }

                // Button visibility depends only on type: hidden for portal and organization,
                // shown for library, unchanged for any other type.
                if (type.equals("portal") || type.equals("organization")) {
                    extendButton.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);

                } else if (type.equals("library")) {

                    extendButton.setVisibility(View.VISIBLE);
                    separatorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Stores the shelf type and the books, reapplies the language when the resource flag is on,
     * then puts the books into the visible view and hides the other. The adapter for the chosen
     * mode must already exist, because the visible view calls setItems on it.
     */
    public void setShelfAndBooks(String shelf, ArrayList books) {

        shelfType = shelf;
        this.books = books;
        if (resources.getBoolean(R.bool.useLanguageOptionInBookshelf)) {
            languageHelper.applyLanguage(getActivity());
        }

        if (shelfType.equals(AppConstants.defaultViewName)) {
            updateGridView(View.GONE, null);
            updateListView(View.VISIBLE, this.books);

        } else {
            updateListView(View.GONE, null);
            updateGridView(View.VISIBLE, this.books);
        }

    }

    /**
     * Always rebuilds both adapters through LoadAdaptersTask rather than updating the existing
     * ones.
     */
    public void setBooks(ArrayList books) {

        this.books = books;
        refreshAdapters(books);
    }

    /**
     * Before the adapters exist, this builds them. Later it feeds the list to the existing adapter
     * for the current mode. A shelf type matching neither name only stores the list.
     */
    public void updateBooks(ArrayList books) {
        this.books = books;
        shelfType = getShelfType();

        if (shelfType.equals(AppConstants.viewGridName)) {
            if (gridAdapter == null) {
                refreshAdapters(books);
            } else {
                updateGridView(View.VISIBLE, books);
            }
        } else if (shelfType.equals(AppConstants.defaultViewName)) {
            if (listAdapter == null) {
                refreshAdapters(books);
            } else {
                updateListView(View.VISIBLE, books);
            }
        }
    }


    /**
     * Registered observers receive every EventMessage from postEvent; observable exists only after
     * initFields has run.
     */
    public void addObserver(Observer o) {
        observable.addObserver(o);
    }

    public synchronized void removeObserver(Observer o) {
        observable.deleteObserver(o);

    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // initFields must come first: it sets activity and observable, which initViews and
        // getShelfType use.
        initFields();
        initViews();
        b(false);
        VersionGuard.check(getActivity());
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("key", "key");
    }

    @Override
    public void k() {
        super.k();
    }

    @Override
    public void o() {
        super.o();
    }

    /**
     * The list view is a GridView, so it shows two columns in landscape and one in portrait; the
     * grid view's column count is left unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Integer orientation = resources.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            listLibraryView.setNumColumns(2);
        } else {
            listLibraryView.setNumColumns(1);
        }
    }


}
