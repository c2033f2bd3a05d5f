// Stand-in for the obfuscated zip library's ZipException (caught by EncryptedFileReader);
// written from its callers. Thrown by the stand-in ZipFile net.a.a.a.d.
package net.a.a.c;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
