/*
 * Shows books as groups and their topics as children in an expandable list with a select-all box.
 * It keeps the chosen book and topic ids as the pending trashed selection on the FeedsModel from
 * its arguments. onCreateView binds views, reads filterState, loads the selection, builds and
 * attaches the adapter, then expands groups; expanding needs the adapter's counts, so it must come
 * last. ChapterFilterAdapter and ChapterSelectAllListener reach into selectedChapters, adapter,
 * selectAllCheckBox and filterState, which is why those fields are package-private.
 */
package com.tordenex.reader.feeds.Filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tordenex.adapter.CheckableStringExpandableAdapter;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class ChapterFilterFragment extends Fragment {

    private ExpandableListView chapterList;
    private TextView selectAllText;
    private ArrayList allChapters;

    /**
     * Holds book ids and topic ids mixed in one flat list. It is a new list built from a
     * FeedsModel list, so edits reach the model only through setTrashed.
     */
    ArrayList selectedChapters;
    CheckableStringExpandableAdapter adapter;
    CheckBox selectAllCheckBox;
    FeedsModel filterState;

    View.OnClickListener selectAllListener = new ChapterSelectAllListener(this);

    private void expandGroups() {
        // Expands only groups that have children, so books without topics stay collapsed;
        // ChapterGroupClickListener consumes group clicks, so the user cannot change this.
        int groupCount = this.adapter.getGroupCount();
        for (int groupPosition=0; groupPosition < groupCount; groupPosition++) {
            if (this.adapter.getChildrenCount(groupPosition) !=0 ) {
                chapterList.expandGroup(groupPosition);
            }
        }
    }

    private void refreshChapters() {
        // createAdapter reads allChapters and selectedChapters, so loadSelection must have run
        // first.
        allChapters = ((FeedsFilterActivity) getActivity()).getChapters();
        createAdapter();
        chapterList.setAdapter(adapter);
    }

    private void createAdapter(){
        adapter = new ChapterFilterAdapter(this, getActivity(), allChapters, selectedChapters);
    }

    private void setGroupClickListener() {
        chapterList.setOnGroupClickListener(new ChapterGroupClickListener(this));
    }

    /**
     * Adds each book id and all of its topic ids. Example: two books with 3 and 1 topics give 2 +
     * 4 = 6 ids.
     */
    private void selectAllChapters() {
        int chapterCount = allChapters.size();

        for (int chapterIndex=0; chapterIndex <chapterCount; chapterIndex ++) {
            String chapterId = ((Chapter) allChapters.get(chapterIndex)).getId();
            if (!selectedChapters.contains(chapterId)) {
                selectedChapters.add(chapterId);
            }
            ArrayList<Topic> topicList = ((Chapter)allChapters.get(chapterIndex)).getTopics();

            int topicCount = topicList.size();

            for (int topicIndex=0; topicIndex < topicCount; topicIndex++) {
                String topicId = ((Topic)topicList.get(topicIndex)).getId();
                if (!(selectedChapters.contains(topicId))) {
                    selectedChapters.add(topicId);
                }
            }
        }

        // Unlike the single-item path in ChapterFilterAdapter, this pushes the whole list to the
        // adapter with setSelected rather than calling notifyDataSetChanged.
        this.filterState.setTrashed(selectedChapters);
        adapter.setSelected(selectedChapters);
    }

    /**
     * Removes ids of listed books and topics only.
     */
    private void deselectAllChapters() {
        int chapterCount = allChapters.size();

        for (int chapterIndex=0; chapterIndex<chapterCount; chapterIndex++) {
            String chapterId = ((Chapter)allChapters.get(chapterIndex)).getId();
            if (selectedChapters.contains(chapterId)) {
                selectedChapters.remove(((Chapter)allChapters.get(chapterIndex)).getId());
            }

            ArrayList<Topic> topicList = ((Chapter)allChapters.get(chapterIndex)).getTopics();
            int topicCount = topicList.size();
            for (int topicIndex=0; topicIndex<topicCount; topicIndex++) {
                String topicId = ((Topic)topicList.get(topicIndex)).getId();
                if (selectedChapters.contains(topicId)) {
                    selectedChapters.remove(((Topic)topicList.get(topicIndex)).getId());
                }
            }
        }

        filterState.setTrashed(selectedChapters);
        adapter.setSelected(selectedChapters);
    }

    private void loadSelection() {
        // A non-null trashed list is an edit still pending and wins over the applied feedGroups;
        // back and apply both reset it to null.
        if(filterState.getTrashed() != null) {
            selectedChapters = new ArrayList<String>(filterState.getTrashed());
        } else {
            selectedChapters = new ArrayList<String>(filterState.getFeedGroups());
        }
    }

    /**
     * True when every listed book id and topic id is in the selection; other ids in the selection
     * are ignored. With no books this stays false.
     */
    boolean allChaptersSelected(ArrayList selectedItems) {
        int chapterCount = allChapters.size();

        for (int chapterIndex=0; chapterIndex<chapterCount; chapterIndex++) {
            // Returns on the first missing id, checking a book before its topics. Example: book A
            // with topics t1 and t2 and selection A, t1 fails at t2.
            if (!selectedItems.contains(((Chapter)allChapters.get(chapterIndex)).getId())) {
                return false;
            }

            ArrayList<Topic> topicList = ((Chapter)allChapters.get(chapterIndex)).getTopics();
            int topicCount = topicList.size();
            for (int topicIndex=0; topicIndex<topicCount; topicIndex++) {
                if (!selectedItems.contains(((Topic)topicList.get(topicIndex)).getId())) {
                    return false;
                }
            }
        }
        // The count check keeps onResume and addSelected from ticking select-all when the activity
        // supplies an empty chapter list.
        return chapterCount > 0;
    }


    private void bindViews(View v) {

        chapterList = (ExpandableListView) v.findViewById(R.id.chapter_topic_list);
        selectAllText = (TextView) v.findViewById(R.id.txt_select_all);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.chkbox_select_all);
        selectAllCheckBox.setOnClickListener(selectAllListener);
        setGroupClickListener();
    }

    void onSelectAllChanged(View chkBox) {
        CheckBox checkbox = (CheckBox) chkBox;
        if (checkbox.isChecked()) {
            // A CheckBox toggles before its click listener runs, so isChecked here is the state
            // the user just chose.
            selectAllChapters();
        } else {
            deselectAllChapters();
        }
    }

    public void checkSelectAll() {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feeds_filter, container, false);

        bindViews(v);

        // filterState must be read before loadSelection, which dereferences it.
        filterState = (FeedsModel) getArguments().getSerializable(AppConstants.feedsModelKey);

        loadSelection();
        refreshChapters();
        expandGroups();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //highlight select all if all selected.
        if (allChaptersSelected(selectedChapters)) {
            checkSelectAll();
        }
    }
}
