/*
 * Wraps a BillingError in a checked exception. Every constructor ends in the (error, cause) one,
 * so the message always comes from the error and getError returns that error.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

public class StoreException extends Exception {
    BillingError error;

    public StoreException(BillingError error) {
        this(error, null);
    }

    public StoreException(int responseCode, String message) {
        this(new BillingError(responseCode, message));
    }

    public StoreException(BillingError error, Exception cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public StoreException(int responseCode, String message, Exception cause) {
        this(new BillingError(responseCode, message), cause);
    }

    public BillingError getError() {
        return this.error;
    }
}
