/*
 * Holds shared feed data: annotation lists by kind, selected tags and state flags. It is
 * Serializable so it can travel in fragment arguments. It extends Observable, so changes to the
 * main annotation list reach observers as an EventMessage naming the event. Getters return the
 * stored lists themselves, so callers that change them change the model.
 */
package com.tordenex.reader.feeds.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

import com.taldatra.event.EventMessage;
import com.tordenex.reader.annotation.model.Annotation;

public class FeedsModel extends Observable implements Serializable {


	private ArrayList annotations;
	private ArrayList trashed;
	private ArrayList archived;
	private ArrayList shared;
	private ArrayList feedGroups;
	private ArrayList favorites;
	private boolean sorted;
	private boolean ready;
	private boolean synced;
	private ArrayList selectedTags;

    public ArrayList getSelectedTags() {
		return selectedTags;
	}

	/**
	 * Fires no event; observers see new tags only on their next read.
	 */
	public void setSelectedTags(ArrayList selectedTags) {
		this.selectedTags = selectedTags;
	}

	/**
	 * annotations, trashed, archived and shared stay null until their setters run.
	 */
	public FeedsModel(){
    	selectedTags = new ArrayList();
    	feedGroups   = new ArrayList();
    	favorites    = new ArrayList();
    	ready        = false;
    	synced       = false;
    	sorted       = false;
    }

    /**
     * Call only after setAnnotations. Sends "deleteAnnotation" with the removed item only when it
     * was present, matching by equals.
     */
    public void removeAnnotation(Annotation annotation){
    	if(annotations.contains(annotation)){
    		annotations.remove(annotation);
        	notifyChange("deleteAnnotation", annotation);
    	}
    }
    
	/**
	 * setChanged is needed because Observable skips notification otherwise. Observers run
	 * synchronously on the calling thread before this returns.
	 */
	public void notifyChange(String event, Object theData){
    	EventMessage message = new EventMessage(event, theData);	
    	setChanged();
    	notifyObservers(message);
    	clearChanged();
    }

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public ArrayList getFeedGroups() {
		return feedGroups;
	}

	public void setFeedGroups(ArrayList feedGroups) {
		this.feedGroups = feedGroups;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public void setFavorites(ArrayList favorites) {
		this.favorites = favorites;
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public boolean isReady() {
		return ready;
	}
	
	
	/**
	 * Fires "updatedData" with no data; the feeds fragment answers by reloading.
	 */
	public void setAnnotations(ArrayList annotations) {
		this.annotations = annotations;
    	notifyChange("updatedData", null);
	}

	public boolean isSynced() {
		return synced;
	}

	public void setArchived(ArrayList archived) {
		this.archived = archived;
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setTrashed(ArrayList trashed) {
		this.trashed = trashed;
	}

	public ArrayList getFavorites() {
		return favorites;
	}

	public void setShared(ArrayList shared) {
		this.shared = shared;		
	}

	public ArrayList getAnnotations() {
		return annotations;
	}

	public ArrayList getArchived() {
		return archived;
	}

	public ArrayList getTrashed() {
		return trashed;
	}

	public ArrayList getShared() {
		return shared;
	}
}
