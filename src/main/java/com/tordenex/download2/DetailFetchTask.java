/*
 * Fetches one book's details from ApiUrls.bookDetailsUrl on a background thread. The response text
 * then goes to BookDownloader.handleSyncResponse on the main thread; result stays null when the
 * request throws. The owner keeps the task in bookTasks by bookId, and a cancelled task gets
 * onCancelled instead of onPostExecute and only removes that entry.
 */
package com.tordenex.download2;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONException;

class DetailFetchTask extends AsyncTask<Void, Void, Void>{
	    final Book bookshelfItem;
	    final String bookId;
		String result= null;
		final BookDownloader owner;
		DetailFetchTask(BookDownloader owner, Book bookshelfItem, String bookId){
	       this.owner= owner;
	       this.bookshelfItem= bookshelfItem;
	       this.bookId= bookId;
	       
		 }
		    	
        protected Void fetchDetails(Void... urls) {
			 ApiClient apiProxy = new ApiClient();	
			 try{
			     result= apiProxy.sendGetRequest(ApiUrls.bookDetailsUrl(bookId));
			 }catch(Exception e){
				   e.printStackTrace();
			 }

	          return null;
        }

        protected void applyDetails(Void res) {
	          try {
	        	  owner.handleSyncResponse(result, bookshelfItem, bookId);
	           } catch (JSONException e) {
				e.printStackTrace();
	           }
	          
	          super.onPostExecute(res);

        }
        @Override
        protected Void doInBackground(Void... urls) {
        	    return fetchDetails(urls);
         }
    
        @Override
        protected void onCancelled(){
	         owner.bookTasks.remove(bookId);

         }
        @Override
        protected void onPostExecute(Void res){
	         applyDetails(res);  
        }

     }
