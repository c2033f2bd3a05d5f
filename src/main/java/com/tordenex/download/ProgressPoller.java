/*
 * Timer task that polls the AssetDownloader queue head on each tick and emits
 * "assetDownloadProgressChanged" with assetId, widgetId, progress, bookId and isbn. It relies on
 * queryProgress, which can also complete or fail the head as a side effect.
 */
package com.tordenex.download;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class ProgressPoller extends TimerTask {
    final AssetDownloader downloader;

    ProgressPoller(AssetDownloader assetDownloader) {
        this.downloader = assetDownloader;
    }

    @Override
    public void run() {

        // An empty queue or a head without "downloadId" throws here. Catching everything keeps the
        // Timer thread alive, since an exception escaping run would end the Timer.
        try {
            JSONObject jSONObject = (JSONObject) downloader.queue.get(0);
            long j = jSONObject.getLong("downloadId");
            int queryProgress = downloader.queryProgress(j);
            // Only 1 to 99 is reported; 0 and 100 are left to the status events from failQueueHead
            // and completeQueueHead.
            if (queryProgress > 0 && queryProgress < 100) {
                JSONObject jSONObject2 = new JSONObject();
                try {
                    jSONObject2.put("assetId", jSONObject.getString("id"));
                    jSONObject2.put("widgetId", jSONObject.getString("widgetId"));
                    jSONObject2.put("progress", queryProgress);
                    jSONObject2.put("bookId", jSONObject.getString("bookId"));
                    jSONObject2.put("isbn", jSONObject.getString("isbn"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                downloader.emit("assetDownloadProgressChanged", jSONObject2);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
