// Stand-in for the obfuscated PureMVC INotification interface the app reads; written from its callers.
package org.a.a.a.b;

public interface e {

    /** getName */
    String a();

    /** getBody */
    Object b();
}
