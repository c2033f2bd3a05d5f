/*
 * Uploads quiz attempts and analytics statements stored by DataManager, each kind on its own
 * background thread. startSync, saveAndSync and the initialisation override start both threads,
 * and neither is duplicated while a previous one is still alive. Each thread reads its pending
 * entries and posts them one at a time while the device is connected. An entry is deleted only
 * after the server confirms it. Both upload loops read the context set through setContext.
 */
package com.tordenex.main.bookshelf;

import android.content.Context;
import android.util.Base64;

import com.taldatra.event.EventMessage;
import com.taldatra.net.ApiClient;
import com.taldatra.util.NetworkChangeReceiver;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class SyncProxy extends org.a.a.a.c.e.a_2 implements Observer, org.a.a.a.b.h {
	
	private Context context;
	private Thread attemptThread;
	private Thread statementThread;
	DataManager appModel;
	private Boolean syncInProgress = false;
	
	public SyncProxy(String name) {
        super(name);
    }
	
	/**
	 * Each entry holds an id and a data string. The data must parse as JSON with a bookId, which
	 * selects the submission URL. The raw data is escaped and wrapped as a one-element array
	 * string inside a jsonData field.
	 */
	private void submitAttempts(ArrayList albums) {
		try {
			int len = albums.size();
			ApiClient client = new ApiClient();
			boolean sentAny = false;
			
			for(int i=0; i < len; i++) {
				if(!NetworkChangeReceiver.isConnected(context.getApplicationContext())) {
					// Losing connectivity ends the method at once, so the retry pass below is
					// skipped.
					return;
				}
				
				JSONObject attempts = (JSONObject) albums.get(i);
				try {
					int id = attempts.getInt("id");
					String data = attempts.getString("data");
					
					JSONObject postJsonData = new JSONObject(data);
					String bookId = postJsonData.getString("bookId");
					String submitTestAttemptsUrl = ApiUrls.submitTestAttemptsUrl(bookId);
					
					String postData = "{\"jsonData\":\""+"["+StringUtils.escape(data)+"]\"}";

					String response = client.request(submitTestAttemptsUrl, postData, null);
					// Only the text from the first { to the last } is kept, so non-JSON text
					// around the reply is ignored. A reply with no braces makes substring throw
					// past the inner catch; the outer catch logs it and the rest of the batch is
					// skipped.
					String jsonResponseString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
					
					JSONObject jsonObject=new JSONObject(jsonResponseString);       
					if(jsonObject != null) {
						Boolean submitTestAttemptsResult = Boolean.valueOf(jsonObject.getBoolean("submitTestAttemptsResult"));
						
						// Only a true result deletes the stored entry; a false one leaves it for a
						// later pass.
						if(submitTestAttemptsResult != null && submitTestAttemptsResult) {
							appModel.deleteAnalyticsEntry(id);
							sentAny = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// After any success the list is re-read and resubmitted, recursing until a pass sends
			// nothing. Entries the server keeps rejecting are retried once per pass but never
			// trigger another pass on their own.
			if(sentAny) {
				submitPendingAttempts();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A lost connection stops the loop, and there is no follow-up pass; each entry is deleted only
	 * when sendXapiStatement reports success.
	 */
	private void sendStatements(ArrayList albums) {
		try {
			int len = albums.size();
			
			for(int i=0; i < len; i++) {
				if(!NetworkChangeReceiver.isConnected(context.getApplicationContext())) {
					break;
				}
				
				JSONObject attempts = (JSONObject) albums.get(i);
				try {
					int id = attempts.getInt("id");
					String data = attempts.getString("data");
					Boolean isSent = sendXapiStatement(data);
					if(isSent) {
						appModel.deleteAnalyticsEntry(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Boolean sendXapiStatement(String data) {
		Boolean isSent = false;
		// The quiz_xapi_call resource picks the route. When it is true, the data goes through
		// ApiClient to the statement URL and counts as sent only if the reply's message is
		// "success". Otherwise the data is posted directly with xAPI headers and counts as sent on
		// HTTP 200 or 204. Exceptions caught here return false.
		if(Boolean.valueOf(context.getResources().getBoolean(R.bool.quiz_xapi_call))) {
			try {
				ApiClient client = new ApiClient();
				String submitXapiStatementUrl = ApiUrls.statementUrl();
				String response = client.request(submitXapiStatementUrl, data, null);
				String jsonResponseString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
				
				JSONObject jsonObject=new JSONObject(jsonResponseString);       
				if(jsonObject != null) {
					String message = jsonObject.getString("message");
					
					if(message != null && message.equals("success")) {
						isSent = true;
					}
				}
				
			} catch (JSONException e) {
		    	e.printStackTrace();
		    }
		} else {
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("");

				String auth = new String(":");

				// NO_WRAP keeps the encoded value on one line, as a header value requires.
				auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
				httpPost.setHeader("Authorization",auth);
				httpPost.setHeader("X-Experience-API-Version","1.0.0");
				httpPost.setHeader("Content-Type", "application/json");

				if(data != null) {
					httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
				}
				HttpResponse httpresponse;

				httpresponse = httpClient.execute(httpPost);
				if (httpresponse.getStatusLine().getStatusCode() == 204
						|| httpresponse.getStatusLine().getStatusCode() == 200) 
					return true;
				else
					return false;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSent;
	}
	
	public void startSync() {
		startAttemptThread();
		startStatementThread();
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * The entry is stored first so the threads started next can pick it up.
	 */
	public void saveAndSync(String data, String bookId) {
		appModel.saveAnalyticsData(data, bookId);
		startAttemptThread();
		startStatementThread();		
	}	
	
	public void startAttemptThread() {
		
		// A live thread is left running; a finished one is replaced, because a Thread object
		// cannot be started twice.
		if(attemptThread == null || !attemptThread.isAlive()) {
			attemptThread = new AttemptSubmitThread(this);
			attemptThread.start();
		}
	}
	
	@Override
    protected void b(String name) {
    	super.b(name);
    	// appModel stays null until this runs, and every queue read and deletion goes through it.
    	appModel = DataManager.getInstance();
    	AppFacade facade = AppFacade.getInstance();
    	
    	startSync();
    }
    
    protected void submitPendingAttempts() {
    	ArrayList attemptsList = appModel.getQuizAnalytics();
    	// Runs on the attempt thread and recursively from submitAttempts; an empty list returns
    	// without any network work.
    	if(attemptsList.size() > 0) {
    		submitAttempts(attemptsList);
    	}
    }
	
    public void startStatementThread() {
    	// Statement uploads start only when a context is set and its isToSendXapiRequest resource
    	// is true, so a call made before setContext does nothing.
    	if(context != null && context.getResources().getBoolean(R.bool.isToSendXapiRequest)) {
    		if(statementThread == null || !statementThread.isAlive()) {
        		statementThread = new StatementSubmitThread(this);
        		statementThread.start();
        	}
    	}
    }
    
    protected void submitPendingStatements() {
    	ArrayList albums = appModel.getAnalyticsEvents();
    	
        if(albums.size() > 0) {
        	sendStatements(albums);
    	}
    }

	@Override
	public void update(Observable observable, Object data) {
		EventMessage message = (EventMessage) data;
	}
}
