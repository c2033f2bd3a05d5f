/*
 * Shows the book's non-deleted bookmarks in an expandable list, grouped by chapter and then by
 * topic. onCreateView reads the Book from the arguments and keeps only the live bookmarks from its
 * assets. It orders them by walking the table of contents in loadTopics, folds consecutive runs
 * into chapter maps in groupBookmarks, and hands that list to BookmarkAdapter. The listener
 * classes share expandedCount, adapter and the enable methods with this fragment, which keeps the
 * expand-all and collapse-all buttons in step with the list. The initialized flag makes every
 * group expand on the first resume and again whenever the tab becomes visible.
 */
package com.tordenex.overview.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tordenex.adapter.BookmarkExpandableAdapter;
import com.tordenex.bookmark.Bookmark;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewCallback;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

public class BookmarksFragment extends Fragment {

    private ActivityOverview activity;
    private TextView expandButton;
    private TextView collapseButton;
    private TextView titleView;
    private ExpandableListView expandableList;
    /**
     * Package-private so the expand listener can read the group count; it stays null until
     * setupAdapter runs.
     */
    BookmarkExpandableAdapter adapter;
    /**
     * Bookmarks in table-of-contents order, built by loadTopics; groupBookmarks depends on this
     * order to find runs of the same chapter and topic.
     */
    private ArrayList bookmarkItems;
    /**
     * Each element is a HashMap with chapName, chapterId and topicsBookMark; the last of these
     * holds topic maps with topicId, topicName and list_bookmark.
     */
    private ArrayList chapters; // stores the chapter name and all bookmarks for each chapter.
    /**
     * Every asset not marked deleted, kept in asset order; loadTopics filters from this list.
     */
    private ArrayList bookmarks;


    private Book book;
    /**
     * Package-private for BookmarkAdapter. It is set from the host activity, so that activity must
     * implement OverviewCallback or the cast throws.
     */
    OverviewCallback callback;
    /**
     * Number of groups currently counted as expanded; only the expand and collapse listeners
     * change it.
     */
    int expandedCount = 0;
    /**
     * True from creation until the first onResume, and set again by setUserVisibleHint just before
     * it calls onResume; onResume expands all groups only while this is true.
     */
    private boolean initialized = true;

    /**
     * Needs chapters already grouped and expandableList bound, so it runs last in onCreateView.
     */
    public void setupAdapter() {
        adapter = new BookmarkAdapter(this, getActivity(), chapters);
        expandableList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        // The host must be an ActivityOverview, because bindListeners reads the book title from
        // it.
        activity = (ActivityOverview) getActivity();
        // Runs first because it loads book from the arguments, and the getAssets call below uses
        // that book.
        bindViews(view);
        chapters = new ArrayList();
        bookmarkItems = new ArrayList();
        ArrayList allAssets = book.getAssets();
        bookmarks = new ArrayList();
        // The callback must be set before collectBookmarks, because that method calls
        // disableBookmarksTab when no live bookmark exists.
        setCallback((OverviewCallback) getActivity());
        // The order matters: collect the bookmarks, order them by table of contents, group them,
        // then build the adapter over the grouped chapters.
        collectBookmarks(allAssets);
        loadTopics();
        groupBookmarks();
        setupAdapter();
        initialized = true;
        return view;
    }

