/*
 * Holds the activity, the root view, a progress helper built from that activity and the shared
 * AppUtils instance for a bookshelf screen. It also keeps a BookshelfView that is set later and
 * the last book JSON passed in. The constructor needs a live activity because AnnotationMenu is
 * built from it, and showMessage does nothing.
 */
package com.tordenex.bookshelf;

import android.app.Activity;
import android.view.View;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.action.BookshelfView;
import com.tordenex.components.AnnotationMenu;

import org.json.JSONObject;

public class BookshelfController {

    private Activity activity = null;
    private AnnotationMenu progressHelper = null;
    private View rootView = null;
    private AppUtils utilHelper = null;
    private JSONObject bookJson = null;

    private BookshelfView bookshelfView = null;


    /**
     * This initializer runs before the constructor body, so the listener receives this controller
     * while activity and the views are still null.
     */
    View.OnClickListener clickListener = new DrawerIdClickListener(this);


    public BookshelfController(Activity activityObj, View viewObj) {

        activity = activityObj;
        progressHelper = new AnnotationMenu(activity);
        rootView = viewObj;
        utilHelper = AppUtils.getInstance();
    }


    public void setBookshelfView(BookshelfView objView){

        bookshelfView = objView;
    }


    public void showMessage(String message) {
    }


    /**
     * Only the JSON is kept, and it replaces any earlier one; position is accepted but not stored.
     */
    public void setBookJson(JSONObject json, int position) {

        bookJson = json;
    }
}
