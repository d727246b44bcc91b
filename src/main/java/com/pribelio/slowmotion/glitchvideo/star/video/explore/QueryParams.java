/*
 * Splits a URI-style string's query part into a name-to-value map, skipping any entry whose name
 * or value comes back null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.net.Uri;

import java.util.HashMap;

public class QueryParams {

    public static HashMap<String, String> parse(String queryString) {
        Uri uri = Uri.parse(queryString);
        HashMap<String, String> hashMap = new HashMap<>();

        for (String key : uri.getQueryParameterNames()) {

            if (key == null) {
                continue;
            }

            // getQueryParameter returns the first occurrence, so for "x?a=1&a=2" the map holds
            // a=1.
            String value = uri.getQueryParameter(key);

            if (value == null) {
                continue;
            }

            hashMap.put(key, value);
        }

        return hashMap;
    }
}