    public void setCallback(OverviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Every asset is cast to Bookmark, and deleted ones are skipped. isNull stays true when the
     * list is empty or every bookmark is deleted, and then the tab is disabled. For example, three
     * assets with two deleted leave one bookmark and keep the tab enabled.
     */
    private void collectBookmarks(ArrayList allAssets) {
        boolean isNull = true;
        for (int i = 0; i < allAssets.size(); i++) {
            Bookmark bm = (Bookmark) allAssets.get(i);
            if (!bm.isDeleted()) {
                bookmarks.add(bm);
                isNull = false;
            }
        }
        if (isNull) {
            callback.disableBookmarksTab();
        }
    }

    private void bindViews(View pView) {
        // The arguments must carry a Serializable Book under AppConstants.bookModelKey; if book is
        // null, onCreateView throws at getAssets.
        book = (Book) getArguments().getSerializable(AppConstants.bookModelKey);
        expandButton = (TextView) pView.findViewById(R.id.txt_expand);
        collapseButton = (TextView) pView.findViewById(R.id.txt_collapse);
        expandableList = (ExpandableListView) pView.findViewById(R.id.list_bookmarks);
        // findViewById returns null when the layout has no such view, which bindListeners checks
        // before setting the title.
        titleView = (TextView) pView.findViewById(R.id.txtBookTitle);
        bindListeners();
    }

    private void bindListeners() {
        if (titleView != null) {
            titleView.setText(activity.getBookTitle());
        }
        // The listener fields are set by field initializers when the fragment is constructed, so
        // they are non-null by the time this runs.
        expandButton.setOnClickListener(clickListener);
        collapseButton.setOnClickListener(clickListener);
        expandableList.setOnGroupExpandListener(expandListener);
        expandableList.setOnGroupCollapseListener(collapseListener);

    }

    /**
     * Each of these listeners receives this fragment, so all three work on the same expandedCount,
     * adapter and button methods.
     */
    ExpandableListView.OnGroupExpandListener expandListener = new BookmarkGroupExpandListener(this);

    View.OnClickListener clickListener = new BookmarkClickListener(this);

    ExpandableListView.OnGroupCollapseListener collapseListener = new BookmarkGroupCollapseListener(this);


    /**
     * Collapses every group that has children, and collapseGroup notifies collapseListener so the
     * count and buttons follow. Does nothing while the adapter is null.
     */
    final void collapseAll() {
        if (adapter != null) {
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                int children = adapter.getChildrenCount(i);
                if (children > 0) {
                    expandableList.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Expands each group with at least one child and leaves groups with none as they are. It needs
     * adapter to be set, which is the case once onCreateView has finished. Each expandGroup call
     * notifies expandListener.
     */
    final void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getChildrenCount(i) > 0) {
                expandableList.expandGroup(i);
            }
        }
    }

    /**
     * Enables expand all and disables collapse all, updating the backgrounds of both buttons.
     */
    final void enableExpandButton() {
        expandButton.setEnabled(true);
        collapseButton.setEnabled(false);
        expandButton.setBackgroundResource(R.drawable.expand_all_selector);
        collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
    }

    /**
     * The reverse of enableExpandButton: only collapse-all is enabled and gets the selector
     * background, while expand-all gets the light colour.
     */
    final void enableCollapseButton() {
        expandButton.setEnabled(false);
        collapseButton.setEnabled(true);
        expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
        collapseButton.setBackgroundResource(R.drawable.expand_all_selector);
    }

    /**
     * Used while some but not all groups count as expanded; both buttons get the same plain
     * background colour.
     */
    final void enableBothButtons() {
        expandButton.setEnabled(true);
        collapseButton.setEnabled(true);
        expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
        collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
    }

    /**
     * Builds bookmarkItems in table-of-contents order. For each chapter it adds first the
     * bookmarks with an empty topic id, then each topic's bookmarks in topic order. A bookmark
     * whose chapter or topic id does not appear in the table of contents is never added.
     */
    private void loadTopics() {
        ArrayList tableOfContents = book.getTocEntries();

        for (int i = 0; i < tableOfContents.size(); i++) {
            // Table-of-contents entries are com.tordenex.main.bookshelf.Chapter, not the imported
            // model Book.
            String chapId = ((com.tordenex.main.bookshelf.Chapter) tableOfContents.get(i)).getId();
            addUnsectionedBookmarks(chapId);
            ArrayList topics = ((com.tordenex.main.bookshelf.Chapter) tableOfContents.get(i)).getTopics();
            if (topics.size() > 0) {
                for (int j = 0; j < topics.size(); j++) {
                    String topicId = ((Topic) topics.get(j)).getId();
                    addTopicBookmarks(chapId, topicId);
                }
            }
        }
    }

    /**
     * Adds, in bookmark order, the bookmarks of chapter ID whose topic id is the empty string.
     */
    private void addUnsectionedBookmarks(String ID) {
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bm = (Bookmark) bookmarks.get(i);
            if (bm.getChapterId().equals(ID) && bm.getTopicId().equals("")) {
                bookmarkItems.add(bm);
            }
        }
    }

