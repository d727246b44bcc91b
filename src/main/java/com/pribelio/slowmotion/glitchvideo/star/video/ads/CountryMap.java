/*
 * Holds one region's settings: its country code, the product ids available there, the saved-video
 * interval at which a reward comes due, and a region flag. The package constructor turns the
 * numeric flag into a boolean that is true only for the value 1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import java.util.List;

public class CountryMap {
    public String countryCode;
    public List<String> productIds;
    public long saveInterval;
    public boolean flagged;


    public CountryMap() {
        //Nothing to do here
    }

    CountryMap(String countryCode, List<String> productIds, long saveInterval, long flagged) {
        this.countryCode = countryCode;
        this.productIds = productIds;
        this.saveInterval = saveInterval;
        this.flagged = flagged == 1;
    }

    @Override
    public String toString() {
        return "CountryMap " + countryCode + "" + saveInterval + "" + flagged + ", [" + productIds + "]}";
    }
}
