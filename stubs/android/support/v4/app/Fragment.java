// Stand-in for the obfuscated support-v4 Fragment the app extends; written from its callers.
// It hands on to the framework android.app.Fragment, so the framework FragmentManager can host it.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }

    /** instantiate: builds the named fragment class through the framework and hands it the arguments. */
    public static Fragment a(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }

    /** getArguments. */
    public final Bundle b() {
        return getArguments();
    }

    /** getActivity, typed as the support host activity. */
    public final FragmentActivity c() {
        return (FragmentActivity) getActivity();
    }

    /** setHasOptionsMenu. */
    public final void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** Stop hook; runs from the framework onStop. */
    public void k() {
    }

    /** Destroy hook; runs from the framework onDestroy. */
    public void o() {
    }

    @Override
    public void onStop() {
        super.onStop();
        k();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        o();
    }
}
