package com.tordenex.main;

import org.a.a.a.b.d;

/**
 * A screen that is handed its mediator by the command that registers it.
 */
public interface MediatorHost {

    void attachMediator(d mediator);
}
