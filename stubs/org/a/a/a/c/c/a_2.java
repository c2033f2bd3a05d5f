// Stand-in for the obfuscated PureMVC Mediator base the app's mediators extend; written from its callers.
package org.a.a.a.c.c;

public class a_2 extends org.a.a.a.c.d.b implements org.a.a.a.b.d {

    private String mediatorName;
    private Object viewComponent;

    /**
     * Hands name and view to a(String, Object) at once, so a subclass that overrides it has its
     * view fields set before the mediator is registered.
     */
    public a_2(String name, Object view) {
        this.viewComponent = view;
        a(name, view);
    }

    /** getViewComponent: the view given to the constructor. */
    public Object R() {
        return viewComponent;
    }

    /** Sets the mediator name; subclasses override it to keep the view. */
    public void a(String name, Object view) {
        this.mediatorName = name;
    }

    @Override
    public String c() {
        return mediatorName;
    }

    /** onRegister */
    @Override
    public void a() {
    }

    /** onRemove */
    @Override
    public void g() {
    }

    /** listNotificationInterests: none by default. */
    @Override
    public String[] f() {
        return new String[0];
    }

    /** handleNotification */
    @Override
    public void a(org.a.a.a.b.e notification) {
    }
}
