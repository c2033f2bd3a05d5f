/*
 * Runs the splash screen on a fresh install and on an upgrade. With no stored user, the splash
 * ends on a login screen that has both credential fields. The upgrade test shapes the library
 * database as version 11, with the book's folder named by its id and holding a file without
 * extension. It then checks that the splash, before reaching login, has moved that file into the
 * folder named by the book's isbn.
 */
package com.tordenex.splash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tordenex.login.LoginActivity;
import com.tordenex.main.DataManager;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubserver.Books;
import stubserver.StubServer;
import vn.icp.ebook365.R;

public class StartTest extends AppTest {

    @Test
    public void withNoStoredUserTheSplashEndsOnTheLoginScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        android.content.Intent login = waitForStartedActivity(LoginActivity.class);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(R.id.edt_username));
        assertNotNull((EditText) screen.findViewById(R.id.edt_password));
    }

    @Test
    public void anUpgradeMovesABookFolderHoldingAFileWithoutExtension() throws Exception {
        // A database of version 11 as the earlier app left it, its books' folders named by book id.
        ReaderFixture.reset();
        // The book is saved at the current schema, which the loop below then strips back toward
        // version 11.
        Books.Book book = StubServer.start().store.books.get("101");
        StoragePaths.getInstance().init(RuntimeEnvironment.getApplication());
        DataManager.createInstance(RuntimeEnvironment.getApplication());
        DataManager.getInstance().saveLibraryBook(book.toJson(), "insert");
        // DataManager's database field is private, so it is read by reflection to run the raw
        // schema changes.
        Field field = DataManager.class.getDeclaredField("database");
        field.setAccessible(true);
        net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) field.get(DataManager.getInstance());
        for (String table : new String[]{"Enrichments", "AssetDownload", "Download"}) {
            // The isbn column is dropped from three tables and user_version is set to 11, so the
            // splash sees an old database and runs its upgrade.
            db.execSQL("ALTER TABLE " + table + " DROP COLUMN isbn");
        }
        db.execSQL("PRAGMA user_version = 11");
        ReaderFixture.reset();
        // The old folder is named by book id and holds NOTES, a file without extension.
        File old = new File(StoragePaths.getInstance().getFolderPath(book.id), "NOTES");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "kept".getBytes());

        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStartedActivity(LoginActivity.class);
        // Waiting for login first ensures the upgrade has finished before the new folder, named by
        // isbn, is checked.
        assertTrue(new File(StoragePaths.getInstance().getFolderPath(book.isbn), "NOTES").isFile());
    }
}
