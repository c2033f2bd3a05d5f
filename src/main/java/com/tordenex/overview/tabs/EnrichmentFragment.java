/*
 * Shows a book's enrichment items in an expandable list grouped by chapter and topic, with a
 * status line of downloaded size against downloadable size and a popup of bulk download actions.
 * onCreateView reads the Book from the arguments, binds views and listeners, and takes the book's
 * enrichment items and TOC. refreshAll then computes the sizes, posts the status text, orders the
 * items by TOC position, folds them into chapter maps of topic groups and installs a fresh
 * adapter. The expand and collapse listener classes share expandedCount with this fragment to set
 * the buttons. "enrichmentDataPopulated" reruns that pipeline on the UI thread, and adjustCount
 * shifts the downloaded total by one item's size.
 */
package com.tordenex.overview.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.taldatra.customviews.ContextMenu;
import com.taldatra.util.AppUtils;
import com.tordenex.adapter.EnrichmentExpandableAdapter2;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewCallback;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import vn.icp.ebook365.R;

public class EnrichmentFragment extends Fragment implements Observer {
    private ExpandableListView enrichmentList;
    private TextView expandAllButton;
    private TextView collapseAllButton;
    private Book book;
    /**
     * Items as the book returns them; collectEnrichmentItems copies them into flatItems in TOC
     * order.
     */
    private ArrayList enrichmentItems;
    /**
     * Adapter data: one HashMap per chapter with chapName, chapterId, topics and isSample; each
     * topics entry holds topicId, topicName and list_enrichment.
     */
    private ArrayList chapterGroups;
    private ImageView popupButton;
    private ArrayList tocChapters;
    OverviewCallback listener;
    TextView statusView;
    private AppUtils formatter;
    /**
     * Items in TOC order: each chapter's chapter-level items, then its topics' items in turn, so
     * items of one chapter sit next to each other.
     */
    private ArrayList flatItems;
    private TextView titleView;
    String bookKey;
    private ActivityOverview activity;
    private Boolean isSample;
    PopupWindow popup;
    private EnrichmentRefreshTask binder;
    private boolean viewCreated;
    EnrichmentExpandableAdapter2 adapter;
    int expandedCount = 0;
    /**
     * Scratch value that lookupChapterAndTopic overwrites with the matched chapter's isForSample;
     * mergeChapter reads it for sample books.
     */
    private Boolean sampleFlag = true;
    String totalText = "";
    String downloadedLabel;
    /**
     * Downloaded size in getFileSize units. computeTotals sets it, adjustCount moves it, and
     * updateProgressText clamps it at zero.
     */
    private int countValue = 0;
    String countText;
    View.OnClickListener clickListener = new EnrichmentClickListener(this);
    ExpandableListView.OnGroupExpandListener groupExpandListener = new EnrichmentGroupExpandListener(this);
    ExpandableListView.OnGroupCollapseListener groupCollapseListener = new EnrichmentGroupCollapseListener(this);

    /**
     * The order matters. countValue must be computed before it is formatted, flatItems must be
     * filled before it is grouped, and chapterGroups must be complete before the adapter wraps it.
     * Each run replaces any count built up by adjustCount.
     */
    final void refreshAll() {
        computeTotals();
        updateProgressText();
        collectEnrichmentItems();
        groupTopics();
        bindAdapter();
    }

    /**
     * Rows come from buildPopupItems, so a tapped row's position follows the order of
     * AppConstants.downloadActions.
     */
    private void setupPopup() {
        ListView popupList = new ListView(activity);
        ArrayList popupItems = buildPopupItems();
        popup = ContextMenu.createPopup(popupItems, activity, popupList);
        popupList.setOnItemClickListener(new EnrichmentPopupItemClickListener(this));
    }

    /**
     * Each action id becomes a map holding the id and a label from the string resource named after
     * that id. onPopupItemSelected relies on this order for positions 0 to 2.
     */
    private ArrayList buildPopupItems() {
        ArrayList list = new ArrayList();
        HashMap map = null;
        int i;
        String[] actions = AppConstants.downloadActions;
        for (i = 0; i < actions.length; ++i) {
            map = new HashMap();
            map.put("id", actions[i]);
            map.put("label", getString(AppUtils.getInstance().getStringResourceId(activity, actions[i])));
            list.add(map);
        }
        return list;
    }

    private void bindViewListeners() {
        if (titleView != null) {
            titleView.setText(activity.getBookTitle());
        }
        expandAllButton.setOnClickListener(clickListener);
        collapseAllButton.setOnClickListener(clickListener);
        popupButton.setOnClickListener(clickListener);
        enrichmentList.setOnGroupExpandListener(groupExpandListener);
        enrichmentList.setOnGroupCollapseListener(groupCollapseListener);
        setupPopup();
    }

