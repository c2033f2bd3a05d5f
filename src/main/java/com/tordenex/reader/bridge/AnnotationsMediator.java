package com.tordenex.reader.bridge;

import org.a.a.a.b.d;
import org.json.JSONObject;

/**
 * Receives the annotation, bookmark and menu calls that JsBridge routes from page script.
 * setAnnotationStatus, setBookmarkStatus and setTextSize get JSON text, not parsed objects.
 */
public interface AnnotationsMediator extends d {

  void onStart();

  /**
   * Method to apply color and annotation style to the annotation
   **/
  void applyStyle(JSONObject annotation);

  /**
   * Method to update a highlight
   **/
  void updateHighlight(JSONObject annotation);

  /**
   * Method to display the annotation menu
   **/
  void showMenu(String position);

  /**
   * Method to hide the annotation menu
   **/
  void hideMenu();

  /**
   * Method to update the annotations status
   **/
  void setAnnotationStatus(String options);

  /**
   * Method to save an annotation
   **/
  void saveAnnotation(JSONObject annotation);

  /**
   * Method to delete an annotation
   **/
  void deleteAnnotation(JSONObject annotation);

  /**
   * Method to update the bookmarks status
   **/
  void setBookmarkStatus(String bookmarks);

  /**
   * Method to set the selected text size
   **/
  void setTextSize(String textSize);

  /**
   * Receives action 130 payloads. The object is null when the page sent an empty string.
   */
  void handleJsonMessage(JSONObject jsonObject);

}
