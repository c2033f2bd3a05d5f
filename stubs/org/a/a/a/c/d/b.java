// Stand-in for the obfuscated PureMVC Notifier base of commands, mediators and proxies; written from its callers.
package org.a.a.a.c.d;

/**
 * Holds the multiton key (e_3) of the facade this object belongs to, and sends notifications
 * through that facade.
 */
public abstract class b {

    /** The multiton key; set by a(String) when the facade registers or runs this object. */
    protected String e_3;

    /** initializeNotifier */
    public void a(String key) {
        e_3 = key;
    }

    /** getFacade: the facade registered under this object's key. */
    public org.a.a.a.c.b.a_2 S() {
        return org.a.a.a.c.b.a_2.getInstance(e_3);
    }

    /** sendNotification(name, body) */
    public void b(String name, Object body) {
        S().a(name, body);
    }

    /** sendNotification(name) */
    public void v(String name) {
        S().l(name);
    }

    /** The same as v(String) under the plain name some callers use. */
    public void postEvent(String name) {
        v(name);
    }
}
