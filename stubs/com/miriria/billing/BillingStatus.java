// Stand-in for the in-app billing library, which no registry serves: see BillingHelper.
package com.miriria.billing;

import android.content.Context;

public final class BillingStatus {
    private BillingStatus() {
    }

    public static boolean isPurchased(Context context) {
        return BillingHelper.isPurchased(context);
    }
}
