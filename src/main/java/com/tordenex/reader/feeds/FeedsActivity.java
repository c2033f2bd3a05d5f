/*
 * Shows a two-tab feed screen ("time" and "contents") over a feeds model taken from the feeds
 * mediator, with filter badges and a popup for choosing an annotation's groups. onCreate inflates
 * the views, registers the activity with the app facade and then builds the tabs. feedsManager and
 * annotationManager are set from outside through attachMediator and setListener, and most methods
 * dereference them. Helper classes in this package read and write the package-visible fields
 * (tabAdapter, popupController, currentTab and the expand/collapse labels) to handle clicks, tab
 * switches, refreshes and popup dismissal. Group edits go from the popup through updateAnnotations
 * to the annotations mediator as an "update" request.
 */
package com.tordenex.reader.feeds;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatra.customviews.NonSwipeableViewPager;
import com.taldatra.util.AppUtils;
import com.tordenex.adapter.TabPagerAdapter;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.components.PopupBase;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.annotation.GroupSelectionDialog;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.reader.feeds.Filter.FeedsFilterActivity;
import com.tordenex.reader.feeds.annotations.AnnotationFeedsFragment;
import com.tordenex.reader.feeds.annotations.FeedsContentsFragment;
import com.tordenex.reader.feeds.command.FeedsMediatorRegistrar;
import com.tordenex.reader.feeds.mediator.FeedsViewContract;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.reader.feeds.presenter.FeedsCallback;
import com.tordenex.reader.feeds.presenter.FeedsView;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class FeedsActivity extends BaseActivity implements View.OnClickListener, FeedsView, FeedsCallback {
    private ActionBar actionBar;
    /**
     * Id of the selected tab, starting at "time". TabChangeListener rewrites it on every switch,
     * and expandVisibility reads it.
     */
    String currentTab = "time";
    private NonSwipeableViewPager feedsPager;
    /**
     * Package-visible because FeedsClickListener, FeedsRefreshTask and TabChangeListener reach the
     * tab fragments through it. It is null until setupTabs runs.
     */
    TabPagerAdapter tabAdapter;
    private boolean showBadges;
    private TabHost tabHost;
    private FrameLayout feedsLayout;
    private RelativeLayout filterLayout;
    /**
     * The helper of the popup currently open. showAnnotationAt replaces it, and
     * PopupDismissListener dismisses it.
     */
    PopupBase popupController;
    private LinearLayout chapterTopicSelector;
    private LinearLayout annotationSelector;
    private LinearLayout groupSelector;
    private TextView chapterCountBadge;
    private TextView annotationCountBadge;
    private TextView groupCountBadge;
    private ImageView btnCancelChapterBadge;
    private ImageView btnCancelAnnotationBadge;
    private ImageView btnCancelGroupBadge;
    private TextView txtFilters;
    private Class currentTabClass;
    private String currentTabTitle;
    /**
     * Null until attachMediator runs. setupTabs, onDestroy and the filter-clearing clicks all
     * dereference it.
     */
    private FeedsViewContract feedsManager;

    private GroupSelectionDialog annotationPopup;
    private AnnotationsMediator annotationManager;
    /**
     * One listener instance serves the filters label and both expand/collapse labels, and it tells
     * them apart by view id.
     */
    View.OnClickListener clickListener = new FeedsClickListener(this);
    private RelativeLayout expandCollapseContainer;
    TextView txtExpandAll;
    TextView txtCollapseAll;
    private View filterSelectorContainer;
    private View highlightAnchor;
    /**
     * Holds the AppFacade instance that initFeedsView fetches.
     */
    private org.a.a.a.c.b.a_2 componentRegistry;
    private FeedsModel feedsModel;

    /**
     * Copies each array entry as a string. If getString throws for an entry, that entry is skipped
     * after its stack trace is printed, so the list can be shorter than the array. An empty array
     * gives an empty list.
     */
    private ArrayList jsonArrayToList(JSONArray array) {
        ArrayList list = new ArrayList();
        int i = 0;

        while (i < array.length()) {
            try {
                list.add(array.getString(i));
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            i++;
        }

        return list;
    }

    /**
     * Called by AnnotationPopupImpl.onSave. The popup reference is dropped first.
     */
    void updateAnnotations(JSONArray groups, Annotation annotation) {
        annotationPopup = null;
        JSONObject jsonAnnot = new JSONObject();

        // If setGroups or toJson throws, jsonAnnot stays the empty object created above. The
        // "update" request is still sent, carrying that empty object.
        try {
            annotation.setGroups(groups);
            jsonAnnot = annotation.toJson();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        annotationManager.sendRequest("", jsonAnnot, "update");
    }

    /**
     * index has to match the tab widget's child order. setupTabs calls this right after addTab, so
     * the child at i already exists.
     */
    private void styleTab(int index) {
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(getResources().getColor(R.color.bookshelfTabColor));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setAllCaps(false);
    }

    /**
     * Sets the class and title that the next addTab consumes. Any name other than "time" or
     * "contents" leaves the class null and the title empty. setupTabs only passes those two names.
     */
    private void selectTab(String tabName) {
        currentTabClass = null;
        currentTabTitle = "";

        if (tabName.equals("time")) {
            currentTabClass = AnnotationFeedsFragment.class;
            currentTabTitle = getString(R.string.time);
        } else if (tabName.equals("contents")) {
            currentTabClass = FeedsContentsFragment.class;
            currentTabTitle = getString(R.string.CONTENT);
        }
    }

    /**
     * Dims the feeds layout through its foreground drawable. 0 makes it clear (onCreate, on popup
     * dismiss) and 150 dims it while the annotation popup is open.
     */
    final void setFilterOverlayAlpha(int alpha) {
        feedsLayout.getForeground().setAlpha(alpha);
    }

    private void setupActionBar() {
        actionBar.setIcon(R.drawable.ic_actionbar_logo_default);
        actionBar.setTitle(R.string.FEEDS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    /**
     * The registrar is passed only when e(...) is false for this name; this activity is passed
     * every time. setupTabs reads feedsManager, which only attachMediator assigns, so that has to
     * be done before setupTabs runs.
     */
    private void initFeedsView() {
        componentRegistry = AppFacade.getInstance();

        if (!componentRegistry.e("INITIALIZE_FEEDS_VIEW")) {
            componentRegistry.a("INITIALIZE_FEEDS_VIEW", new FeedsMediatorRegistrar());
        }

        componentRegistry.a("INITIALIZE_FEEDS_VIEW", this);
    }

    /**
     * Order matters here. txtFilters must be looked up before initBadges, which reads its id to
     * place the selector container. The TabHost, found by id, needs setup() before any tab is
     * added.
     */
    private void initViews() {
        actionBar = getActionBar();
        feedsPager = findViewById(R.id.feeds_pager);
        expandCollapseContainer = findViewById(R.id.expand_collapse_container);
        txtExpandAll = findViewById(R.id.txt_expand_all);
        txtCollapseAll = findViewById(R.id.txt_collapse_all);
        tabHost = findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.getTabWidget().setStripEnabled(false);
        filterLayout = findViewById(R.id.filter_layout);
        feedsLayout = findViewById(R.id.feedsLayout);
        filterSelectorContainer = findViewById(R.id.filter_selector_container);
        txtFilters = findViewById(R.id.txt_filters);
        initBadges();
        txtFilters.setOnClickListener(clickListener);
        setupActionBar();
    }

    /**
     * Called by TabChangeListener each time the contents tab is selected. The null checks let it
     * run even if a label is missing from the layout.
     */
    final void updateExpandCollapseListeners() {
        if (txtExpandAll != null) {
            txtExpandAll.setOnClickListener(clickListener);
        }

        if (txtCollapseAll != null) {
            txtCollapseAll.setOnClickListener(clickListener);
        }
    }

    final void openFilters() {
        startActivity(new Intent(this, FeedsFilterActivity.class));
    }

    /**
     * Both tabs get the same Bundle, holding the feeds model and the manager's table-of-contents
     * list. In the loop, selectTab fills currentTabClass and currentTabTitle for each name, so
     * "time" lands at fragment index 0 and "contents" at index 1. getAnnotationAdapter and
     * getFeedAdapter rely on that order.
     */
    private void setupTabs() {
        feedsModel = feedsManager.getFeedsModel();
        clearPendingState();
        tabAdapter = new TabPagerAdapter(this, tabHost, feedsPager);
        String[] tabs = {"time", "contents"};
        int count = tabs.length;
        Bundle tabData = new Bundle();
        tabData.putSerializable(AppConstants.feedsModelKey, feedsModel);
        tabData.putSerializable("tocList", feedsManager.getBookshelfListA());

        for (int i = 0; i < count; i++) {
            selectTab(tabs[i]);
            tabAdapter.addTab(tabHost.newTabSpec(tabs[i]).setIndicator(currentTabTitle), currentTabClass, tabData);
            styleTab(i);
        }
    }

    /**
     * If the model is still flagged as sorted, the flag is reset and the annotations are reloaded
     * from the manager. onDestroy also resets this flag.
     */
    private void clearPendingState() {
        if (feedsModel.isSorted()) {
            feedsModel.setSorted(false);
            feedsManager.loadAnnotations();
        }
    }

    /**
     * Needs popupController to be set already, so showAnnotationAt calls this last.
     */
    private void setDismissListener() {
        popupController.setOnDismissListener(new PopupDismissListener(this));
    }

    private void initBadges() {
        // On phones the selector container is moved below the filters label. In RelativeLayout
        // terms, -1/-2 are MATCH_PARENT/WRAP_CONTENT and rule 3 is BELOW. The margins come from
        // dimension resources.
        if (!AppUtils.isTablet(this)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins((int) getResources().getDimension(R.dimen.filter_left_margin), (int) getResources().getDimension(R.dimen.filter_top_margin), 0, 0);
            params.addRule(3, txtFilters.getId());
            filterSelectorContainer.setLayoutParams(params);
        }

        chapterTopicSelector = findViewById(R.id.chapter_topic_selector);
        annotationSelector = findViewById(R.id.annotation_selector);
        groupSelector = findViewById(R.id.group_selector);
        chapterCountBadge = findViewById(R.id.chapter_count_badge);
        annotationCountBadge = findViewById(R.id.annotation_count_badge);
        groupCountBadge = findViewById(R.id.group_count_badge);
        btnCancelAnnotationBadge = findViewById(R.id.btn_cancel_annotation_badge);
        btnCancelChapterBadge = findViewById(R.id.btn_cancel_chapter_badge);
        btnCancelGroupBadge = findViewById(R.id.btn_cancel_group_badge);
        // The three cancel buttons use the activity itself as listener, not clickListener, so
        // onClick below handles them.
        btnCancelChapterBadge.setOnClickListener(this);
        btnCancelAnnotationBadge.setOnClickListener(this);
        btnCancelGroupBadge.setOnClickListener(this);
    }

    /**
     * Each filter gets its own badge: a count of zero hides its selector, otherwise the count is
     * prefixed to a label. For example, 3 feed groups shows "3 " followed by the
     * feeds_chapter_badge string.
     */
    private void updateBadges() {
        int chapterCount = feedsModel.getFeedGroups().size();
        int annotCount = feedsModel.getFavorites().size();
        int groupCount = feedsModel.getSelectedTags().size();

        if (chapterCount > 0) {
            chapterTopicSelector.setVisibility(View.VISIBLE);
            String label = getString(R.string.feeds_chapter_badge);
            chapterCountBadge.setText(chapterCount + " " + label);
        } else {
            chapterTopicSelector.setVisibility(View.GONE);
        }

        if (annotCount > 0) {
            annotationSelector.setVisibility(View.VISIBLE);
            String label = getString(R.string.feeds_annotation_badge);
            annotationCountBadge.setText(annotCount + " " + label);
        } else {
            annotationSelector.setVisibility(View.GONE);
        }

        if (groupCount > 0) {
            groupSelector.setVisibility(View.VISIBLE);
            String label = getString(R.string.groups);
            groupCountBadge.setText(groupCount + " " + label);
        } else {
            groupSelector.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAnnotation(Annotation annot) {
        feedsManager.launchLinkAnnotation(annot);
    }

    @Override
    public void showAnnotationAt(Annotation annot, View anchor) {
        // The popup receives the annotation's current groups as strings, together with the full
        // list from getAnnotations(). The activity is passed twice: once as the save callback and
        // once as the Android Activity.
        annotationPopup = new AnnotationPopupImpl(this, this, anchor, jsonArrayToList(annot.getGroups()), getAnnotations(), annot);
        popupController = annotationPopup.getDialogHelper();
        // The overlay is dimmed after the popup opens. PopupDismissListener clears it again once
        // the popup closes.
        annotationPopup.show((JSONObject) null);
        setFilterOverlayAlpha(150);
        setDismissListener();
    }

    @Override
    public void showMessage(String bmId) {
        // The annotation found for bmId is cast to AudioAnnotation, so that id has to belong to an
        // audio annotation.
        AudioAnnotation audAnnot = (AudioAnnotation) annotationManager.getAnnotation(bmId);
        JSONObject args = null;

        // The request carries id, label and url, an empty fileId and type "voice", and is sent to
        // the mediator's select as a JSON string.
        try {
            args = new JSONObject();
            args.put("id", bmId);
            args.put("label", audAnnot.getAudioLabel());
            args.put("url", audAnnot.getDownloadUrl());
            args.put("fileId", "");
            args.put("type", "voice");
        } catch (JSONException exc) {
            exc.printStackTrace();
        }

        annotationManager.select(args.toString());
    }

    @Override
    public void showError(String message, int identifier) {
        // Every error is passed to the manager first. Identifier 105 then also closes the
        // activity.
        feedsManager.handleAnnotationAction(message, identifier);

        if (identifier == 105) {
            finish();
        }
    }

    @Override
    public void attachMediator(org.a.a.a.b.d controller) {
        feedsManager = (FeedsViewContract) controller;
    }

    public void expandVisibility(int visibility) {
        // The argument only takes effect on the contents tab. On "time" the expand/collapse bar is
        // always hidden.
        if (!currentTab.equals("time")) {
            expandCollapseContainer.setVisibility(visibility);
        } else {
            expandCollapseContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectBook(String bmId) {
        // Builds the same kind of "voice" request as showMessage, but uses the session token as
        // bookId, adds no label, and hands the request to removeAnnotation.
        AudioAnnotation audAnnot = (AudioAnnotation) annotationManager.getAnnotation(bmId);
        JSONObject args = null;

        try {
            args = new JSONObject();
            args.put("id", bmId);
            args.put("bookId", AppState.sessionToken);
            args.put("url", audAnnot.getDownloadUrl());
            args.put("fileId", "");
            args.put("type", "voice");
        } catch (JSONException exc) {
            exc.printStackTrace();
        }

        annotationManager.removeAnnotation(args.toString());
    }

    @Override
    public void setListener(org.a.a.a.b.d annotations) {
        annotationManager = (AnnotationsMediator) annotations;
    }

    @Override
    public void finish() {
        super.finish();
    }

    public View getHighlightAnchor() {
        return highlightAnchor;
    }

    public void refreshFeeds() {
        // Posts the refresh to the UI thread, so callers on other threads can trigger it.
        runOnUiThread(new FeedsRefreshTask(this));
    }

    @Override
    public AnnotationFeedsFragment getAnnotationAdapter() {
        // Index 0 is the "time" tab because setupTabs adds it first.
        return (AnnotationFeedsFragment) tabAdapter.getFragmentAt(0);
    }

    @Override
    public FeedsContentsFragment getFeedAdapter() {
        // Index 1 is the "contents" tab, the second tab added by setupTabs.
        return (FeedsContentsFragment) tabAdapter.getFragmentAt(1);
    }

    @Override
    public ArrayList getAnnotations() {
        return feedsManager.getBookshelfListB();
    }

    @Override
    public BookGroup getSelectedBook() {
        return feedsManager.getBookshelfFilterA();
    }

    @Override
    public void onClick(View v) {
        // A cancel button hides its badge at once and asks the manager to clear the matching
        // filter: feed groups, favorites or selected tags.
        switch (v.getId()) {
            case R.id.btn_cancel_chapter_badge:
                chapterTopicSelector.setVisibility(View.GONE);
                feedsManager.clearFeedGroups();
                break;
            case R.id.btn_cancel_annotation_badge:
                annotationSelector.setVisibility(View.GONE);
                feedsManager.clearFavorites();
                break;
            case R.id.btn_cancel_group_badge:
                groupSelector.setVisibility(View.GONE);
                feedsManager.clearSelectedTags();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_feeds);
        initViews();
        // Starts with no dim. initViews must have run so that feedsLayout exists.
        setFilterOverlayAlpha(0);
        initFeedsView();
        setupTabs();
        // The tab listener is attached only after both tabs exist.
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        // Clears the sorted and synced flags, detaches this activity from the manager and removes
        // the model's observers before the activity is destroyed.
        feedsModel.setSorted(false);
        feedsModel.setSynced(false);
        feedsManager.setFeedsActivity((FeedsActivity) null);
        feedsModel.deleteObservers();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, including ones it doesn't handle.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed only once the model reports ready. Otherwise they keep whatever
        // visibility they had.
        showBadges = feedsModel.isReady();

        if (showBadges) {
            updateBadges();
        }
    }

    @Override
    public void setHighlightAnchor(View anchor) {
        highlightAnchor = anchor;
    }
}
