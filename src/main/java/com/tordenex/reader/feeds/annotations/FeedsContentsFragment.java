/*
 * Shows a book's annotations in an expandable list, grouped by chapter and topic in the order of
 * the table of contents passed in the arguments. onCreateView reads the FeedsModel and the TOC,
 * sets up the collections and starts LoadFeedsTask. That task pulls the model's annotations and
 * runs addTocChapters in the background to fill filteredAnnotations, and then ShowFeedsRunnable
 * runs rebuildGroups on the UI thread and creates or refreshes the adapter. The fragment observes
 * the model and edited annotations, and update hands deletions and edits to
 * DeleteAnnotationRunnable and UpdateAnnotationRunnable, which change groups in place. The group
 * listeners keep expandedGroupCount to set the expand-all and collapse-all toggles.
 */
package com.tordenex.reader.feeds.annotations;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.main.AppState;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.feeds.adapter.FeedsContentsAdapter;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.reader.feeds.presenter.FeedsListener;
import com.tordenex.reader.feeds.presenter.FeedsView;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Class to show feeds in table of contents fragment
 *
 */

public class FeedsContentsFragment extends Fragment implements FeedsListener, Observer {

    //UI
    ExpandableListView expandableList;
    TextView emptyText;

    private TextView expandAllText;
    private TextView collapseAllText;
    /**
     * Number of groups currently expanded. GroupExpandListener and GroupCollapseListener keep it
     * between zero and the adapter's group count, and use it to decide which toggle state to show.
     */
    int expandedGroupCount = 0;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so bindViews and the
     * loading task can use it.
     */
    FeedsActivity activity;
    //Adapter
    FeedsContentsAdapter adapter;

    //DATA

    private FeedsHelper helper;
    /**
     * Holds one map per chapter and topic pair, with the keys chapterPlusTopicId,
     * isAnnotationReadOnly, topicName, chapName and feedsItem. feedsItem is the group's annotation
     * list, kept sorted by AnnotationComparator. This list is passed to the adapter through its
     * constructor and setGroups.
     */
    ArrayList<HashMap<String, Object>> groups;
    private ArrayList tocChapters;

    /*This helps in maintaining the groups so that new groups are not created
    with duplicate data. */
    ArrayList chapterTopicIds;
    /**
     * Every annotation from the model. filteredAnnotations holds those that match a TOC chapter or
     * topic, in TOC order, and is rebuilt on each load.
     */
    ArrayList<Annotation> annotations;
    ArrayList<Annotation> filteredAnnotations;
    ArrayList<Annotation> pendingItems;


    //Interface with feeds view
    FeedsView feedsHost;
    FeedsModel feedsData;

    /**
     * Bookshelf groups from the host. Besides going to the adapter, they are checked by
     * isUserIncluded for groups owned by AppState.tenantTag.
     */
    ArrayList<BookGroup> bookshelfItems;

    private String titleText = "";
    private String subtitleText = "";
    private String summaryText = "";
    private String noteText = "";

    /**
     * Group id of the host's selected book, read once in onCreateView. An annotation that lists it
     * among its groups is not read-only.
     */
    private String currentOwnerId;

    // Listeners
    View.OnClickListener clickListener = new GroupButtonClickListener(this);

    ExpandableListView.OnGroupExpandListener groupExpandListener = new GroupExpandListener(this);

    ExpandableListView.OnGroupCollapseListener groupCollapseListener = new GroupCollapseListener(this);

    private void loadFeeds() {
        // Every bookshelf change and every "updatedData" event runs a full reload through a new
        // task.
        new LoadFeedsTask(this).execute();
    }

    /**
     * Collects the annotations of every chapter and topic in the table of contents.
     */
    final void addTocChapters() {
        // Chapters are visited in TOC order, and within each chapter its own annotations come
        // before those of its topics. This order sets the group order that rebuildGroups produces.
        for (int i = 0; i < tocChapters.size(); i++) {
            String chapId = ((Chapter) tocChapters.get(i)).getId();
            addChapterAnnotations(chapId, ((Chapter) tocChapters.get(i)).getSpines());
            ArrayList topics = ((Chapter) tocChapters.get(i)).getTopics();
            if (topics.size() > 0) {
                for (int j = 0; j < topics.size(); j++) {
                    // Each topic's annotations get their spine index from the topic's own spine
                    // list, not from the chapter's.
                    addTopicAnnotations(chapId, ((Topic) topics.get(j)).getId(),
                            ((Topic) topics.get(j)).getSpines());
                }
            }
        }
    }

    /**
     * This function creates the adapter for the grouped feeds.
     */
    final void createAdapter() {
        // The selected book's group id becomes the adapter's current tenant.
        String ownerId = feedsHost.getSelectedBook().getGroupId();
        adapter = new FeedsAdapterImpl(this, getActivity(), groups, bookshelfItems, ownerId);
    }

