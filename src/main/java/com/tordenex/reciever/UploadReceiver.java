/*
 * Passes the extras of each received broadcast on to the app facade as an UPLOAD_STATUS_CHANGE
 * event; nothing is sent when the intent or the facade instance is null.
 */
package com.tordenex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordenex.main.facade.AppFacade;

public class UploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("upload", "on recieved from service upload");
		if(intent != null) {
			Bundle data= intent.getExtras();
			AppFacade proxy = AppFacade.getInstance();
			if(proxy != null) {
				// Extras may be null and are passed on as they are.
				proxy.notifyEvent("UPLOAD_STATUS_CHANGE", data);
			}
		}
	}

}
