/*
 * Lazily created single instance, built with a fixed key on the first getInstance call. Its
 * override runs the superclass step, then passes INITIALIZE_APP and a new MediatorRouter to the
 * inherited a.
 */
package com.tordenex.main.facade;

import com.tordenex.main.command.MediatorRouter;

public class AppFacade extends org.a.a.a.c.b.a_2 {

	private static AppFacade instance;
	
	private AppFacade(String key) {
        super(key);
	}

	public static AppFacade getInstance() {
        if (instance == null) {
        	instance = new AppFacade("OpenPageKey");
        }
        return instance;
    }
	
	@Override
	protected void a() {
		super.a();
		a("INITIALIZE_APP", new MediatorRouter());
	}
}
