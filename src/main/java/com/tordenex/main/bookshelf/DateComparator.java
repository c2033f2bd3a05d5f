/*
 * Orders books by last-read time, newest first, using timestamps that BookshelfManager supplies
 * and AppUtils parses to milliseconds.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.model.Book;

import java.util.Comparator;

class DateComparator implements Comparator {
  final BookshelfManager owner;

  DateComparator(BookshelfManager owner) {
    this.owner = owner;
  }

  public int compareByDate(Book left, Book right) {
    int result = 0;

    try {
      String leftDate = owner.getLastReadTimestamp(left);
      String rightDate = owner.getLastReadTimestamp(right);

      Long leftTime = AppUtils.getInstance().parseDateWithZoneMillis(leftDate);
      Long rightTime = AppUtils.getInstance().parseDateWithZoneMillis(rightDate);
      if (leftTime != null && rightTime != null) {
        // Comparing right to left gives descending order: left 2000 and right 1000 yields a
        // negative result, so left sorts first. Unparsable dates or any exception count as equal.
        result = rightTime.compareTo(leftTime);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public int compare(Object left, Object right) {
    return compareByDate((Book)left, (Book)right);
  }
}