    /**
     * Expands only groups with children, unlike collapseAllGroups, which collapses every group.
     */
    final void expandAllGroups() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            int childCount = adapter.getChildrenCount(i);
            if (childCount > 0) {
                enrichmentList.expandGroup(i);
            }
        }
    }

    /**
     * Collapsed state: only expand-all is enabled and keeps the selector drawable, while
     * collapse-all gets the light background.
     */
    final void updateButtonsCollapsed() {
        expandAllButton.setEnabled(true);
        collapseAllButton.setEnabled(false);
        expandAllButton.setBackgroundResource(R.drawable.expand_all_selector);
        collapseAllButton.setBackgroundColor(activity.getResources().getColor(R.color.expandAllLightBackground));
    }

    /**
     * Expanded state, the mirror of updateButtonsCollapsed.
     */
    final void updateButtonsExpanded() {
        expandAllButton.setEnabled(false);
        collapseAllButton.setEnabled(true);
        expandAllButton.setBackgroundColor(activity.getResources().getColor(R.color.expandAllLightBackground));
        collapseAllButton.setBackgroundResource(R.drawable.expand_all_selector);
    }

    /**
     * Neutral state: both buttons are enabled on the plain background.
     */
    final void updateButtonsNeutral() {
        expandAllButton.setEnabled(true);
        collapseAllButton.setEnabled(true);
        expandAllButton.setBackgroundColor(activity.getResources().getColor(R.color.expandAllBackground));
        collapseAllButton.setBackgroundColor(activity.getResources().getColor(R.color.expandAllBackground));
    }

    /**
     * Only downloadable items count, and those with status 3 also add to the downloaded size. For
     * example, sizes 100 (status 3), 50 (status 0) and 30 (not downloadable) give a total of 150
     * and a downloaded size of 100.
     */
    private void computeTotals() {
        int count = enrichmentItems.size();
        ContentItem item;
        int totalSize = 0;
        int countSize = 0;
        for (int i = 0; i < count; ++i) {
            item = (ContentItem) enrichmentItems.get(i);
            if (!item.isDownloadable()) continue;
            totalSize += item.getFileSize();
            if (item.getDownloadStatus() == 3) {
                countSize += item.getFileSize();
            }
        }
        totalText = formatter.formatFileSize(totalSize);
        countValue = countSize;
    }

    /**
     * Clamping writes 0 back into countValue, so a later adjustCount starts from zero. The text is
     * posted through runOnUiThread so statusView is only touched on the UI thread.
     */
    private void updateProgressText() {
        if (countValue < 0) {
            countValue = 0;
        }
        countText = formatter.formatFileSize(countValue);
        activity.runOnUiThread(new EnrichmentStatusTask(this));
    }

    /**
     * Walks the TOC so that flatItems follows its order. Items whose chapter id never matches a
     * TOC chapter are left out.
     */
    private void collectEnrichmentItems() {
        flatItems.clear();
        ArrayList chapters = book.getTocEntries();
        String chapterId;
        String topicId;
        ArrayList topics;
        for (int n = 0; n < chapters.size(); ++n) {
            chapterId = ((com.tordenex.main.bookshelf.Chapter) chapters.get(n)).getId();
            addChapterItems(chapterId);
            topics = ((com.tordenex.main.bookshelf.Chapter) chapters.get(n)).getTopics();
            if (topics.size() > 0) {
                for (int m = 0; m < topics.size(); ++m) {
                    topicId =  ((Topic) topics.get(m)).getId();
                    addTopicItems(chapterId, topicId);
                }
            }
        }
    }

    /**
     * Folds flatItems into chapterGroups in one pass, keeping the current chapter and topic ids. A
     * matching pair appends the item. A new topic in the same chapter closes the topic group, and
     * a new chapter closes both the topic and chapter groups. For example, items (c1,""), (c1,t1),
     * (c2,t3) give c1 with topic groups "" and t1, then c2 with t3. An empty flatItems leaves
     * chapterGroups empty.
     */
    private void groupTopics() {
        HashMap groups = null;
        String topicId = null;
        String chapterId = null;
        ArrayList topicArray = null;
        ArrayList groupArray = null;
        HashMap chapterMap = null;
        chapterGroups.clear();

        for (int i = 0; i < flatItems.size(); ++i) {
            // Both ids are null only before the first item, so the working collections are created
            // once here.
            if (chapterId == null && topicId == null) {
                chapterId = ((ContentItem) flatItems.get(i)).getChapterId();
                topicId = ((ContentItem) flatItems.get(i)).getTopicId();
                topicArray = new ArrayList();
                groups = new HashMap();
                groupArray = new ArrayList();
                chapterMap = new HashMap();
            }

            if (((ContentItem) flatItems.get(i)).getChapterId().equals(chapterId) && ((ContentItem) flatItems.get(i)).getTopicId().equals(topicId)) {
                topicArray.add(flatItems.get(i));
            } else if (((ContentItem) flatItems.get(i)).getChapterId().equals(chapterId) && !((ContentItem) flatItems.get(i)).getTopicId().equals(topicId)) {
                // it is a new topic but same chapter
                addTopicGroup(groups, chapterId, topicId, topicArray, groupArray);

                groups = new HashMap();  // new topic group
                topicArray = new ArrayList(); // set new topic array

                topicId = ((ContentItem) flatItems.get(i)).getTopicId();
                topicArray.add(flatItems.get(i));
            } else {
                // merge the group by chapter
                addTopicGroup(groups, chapterId, topicId, topicArray, groupArray);
                addChapterGroup(chapterId, topicId, groupArray, chapterMap);
                chapterMap = new HashMap();  // new chapter group
                groups = new HashMap();  // new topic group
                groupArray = new ArrayList(); // set new groupArray
                topicArray = new ArrayList(); // set new topic array

                chapterId = ((ContentItem) flatItems.get(i)).getChapterId();
                topicId = ((ContentItem) flatItems.get(i)).getTopicId();
                topicArray.add(flatItems.get(i));
            }

            // No later item will close the last groups, so the final item flushes both.
            if (i == flatItems.size() - 1) {
                addTopicGroup(groups, chapterId, topicId, topicArray, groupArray);
                addChapterGroup(chapterId, topicId, groupArray, chapterMap);
            }
        }
    }

    /**
     * Collapses every group, including empty ones, and does nothing before the adapter exists.
     */
    final void collapseAllGroups() {
        if (adapter != null) {
            int collapseGroupCount = adapter.getGroupCount();
            for (int i = 0; i < collapseGroupCount; ++i) {
                enrichmentList.collapseGroup(i);
            }
        }
    }

    /**
     * Also loads the book and its key, so onCreateView must call this before it touches book.
     */
    private void bindViews(View container) {
        book = (Book) getArguments().getSerializable(AppConstants.bookModelKey);
        bookKey = book.getBookId();
        formatter = AppUtils.getInstance();
        enrichmentList = (ExpandableListView) container.findViewById(R.id.list_enrichment);
        expandAllButton = (TextView) container.findViewById(R.id.txt_expand);
        collapseAllButton = (TextView) container.findViewById(R.id.txt_collapse);
        popupButton = (ImageView) container.findViewById(R.id.img_context_enrichment);
        statusView = (TextView) container.findViewById(R.id.txt_download_info);
        titleView = (TextView) container.findViewById(R.id.txtBookTitle);
        bindViewListeners();
    }

    /**
     * Adds this chapter's chapter-level items, those with an empty topic id, keeping their order
     * from enrichmentItems.
     */
    private void addChapterItems(String chapterId) {
        ContentItem currentItem;
        String currentChapterId;
        String currentTopicId;
        int count = enrichmentItems.size();
        int n = 0;
        for (n = 0; n < count; ++n) {
            currentItem = (ContentItem) enrichmentItems.get(n);
            currentChapterId = currentItem.getChapterId();
            currentTopicId = currentItem.getTopicId();
            if (currentChapterId.equals(chapterId) && currentTopicId.equals("")) {
                flatItems.add(currentItem);
            }
        }
    }

    /**
     * With an empty topicId this picks the same items as addChapterItems; otherwise it picks items
     * whose chapter and topic ids both match.
     */
    private void addTopicItems(String chapterId, String topicId) {
        ContentItem currentItem;
        String currentChapterId;
        String currentTopicId;
        int count = enrichmentItems.size();
        int n = 0;
        for (n = 0; n < count; ++n) {
            currentItem = (ContentItem) enrichmentItems.get(n);
            currentChapterId = currentItem.getChapterId();
            currentTopicId = currentItem.getTopicId();
            if (topicId.equals("") && currentChapterId.equals(chapterId) && currentTopicId.equals("")) {
                flatItems.add(currentItem);
            }
            else if (!topicId.equals("") && currentChapterId.equals(chapterId) && currentTopicId.equals(topicId)) {
                flatItems.add(currentItem);
            }
        }
    }

    /**
     * The TOC lookup also refreshes sampleFlag for this chapter before mergeChapter reads it.
     */
    private void addChapterGroup(String chapterId, String topicId, ArrayList groupArray, HashMap groups) {
        String chapterName = lookupChapterAndTopic(chapterId, topicId)[0];
        mergeChapter(chapterName, chapterId, groupArray, groups);
    }

    /**
     * A topic id with no match in the chapter's topics gets an empty name instead of null.
     */
    private void addTopicGroup(HashMap groups, String chapterId, String topicId, ArrayList topicArray, ArrayList groupArray) {
        String topicName = null;
        topicName = lookupChapterAndTopic(chapterId, topicId)[1];
        if (topicName == null) {
            topicName = "";
        }
        groups.put("topicId", topicId);
        groups.put("topicName", topicName);
        groups.put("list_enrichment", topicArray);
        groupArray.add(groups);
    }

    /**
     * Positions 0, 1 and 2 pass status codes 7, 9 and 8 to the listener; any other position is
     * ignored.
     */
    void onPopupItemSelected(int position) {
        switch (position) {
            case 0 :
                listener.onDownloadStatus(7, null);
                break;
            case 1:
                listener.onDownloadStatus(9, null);
                break;
            case 2:
                listener.onDownloadStatus(8, null);
                break;
            default:
                break;
        }
    }

    /**
     * Chapters are matched by id, not title. A match replaces that entry's topic list and drops
     * chapterMap. A new entry gets "isSample" true for a full book, or the last looked-up
     * chapter's flag for a sample book.
     */
    private void mergeChapter(String chapterName, String chapterId, ArrayList topics, HashMap chapterMap) {
        boolean merged = false;
        for (int i = 0; i < chapterGroups.size(); ++i) {
            if (chapterId.equals(((HashMap) chapterGroups.get(i)).get("chapterId"))) {
                ((HashMap) chapterGroups.get(i)).put("topics", topics);
                merged = true;
                break;
            }
        }
        if (!merged) {
            chapterMap.put("chapName", chapterName);
            chapterMap.put("chapterId", chapterId);
            chapterMap.put("topics", topics);
            if (isSample) {
                chapterMap.put("isSample", sampleFlag);
            }
            else {
                chapterMap.put("isSample", true);
            }
            chapterGroups.add(chapterMap);
        }
    }

    /**
     * Returns {chapterName, topicName}, where either is null if nothing matches. The first chapter
     * with a matching id wins, and sampleFlag changes only when a chapter matches.
     */
    private String[] lookupChapterAndTopic(String chapterId, String topicId) {
        int count = tocChapters.size();
        String chapterName = null;
        String topicName = null;
        for (int x = 0; x < count; ++x) {
            if (((com.tordenex.main.bookshelf.Chapter) tocChapters.get(x)).getId().equals(chapterId)) {
                chapterName = ((com.tordenex.main.bookshelf.Chapter) tocChapters.get(x)).getTitle();
                sampleFlag = ((com.tordenex.main.bookshelf.Chapter) tocChapters.get(x)).isForSample();
                ArrayList topics = ((com.tordenex.main.bookshelf.Chapter) tocChapters.get(x)).getTopics();
                for (int y = 0; y < topics.size(); ++y) {
                    if (topicId.equals(((Topic) topics.get(y)).getId())) {
                        topicName = ((Topic)topics.get(y)).getTitle();
                        break;
                    }
                }
                break;
            }
        }
        return new String[]{chapterName, topicName};
    }

    /**
     * Builds a new adapter on every refresh, wrapping chapterGroups itself rather than a copy.
     */
    private void bindAdapter() {
        adapter = new EnrichmentAdapter(this, activity, chapterGroups);
        enrichmentList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binder = new EnrichmentRefreshTask(this);
        View layout = inflater.inflate(R.layout.fragment_enrichment, container, false);
        activity = (ActivityOverview) getActivity();
        bindViews(layout);
        // Comes after bindViews, which is where book is assigned.
        book.addObserver(this);
        chapterGroups = new ArrayList();
        flatItems = new ArrayList();
        enrichmentItems = book.getEnrichmentData();
        tocChapters = book.getTocEntries();
        downloadedLabel = getActivity().getResources().getString(R.string.DOWNLOADED);
        // mergeChapter reads isSample during refreshAll, so it must be set first.
        isSample = book.isSampleBook();
        refreshAll();
        setListener((OverviewCallback) getActivity());
        viewCreated = true;
        return layout;
    }

    /**
     * Status 3 adds size and status 0 subtracts it; any other status only re-posts the text. For
     * example, 100 plus (40, 3) gives 140, and then (200, 0) gives -60, which updateProgressText
     * clamps to 0.
     */
    public void adjustCount(int size, int status) {
        if (status == 3) {
            countValue += size;
        } else if (status == 0)
            countValue -= size;
        updateProgressText();
    }

    public void setListener(OverviewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, when there is no adapter yet.
        if (isVisibleToUser && viewCreated) {
            expandAllGroups();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        expandAllGroups();
    }

    @Override
    public void onDestroyView() {
        book.deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        EventMessage message = (EventMessage) data;
        if (message.event.equals("enrichmentDataPopulated")) {
            activity.runOnUiThread(new EnrichmentRefreshTask(this));
        }
    }
}
