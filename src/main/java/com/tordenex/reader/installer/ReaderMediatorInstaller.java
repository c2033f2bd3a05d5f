package com.tordenex.reader.installer;

import android.app.Activity;

import com.tordenex.reader.ReaderCallbacks;
import com.tordenex.reader.ReaderController;
import com.tordenex.reader.ReaderJsBridge;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;
import com.tordenex.reader.mediator.ReaderViewMediator;

import org.a.a.a.b.e;

/**
 * Registers the reader view mediator and the annotations mediator, reusing
 * them when they are already registered, and hands both to the activity.
 */
public class ReaderMediatorInstaller extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2
{

    @Override
    public void a(String emptyString)
    {
        this.e_3 = emptyString;
    }
    
    
    /**
     * Retrieves or creates the ReaderViewMediator and AnnotationsMediator
     * and passes them to the activity carried by the notification.
     */
    @Override
    public void a(e notification)
    {
    	org.a.a.a.c.b.a_2 mediatorMap = S();

        ReaderController reader;
        // The name lookup comes first, so a repeat notification reuses the registered instance
        // instead of registering a second one. A reused instance has a() called on it before the
        // handoff.
        if(mediatorMap.i("ReaderViewMediator"))
        {
        	reader = (ReaderController) mediatorMap.j("ReaderViewMediator");
        	reader.a();
        }
        else
        {
        	// notification.b() must be an Activity that also implements ReaderCallbacks, or these
        	// casts throw ClassCastException.
        	reader = new ReaderViewMediator((Activity) notification.b());
        	mediatorMap.a(reader);
        }
		((ReaderCallbacks) notification.b()).attachMediator(reader);
		
		
		// The reader mediator is handed to the activity before the annotations mediator is looked
		// up or created.
		ReaderJsBridge annotations;
        if(mediatorMap.i("AnnotationsMediator"))
        {
        	annotations = (ReaderJsBridge) mediatorMap.j("AnnotationsMediator");
        	annotations.a();
        }
        else
        {
        	annotations = new AnnotationsMediator((Activity) notification.b());
        	mediatorMap.a(annotations);
        }
		((ReaderCallbacks) notification.b()).attachJsBridge(annotations);

    }

}
