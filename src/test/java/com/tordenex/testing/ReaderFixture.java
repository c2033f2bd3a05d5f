package com.tordenex.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taldatra.util.FileDownloader;
import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.command.MediatorRouter;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.upload.AnnotationUploader;
import com.tordenex.util.AppSettings;
import com.tordenex.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubserver.Books;
import stubserver.StubServer;

/**
 * A user logged in and one book downloaded, as the app leaves them, ready to open in the reader.
 * <ul>
 * <li>The user: a token from the stub server, stored with DataManager.saveUserLogin (the row
 * LoginTask's reply leaves) and the token in AppSettings; the app's start (INITIALIZE_APP, as the
 * splash sends it) then reads it back into USER_PROXY and opens the shelf.</li>
 * <li>The book (one of the stub server's Books): the encrypted package, the search database, the
 * details and sync replies at the StoragePaths the download writes, and the Library row saved with
 * DataManager.saveLibraryBook and marked downloaded (download and search status 1).</li>
 * <li>LIBRARY_PROXY, DOWNLOAD_PROXY and UPLOAD_PROXY registered as the shelf registers them, the books loaded from
 * the database and the book selected, as the shelf does before it starts the reader.</li>
 * </ul>
 * Each install first clears what an earlier test left in the process-wide singletons (the facade's
 * reader and shelf mediators and proxies, DataManager, JsBridge).
 */
public final class ReaderFixture {

    public static final String USER_NAME = "reader@example.com";

    public final Books.Book book;
    public final String userId;
    public final String accessToken;
    public final BookshelfManager library;

    private ReaderFixture(Books.Book book, String userId, String accessToken, BookshelfManager library) {
        this.book = book;
        this.userId = userId;
        this.accessToken = accessToken;
        this.library = library;
    }

    /** The full sample book (id 101). */
    public static ReaderFixture install() throws Exception {
        return install("101");
    }

    /** Logs the user in and installs the stub server's book with this id. */
    public static ReaderFixture install(String bookId) throws Exception {
        return install(bookId, null, null);
    }

