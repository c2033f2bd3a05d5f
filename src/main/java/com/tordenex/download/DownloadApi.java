/*
 * Contract for a download queue bound to an Android context and a bookshelf manager. Requests
 * arrive as JSON or as an item id with a session token, and queued entries can be restored,
 * observed, cancelled, discarded or removed by id.
 */
package com.tordenex.download;

import android.content.Context;

import com.tordenex.main.bookshelf.BookshelfManager;

import java.util.ArrayList;
import java.util.Observer;

public interface DownloadApi {
	public void attach(Context context);
	public void attachBook(BookshelfManager books);	
	
	public void addDownload(String json);
	public void addItem(String itemId, String sessionToken);
	public void restoreQueue(ArrayList requests);
	
	public void addObserver(Observer o);
	
	public void initialize();
	
	public void cancel(String json);
	public void discard(String id);
	
	public void removeById(String id);
	public void removeByFileId(String fileId);	
}
