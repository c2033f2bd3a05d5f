/*
 * Shows a book's table of contents as an expandable list of chapters and their topics, and turns a
 * tap into a JSON result for the hosting activity. onCreateView reads the Book from the arguments,
 * registers as its observer, binds views and listeners, and builds the adapter from the book's TOC
 * entries. Separate listener classes share selectedGroup and expandedCount with this fragment.
 * Group and child clicks set selectedGroup before calling sendSelection, while expand and collapse
 * callbacks move expandedCount and switch the two buttons among three states. When the book
 * reports "tocDataPopulated", the entries are copied and the list is rebuilt on the UI thread.
 */
package com.tordenex.overview.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.tordenex.adapter.ExpandableContentAdapter;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.overview.OverviewCallback;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class ContentsFragment extends Fragment implements Observer {
    private ExpandableListView contentsList;
    private TextView expandAllButton;
    private TextView collapseAllButton;
    private OverviewCallback listener;
    private Book book;
    private String bookKey;
    private TextView titleView;
    /**
     * Chapters in list order, also handed to the adapter, so a group position indexes the same
     * chapter here in sendSelection.
     */
    ArrayList tocItems;
    private ActivityOverview activity;
    private String selectedId;
    private ContentsRefreshTask binder;
    private boolean viewCreated;
    /**
     * Written by the group click, child click and group expand listeners; sendSelection reads it
     * to find the chapter.
     */
    int selectedGroup;
    /**
     * Raised by the expand listener up to the adapter's non-empty group count and lowered by the
     * collapse listener, never below zero.
     */
    int expandedCount = 0;
    ExpandableContentAdapter adapter;
    View.OnClickListener clickListener = new ContentsClickListener(this);
    ExpandableListView.OnGroupExpandListener groupExpandListener = new ContentsGroupExpandListener(this);
    ExpandableListView.OnGroupClickListener groupClickListener = new ContentsGroupClickListener(this);
    ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ContentsGroupCollapseListener(this);
    ExpandableListView.OnChildClickListener childClickListener = new ContentsChildClickListener(this);
    /**
     * True when the launching intent's "bookStatus" extra equals the empty string;
     * ContentsRefreshTask forces it true. setTocItems uses it for the adapter's active flag.
     */
    boolean noBookStatus;

    private void bindListeners() {
        expandAllButton.setOnClickListener(clickListener);
        collapseAllButton.setOnClickListener(clickListener);
        contentsList.setOnGroupCollapseListener(groupCollapseListener);
        contentsList.setOnGroupClickListener(groupClickListener);
        contentsList.setOnGroupExpandListener(groupExpandListener);
        contentsList.setOnChildClickListener(childClickListener);
    }

    /**
     * Skips childless groups, so expandedCount can reach the adapter's non-empty group count that
     * the expand listener compares against.
     */
    final void expandAllGroups() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            int childCount = adapter.getChildrenCount(i);
            if (childCount != 0) {
                contentsList.expandGroup(i);
            }
        }
    }

    /**
     * Collapsed state: only expand-all is enabled and keeps the selector drawable, while the
     * disabled button gets the light background.
     */
    final void updateButtonsCollapsed() {
        expandAllButton.setEnabled(true);
        collapseAllButton.setEnabled(false);
        expandAllButton.setBackgroundResource(R.drawable.expand_all_selector);
        collapseAllButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));

    }

    /**
     * Expanded state, the mirror of updateButtonsCollapsed.
     */
    final void updateButtonsExpanded() {
        expandAllButton.setEnabled(false);
        collapseAllButton.setEnabled(true);
        expandAllButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
        collapseAllButton.setBackgroundResource(R.drawable.expand_all_selector);

    }

    /**
     * Neutral state while some groups are open and some are closed: both buttons are enabled on
     * the plain background.
     */
    final void updateButtonsNeutral() {
        expandAllButton.setEnabled(true);
        collapseAllButton.setEnabled(true);
        expandAllButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
        collapseAllButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
    }

    private void setupTitleAndListeners() {
        if (titleView != null) {
            titleView.setText(activity.getBookTitle());
        }
        bindListeners();
    }

    /**
     * Like expandAllGroups, this touches only groups with children, keeping expandedCount in line
     * with the non-empty group count.
     */
    final void collapseAllGroups() {
        if (adapter != null) {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i) {
                if (adapter.getChildrenCount(i) > 0) {
                    contentsList.collapseGroup(i);
                }
            }
        }
    }

    /**
     * header true opens the chapter itself after a group click; false opens the topic at position
     * inside the selected chapter. For example, tapping child 2 of group 1 reads
     * tocItems.get(1).getTopics().get(2) for its url and first spine id.
     */
    void sendSelection(int position, Boolean header) {
        com.tordenex.main.bookshelf.Chapter openPageBook;
        openPageBook = (com.tordenex.main.bookshelf.Chapter) tocItems.get(selectedGroup);
        // sample books only open chapters marked for the sample
        if ((book.isSampleBook() && !openPageBook.isForSample()) ||
            book.getDownloadStatus() != 1) {
            // No result is sent for a non-sample chapter of a sample book, or whenever the
            // download status isn't 1.
            return;
        }
        ArrayList topics = openPageBook.getTopics();
        int count = topics.size();
        String targetHref;
        if (header) {
            targetHref = openPageBook.getUrl();
            String[] primarySpines = openPageBook.getSpines();
            selectedId = (primarySpines != null) ? primarySpines[0] : null;
        }
        else {
            Topic subTopic = (Topic) topics.get(position);
            targetHref = subTopic.getUrl();
            String[] topicSpines = subTopic.getSpines();
            selectedId = (topicSpines != null) ? topicSpines[0] : null;
        }

        JSONObject package_ = new JSONObject();
        try {
            package_.put("key", bookKey);
            package_.put("href", targetHref);
            // When selectedId is null, org.json's put removes the key, so "idref" is left out of
            // the result.
            package_.put("idref", selectedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // listener is set in onCreateView, and that happens before any click on the list can reach
        // this method.
        listener.finishWithResult(package_);

    }

    /**
     * titleView may be absent from the layout, which is why setupTitleAndListeners checks it for
     * null.
     */
    private void bindViews(View container) {
        contentsList = (ExpandableListView) container.findViewById(R.id.list_contents);
        expandAllButton = (TextView) container.findViewById(R.id.txt_expand);
        collapseAllButton = (TextView) container.findViewById(R.id.txt_collapse);
        titleView = (TextView) container.findViewById(R.id.txtBookTitle);
        setupTitleAndListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binder = new ContentsRefreshTask(this);
        // The Book must be in the arguments under AppConstants.bookModelKey; the rest of this
        // method depends on it.
        book = (Book) getArguments().getSerializable(AppConstants.bookModelKey);
        // Registered here and removed in onDestroyView, so update only arrives while the view
        // exists.
        book.addObserver(this);
        bookKey = book.getBookId();

        View layout = inflater.inflate(R.layout.fragment_content, container, false);
        activity = (ActivityOverview) getActivity();
        bindViews(layout);
        tocItems = book.getTocEntries();
        // Must be set before setTocItems, which reads it to compute the active flag.
        noBookStatus = getActivity().getIntent().getStringExtra("bookStatus").equals("");

        // Runs after bindViews because it attaches the adapter to contentsList.
        setTocItems(tocItems);
        setListener((OverviewCallback) getActivity());
        // Lets setUserVisibleHint tell whether the list and adapter exist yet.
        viewCreated = true;
        return layout;
    }

    public void setListener(OverviewCallback listener) {
        this.listener = listener;
    }

    /**
     * Reuses the adapter through updateData when one exists, otherwise creates it. Rows count as
     * active only when the download status is 1 and noBookStatus is true. The adapter is attached
     * to the list again either way.
     */
    public void setTocItems(ArrayList _tocItems) {
        Boolean sampleFlag = book.isSampleBook();
        Boolean activeFlag = (book.getDownloadStatus() == 1 &&
                              noBookStatus);
        if (adapter != null) {
            adapter.updateData(_tocItems, sampleFlag, activeFlag);
        } else {
            adapter = new ExpandableContentAdapter(getActivity(), _tocItems, sampleFlag, activeFlag);
        }
        contentsList.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView; viewCreated stops expandAllGroups
        // from running on a null adapter.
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
        if (book != null) {
            book.deleteObserver(this);
        }
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        EventMessage message = (EventMessage) data;
        if (message.event.equals("tocDataPopulated")) {
            tocItems = new ArrayList(book.getTocEntries());
            activity.runOnUiThread(new ContentsRefreshTask(this));
        }
    }
}
