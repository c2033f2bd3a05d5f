package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.DownloadManagerHost;

/**
 * Plays the host's part for the downloads the app hands to Android's DownloadManager, which under
 * Robolectric records requests and fetches nothing: reads the recorded requests and sets the status
 * the app's polling reads (bytes so far, total size, status). stubserver.DownloadManagerHost does
 * the fetching.
 */
public final class HostDownloads {

    private HostDownloads() {
    }

    /** Fetches every request not yet finished to its destination; returns how many there were. */
    public static int completeAll() {
        return complete("");
    }

    /** completeAll for the requests whose address contains part. */
    public static int complete(String part) {
        int count = 0;
        for (ShadowDownloadManager.ShadowRequest request : open()) {
            if (!request.getUri().toString().contains(part)) {
                continue;
            }
            long size = DownloadManagerHost.fetch(request.getUri().toString(), new File(request.getDestination().getPath()));
            request.setStatus(size > 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            request.setTotalSize(Math.max(size, 0));
            request.setBytesSoFar(Math.max(size, 0));
            count++;
        }
        return count;
    }

    /** Reports every request not yet finished as running, percent of the way through. */
    public static void progress(int percent) {
        for (ShadowDownloadManager.ShadowRequest request : open()) {
            request.setStatus(DownloadManager.STATUS_RUNNING);
            request.setTotalSize(1000);
            request.setBytesSoFar(percent * 10L);
        }
    }

    /** The app's requests the host still holds (a removed one is gone), not yet finished. */
    public static List<ShadowDownloadManager.ShadowRequest> open() {
        List<ShadowDownloadManager.ShadowRequest> found = new ArrayList<>();
        try {
            Field field = ShadowDownloadManager.class.getDeclaredField("requestMap");
            field.setAccessible(true);
            synchronized (ShadowDownloadManager.class) {
                for (Object request : ((Map<?, ?>) field.get(null)).values()) {
                    ShadowDownloadManager.ShadowRequest shadow = shadowOf((DownloadManager.Request) request);
                    if (shadow.getStatus() != DownloadManager.STATUS_SUCCESSFUL && shadow.getStatus() != DownloadManager.STATUS_FAILED) {
                        found.add(shadow);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
