/*
 * Opens an archive from a path, either directly or by decrypting it first, and serves its entries
 * by path as strings or streams. With a non-empty password, loadEncrypted finds a trailing marker
 * and reads a decimal offset after it. It then decrypts the bytes between that offset and the
 * marker with a PBKDF2-derived AES key and opens the result. Until open fills entries and archive,
 * lookups give null or an empty string, and getEntrySize throws.
 */
package com.taldatra.util;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class EncryptedFileReader {

    private net.a.a.a.d archive = null;
    private List entries;
    private String header = "OPCPLT_V001";
    private String ivHex = "68756D68616E68696E64757374616E69";
    static String saltHex = "68756D68616E68696E64757374616E69";
    static String key_algorithm = "PBKDF2WithHmacSHA1";

    private boolean checkHeader(RandomAccessFile randomAccessFile)
        throws IOException {
        // Reads exactly as many bytes as the marker from the current position, and the match
        // ignores case.
        byte[] byteText = new byte[this.header.getBytes().length];
        randomAccessFile.readFully(byteText, 0, byteText.length);
        return (new String(byteText).equalsIgnoreCase(this.header));
    }

    private void loadEncrypted(String path, String password) {
        RandomAccessFile randomAccessFile = null;
        try {
            Key key = deriveKey(password);
            randomAccessFile = new RandomAccessFile(
                    path, "r");
            long lIndex = randomAccessFile.length()
                    - header.getBytes().length;
            // Scans backwards one byte at a time, starting from the last marker-sized window. If
            // no marker exists, seek eventually gets a negative offset and throws IOException,
            // which the outer catch prints.
            while (true) {
                randomAccessFile.seek(lIndex--);
                if (checkHeader(randomAccessFile)) {
                    break;
                }
            }

            // lIndex now points one byte before the header; the data offset follows the header
            long sizeIndex = lIndex + header.getBytes().length + 1;
            // Everything from after the marker to the end of the file is parsed as a decimal
            // offset; non-digit bytes throw NumberFormatException, which is caught below.
            byte[] lastByteLoc = new byte[(int) (randomAccessFile.length() - sizeIndex)];
            randomAccessFile.seek(sizeIndex);
            randomAccessFile.readFully(lastByteLoc);
            long loc = Long.parseLong(new String(lastByteLoc));

            // The payload runs from loc to the byte before the marker. In a 113-byte file with the
            // 11-byte marker at 100 and trailer 40, lIndex is 99, so 60 bytes are read.
            byte[] dataByte = new byte[(int) (lIndex - loc) + 1];
            randomAccessFile.seek(loc);
            randomAccessFile.readFully(dataByte);
            randomAccessFile.close();

            byte[] ret = null;
            // Fall back to plain AES with the raw password if CBC decryption fails
            try {
                Cipher wCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                wCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(
                        hexToBytes(ivHex)));
                ret = wCipher.doFinal(dataByte);
            } catch (Exception e) {
                e.printStackTrace();
                Cipher wCipher = Cipher.getInstance("AES");
                // The raw password bytes become the key here, so Cipher.init throws
                // InvalidKeyException unless they are 16, 24 or 32 bytes long; that exception
                // escapes to the outer catch.
                wCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        password.getBytes(), "AES"));
                ret = wCipher.doFinal(dataByte);
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(ret);
            net.a.a.a.b newuinput = new net.a.a.a.b(inputStream);
            newuinput.a((long) ret.length);
            // Open (isOpen) only once the entries are read: a wrong key can decrypt, through the
            // fallback, to bytes that are no archive.
            net.a.a.a.d opened = new net.a.a.a.d(newuinput, new File(path));
            this.entries = opened.a();
            archive = opened;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static byte[] hexToBytes(String hex) {
        try {
            // Throws IllegalStateException for odd-length or non-hex input; the only callers here
            // pass the fixed constants.
            return Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Key deriveKey(String password)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory
                .getInstance(key_algorithm);
        // PBKDF2 with the fixed salt, 1000 iterations and a 128-bit length. The output bytes are
        // rewrapped as an AES key so that Cipher accepts them.
        SecretKey tmp = factory.generateSecret(new PBEKeySpec(
                password.toCharArray(), hexToBytes(saltHex), 1000, 128));
        SecretKey key = new SecretKeySpec(tmp.getEncoded(), "AES");
        return key;
    }

    public Boolean isOpen() {
        return archive != null;
    }

    public String readEntryAsString(String path) {
        StringBuffer out = new StringBuffer();
        try {
            net.a.a.e.f e = findEntry(path);
            InputStream input = archive.a(e);
            int size = (int) e.e();

            InputStreamReader inputStreamReader = new InputStreamReader(
                    input, "UTF-8");

            // A buffer of at least one char avoids a negative array size, and keeps read from
            // returning 0 forever, when e() gives zero or less.
            char[] chars = new char[Math.max(size, 1)];
            int status;

            while (-1 != (status = inputStreamReader.read(chars))) {
                out.append(chars, 0, status);
            }
            input.close();
        } catch (Exception e) {
            // Any failure, including a missing entry, is printed, and whatever was read so far is
            // returned, possibly the empty string.
            e.printStackTrace();
        }

        return out.toString();
    }

    public void open(String path, String password) {
        if (!password.equals("")) {
            loadEncrypted(path, password);
        } else {
            try {
                // Clearing first means that if the constructor below throws, isOpen reports false
                // instead of keeping a previous archive.
                if (archive != null) {
                    archive = null;
                }
                archive = new net.a.a.a.d(path);
                this.entries = archive.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public InputStream openEntry(String internalPath) {
        net.a.a.d.f file = null;
        // Only one pass is made, so a///b becomes a//b.
        if (internalPath.contains("//"))
            internalPath = internalPath.replace("//", "/");
        try {
            net.a.a.e.f entryFile = findEntry(internalPath);
            if (this.archive != null) {
                file = this.archive.a(entryFile);
            }
        } catch (net.a.a.c.a_2 e) {
            e.printStackTrace();
        }
        return file;
    }

    public void close() {
        if (archive != null) {
            try {
                // Only the reference is dropped. Entries stays filled, so findEntry still resolves
                // names after close.
                archive = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public net.a.a.e.f findEntry(String file) {
        net.a.a.e.f entry = null;
        try {
            // Percent-escapes are decoded first, so my%20page.html matches an entry named my
            // page.html. The first entry whose j() equals the name wins; otherwise the result is
            // null.
            file = Uri.decode(file);
            for (int i = 0; i < this.entries.size(); i++) {
                net.a.a.e.f candidate = (net.a.a.e.f) this.entries.get(i);
                if ((candidate.j()).equals(file)) {
                    entry = candidate;
                    Log.d("reader", "filematch:" + file);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    public int getEntrySize(String file) {
        net.a.a.e.f entry = findEntry(file);
        // The path must resolve, because a null from findEntry throws NullPointerException here.
        return (int) entry.e();
    }
}
