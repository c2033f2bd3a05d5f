package com.tordenex.reader;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatra.util.EncryptedFileReader;
import com.tordenex.main.AppState;
import com.tordenex.reader.server.MediaProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.icp.ebook365.R;

final public class ReaderWebViewClient extends WebViewClient
{
    /**
     * Owning reader screen; supplies the controller, resources and the file, asset and annotation
     * streams used below.
     */
    final ReaderActivity activity;

    public ReaderWebViewClient(ReaderActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    /**
     * Serves ajax responses, enrichments and book content to the web view from local sources.
     */

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        // Set on every request, even before the proxy check; WebView calls this method off the UI
        // thread.
        activity.pageLoaded = true;
        // Without a proxy instance the method returns null, so the WebView loads the URL by
        // itself.
        if (MediaProxy.getInstance() != null)
        {
            MediaProxy px = MediaProxy.getInstance();
            InputStream is = null;
            String mimeType = null;
            String mediaBaseUrl = px.getBaseUrl();
            String key;
            // Any URL containing "ajax" anywhere is answered with the controller's value; a null
            // value leaves the stream null.
            if (url.indexOf("ajax") != -1)
            {
                String result = activity.controller.getStringValue(url);
                if (result != null)
                    is = new ByteArrayInputStream(result.getBytes());
            }
            else if (url.indexOf("data:") == 0)
            {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }
            else if(url.contains("enrichments.json"))
            {
                String enrichments = activity.controller.getCurrentUrl();
                is = new ByteArrayInputStream(enrichments.getBytes());
            }
            else
            {
                if (url.indexOf("http") == 0 && url.indexOf(mediaBaseUrl) == -1)
                {
                    if(!activity.getResources().getBoolean(R.bool.ENABLE_MEDIA_PROXY ))
                    {
                        WebResourceResponse response = super.shouldInterceptRequest(view, url);
                        return response;
                    }
                    else
                    {
                        try
                        {
                            // && binds tighter than ||, so only audio-widget .mp3 and video-widget
                            // .mp4 URLs are fetched through the proxy; other external URLs keep a
                            // null stream, and a fetch failure is only logged.
                            if (url.contains("audio-widget") && url.contains(".mp3") || url.contains("video-widget") && url.contains(".mp4"))
                            {
                                is = px.fetchStream(url);
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // The base URL, suffix and MIME checks below run on the URL returned by
                // stripQueryAndFragment, while the ajax and enrichments branches keep the original
                // URL.
                url = activity.stripQueryAndFragment(url);

                EncryptedFileReader fileReader = activity.controller.getSettings();
                if (fileReader == null)
                    fileReader = new EncryptedFileReader();
                int idx = url.indexOf(mediaBaseUrl);
                if (idx != -1)
                {
                    // Compared case-insensitively: ".../clip.MP4" gives ".MP4", which lowercases
                    // to ".mp4".
                    String suffix = url.substring(url.length() - 4, url.length());
                    // Media files are left to the default handling.
                    if (suffix.toLowerCase().equals(".mp4") || suffix.toLowerCase().equals(".mp3"))
                    {
                        WebResourceResponse response = super.shouldInterceptRequest(view, url);
                        return response;
                    }

                    if (url.contains("/storage"))
                    {
                        // Removing the base URL and its slash leaves a relative path, e.g. base +
                        // "/storage/img.png" becomes "storage/img.png".
                        String filePath = url.replace(mediaBaseUrl + "/", "");
                        Log.d("JSLogs", "filePath" + filePath);
                        is = activity.openFileStream(filePath);
                    }
                    else
                    {
                        idx = url.indexOf("android_asset/");
                        if (idx != -1)
                        {
                            is = activity.openAssetStream(url);
                        }
                        else
                        {
                            // Example: base + "//OEBPS/ch1.xhtml" becomes "//OEBPS/ch1.xhtml",
                            // then "/OEBPS/ch1.xhtml" after double slashes collapse, then
                            // "OEBPS/ch1.xhtml" once the one leading slash is dropped.
                            key = url.replace(mediaBaseUrl, "");
                            key = key.replace("//", "/");
                            if (key.indexOf("/") == 0)
                                key = key.substring(1, key.length());
                            // HTML entries go through openAnnotationStream only in offline mode
                            // with a non-empty getUserAgent value; all other entries are read
                            // straight from the reader.
                            if (url.contains(".html") || url.contains(".xhtml"))
                            {
                                String test = activity.controller.getUserAgent();
                                if (AppState.offlineMode && !test.equals(""))
                                {
                                    is = activity.openAnnotationStream(key, fileReader, test);
                                }
                                else
                                    is = fileReader.openEntry(key);
                            }
                            else
                            {
                                is = fileReader.openEntry(key);
                            }
                        }
                    }
                }
                else if (url.indexOf("file://") != -1)
                {
                    is = activity.openFileStream(url);
                }
                else if (url.indexOf("http") != 0)
                {
                    // Remaining non-http URLs load by default; http URLs that reach this point
                    // keep whatever stream was set above.
                    WebResourceResponse response = super.shouldInterceptRequest(view, url);
                    return response;
                }
            }

            // xhtml is tested before html because "ch1.xhtml" also ends with "html"; other endings
            // such as .css or .png leave the MIME type null.
            if (url.endsWith("xhtml"))
                mimeType = "application/xhtml+xml";
            else if (url.endsWith("html") || url.endsWith("htm"))
                mimeType = "text/html";
            else if (url.endsWith("svg"))
                mimeType = "image/svg+xml";
            else if (url.endsWith("mp3"))
                mimeType = "audio/mp3";
            else if (url.endsWith("mp4"))
                mimeType = "video/mp4";

            // utf-8 is declared for every response, and the stream is null when no branch produced
            // data.
            WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", is);

            return response;
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true after loadUrl keeps every navigation in this view instead of the
        // WebView's default handling.
        Log.d("reader","Processing webview url click..." + url);
        view.loadUrl(url);
        return true;
    }
}
