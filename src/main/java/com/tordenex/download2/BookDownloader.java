/*
 * Drives book downloads on top of the platform DownloadManager. startDownload queues a book and
 * fetches its details and sync data on AsyncTasks; it then enqueues the epub and a search database
 * file, and a Timer polls them about every 100 ms. Books live in downloadQueue, which both the
 * main thread and the timer thread read and change; cancellations raised while the timer is
 * checking wait in pendingQueue and run right after the check. Several Book fields hold ids rather
 * than what their names say: the file size field holds the epub download id and the last opened
 * time holds the search database download id. The status codes sent to listeners are 2 when
 * queued, 3 while progressing, 1 when finished, 4 when cancelled and 0 when removed.
 */
package com.tordenex.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.taldatra.event.EventMessage;
import com.tordenex.download.AssetDownloader;
import com.tordenex.download.DownloadApi;
import com.tordenex.download.DownloadController;
import com.tordenex.download.DownloadQueue;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.AppConstants;
import com.tordenex.util.DownloadConstants;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;

import org.a.a.a.b.h;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDownloader extends org.a.a.a.c.e.a_2 implements Observer, h{
/**
 * Stays null while no timer runs; startProgressTimer checks this so only one timer is scheduled,
 * and stopTimer resets it.
 */
private Timer progressTimer = null;
/**
 * Assigned only in attach, so every query, enqueue and remove here needs attach to have run first.
 */
private DownloadManager downloadManager;
private Context context;
private BookshelfManager libraryProxy;
DataManager libraryStore;
private StoragePaths pathResolver= StoragePaths.getInstance();
private DownloadApi assetStore;
private DownloadQueue recordingStore;
/**
 * Books with an active download, shared by the main thread and the timer thread;
 * checkDownloadProgress walks it on every tick.
 */
ArrayList downloadQueue;
/**
 * Books whose cancellation was requested while processing was set; processPendingQueue cancels
 * them one at a time after the tick's check.
 */
private ArrayList pendingQueue;
org.a.a.a.c.b.a_2 messenger;
/**
 * Detail and sync AsyncTasks keyed by bookId, so cancelTasks can stop both for one book and each
 * task can drop its own entry.
 */
HashMap bookTasks;
HashMap syncTasks;

// Set while the timer task checks progress; cancellations are then deferred to pendingQueue
boolean processing= false;
public BookDownloader(String id) {
	
	super(id);
	
}

@Override
public void b(String id){
	super.b(id);
	libraryStore = DataManager.getInstance();
	downloadQueue= new ArrayList();
	pendingQueue= new ArrayList();
	messenger= AppFacade.getInstance();
	libraryProxy = (BookshelfManager) messenger.k("LIBRARY_PROXY");
	assetStore= AssetDownloader.getInstance();
	assetStore.attachBook(libraryProxy);
	// Observing both stores routes their status, progress and restored-queue events into update.
	assetStore.addObserver(this);
	recordingStore= DownloadController.getInstance();
	recordingStore.initialize();
	recordingStore.addObserver(this);
	bookTasks= new HashMap();
	syncTasks= new HashMap();

}
public void attach(Context appContext){
	context= appContext;
	downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	assetStore.attach(appContext);
	recordingStore.attach(appContext);
	
	
}
public void syncLibrary(){
	// Registering before the fetch lets the result event reach update; Observable.addObserver
	// ignores a repeated registration, so calling this again does not double the events.
	libraryStore.addObserver(this);
	libraryStore.fetchBookmarks();
}

public  void refreshLibrary(){
	libraryStore.addObserver(this);
	libraryStore.fetchAnnotationSync();
	
	
}
/**
 * The observer stays registered after DOWNLOAD_DATA_FETCHED, so the asset and recording lists that arrive later are not lost.
 */
public void loadLibrary(){
	libraryStore.addObserver(this);
	libraryStore.fetchDownloadQueue();
}
public void pauseAll(){

	assetStore.initialize();
	
}


public void startDownload(String bookId){
	Book bookshelfItem= libraryProxy.findBookById(bookId);
	String downloadUrl= bookshelfItem.getDownloadUrl();
	if(downloadUrl == null || downloadUrl.equals("")|| downloadUrl.equals("null")|| !(downloadUrl.startsWith("https://") || downloadUrl.startsWith("http://"))){
		v("DOWNLOAD_URL_NOT_FOUND");
		
		
	}else if(!downloadQueue.contains(bookshelfItem)){
		// Status 2 is set and announced before any network work, so listeners see it at once and a
		// second call finds the book already in downloadQueue.
		bookshelfItem.setDownloadStatus(2);
		notifyStatusChanged(bookshelfItem, 2);
		downloadQueue.add(bookshelfItem);
	
		libraryStore.insertDownload(bookId, bookshelfItem.getIsbn());
		// The bookId folder receives the detail and sync files; the second folder is keyed by the
		// isbn.
		ensureDirectories(bookId, bookshelfItem.getIsbn());
		
		// Without details the epub is not enqueued here: DetailFetchTask writes the details and
		// then reaches resumeOrStartDownload through handleSyncResponse.
		if(bookshelfItem.getDetailPopulated()==0){
			createDetailDownloadId(bookshelfItem);
		}
		else{
			resumeOrStartDownload(bookshelfItem);
		}
		// The sync fetch runs independently of the detail and epub path.
		if(bookshelfItem.getSaveSyncPopulated()==0){
			createSyncDownloadId(bookshelfItem);
		}
	}
}

/**
 * Ends the book's download through queueDownload: cancelled now, or after the current progress
 * check when the timer is inside one.
 */
public void addDownload(Book book){
	
	queueDownload(book);

}
public void stopAsset(String fileId){
	assetStore.addDownload(fileId);
}
public void resumeAsset(String fileId){
	assetStore.cancel(fileId);
	
}
public void retryAsset(String recordingId){
	assetStore.removeById(recordingId);
	
}
public void removeAsset(String fileId){
	assetStore.discard(fileId);
}
public void clearAsset(String fileId){
	assetStore.removeByFileId(fileId);

}

public void startRecording(String recordingId){
	recordingStore.addDownload(recordingId);
	
}
public void stopRecording(String recordingId){
	recordingStore.cancel(recordingId);
	
}
public void deleteRecording(String fileId){
	
	recordingStore.discard(fileId);
}
/**
 * Book data, assets and files are shared per isbn, so they are deleted only when no other book
 * with the same isbn still has an active download.
 */
public void removeDownload(String bookId){
	Book bookshelfItem= libraryProxy.findBookById(bookId);
	String isbn= bookshelfItem.getIsbn();
	
	Boolean hasActiveDownloads= libraryStore.hasOtherActiveDownloads(isbn, bookId);
	
	if(!hasActiveDownloads){
		libraryStore.deleteIsbnData(isbn);
		clearAsset(isbn);
		deleteBookFiles(isbn);
	}

}

@Override
public void update(Observable o, Object arg){

	
	// arg must be an EventMessage, or the cast throws; messages are dispatched on their type
	// string and unknown types are ignored.
	final EventMessage message= (EventMessage) arg;
	if(message.type.equals("DOWNLOAD_DATA_FETCHED")){
		restoreDownloads((ArrayList) message.data);
	
	}else if(message.type.equals("DOWNLOAD_ROW_DELETED")){
		// Drops this observer's single registration, which cancelDownload and cancelDownloadsFor
		// make just before deleting rows.
		libraryStore.removeObserver(this);
	
	}else if(message.type.equals("DOWNLOADABLE_ASSETS_FETCHED")){
		ArrayList pendingDownloads= (ArrayList) message.data;
		assetStore.restoreQueue(pendingDownloads);
	}else if(message.type.equals("assetDownloadStatusChanged")){
		// Asset events are passed on to messenger.a with the same type and data.
		messenger.a("assetDownloadStatusChanged", message.data);
		
	}else if(message.type.equals("assetDownloadProgressChanged")){
		messenger.a("assetDownloadProgressChanged", message.data);
	}else if(message.type.equals("DOWNLOADABLE_RECORDINGS_FETCHED")){
		ArrayList pendingDownloads= (ArrayList) message.data;
		recordingStore.restoreQueue(pendingDownloads);
	}
}
/**
 * Each row restores one book: its stored ids are put back into the Book, then the epub download's
 * live state decides whether the book resumes polling or is finished. A row with a missing key is
 * logged and skipped while the rest continue.
 */
private void restoreDownloads(ArrayList queue){
	for (int i = 0, size = queue.size(); i < size; i++) {
		JSONObject downloadItem;
		try {
			downloadItem = (JSONObject) queue.get(i);
			String bookId= downloadItem.getString(DownloadConstants.bookIdKey);
			Book bookshelfItem= libraryProxy.findBookById(bookId);

			JSONObject obj= (JSONObject) queue.get(i);
			// The epub id goes into the file size field, the detail id into downloaded bytes, the
			// sync id into total bytes and the search database id into last opened time, where the
			// rest of this class reads them.
			bookshelfItem.setFileSize(obj.getLong(DownloadConstants.downloadIdKey));
			bookshelfItem.setDownloadedBytes(obj.getLong(DownloadConstants.bookDetailDownloadIdKey));
			bookshelfItem.setTotalBytes(obj.getLong(DownloadConstants.saveSyncDownloadIdKey));
			bookshelfItem.setLastOpenedTime(obj.getLong(DownloadConstants.searchDownloadIdKey));
			
			restoreDownloadState(bookshelfItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
/**
 * Deletes only the entries directly inside the folder for the given id (callers pass an isbn); the
 * folder itself stays, and File.delete fails on a subfolder that still has content.
 */
public void deleteBookFiles(String bookId){
	String fileFolder= pathResolver.getFilePath(bookId);
	
	File currentDir= new File(fileFolder);
	File[] fileList= currentDir.listFiles();
	if (fileList != null){
		for (int i = 0; i < fileList.length; i++) {
			fileList[i].delete();
		}
	}
	
}
/**
 * Resets the book to status 0 and removes both its epub and search database downloads from
 * DownloadManager by their stored ids. Files and assets keyed by isbn are removed only when no
 * other book with the same isbn still has an active download; that is checked once up front and
 * reused at both places.
 */
public void completeDownload(Book bookshelfItem){
	String bookId= bookshelfItem.getBookId();
	String isbn= bookshelfItem.getIsbn();
	long downloadId= bookshelfItem.getFileSize();
	long searchId= bookshelfItem.getLastOpenedTime();
	Boolean hasActiveDownloads= libraryStore.hasOtherActiveDownloads(isbn, bookId);
	if(!hasActiveDownloads){
		deleteBookFiles(isbn);
		
	}
	downloadManager.remove(downloadId);
	downloadManager.remove(searchId);
	bookshelfItem.setDownloadProgress(0);
	bookshelfItem.setDownloadStatus(0);
	bookshelfItem.setShelfPosition(0);
	libraryStore.setDownloadStatus(Integer.valueOf(0), bookId);
	notifyStatusChanged(bookshelfItem, 0);

	bookshelfItem.setSearchDbStatus(0);
	libraryStore.setSearchDownloadStatus(Integer.valueOf(0), bookId);
	if(!hasActiveDownloads ){
		clearAsset(isbn);
	}

	
	libraryProxy.clearBook(bookId);
	
}
/**
 * Reports completion (1) only when the epub is finished and the search database is not still
 * downloading (status 2), and then deletes the book's download rows. A book whose search database
 * is still running waits until syncDownloadStatus calls this again.
 */
private void refreshStatus(Book book){
	
         if(book.getDownloadStatus() ==  1 && book.getSearchDbStatus() != 2){	
        	String bookId= book.getBookId();
        	libraryStore.deleteDownloadsForBook(bookId);
			
            
        	notifyStatusChanged(book, 1);
       }
     
 }
 
 /**
  * Schedules at most one timer, and only while downloadQueue has books: the first tick runs at
  * once and each later tick 100 ms after the previous one, on the Timer's own thread.
  */
 public void startProgressTimer(){
  if (downloadQueue != null && downloadQueue.size() > 0 && progressTimer == null) {
   progressTimer = new Timer();
   progressTimer.schedule(new ProgressTimerTask(this), 0, 100);
  }
 }
 /**
  * Runs on the timer thread with processing set, so a failure found here defers its cancellation
  * to pendingQueue instead of shrinking downloadQueue while it is walked with a cached size.
  */
 final void checkDownloadProgress() {
	  for (int i = 0, size = downloadQueue.size(); i < size; i++) {
		 try{
	        Book bookshelfItem= (Book) downloadQueue.get(i);
        
	        // Search status 2 means the search database download is still running, so its outcome
	        // is polled first.
	        if(bookshelfItem.getSearchDbStatus() == 2){
	        	syncDownloadStatus(bookshelfItem);
	        
	        }
	        int progress = queryDownloadProgress(bookshelfItem);
	        bookshelfItem.setDownloadProgress(progress);
	        
	        // Only a progress strictly between 0 and 100 is reported as 3; a finished book was
	        // already reported as 1 by pauseDownload inside queryDownloadProgress.
	        if(progress > 0 && progress < 100){
	        	if(downloadQueue.contains(bookshelfItem)){
	       	      notifyStatusChanged(bookshelfItem, 3);
	        	}
	        	
	         }
		 }catch(Exception e){
			 e.printStackTrace();
			 continue;
		 }
       
	
	 }
 }

 /**
  * Cancels the first pending book and recurses; cancelDownload removes that book from
  * pendingQueue, which is what lets the recursion end. stopTimerIfIdle runs between steps and
  * clears pendingQueue once downloadQueue is empty.
  */
 final void processPendingQueue(){
	 boolean downloadCancelled= false;
	 if(pendingQueue.size() > 0){
		 Book book= (Book) pendingQueue.get(0);
		 cancelDownload(book);
		 downloadCancelled= true;
	 
	 }
	 stopTimerIfIdle();
	 if(downloadCancelled){
		 processPendingQueue();
	 }
	 
 }
 /**
  * Removes finished books (shelf position 1) whose search database is no longer downloading, one
  * per pass. It restarts after each removal because removing inside the indexed loop would shift
  * the books that follow, and the timer stops once the queue is empty.
  */
 final void drainQueue(){
	 
	 boolean syncRequired= false;

	 for (int i = 0, size = downloadQueue.size(); i < size; i++) {
	 	Book bookshelfItem= (Book) downloadQueue.get(i);
	 	if(bookshelfItem.getShelfPosition() == 1 && bookshelfItem.getSearchDbStatus() != 2){
	 		downloadQueue.remove(bookshelfItem);
	 		syncRequired= true;
	 		break;
	 	}
	 	
	 }
	 
	 stopTimerIfIdle();
	 if(syncRequired){
		 drainQueue();
	 }
 }
 private void stopTimerIfIdle(){
	 if(downloadQueue.size()< 1){
		
	        stopTimer();
	      
	    }
 }
 /**
  * Cancels the timer and drops any pending cancellations; resetting the field to null lets a later
  * startProgressTimer schedule a new timer.
  */
 public void stopTimer(){
	 if(progressTimer!=null){
		  progressTimer.cancel();
		  progressTimer= null;	
	 }
	  if(pendingQueue!= null){
		  pendingQueue.clear();
		  
	  }
	
	
 }
 /**
  * A finished epub download marks the book finished through pauseDownload. A running or paused one
  * puts the book back at status 3 in downloadQueue and starts polling. A pending or failed
  * download, or a missing row, leaves the book as it is.
  */
 private void restoreDownloadState(Book bookshelfItem){
	 DownloadManager.Query q = new DownloadManager.Query();
	    q.setFilterById( bookshelfItem.getFileSize());
	    Cursor c = downloadManager.query(q);
	    if (c.moveToFirst()) {
	        	int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	        	switch (status) {
	        		case DownloadManager.STATUS_SUCCESSFUL:
	        	        pauseDownload( bookshelfItem); 
	        		 	break;
	        	 	case DownloadManager.STATUS_PAUSED:
	        	    case DownloadManager.STATUS_RUNNING:
	        	    	bookshelfItem.setDownloadStatus(3);
        	        	if(!downloadQueue.contains(bookshelfItem)){
        	        		downloadQueue.add(bookshelfItem);
        			     }
	        	    	startProgressTimer();
	        	        break;
	        	}
	    
	    }
	 
	 
 }
 /**
  * Polls the search database download whose id is held in the last opened time field. Failure sets
  * search status 0, and success sets 1 and clears the id; both persist the status and let
  * refreshStatus report completion if the epub is already done. A pending or running download
  * keeps status 2, and a missing row changes nothing.
  */
 private void syncDownloadStatus(Book bookshelfItem){
	 Cursor c=null;
	 try{
	       DownloadManager.Query q = new DownloadManager.Query();
		    q.setFilterById( bookshelfItem.getLastOpenedTime());
		    c = downloadManager.query(q);
		   
		    if (c.getCount() > 0) {
		      	c.moveToFirst();
		      
		    	int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		    	 if(status== DownloadManager.STATUS_FAILED){
		    		 bookshelfItem.setSearchDbStatus(0);
		    		 libraryStore.setSearchDownloadStatus(Integer.valueOf(0), bookshelfItem.getBookId());
		    		 refreshStatus(bookshelfItem);
				    }else if(status== DownloadManager.STATUS_SUCCESSFUL){
				    	
				    	bookshelfItem.setSearchDbStatus(1);
				    	bookshelfItem.setLastOpenedTime(0);
				    	libraryStore.setSearchDownloadStatus(Integer.valueOf(1), bookshelfItem.getBookId());
			    		 refreshStatus(bookshelfItem);
						 
					 }
		    	
		   
		    }
	 }catch(Exception e){
		 e.printStackTrace();
	 }finally{
		 c.close();
	 }	
	 
	
 }
 
 /**
  * Computes a whole percentage by integer division: 2,500,000 of 10,000,000 bytes gives 25, and
  * 999 of 1,000 gives 99. A failed download logs its reason, is cancelled through queueDownload
  * (deferred while the timer checks) and passes DOWNLOAD_FAILED to v. A successful one is marked
  * finished through pauseDownload and yields 100, while an unknown or zero total, a missing row or
  * an exception yields 0.
  */
 private int queryDownloadProgress(Book bookshelfItem){
	 Cursor c = null;
	 int progressPercent=0;
	 try {
		 DownloadManager.Query q = new DownloadManager.Query();
		 q.setFilterById( bookshelfItem.getFileSize());
		 c = downloadManager.query(q);
          
	     if (c.getCount() > 0) {
	       c.moveToFirst();
	         
	       long downloaded = c.getLong( c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	       long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	       int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	       if(status== DownloadManager.STATUS_FAILED){
	    	   int reason=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
	    	    Log.i("JSLogs", "Reason for downloading failed: "+reason);
		        queueDownload(bookshelfItem);
		        v("DOWNLOAD_FAILED");
		    	
		 }else{
		        if (total > 0) {
		        	 if(status== DownloadManager.STATUS_SUCCESSFUL){
		        		 pauseDownload(bookshelfItem);
				     }
		           long progress = (downloaded * 100 / total);
		           progressPercent= (int) progress;
		        }else{
		        	 progressPercent= 0;
		        }
		        
	       }
	       
		 }
	 
	   }catch(Exception e){
		   e.printStackTrace();
		  
	   }finally {
         
	    c.close();
	 }
	 
	 return  progressPercent;
 }
 /**
  * Called when an epub download succeeds, or at once when another book with the same isbn has
  * already completed it. Marks the book finished (shelf position 1, download status 1), stores
  * that, clears updateRequiredOnType locally and through syncAnnotation, and notifies 1.
  */
 private void pauseDownload(Book bookshelfItem){
	 bookshelfItem.setShelfPosition(1);
	 libraryStore.setDownloadStatus(Integer.valueOf(1), bookshelfItem.getBookId());
	 
	 bookshelfItem.setDownloadStatus(1);
	 refreshStatus(bookshelfItem);
	 // Clears the stored download ids so later removes and queries do not reach the finished
	 // download. A search db still downloading keeps its id for the poll.
	 bookshelfItem.setFileSize(0);
	 if(bookshelfItem.getSearchDbStatus() != 2) bookshelfItem.setLastOpenedTime(0);
	 bookshelfItem.setUpdateRequiredOnType(-1);
	 JSONObject updateData= new JSONObject();
	 try {
		updateData.put("updateRequiredOnType", -1);
	 } catch (JSONException e) {
			e.printStackTrace();
	 }
	
		
	 libraryStore.syncAnnotation(bookshelfItem.getBookId(),"updateRequiredOnType", updateData);
	 notifyStatusChanged(bookshelfItem, 1);
	 String isbn= bookshelfItem.getIsbn();
	 // When the store reports a search download for this isbn, search status 1 is set on this book
	 // and on each matching queued book below.
	 Boolean searchError= libraryStore.hasSearchDownload(isbn);
	 if(searchError){
	     bookshelfItem.setSearchDbStatus(1);
	     libraryStore.setSearchDownloadStatus(Integer.valueOf(1), bookshelfItem.getBookId());
	     
	 }
	// Apply the same state to every queued book with the same isbn
	 for (int i = 0, size = downloadQueue.size(); i < size; i++) {
	 	Book book= (Book) downloadQueue.get(i);
	 	
	 	// Unlike the first book, the books matched here are not passed to refreshStatus.
	 	if(isbn.equals(book.getIsbn())){
	 		book.setShelfPosition(1);
	 		libraryStore.setDownloadStatus(Integer.valueOf(1), book.getBookId());
	 		
	 		 if(searchError){
	 			book.setSearchDbStatus(1);
	 		    libraryStore.setSearchDownloadStatus(Integer.valueOf(1), book.getBookId());
	 		     
	 		 }
	 		 
	 		book.setDownloadStatus(1);
	 		book.setUpdateRequiredOnType(-1);
		 	book.setFileSize(0);
		 	if(book.getSearchDbStatus() != 2) book.setLastOpenedTime(0);
	 		updateData= new JSONObject();
	 		try {
	 			updateData.put("updateRequiredOnType", -1);
	 		 } catch (JSONException e) {
	 				e.printStackTrace();
	 		 }
	 		 libraryStore.syncAnnotation(book.getBookId(),"updateRequiredOnType", updateData);
	 		 notifyStatusChanged(book, 1);
	 	}
	 }
	 
 }
 /**
  * A book whose isbn already completed is marked finished and dropped from downloadQueue. A book
  * whose isbn is still downloading adopts the stored download id, so the timer polls the same
  * DownloadManager entry for both books.
  */
 private void resumeOrStartDownload(Book bookshelfItem){
	 boolean hasOtherDownload = (libraryStore.getDownloadingCount(bookshelfItem.getIsbn()) == 0) ? false : true;
		
	 // No other download exists for this isbn, so enqueue the epub
	 	if (!hasOtherDownload) {
		
	 		String bookId= bookshelfItem.getBookId();
	 		String epubPath = pathResolver.getEpubPath(bookshelfItem.getIsbn());
	 		// The epub path is keyed by isbn, which is what lets books sharing an isbn share one
	 		// download.
	 		long downloadId= enqueueDownload(bookshelfItem.getDownloadUrl(), bookshelfItem.getTitle(), epubPath);
	 		bookshelfItem.setFileSize(downloadId);
	 		bookshelfItem.setSearchDbStatus(2);
	 		libraryStore.setDownloadStatus(Integer.valueOf(2), bookId);
	 		libraryStore.setDownloadId(bookId, "downloadId", downloadId);
	 		startProgressTimer();
	 		startSearchDownload(bookshelfItem);	
	 	} else {
	 	
		// Another book with this isbn already has an epub download
		
			boolean downloadCompleted = libraryStore.hasCompletedDownload(bookshelfItem.getIsbn());
				
			if (downloadCompleted) {
			
				pauseDownload(bookshelfItem);
				downloadQueue.remove(bookshelfItem);
				
				
			} else {
			
			// Share the running download of the other book
			String bookId= bookshelfItem.getBookId();
			int downloadId= libraryStore.getDownloadId(bookshelfItem.getIsbn());
			bookshelfItem.setSearchDbStatus(2);
			bookshelfItem.setFileSize(downloadId);
			libraryStore.setDownloadStatus(Integer.valueOf(2), bookId);
			libraryStore.setDownloadId(bookId, "downloadId", downloadId);

		}
	}

	
 }
 
 /**
  * The search database url is the epub url with every ".epub" replaced by
  * AppConstants.dbExtension, so ".../b.epub" becomes ".../b" plus that extension. A stale database
  * file is deleted first, and the new id is kept in the last opened time field and in the store.
  */
 private void startSearchDownload(Book bookshelfItem){
	
	 String searchUrl= bookshelfItem.getDownloadUrl().replace(".epub", AppConstants.dbExtension);
	 String bookId= bookshelfItem.getBookId();
	 String dbPath = pathResolver.getBookDbPath(bookshelfItem.getIsbn());
	 File targetFile = new File(dbPath);
	 
	 if(targetFile != null){
	    targetFile.delete();
	 }
	 
	 long downloadId= enqueueDownload(searchUrl, bookId + " db", dbPath);
	 
	 bookshelfItem.setLastOpenedTime(downloadId);
	 bookshelfItem.setSearchDbStatus(2);
	 
	 libraryStore.setDownloadId(bookId, "searchDownloadId", downloadId);
	 libraryStore.setSearchDownloadStatus(Integer.valueOf(2), bookId);
 }
 
 /**
  * Returns the DownloadManager id that callers keep on the Book and in the store for later polling
  * and removal. The Uri named destinationUri is the source url; the file path becomes the
  * destination.
  */
 private long enqueueDownload(String downloadUrl, String title, String fullPath){
	 File targetFile = new File(fullPath);
     if (targetFile.exists()) {
         targetFile.delete();
     }
	 Uri destinationUri = Uri.parse(downloadUrl);
	 DownloadManager.Request request = new DownloadManager.Request(destinationUri);
	 request.setTitle(title);
	 request.setDestinationUri(Uri.fromFile(new File(fullPath)));
     long downloadId= downloadManager.enqueue(request);
	 return downloadId;
 }
 private void notifyStatusChanged(Book bookshelfItem, int status){
	
	 bookshelfItem.notifyEvent("downloadStatusChanged", Integer.valueOf(status));
	 	
 }
 /**
  * The id is a random long, not a DownloadManager id, and may be negative; it is kept in the
  * downloaded bytes field and under bookDetailDownloadId.
  */
 private long createDetailDownloadId(Book book){
	 String bookId= book.getBookId();
	 long downloadId = new Random().nextLong();
	 book.setDownloadedBytes(downloadId);
	
	 startDetailTask(book, downloadId);
	
	 libraryStore.setDownloadId(bookId, "bookDetailDownloadId", downloadId);
	  return downloadId;
 }
 /**
  * Runs on the thread pool so the detail and sync fetches proceed in parallel; a second task for
  * the same book replaces the earlier map entry.
  */
 private void startDetailTask(Book book, long downloadId){
	 String bookId= book.getBookId();
	 AsyncTask detailTask= new DetailFetchTask(this, book, bookId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	 bookTasks.put(bookId, detailTask);
 }
 
 /**
  * Called on the main thread with the detail response; a null result changes nothing and leaves
  * the bookTasks entry. An error of "999" cancels the download, and any other error is read as an
  * int and passed on, so a non-numeric value throws JSONException to the caller. Otherwise the
  * details are written and the epub started, but only while the book is still queued, since it may
  * have been cancelled during the request.
  */
 void handleSyncResponse(String result, Book book, String bookId) throws  JSONException{
	 if(result != null){
		 bookTasks.remove(bookId);
		 JSONObject resultObj= new JSONObject(result);
		 String errorKey = resultObj.optString("error");
		 if (errorKey.equalsIgnoreCase("999")) {
				cancelDownload(book);
				v("APPLICATION_VERSION_NOT_SUPPORTED");
			 
		}else if(resultObj.has("error")){
			int code= resultObj.getInt("error");
			messenger.a("INITIALIZE_EXCEPTION_HANLDER", Integer.valueOf(code));
		}else{
			
		     	if(downloadQueue.contains(book)){
		     		writeSyncFile(book, result, DownloadConstants.detailFileName); 	
		     		resumeOrStartDownload(book);

		     	}
	    
	 
		}
	 }
 }
 
 
 
 /**
  * The random id is kept in the total bytes field and handed to SyncUploadTask, which stores it
  * under saveSyncDownloadId only after a successful response.
  */
 private long createSyncDownloadId(Book book){
	 
	 String bookId= book.getBookId();
	 long downloadId = new Random().nextLong(); 
	 book.setTotalBytes(downloadId);
	 
	 startSyncTask(book, downloadId);
	 return downloadId;
 }
 private void startSyncTask(Book book, long downloadId){
	 String bookId= book.getBookId(); 
	 AsyncTask syncTask= new SyncUploadTask(this, bookId, book, downloadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	 syncTasks.put(bookId, syncTask);
 }
 /**
  * Asks for annotations, settings and bookmarks from the start, with lastSyncTime "0". In debug
  * mode the data is sent as a string under syncData, as in
  * {"syncData":"{\"lastSyncTime\":\"0\",...}"}; otherwise the data object itself is the payload. A
  * JSONException is logged and whatever was built is returned.
  */
 final JSONObject buildSyncPayload(){
	 
	final JSONArray syncFilter= new JSONArray();
	syncFilter.put("annotations");
	syncFilter.put("settings");
	syncFilter.put("bookmarks");
	final JSONObject syncData= new JSONObject();
	JSONObject syncPayLoad= new JSONObject();


     try {
			// At the time of download it should be 0
			syncData.put("lastSyncTime", "0");
			syncData.put("syncFilter", syncFilter);

			if(ApiUrls.debugEnabled){
				    syncPayLoad.put("syncData", syncData.toString());
	        }else{	                
				    syncPayLoad = syncData;
	             
	        }
	                    
			} catch (JSONException e) {
					e.printStackTrace();
			}
	 return syncPayLoad;
 }
 /**
  * Writes the response into the book's folder, replacing any earlier file of that name, with bytes
  * in the platform default charset. The folder comes from ensureDirectories in startDownload; if
  * it is missing, FileOutputStream fails and the failure is only logged.
  */
 void writeSyncFile(Book book, String result, String fileName){
	 
	 String bookId= book.getBookId(); 
	 try {
		 String targetDir = pathResolver.getFolderPath(bookId);
		 
		 // Write the file content to that file
			File writeFile = new File(targetDir, fileName);
			FileOutputStream fops = new FileOutputStream(writeFile);
			try {
				fops.write(result.getBytes());
				fops.flush();
			} finally {
				fops.close();
			}

		 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
				e.printStackTrace();
			}
	  
 }
 
 /**
  * A book whose updateRequiredOnType is not -1 cancels every queued book with its isbn and
  * returns, and the finally block still cancels this book's tasks and clears its folder. Otherwise
  * only this book is reset to status 4 and its rows deleted. The shared epub and search database
  * downloads are removed only when the store counts no download left for the isbn.
  */
 private void cancelDownload(Book book){
	
	 String bookId= book.getBookId(); 
	 try {
		 if(book.getUpdateRequiredOnType() != -1){	
		    cancelDownloadsFor(book);
		    if(pendingQueue.contains(book)){
			   pendingQueue.remove(book);
		    }
			
			 return;
		 }
		 
		
		 downloadQueue.remove(book);
	     book.setDownloadProgress(0);
		 book.setDownloadStatus(4);
		 book.setShelfPosition(0);
		 notifyStatusChanged(book, 4);
		 libraryStore.setDownloadStatus(Integer.valueOf(0), bookId);
		 long downloadId=book.getFileSize();
		 
		 // Registering just before the row deletion lets DOWNLOAD_ROW_DELETED reach update, which
		 // then removes this observer.
		 libraryStore.addObserver(this);
		 libraryStore.deleteDownloadsForBook(bookId);
		 
		 if(libraryStore.getDownloadCount(book.getIsbn()) == 0){
               downloadManager.remove(downloadId);
               cleanupDownload(book);
                      
		}
         if(pendingQueue.contains(book)){
        	pendingQueue.remove(book);
	     }
	 
	 
	 } catch (Exception e) {
			e.printStackTrace();
	 }finally{
		// Through cancelTasks, the book folder is emptied except for the file named bookId plus
		// AppConstants.pngExtension.
		cancelTasks(bookId);
		 
	 }

	
	 
 }

 /**
  * Reads the search status before resetting it. A running search download is removed from
  * DownloadManager, which also deletes its file; otherwise the database file is deleted directly.
  */
 private void cleanupDownload(Book book){
	 
	 String bookId= book.getBookId();
	 boolean searchDownloadRunning = book.getSearchDbStatus() == 2;
	 book.setSearchDbStatus(0);
     
     if(searchDownloadRunning){
         long downloadId= book.getLastOpenedTime();
         downloadManager.remove(downloadId);
     }else{
    	 File targetFile = new File(pathResolver.getBookDbPath(book.getIsbn()));
    	 if(targetFile != null){
    		 targetFile.delete();
    	 }
     }
	 libraryStore.setSearchDownloadStatus(Integer.valueOf(0), bookId);
 }
 private void cancelTasks(String bookId){
		
		 if(bookTasks.containsKey(bookId)){
		    	  AsyncTask task= (AsyncTask) bookTasks.get(bookId);
		    	  if(task != null){
			         
		    		  // cancel(true) may interrupt a running request; onCancelled later removes
		    		  // the same key again, and removing an absent key has no effect.
		    		  task.cancel(true);
			    	  bookTasks.remove(bookId);
		    	  }
		      }
		 if(syncTasks.containsKey(bookId)){
		    	  AsyncTask task= (AsyncTask) syncTasks.get(bookId);
		    	  if(task != null){
			         
		    		  task.cancel(true);
			    	  syncTasks.remove(bookId);
		    	  }
		      }
		deleteOldFiles(bookId, false); 
	 
 }
 /**
  * While processing is set, the timer thread is walking downloadQueue, so the cancel is deferred
  * to pendingQueue once per book and run by processPendingQueue after the check.
  */
 private void queueDownload(Book book){
	 
	 if(!processing){
		 cancelDownload(book);
		
	 }else{
		 if(!pendingQueue.contains(book)){
			 pendingQueue.add(book);
		 }
		
	 }
	 
	 
 }
 /**
  * Each matching book gets its own download removal and task cancellation, whatever the store's
  * download count. After a removal i steps back so the book shifted into slot i is not skipped:
  * for [A(x), B(x), C(y)], A and B are removed and C is kept.
  */
 private void cancelDownloadsFor(Book book){
	 
	 String isbn=book.getIsbn();
	 
	 
	 for (int i = 0; i < downloadQueue.size(); i++) {
	     Book availableDownload=(Book) downloadQueue.get(i);
	     
	     if(availableDownload.getIsbn().equals( isbn)){
              
	    	 String availableBookId = availableDownload.getBookId();
		     
			 downloadQueue.remove(availableDownload);
			 availableDownload.setDownloadProgress(0);
			 i--;
			 availableDownload.setDownloadStatus(4);
			
			 availableDownload.setShelfPosition(0);
			 notifyStatusChanged(availableDownload, 4);
			 libraryStore.setDownloadStatus(Integer.valueOf(0), availableBookId);
			 long availableBookDownloadId=availableDownload.getFileSize();
			 
			 libraryStore.addObserver(this);
			 libraryStore.deleteDownloadsForBook(availableBookId);
			 try{
				 cleanupDownload(availableDownload);
				 downloadManager.remove(availableBookDownloadId);
				       
			}catch(Exception e){
				e.printStackTrace();
				
			}
			 cancelTasks(availableBookId);
	    	 
	     }
	        
	 }
	 
 }
 /**
  * Creates each folder with mkdir, one level only, so its parent must already exist; existing
  * folders are left as they are.
  */
 private void ensureDirectories(String bookId, String fileId){
	 String targetDir = pathResolver.getFolderPath(bookId);
	 String fileDir = pathResolver.getFilePath(fileId);
	 File targetFile = new File(targetDir);
	 if (!targetFile.exists()) {
		targetFile.mkdir();

	 }
   
	targetFile = new File(fileDir);

	if (!targetFile.exists()) {
		targetFile.mkdir();
	}
	 
 }
 @Override
 public void a(String id){
		 e_3=id; 
 }
/**
 * Deletes every entry in the book folder except the file bookId plus AppConstants.pngExtension,
 * and only when lessThanMonth is false; with true nothing is deleted.
 */
public void deleteOldFiles(String bookId, Boolean lessThanMonth){
	  
	 String keepFile= bookId + AppConstants.pngExtension ;
	 String bookfolderPath= pathResolver.getFolderPath(bookId);
	 File currentDir= new File(bookfolderPath);
     File[] listFiles= currentDir.listFiles();
	 if(listFiles!=null){
		 for (int i = 0; i < listFiles.length; i++) {
		 	String fileName= listFiles[i].getName();
		 	if(!fileName.equals(keepFile)){
		 		if(!lessThanMonth){
		 			listFiles[i].delete();
		 		}
		 	}
		
		 }
     }
 	
}
public void setPreference(String name, String value){
	assetStore.addItem(name, value);
	
}
public void unregisterObserver(){
	libraryStore.removeObserver(this);
}

}
