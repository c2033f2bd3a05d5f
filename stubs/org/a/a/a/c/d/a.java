// Stand-in for the obfuscated PureMVC Notification class; written from its callers.
package org.a.a.a.c.d;

/** A named notification with an optional body. */
public class a implements org.a.a.a.b.e {

    private final String name;
    private final Object body;

    public a(String name, Object body) {
        this.name = name;
        this.body = body;
    }

    @Override
    public String a() {
        return name;
    }

    @Override
    public Object b() {
        return body;
    }

    @Override
    public String toString() {
        return "Notification " + name + " body " + body;
    }
}
