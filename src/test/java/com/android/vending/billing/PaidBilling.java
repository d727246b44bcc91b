package com.android.vending.billing;

/**
 * Test code only: switches the billing stand-in to paid (purchases complete) and records purchases.
 */
public final class PaidBilling {
    private PaidBilling() {
    }

    /** Test code only: lets purchases complete (true) or answers unpaid again (false, drops all purchases). */
    public static void setPaid(boolean isPaid) {
        InAppBillingService.paid = isPaid;
        if (!isPaid) {
            InAppBillingService.owned.clear();
        }
    }

    /** Test code only: records a completed purchase. Refused while the stand-in answers unpaid. */
    public static void addPurchase(String type, String sku) {
        if (!InAppBillingService.paid) {
            throw new IllegalStateException("billing stand-in answers unpaid");
        }
        InAppBillingService.record(type, sku, "test", System.currentTimeMillis());
    }
}
