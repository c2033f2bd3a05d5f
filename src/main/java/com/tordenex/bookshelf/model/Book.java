/*
 * Observable, serializable model of one book on the shelf. updateFromJson fills it, mostly from a
 * server or stored JSON object, and toJsonString writes it back out. Groups, subscriptions, table
 * of contents, annotations, enrichment items and bookmark assets are each parsed from JSON into
 * their own lists, and the find methods search those lists linearly by id or type. Observers learn
 * through notifyEvent when enrichment or table-of-contents data has been loaded. Custom
 * writeObject and readObject carry the settings JSONObject as a string. groupsArray is transient
 * and stays null, including after deserialization, until setGroupsFromJson runs; the methods that
 * read groups depend on it.
 */
package com.tordenex.bookshelf.model;

import android.util.Log;

import com.taldatra.event.EventMessage;
import com.taldatra.util.SerializableJsonArray;
import com.tordenex.bookmark.Bookmark;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.main.bookshelf.ContentItem2;
import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.util.AppConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book extends Observable implements Serializable
{
	private String bookId = null;
	private String title = null;
	/**
	 * Starts empty because updateFromJson takes a cover only while this is still empty, so the
	 * first cover set wins.
	 */
	private String cover = "";
	private String isbn = null;
	private String author = null;
	private String expiry = null;
	private String publisher = null;
	private String copyright = null;
	private int bookStatus = 0;
	private long fileSize = 0;
	private int downloadProgress = 0;
	private int pages = 0;

	private String description = null;
	private String webSrcUrl = null;
	private String packageDocPath = null;
	private String downloadUrl = null;
	private String encryptionKey = null;
	
	private String lastReadLocation = null;
	private String opcrUrl = "";
	/**
	 * Holds ContentItem objects built by loadEnrichmentData and searched by findEnrichment.
	 */
	private ArrayList enrichmentData;
	/**
	 * Holds ContentItem2 objects built by setAnnotationsFromJson.
	 */
	private ArrayList annotations;
	/**
	 * Null until a JSON with a subscriptions key is loaded; hasActivePortal and findSubscription
	 * treat null as not yet loaded.
	 */
	private ArrayList subscriptions;

	/**
	 * Groups whose type is neither private nor public, rebuilt by each setGroupsFromJson call.
	 */
	private ArrayList otherGroups;
	private String note = "";

	/**
	 * Holds Chapter objects built by setTocFromJson and searched by findTocEntry.
	 */
	private ArrayList tocEntries;
	private String version;
	/**
	 * Stays -1 until a JSON with updateRequiredOnType is applied.
	 */
	private int updateRequiredOnType =-1;
	private long downloadedBytes =0;
	private int shelfPosition = 0;
	private long lastOpenedTime = 0;

	private long totalBytes = 0;
	private int searchDbStatus = 0;
	private BookGroup privateGroup = null;
	private BookGroup publicGroup = null;
	/**
	 * Holds BookGroup objects rather than JSON values. Being transient, it is null after
	 * deserialization until groups are parsed again.
	 */
	private transient JSONArray groupsArray = null;
	private String revokeMessage;
	private int downloadStatus = 0;
	private int bookReadStatus = 0;
	private String lastSyncTime = "0";
	/**
	 * Left out of default serialization because JSONObject is not Serializable; writeObject and
	 * readObject carry it as a string instead.
	 */
	private JSONObject settings;
	/**
	 * Holds Bookmark objects; assetsToJson casts each element to Bookmark.
	 */
	public ArrayList assets;
	/**
	 * Boxed, so it is null until setLocked is called.
	 */
	private Boolean locked;
	private int  detailPopulated=0;
	private int  saveSyncPopulated=0;

	/**
	 * Creates only the lists that the clear-and-fill methods depend on. subscriptions,
	 * otherGroups, the group slots and groupsArray stay null until their JSON is loaded.
	 */
	public Book()
	{
		enrichmentData = new ArrayList();
		annotations = new ArrayList();
		tocEntries = new ArrayList();
		assets = new ArrayList();
		revokeMessage = "";
		version = "";

	}

	/**
	 * Nulls settings so defaultWriteObject skips it, and restores it in finally even if writing
	 * fails. It then appends settings as a string, or null, after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		JSONObject current = settings;
		settings = null;
		try {
			out.defaultWriteObject();
		} finally {
			settings = current;
		}
		out.writeObject(current == null ? null : current.toString());
	}

	/**
	 * Reads the settings string that writeObject appended after the default fields.
	 * OptionalDataException covers a stream without that trailing object, and malformed JSON is
	 * printed; both leave settings null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			String settingsString = (String) in.readObject();
			if (settingsString != null) {
				settings = new JSONObject(settingsString);
			}
		} catch (OptionalDataException e) {
			// data written without settings
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list wholesale, turning each array element into a Subscription through
	 * parseJson, in array order.
	 */
	private void loadSubscriptions(JSONArray subscriptionArray) {
		subscriptions = new ArrayList();
		JSONObject subscriptionJson = null;
		for (int i = 0; i < subscriptionArray.length(); i++) {
			try {
				subscriptionJson = subscriptionArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Subscription subscription = new Subscription();
			subscription.parseJson(subscriptionJson);

			subscriptions.add(subscription);
		}
	}


	public ArrayList getAssets()
	{
		return this.assets;
	}

	public ArrayList getSubscriptions()
	{
		return this.subscriptions;
	}

	public int getDownloadProgress()
	{
		return this.downloadProgress;
	}

	public long getFileSize()
	{
		return this.fileSize;
	}

	public int getBookStatus()
	{
		return this.bookStatus;
	}

	public int getDetailPopulated()
	{
		return this.detailPopulated;
	}
	
	public int getSaveSyncPopulated()
	{
		return this.saveSyncPopulated;
	}


	public int getShelfPosition()
	{
		return this.shelfPosition;
	}
	
	public BookGroup getPrivateGroup()
	{
		return privateGroup;
	}
	public BookGroup getPublicGroup()
	{
		return publicGroup;
	}
	
	public ArrayList getOtherGroups()
	{
		return otherGroups;
	}

	public String getOpcrUrl()
	{
		return this.opcrUrl;
	}

	public long getLastOpenedTime()
	{
		return this.lastOpenedTime;
	}
	
	public int getSearchDbStatus()
	{
		return this.searchDbStatus;
	}

	/**
	 * Walks groupsArray and returns a new array of just the group ids in the same order. The local
	 * array shadows the field of the same name.
	 */
	public JSONArray getGroupIds() {

		JSONArray groupsArray = new JSONArray();
		BookGroup group = null;
		for(int i=0;i<this.groupsArray.length();i++){
			try {
				group = (BookGroup) this.groupsArray.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			groupsArray.put(group.getGroupId());
		}
		
		return groupsArray;
	}

	/**
	 * Returns a new list of JSONObjects, one per group, from BookGroup.toJson in groupsArray
	 * order.
	 */
	public ArrayList getGroupJsonList(){
		
		JSONArray groups = this.groupsArray;
		ArrayList groupList = new ArrayList();
		BookGroup group = null;
		for(int i=0;i<groups.length();i++){
			try {
				group = (BookGroup) groups.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			groupList.add(group.toJson());
		}
		return groupList;
		
	}

	/**
	 * Needs subscriptions to be loaded. It converts each Subscription with toJson and keeps list
	 * order.
	 */
	public JSONArray subscriptionsToJson() {
		ArrayList subscriptions = this.subscriptions;
		JSONArray subscriptionsJsonArray = new JSONArray();
		Subscription subscription = null;
		for (int i = 0; i < subscriptions.size(); i++) {
			subscription = (Subscription) subscriptions.get(i);
			subscriptionsJsonArray.put(subscription.toJson());
		}

		return subscriptionsJsonArray;
	}

	/**
	 * Gives a three-way result. It is null when subscriptions were never loaded, and true as soon
	 * as one subscription has type portal, isSample true and status active. Otherwise it is false,
	 * including for an empty list. For [full/active, portal/sample/active] the loop sets false,
	 * then true, and breaks. A subscription that throws, such as one with a null type, is printed
	 * and skipped.
	 */
	public Boolean hasActivePortal() {
		Boolean hasPortal = null;

		ArrayList subscriptions = this.subscriptions;
		if(subscriptions==null){return hasPortal;}
	
		hasPortal = false;

		for (int i = 0; i < subscriptions.size(); i++)
		
		{
			try
			{
				Subscription subscription = (Subscription) subscriptions.get(i);
				if (subscription.getType().equals("portal")&&subscription.isSample()&&subscription.getStatus().equals("active"))
				{
					hasPortal = true;break;}
					else{
						hasPortal = false;
					}

			

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	
		return hasPortal;
	}

	/**
	 * True only when hasActivePortal is true; unloaded subscriptions count as a full book.
	 */
	public Boolean isSampleBook() {
		return Boolean.TRUE.equals(hasActivePortal());
	}

	public String getBookId()
	{
		return this.bookId;
	}

	
	public void setUpdateRequiredOnType(int requiredInt)
	{
		this.updateRequiredOnType = requiredInt;
	}


	public void setFileSize(long l)
	{
		this.fileSize =l;
	}

	public void setPrivateGroup(BookGroup group)
	{
		this. privateGroup = group;
	}

	public void setLocked(Boolean bool)
	{
		this.locked = bool;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}


	/**
	 * setChanged must come first, or Observable delivers nothing. Each observer's update receives
	 * an EventMessage that pairs the event name with the data, called synchronously on the calling
	 * thread.
	 */
	public void notifyEvent(String eventName, Object data)
	{

		EventMessage message = new EventMessage(eventName, data);
		setChanged();
		notifyObservers(message);
		clearChanged();
	}

	/**
	 * Empties the previous list in place before swapping in the caller's list, so anyone still
	 * holding the old list sees it empty. Observers then get enrichmentDataPopulated.
	 */
	public void setEnrichmentData(ArrayList enrichment)
	{
		enrichmentData.clear();
		enrichmentData = enrichment;
		notifyEvent("enrichmentDataPopulated", "");
	}

	/**
	 * Rebuilds the list. Each element becomes a ContentItem tagged with the given book id and this
	 * book's current isbn, which is null if updateFromJson has not set it yet. A JSON error stops
	 * the loop but keeps the items built so far, and the populated event is still sent.
	 */
	public void loadEnrichmentData(JSONArray enrichmentArray, String bookIdString, boolean samplePart)
	{
		enrichmentData.clear();
		try
		{
			SerializableJsonArray saJsonArray = new SerializableJsonArray(enrichmentArray);
			JSONArray jArray = saJsonArray.getDelegate();
			for (int i = 0; i < jArray.length(); i++)
			{
				ContentItem item = new ContentItem();
				item.populateFromJson(jArray.getJSONObject(i), samplePart);
				item.setBookId(bookIdString);
				item.setIsbn(isbn);
				enrichmentData.add(item);
			}

		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}
		notifyEvent("enrichmentDataPopulated", "");
	}

	/**
	 * Only id is required: without it getString throws at once and nothing changes. Every other
	 * key is applied only when present, so a partial JSON updates just those fields. A value of
	 * the wrong type stops the parse at that key and leaves the earlier fields updated.
	 */
	public void updateFromJson(JSONObject json)
	{

		try
		{
			setBookId(json.getString("id"));
			if (json.has("title")) {
				setTitle(json.getString("title"));
			}

			// A cover that is already set, by setCover or an earlier update, is kept.
			if(json.has("cover")&&cover.equals("")){
				setCover(json.getString("cover"));

			}

			if (json.has("isbn")) {
				setIsbn(json.getString("isbn"));
			}
			if (json.has("author")) {
				setAuthor(json.getString("author"));
			}
			if (json.has("expiry")) {
				setExpiry(json.getString("expiry"));
			}
			if (json.has("publisher")) {
				setPublisher(json.getString("publisher"));
			}
			if (json.has("copyright")) {
				setCopyright(json.getString("copyright"));
			}

			if (json.has(AppConstants.pagesKey)) {
				setPages(json.getInt(AppConstants.pagesKey));
			}

			if (json.has("description")) {
				setDescription(json.getString("description"));
			}
			if (json.has("src_url")) {
				setWebSrcUrl(json.getString("src_url"));
			}

			if (json.has("package_doc_path")) {
				String path = json.getString("package_doc_path");
				// Forces a leading slash: "OEBPS/content.opf" becomes "/OEBPS/content.opf", while
				// "/x.opf" is kept as is.
				packageDocPath = path.indexOf("/")==0?path:"/"+path;
			}

			if (json.has("download_url")) {
				setDownloadUrl(json.getString("download_url"));
			}

			Log.d("JSLog", "value ---  " + json.isNull("encryptionKey"));
			// A JSON null key is skipped, so the existing key is not replaced with the string
			// "null".
			if (json.has("encryptionKey") && !json.isNull("encryptionKey")) {
				setEncryptionKey(json.getString("encryptionKey"));
			}
			if (json.has("lastReadLocation"))
			{
				setLastReadLocation(json.getString("lastReadLocation"));
			}

			if (json.has("opcr_url"))
			{
				opcrUrl = json.getString("opcr_url");
			}

			if (json.has("groups"))
			{
				String groupsString = json.getString("groups");
				// An empty groups string leaves the current groups untouched instead of clearing
				// them.
				if (!groupsString.equals(""))
				{

					setGroupsFromJson(groupsString);
				}
			}

			if (json.has("downloadStatus"))
			{
				setDownloadStatus(json.getInt("downloadStatus"));
			}

			if (json.has("searchDBDownloadStatus"))
			{
				setSearchDbStatus(json.getInt("searchDBDownloadStatus"));
			}

			if (json.has("bookReadStatus"))
			{
				setBookReadStatus(json.getInt("bookReadStatus"));
			}
			if (json.has("lastSyncTime"))
			{
				setLastSyncTime(json.getString("lastSyncTime"));
			}

			if (json.has("settings"))
			{
				setSettings(json.getJSONObject("settings"));
			}
			
			if (json.has("isBookDetailPopulated"))
			{
				setDetailPopulated(json.getInt("isBookDetailPopulated"));
			}
			if (json.has("isSaveSyncPopulated"))
			{
				setSaveSyncPopulated(json.getInt("isSaveSyncPopulated"));
			}
			if (json.has("bookStatus"))
			{
				bookStatus = json.getInt("bookStatus");
			}

			if (json.has("version"))
			{
				setVersion(json.getString("version"));
			}

			if (json.has("updateRequiredOnType"))
			{
				setUpdateRequiredOnType(json.getInt("updateRequiredOnType"));
			}


			// Replaces the whole list. Without the key, the existing list, or null, is kept.
			if (json.has("subscriptions"))
			{
				JSONArray subscriptions = json.getJSONArray("subscriptions");
				loadSubscriptions(subscriptions);
			}






			if (json.has("revokeMessage"))
			{
				setRevokeMessage(json.getString("revokeMessage"));
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	

	public String getTitle()
	{
		return this.title;
	}

	private void setTitle(String string)
	{
		title = string;
	}

	/**
	 * Needs every asset to be a Bookmark; userAssets is passed through unchanged to each
	 * Bookmark.toJson.
	 */
	public JSONArray assetsToJson(Boolean userAssets)
	{
		ArrayList assets = this.assets;
		JSONArray assetsJsonArray = new JSONArray();

		for (int i = 0; i < assets.size(); i++)
		{
			Bookmark asset = (Bookmark) assets.get(i);
			assetsJsonArray.put(asset.toJson(userAssets));
		}

		return assetsJsonArray;
	}

	public void setBookReadStatus(int status)
	{
		bookReadStatus = status;
	}

	public void setDownloadedBytes(long i)
	{
		downloadedBytes = i;
	}

	public void setPublicGroup(BookGroup group)
	{
		publicGroup = group;
	}

	public void setCover(String string) {

		cover = string;
	}

	public void setSettings( JSONObject settings)
	{
		this.settings	= settings;
	}

	public String getCover() {

		
		return cover;
	}
	
	public void setDownloadStatus(int status)
	{
		this.downloadStatus = status;
	}

	
	public void setTotalBytes(long result)
	{
		totalBytes = result;

	}
	
	public void setLastReadLocation(String file)
	{
		lastReadLocation = file;
	}

	public String getIsbn()
	{
		return this.isbn;
	}

	private void setIsbn(String string)
	{
		this.isbn = string;

	}

	public void setDownloadProgress(int count)
	{

		this.downloadProgress = count;
	}

	public void setLastOpenedTime(long l) {
		this.lastOpenedTime = l;
	}

	/**
	 * Keys do not mirror updateFromJson exactly. cover is written with serverUrl prefixed, src_url
	 * holds serverUrl itself and the stored web source goes under web_src_url. Reading this output
	 * back would therefore set webSrcUrl to serverUrl. Any exception is printed and the fields put
	 * so far are still returned, so a failure in the group loop drops groups and every key after
	 * it.
	 */
	public String toJsonString(String serverUrl) {

		JSONObject json = new JSONObject();
		try
		{
			json.put("id",bookId);
			json.put("title",title);
			json.put("cover",serverUrl+cover);
			json.put("isbn",isbn);
			json.put("author",author);
			json.put("expiry",expiry);
			json.put("publisher",publisher);
			json.put("copyright",copyright);
			json.put("description",description);
			json.put("src_url",serverUrl);
			json.put("web_src_url",webSrcUrl);
			json.put("package_doc_path",packageDocPath);
			json.put("download_url",downloadUrl);
			json.put("encryptionKey",encryptionKey);
			json.put("lastReadLocation",lastReadLocation);
			json.put("opcr_url", opcrUrl);
			json.put("searchDBDownloadStatus", searchDbStatus);

			JSONArray groupsJsonArray = new JSONArray();
			if(groupsArray.length()>0){
				for(int i=0;i<groupsArray.length();i++){
					BookGroup group = (BookGroup) groupsArray.get(i);
					groupsJsonArray.put(group.toJson());
				}
			}
			
			SerializableJsonArray saJsonArray = new SerializableJsonArray(groupsJsonArray);

			json.put("groups", saJsonArray.getDelegate());
			json.put("downloadStatus", downloadStatus);
			json.put("bookReadStatus", bookReadStatus);
			json.put("bookStatus", bookStatus);
			json.put("version", version);
			// Writes subscriptions as an array only once they are loaded; otherwise null is
			// passed, and JSONObject.put with a null value removes the key.
			json.put("subscriptions",subscriptions == null ? null : subscriptionsToJson());


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void setDetailPopulated(int isPopulated)
	{
		detailPopulated = isPopulated;
	}
	
	/**
	 * Resets groupsArray and otherGroups, then files each parsed BookGroup by type, and every
	 * group also goes to groupsArray in order. For [private A, public B, class C, private D] the
	 * result is privateGroup D, publicGroup B and otherGroups [C]. privateGroup and publicGroup
	 * are not reset, so they keep old values when the new list lacks that type. A parse error
	 * keeps the groups added so far.
	 */
	public void setGroupsFromJson( String groupsString ){

		groupsArray = new JSONArray();
		otherGroups = new ArrayList();

		try {
			JSONArray array = new JSONArray(groupsString);

			SerializableJsonArray saJsonArray = new SerializableJsonArray(array);
			JSONObject jSONObject;
			JSONArray jsonArray = saJsonArray.getDelegate();

			BookGroup group = null;
			String groupType = "";
			for (int index=0;index<jsonArray.length();index++) {
				jSONObject = jsonArray.getJSONObject(index);
				group = new BookGroup();
				group.updateFromJson(jSONObject);
				groupType = group.getGroupType();
				groupsArray.put(group);
				if (groupType.equals("private")) {
					setPrivateGroup(group);
				}else if (groupType.equals("public")) {
					setPublicGroup(group);
				}else{
					otherGroups.add(group);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAuthor()
	{
		return this.author;
	}

	private void setAuthor(String string)
	{
		this.author = string;
	}

	public void setSaveSyncPopulated(int isPopulated)
	{
		saveSyncPopulated = isPopulated;
	}

	public void setLastSyncTime(String sync)
	{
		this.lastSyncTime = sync;

	}

	private void setExpiry(String string)
	{
		this.expiry = string;

	}

	public String getPublisher()
	{
		return publisher;
	}

	private void setPublisher(String string)
	{
		this.publisher = string;

	}

	public String getCopyright()
	{
		return this.copyright;
	}

	private void setCopyright(String string)
	{
		this.copyright = string;

	}

	/**
	 * Linear search with an exact, case-sensitive match on a non-null id; it returns the first
	 * match or null.
	 */
	public Chapter findTocEntry(String id)
	{

		Chapter tocEntry = null;

		int size = tocEntries.size();

		for (int i = 0; i < size; i++)
		{
			tocEntry = (Chapter) tocEntries.get(i);
			if (id.equals(tocEntry.getId()))
			{
				return tocEntry;
			}
		}

		return null;
	}

	public void setShelfPosition(int position)
	{
		this.shelfPosition = position;
	}

	public int getPages()
	{
		return pages;
	}

	public void setSearchDbStatus(int searchDbStatus2)
	{
		this.searchDbStatus = searchDbStatus2;

	}

	/**
	 * Matches ids case-insensitively, unlike findTocEntry, and returns the first hit or null.
	 */
	public ContentItem findEnrichment(String dest)
	{

		ContentItem enrichment = null;
		int size = enrichmentData.size();
		for (int i = 0; i < size; i++)
		{
			enrichment = (ContentItem) enrichmentData.get(i);
			if (enrichment.getId().equalsIgnoreCase(dest))
			{

				return enrichment;
			}
		}

		return null;
	}

	public String getDescription()
	{
		return description;
	}

	private void setDescription(String string)
	{

		description = string;

	}

	/**
	 * Case-insensitive linear search over annotations; returns the first match or null.
	 */
	public ContentItem2 findAnnotation(String string)
	{
		ContentItem2 annotation = null;
		int size = annotations.size();
		for (int i = 0; i < size; i++)
		{
			annotation = (ContentItem2) annotations.get(i);
			if (annotation.getId().equalsIgnoreCase(string))
			{
				return annotation;
			}
		}

		return null;
	}

	public String getWebSrcUrl()
	{
		return webSrcUrl;
	}

	private void setWebSrcUrl(String string)
	{

		webSrcUrl = string;

	}

	/**
	 * Clears and refills the list without sending an observer event. Bad JSON leaves the list
	 * empty or partly filled.
	 */
	public void setAnnotationsFromJson(String json)
	{
		annotations.clear();
		try
		{
			JSONArray array = new JSONArray(json);

			JSONObject jSONObject = null;

			for (int page = 0; page < array.length(); page++)
			{
				jSONObject = array.getJSONObject(page);
				ContentItem2 contentItem = new ContentItem2();

				contentItem.fromJson(jSONObject);
				annotations.add(contentItem);

			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getPackageDocPath()
	{
		return packageDocPath;
	}

	/**
	 * tocDataPopulated is sent only when the whole array parses. After a JSON error the list stays
	 * partly filled and no event is sent.
	 */
	public void setTocFromJson(String json_tocArray)
	{
		tocEntries.clear();
		JSONArray array;

		try
		{
			array = new JSONArray(json_tocArray);

			JSONObject jSONObject = null;

			for (int page = 0; page < array.length(); page++)
			{
				jSONObject = array.getJSONObject(page);
				Chapter tocEntry = new Chapter();

				tocEntry.fromJson(jSONObject);
				tocEntries.add(tocEntry);

			}
			notifyEvent("tocDataPopulated", "");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void setDownloadUrl(String string)
	{
		downloadUrl = string;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	/**
	 * Errors are caught per element, so one bad element is skipped and the rest still load. For
	 * [{..}, 5, {..}], element 1 throws and two assets are added. Only an unparsable array string
	 * stops the whole load, leaving the list empty.
	 */
	public void setAssetsFromJson(String json) {
		assets.clear();
		try {
			JSONArray array = new JSONArray(json);

			Integer jSONObject = 0;
			for (jSONObject = 0; jSONObject< array.length(); jSONObject++) {
				try {
					Bookmark asset = new Bookmark();
					asset.populateFromJson( array.getJSONObject(jSONObject) );
					assets.add(asset);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public String getRevokeMessage() {
		return this.revokeMessage;
	}

	/**
	 * Appends without checking for an existing asset with the same id, so repeated calls can add
	 * duplicates; invalid JSON adds nothing.
	 */
	public void addAssetFromJson(String assetJsonString) {
		Bookmark asset = new Bookmark();
		JSONObject assetJson = null;
		try {
			assetJson = new JSONObject(assetJsonString);
			asset.populateFromJson( assetJson );
			assets.add(asset);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the first subscription whose type equals the argument. It returns null when none
	 * matches or subscriptions were never loaded, and a subscription that throws is skipped.
	 */
	public Subscription findSubscription(String subscriptionType) {

		Subscription subscription = null;

		ArrayList subscriptions = this.subscriptions;
		if(subscriptions==null){
			return null;
		}

		for (int i = 0; i < subscriptions.size(); i++)

		{
			try {
				subscription = (Subscription) subscriptions.get(i);
				if (subscription.getType().equals(subscriptionType)){
					return subscription;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

		public String getEncryptionKey()
		{
			return encryptionKey;
		}

		private void setEncryptionKey(String key)
		{

			encryptionKey = key;
		}

	public String getLastReadLocation()
	{
		return lastReadLocation;
	}


	public JSONArray getGroupsArray()
	{
		return this.groupsArray;
	}


	public int getUpdateRequiredOnType()
	{
		return this.updateRequiredOnType;
	}
		
	
	private void setVersion(String string)
	{
	this.version = string;
	}

	public String getVersion()
	{
		return this.version;
	}

	public int getBookReadStatus()
	{
		return this.bookReadStatus;
	}

	public int getDownloadStatus()
	{
		return this.downloadStatus;
	}

	public String getLastSyncTime()
	{
		return this.lastSyncTime;
	}


		private void setRevokeMessage(String string)
		{
			revokeMessage = string;
		}


		private void setPages(int int1)
		{
			pages = int1;

		}

		/**
		 * Returns the held object itself, so changes made by the caller affect this book and what
		 * writeObject stores.
		 */
		public JSONObject getSettings() {
			
			
			return settings;
		}

		public Boolean getLocked()
		{
			return locked;
		}

		public ArrayList getEnrichmentData()
		{
			return enrichmentData;
		}

		public ArrayList getTocEntries()
		{
			return this.tocEntries;
		}

		public ArrayList getAnnotations()
		{
			return this.annotations;
		}
}
