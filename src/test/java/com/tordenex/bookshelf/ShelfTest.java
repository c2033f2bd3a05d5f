package com.tordenex.bookshelf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tordenex.login.LoginActivity;
import com.tordenex.splash.SplashActivity;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.BookshelfRoutes;
import stubserver.StubServer;
import vn.icp.ebook365.R;

/** The shelf as a user reaches it: start, log in through the login screen, open the shelf it starts. */
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
abstract class ShelfTest extends AppTest {

    static final String USER = "reader@example.com";

    BookshelfActivity shelf;
    BookshelfRoutes server;
    String userId;

    /** Logs in with a fresh server-side shelf and waits until the shelf lists the user's books. */
    BookshelfActivity openShelf() throws Exception {
        ReaderFixture.reset();
        // An earlier test's login screen leaves its mediator (holding that screen) registered.
        com.tordenex.main.facade.AppFacade.getInstance().removeMediator("LoginViewMediator");
        // As in a new process, no error handler until the splash registers it: a reply an earlier
        // test left under way finds none, instead of one that expects that test's ApplicationMediator.
        com.tordenex.main.facade.AppFacade.getInstance().removeCommand("INITIALIZE_EXCEPTION_HANLDER");
        server = BookshelfRoutes.current();
        userId = StubServer.start().store.users.get(USER).getString("userId");
        server.shelves.remove(userId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                waitForStartedActivity(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(USER);
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        ((EditText) login.findViewById(R.id.edt_organization)).setText("ORG1");
        login.findViewById(R.id.btn_login).performClick();
        return showShelf();
    }

    /**
     * Lets the requests this test's shelf still has under way finish before the next test starts:
     * waits until the server has had no new request for a second (six seconds at most).
     */
    @org.junit.After
    public void settle() throws Exception {
        java.util.concurrent.atomic.AtomicInteger requests = StubServer.start().requestCount;
        long end = System.currentTimeMillis() + 6000;
        int seen = -1;
        while (seen != requests.get() && System.currentTimeMillis() < end) {
            seen = requests.get();
            settle(1000);
        }
    }

    void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the shelf the app starts, once its rows show and its first updates are answered. */
    private BookshelfActivity showShelf() throws Exception {
        Intent intent = waitForStartedActivity(BookshelfActivity.class);
        shelf = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().visible().get();
        waitFor("the shelf's rows", () -> !titles().isEmpty());
        // The shelf's first updates are answered before a test changes what the server holds.
        settle();
        return shelf;
    }

    /** Starts the app again (new process state, same stored data) and opens the shelf it reaches. */
    BookshelfActivity restartApp() throws Exception {
        ReaderFixture.reset();
        com.tordenex.main.facade.AppFacade.getInstance().removeCommand("INITIALIZE_EXCEPTION_HANLDER");
        Robolectric.buildActivity(SplashActivity.class).setup();
        return showShelf();
    }

    /** The list the current tab shows (list or grid view, whichever is visible). */
    GridView shownList() {
        BookshelfFragment fragment = shelf.getFragmentForTab(shelf.getCurrentTab());
        View root = fragment == null ? null : fragment.getView();
        if (root == null) {
            return null;
        }
        GridView list = (GridView) root.findViewById(R.id.list_library);
        GridView grid = (GridView) root.findViewById(R.id.grid_library);
        return list.getVisibility() == View.VISIBLE ? list : grid;
    }

    /** The book titles of the rows the current tab shows. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        GridView list = shownList();
        if (list == null || list.getAdapter() == null) {
            return titles;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.txtbookname);
            if (title != null && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row view (on screen) of the book with this title in the current tab. */
    View row(String title) {
        GridView list = shownList();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.txtbookname);
            if (text != null && text.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Picks a drawer entry by its key, as a tap on it does. */
    void clickDrawer(String key) {
        android.widget.ListView drawer = (android.widget.ListView) shelf.findViewById(R.id.left_drawer);
        for (int i = 0; i < shelf.getMenuAdapter().getCount(); i++) {
            if (shelf.getMenuAdapter().getKeyAt(i).equals(key)) {
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + key);
    }

    /** Answers the activity the shelf started for a result by choosing this entry of its list and Apply. */
    void choose(Class<? extends android.app.Activity> type, String label) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(shelf).getNextStartedActivityForResult();
        android.app.Activity chooser = Robolectric.buildActivity(type, started.intent).setup().get();
        android.widget.ListView options = (android.widget.ListView) chooser.findViewById(R.id.listView_language);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItem(i).equals(label)) {
                options.setItemChecked(i, true);
            }
        }
        chooser.findViewById(R.id.btn_apply).performClick();
        org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(chooser);
        org.robolectric.Shadows.shadowOf(shelf).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }

    void selectTab(String key) {
        shelf.getTabHost().setCurrentTabByTag(key);
        waitFor("tab " + key, () -> key.equals(shelf.getCurrentTab()));
    }
}
