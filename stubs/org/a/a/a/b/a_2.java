// Stand-in for the obfuscated PureMVC ICommand interface the app implements; written from its callers.
package org.a.a.a.b;

/** A command: gets the multiton key, then runs once per notification it is registered for. */
public interface a_2 {

    /** initializeNotifier: receives the multiton key of the facade that runs the command. */
    void a(String key);

    /** execute */
    void a(e notification);
}
