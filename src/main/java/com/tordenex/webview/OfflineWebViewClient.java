package com.tordenex.webview;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordenex.reader.server.MediaProxy;

import java.io.InputStream;

public class OfflineWebViewClient extends WebViewClient{
    /**
     * Owning activity, which provides the stream openers, the archive helper and the back button
     * update.
     */
    final WebviewActivity activity;
    public OfflineWebViewClient(WebviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.updateBackButton();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Serves internal urls of the proxy from local files, assets or the archive.
     **/
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        InputStream inputStream = null;
        MediaProxy proxy = MediaProxy.getInstance();
        if (proxy != null) {
            String baseUrl = proxy.getBaseUrl();
            WebResourceResponse response = null;
            // data: urls carry their content inline, so they get default handling.
            if (url.indexOf("data:") == 0) {
                return super.shouldInterceptRequest(view, url);
            }
            // External url
            if (url.indexOf("http") == 0 && url.indexOf(baseUrl) == -1 ) {
                // Any http url that lacks the proxy base url is outside the proxy and keeps
                // default loading.
                return super.shouldInterceptRequest(view, url);
            }
            String urlString = activity.stripQueryAndFragment(url);
            // Internal urls
            String filePath = "";

            if (urlString.indexOf(baseUrl) != -1) {
                // The last four characters serve as the extension, so only dotted three-letter
                // names like .mp4 match; those media requests go to default loading with the
                // stripped url.
                String type = urlString.substring(urlString.length() - 4, urlString.length());
                if (type.toLowerCase().equals(".mp4") || type.toLowerCase().equals(".mp3")) {
                    return super.shouldInterceptRequest(view, urlString);
                }

                if(urlString.contains("/storage")){
                    // Removing baseUrl and its slash leaves a relative path; for example, with
                    // base B, B/storage/a.png gives storage/a.png.
                    filePath =urlString.replace(baseUrl+"/", "");
                    Log.d("JSLogs", "filePath"+filePath);
                    inputStream = activity.openLocalFile(filePath);
                }else if (urlString.indexOf("android_asset/") != -1) {

                    // 1) Local internal url -> Local file
                    inputStream = activity.openAssetStream(urlString);

                } else if (activity.archiveHelper != null) {

                    // 2) Archive internal url -> EPUB file
                    String epubPath = urlString.replace((baseUrl), "").replace("//", "/").replaceAll("%20", " ");
                    String fileName = "";
                    // For example, with base B, B/OEBPS/ch%201.xhtml becomes /OEBPS/ch 1.xhtml,
                    // and the leading slash is cut so the entry name is OEBPS/ch 1.xhtml.
                    if (epubPath.indexOf("/") == 0) {
                        fileName = epubPath.substring(1, epubPath.length());
                    } else {
                        fileName = epubPath;
                    }
                    inputStream = activity.archiveHelper.openEntry(fileName);
                } else {
                    // A base-url request with no archive open falls back to the original url,
                    // query included.
                    return super.shouldInterceptRequest(view, url);
                }
            } else if (urlString.indexOf("file://") != -1) {

                // 3) Local external url -> Local file
                inputStream = activity.openLocalFile(urlString);
            } else {
                return super.shouldInterceptRequest(view, url);
            }

            String mime = null;
            // xhtml is tested before html because a name ending in xhtml also ends in html.
            if (urlString.endsWith("xhtml")) {
                mime = "application/xhtml+xml";
            } else if (urlString.endsWith("html") || urlString.endsWith("htm")) {
                mime = "text/html";
            } else if (urlString.endsWith("svg")) {
                mime = "image/svg+xml";
            } else if (urlString.endsWith("mp3")) {
                mime = "audio/mp3";
            } else if (urlString.endsWith("png")) {
                mime = "image/png";
            } else if (urlString.endsWith("jpg")) {
                mime = "image/jpeg";
            }
            // Extensions not listed above leave mime null.
            response = new WebResourceResponse(mime, "utf-8", inputStream);
            return response;
        }
        // Returning null lets the WebView load the request itself.
        return null;
    }
 
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the navigation in this same view and returns true so the WebView does not load it
        // a second time.
        view.loadUrl(url);
        activity.updateBackButton();
        return true;
    }
}
