/*
 * Shows the book's quiz items, taken from its annotations, in an expandable list grouped by
 * chapter and then by topic. onCreateView reads the Book from the arguments and orders the items
 * by walking the table of contents in loadTopics. It then folds consecutive runs into chapter maps
 * in groupQuizzes and gives them to QuizAdapter, which reports quiz and report selections to the
 * callback. The Quiz listener classes share expandedCount, adapter and the enable methods to keep
 * the expand-all and collapse-all buttons in step. The initialized flag expands all groups on the
 * first resume and whenever the tab becomes visible.
 */
package com.tordenex.overview.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tordenex.adapter.EnrichmentExpandableAdapter;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.ContentItem2;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewCallback;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

/**
 * This class presents a list of the current book's quizzes by chapter, topic.
 */

public class QuizFragment extends Fragment {

    private TextView expandButton;
    private TextView collapseButton;
    private TextView titleView;
    private ExpandableListView expandableList;

    /**
     * Package-private so the expand listener can read the group count; it stays null until
     * setupAdapter runs.
     */
    EnrichmentExpandableAdapter adapter;
    private ActivityOverview activity;
    private Book book;
    /**
     * Package-private so QuizAdapter can send it under "key" when a quiz is chosen.
     */
    String bookId;
    private AppFacade quizManager;

    /**
     * The grouped chapter maps handed to the adapter, each holding chapName, chapterId, topicsQuiz
     * and isSample. Each topic map holds topicId, topicName and list_quiz.
     */
    private ArrayList topics;
    /**
     * Quiz items in table-of-contents order; groupQuizzes depends on this order to find runs of
     * the same chapter and topic.
     */
    private ArrayList quizzes;
    /**
     * All annotation items of the book, each cast to ContentItem2 when it is read.
     */
    private ArrayList quizItems;
    OverviewCallback callback;
    private Boolean fromReader;
    /**
     * findTopicNames overwrites this with the isForSample flag of the chapter it last matched.
     * addChapterEntry reads it right after addChapterTopic has looked up the same chapter.
     */
    private Boolean isSample = true;
    /**
     * The book's isSampleBook result; when it is false, every chapter map gets isSample true.
     */
    private Boolean sampleFlag;

    int expandedCount = 0;

    /**
     * True from creation until the first onResume, and set again by setUserVisibleHint just before
     * it calls onResume.
     */
    private boolean initialized = true;

    /**
     * Reads canLaunchQuiz from the arguments, which is false when absent, to tell the adapter
     * whether to show the quiz button. topics must already be grouped when this runs.
     */
    public void setupAdapter() {
        Boolean showQuizBtn = getArguments().getBoolean("canLaunchQuiz");
        adapter = new QuizAdapter(this, getActivity(), topics, showQuizBtn);
        expandableList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        activity = (ActivityOverview) getActivity();
        bindViews(view);
        topics = new ArrayList();
        quizzes = new ArrayList();
        // Relies on bindViews having set book.
        quizItems = book.getAnnotations();
        // Captured before grouping, because addChapterEntry reads it for every chapter map.
        sampleFlag = book.isSampleBook();
        loadTopics();
        groupQuizzes();
        setupAdapter();
        // The callback is only read when the user selects a quiz or report, so setting it after
        // the adapter is built is enough.
        setCallback((OverviewCallback) getActivity());
        initialized = true;
        return view;
    }

    public void setCallback(OverviewCallback callback) {
        this.callback = callback;
    }

    /**
     * This method is the place where all the UI views in the
     * view of the current fragment get initialized and
     * the click listeners get attached to them.
     *
     * @param pView-a reference to the root view of the current fragment.
     */
    private void bindViews(View pView) {
        quizManager = AppFacade.getInstance();
        // The arguments must carry a Serializable Book under AppConstants.bookModelKey; bookId and
        // every step in onCreateView read from it.
        book = (Book) getArguments().getSerializable(AppConstants.bookModelKey);
        bookId = book.getBookId();
        fromReader = getArguments().getBoolean("fromReader");
        expandableList = (ExpandableListView) pView.findViewById(R.id.list_quiz);
        expandButton = (TextView) pView.findViewById(R.id.txt_expand);
        collapseButton = (TextView) pView.findViewById(R.id.txt_collapse);
        // findViewById returns null when the layout has no such view, which bindListeners checks
        // before setting the title.
        titleView = (TextView) pView.findViewById(R.id.txtBookTitle);
        bindListeners();
    }

