/*
 * Handles a notification whose b() value is the feeds screen itself, cast to Activity,
 * FeedsActivity and FeedsCallback, so it must be all three. For each of the two mediator names,
 * when i returns true the instance j returns is reused and its a() is called; otherwise a new one
 * is created and passed to a. The feeds mediator then receives the screen and is attached to it,
 * and the annotations mediator becomes the screen's listener.
 */
package com.tordenex.reader.feeds.command;

import android.app.Activity;

import com.tordenex.reader.ReaderJsBridge;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.feeds.mediator.FeedsViewContract;
import com.tordenex.reader.feeds.mediator.FeedsViewMediator;
import com.tordenex.reader.feeds.presenter.FeedsCallback;

import org.a.a.a.b.e;

/**
 * Registers the feeds view mediator and the annotations mediator with the facade,
 * refreshing the ones that are already registered, and hands both to the feeds screen.
 */

public class FeedsMediatorRegistrar extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2 {

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(String apiKey) {
        this.e_3 = apiKey;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void a(e notification) {
        org.a.a.a.c.b.a_2 proxyManager = S();
        FeedsViewContract feedsView;
        if (proxyManager.i("FeedsViewMediator")) {
            feedsView = (FeedsViewContract) proxyManager.j("FeedsViewMediator");
            feedsView.a();
        }else {
            feedsView = new FeedsViewMediator((Activity) notification.b());
            proxyManager.a(feedsView);
        }
        // On a reused mediator this runs after a(), because the filter loading it triggers needs
        // the feeds presenter that a() sets up.
        feedsView.setFeedsActivity((FeedsActivity) notification.b());

        FeedsCallback feedsPresenter = (FeedsCallback) notification.b();
        feedsPresenter.attachMediator(feedsView);

        ReaderJsBridge annotationView;
        if (proxyManager.i("AnnotationsMediator")) {
            annotationView = ( ReaderJsBridge) proxyManager.j("AnnotationsMediator");
            annotationView.a();
        }else {
            annotationView = new AnnotationsMediator((Activity) notification.b());
            proxyManager.a(annotationView);
        }
        feedsPresenter.setListener(annotationView);
    }
}
