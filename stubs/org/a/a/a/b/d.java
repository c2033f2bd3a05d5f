// Stand-in for the obfuscated PureMVC IMediator interface the app implements; written from its callers.
package org.a.a.a.b;

public interface d {

    /** The name the mediator is registered under (getMediatorName). */
    String c();

    /** initializeNotifier: receives the multiton key on registration. */
    void a(String key);

    /** onRegister */
    void a();

    /** onRemove */
    void g();

    /** listNotificationInterests */
    String[] f();

    /** handleNotification */
    void a(e notification);
}
