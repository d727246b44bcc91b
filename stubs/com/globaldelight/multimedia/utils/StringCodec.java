// Stand-in for the maker's string codec (com.globaldelight.multimedia.utils.StringCodec), which
// the in-app messenger uses to keep stored offer entries unreadable in the preferences file.
package com.globaldelight.multimedia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in: encode turns a string into Base64 of its UTF-8 bytes; decode reads back only what
 * encode wrote (null or "" for a missing or unreadable value). It decodes no string of the code.
 */
public class StringCodec {
    private static StringCodec instance;

    public static synchronized StringCodec getInstance() {
        if (instance == null) {
            instance = new StringCodec();
        }
        return instance;
    }

    public String encode(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return encoded;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
