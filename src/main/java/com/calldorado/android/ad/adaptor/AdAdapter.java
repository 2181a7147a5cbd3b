/*
 * Base for ad network adapters: a subclass builds its provider's view, loads into it on requestAd,
 * returns it from getAdView and releases it in destroy, with click tracking inherited from
 * AdClickHandler.
 */
package com.calldorado.android.ad.adaptor;

import android.view.ViewGroup;

import core.AdClickHandler;

import com.calldorado.android.Banners;

public abstract class AdAdapter extends AdClickHandler {

     /**
      * Set by subclass callbacks on a load or on the first failure.
      */
     protected boolean loaded = false;
     protected Banners banners;
     protected boolean isIncoming;
     protected boolean isBusiness;
     protected boolean isInContacts;
     protected boolean missedCall;

     /**
      * Requests ad from the ad provider.
      */
     public abstract void requestAd();
     public abstract ViewGroup getAdView();
     public abstract void destroy();

     public void setCallInfo(boolean isIncoming, boolean isBusiness, boolean isInContacts, boolean missedCall) {
          this.isIncoming = isIncoming;
          this.isBusiness = isBusiness;
          this.isInContacts = isInContacts;
          this.missedCall = missedCall;
     }
}
