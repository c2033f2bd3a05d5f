/*
 * Background job that downloads one url into folder/fileName unless that file already exists, then
 * announces the file path under eventName on the UI thread.
 */
package com.taldatra.util;

import java.io.File;

class DownloadTask extends BaseTask {
	final FileDownloader owner;
	final String url;
	final String eventName;
	final String folder;
	final String fileName;

	private File file;

	@Override
	protected String doInBackground(Void... params) {
		File folder_file = new File(folder);
		folder_file.mkdirs();

		file = new File(folder_file, fileName);
		String url = "";
		if (!file.exists()) {
			// If another task has already claimed this url, the result stays empty, so this task
			// fires no done event.
			if (owner.loadingUrls.add(this.url)) {
				if (owner.downloadFile(this.url, file))
					url = this.url;
			}
		} else {
			url = this.url;
		}
		return url;
	}

	DownloadTask(FileDownloader fileDownloader, String url, String downloadDoneEvent,
			String string, String string2) {
		super(fileDownloader);
		owner = fileDownloader;
		this.url = url;
		this.eventName = downloadDoneEvent;
		this.folder = string;
		this.fileName = string2;
	}

	@Override
	protected void onPostExecute(String url) {
		// An empty result means either a failure or a duplicate; on failure, downloadFile has
		// already dispatched failedToLoadFile.
		if (!url.equals(""))
		{
			owner.loadingUrls.remove(this.url);
			owner.dispatchEvent(eventName, file.getPath());
		}

		super.onPostExecute(url);
	}

}
