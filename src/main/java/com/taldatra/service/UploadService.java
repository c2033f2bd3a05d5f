/*
 * Runs as a foreground service that uploads a queue of files one at a time. onStart reads the
 * settings and a JSON array of upload descriptors from the intent, loads the status record and
 * enqueues the descriptors. The head of pendingUploads is the upload in flight and stays there
 * until its FileUploadThread reports back. Each result is either broadcast to the app, when the
 * app's package owns the top task, or appended to uploadStatus.txt. The head is then removed and
 * the next upload starts, or the service stops once the queue is empty.
 */
package com.taldatra.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tordenex.util.AppSettings;

import vn.icp.ebook365.R;

public class UploadService extends Service
{
	/**
	 * A queue of JSONObject descriptors; index 0 is the upload in progress and is removed only in
	 * removeAndContinue.
	 */
	private ArrayList pendingUploads;
	private Handler handler;
	private String extension;
	private String url;
	String uploadUrl, filePath;
	/**
	 * The last HTTP status code, written by FileUploadThread.
	 */
	int responseCode = 0;
	String packageName = "";
	Runnable startTask = new StartUploadTask(this);
	/**
	 * An in-memory copy of uploadStatus.txt, holding comma-separated id lists under completedKey
	 * and failedKey.
	 */
	private JSONObject statusJson;
	private String completedKey = "completed";
	private String failedKey = "failed";
	private String dirPath;
	AppSettings session;
	
