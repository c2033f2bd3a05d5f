/*
 * Process-wide downloader: init creates one shared instance, download starts a DownloadTask on the
 * thread pool, and results reach Observers as EventMessage objects through dispatchEvent.
 * downloadFile, run from those tasks, reads a url fully into memory before writing the file, and
 * reports its own failures.
 */
package com.taldatra.util;

import android.content.Context;
import android.os.AsyncTask;

import com.taldatra.event.EventMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader extends Observable {

	private Context context;
	// Shared by the pool's download tasks; add answers false for a url already loading.
	Set loadingUrls = Collections.synchronizedSet(new HashSet());
	private static FileDownloader instance;

	public FileDownloader(Context context) {
		this.context = context;
	}
	
	public static FileDownloader getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new FileDownloader(context);
		}
	}

	void dispatchEvent(String eventType, Object data) {
		EventMessage message = new EventMessage(eventType, data);
		// Observable ignores notifyObservers unless setChanged was called. Observers run on the
		// caller's thread, which is a background thread for failedToLoadFile.
		setChanged();
		notifyObservers(message);
		clearChanged();
	}

	boolean downloadFile(String url, File pathName) {
		try {
			URL imageUrl = new URL(url);
			InputStream is = imageUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			// The file is created only after the whole body has been read, so a read failure
			// leaves no file for the exists check to skip.
			FileOutputStream oStream = new FileOutputStream(pathName);
			try {
				oStream.write(baf.toByteArray());
				oStream.flush();
			} finally {
				oStream.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			loadingUrls.remove(url);
			dispatchEvent("failedToLoadFile", url);
			return false;
		}
	}

	public void download(String url, String path, String pathName,
			String downloadDoneEvent) {
		// The pool executor lets several downloads run at once rather than one after another.
		new DownloadTask(this, url, downloadDoneEvent, path, pathName).setContext(
				context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void reset() {
		instance = null;
	}
}
