/*
 * Google Mobile Ads adapter that loads a publisher banner for the AdView's current ad source. The
 * constructor creates the PublisherAdView, sets the unit id and sizes, and installs a listener.
 * requestAd then builds a request whose network extras carry the age and keyword pairs from AdView
 * targeting. On load the adapter marks itself loaded and asks AdView to refresh; on the first
 * failure it asks AdView to move to the next source. The lock guards publisherAdView across
 * construction, request, lookup and destroy.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import core.Logger;
import core.SdkCore;

import com.calldorado.android.ad.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DfpAdapter extends AdAdapter {
    private final String adapterName = "CIA Publisher Adapter";
    private AdView adView;
    private Activity activity;
    private PublisherAdView publisherAdView;
    /**
     * Guards every access to publisherAdView, so creation, loading, lookup and destroy cannot
     * interleave across threads.
     */
    private final Object lock = new Object();
    /**
     * Taken in the constructor rather than in requestAd, so the logged durations include the time
     * from setup until the request.
     */
    private long requestStartTime;
    private long adLoadedTime = 0;

    public DfpAdapter(final AdView adView) {
        this.adView = adView;

        requestStartTime = System.currentTimeMillis();

        activity = adView.getActivity();

        SdkCore.getInstance(activity.getApplicationContext());

        String adUnitId = adView.getCurrent().adUnitId;

        Logger.log(adapterName, "adUnitId = " + adUnitId);
        if (activity != null) {
            synchronized (lock) {
                publisherAdView = new PublisherAdView(activity);
                publisherAdView.setAdUnitId(adUnitId);

                // Only the exact string BANNER takes the single standard size; any other value is
                // parsed as a comma-separated list.
                if (adView.getCurrent().adSize.equals("BANNER")) {
                    publisherAdView.setAdSizes(AdSize.BANNER);
                } else {
                    configureAdSizes();
                }

                publisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.log(adapterName, "onReceiveAd  " + Thread.currentThread());
                        adLoadedTime = System.currentTimeMillis();
                        adView.printTime("Succes - DFP", adLoadedTime - requestStartTime);
                        loaded = true;
                        adView.refreshAdView();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adLoadedTime = System.currentTimeMillis();
                        adView.printTime("Failed - DFP", adLoadedTime - requestStartTime);
                        // AdView advances only while nothing has loaded or failed yet; setting
                        // loaded first keeps a repeat failure from advancing it twice.
                        if (!loaded) {
                            loaded = true;
                            adView.next();
                        }
                        Logger.log(adapterName, "onFailedToReceiveAd  " + Thread.currentThread());
                        Logger.log(adapterName, "onFailedToReceiveAd errorCode = " + Integer.toString(errorCode));
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Logger.log(adapterName, "onLeaveApplication  " + Thread.currentThread());
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.log(adapterName, "onPresentScreen  " + Thread.currentThread());
                        // Opening the ad counts as a click: it is tracked first and then passed to
                        // the inherited click handler.
                        trackClick(adView.getContext(), "DFP", "???");
                        DfpAdapter.this.handleClick(adView.getContext());
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.log(adapterName, "onDismissScreen  " + Thread.currentThread());
                    }
                });
            }
        }
    }

    /**
     * Turns the comma-separated adSize string into AdSize values, one per entry and in order.
     * Named entries map to medium rectangle or smart banner, and unknown names fall back to
     * banner. Entries with a colon are width:height in dp, so "MEDIUM_RECTANGLE,320:100" gives
     * [MEDIUM_RECTANGLE, 320x100]. A non-numeric part throws NumberFormatException, and a missing
     * height throws ArrayIndexOutOfBoundsException, out of the constructor.
     */
    private void configureAdSizes() {
        SdkCore.getInstance(activity.getApplicationContext());
        String amms = adView.getCurrent().adSize;

        String[] ammArray = amms.split(",");
        AdSize adSizes[] = new AdSize[ammArray.length];
        int i = 0;
        for (String size : ammArray) {
            Logger.log(adapterName, size);
            AdSize adSize;
            if (!size.contains(":")) {
                if (size.equals("MEDIUM_RECTANGLE")) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                } else if (size.equals("SMART_BANNER")) {
                    adSize = AdSize.SMART_BANNER;
                } else {
                    adSize = AdSize.BANNER;
                }
            } else {
                String[] sizes = size.split(":");
                int width = Integer.parseInt(sizes[0]);
                int height = Integer.parseInt(sizes[1]);
                adSize = new AdSize(width, height);
            }

            adSizes[i] = adSize;

            i++;
        }
        publisherAdView.setAdSizes(adSizes);
    }


    @Override
    public void requestAd() {
        Logger.log(adapterName, "requestAd  " + Thread.currentThread());
        synchronized (lock) {
            // Extras are rebuilt on each request, so they reflect the targeting held by AdView at
            // that moment.
            AdMobExtras adMobExtras = new AdMobExtras(buildExtras());
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            SdkCore.getInstance(adView.getActivity().getApplicationContext());
            builder.addNetworkExtras(adMobExtras);

            PublisherAdRequest request = builder.build();
            publisherAdView.loadAd(request);
        }
    }

    @Override
    public ViewGroup getAdView() {
        Logger.log(adapterName, "getAdView  " + Thread.currentThread());
        synchronized (lock) {
            return publisherAdView;
        }
    }

    @Override
    public void destroy() {
        synchronized (lock) {

            publisherAdView.destroy();
        }
    }


    /**
     * Collects the request extras: the user's age when it is present and non-empty, then each
     * targeting pair. It also copies the SDK's banners into the inherited field as a side step.
     */
    private Bundle buildExtras() {
        SdkCore d_Application = SdkCore.getInstance(adView.getActivity().getApplicationContext());

        banners = d_Application.banners;

        Bundle bundle = new Bundle();

        if (adView.getTargeting() != null && adView.getTargeting().getUserTargeting() != null) {
            Logger.log(adapterName, " sdkApplication.getTargeting() " + adView.getTargeting());
            Logger.log(adapterName, " sdkApplication.getTargeting().getUserTargeting() " + adView.getTargeting().getUserTargeting());
            String age = adView.getTargeting().getUserTargeting().age;

            if (age != null && !age.isEmpty()) {
                bundle.putString("age", age);
            }
        }
        Hashtable<String, String> keywordsToSend = getTargetingParams();

        Enumeration<String> e = keywordsToSend.keys();

        while(e.hasMoreElements())
        {
            String key = e.nextElement();
            try {
                // Only the value is URL-encoded; the key goes in as is. For example, the pair city
                // and "New York" is stored as city = "New+York".
                String encodedKey = URLEncoder.encode(keywordsToSend.get(key), "UTF-8");
                bundle.putString(key, encodedKey);
                Logger.log(adapterName, key + "=" + encodedKey);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * Reads the flat targeting list as alternating key and value entries, so
     * ["gender","m","city","X"] gives {gender=m, city=X}. A repeated key keeps its last value.
     * With an odd count, the second next() throws on the last key; the exception is printed and
     * the loop ends because the iterator is exhausted. A null key or value makes Hashtable.put
     * throw, and that pair is skipped the same way.
     */
    private Hashtable<String, String> getTargetingParams() {

        Hashtable<String, String> table = new Hashtable<>();

        List<String> keywords = adView.getTargeting().getParams();

        if (keywords != null) {
            Iterator<String> it = keywords.iterator();

            // Keywords come as key/value pairs
            while (it.hasNext()) {
                try {
                    table.put(it.next(), it.next());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return table;
    }
}
