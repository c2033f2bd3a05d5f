// Stand-in for the obfuscated PureMVC multiton Facade the app's AppFacade extends; written from its callers.
package org.a.a.a.c.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One facade per multiton key. Holds the commands, mediators and proxies registered with it and
 * delivers notifications synchronously on the caller's thread: to the command registered for the
 * name, and to every mediator that lists the name in f().
 */
public class a_2 {

    private static final Map<String, a_2> instances = new HashMap<String, a_2>();

    private final String multitonKey;
    private final Map<String, org.a.a.a.b.a_2> commands = new HashMap<String, org.a.a.a.b.a_2>();
    private final Map<String, org.a.a.a.b.d> mediators = new HashMap<String, org.a.a.a.b.d>();
    private final Map<String, org.a.a.a.b.h> proxies = new HashMap<String, org.a.a.a.b.h>();
    /** Per notification name, in registration order: command names (String) and mediators. */
    private final Map<String, List<Object>> observers = new HashMap<String, List<Object>>();

    public a_2(String key) {
        synchronized (instances) {
            if (instances.containsKey(key)) {
                throw new IllegalStateException("A facade already exists for key " + key);
            }
            multitonKey = key;
            instances.put(key, this);
        }
        a();
    }

    /** The facade registered under the key. */
    public static a_2 getInstance(String key) {
        a_2 facade;
        synchronized (instances) {
            facade = instances.get(key);
        }
        if (facade == null) {
            throw new IllegalStateException("No facade for key " + key);
        }
        return facade;
    }

    /** initializeController: subclasses register their startup commands here. */
    protected void a() {
    }

    // Commands

    /** registerCommand: the command runs for every notification of this name. */
    public void a(String name, org.a.a.a.b.a_2 command) {
        synchronized (this) {
            if (!commands.containsKey(name)) {
                addObserver(name, name);
            }
            commands.put(name, command);
        }
    }

    /** removeCommand */
    public void d(String name) {
        synchronized (this) {
            if (commands.remove(name) != null) {
                List<Object> list = observers.get(name);
                if (list != null) {
                    list.remove(name);
                }
            }
        }
    }

    /** hasCommand */
    public boolean e(String name) {
        synchronized (this) {
            return commands.containsKey(name);
        }
    }

    // Mediators

    /**
     * registerMediator: gives the mediator the key, subscribes it to its f() names, then calls
     * its a() (onRegister). A name already registered is left as it is.
     */
    public void a(org.a.a.a.b.d mediator) {
        String name = mediator.c();
        synchronized (this) {
            if (mediators.containsKey(name)) {
                return;
            }
            mediator.a(multitonKey);
            mediators.put(name, mediator);
            String[] interests = mediator.f();
            if (interests != null) {
                for (String interest : interests) {
                    addObserver(interest, mediator);
                }
            }
        }
        mediator.a();
    }

    /** removeMediator: unsubscribes it and calls its g() (onRemove). */
    public org.a.a.a.b.d f(String name) {
        org.a.a.a.b.d mediator;
        synchronized (this) {
            mediator = mediators.remove(name);
            if (mediator == null) {
                return null;
            }
            for (List<Object> list : observers.values()) {
                list.remove(mediator);
            }
        }
        mediator.g();
        return mediator;
    }

    /** hasMediator */
    public boolean i(String name) {
        synchronized (this) {
            return mediators.containsKey(name);
        }
    }

    /** retrieveMediator */
    public org.a.a.a.b.d j(String name) {
        synchronized (this) {
            return mediators.get(name);
        }
    }

    // Proxies

    /** registerProxy: stores it, then hands it the key and runs its registration hook. */
    public void a(org.a.a.a.b.h proxy) {
        synchronized (this) {
            proxies.put(proxy.c(), proxy);
        }
        proxy.d(multitonKey);
    }

    /** removeProxy */
    public org.a.a.a.b.h g(String name) {
        synchronized (this) {
            return proxies.remove(name);
        }
    }

    /** hasProxy */
    public boolean h(String name) {
        synchronized (this) {
            return proxies.containsKey(name);
        }
    }

    /** retrieveProxy */
    public org.a.a.a.b.h k(String name) {
        synchronized (this) {
            return proxies.get(name);
        }
    }

    // Notifications

    /** sendNotification(name, body) */
    public void a(String name, Object body) {
        send(name, body);
    }

    /** sendNotification(name) */
    public void l(String name) {
        send(name, null);
    }

    private void send(String name, Object body) {
        org.a.a.a.b.e notification = new org.a.a.a.c.d.a(name, body);
        List<Object> targets;
        synchronized (this) {
            List<Object> list = observers.get(name);
            if (list == null) {
                return;
            }
            // A copy, since a handler may register or remove mediators while it is notified.
            targets = new ArrayList<Object>(list);
        }
        for (Object target : targets) {
            if (target instanceof org.a.a.a.b.d) {
                ((org.a.a.a.b.d) target).a(notification);
            } else {
                org.a.a.a.b.a_2 command;
                synchronized (this) {
                    command = commands.get(name);
                }
                if (command != null) {
                    command.a(multitonKey);
                    command.a(notification);
                }
            }
        }
    }

    private void addObserver(String name, Object target) {
        List<Object> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Object>();
            observers.put(name, list);
        }
        list.add(target);
    }

    // The same operations under their plain names, as parts of the app call them.

    public void registerCommand(String name, org.a.a.a.b.a_2 command) {
        a(name, command);
    }

    public void sendNotification(String name, Object body) {
        a(name, body);
    }

    public void notifyEvent(String name, Object body) {
        a(name, body);
    }

    public boolean hasCommand(String name) {
        return e(name);
    }

    public void removeCommand(String name) {
        d(name);
    }

    public org.a.a.a.b.d removeMediator(String name) {
        return f(name);
    }

    public org.a.a.a.b.d retrieveMediator(String name) {
        return j(name);
    }

    public org.a.a.a.b.h removeProxy(String name) {
        return g(name);
    }

    public org.a.a.a.b.h getProxy(String name) {
        return k(name);
    }
}
