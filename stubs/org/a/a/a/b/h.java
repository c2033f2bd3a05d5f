// Stand-in for the obfuscated PureMVC IProxy interface the app implements; written from its callers.
package org.a.a.a.b;

public interface h {

    /** The name the proxy is registered under (getProxyName). */
    String c();

    /** initializeNotifier: receives the multiton key on registration. */
    void a(String key);

    /**
     * Called by the facade when the proxy is registered: hands over the key, then runs the
     * proxy's registration hook.
     */
    void d(String key);
}
