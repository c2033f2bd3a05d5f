package com.tordenex.reader.bridge;

import org.a.a.a.b.d;
import org.json.JSONObject;

/**
 * Reader screen callbacks driven by JsBridge. The getters answer synchronous getData queries, so
 * their return values go straight back to page script.
 */
public abstract interface ReaderMediator extends d {

  /** The mediator's view: the reader activity. */
  Object R();

  void toggleToolbar();

  void setFontFamily(String fontFamily);

  /**
   * Method to save a note
   **/
  void saveNote(JSONObject note);

  Boolean isConnected();

  void setLanguage(String language);

  void openResource(String path, JSONObject attrs);

  void trackEvent(String category, String data);

  void showTooltip(String text);

  void showMessage(String message);

  /**
   * Method to show the preference menu on the screen
   **/
  void openSettings();

  /**
   * Method to apply the user preferences to the current book
   **/
  void applyPreferences(JSONObject settings);

  /** Method to open/close the table of contents mediator */
  void showNavigation();

  void sendJsonEvent(int eventId, JSONObject obj);

  void updateSettings(JSONObject properties);

  void applyBookmark(JSONObject annotationId);

  /**
   * Method to hide the annotation menu
   **/
  void hideAnnotationMenu();

  /** Method to close the current book */
  void closeBook();

  String getBookRootUrl();

  void setToolbarVisible(Boolean visible);

  void setPageLayout(JSONObject layout);

  /**
   * JsBridge unboxes this for getData type 12, so returning null would throw NullPointerException
   * there.
   */
  Boolean isNightMode();

  /**
   * Method to set layout state
   **/
  void setLayoutState(String layoutState);

  String getCurrentPage();

  void showAnnotationPopup(JSONObject params);

  JSONObject getPreferences();

  String getTheme();

  String getBookmarks();

  String getNotes();

  String getPageLayout();

  /**
   * JsBridge negates this for getData type 25, so returning null would throw NullPointerException
   * there.
   */
  Boolean isLocked();

  void setSearchOptions(JSONObject searchOpts);

}
