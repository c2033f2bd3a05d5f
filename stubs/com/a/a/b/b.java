// Stand-in for the obfuscated Guava Iterables helper (ReaderViewMediator calls a(iterable, 0));
// written from its callers. a(iterable, position) = the element at that position.
package com.a.a.b;

import java.util.Iterator;
import java.util.List;

public final class b {

    private b() {
    }

    public static <T> T a(Iterable<T> iterable, int position) {
        if (iterable == null) {
            throw new NullPointerException("iterable");
        }
        if (position < 0) {
            throw new IndexOutOfBoundsException("position (" + position + ") must not be negative");
        }
        if (iterable instanceof List) {
            return ((List<T>) iterable).get(position);
        }
        Iterator<T> iterator = iterable.iterator();
        for (int i = 0; i < position; i++) {
            if (!iterator.hasNext()) {
                throw new IndexOutOfBoundsException("position (" + position + ") must be less than the number of elements (" + i + ")");
            }
            iterator.next();
        }
        if (!iterator.hasNext()) {
            throw new IndexOutOfBoundsException("position (" + position + ") must be less than the number of elements (" + position + ")");
        }
        return iterator.next();
    }
}
