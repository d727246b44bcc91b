// Stand-in for the maker's key decoder (com.globaldelight.multimedia.utils.KeyDecoder).
package com.globaldelight.multimedia.utils;

/**
 * Stand-in: hidden keys stay hidden; nothing is decoded and no key is given out.
 */
public class KeyDecoder {
    private static KeyDecoder instance;

    public static KeyDecoder getInstance() {
        if (instance == null) {
            instance = new KeyDecoder();
        }
        return instance;
    }

    public String decode(String encoded) {
        return "";
    }
}
