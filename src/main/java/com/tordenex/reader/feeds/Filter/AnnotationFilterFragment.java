/*
 * Shows the annotation types as a checkable list with a select-all box, and keeps the user's
 * choice as the pending shared selection on the FeedsModel from its arguments. onCreateView binds
 * views, reads filterState, loads the selection and then builds the adapter. That order matters
 * because loadSelection needs filterState and setupAdapter needs both lists.
 * AnnotationFilterAdapter and AnnotationSelectAllListener call back into the package-private
 * fields and methods, so selectedAnnotations, filterState and the select-all box are state shared
 * by the three classes.
 */
package com.tordenex.reader.feeds.Filter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordenex.adapter.CheckableStringListAdapter;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class AnnotationFilterFragment extends Fragment {

    private ListView annotationList;
    private TextView selectAllText, headerText;
    private Typeface typeface;
    private CheckableStringListAdapter adapter;

    /**
     * allAnnotations comes from the host activity. selectedAnnotations is a new list built from a
     * FeedsModel list, so edits reach the model only when setShared is called.
     */
    ArrayList allAnnotations, selectedAnnotations;
    CheckBox selectAllCheckBox;
    FeedsModel filterState;

    View.OnClickListener selectAllListener = new AnnotationSelectAllListener(this);

    private void setupAdapter() {
        adapter = new AnnotationFilterAdapter(this, getActivity(), allAnnotations, selectedAnnotations);

        // The adapter gets the same selectedAnnotations list twice, through the constructor and
        // setSelectedTypes; setFilterActive receives filterState.isReady(), which the apply button
        // sets to true.
        adapter.setSelectedTypes(selectedAnnotations);
        adapter.setFilterActive(filterState.isReady());
        annotationList.setAdapter(adapter);
    }

    private void refreshAdapter() {
        adapter.setSelectedTypes(selectedAnnotations);
        adapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        String annoValue;
        int annotationCount = allAnnotations.size();
        // Removes only ids that appear in allAnnotations, so selected ids that are not listed
        // survive; the result is then stored as pending and the list is redrawn.
        for (int annoIndex = 0; annoIndex < annotationCount; annoIndex++) {
            annoValue = (String) allAnnotations.get(annoIndex);
            if (selectedAnnotations.contains(annoValue)) {
                selectedAnnotations.remove(annoValue);
            }
        }

        filterState.setShared(selectedAnnotations);
        refreshAdapter();
    }

    private void selectAll() {
        String annoValue;
        int annotationCount = allAnnotations.size();
        // Adds each listed annotation that is not yet chosen, so repeated select-all clicks add no
        // duplicates. Example: listed a, b, c with b chosen gives b, a, c.
        for (int annoIndex = 0; annoIndex < annotationCount; annoIndex++) {
            annoValue = (String) allAnnotations.get(annoIndex);
            if (!selectedAnnotations.contains(annoValue)) {
                selectedAnnotations.add(annoValue);
            }
        }

        filterState.setShared(selectedAnnotations);
        refreshAdapter();
    }

    private void loadSelection() {
        allAnnotations = ((FeedsFilterActivity) getActivity()).getAnnotations();
        // A non-null shared list is an edit still pending and wins over the applied favorites;
        // back and apply both reset it to null.
        if (filterState.getShared() != null) {
            selectedAnnotations = new ArrayList<String>(filterState.getShared());
        } else {
            selectedAnnotations = new ArrayList<String>(filterState.getFavorites());
        }
    }

    private void bindViews(View v) {
        annotationList = (ListView) v.findViewById(R.id.listAnnotation);
        selectAllText = (TextView) v.findViewById(R.id.txtSelectAllAnnotation);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.chkbox_select_all);
        headerText = (TextView) v.findViewById(R.id.txtAnnotationHeader);
        // Only the header gets the bold asset typeface, which must exist before bindViews runs, as
        // onCreateView ensures.
        headerText.setTypeface(typeface);
        selectAllCheckBox.setOnClickListener(selectAllListener);
    }

    /**
     * True when every listed annotation is in the selection; other ids in the selection are ignored.
     * With no annotations, select-all gets ticked.
     */
    boolean allSelected(ArrayList allItems, ArrayList selectedItems) {
        return selectedItems.containsAll(allItems);
    }

    void onSelectAllChanged(View chkBox) {
        CheckBox checkbox = (CheckBox) chkBox;
        if (checkbox.isChecked()) {
            selectAll();
        } else {
            deselectAll();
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
        View v = inflater.inflate(R.layout.fragment_filter_annotation, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold_A.ttf");
        bindViews(v);

        // filterState must be read before loadSelection and setupAdapter, which both dereference
        // it.
        filterState = (FeedsModel) getArguments().getSerializable(AppConstants.feedsModelKey);

        loadSelection();
        setupAdapter();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks select-all when the fragment resumes with every annotation already chosen; it
        // never unticks here.
        if (allSelected(allAnnotations, selectedAnnotations)) {
            checkSelectAll();
        }
    }
}
