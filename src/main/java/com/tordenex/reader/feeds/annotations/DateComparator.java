/*
 * Orders annotations newest first by their last-modified text, which is parsed through the
 * fragment's parseDate.
 */
package com.tordenex.reader.feeds.annotations;

import java.util.Comparator;
import java.util.Date;

import com.tordenex.reader.annotation.model.Annotation;

class DateComparator implements Comparator {
    final AnnotationFeedsFragment owner;

    DateComparator(AnnotationFeedsFragment annotationFeedsFragment) {
        owner = annotationFeedsFragment;
    }

    public int compareByDate(Annotation currentAnnotation, Annotation nextAnnotation){
    	int result = 0;    	
    	String thisLast = currentAnnotation.getLastModifiedTime();
    	String nextLast = nextAnnotation.getLastModifiedTime();
    	
    	Date date1 = owner.parseDate(thisLast);
    	Date date2 = owner.parseDate(nextLast);
    	
    	if(date1!=null && date2!=null){
    		// Reversed order: A at 10:00 and B at 12:00 give a positive result, placing B first.
    		// Unparseable times become the current time and sort ahead.
    		result = date2.compareTo(date1);		
    	}
    	return result;
    }
    
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByDate((Annotation)arg0, (Annotation)arg1);
	}
}
