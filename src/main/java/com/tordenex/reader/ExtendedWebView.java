/*
 * A WebView that publishes reader events to registered observers and holds the current annotation
 * action-mode callback. addObserver creates the observable on first use. notifyEvent marks it
 * changed, notifies and clears the flag, so each event reaches every observer once. getCallback
 * and startActionMode each replace the stored callback, and dismissActionMode, destroy and
 * onConfigurationChanged act on whichever was stored last.
 */
package com.tordenex.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

import com.taldatra.event.EventMessage;
import com.tordenex.reader.annotation2.AnnotationActionMode;

import java.util.Observer;

public class ExtendedWebView extends WebView {
    private WebViewObservable observable;
    private AnnotationActionMode actionModeCallback;

    public ExtendedWebView(Context context) {
		super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public ExtendedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    /**
     * addObserver must have run at least once, since observable stays null until then.
     */
    final void notifyEvent(String name, Object data) {
		EventMessage m = new EventMessage(name, data);
		observable.setChanged();
		observable.notifyObservers(m);
		observable.clearChanged();
    }
    
    public void dismissActionMode() {
        if(actionModeCallback != null) {
            actionModeCallback.dismiss();
        }
    }
    
	public void addObserver(Observer o) {
		if (observable == null)
			observable = new WebViewObservable(this);
		
		observable.addObserver(o);
	}

    @Override
    public void destroy() {
        if(actionModeCallback != null) {
            actionModeCallback.dismiss();
            // Cleared so the destroyed view holds no reference to the callback.
            actionModeCallback = null;
        }

        super.destroy();
    }

	public ActionMode.Callback getCallback() {
		actionModeCallback = new AnnotationSelectionCallback(this, super.getContext());
		return actionModeCallback;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Marks the current callback to stay open before the superclass handles the configuration
		// change.
		if(actionModeCallback != null)
			actionModeCallback.keepOpen = true;
		
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// The callback argument is always ignored; each action mode starts with a new
		// AnnotationActionCallback, which replaces the one stored before.
		actionModeCallback = new AnnotationActionCallback(this, super.getContext());
		return super.startActionMode(actionModeCallback);
	}
}
