// Stand-in for the support-v4 FragmentTransaction; written from its callers.
// A thin wrapper around the framework transaction; support Fragments are framework Fragments.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ft.add(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return ft.commit();
    }
}
