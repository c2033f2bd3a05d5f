package com.tordenex.reader.search;

import android.database.sqlite.SQLiteDatabase;

import com.tordenex.bookshelf.model.Book;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the search tests add to the fixture's book: a line of chapter 2 with brackets and a star in
 * the search database, an enrichment (chapter 1) and a quiz (chapter 3) in both the search database
 * and the book's content, and the user's note on chapter 2 saved as the page saves it.
 */
final class SearchBook {

    private SearchBook() {
    }

    /** Before the search screen opens the database. */
    static void addContent(ReaderFixture fixture) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                StoragePaths.getInstance().getBookDbPath(fixture.book.isbn), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL("insert into book(spineId, text_chapter) values (?, ?)",
                    new Object[]{"ch2", "The keeper's log (1902) marks each lamp with a * sign."});
            db.execSQL("insert into enrichments(id, title, description) values (?, ?, ?)",
                    new Object[]{"enr1", "Tide tables", "Tide tables for the harbour (spring and neap)"});
            db.execSQL("insert into quizs(id, title, description) values (?, ?, ?)",
                    new Object[]{"quiz1", "Storm quiz", "What does the harbour do in storm season?"});
        } finally {
            db.close();
        }
        Book book = fixture.library.getCurrentBook();
        book.loadEnrichmentData(new JSONArray().put(item("enr1", "Tide tables", "pdf", "ch1", "toc1")), book.getBookId(), false);
        book.setAnnotationsFromJson(new JSONArray().put(item("quiz1", "Storm quiz", "quiz", "ch3", "toc3")
                .put("data_url", "").put("widgetType", "quiz")).toString());
    }

    private static JSONObject item(String id, String title, String type, String spineId, String chapterId) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("type", type).put("spineId", spineId)
                .put("chapterId", chapterId).put("topicId", "").put("thumb", "").put("url", id + ".html");
    }

    /** The page reports a note the user has just written (after the reader is open). */
    static void addNote(String id, String text) throws Exception {
        AnnotationsMediator annotations = (AnnotationsMediator) AppFacade.getInstance().retrieveMediator("AnnotationsMediator");
        annotations.onAnnotationSaved(new JSONObject().put("id", id).put("type", "note").put("noteText", text)
                .put("spineId", "ch2").put("chapterId", "toc2").put("topicId", "")
                .put("startRange", 10).put("endRange", 20).toString());
    }
}
