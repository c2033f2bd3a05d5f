/*
 * Builds the annotation feed for the current book and hands it to a FeedsModel. Setup in b() takes
 * singletons and proxies from AppFacade, reads the book's chapters and groups, and flattens
 * chapter and topic ids. loadAnnotations then fetches the annotations, fills in each one's
 * chapter, topic and book names, and lets refreshFeeds filter them into the model. Before the
 * model is ready, filtering only drops deleted, file and highlight annotations; once it is ready,
 * the model's group, favorite-type and tag selections also apply. The annotations and
 * filteredAnnotations lists are shared by all of these steps.
 */
package com.tordenex.reader.feeds.presenter;

import android.util.Log;

import com.taldatra.event.EventMessage;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.util.StoragePaths;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.a.a.a.b.h;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsPresenter extends org.a.a.a.c.e.a_2 implements Observer, h {

	private FeedsModel feedsModel;
	private AnnotationManager annotationProxy;
	private BookDownloader downloadProxy;
	private BookshelfManager libraryProxy;
	private DataManager mainApp;

	private Book bookshelf;
	private StoragePaths configManager;
	private AppFacade appState;

	/**
	 * Holds BookGroup entries from the book's other groups; filterSubscribed reloads it before
	 * each tag check.
	 */
	ArrayList subscriptions;
	/**
	 * Chapter objects from the book's table of contents, each carrying Topic children; name lookup
	 * and collectNames scan it.
	 */
	ArrayList groups;

	private ArrayList tempList;
	/**
	 * Raw annotation list from the annotation proxy; null until loadAnnotations has run.
	 */
	ArrayList annotations;
	/**
	 * Output of whichever filter ran last; refreshFeeds passes this same list to the model.
	 */
	ArrayList filteredAnnotations;
	private ArrayList selectedNames;
	private ArrayList selectedGroups;
	private ArrayList bookNames;

	public FeedsPresenter(String key) {
		super(key);
	}

	public void loadSelections(ArrayList selectedTags) {
		selectedGroups = feedsModel.getFavorites();

		if (selectedGroups == null) {
		}
	}

	public FeedsModel getFeedsModel() {
		return feedsModel;
	}

	@Override
	public void a(String feedId) {
		this.e_3 = feedId;
	}

	@Override
	protected void b(String key) {
		super.b(key);

		mainApp = DataManager.getInstance();
		appState = AppFacade.getInstance();
		configManager = StoragePaths.getInstance();

		// Order matters: initLists creates feedsModel and bookNames, which initData and
		// loadAnnotations use, and initProxies sets bookshelf and groups, which collectNames and
		// the name lookups read.
		initLists();

		initProxies();

		resolveAnnotationNames();

		initData();

		loadAnnotations();

	}

	private void applyBookName(Annotation annotation) {
		annotation.setRangeText(findBookName(annotation.getOwner()));
	}

	/**
	 * Scans groups linearly for the chapter with this id and then that chapter's topics for
	 * topicId, and returns {chapter title, topic title}. Either entry stays null when its id isn't
	 * found; if the chapter is missing, both are null.
	 */
	private String[] lookupGroupAndName(String chapterId, String topicId) {
		String topicName = null;
		String groupName = null;
		for (int j = 0; j < groups.size(); j++) {
			if (((Chapter) groups.get(j)).getId().equals(chapterId)) {
				groupName = ((Chapter) groups.get(j)).getTitle();
				ArrayList t = ((Chapter) groups.get(j)).getTopics();
				for (int m = 0; m < t.size(); m++) {

					if (topicId.equals(((Topic) t.get(m)).getId())) {
						topicName = ((Topic) t.get(m)).getTitle();
						break;
					}
				}
				break;
			}
		}
		return new String[] { groupName, topicName };
	}

	/**
	 * Walks every BookGroup in the book's groups array and its JSON owner objects, and returns the
	 * "name" of the first owner whose "id" matches. Returns an empty string when no owner matches.
	 */
	private String findBookName(String bookId) {
		JSONArray groups = bookshelf.getGroupsArray();
		int groupsLength = groups.length();

		for (int i = 0; i < groupsLength; i++) {
			JSONArray owners;
			try {
				owners = ((BookGroup) groups.get(i)).getOwners();
				int ownerNumbers = owners.length();

				for (int j = 0; j < ownerNumbers; j++) {
					JSONObject eachOwner = owners.getJSONObject(j);

					if (eachOwner.getString("id").equals(bookId)) {
						return eachOwner.getString("name");
					}
				}

			} catch (JSONException e) {
				// A malformed owner entry abandons the rest of this group, but the scan goes on
				// with the next group.
				e.printStackTrace();
			}

		}

		return "";

	}

	private void initProxies() {
		downloadProxy = (BookDownloader) (appState
				.k("DOWNLOAD_PROXY"));

		annotationProxy = (AnnotationManager) (appState
				.k("ANNOTATION_PROXY"));

		libraryProxy = (BookshelfManager) (appState
				.k("LIBRARY_PROXY"));

		bookshelf = libraryProxy.getCurrentBook();

		subscriptions = bookshelf.getOtherGroups();

		groups = bookshelf.getTocEntries();

	}

	/**
	 * The basic filter keeps annotations that are not deleted and whose type is neither "file" nor
	 * "highlight". The result is copied into a fresh list, so the list the model received earlier
	 * is not altered.
	 */
	private void filterAnnotations() {
		ArrayList feedsAnnotationList = new ArrayList();
		if (annotations != null) {
			int len = annotations.size();
			for (int i = 0; i < len; i++) {
				Annotation annotation = (Annotation) annotations.get(i);
				if (!annotation.getDeleted()
						&& !annotation.getType().equals("file")
						&& !annotation.getType().equals("highlight")) {
					feedsAnnotationList.add(annotations.get(i));
				}
			}
		}
		filteredAnnotations = new ArrayList(feedsAnnotationList);

	}

	private void initLists() {

		feedsModel = new FeedsModel();
		selectedNames = new ArrayList();

		bookNames = new ArrayList();
		tempList = new ArrayList();

	}

	private void loadSessionData() {
		ArrayList otherGroups = bookshelf.getOtherGroups();
		BookGroup privateGroup = bookshelf.getPrivateGroup();
		BookGroup publicGroup = bookshelf.getPublicGroup();

		if (AppState.endpoint.equals("2")) {

			int subLength = otherGroups.size();
			for (int i = 0; i < subLength; i++) {
			}

		}
	}

	/**
	 * The model-driven filter rebuilds filteredAnnotations in place. An annotation is first added
	 * if it passes the group test, then removed again if it fails the favorite-type or tag test.
	 * An empty selection list disables its test.
	 */
	private void filterVisibleAnnotations() {

		if (annotations != null) {

			if (filteredAnnotations != null) {
				filteredAnnotations.clear();
			}

			ArrayList feedGroups = feedsModel.getFeedGroups();
			ArrayList favorites = feedsModel.getFavorites();
			ArrayList tags = feedsModel.getSelectedTags();

			int reqGroupCount = feedGroups.size();
			int favoriteCount = favorites.size();
			int selectedTagCount = tags.size();

			for (int i = 0; i < annotations.size(); i++) {

				Annotation annotation = ((Annotation) annotations.get(i));

				if (!annotation.getDeleted()
						&& !annotation.getType().equals("file")
						&& !annotation.getType().equals("highlight")) {
					// With groups selected, a chapter-level annotation (topic id "") matches on
					// its chapter id, and any other annotation matches on its topic id. For
					// example, feedGroups [c1] keeps an annotation with chapter c1 and topic "",
					// but skips one with chapter c1 and topic t5.
					if (reqGroupCount > 0) {
						if (feedGroups.contains(annotation.getChapterId())
								&& annotation.getTopicId().equals("")) {
							filteredAnnotations.add(annotation);
						} else if (feedGroups.contains(annotation.getTopicId())) {
							filteredAnnotations.add(annotation);

						} else {
							continue;
						}

					} else {
						filteredAnnotations.add(annotation);
					}

					// create the favorite filter here
					if (favoriteCount > 0) {
						// The annotation's type must appear among the favorites.
						if (!favorites.contains(annotation.getType())) {
							filteredAnnotations.remove(annotation);
							continue;
						}

					}

					if (selectedTagCount > 0) {
						// Annotations with fewer than two groups never pass an active tag filter.
						if (annotation.getGroups().length() < 2) {
							filteredAnnotations.remove(annotation);
							continue;
						}

						int tagsLength = annotation.getGroups().length();

						// Every selected tag must appear in the annotation's groups. For example,
						// tags [A, B] against groups [A, C] fails on B, and the annotation is
						// removed.
						for (int m = 0; m < selectedTagCount; m++) {
							boolean matchFound = false;
							for (int k = 0; k < tagsLength; k++) {

								try {
									if (((String) tags.get(m)).equals(annotation
											.getGroups().get(k))) {
										matchFound = true;
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							if (!matchFound) {
								filteredAnnotations.remove(annotation);
							}
						}
					}

				}
			}
		}
	}

	private void initData() {
		loadSessionData();
		collectNames();
	}

	/**
	 * Appends ids in table-of-contents order, each chapter followed by its topics: chapter c1 with
	 * topics t1 and t2 adds c1, t1, t2. The list is never cleared, so each call appends again.
	 */
	private void collectNames() {
		for (int i = 0; i < groups.size(); i++) {
			bookNames.add(((Chapter) groups.get(i)).getId());
			ArrayList entries = ((Chapter) groups.get(i)).getTopics();
			int len = entries.size();

			for (int j = 0; j < len; j++) {
				bookNames.add(((Topic) entries.get(j)).getId());
			}

		}

	}

	/**
	 * Chooses the filter by model readiness and publishes the result to the model. Only the ready
	 * path also calls v with FILTERED_ANNOTATION_LIST.
	 */
	public void refreshFeeds() {
		if (feedsModel.isReady()) {
			filterVisibleAnnotations();

			feedsModel.setAnnotations(filteredAnnotations);
			v("FILTERED_ANNOTATION_LIST");
		} else {
			filterAnnotations();

			feedsModel.setAnnotations(filteredAnnotations);
			Log.d("JSLogs", "feedsAnnotationList in model-"
					+ filteredAnnotations);
		}

	}

	public void loadAnnotations() {
		annotations = annotationProxy.getAnnotations();
		// Names are looked up on every load, once the annotations are there.
		resolveAnnotationNames();

		refreshFeeds();

	}

	private void resolveAnnotationNames() {
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				Annotation annotation = (Annotation) annotations.get(i);

				String[] nameParts = lookupGroupAndName(
						annotation.getChapterId(), annotation.getTopicId());

				String groupName = nameParts[0];
				String topicName = nameParts[1];

				annotation.setRangeSpanKey(groupName);
				annotation.setNote(topicName);

				applyBookName(annotation);

			}

		}
	}

	/**
	 * Looks up the annotation by id through the proxy and removes it from the feed model; a null
	 * id does nothing.
	 */
	public void openAnnotation(String annId) {
		if (annId != null) {
			Annotation ann = annotationProxy.findAnnotation(annId);
			feedsModel.removeAnnotation(ann);

		}
	}

	/**
	 * Runs only when the model is both synced and ready. It keeps the selected tags that match a
	 * subscribed group id: tags [g1, g2] with only g1 subscribed become [g1]. It then refreshes
	 * the feed.
	 */
	public void filterSubscribed() {
		subscriptions = bookshelf.getOtherGroups();
		if (feedsModel.isSynced() && feedsModel.isReady()) {

			ArrayList tags = feedsModel.getSelectedTags();
			int tagCount = tags.size();
			int subscribedCount = subscriptions.size();
			ArrayList validTags = new ArrayList();

			// With no tags selected, nothing is replaced and no refresh happens.
			if (tags.size() > 0) {
				for (int i = 0; i < tagCount; i++) {
					String tagId = (String) tags.get(i);
					boolean exists = false;

					for (int j = 0; j < subscribedCount; j++) {
						if (tagId.equals(((BookGroup) subscriptions.get(j))
								.getGroupId())) {
							exists = true;
							break;
						}
					}

					if (exists == true) {
						validTags.add(tagId);
					}

				}

				feedsModel.setSelectedTags(validTags);

				refreshFeeds();
			}
		}

	}

	@Override
	public void update(Observable arg0, Object arg1) {
		EventMessage message = (EventMessage) arg1;

	}

	public void registerObserver() {
		// Registers this presenter with DataManager so that its update method receives
		// notifications.
		mainApp.addObserver(this);
	}

}
