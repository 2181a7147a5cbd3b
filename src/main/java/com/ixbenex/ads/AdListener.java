/*
 * Callbacks for one ad load: success, or failure with an error code.
 */
package com.ixbenex.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);
}
