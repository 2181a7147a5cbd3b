/*
 * Runs the same Pubnative request and rendering as the adapter, but for the AdLoader contract:
 * results go to the AdLoadRequest callbacks instead of to AdView. The constructor takes the token,
 * size and extras from the request's profile and builds one PubnativeRequest; loadAd() starts it,
 * renders the first ad into a PubnativeAd and calls onAdLoaded(). An empty result or a failure
 * calls onAdFailed(), at most once through the loaded flag.
 */
package com.calldorado.android.ad.adaptor;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdLoadRequest;
import core.AdLoader;
import core.AppLog;

import java.util.List;
import java.util.Map;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubnativeLoader extends AdLoader {
	/**
	 * Kept from the constructor; loadAd() reports to the request passed to it, which shadows this
	 * field inside the listener.
	 */
	AdLoadRequest adRequest;
	private final String TAG = PubnativeLoader.class.getSimpleName();
	private PubnativeRequest request;


	private final String defaultAdUnitId = "YOUR_PUBNATIVE_APP_TOKEN";

	/**
	 * Falls back to defaultAdUnitId when the profile's id is null or empty.
	 */
	private String adUnitId = null;
	private PubnativeAdModel adModel;
	private RelativeLayout container;
	private PubnativeAd pubnativeAd;
	private String adSize;
	private final Object lock = new Object();

	public PubnativeLoader(AdLoadRequest adRequest) {
		this.adRequest = adRequest;
		adConfig = adRequest.adConfig;

		pubnativeAd = new PubnativeAd(adRequest.context);

		AppLog.debug(TAG, "Controller get adunit id = " +  adRequest.profile.adUnitId);
		if(!TextUtils.isEmpty(adRequest.profile.adUnitId))
		{
			adUnitId = adRequest.profile.adUnitId;
		}
		else
		{
			adUnitId = defaultAdUnitId;
		}
		AppLog.debug(TAG, "ADUnit id = " + adUnitId);
		adSize = adRequest.profile.adSize;
		AppLog.debug(TAG, "size = " + adSize);

		request = new PubnativeRequest();
		request.setParameter("apptoken", adUnitId);
		// Every extra except "adsize" becomes a request parameter; the map must be non-null.
		Map<String, String> adExtras = adRequest.profile.extras;
		for (String key : adExtras.keySet()) {
			if(!key.equals("adsize"))
				request.setParameter(key, adExtras.get(key));
		}
	}

	@Override
	public final void loadAd(final AdLoadRequest adRequest) {
		// Returns at once; the result arrives through the listener below.
		request.start(adRequest.context, new PubnativeRequest.Listener() {
			@Override
			public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
				AppLog.info(TAG, "onReceiveAd Finished" + Thread.currentThread());
				AppLog.debug(TAG, "onReceiveAd ads size = " +  (ads == null ? 0 : ads.size()));

				if(ads != null && !ads.isEmpty()){
					// Only the first ad of a non-empty list is rendered.
					adModel = ads.get(0);

					pubnativeAd.render(adModel, new OnPubnativeCallback() {
						@Override 
						public void onRendered() {
							AppLog.info(TAG, "Pubnative onRendererFinished");
							loaded = true;
							adRequest.onAdLoaded();
							container = pubnativeAd;

							// Tracking starts on the rendered view; the listener's methods are
							// empty, so tracking events are not passed on.
							adModel.startTracking(container, new PubnativeAdModel.Listener() {
								@Override
								public void onPubnativeAdModelImpression(PubnativeAdModel ad, View view) {
								}

								@Override
								public void onPubnativeAdModelClick(PubnativeAdModel ad, View view) {
								}

								@Override
								public void onPubnativeAdModelOpenOffer(PubnativeAdModel ad) {
								}
							});
						}
					});
				} else if (!loaded) {
					// Empty or null ad lists count as a failure, reported once.
					loaded = true;
					adRequest.onAdFailed();
				}
			}

			@Override
			public void onPubnativeRequestFailed(PubnativeRequest request, Exception error) {
				AppLog.info(TAG, "onFailedToReceiveAd exception = " + error.getMessage());

				if (!loaded) {
					loaded = true;
					adRequest.onAdFailed();
				}
			}
		});


	}

	@Override
	public final ViewGroup getAdView() {
		// Null until an ad has been rendered.
		return container;
	}
}
