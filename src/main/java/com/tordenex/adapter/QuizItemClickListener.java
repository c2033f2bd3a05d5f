/*
 * Handles a click on a quiz row in a nested list. The position indexes the same list given to that
 * list's TocAdapter. Items typed "HDLReports" are sent as JSON to onReportSelected. Any other item
 * sends its URL and spine id to onQuizSelected.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.ContentItem2;

class QuizItemClickListener implements AdapterView.OnItemClickListener {
        final EnrichmentExpandableAdapter adapter;
        final ArrayList quizzes;

        QuizItemClickListener(
                EnrichmentExpandableAdapter adapter,
                ArrayList quizzes
        ) {
            this.adapter  = adapter;
            this.quizzes  = quizzes;
        }

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
            // Reads the adapter's flag at click time, so a change after binding still takes
            // effect. Clicks are ignored while it is false.
            if (adapter.clickable) {
                ContentItem2 item = (ContentItem2) quizzes.get(position);
                if (item.getType().equals("HDLReports")) {
                    String report = item.toJson();
                    adapter.onReportSelected(report);
                } else {
                    String url = ((ContentItem2) quizzes.get(position)).getUrl();
                    String id2 = ((ContentItem2) quizzes.get(position)).getSpineId();
                    adapter.onQuizSelected(url, id2);
                }
            }
        }
    }
