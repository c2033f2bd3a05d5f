package com.tordenex.reader.feeds.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The concrete type built by createInstance. It adds no behavior of its own.
 */
final class DefaultFeedAnnotationPlayer extends FeedAnnotationPlayer {

    /**
     * Creates a feed annotation player bound to one host activity.
     */
    DefaultFeedAnnotationPlayer(
        final Activity hostActivity,
        final ArrayList annotationList,
        final String ownerUserId
    ) {
        super(hostActivity, annotationList, ownerUserId);
    }
}
