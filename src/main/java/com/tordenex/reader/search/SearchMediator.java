/*
 * Creates or reuses the view mediator for a search screen and attaches it to that screen. The
 * handler that takes m calls i with the name "SearchViewMediator" on the object that S() returns.
 * If i returns true, the object from j is cast, rebound to the activity from m.b() and has a()
 * called. Otherwise a new SearchViewMediator built on that activity is passed to a(). Either way
 * the activity receives the mediator through attachMediator.
 */
package com.tordenex.reader.search;

import android.app.Activity;

import com.tordenex.reader.search.mediator.SearchMediatorContract;
import com.tordenex.reader.search.mediator.SearchViewMediator;

public class SearchMediator extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2
{
	@Override
	public void a( String name )
	{
		e_3 = name;
	}

	@Override
	public void a( org.a.a.a.b.e m )
	{
		org.a.a.a.c.b.a_2 managerRef = S();

		SearchMediatorContract mediatorClass;
		
		String currentMediatorName = "SearchViewMediator";

		if ( managerRef.i( currentMediatorName ) )
			 {
				mediatorClass = (SearchMediatorContract) managerRef.j( currentMediatorName );
				
				// Rebound to this screen first, since the registered one may hold an earlier activity.
				((SearchViewMediator) mediatorClass).a( currentMediatorName, m.b() );
				mediatorClass.a();
			}
			else
			{
				mediatorClass = new SearchViewMediator( ((Activity) m.b()));
				managerRef.a( mediatorClass );
			}

			((SearchActivityContract) m.b()).attachMediator( mediatorClass );
	}
}
