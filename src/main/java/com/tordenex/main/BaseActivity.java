/*
 * Base activity that passes a b built from the base context to super. It reapplies the app
 * language through AppUtils before configuration changes and state saves reach super. Under
 * complete memory trimming it finishes itself unless its local class name equals
 * BookshelfActivity's class name.
 */
package com.tordenex.main;

import a.a.a.a.b;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.BookshelfActivity;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new b(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppUtils.getInstance().applyLanguage(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppUtils.getInstance().applyLanguage(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_COMPLETE leads to finishing; lower trim levels just reach super.
        if (level == TRIM_MEMORY_COMPLETE) {
            Log.d("reader", "onTrimMemoryComplete" + getLocalClassName());
            if (!getLocalClassName().equals(BookshelfActivity.class.getName())) {
                finish();
            }
        }
    }
}
