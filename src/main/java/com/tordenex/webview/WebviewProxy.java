/*
 * Serves the web page bridge: it builds form-encoded bodies, checks network state through the
 * context from setContext, starts a PostRequestTask for each request and builds the user JSON. The
 * user and the current book are fetched in b, so getUserData depends on b having run with a user
 * present.
 */
package com.tordenex.webview;

import android.content.Context;

import com.taldatra.util.NetworkUtil;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.util.AppConstants;
import com.tordenex.util.AppSettings;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewProxy extends org.a.a.a.c.e.a_2 implements WebRequestBridge, org.a.a.a.b.h {
	private AppFacade coreRegistry;
	private UserProxy userProxy;
	private Context context;
	private User userSession;
	private BookshelfManager libraryProxy;
	private Book bookshelfProxy;
	
	public WebviewProxy(String proxyName) {
		super(proxyName);
	}

	/**
	 * Joins keys and UTF-8 URL-encoded values with & in the JSONObject's key order. Keys are not
	 * encoded, and a failed encode leaves an empty value. Example: {"q":"a b","n":2} gives
	 * q=a+b&n=2.
	 */
	String buildQueryString(JSONObject data){
		StringBuilder sb = new StringBuilder();
		Iterator<String> keyIterator= data.keys();
		boolean isFistOne = true;
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = "";
			try {
				value = URLEncoder.encode(data.get(key).toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(!isFistOne){
				sb.append('&');
			}
			sb.append(key).append('=').append(value);
			isFistOne = false;
		}
		return sb.toString();
	}

	@Override
	public Boolean isNetworkAvailable() {

		 int networkType = NetworkUtil.getNetworkType(context);

		 // A network type below 1 counts as no connection.
		 if(networkType<1){
			 return Boolean.valueOf(false);
		 }

		 return Boolean.valueOf(true);
	}
	
	public void setContext(Context _context) {
		context = _context;
	}
	
	@Override
	public void postRequest(String payload) {
		new PostRequestTask(this, payload).execute();
	}
	
	@Override
	public void a(String data) {
		// Stores the string in the inherited e_3 field.
		this.e_3 = data;
	}
	
	@Override
	public String getUserData() {
		String userName = userSession.getUserName();
		// Splits the name on single spaces: Ann Lee Smith gives first name Ann and last name Lee,
		// and the third part is dropped. A one-word name gets an empty last name.
		String[] splitUserName = userName.split(" ");
		String firstName = splitUserName[0];
		String lastName = splitUserName.length > 1 ? splitUserName[1] : "";
		JSONObject userData = new JSONObject();
		try {
			userData.put("userId", userSession.getId());
			userData.put(AppConstants.loginNameKey, userName);
			userData.put("firstName", firstName);
			userData.put("lastName", lastName);
			userData.put("email", userSession.getEmail());
			userData.put(AppConstants.roleIdKey, userSession.getRole());
			// Book id and ISBN are empty strings when no current book was found.
			userData.put("bookId", bookshelfProxy != null ? bookshelfProxy.getBookId() : "");
			userData.put(AppConstants.bookIsbnKey, bookshelfProxy != null ? bookshelfProxy.getIsbn() : "");
			userData.put(AppConstants.courseIdKey, "courseIdNotFound");
			userData.put("environment", "ReaderMobile");
			userData.put("accessToken", AppSettings.getInstance().getValue());
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return userData.toString();
	}		
	
	@Override
	protected void b(String message) {
		super.b(message);
		
		// The bookshelf and user objects are cast from k lookups under LIBRARY_PROXY and
		// USER_PROXY. If either is missing, the user or the current book stays null.
		coreRegistry = AppFacade.getInstance();
		libraryProxy = (BookshelfManager) coreRegistry.k("LIBRARY_PROXY");
		userProxy = (UserProxy) coreRegistry.k("USER_PROXY");
		userSession = userProxy != null ? userProxy.getUser() : null;
		bookshelfProxy = libraryProxy != null ? libraryProxy.getCurrentBook() : null;
	}


}
