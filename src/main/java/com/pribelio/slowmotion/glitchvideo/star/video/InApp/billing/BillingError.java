package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

/**
 * A billing response code with its message. Codes 0 to 8 are the Play service's own; the store
 * helper's codes are negative (for example -1005 when the user cancelled the purchase).
 */
public class BillingError {
    private final int responseCode;
    private final String message;

    public BillingError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message + " (response: " + responseCode + ")";
    }
}
