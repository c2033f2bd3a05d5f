/*
 * Connects JavaScript running in a WebView with the native reader, in both directions. Calls from
 * the page arrive through the @JavascriptInterface methods as integer codes plus a string payload;
 * switch statements route each code to the ReaderMediator or AnnotationsMediator attached with
 * addMediator and addAnnotationsMediator. Native events go the other way through notifyJSObservers
 * and sendResponse, which post a NotifyRunnable or ResponseRunnable to the activity's UI thread,
 * where the runnable calls loadUrl with a javascript: URL. Book id, user info, book details,
 * folder path and spine data are cached by setters and served back to the page through getData.
 * Both mediators must be attached before any dispatch or notification, because every route
 * dereferences them.
 */
package com.tordenex.reader.bridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taldatra.util.AppUtils;
import com.tordenex.main.AppState;
import com.tordenex.util.AppConstants;

import org.a.a.a.b.d;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

  /**
   * Shared instance set by createInstance and cleared by destroy; getInstance returns null before
   * the first createInstance and after destroy.
   */
  private static JsBridge instance;
  /**
   * Package-visible so NotifyRunnable and ResponseRunnable can call loadUrl on it.
   */
  WebView webView;
  private ReaderMediator mediator;
  private AnnotationsMediator annotationsMediator;
  /**
   * Cached for the page: each is written by its setter and read by getData or the getters, and
   * stays null until its setter runs.
   */
  private String bookId, bookFolderPath, userInfo, bookDetails, spineData;

  /**
   * Only stores the view; the mediators are attached afterwards and must be in place before the
   * page calls in.
   */
  public JsBridge(WebView webView) {
    this.webView = webView;
  }

  /** Handle update calls, case 105 */
  private void dispatchUpdateCommand(int eventId, JSONObject data) {
    // Only event 4 is handled; any other id is ignored. data is whatever updateData parsed from
    // the page's string.
    switch (eventId) {
      case 4: // selected text size
        annotationsMediator.setTextSize(data.toString());
        break;
    }
  }

  /** handle json messages calls, case 104 */
  private void dispatchJsonCommand(int eventId, JSONObject data) {
    // Events 3 and 4 pass the object re-serialised as a string, 11 passes the object itself, and
    // 20 and 21 both go to trackEvent, differing only in the category label. Unknown ids are
    // ignored.
    switch (eventId) {
      case 3: // setAnnotationStatus
        annotationsMediator.setAnnotationStatus(data.toString());
        break;
      case 4: // setBookmarkStatus
        annotationsMediator.setBookmarkStatus(data.toString());
        break;
      case 11: // updateSettings
        mediator.updateSettings(data);
        break;
      case 20: // analytics event
        mediator.trackEvent("analytics", data.toString());
        break;
        case 21: // quiz activity
            mediator.trackEvent("quiz", data.toString());
            break;
    }
  }

  /** handle string messages calls, case 122 */
  private void dispatchStringCommand(int eventId, String value) {
    // Unlike the other dispatchers this one receives the raw string from updateData, not parsed
    // JSON.
    switch (eventId) {
      case 3:  // showMenu
        annotationsMediator.showMenu(value);
        break;
      case 17: // showTooltip
        mediator.showTooltip(value);
        break;
      case 27: // apply the body font size when no preferences are stored
        // For example {"bodyFontSize":"18"} becomes settings {"fontSize":18}; an empty value is
        // skipped entirely.
        if (!value.equals("")) {
          try {
            JSONObject data = new JSONObject(value);
            JSONObject settings = new JSONObject();
            settings.put("fontSize",
                    Integer.parseInt(data.optString("bodyFontSize")));
            // Applied only when no preferences are stored, so a user's saved settings are never
            // replaced by the book's default size.
            if (mediator.getPreferences() == null) {
              mediator.updateSettings(settings);
            }
          } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
          }
        }
        break;
    }
  }

  /**
   * WebView calls must run on the UI thread, so the reply is posted there; callbackId is passed
   * through to the page's handleResponseFromNative unchanged.
   */
  private void sendResponse(String response, int callbackId) {
    Activity activity = (Activity) this.mediator.R();
    activity.runOnUiThread(new ResponseRunnable(this, response, callbackId));
  }

  /**
   * Reached from performAction action 100.
   */
  private void forwardAnnotation(JSONObject annotation) {
    this.annotationsMediator.applyStyle(annotation);
  }

  /**
   * A second call keeps the existing bridge and ignores the new WebView.
   */
  public static void createInstance(WebView webView) {
    if (instance == null) {
      instance = new JsBridge(webView);
    }
  }

  public static JsBridge getInstance() {
    return instance;
  }

  /**
   * The argument is cast to AnnotationsMediator, so any other implementation of d throws
   * ClassCastException here.
   */
  public void addAnnotationsMediator(d mediator) {
    this.annotationsMediator = (AnnotationsMediator) mediator;
  }

  /**
   * The argument is cast to ReaderMediator, so any other implementation of d throws
   * ClassCastException here.
   */
  public void addMediator(d mediator) {
    this.mediator = (ReaderMediator) mediator;
  }

  public void applySettings(String settings) {
    notifyJSObservers("applySettings", settings);
  }

  /**
   * Only drops the static reference; this object's WebView and mediator fields are left as they
   * are.
   */
  public void destroy() {
    instance = null;
  }

  @JavascriptInterface
  public String getBookDetails() {
    return bookDetails;
  }

  @JavascriptInterface
  public String getData(int dataType, String data) throws JSONException {
    JSONObject dataToGet = null;
    String dataToReturn = "";

    if (!data.equals(""))
      dataToGet = new JSONObject(data);

    switch (dataType) {

      case 0: // get book id
        dataToReturn = bookId;
        break;

      case 1: // get user information
        dataToReturn = userInfo;
        break;

      case 2: // get book details information
        dataToReturn = bookDetails;
        break;

      case 7: // get selected spine value
        dataToReturn = spineData;
        break;

      // Has only a side effect and returns the empty string.
      case 8: // should hide menu
        annotationsMediator.hideMenu();
        break;

      case 12: // getNightMode
        dataToReturn = Boolean.toString(mediator.isNightMode());
        break;

      // The page gets the mediator's root URL with the stored folder path appended.
      case 13: // get opf path
        dataToReturn = mediator.getBookRootUrl() + bookFolderPath;
        break;

      case 14: // is tr 10cs1 device
        boolean is10CS1 = AppUtils.getInstance().isTr10cs1Device();
        dataToReturn = Boolean.toString(is10CS1);
        break;

      case 15: // getNotes
        dataToReturn = mediator.getNotes();
        Log.d("JSLog", "dataToReturn ----   " + dataToReturn);
        break;

      case 16: // getBookmarks
        dataToReturn = mediator.getBookmarks();
        break;

      // Always answers with an empty string and does not query the mediator.
      case 18: // getHighlights
        dataToReturn = "";
        break;

      case 19: // getPagePosition
        dataToReturn = mediator.getCurrentPage();
        break;

      case 22: // getPageLayout
        dataToReturn = mediator.getPageLayout();
        break;

      // Answers a JSON object such as {"status":true}. The braces scope the locals so case 26 can
      // reuse the name connectionStatus.
      case 23: // Server Status
      {
        Boolean status = mediator.isConnected();
        JSONObject connectionStatus = new JSONObject();
        connectionStatus.put("status", status);
        dataToReturn = connectionStatus.toString();
      }
      break;

      case 24: // getTheme
        dataToReturn = mediator.getTheme();
        break;

      case 25: // isEditLocked
        // Inverts isLocked: a locked book answers "false".
        boolean editEnabled = !mediator.isLocked();
        dataToReturn = Boolean.toString(editEnabled);
        break;

      case 26: // isSample
      {
        // Answers AppState.debugMode under the key isSample, e.g. {"isSample":false}.
        Boolean isSample = AppState.debugMode;
        JSONObject connectionStatus = new JSONObject();
        connectionStatus.put("isSample", isSample);
        dataToReturn = connectionStatus.toString();
      }
      break;

    }
    return dataToReturn;
  }

  @JavascriptInterface
  public String getUserInfo() {
    return userInfo;
  }

  public void handleBackPress() {
    notifyJSObservers("backPressed", "");
  }

  public void handleLongTap() {
    notifyJSObservers("longTap", "");
  }

  public void jumpToPage(String jumpCfi) {
    notifyJSObservers("jumpToPage", jumpCfi);
  }

  @JavascriptInterface
  public void log(String logData) {
    Log.d("JSLogs", logData);
  }

  public void moveToAnnotation(String annotationId) {
    notifyJSObservers("moveToAnnotationNative", annotationId);
  }

  public void moveToBookmark(String spotId) {
    notifyJSObservers("moveToBookmarkNative", spotId);
  }

  public void navigateFromSearch(String searchResult) {
    notifyJSObservers("moveToSearchNative", searchResult);
  }

  public void navigateToBackHistory(String cfi) {
    notifyJSObservers("navigateBackHistory", cfi);
  }

  public void navigateToTopic(String tocPath, boolean fromMergeMenu) {
    // Sends {"href":..., <merge-menu key>:...}. A put failure is only logged, and the event is
    // still sent with whatever keys were set.
    JSONObject jsonObj = new JSONObject();

    try {
      jsonObj.put("href", tocPath);
      jsonObj.put(AppConstants.isLinkFromMergeMenuKey, fromMergeMenu);

    } catch (Exception e) {
      e.printStackTrace();
    }
    notifyJSObservers("navigateToTopic", jsonObj.toString());

  }

  /**
   * Every native-to-page event passes through here. The activity comes from the mediator, so
   * addMediator must have run. Callers may be on any thread, because the work is posted to the UI
   * thread.
   */
  public void notifyJSObservers(String methodName, String data) {
    Activity activity = (Activity) this.mediator.R();
    activity.runOnUiThread(new NotifyRunnable(this, data, methodName));
  }

  public void openBook() {
  }

  @JavascriptInterface
  public void performAction(int actionId, String data) throws JSONException {

    JSONObject jsonData = null;

    if (!data.equals(""))
      jsonData = new JSONObject(data);

    switch (actionId) {

      case 100: // forward annotation to the annotations mediator
        forwardAnnotation(jsonData);
        break;

      case 102: // hide annotation menu
        mediator.hideAnnotationMenu();
        break;

      case 103: // show message
        mediator.showMessage(jsonData.getString("message"));
        break;

      case 106: // show/hide Toolbar
        // With no payload, setToolbarVisible receives null rather than true or false. With a
        // payload, the visibility key is required and getBoolean throws if it is absent.
        Boolean toolbarVisibility = jsonData != null
            ? Boolean.valueOf(jsonData.getBoolean("visibility"))
            : null;
        mediator.setToolbarVisible(toolbarVisibility);
        break;

      case 107: // apply preference
        mediator.applyPreferences(jsonData);
        break;

      case 108: // toggle toolbar
        mediator.toggleToolbar();
        break;

      case 110:
        annotationsMediator.onStart();
        break;

      case 112: // show navigation
        mediator.showNavigation();
        break;

      case 113: // settings
        mediator.openSettings();
        break;

      case 114: // close book
        mediator.closeBook();
        break;

      case 115: // save note
        mediator.saveNote(jsonData);
        break;

      case 116: // save Annotation
        annotationsMediator.saveAnnotation(jsonData);
        break;

      case 117: // update highlight
        annotationsMediator.updateHighlight(jsonData);
        break;

      // Actions 118, 120 and 125 forward the payload under event ids 4, 5 and 6 respectively.
      case 118:
        mediator.sendJsonEvent(4, jsonData);
        break;

      case 120:
        mediator.sendJsonEvent(5, jsonData);
        break;

      // Actions 123 and 124 differ only in the prefix passed to openResource.
      case 123: // open file resource
        mediator.openResource("file://", jsonData);
        break;

      case 124: // open html5 resource
        mediator.openResource("html5", jsonData);
        break;

      case 125:
        mediator.sendJsonEvent(6, jsonData);
        break;

      case 126: // set layout view
        mediator.setPageLayout(jsonData);
        break;

      case 129: // delete annotation
        annotationsMediator.deleteAnnotation(jsonData);
        break;

      case 130:
        annotationsMediator.handleJsonMessage(jsonData);
        break;

      case 131: // show annotation popup
        mediator.showAnnotationPopup(jsonData);
        break;

      case 132: // applyBookmark
        mediator.applyBookmark(jsonData);
        break;

      case 133: // setSearchOptions
        mediator.setSearchOptions(jsonData);

    }// switch
  }

  /**
   * The parameter id fills the type key and the parameter type fills action. data defaults to an
   * empty string and is replaced when an object is given. For example
   * processAnnotation("highlight", null, "delete") sends
   * {"type":"highlight","action":"delete","data":""}.
   */
  public void processAnnotation(String id, JSONObject object, String type) {

    JSONObject annotationJson = new JSONObject();

    try {
      annotationJson.put("type", id);
      annotationJson.put("action", type);
      annotationJson.put("data", "");
      if (object != null)
        annotationJson.put("data", object);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    notifyJSObservers("processAnnotation", annotationJson.toString());

  }

  public void removeAnnotationMenu() {
    mediator.hideAnnotationMenu();

  }

  public void removeSelection() {
    notifyJSObservers("removeSelection", null);
  }

  public void renderBookmark() {
    notifyJSObservers("renderBookmark", "");
  }

  public void sendNetworkStatusChange(Boolean connected) {
    JSONObject data = new JSONObject();
    try {
      data.put("status", connected);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    notifyJSObservers("connectionChange", data.toString());
  }

  /**
   * Parsing and re-serialising means only well-formed JSON, normalised by org.json, reaches the
   * page. Malformed input is logged and nothing is sent. The reply always uses callback id 8.
   */
  public void sendSyncData(String dataJson) {
    JSONObject jsonData;

    try {
      jsonData = new JSONObject(dataJson);

      String jsonDataStr = jsonData.toString();

      sendResponse(jsonDataStr, 8);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setBookDetails(String bookDetails) {
    this.bookDetails = bookDetails;
  }

  public void setBookFolderPath(String bookFolderPath) {
    this.bookFolderPath = bookFolderPath;
  }


  public void setBookId(String bookId) {
    this.bookId = bookId;
  }

  /**
   * A null cfi keeps the previous spineData. Otherwise the segment after the first # becomes the
   * anchor, e.g. "ch3.xhtml#sec2" with spine "3" gives {"spineId":"3","anchor":"sec2"}. Without a
   * #, the anchor is null, and org.json's put drops a null value, so only spineId is stored.
   */
  public void setSpineData(String jumpCfi, String spineNo) {
    if (jumpCfi != null) {
      String anchor = null;
      String parts[] = jumpCfi.split("#");
      if (parts.length > 1)
        anchor = parts[1];
      JSONObject data = new JSONObject();
      try {
        data.put("spineId", spineNo);
        data.put("anchor", anchor);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      spineData = data.toString();
    }
  }

  public void setUserInfo(String userInfo) {
    this.userInfo = userInfo;
  }

  @JavascriptInterface
  public void showLog(String logData) {
    Log.d("JSLogs", logData);
  }

  public void swipeLeft() {
    notifyJSObservers("swipeLeft", "");
  }

  public void swipeRight() {
    notifyJSObservers("swipeRight", "");
  }

  public void syncData(String data) {
    notifyJSObservers("syncData", data);
  }

  public void syncDataFailed() {
    notifyJSObservers("syncDataFailed", "");
  }

  public void togglePageLayout(String layoutState) {
    notifyJSObservers("switchPageLayout", layoutState);
  }

  @JavascriptInterface
  public void updateData(int dataType, int id, String data) {

    JSONObject jsonData = null;

    if (!data.equals("")) {
      try {
        jsonData = new JSONObject(data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    switch (id) {
      case 104:
        dispatchJsonCommand(dataType, jsonData);
        break;
      case 105:
        dispatchUpdateCommand(dataType, jsonData);
        break;
      case 111: // setLayoutState
        mediator.setLayoutState(data);
        break;
      case 122:
        dispatchStringCommand(dataType, data);
        break;
    }

  }

  @JavascriptInterface
  public void updateProperties(int propType, String data) throws JSONException {
    JSONObject jsonData = null;

    if (!data.equals(""))
      jsonData = new JSONObject(data);

    switch (propType) {
      case 6:
        this.mediator.setFontFamily(data);
        break;
      case 9:
        this.mediator.setLanguage(data);
        break;
    }
  }

  public void updateSearchTerm(String query) {
    // Both events are queued in call order, so the page receives clearSearch before the new term.
    notifyJSObservers("clearSearch", "");
    notifyJSObservers("setSearchTerm", query);
  }

}
