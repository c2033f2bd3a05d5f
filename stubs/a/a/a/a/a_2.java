// Stand-in for the obfuscated Calligraphy default-font config (OpenPageApplication calls
// a(fontPath, attrId) once at start-up); written from its callers. It keeps the default font's
// asset path and the attribute id with which a layout may name another font for one view; the
// context wrapper a.a.a.a.b applies them to inflated TextViews.
package a.a.a.a;

public class a_2 {

    private static volatile String fontPath;
    private static volatile int attrId;

    /** Sets the default font (a path under assets/) and the per-view font attribute. */
    public static void a(String defaultFontPath, int fontPathAttrId) {
        fontPath = defaultFontPath;
        attrId = fontPathAttrId;
    }

    static String fontPath() {
        return fontPath;
    }

    static int attrId() {
        return attrId;
    }
}
