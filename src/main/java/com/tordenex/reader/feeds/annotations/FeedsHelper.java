package com.tordenex.reader.feeds.annotations;

/**
 * Kept by FeedsContentsFragment for its contents tab; it holds the fragment it was made for.
 */
class FeedsHelper {
    final FeedsContentsFragment fragment;

    FeedsHelper(FeedsContentsFragment fragment) {
        this.fragment = fragment;
    }
}