    /**
     * As install(bookId), with a reading location and reader settings already stored in the book's
     * Library row (as BookshelfManager.saveReadingLocation and saveSettings store them).
     */
    public static ReaderFixture install(String bookId, String lastReadLocation, JSONObject settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Books.Book book = server.store.books.get(bookId);
        if (book == null) {
            throw new IllegalArgumentException("no book " + bookId + " in the stub server's Store");
        }
        reset();

        StoragePaths paths = StoragePaths.getInstance();
        paths.init(app);
        DataManager.createInstance(app);
        DataManager data = DataManager.getInstance();
        FileDownloader.init(app);

        // The login, stored as the app stores LoginTask's reply.
        JSONObject user = server.store.users.get(USER_NAME);
        String userId = user.getString("userId");
        String token = server.store.newToken(userId);
        JSONObject reply = new JSONObject()
                .put("userId", userId)
                .put("name", user.getString("name"))
                .put("userName", user.getString("userName"))
                .put("role", "1")
                .put("orgId", user.getString("organizationCode"))
                .put("organizationCode", user.getString("organizationCode"))
                .put("email", user.getString("email"))
                .put("imageUrl", "")
                .put("deviceId", "robolectric")
                .put("accessToken", token)
                .put("loggedIn", true);
        data.saveUserLogin(reply);
        AppSettings.getInstance().setValue(token);

        // The downloaded book.
        write(new File(paths.getEpubPath(book.isbn)), book.packageBytes());
        book.writeSearchDb(new File(paths.getBookDbPath(book.isbn)));
        write(new File(paths.getBookDetailPath(book.id)), book.detailsJson().toString().getBytes(StandardCharsets.UTF_8));
        JSONObject sync = new JSONObject().put("lastSyncTime", String.valueOf(System.currentTimeMillis()))
                .put("annotations", new JSONArray()).put("bookmarks", new JSONArray());
        write(new File(paths.getSaveSyncPath(book.id)), sync.toString().getBytes(StandardCharsets.UTF_8));
        data.saveLibraryBook(book.toJson(), "insert");
        data.setDownloadStatus(1, book.id);
        data.setSearchDownloadStatus(1, book.id);
        if (lastReadLocation != null) {
            data.updateLibraryField(book.id, "lastReadLocation", lastReadLocation);
        }
        if (settings != null) {
            data.syncAnnotation(book.id, "settings", new JSONObject().put("settings", settings.toString()));
            AppTest.waitFor("the settings stored", () -> libraryRow(book.id).optString("extraParams").contains("\"settings\""));
        }

        // The app's start: reads the stored login and opens the shelf.
        AppFacade facade = AppFacade.getInstance();
        if (!facade.hasCommand("INITIALIZE_APP")) {
            facade.registerCommand("INITIALIZE_APP", new MediatorRouter());
        }
        Activity starter = Robolectric.buildActivity(Activity.class).create().get();
        facade.sendNotification("INITIALIZE_APP", starter);
        AppTest.waitForStartedActivity(BookshelfActivity.class);

        // The shelf's proxies, its books from the database, the book selected.
        BookshelfManager library = new BookshelfManager("LIBRARY_PROXY");
        library.setRefreshEnrichments(app.getResources().getBoolean(vn.icp.ebook365.R.bool.showSecuredEnrichment));
        facade.a(library);
        facade.a(new BookDownloader("DOWNLOAD_PROXY"));
        facade.a(new AnnotationUploader("UPLOAD_PROXY"));
        library.loadUserBooks();
        AppTest.waitFor("the shelf's books", () -> library.findBookById(book.id) != null);
        library.selectBook(book.id);
        return new ReaderFixture(book, userId, token, library);
    }

    /** The intent the shelf starts the reader with (extras key, href, idref). */
    public Intent readerIntent() {
        return readerIntent("", "");
    }

    public Intent readerIntent(String href, String idref) {
        return new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("key", book.id)
                .putExtra("href", href)
                .putExtra("idref", idref);
    }

    /** Clears what an earlier test left in the process-wide singletons. */
    public static void reset() throws Exception {
        AppFacade facade = AppFacade.getInstance();
        for (String mediator : new String[]{"ReaderViewMediator", "AnnotationsMediator", "SearchViewMediator",
                "FeedsViewMediator", "BookshelfViewMediator", "ApplicationMediator"}) {
            facade.removeMediator(mediator);
        }
        for (String proxy : new String[]{"LIBRARY_PROXY", "DOWNLOAD_PROXY", "USER_PROXY", "UPLOAD_PROXY",
                "ANALYTICS_PROXY", "ANNOTATION_PROXY", "READER_SYNC_PROXY", "SEARCH_PROXY", "FEEDS_PROXY"}) {
            facade.removeProxy(proxy);
        }
        facade.removeCommand("INITIALIZE_READER");
        // A shelf opened by an earlier test sets it (sendAllBookmarksInSync); this fixture never opens one.
        com.tordenex.main.AppState.firstRun = false;
        if (MediaProxy.getInstance() != null) {
            MediaProxy.getInstance().shutdown();
        }
        JsBridge bridge = JsBridge.getInstance();
        if (bridge != null) {
            bridge.destroy();
        }
        // Each test has its own files folder: the database and paths must follow it.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The book's Library row as DataManager stores it (column name to text). */
    public static JSONObject libraryRow(String bookId) {
        try {
            Field field = DataManager.class.getDeclaredField("database");
            field.setAccessible(true);
            net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) field.get(DataManager.getInstance());
            JSONObject row = new JSONObject();
            try (android.database.Cursor cursor = db.rawQuery("select * from Library where bookId = ?", new String[]{bookId})) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
                    }
                }
            }
            return row;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
