/*
 * Runs one Android DownloadManager download at a time from a queue of JSON requests, and keeps
 * both the stored annotation records and the in-memory file or audio annotations in step with each
 * request's status (0 none, 1 queued, 2 downloading, 3 done). addDownload appends a request and
 * starts it only if it is alone in the queue; startNext enqueues the head into a file under the
 * session folder and starts a polling timer. The timer thread calls getProgress, which completes
 * or fails the head and chains to the next request, so the request at index 0 is the one being
 * tracked. cancel and discard take entries out of the queue, stop the download or delete its file,
 * and restart the chain when the running head was removed. initialize must run before the queue is
 * used, and attach must receive an Activity so that failures can show a toast.
 */
package com.tordenex.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.annotation.model.AttachedFile;
import com.tordenex.reader.annotation.model.FileAnnotation;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.util.AppConstants;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class DownloadController extends Observable implements DownloadQueue {
	/**
	 * Package-private so that DownloadToast can show toasts with it. showToast casts it to
	 * Activity, so attach must be given an Activity.
	 */
	Context context;
	private DownloadManager downloadManager;
	private StoragePaths storage;
	private DataManager sessionManager;
	/**
	 * Queue of JSONObject requests. The request at index 0 is the one handed to DownloadManager,
	 * and startNext writes its downloadId into that same object so that the poller and checkStatus
	 * can query it.
	 */
	private ArrayList pending;
	/**
	 * Null whenever no poller runs. startProgressTimer only creates a timer while this is null, so
	 * stopProgressTimer must clear it before a new head can be polled.
	 */
	private Timer progressTimer;
	
	/**
	 * Set by setAssetStore. While it is null, in-memory annotations are not updated, and
	 * completeDownload also skips its stored update; startNext and failDownload still write the
	 * stored record.
	 */
	private AnnotationManager assetStore;
	
	/**
	 * The target currently being downloaded. startNext sets one of activeFile and activeVoice and
	 * clears the other, and DownloadProgressTask sends progress events to whichever is set.
	 */
	AttachedFile activeFile;
	AudioAnnotation activeVoice;
	private static DownloadController instance; 
	private DownloadController() {}
	/**
	 * Lazily creates the single shared controller; the constructor is private.
	 */
	public static DownloadController getInstance() {
		if (instance == null)
			instance = new DownloadController();
		return instance;
	}
	
	/**
	 * Returns the attached file with fileId from the annotation with itemId, or null when that
	 * annotation is missing. The lookup result is cast to FileAnnotation.
	 */
	private AttachedFile findFile(String itemId, String fileId) {
		FileAnnotation annot = (FileAnnotation)assetStore.findAnnotation(itemId);	
		if (annot != null)
			return annot.findFile(fileId);
		return null;
	}
	
	/**
	 * Used by discard. Status 3 only deletes the finished file. Status 1 or 2 deletes any partial
	 * file and resets the stored record to status 0 with download id 0. Any other status does
	 * nothing.
	 */
	private void updateStatus(String parentId, String fileId, int status, String filePath) {
		switch (status) {
			case 3:			
				deleteFile(filePath);
				break;
			case 1:
			case 2:
				deleteFile(filePath);

				JSONObject json = new JSONObject();				
				try {
					json.put("downloadStatus", 0);
					json.put("downloadId", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
				sessionManager.updateAnnotationDownload(parentId, json, fileId);
				break;						
		}			
	}
	
	/**
	 * Resumes a restored queue from its head, so the queue must not be empty. A failed head, or
	 * one the download service no longer knows, is enqueued again; pending, paused or running
	 * ones are polled again.
	 */
	private void checkStatus() {

		JSONObject json = (JSONObject) this.pending.get(0);
		
		DownloadManager.Query query = new DownloadManager.Query(); 	
		
		// A request that was never started carries no downloadId, so getLong throws and the
		// request is started fresh.
		try {
			query.setFilterById(json.getLong("downloadId"));
		} catch (JSONException e) {
			e.printStackTrace();
			startNext();
			return;
		}
		Cursor cursor = downloadManager.query(query);
		if(cursor.moveToFirst()){
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				completeDownload();
			}
			else if (status == DownloadManager.STATUS_FAILED) {
				Log.i("JSLogs", "Reason for downloading failed: " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));		
				// restart the failed download
				startNext();
			}
			else if (status == DownloadManager.STATUS_PAUSED) {
				startProgressTimer();
			}
			else if (status == DownloadManager.STATUS_RUNNING) {
				startProgressTimer();
			}
			else if (status == DownloadManager.STATUS_PENDING) {
				startProgressTimer();
			}
		} else {
			startNext();
		}
		cursor.close();
	}
	
	/**
	 * Marks the head as downloaded (status 3), drops it from the queue, and stops polling before
	 * starting the next request. Stopping first matters, because startNext's startProgressTimer
	 * only creates a timer while none exists.
	 */
	private void completeDownload() {
		JSONObject json = (JSONObject) this.pending.get(0);				
		JSONObject newValues = new JSONObject();
		
		try {
			String id = json.getString("id"); 
			String type = json.getString("type");
			String fileId = json.getString("fileId");
			
			if (assetStore != null) {
				newValues.put("downloadStatus", 3);					
				sessionManager.updateAnnotationDownload(id, newValues, fileId);
				if (type.equals("voice")) {
						AudioAnnotation annotation = (AudioAnnotation)assetStore.findAnnotation(id);
						if (annotation != null) {
							annotation.setDownloadStatus(3);
							annotation.publish("downloadStatusChanged", 3);
						}
				} else if (type.equals("file")) {
					AttachedFile file = findFile(id, fileId);
					if (file != null) {
						file.setDownloadStatus(3);	
						file.postEvent("downloadStatusChanged", 3);
					}
				}
			}
			
			pending.remove(0);
			this.stopProgressTimer();
			if (pending.size() > 0) startNext();					
		} catch (JSONException ex) {
			ex.printStackTrace();
		}			
	}
	
	/**
	 * Removes the first queued request whose id matches. Breaking right after the removal keeps
	 * the loop from indexing past the shrunk list. The DownloadManager entry is not touched;
	 * callers remove it themselves.
	 */
	private void removeById(String id) {
		int size = pending.size();

		for (int i = 0; i < size; i++) {		
			JSONObject obj = (JSONObject)this.pending.get(i);
			try {
				if (obj.getString("id").equals(id)) {
					pending.remove(i);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Resets the head to status 0 in the stored record and in memory, drops it, tells the user by
	 * toast and moves on. Missing JSON keys leave the fields empty, so the message stays blank
	 * when the type is neither file nor voice or when assetStore is null.
	 */
	private void failDownload() {
		
		JSONObject json = (JSONObject) this.pending.get(0);
		String id = "", title = "", fileId = "", type = "";
		try {
			id = json.getString("id");
			title = json.getString("label");
			fileId = json.getString("fileId");
			type = json.getString("type");
		} catch (JSONException e) {		
			e.printStackTrace();
		} 
		
		this.stopProgressTimer();
				
		JSONObject update = new JSONObject();		
		try {
			update.put("downloadStatus", 0);
			update.put("downloadId", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		String message = "";
		sessionManager.updateAnnotationDownload(id, update, fileId);
		if (assetStore != null) {
			if (type.equals("file")) {
				AttachedFile file = this.findFile(id, fileId); 
				if (file != null) {
					file.setDownloadStatus(0);
					file.postEvent("downloadStatusChanged", 0);
				}
				message = context.getString(R.string.UNABLE_TO_DOWNLOAD_FILE) + " " + title;
			} else if (type.equals("voice")) {
				AudioAnnotation annotation = (AudioAnnotation)assetStore.findAnnotation(id);
				if (annotation != null) {
					annotation.setDownloadStatus(0);
					annotation.publish("downloadStatusChanged", 0);
				}
				
				message = context.getString(R.string.UNABLE_TO_DOWNLOAD_RECORDING) + " " + title;				
			}
			
		}
		
		pending.remove(0);
		// The toast is posted to the UI thread because this method can run on the timer thread
		// through getProgress.
		showToast(message);
						
		if (pending.size() > 0) startNext();					
	}
	
	/**
	 * Same as removeById, but matches on fileId, so only one file entry goes and the annotation's
	 * other files stay queued.
	 */
	private void removeByFileId(String fileId) {
		int size = pending.size();

		for (int i = 0; i < size; i++) {		
			JSONObject obj = (JSONObject)this.pending.get(i);
			try {
				if (obj.getString("fileId").equals(fileId)) {
					pending.remove(i);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Starts the head without removing it from the queue: it builds the destination, deletes any
	 * old copy, enqueues the download, records its download id and status 2, and starts polling.
	 * On an empty queue it does nothing.
	 */
	private void startNext() {					
		if (!pending.isEmpty()) {
			JSONObject json = (JSONObject) this.pending.get(0);
			
			try {
				String sessionToken, id, title, type, url, fileId;
				// bookId holds the session token stored by addDownload, and it selects the storage
				// folder.
				sessionToken = json.getString("bookId");
				url = json.getString("url");
					// An empty URL cannot be downloaded. failDownload drops the head and then
					// starts the next request itself.
					if (url.equals("")) {
						failDownload();

						return;
					}
					id = json.getString("id");
					title = json.getString("label");
					type = json.getString("type");
					fileId = json.getString("fileId");
				
				
				String baseFolder = storage.getFolderPath(sessionToken);
				String destination = baseFolder + "/";
			
				// Example: fileId f7 with a URL ending in report.pdf gives <base>/files/f7.pdf,
				// while a voice request with id a1 gives <base>/recordings/a1 followed by the mp4
				// extension constant.
				if (type.equals("file")) {
					
					String ext = MimeTypeMap.getFileExtensionFromUrl(url);
					String filename = fileId + "." + ext;

					destination += "files/" + filename;		
				} else if (type.equals("voice")) {
					String filename = id + AppConstants.mp4Extension;

					destination += "recordings";
					
					File folder = new File(destination);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					
					destination += "/" + filename;					
				}
				
				// A fileId or id with .. segments that resolves outside the session folder fails
				// the request here. So does a type other than file or voice, because its
				// destination stays the folder itself.
				if (!isWithin(baseFolder, destination)) {
					failDownload();

					return;
				}
				
				// Clears any earlier copy so that the new download writes to a fresh file.
				this.deleteFile(destination);
				
				long downloadId = enqueueDownload(url, title, destination);	
															
				// Writes into the queued object itself, so that getProgress and a later
				// checkStatus can find this download.
				json.put("downloadId", downloadId);
				
				json = new JSONObject();
				json.put("downloadStatus", 2);
				json.put("downloadId", downloadId);
				
				sessionManager.updateAnnotationDownload(id, json, fileId);				
				
				if (assetStore != null) {			
					if (type.equals("file")) {					
						AttachedFile file = findFile(id, fileId);
						if (file != null) {
						file.setDownloadStatus(2);
						// The download id is kept through setTimestamp. cancel and discard read it
						// back with getTimestamp to remove the download.
						file.setTimestamp(downloadId);	
						activeFile = file;
						activeVoice = null;
						file.postEvent("downloadStatusChanged", 2);
						}
					} else if (type.equals("voice")) {
						AudioAnnotation annotation = (AudioAnnotation)assetStore.findAnnotation(id);
						if (annotation != null) {
							
							annotation.setDownloadStatus(2);
							annotation.setTimestamp(downloadId);
							activeFile = null;
							activeVoice = annotation;
							annotation.publish("downloadStatusChanged", 2);	
						}
					} 
				}

				startProgressTimer();
						
				
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
	}
	
	/**
	 * Returns DownloadManager's id for a new request that writes to the given absolute file path.
	 */
	private long enqueueDownload(String url, String title, String to) {		 
		Uri uri = Uri.parse(url);		 
		
		DownloadManager.Request request = new DownloadManager.Request(uri);
 
		request.setTitle(title);
		request.setDestinationUri(Uri.fromFile(new File(to)));
		
		return downloadManager.enqueue(request);
	}
	
	private void deleteFile(String path) {
		File file = new File(path);
		if(file.exists()) { file.delete(); }
	}
	
	/**
	 * Example: base /s/x and path /s/x/files/../../y canonicalize to /s/x and /s/y, so the result
	 * is false. The appended separator also rejects /s/xy and the folder itself. Any IOException
	 * counts as outside.
	 */
	private boolean isWithin(String base, String path) {
		try {
			String root = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Schedules DownloadProgressTask at once and then every 100 ms, but only while something is
	 * queued and no timer is running.
	 */
	private void startProgressTimer() {
		if (pending != null && pending.size() > 0 && progressTimer == null) {
			progressTimer = new Timer();
			progressTimer.schedule(new DownloadProgressTask(this), 0, 100);
		}			
	}
	
	private void showToast(String message) {
		final String msg = message;
		((Activity)context).runOnUiThread(new DownloadToast(this, msg));
	}
	
	/**
	 * Polls the head's DownloadManager row on the timer thread. A failed download is failed out, a
	 * successful one with bytes read is completed, and the percentage is returned; for example,
	 * 512 of 2048 bytes gives 25. A missing row, zero bytes read, an unknown total or any
	 * exception, such as an empty queue, gives 0. Shares the controller lock with addDownload.
	 */
	final synchronized int getProgress() {
		Cursor c = null;
		
		try {
			JSONObject request = (JSONObject) this.pending.get(0);		
			long downloadId = request.getLong("downloadId");
			DownloadManager.Query q = new DownloadManager.Query();
			q.setFilterById(downloadId);
		 
		    c = downloadManager.query(q);
		    if(c.getCount()>0){
				c.moveToFirst();
				long read = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				
				if (status == DownloadManager.STATUS_FAILED) {
					Log.i("JSLogs", "Reason for downloading failed: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));		
					failDownload();
				}
			 
				if (read > 0) {
					if (status == DownloadManager.STATUS_SUCCESSFUL)
						completeDownload();
					// Multiplying before dividing keeps integer precision, and the long product
					// avoids overflow for large files.
					return total > 0 ? (int)((read*100)/total) : 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return 0;
	} 	
	
	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}		
	}
	
	@Override
	public void attach(Context context) {
		this.context = context;
		// Enqueueing, querying and removal all go through this service, so attach must be called
		// before any download starts.
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);		
	}
	
	public void setAssetStore(AnnotationManager store) {
		assetStore = store;
	}
	
	/**
	 * Appends a request and marks its target as queued (status 1) both in memory and in the stored
	 * record. A voice or file whose status is already above 0 is taken back out, so repeated
	 * requests don't queue duplicates. Only a request that becomes the sole entry starts here;
	 * later ones wait for the head to finish or fail.
	 */
	@Override
	public synchronized void addDownload(String json) {
		try {
			JSONObject request = new JSONObject(json);
			
			// Records the current session token, which startNext uses to choose the storage
			// folder.
			request.put("bookId", AppState.sessionToken);
			
			pending.add(request);
			
			String id, type, fileId;
			id = request.getString("id");
			type = request.getString("type");
			fileId = request.getString("fileId");
					
			AudioAnnotation annotation; 
			AttachedFile file;
			if (type.equals("voice")) {
				annotation = (AudioAnnotation)assetStore.findAnnotation(id);
				
				if (annotation.getDownloadStatus() > 0) {
					Log.d("reader", "Already added to list");
					pending.remove(request);
					return;
				}
				annotation.setDownloadStatus(1);
				annotation.publish("downloadStatusChanged", 1);	
								
			} else if (type.equals("file")) {
				file = findFile(id, fileId);
				if (file.getDownloadStatus() > 0) {
					Log.d("reader", "Already added to list");
					pending.remove(request);
					return;
				}
				file.setDownloadStatus(1);
				file.postEvent("downloadStatusChanged", 1);
			}
			
			request = new JSONObject();	
			request.put("downloadStatus", 1);
			
			sessionManager.updateAnnotationDownload(id, request, fileId);
			
			if (pending.size() == 1)
				startNext();		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adopts the given list itself as the queue and resumes its head through checkStatus. The list
	 * must therefore hold JSONObject requests and must not be empty.
	 */
	@Override
	public void restoreQueue(ArrayList queue) {
		pending = queue;
		checkStatus();
	}
	
	/**
	 * Must run before anything touches the queue: it creates the empty queue and fetches the data
	 * and storage singletons.
	 */
	@Override
	public void initialize() {
		sessionManager = DataManager.getInstance();
		storage = StoragePaths.getInstance();
		pending = new ArrayList();
	}
	
	// Cancels the download described by the request and deletes its file
	@Override
	public void cancel(String json) {
		JSONObject request;
		try {	
			// Polling stops for the whole cancel. The finally block restarts it whenever something
			// is still queued, even after an exception.
			stopProgressTimer();	
			
			request = new JSONObject(json);
					
			String id = request.getString("id");
			String sessionToken = request.getString("bookId");
			String type = request.getString("type");
			String fileId = request.getString("fileId");	
			String url = request.getString("url");
			
			long downloadId = 0;
			int status = 0;
			String baseFolder = storage.getFolderPath(sessionToken);
			String destination = baseFolder + "/";
			AudioAnnotation annotation = null;
		
			AttachedFile file = null;
			// The queue entry is removed by id for voice requests; for file requests it is removed
			// by fileId, and only when the file is found.
			if (type.equals("voice")) {
				annotation = (AudioAnnotation)assetStore.findAnnotation(id);
				if (annotation != null) {
					status = annotation.getDownloadStatus();
					downloadId = annotation.getTimestamp();
				
					destination += "recordings/" + id + AppConstants.mp4Extension;
				}
				removeById(id);					
			} else if (type.equals("file")) { 		
				file = findFile(id, fileId);
				if (file != null) {
					status = file.getDownloadStatus();
					downloadId = file.getTimestamp();

					String ext = MimeTypeMap.getFileExtensionFromUrl(url);
					String filename = fileId + "." + ext;
					destination += "files/" + filename;								
					
					removeByFileId(file.getId());				
				}
			}
			
			// If the target was not found, the destination is the folder itself, which fails this
			// check, so nothing is deleted.
			boolean insideFolder = isWithin(baseFolder, destination);
						
			switch (status) {
				case 1: // queued, not yet downloading
					break;
				case 2: // is downloading, so stop download and delete partial file
					// Falls back to the request's own downloadId when the annotation holds none.
					if (downloadId == 0)
						downloadId = request.getInt("downloadId");
					downloadManager.remove(downloadId);
					if (insideFolder)
						this.deleteFile(destination);				
					break;
				case 3: // already downloaded, delete the file
					if (insideFolder)
						this.deleteFile(destination);
					break;
			}
			
			// Updates annotation
			JSONObject update = new JSONObject();
			try {
				update.put("downloadStatus", 0);
				update.put("downloadId", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			sessionManager.updateAnnotationDownload(id, update, fileId);
									
			if (type.equals("file")) { 		
				if (file != null) {
					file.setDownloadStatus(0);
					file.postEvent("downloadStatusChanged", 0);
				}
			} else if (type.equals("voice")) {
				if (annotation != null) {
					if (annotation != null) {
						annotation.setDownloadStatus(0);
						annotation.publish("downloadStatusChanged", 0);
					}
				}
			}		
			// Only startNext sets status 2, and it does so only for the head, so cancelling a
			// running download starts the next request.
			if (status == 2)
				startNext();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			startProgressTimer();
		}			
	}	
	
	// Stops and removes all downloads of an annotation and deletes their files
	@Override
	public void discard(String id) {
		int status = 0;
		long downloadId = 0;
		Annotation annotation = assetStore.findAnnotation(id);
		String annotType = annotation.getType();

		// A voice annotation has a single recording, so its stored record is updated with an empty
		// fileId.
		if (annotType.equals("voice")) {
			
			AudioAnnotation audioAnnotation = null;
			if (annotation != null) {
				audioAnnotation = (AudioAnnotation)annotation;
				status = audioAnnotation.getDownloadStatus();
				downloadId = audioAnnotation.getTimestamp();
				downloadManager.remove(downloadId);
			}
			
			this.removeById(id);
			String fileName = id + AppConstants.mp4Extension;
			String sessionToken = AppState.sessionToken;
			String filePath = storage.getFolderPath(sessionToken) + "/recordings/" + fileName;
			
			updateStatus(id, "", status, filePath);
			if (status == 2) {
				stopProgressTimer();
				startNext();
			}
			// For status 3 only the file is deleted; neither the in-memory status nor the stored
			// status is reset here.
			if (status == 1 || status == 2) {
				audioAnnotation.setDownloadStatus(0);
				audioAnnotation.setTimestamp(0);						
			}

		} else if (annotType.equals("file")) {
			if (annotation != null) {
				ArrayList<AttachedFile> files = ((FileAnnotation)annotation).getFiles();
				// Collected across the loop so that the next request starts only after every file
				// of this annotation is out of the queue. Starting inside the loop could launch a
				// sibling file that is about to be removed.
				boolean headRemoved = false;
				for (int i = 0; i < files.size(); i++) {
					AttachedFile file = files.get(i);
					status = file.getDownloadStatus();
					downloadId = file.getTimestamp();
					String url = file.getDownloadUrl();
				
					downloadManager.remove(downloadId);
					
					String fileId = file.getId();
					this.removeByFileId(fileId);
					
					String fileExt = MimeTypeMap.getFileExtensionFromUrl(url);
					String fileName = fileId + "." + fileExt;				
					 
					String sessionToken = AppState.sessionToken; 
					// Rebuilds the same path that startNext used, from the file id and the URL's
					// extension.
					String filePath = storage.getFolderPath(sessionToken) + "/files/" + fileName;
					updateStatus(id, fileId, status, filePath);
					if (status == 2) headRemoved = true;
					if (status == 1 || status == 2) {
						file.setDownloadStatus(0);
						file.setTimestamp(0);						
					}
				}
				if (headRemoved) {
					stopProgressTimer();
					startNext();
				}
			}
		}		
	}
}