    private void bindListeners() {
        if (titleView != null) {
            titleView.setText(activity.getBookTitle());
        }
        expandButton.setOnClickListener(clickListener);
        collapseButton.setOnClickListener(clickListener);
        expandableList.setOnGroupExpandListener(expandListener);
        expandableList.setOnGroupCollapseListener(collapseListener);

    }

    /**
     * Each of these listeners receives this fragment, so all three work on the same expandedCount,
     * adapter and button methods.
     */
    ExpandableListView.OnGroupExpandListener expandListener = new QuizGroupExpandListener(this);

    View.OnClickListener clickListener = new QuizClickListener(this);

    ExpandableListView.OnGroupCollapseListener collapseListener = new QuizGroupCollapseListener(this);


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
     * Expands each group that has children and skips empty ones. It needs adapter to be set, and
     * each expandGroup call notifies expandListener.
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
     * Builds quizzes in table-of-contents order. For each chapter it adds first the items with an
     * empty topic id, then each topic's items in topic order. Items whose chapter or topic id is
     * not in the table of contents are never added.
     */
    private void loadTopics() {
        ArrayList tableOfContents = book.getTocEntries();

        for (int i = 0; i < tableOfContents.size(); i++) {
            String chapId = ((com.tordenex.main.bookshelf.Chapter) tableOfContents.get(i)).getId();
            addUnsectionedQuizzes(chapId);
            // This local list hides the topics field: it holds the chapter's Topic objects, not
            // the grouped chapter maps.
            ArrayList topics = ((com.tordenex.main.bookshelf.Chapter) tableOfContents.get(i)).getTopics();
            if (topics.size() > 0) {
                for (int j = 0; j < topics.size(); j++) {
                    String topicId = ((Topic) topics.get(j)).getId();
                    addTopicQuizzes(chapId, topicId);
                }
            }
        }
    }

    /**
     * Adds, in annotation order, the items of chapter ID whose topic id is the empty string.
     */
    private void addUnsectionedQuizzes(String ID) {
        for (int i = 0; i < quizItems.size(); i++) {
            ContentItem2 cit = (ContentItem2) quizItems.get(i);
            if (cit.getChapterId().equals(ID) && cit.getTopicId().equals("")) {
                quizzes.add(cit);
            }
        }
    }

    /**
     * For a non-empty topicId, adds the chapter's items carrying exactly that topic id; an empty
     * topicId uses the same match as addUnsectionedQuizzes.
     */
    private void addTopicQuizzes(String chapterId, String topicId) {
        for (int i = 0; i < quizItems.size(); i++) {
            ContentItem2 cit = (ContentItem2) quizItems.get(i);
            if (topicId.equals("") && cit.getChapterId().equals(chapterId) && cit.getTopicId().equals("")) {
                quizzes.add(cit);
            } else if (!topicId.equals("") && cit.getChapterId().equals(chapterId) && cit.getTopicId().equals(topicId)) {
                quizzes.add(cit);
            }
        }
    }

    /**
     * Walks quizzes once. It closes a topic entry when the topic id changes within a chapter, and
     * a chapter entry when the chapter id changes; the final item closes both. Example: (c1,t1),
     * (c1,t2), (c3,"") give chapter c1 with topics t1 and t2, holding one item each, then chapter
     * c3 with topic "" holding one item. With no items, topics stays empty.
     */
    private void groupQuizzes() {
        ArrayList chosenBookmarks = null;
        HashMap mapList = null;
        ArrayList topicMapList = null;
        String prevChapValue = null;
        String prevTopicValue = null;
        HashMap allTopics = null;
        for (int i = 0; i < quizzes.size(); i++) {

            // Only true on the first item, which sets the running chapter and topic and creates
            // the first containers.
            if (prevChapValue == null && prevTopicValue == null) {
                prevChapValue = ((ContentItem2) quizzes.get(i)).getChapterId();
                prevTopicValue = ((ContentItem2) quizzes.get(i)).getTopicId();
                chosenBookmarks = new ArrayList();
                mapList = new HashMap();
                topicMapList = new ArrayList();
                allTopics = new HashMap();
            }

            if (((ContentItem2) quizzes.get(i)).getChapterId().equals(prevChapValue) &&
                    ((ContentItem2) quizzes.get(i)).getTopicId().equals(prevTopicValue)) {
                chosenBookmarks.add(quizzes.get(i));
            } else if ((((ContentItem2) quizzes.get(i)).getChapterId().equals(prevChapValue) &&
                    !((ContentItem2) quizzes.get(i)).getTopicId().equals(prevTopicValue))) {
                // Same chapter but a new topic: the finished topic is stored, and a new item list
                // starts under the same chapter.
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                mapList = new HashMap();
                chosenBookmarks = new ArrayList();
                prevTopicValue = ((ContentItem2) quizzes.get(i)).getTopicId();
                chosenBookmarks.add(quizzes.get(i));
            } else {
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                // A new chapter has begun, so the previous chapter is stored. The fresh containers
                // that follow keep the stored maps from being changed later.
                addChapterTopic(prevChapValue, prevTopicValue, topicMapList, allTopics);
                allTopics = new HashMap();
                mapList = new HashMap();
                topicMapList = new ArrayList();
                chosenBookmarks = new ArrayList();
                prevChapValue = ((ContentItem2) quizzes.get(i)).getChapterId();
                prevTopicValue = ((ContentItem2) quizzes.get(i)).getTopicId();
                chosenBookmarks.add(quizzes.get(i));
            }
            // The last item has no following item to close its groups, so they are stored here,
            // after that item has been placed by the branch above.
            if (i == quizzes.size() - 1) {
                addTopicEntry(mapList, prevChapValue, prevTopicValue, chosenBookmarks, topicMapList);
                addChapterTopic(prevChapValue, prevTopicValue, topicMapList, allTopics);
            }
        }
    }

