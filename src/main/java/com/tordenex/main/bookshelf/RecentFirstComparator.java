/*
 * Orders books newest-first by the start date of the subscription that the manager's sortKey
 * selects.
 */
package com.tordenex.main.bookshelf;

import java.util.Comparator;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.bookshelf.model.Subscription;

class RecentFirstComparator implements Comparator<Object> {
	final BookshelfManager owner;

	RecentFirstComparator(BookshelfManager manager) {
		owner = manager;
	}

	/**
	 * Comparing startDate2 against startDate1 puts the later start first. A missing subscription,
	 * a null parsed time or any exception yields 0, so the pair counts as equal. Example: starts
	 * of 1000 and 2000 ms return 1, which places the second book ahead.
	 */
	public int compareByTimestamp(Book o1, Book o2) {
		int returnValue = 0;
		try {
			Subscription o1Subscription = o1.findSubscription(owner.sortKey);
			Subscription o2Subscription = o2.findSubscription(owner.sortKey);
			if(o1Subscription == null || o2Subscription == null)
            	return returnValue;
			
			String o1StartDate = o1Subscription.getStartDate();
			String o2StartDate = o2Subscription.getStartDate();
			
			Long startDate1 = AppUtils.getInstance().parseTimeMillis(o1StartDate);
			Long startDate2 = AppUtils.getInstance().parseTimeMillis(o2StartDate);

			if (startDate1 != null && startDate2 != null) {
				returnValue = startDate2.compareTo(startDate1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnValue;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByTimestamp((Book) arg0, (Book) arg1);
	}
}
