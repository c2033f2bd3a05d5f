// Stand-in for the obfuscated PureMVC SimpleCommand base the app's commands extend; written from its callers.
package org.a.a.a.c.a;

public class a_2 extends org.a.a.a.c.d.b implements org.a.a.a.b.a_2 {

    /** execute: does nothing here; commands override it. */
    @Override
    public void a(org.a.a.a.b.e notification) {
    }
}
