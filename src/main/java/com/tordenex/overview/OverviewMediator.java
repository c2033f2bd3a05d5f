/*
 * Receives ActivityOverview's numbered actions, JSON events and requests. The activity attaches
 * itself in onCreate and calls release in onDestroy.
 */
package com.tordenex.overview;

import android.app.Activity;

import org.json.JSONObject;

public interface OverviewMediator extends org.a.a.a.b.d {

  public void sendAction(int action, String bookId);

  public void sendJsonEvent(int action, JSONObject value);

  public void attachActivity(Activity activity);

  public void sendRequest(int action, String string);

  public void release();

}
