// Stand-in for the obfuscated Calligraphy context wrapper (BaseActivity.attachBaseContext wraps
// its base context in it); written from its callers. Its LayoutInflater carries a Factory2 that
// creates each view the usual way (unqualified names from android.widget., qualified names as
// given; names it cannot create, e.g. <fragment> or android.view.* views, are left to the normal
// path) and gives TextViews (and subclasses) the font set with a_2.a: the view's own fontPath
// attribute (a_2's attribute id) if it has one, else the default. Typefaces are loaded with
// Typeface.createFromAsset and cached; if the asset is missing the view is left as it is.
package a.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class b extends ContextWrapper {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();
    private static final Map<String, Constructor<? extends View>> CONSTRUCTORS =
            new HashMap<String, Constructor<? extends View>>();

    private LayoutInflater inflater;

    public b(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            synchronized (this) {
                if (inflater == null) {
                    LayoutInflater clone = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                    clone.setFactory2(new FontFactory(clone));
                    inflater = clone;
                }
                return inflater;
            }
        }
        return super.getSystemService(name);
    }

    /** The font for a view: its fontPath attribute if set, else the default; null if none. */
    static Typeface typefaceFor(Context context, AttributeSet attrs) {
        String path = null;
        int attrId = a_2.attrId();
        if (attrId != 0 && attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[] { attrId });
            try {
                path = values.getString(0);
            } finally {
                values.recycle();
            }
        }
        if (path == null || path.length() == 0) {
            path = a_2.fontPath();
        }
        if (path == null || path.length() == 0) {
            return null;
        }
        synchronized (TYPEFACES) {
            if (TYPEFACES.containsKey(path)) {
                return TYPEFACES.get(path);
            }
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // Missing or unreadable font asset: remembered as none.
                typeface = null;
            }
            TYPEFACES.put(path, typeface);
            return typeface;
        }
    }

    private static final class FontFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;

        FontFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = create(name, context, attrs);
            if (view instanceof TextView) {
                Typeface typeface = typefaceFor(context, attrs);
                if (typeface != null) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        /** The view made as the inflater would, or null to leave the tag to the normal path. */
        private View create(String name, Context context, AttributeSet attrs) {
            String prefix = name.indexOf('.') < 0 ? "android.widget." : null;
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    return inflater.createView(context, name, prefix, attrs);
                }
                return construct(prefix == null ? name : prefix + name, context, attrs);
            } catch (ClassNotFoundException e) {
                return null;
            } catch (Exception e) {
                // Anything else (e.g. a view the factory cannot build): the normal path decides.
                return null;
            }
        }

        /** Before API 29 createView cannot be given the context, so the constructor is called here. */
        private static View construct(String className, Context context, AttributeSet attrs)
                throws Exception {
            Constructor<? extends View> constructor;
            synchronized (CONSTRUCTORS) {
                constructor = CONSTRUCTORS.get(className);
                if (constructor == null) {
                    Class<? extends View> cls = Class.forName(className, false, context.getClassLoader())
                            .asSubclass(View.class);
                    constructor = cls.getConstructor(Context.class, AttributeSet.class);
                    constructor.setAccessible(true);
                    CONSTRUCTORS.put(className, constructor);
                }
            }
            return constructor.newInstance(context, attrs);
        }
    }
}
