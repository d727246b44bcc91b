/*
 * Receives a remote response as JSON and stores its countryCode field into the manager, holding
 * the manager's lock while it does so. When the manager has maps besides ROW and none of them
 * matches the code, it falls back to ROW. A null response leaves the previous code untouched. A
 * malformed body or a missing field raises JSONException, which is only printed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class CountryCodeCallback implements RemoteFetcher.FetchCallback {


    final RegionalProductManager manager;

    CountryCodeCallback(RegionalProductManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(String response) {
        try {
            // The same lock guards both the code write and the mapped check, so the two steps run
            // as one unit.
            synchronized (manager.lock) {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The code is assigned before the check because isCountryMapped compares
                    // against manager.countryCode itself.
                    manager.countryCode = jsonObject.getString("countryCode");
                    // A size above 1 means at least one map exists beside the ROW entry the
                    // manager's constructor adds. With only ROW present, the raw code is kept and
                    // the scans simply find no matching map.
                    if (manager.countryMaps.size() > 1) {
                        if (!manager.isCountryMapped()) {
                            manager.countryCode = "ROW";
                        }
                    }
                    Log.w(RegionalProductManager.logTag, "onResponse: " + manager.countryCode + ", " + manager.countryMaps.size());
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
