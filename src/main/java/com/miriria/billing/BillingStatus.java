package com.miriria.billing;

import android.content.Context;

public final class BillingStatus {
    private BillingStatus() {
    }

    public static boolean isPurchased(Context context) {
        return BillingHelper.isPurchased(context);
    }
}
