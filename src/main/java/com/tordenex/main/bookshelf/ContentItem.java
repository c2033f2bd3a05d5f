/*
 * Observable, serializable model of one content entry, filled from JSON by populateFromJson and
 * written back out by toJsonString. Parsing reads the required string fields first, then optional
 * numeric and flag fields with defaults. The download URL is made to start with a slash and may
 * then be rewritten to a zip package. Observers registered on the item receive EventMessage
 * objects through broadcast, and bookId and isbn come only from setters.
 */
package com.tordenex.main.bookshelf;

import java.io.Serializable;
import java.util.Observable;

import com.taldatra.event.EventMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem extends Observable implements Serializable {
	
	private String id;
	private String title;
	private String type;
	private String thumb;
	private String spineId;
	private String topicId;
	private String chapterId;
	private String url;
	private String widgetId;
	private String widgetType;
	private String launchFile;
	private String dataUrl;
	private String bookId = "";
	private String isbn = "";
	private int downloadStatus = 0;
	private Boolean downloadable = false;
	private int fileSize = 0;
	private String downloadUrl = "";
	private int level = 0;
	private long downloadId = 0;
	private int startRange;
	
	/**
	 * Returns getString for a present key and an empty string otherwise, so optional fields read
	 * this way are never null.
	 */
	private String getStringOrEmpty(String key, JSONObject json) throws JSONException {
		String val = "";
		if(json.has(key)) {
			val = json.getString(key);
		}
		return val;
	}
	
	/**
	 * On tablets (for DataManager: when media comes zipped), audio and video URLs point to a zip
	 * package. Example: /a/b.mp3 with type audio becomes /a/b.zip. Only the last ".mp3" or ".mp4"
	 * in the URL is changed.
	 */
	public static String toZipUrl(boolean isTablet, String url, String type) {
		// Non-tablet calls return url unchanged, and the extension must match the type: .mp3 with
		// type video is left as is. Example: "/media/clip.mp4?x=1" with type video gives
		// "/media/clip.zip?x=1", because the text after the four-character extension is kept.
		if(isTablet) {
			if(url.contains(".mp3") && type.equalsIgnoreCase("audio")) {
				int i = url.lastIndexOf(".mp3");
				url = url.substring(0, i) + ".zip" + url.substring(i + 4);
			} else if(url.contains(".mp4") && type.equalsIgnoreCase("video")) {
				int i = url.lastIndexOf(".mp4");
				url = url.substring(0, i) + ".zip" + url.substring(i + 4);
			}
		}
		return url;
	}
	
	public String getId() {
		 return id;
	}

    public void setDownloadStatus(int status) {
        downloadStatus = status;
    }
    
	public void setDownloadId(long id) {
    	 downloadId = id;
    }
    
    public void setIsbn(String isbn) {
       	this.isbn = isbn;
    }
    
    /**
     * Observable only notifies after setChanged, and clearChanged resets the flag afterwards; each
     * observer receives one EventMessage built from type and obj.
     */
    public void broadcast(String type, Object obj) {
    	EventMessage message = new EventMessage(type, obj);
    	setChanged();
    	notifyObservers((EventMessage) message);
    	clearChanged();
    }
	
	/**
	 * A missing required key throws into the catch, which only logs. Fields assigned before the
	 * failing key keep their new values, and every later field keeps its previous one.
	 */
	public void populateFromJson(JSONObject item, boolean isTablet) {
		
		try {
			id = item.getString("id");
    		
    		chapterId = item.getString("chapterId");
    		spineId = item.getString("spineId");
    		thumb = item.getString("thumb");
    		title = item.getString("title");
    		topicId = item.getString("topicId");
    		type = item.getString("type");
    		url = item.getString("url");
    		
    		// startRange has no reset, so an item without it keeps the value from an earlier call,
    		// or zero on a fresh instance.
    		if(item.has("startRange")) {
    			startRange = item.getInt("startRange");
    		}
    		
    		// Reset before each optional read so a reused instance does not keep stale values.
    		downloadable = false;
    		if(item.has("downloadable")) {
    			downloadable = item.getBoolean("downloadable");
        	}
    		
    		fileSize = 0;
    		level = 0;
    		if(item.has("fileSize")) {
    			fileSize = item.getInt("fileSize");
        	}
    		
    		if(item.has("level")) {
    			level = item.getInt("level");
        	}
    		
    		String downloadUrl = getStringOrEmpty("downloadUrl", item);
    		// The test covers both no slash and a slash further in: "media/a.mp3" becomes
    		// "/media/a.mp3", and an absent downloadUrl becomes "/".
    		if(downloadUrl.indexOf("/") != 0) {
    			downloadUrl = "/" + downloadUrl;
    		}
    		this.downloadUrl = toZipUrl(isTablet, downloadUrl, type);
    		
    		widgetId = getStringOrEmpty("widgetId", item);
    		widgetType = getStringOrEmpty("widgetType", item);
    		launchFile = getStringOrEmpty("launchFile", item);
    		dataUrl = getStringOrEmpty("data_url", item);
    		
    		downloadStatus = 0;
    		downloadId = 0;
    		
    		if(item.has("downloadStatus")) {
    			downloadStatus = item.getInt("downloadStatus");
        	}
    		
    		if(item.has("downloadId")) {
    			 // getInt reads an int, which is then widened into the long field.
    			 downloadId = item.getInt("downloadId");
        	}
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	
	public String getTitle() {
		 return title;
	}
	
	public void setBookId(String s) {
		this.bookId = s;
	}
	
	public String getType() {
		return type;
	}
	
	public String getSpineId() {
		 return spineId;
	 }
	 
	 public String getTopicId() {
		 return topicId;
	 }
	 
	 public String getChapterId() {
		 return chapterId;
	 }
	 
	 public String getUrl() {
		 return url;
	 }
	 
	 
	    /**
	     * org.json drops a key whose value is null, so fields never populated, such as widgetId on
	     * a fresh item, are absent from the output.
	     */
	    public String toJsonString() {
			JSONObject json = new JSONObject();
	        
	        try {
				json.put("id", id);
				json.put("chapterId", chapterId);
				json.put("spineId", spineId);
				json.put("thumb", thumb);
				json.put("title", title);
				
				json.put("topicId", topicId);
				json.put("type", type);
				json.put("url", url);
				json.put("downloadUrl", downloadUrl);
				json.put("fileSize", fileSize);
				json.put("level", level);
				json.put("downloadable", downloadable);
				json.put("widgetId", widgetId);
				json.put("widgetType", widgetType);
				json.put("launchFile", launchFile);
				json.put("data_url", dataUrl);
				json.put("downloadStatus", downloadStatus);
				json.put("downloadId", downloadId);
				json.put("isbn", isbn);
				json.put("bookId", bookId);
		        json.put("startRange", startRange);
		        
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	    
	    public int getDownloadStatus() {
	        return downloadStatus;
	    }

	    public Boolean isDownloadable() {
	        return downloadable;
	    }
	    
	    public int getFileSize() {
	        return fileSize;
	    }
	    
		public int getLevel() {
			return level;
		}
	    
	    public long getDownloadId() {
	        return downloadId;
	    }
}
