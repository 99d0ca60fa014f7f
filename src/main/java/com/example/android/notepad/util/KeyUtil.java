/*
 * Turns three kinds of resource into byte arrays. String and xml resources hold hex text that
 * hexToBytes converts, while assets are copied byte for byte. Each returns null when reading or
 * the hex format fails, and read errors are logged.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.example.android.notepad.logUtil.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the root key components that RootKey combines: hex text in a string resource, hex text
 * in an xml resource, raw bytes in an asset. Null when a component can't be read.
 */
public final class KeyUtil {
    private static final String TAG = "KeyUtil";

    private KeyUtil() {
    }

    public static byte[] getComponentFromString(Context context, int resId) {
        return hexToBytes(context.getString(resId));
    }

    /**
     * The component is the first text node of the xml resource.
     */
    public static byte[] getComponentFromXml(Context context, int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Whitespace-only text, such as indentation between tags, is skipped. The text is
                // passed on untrimmed, since hexToBytes trims it.
                if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                    return hexToBytes(parser.getText());
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getComponentFromXml failed: " + e.getMessage());
        } finally {
            // The parser is closed on every path, including the early return of a found component.
            parser.close();
        }
        return null;
    }

    public static byte[] getComponentFromAssets(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole asset in 64-byte reads; its bytes are returned as they are, with no
            // hex decoding.
            byte[] buffer = new byte[64];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "getComponentFromAssets failed: " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Trimming stops spaces or line breaks around the resource text from making the length
        // odd.
        String s = hex.trim();
        // Each byte needs two hex digits, so an odd length can't be split into bytes.
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper and lower case and returns -1 for anything else:
            // "0aFf" gives 0x0a and 0xff, while "0g" gives null.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // The high digit fills the top four bits; the cast keeps the low eight bits, so 0xff
            // is stored as -1.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
