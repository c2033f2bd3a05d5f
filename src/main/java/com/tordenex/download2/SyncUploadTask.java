/*
 * Posts the sync request built by buildSyncPayload for one book on a background thread. On the
 * main thread it then removes its syncTasks entry and handles the response. A cancelled task only
 * removes the entry.
 */
package com.tordenex.download2;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.DownloadConstants;

import org.json.JSONException;
import org.json.JSONObject;

class SyncUploadTask extends AsyncTask<Void, Void, Void>{
    final String bookId;
	final Book bookshelfItem;
	final long downloadId;
	final BookDownloader owner;
	String result= null;
	SyncUploadTask(BookDownloader owner, String bookId, Book bookshelfItem, long downloadId){
     
		 this.owner= owner;
		 this.bookId= bookId;
		 this.bookshelfItem= bookshelfItem;
		 this.downloadId= downloadId;
		 
	 }
	    	
         protected Void fetchSyncResponse(Void... urls) {
			 ApiClient apiProxy = new ApiClient();	
			 try{
				 JSONObject syncPayLoad= owner.buildSyncPayload();
                 result= apiProxy.sendPostData(ApiUrls.syncUrl(bookId), syncPayLoad.toString(), null);
			 }catch(Exception e){
				   e.printStackTrace();
			 }

	          return null;
         }

         protected void applySyncResult(Void res) {
	          try {
				  owner.syncTasks.remove(bookId);
				  // A null result means the post threw or returned nothing; the entry is already
				  // gone, so nothing else changes.
				  if (result == null) {
					  return;
				  }
				  JSONObject resultObj= new JSONObject(result);
				  String errorKey = resultObj.optString("error");
				  // optString yields "" when error is absent, so only an explicit 999, as string
				  // or number, takes this branch; the download is not cancelled here. A
				  // non-numeric other error makes getInt throw, and that JSONException is logged.
				  if (errorKey.equalsIgnoreCase("999")) {
						owner.v("APPLICATION_VERSION_NOT_SUPPORTED");
							
				} else if(resultObj.has("error")){
						int code= resultObj.getInt("error");
					    owner.messenger.a("INITIALIZE_EXCEPTION_HANLDER", Integer.valueOf(code));
					    
				}else{
					 if(owner.downloadQueue.contains(bookshelfItem)){
			 			  owner.writeSyncFile(bookshelfItem, result, DownloadConstants.saveSyncFileName); 
             	     }
					 // Stored even when the book has left downloadQueue and no file was written.
					 owner.libraryStore.setDownloadId(bookId, "saveSyncDownloadId", downloadId);
				}
	           } catch (JSONException e) {
					e.printStackTrace();
	           }
               super.onPostExecute(res);

         }
         @Override
         protected Void doInBackground(Void... urls) {
         	    return fetchSyncResponse(urls);
         }
     
         @Override
         protected void onCancelled(){
	         owner.syncTasks.remove(bookId);

          }
         @Override
         protected void onPostExecute(Void res){
	         applySyncResult(res);  
         }

      }
