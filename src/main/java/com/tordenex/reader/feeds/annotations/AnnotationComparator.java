package com.tordenex.reader.feeds.annotations;

import com.tordenex.reader.annotation.model.Annotation;

import java.util.Comparator;

/**
 * Compare function for the annotation object
 * The function compares by spine index and then compares by its start range.
 */
class AnnotationComparator implements Comparator {
    final FeedsContentsFragment fragment;

    AnnotationComparator(FeedsContentsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An index of -1 means the spine is unknown. Spine index decides first only when both are
     * known; otherwise, or on equal indexes, the start range decides. For example, indexes 2 and 1
     * give 1, and indexes -1 with starts 40 and 15 give 25.
     */
    public int compareAnnotations(Annotation o1, Annotation o2) {
        int start1 = o1.getStartRange();
        int start2 = o2.getStartRange();

        int index1 = o1.getIndex();
        int index2 = o2.getIndex();

        if(index1 != -1 && index2 != -1){
            if(index1 > index2) return 1;
            else if(index1 < index2) return -1;
        }

        int result;
        result = start1 - start2;
        return result;
    }

    @Override
    public int compare(Object obj1, Object v1) {
        return compareAnnotations((Annotation) obj1, (Annotation) v1);
    }

}