	final void startUpload()
	{
		String fileId = "";
		filePath = "";
		uploadUrl = "";
		String annotationId = "";
		try {
			JSONObject upload = (JSONObject)pendingUploads.get(0);
			annotationId = upload.getString("annotationId");
			String bookId = upload.getString("bookId");
			uploadUrl = this.url;
			fileId = upload.getString("fileId");
			// Recordings live at dirPath/bookId/recordings/annotationId plus extension. For
			// example, dirPath "/d/", bookId "7", annotationId "a1" and extension ".m4a" give
			// "/d/7/recordings/a1.m4a". A non-empty fileId switches to the files folder and uses
			// the descriptor's "url" as the filename.
			String filename = annotationId + extension;
			String folder = "recordings";
			if( !fileId.equals("") )
			{
				folder = "files";
				filename = upload.getString("url");
			}

			// filePath is assigned last, so any JSONException above leaves it empty, and the
			// thread then reports failure at its file check.
			filePath = dirPath + bookId + "/" + folder + "/" + filename;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Thread t = new FileUploadThread( this,annotationId,fileId );
		t.start();
	}
	
	private void broadcastStatus(int statusCode)	
	{
		try
		{
			Log.d("upload","send broadcast message");
			JSONObject upload = (JSONObject)pendingUploads.get(0);
			Intent intent = new Intent();
			intent.setAction("com.receiver.uploadReceiver");
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(getPackageName());
			// A status of 1 means success and 0 means failure; data carries the whole head
			// descriptor.
			intent.putExtra("status",statusCode);
			intent.putExtra("data",upload.toString());
			sendBroadcast(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	final void onUploadFailed()
	{
		JSONObject upload = (JSONObject)pendingUploads.get(0);
		try {
			// Ids take the form annotationId:fileId, for example "a1:" for a recording with no
			// fileId.
			String uploadId = upload.getString("annotationId") + ":" + upload.getString("fileId");
			Boolean status = isAppRunning(packageName);
			if( !status )
				recordStatus(0,uploadId);
			else
				broadcastStatus(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a JSONException, so a bad descriptor still leaves the queue and the
		// next upload proceeds.
		removeAndContinue();
	}
	
	private void recordStatus(int statusCode,String uploadId)
	{
		try
		{
			if( statusCode == 1 )
			{
				String info = statusJson.getString( completedKey );
				// A comma goes only between entries: "" becomes "a1:", and then "a1:,b2:f9".
				String delimiter = !info.equals("") ? "," : "";
				info += delimiter + uploadId;
				statusJson.put( completedKey, info );					
			}
			else
			{
				String info = statusJson.getString( failedKey );
				String delimiter = !info.equals("") ? "," : "";
				info += delimiter + uploadId;
				statusJson.put( failedKey, info );
			}
			
			String statusPath = dirPath + "uploadStatus.txt";
			File statusFile = new File( statusPath );
			
			if( statusFile.exists() )
			{
				writeFile( statusJson.toString() , statusFile );
			}
			else
			{
				// initStatusFile replaces statusJson with empty lists, so the updated object is
				// saved first and restored afterwards to keep the new entry.
				JSONObject current = statusJson;
				initStatusFile(statusFile);
				statusJson = current;
				writeFile( statusJson.toString() , statusFile );
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void initStatusFile(File statusFile)
	{
		try
		{
			statusFile.createNewFile();
			statusJson = new JSONObject();
			statusJson.put( completedKey, "" );
			statusJson.put( failedKey, "" );
			writeFile( statusJson.toString() , statusFile );
		} catch (IOException e)
		{		
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void writeFile(String txt, File file)
	{
		try
		{
			// FileOutputStream without append truncates the file, so each write replaces the whole
			// status file; getBytes uses the platform default charset.
			FileOutputStream os = new FileOutputStream( file );
			try {
				os.write( txt.getBytes() );
			} finally {
				os.close();
			}
		} catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	final void onUploadSucceeded()
	{
		JSONObject upload = (JSONObject)pendingUploads.get(0);
		try {
			String uploadId = upload.getString("annotationId") + ":" + upload.getString("fileId");
			Boolean status = isAppRunning(packageName);
			Log.d("update","is app running:"+status);
			if( !status )
				recordStatus(1,uploadId);
			else
				broadcastStatus(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		removeAndContinue();
	}
	
	private synchronized void removeAndContinue()
	{
		// Both result callbacks call this after reporting, so the head removed is the upload that
		// just finished; it shares the service's lock with enqueue.
		pendingUploads.remove(0);
		if( pendingUploads.size() > 0)
			startUpload();
		else
			UploadService.this.stopSelf();
	}
	
	private synchronized void enqueue( JSONArray collection )
	{
		ArrayList uploads = new ArrayList();
		int size = collection.length();
		for( int i=0; i<size; i++ )
		{
			try {
				// Entries that are not JSON objects are logged and skipped.
				uploads.add( collection.getJSONObject(i) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if( pendingUploads != null )
			pendingUploads.addAll(uploads);
		else
			pendingUploads = uploads;
		
		// An upload starts only when the queue was empty before this batch. For example, 2 pending
		// plus 3 new gives 5, not 3, so the running chain picks up the new entries and no second
		// upload starts.
		if( uploads.size() > 0 && pendingUploads.size() == uploads.size() )
			startUpload();
	}
	
	private void loadStatus()
	{
		String statusPath = dirPath + "uploadStatus.txt";
		File statusFile = new File( statusPath );
		if( statusFile.exists() && statusFile.length() > 0 )
		{
			InputStream in = null;
			try {
				in = new FileInputStream(statusFile);
		        // The text comes from a single read call of at most the file's length.
		        byte[] buffer = new byte[(int) statusFile.length()]; 
		        int bytesRead = in.read(buffer);
		        String text = new String(buffer, 0, bytesRead, "UTF-8");
		        if( !text.equals("") )
		        	statusJson = new JSONObject(text);
			} catch (Exception e) {
				e.printStackTrace();
				// The file is rebuilt only when no status was loaded earlier; if parsing fails
				// while a statusJson already exists, that object is kept.
				if( statusJson == null )
					initStatusFile( statusFile );
			} finally {
				if( in != null )
				{
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			initStatusFile( statusFile );
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void onCreate()
	{
		super.onCreate();
	}
	
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		handler = new Handler();
		// Service's default onStartCommand calls onStart, which is where the setup below happens.
		return super.onStartCommand(intent, flags, startId);
	}

	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// The intent can be null when the system restarts the service, and then nothing is set up.
		if( intent != null )
		{
			session = AppSettings.getInstance();
			String appName = intent.getStringExtra("appName");
			Notification notify = new Notification.Builder(getApplicationContext()).setContentTitle(appName).setContentText("").setSmallIcon(R.drawable.app_icon).build();
			// Running in the foreground makes it less likely that the system kills the service in
			// the middle of an upload.
			startForeground(123, notify);
			extension = intent.getStringExtra( "extension" );
			url = intent.getStringExtra( "url" );
			// A slash is appended here, so dirPath is expected without a trailing slash.
			dirPath = intent.getStringExtra( "dirPath" ) + "/";
			packageName = intent.getStringExtra( "packageName" );
			// The status is loaded before enqueue, so statusJson exists before any upload result
			// can be recorded.
			loadStatus();
			
			try
			{
				String collection = intent.getStringExtra( "collection" );
				enqueue( new JSONArray(collection) );
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	 public boolean isAppRunning(String packageName)
	 {
		 ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		 // Only the single top task is checked; the app counts as running only when its package
		 // owns that task's top activity.
		 List<RunningTaskInfo> recentTaskInfos = m.getRunningTasks(1);       
		 if( recentTaskInfos == null || recentTaskInfos.isEmpty() )
			 return false;
		 RunningTaskInfo task = recentTaskInfos.get(0);
		 ComponentName componentInfo = task.topActivity;
		 return componentInfo.getPackageName().equals(packageName);		 
	 }

}
