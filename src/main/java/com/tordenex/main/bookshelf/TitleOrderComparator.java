/*
 * Orders books by title in the direction fixed at construction, ignoring case and surrounding
 * whitespace.
 */
package com.tordenex.main.bookshelf;

import java.util.Comparator;

import com.tordenex.bookshelf.model.Book;

class TitleOrderComparator implements Comparator<Object> {
	final BookshelfManager owner;
	final String sortOrder;

	TitleOrderComparator(BookshelfManager manager, String sortOrder) {
		owner = manager;
		this.sortOrder = sortOrder;
	}

	public int compareTitles(Book o1, Book o2) {
		String o1BookTitle = o1.getTitle();
		String o2BookTitle = o2.getTitle();
		int returnValue = 0;
		if (o1BookTitle != null && o2BookTitle != null) {
			o1BookTitle = o1BookTitle.trim().toLowerCase();
			o2BookTitle = o2BookTitle.trim().toLowerCase();

			// Any sortOrder other than exactly "ascending" sorts descending, and a null title on
			// either side makes the pair equal. Example: " Beta" and "alpha" in ascending order
			// put alpha first.
			if (sortOrder.equals("ascending")) {
				returnValue = o1BookTitle.compareTo(o2BookTitle);
			} else {
				returnValue = o2BookTitle.compareTo(o1BookTitle);
			}
		}
		return returnValue;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareTitles((Book) arg0, (Book) arg1);
	}
}
