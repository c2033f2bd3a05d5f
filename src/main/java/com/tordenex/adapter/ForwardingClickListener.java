package com.tordenex.adapter;

import android.view.View;

/**
 * <code>ForwardingClickListener</code> forwards click events of a <code>View</code> to an <code>AnnotationAdapter</code>.
 * 
 */
class ForwardingClickListener implements View.OnClickListener
{
    /**
     * The target.
     */
    final AnnotationAdapter target;

    /**
     * Instantiates a new forwarding click listener.
     * 
     * @param target
     *            the target
     */
    ForwardingClickListener(AnnotationAdapter target)
    {
        // The target receives every click handled by this listener.
        this.target = target;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        // Each click is handed to onItemRecycled on the target along with the clicked view.
        // Nothing else happens on click.
        target.onItemRecycled(view);
    }
}