    /**
     * Stores the topic id, its title and the item list under list_quiz, then appends the map to
     * the chapter's topic list. The title becomes an empty string when findTopicNames finds none.
     */
    private void addTopicEntry(HashMap mapList, String chapId, String topicId, ArrayList chosenBookmarks, ArrayList topicMapList) {
        String topicName;
        String[] titles = findTopicNames(chapId, topicId);
        topicName = titles[1];
        if (topicName == null) {
            topicName = "";
        }
        mapList.put("topicId", topicId);
        mapList.put("topicName", topicName);
        mapList.put("list_quiz", chosenBookmarks);
        topicMapList.add(mapList);
    }


    /**
     * The lookup here also sets isSample for chapId, and addChapterEntry uses that value just
     * afterwards; the chapter title is null when chapId is not in the table of contents.
     */
    private void addChapterTopic(String chapId, String topicId, ArrayList topicMapList, HashMap allTopics) {
        String[] titles = findTopicNames(chapId, topicId);
        String chapterName = titles[0];
        String topicName = titles[1];
        if (topicName == null) {

        }
        addChapterEntry(chapterName, chapId, topicMapList, allTopics);
    }

    /**
     * Chapters are matched by id. A repeated id replaces that chapter's topic list instead of
     * adding a new entry.
     */
    private void addChapterEntry(String chapName, String chapId, ArrayList topicMapList, HashMap allTopics) {
        // Key for the topic list in each chapter map; a repeated chapterId replaces the value
        // stored under it.
        String topicsQuizzes = "topicsQuiz";
        boolean isNew = true;
        for (int i = 0; i < topics.size(); i++) {
            if (chapId.equals(((HashMap) topics.get(i)).get("chapterId"))) {
                ((HashMap) topics.get(i)).put(topicsQuizzes, topicMapList);
                isNew = false;
                break;
            }
        }
        if (isNew) {
            allTopics.put("chapName", chapName);
            allTopics.put("chapterId", chapId);
            allTopics.put(topicsQuizzes, topicMapList);
            // For a sample book, isSample is the chapter's isForSample value from the lookup just
            // made in addChapterTopic; for a full book the stored value is always true.
            if (sampleFlag) {
                allTopics.put("isSample", isSample);
            } else {
                allTopics.put("isSample", true);
            }
            topics.add(allTopics);
        }
    }

    /**
     * Returns {chapter title, topic title} for the first chapter whose id equals chapId, and stops
     * there even when the topic is not found. The topic title is null when no topic id matches,
     * and both are null when no chapter matches. As a side effect, the chapter found sets
     * isSample; when there is no match, isSample is left as it was.
     */
    private String[] findTopicNames(String chapId, String topId) {
        String title = null;
        String chapterName = null;
        ArrayList chapterList = book.getTocEntries();
        String[] arr = new String[2];
        for (int i = 0; i < chapterList.size(); i++) {
            if (((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).getId().equals(chapId)) {
                chapterName = ((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).getTitle();
                isSample = ((com.tordenex.main.bookshelf.Chapter) chapterList.get(i)).isForSample();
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