    /**
     * Rebuilds the chapter and topic groups from the filtered annotations.
     */
    final void rebuildGroups() {

        // Both lists are cleared rather than replaced, so the list the adapter already holds sees
        // the new contents. chapterTopicIds must be non-null below, because contains is called on
        // it.
        if (groups != null) {
            groups.clear();
        }

        if(chapterTopicIds != null) {
            chapterTopicIds.clear();
        }
        // filteredAnnotations must already have been filled by LoadFeedsTask.
        int size = filteredAnnotations.size();
        for (int i = 0; i < size; i++) {
               /* If the annotation is for this topic, then add it
                 to the group to which the topic is already present */
            String chapTopic = "";
            try {
                // The group key is the chapter id followed directly by the topic id; for example,
                // "ch3" and "t1" give "ch3t1". If this call throws, the key stays the empty string
                // and the annotation joins the group with that key.
                chapTopic = filteredAnnotations.get(i).getChapterId().concat(
                        filteredAnnotations.get(i).getTopicId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*If this chapter topic is already not present in the list */
            if (!chapterTopicIds.contains(chapTopic)) {
                chapterTopicIds.add(chapTopic);
                // The first annotation with a new key fixes the group's read-only flag and its
                // names, which come from its note and its range span key. Later annotations with
                // that key only join the group's list.
                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("chapterPlusTopicId", chapTopic);
                itemMap.put("isAnnotationReadOnly", isAnnotationReadOnly(filteredAnnotations.get(i)));
                itemMap.put("topicName", filteredAnnotations.get(i).getNote());
                itemMap.put("chapName", filteredAnnotations.get(i).getRangeSpanKey());
                itemMap.put("feedsItem", new ArrayList<Annotation>());
                groups.add(itemMap);
            }
            addToChapterGroup(chapTopic, filteredAnnotations.get(i));
        }
    }

    /**
     * This function updates UI when all expansion groups are collapsed
     */
    final void updateToggleAllCollapsed() {
        // Only expanding is possible now, so expand-all is enabled in the focus color and
        // collapse-all is disabled in the dialog text color.
        expandAllText.setEnabled(true);
        collapseAllText.setEnabled(false);
        expandAllText.setTextColor(getResources().getColor(R.color.overlay_dot_focus));
        collapseAllText.setTextColor(getResources().getColor(R.color.settingDialogText));
    }

    /**
     * This function updates UI when all expansion groups are expanded.
     */
    final void updateToggleAllExpanded() {
        // The reverse of the collapsed state: only collapse-all is enabled and highlighted.
        expandAllText.setEnabled(false);
        collapseAllText.setEnabled(true);
        expandAllText.setTextColor(getResources().getColor(R.color.settingDialogText));
        collapseAllText.setTextColor(getResources().getColor(R.color.overlay_dot_focus));
    }

    /**
     * This function updates UI when some expansion groups are expanded.
     */
    final void updateToggleMixed() {
        // Both actions apply while only some groups are open.
        expandAllText.setEnabled(true);
        collapseAllText.setEnabled(true);
        expandAllText.setTextColor(getResources().getColor(R.color.overlay_dot_focus));
        collapseAllText.setTextColor(getResources().getColor(R.color.overlay_dot_focus));
    }

    final void updateEmptyState() {
        // Hides the list and the activity's expand controls once no group is left, for example
        // after the last annotation of the last group is deleted.
        if (groups.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            activity.expandVisibility(View.GONE);
        } else {
            activity.expandVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True if the annotation's owners contain the selected book id, or one of the bookshelf groups
     * that list AppState.tenantTag as an owner.
     */
    private Boolean isUserIncluded(JSONArray ownersArray) {
        // Checks for a direct match first: the annotation's groups array contains the selected
        // book's group id.
        Boolean result = containsString(ownersArray, currentOwnerId);
        if (!result) {
            int subSize = bookshelfItems.size();
            for (int j = 0; j < subSize; j++) {
                BookGroup item = bookshelfItems.get(j);
                JSONArray itemOwners = item.getOwners();
                int itemOwnersCount = itemOwners.length();
                for (int k = 0; k < itemOwnersCount; k++) {
                    try {
                        // Otherwise a bookshelf group counts when one of its owners has the id
                        // AppState.tenantTag and the annotation's groups array lists that group's
                        // id. An owner entry that cannot be read is skipped.
                        if (itemOwners.getJSONObject(k).getString("id").equals(AppState.tenantTag)
                                && containsString(ownersArray, item.getGroupId())) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private Boolean containsString(JSONArray groupsJsonArray, String tenant) {
        Boolean result = false;
        // Returns false for an empty array and stops at the first element equal to the given
        // string.
        int size = groupsJsonArray.length();
        String temp = "";
        for (int i = 0; i < size; i++) {
            try {
                temp = groupsJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (temp.equals(tenant)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isAnnotationReadOnly(Annotation item) {
        boolean result = true;
        // The annotation is editable when the tenant owns it or when isUserIncluded accepts its
        // groups, and read-only otherwise.
        if (item.getOwner().equals(AppState.tenantTag) || isUserIncluded(item.getGroups()))
            result = false;
        return result;
    }

    /**
     * Builds the JSON the host receives with code 106, for example
     * {"offset":{"x":120,"y":480},"openInEdit":true,"launchedFromPage":false,"annotations":["a1"]}.
     * A JSON failure leaves that part out, but a string is still returned.
     */
    String buildPositionJson(Annotation annotation, boolean shouldEnterEditMode, View anchor) {
        JSONObject rectJSON = new JSONObject();
        JSONArray annosIdsJSON = new JSONArray();
        try {
            int x = annotation.getStartRange();
            int y = annotation.getEndRange();
            // With an anchor, x and y are the anchor's top-left screen coordinates, which override
            // the start and end range used otherwise.
            if (anchor != null) {
                int arr[] = new int[2]; //Screen position
                anchor.getLocationOnScreen(arr);
                x = arr[0];
                y = arr[1];
            }
            rectJSON.put("x", x);
            rectJSON.put("y", y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        annosIdsJSON.put(annotation.getId());

        JSONObject positionJSON = new JSONObject();
        try {
            positionJSON.put("offset", rectJSON);
            positionJSON.put("openInEdit", shouldEnterEditMode);
            positionJSON.put("launchedFromPage", false);
            positionJSON.put("annotations", annosIdsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return positionJSON.toString();
    }

    private void bindViews(View view) {
        // The toggle texts live in the activity's layout, not the fragment's, so this needs the
        // activity set in onAttach.
        expandAllText = (TextView) activity.findViewById(R.id.txt_expand_all);
        collapseAllText = (TextView) activity.findViewById(R.id.txt_collapse_all);

        expandableList = (ExpandableListView) view.findViewById(R.id.content_feeds);
        emptyText = (TextView) view.findViewById(R.id.txtNoFeedsFound);

        expandableList.setOnGroupExpandListener(groupExpandListener);
        expandableList.setOnGroupCollapseListener(groupCollapseListener);
    }

    void removeFromGroups(Annotation anno) {
        // Re-filters the annotation's group against the selected tags instead of removing the
        // annotation directly, so the annotation drops out only if it no longer matches. A group
        // emptied this way stays in groups.
        String annoId = anno.getChapterId().concat(anno.getTopicId());
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> h = groups.get(i);

            if (h.get("chapterPlusTopicId").equals(annoId)) {
                ArrayList<Annotation> items = (ArrayList<Annotation>) h.get("feedsItem");
                if (items != null && !items.isEmpty()) {
                    removeMismatchedItems(items);
                }
            }
        }
    }

    /**
     * Sets the annotation's index to the position in chapRange of the entry whose spine id equals
     * the annotation's spine id. Each entry is either a JSON object with a spineId field or the
     * bare id. With no match the index is left as it was, and with several matches the last one
     * wins.
     */
    private void setSpineIndex(Annotation anno, String[] chapRange){
        String chapterIndex = anno.getSpineId();
        int length = chapRange.length;
        for (int i = 0; i < length; i++) {
            String id;
            try {
                id = new JSONObject(chapRange[i]).getString("spineId");
            } catch (JSONException e) {
                id = chapRange[i];
            }
            if (chapterIndex.equals(id)) {
                anno.setIndex(i);
            }
        }
    }

    private void addToChapterGroup(String topChapterId, Annotation tempAnno) {
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> h = groups.get(i);
            // Only the first group with the key is used. The list is re-sorted after every insert,
            // so it stays ordered by spine index and then by start range.
            if (topChapterId.equals((String) h.get("chapterPlusTopicId"))) {
                ArrayList<Annotation> feedsList = (ArrayList<Annotation>) h.get("feedsItem");
                feedsList.add(tempAnno);
                sortGroupItems(feedsList);
                break;
            }
        }
    }

    private void addChapterAnnotations(String chapId, String[] chapRanges) {
        for (int i = 0; i < annotations.size(); i++) {
            Annotation a = annotations.get(i);
            if (a.getChapterId().equals(chapId)) {
                // Only annotations with an empty topic key belong to the chapter itself; topic
                // annotations are added by addTopicAnnotations.
                if (a.getTopicKey().equals("")) {
                    setSpineIndex(a, chapRanges);
                    filteredAnnotations.add(a);
                }
            }
        }
    }

    private void addTopicAnnotations(String chapId, String topId, String[] topRanges) {
        for (int i = 0; i < annotations.size(); i++) {
            Annotation a = annotations.get(i);
            // A topic with an empty id takes the chapter's annotations that have an empty topic
            // key. Any other topic takes the annotations whose topic key equals its id.
            if (topId.equals("") && a.getChapterId().equals(chapId) && a.getTopicKey().equals("")) {
                filteredAnnotations.add(a);
                setSpineIndex(a, topRanges);
            } else if (!topId.equals("") && a.getChapterId().equals(chapId) && a.getTopicKey().equals(topId)) {
                filteredAnnotations.add(a);
                setSpineIndex(a, topRanges);
            }
        }
    }

    private void sortGroupItems(ArrayList<Annotation> list) {
        Collections.sort(list, new AnnotationComparator(this));
    }

    private void removeMismatchedItems(ArrayList<Annotation> list) {
        // Walks backwards so that removing the current item does not shift the items still to be
        // visited.
        for (int j = list.size() - 1; j >= 0; j--) {
            Annotation a = list.get(j);
            ArrayList<String> seletedTags = feedsData.getSelectedTags();
            int count = seletedTags.size();
            // With no selected tags, nothing is removed. Otherwise an item needs at least two
            // groups and must list every selected tag; for example, tags [A, B] and groups [A, C]
            // remove the item because B is missing.
            if (count > 0) {
                if (a.getGroups().length() < 2) {
                    list.remove(a);
                    continue;
                }
                int subSize = a.getGroups().length();
                for (int k = 0; k < count; k++) {
                    Boolean found = false;
                    for (int l = 0; l < subSize; l++) {
                        try {
                            if (seletedTags.get(k).equals(a.getGroups().get(l))) {
                                found = true;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!found) {
                        list.remove(a);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBookshelfUpdated() {
        loadFeeds();
    }

    public void expandAllGroups() {
        // Groups with no children stay closed. Each expandGroup call fires GroupExpandListener,
        // which updates expandedGroupCount and the toggles.
        if (adapter != null) {
            int sz = adapter.getGroupCount();
            for (int i = 0; i < sz; i++) {
                int count = adapter.getChildrenCount(i);
                if (count > 0) {
                    expandableList.expandGroup(i);
                }
            }
        }
    }

    public void collapseAllGroups() {
        if (adapter != null) {
            int sz = adapter.getGroupCount();
            for (int i = 0; i < sz; i++) {
                expandableList.collapseGroup(i);
            }
        }
    }

    public boolean hasGroups() {
        return ((groups.size() > 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new FeedsHelper(this);
        // The model comes from the arguments under AppConstants.feedsModelKey. Observing it lets
        // "updatedData" events trigger reloads.
        feedsData = (FeedsModel) getArguments().getSerializable(AppConstants.feedsModelKey);
        feedsData.addObserver(this);
        View view = inflater.inflate(R.layout.fragment_feeds_contents, container, false);
        bindViews(view);
        // The host activity must implement FeedsView, because it is cast here.
        setPresenter((FeedsView) this.getActivity());
        tocChapters = (ArrayList) getArguments().getSerializable("tocList");

        // These collections must exist before onBookshelfUpdated starts the first load, since
        // rebuildGroups and the runnables use them.
        groups = new ArrayList<>();
        pendingItems = new ArrayList<>();
        chapterTopicIds = new ArrayList<>();
        bookshelfItems = feedsHost.getAnnotations();
        currentOwnerId = feedsHost.getSelectedBook().getGroupId();
        onBookshelfUpdated();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FeedsActivity) activity;
    }

    public void setPresenter(FeedsView feedsHost) {
        this.feedsHost = feedsHost;
    }

    @Override
    public void o() {
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.o();
    }

    @Override
    public void update(Observable observable, Object data) {
        EventMessage event = (EventMessage) data;
        String name = event.eventName;
        // Changes to the list are posted to the UI thread, because they touch the adapter and the
        // views.
        if (name.equals("deleteAnnotation")) {
            activity.runOnUiThread(new DeleteAnnotationRunnable(this, event));
        } else if (name.equals("updateAnnotationFeeds")) {
            Annotation anno = (Annotation) event.data;
            // The fragment stops observing this annotation, so its later changes are not picked up
            // until an adapter action registers the fragment again.
            anno.deleteObserver(this);
            activity.runOnUiThread(new UpdateAnnotationRunnable(this, anno));
        } else if (name.equals("updatedData")){
            loadFeeds();
        }
    }
}
