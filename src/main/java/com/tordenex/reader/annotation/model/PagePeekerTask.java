/*
 * Fetches a screenshot of a web page from the PageSpeed Online API on a background thread and
 * hands the resulting Bitmap, or an error name, back to the AnnotationManager that started it.
 */
package com.tordenex.reader.annotation.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.taldatra.net.ApiClient;

import org.json.JSONObject;

import java.net.URLEncoder;

class PagePeekerTask extends AsyncTask<Void,Void,Void>{
    final AnnotationManager owner;
    final String pageUrl;
   byte[] imageBytes=null;
    PagePeekerTask(AnnotationManager owner, String url){
        this.owner=owner;
        pageUrl=url;
    }

    protected Void doInBackground( Void... uris ){
        ApiClient apiClient= new ApiClient();
        String apiServer = "";
        try {
            String guy = "https://www.googleapis.com/pagespeedonline/v2/runPagespeed?url=";
            // GOOGLE PAGE SPEED API
            if (!pageUrl.contains("http://") && !pageUrl.contains("https://")) {
                apiServer = "http://" + pageUrl;
            } else {
                apiServer = pageUrl;
            }

            String rule = "&rule=rule&screenshot=true&strategy=desktop";
            String apiUrl = guy + URLEncoder.encode(apiServer, "UTF-8") + rule;
            byte[] data=apiClient.downloadBytes(apiUrl);
            imageBytes =data;

        } catch (Exception e) {
            e.printStackTrace();
            imageBytes =null;
        }
        return null;
    }

    /**
     * PageSpeed answers with JSON whose screenshot.data is the image in web-safe Base64. A reply
     * that is not such JSON is decoded as image bytes.
     */
    private static Bitmap decodeScreenshot(byte[] reply) {
        try {
            String data = new JSONObject(new String(reply, "UTF-8")).getJSONObject("screenshot").getString("data");
            byte[] image = Base64.decode(data, Base64.URL_SAFE);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception e) {
            return BitmapFactory.decodeByteArray(reply, 0, reply.length);
        }
    }

    /**
     * Runs on the UI thread after doInBackground; a bitmap, which may be null if the bytes cannot
     * be decoded, goes to owner.b, and a failed download goes to owner.v.
     */
    protected void onPostExecute( Void result ){
        //showScreenshot
        if(imageBytes!=null) {
            Bitmap image = decodeScreenshot(imageBytes);
            owner.b("pagePeekerDataFetched", image);
        } else {
            owner.v("pagePeekerError");
        }
        super.onPostExecute( result );
    }
}
