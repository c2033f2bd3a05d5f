// Stand-in for the obfuscated support-v4 OnPageChangeListener; written from its callers.
// The app names it both dc and ViewPager.OnPageChangeListener, so dc is the nested type under its
// short name and adds nothing: a dc can go wherever a ViewPager.OnPageChangeListener is wanted.
package android.support.v4.view;

public interface dc extends ViewPager.OnPageChangeListener {
}