    /**
     * For a non-empty topicId, adds that chapter's bookmarks carrying exactly that topic id; an
     * empty topicId uses the same match as addUnsectionedBookmarks.
     */
    private void addTopicBookmarks(String chapterId, String topicId) {
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = (Bookmark) bookmarks.get(i);
            if (topicId.equals("") && bookmark.getChapterId().equals(chapterId) && bookmark.getTopicId().equals("")) {
                bookmarkItems.add(bookmark);
            } else if (!topicId.equals("") && bookmark.getChapterId().equals(chapterId) && bookmark.getTopicId().equals(topicId)) {
                bookmarkItems.add(bookmark);
            }
        }
    }

    /**
     * Walks bookmarkItems once. It closes a topic entry whenever the topic id changes within a
     * chapter, and a chapter entry whenever the chapter id changes; the last item closes both.
     * Example: items (c1,""), (c1,t1), (c1,t1), (c2,t5) give chapter c1 with topic "" holding 1
     * bookmark and topic t1 holding 2, then chapter c2 with t5 holding 1. An empty list leaves
     * chapters empty.
     */
    private void groupBookmarks() {
        ArrayList chosenBookmarks = null;
        HashMap mapList = null;
        ArrayList topicMapList = null;
        String prevChapValue = null;
        String prevTopicValue = null;
        HashMap allTopics = null;
        for (int i = 0; i < bookmarkItems.size(); i++) {
            // Only true on the first item, which sets the running chapter and topic and creates
            // the first containers.
            if (prevChapValue == null && prevTopicValue == null) {
                prevChapValue = ((Bookmark) bookmarkItems.get(i)).getChapterId();
                prevTopicValue = ((Bookmark) bookmarkItems.get(i)).getTopicId();
                chosenBookmarks = new ArrayList();
                mapList = new HashMap();
                topicMapList = new ArrayList();
                allTopics = new HashMap();
            }
            if (((Bookmark) bookmarkItems.get(i)).getChapterId().equals(prevChapValue) && ((Bookmark) bookmarkItems.get(i)).getTopicId().equals(prevTopicValue)) {
                chosenBookmarks.add(bookmarkItems.get(i));
            } else if (((Bookmark) bookmarkItems.get(i)).getChapterId().equals(prevChapValue) && !((Bookmark) bookmarkItems.get(i)).getTopicId().equals(prevTopicValue)) {
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                mapList = new HashMap();
                chosenBookmarks = new ArrayList();
                prevTopicValue = ((Bookmark) bookmarkItems.get(i)).getTopicId();
                chosenBookmarks.add(bookmarkItems.get(i));
            } else {
                //add data
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                // A new chapter has begun, so the previous chapter is stored with its full topic
                // list. New maps and lists are made afterwards so that the stored ones are not
                // changed later.
                addChapterTopic(prevChapValue, prevTopicValue, topicMapList, allTopics);
                allTopics = new HashMap();
                mapList = new HashMap();
                topicMapList = new ArrayList();
                chosenBookmarks = new ArrayList();
                prevChapValue = ((Bookmark) bookmarkItems.get(i)).getChapterId();
                prevTopicValue = ((Bookmark) bookmarkItems.get(i)).getTopicId();
                chosenBookmarks.add(bookmarkItems.get(i));
            }
            // The last item has no following item to close its groups, so they are stored here.
            // This runs after the branch above, so that item is already in chosenBookmarks.
            if (i == bookmarkItems.size() - 1) {
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                addChapterTopic(prevChapValue, prevTopicValue, topicMapList, allTopics);
            }
        }
    }

    /**
     * Fills mapList with the topic id, its table-of-contents title and the bookmark list, then
     * appends it to the chapter's topic list. The title becomes an empty string when
     * findTopicNames finds none.
     */
    private void addTopicEntry(HashMap mapList, String chapId, String topicId, ArrayList chosenBookmarks, ArrayList topicMapList) {
        String[] titles = findTopicNames(chapId, topicId);
        String topicName;
        topicName = titles[1];
        if (topicName == null) {
            topicName = "";
        }
        mapList.put("topicId", topicId);
        mapList.put("topicName", topicName);
        mapList.put("list_bookmark", chosenBookmarks);
        topicMapList.add(mapList);
    }

    /**
     * Looks up the chapter title for chapId and passes it, with the topic list, to
     * addChapterEntry; the title is null when chapId is not in the table of contents.
     */
    private void addChapterTopic(String chapId, String topicId, ArrayList topicMapList, HashMap allTopics) {
        String[] titles = findTopicNames(chapId, topicId);
        String chapterName = titles[0];
        String topicName = titles[1];
        if (topicName == null) {
            ;
        }
        addChapterEntry(chapterName, chapId, topicMapList, allTopics);
    }

    /**
     * Chapters are matched by id, not by title. A matching id has its topic list replaced.
     * Otherwise allTopics gets chapName, chapterId and topicsBookMark and is appended.
     */
    private void addChapterEntry(String chapName, String chapId, ArrayList topicMapList, HashMap allTopics) {
        boolean isNew = true;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapId.equals(((HashMap) chapters.get(i)).get("chapterId"))) {
                ((HashMap) chapters.get(i)).put("topicsBookMark", topicMapList);
                isNew = false;
                break;
            }
        }
        if (isNew) {
            // allTopics itself is stored, which is why groupBookmarks hands over a fresh map for
            // the next chapter.
            allTopics.put("chapName", chapName);
            allTopics.put("chapterId", chapId);
            allTopics.put("topicsBookMark", topicMapList);
            chapters.add(allTopics);
        }
    }

    /**
     * Returns {chapter title, topic title} for the first table-of-contents chapter whose id equals
     * chapId, and stops there even when the topic is not found in it. The topic title is null when
     * no topic id matches, and both are null when no chapter matches. Example: chapId c1 with
     * topId "" normally gives {c1's title, null}.
     */
    private String[] findTopicNames(String chapId, String topId) {
        String title = null;
        String chapterName = null;
        ArrayList chapterList = book.getTocEntries();
        String[] arr = new String[2];
        for (int i = 0; i < chapterList.size(); i++) {
            if (((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).getId().equals(chapId)) {
                chapterName = ((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).getTitle();
                ArrayList tempTopics = ((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).getTopics();
                for (int j = 0; j < tempTopics.size(); j++) {
                    if (topId.equals(((Topic) tempTopics.get(j)).getId())) {
                        title = ((Topic) tempTopics.get(j)).getTitle();
                        arr[0] = chapterName;
                        arr[1] = title;
                        return arr;
                    }
                }
                break;
            }
        }
        arr[0] = chapterName;
        arr[1] = title;
        return arr;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!initialized) {
                initialized = true;
                onResume();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (initialized) {
            initialized = false;
            expandAll();
        }
    }
}
