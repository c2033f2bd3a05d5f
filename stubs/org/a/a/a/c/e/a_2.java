// Stand-in for the obfuscated PureMVC Proxy base the app's proxies extend; written from its callers.
package org.a.a.a.c.e;

public class a_2 extends org.a.a.a.c.d.b implements org.a.a.a.b.h {

    private final String proxyName;

    public a_2(String name) {
        this.proxyName = name;
    }

    @Override
    public String c() {
        return proxyName;
    }

    /** Registration: the key first, so the hook below can reach the facade through S(). */
    @Override
    public final void d(String key) {
        a(key);
        b(key);
    }

    /** Registration hook, run each time the proxy is registered; receives the multiton key. */
    protected void b(String key) {
    }
}
