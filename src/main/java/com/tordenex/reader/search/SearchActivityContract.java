/*
 * Marks a search screen as a MediatorHost without adding any members.
 */
package com.tordenex.reader.search;

import com.tordenex.main.MediatorHost;

public interface SearchActivityContract extends MediatorHost {

}
