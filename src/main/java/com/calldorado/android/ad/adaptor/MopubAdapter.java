/*
 * Shows one MoPub banner for the surrounding AdView. The constructor creates the banner with the
 * current unit id and a listener, and requestAd starts a load. On success the load time is printed
 * and the AdView refreshes; on failure the AdView moves on with next(), but only if no outcome has
 * been reported yet. A click is tracked and then handled. destroy releases the banner, and every
 * use of it is guarded by one lock.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.view.ViewGroup;

import core.ClientConfig;

import com.calldorado.android.ad.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubAdapter extends AdAdapter {

	private final String publisherName = "CIA Publisher Adapter";

	private AdView adView;
	private Activity activity;

	// Calculating loading time
	private long loadStartTime;
	private long loadEndTime = 0;

	private MoPubView bannerView;

	private final Object lock = new Object();

	public MopubAdapter(final AdView adView) {

		this.adView = adView;
		activity = this.adView.getActivity();
		// The start time is taken here and not in requestAd, so the printed times also include any
		// delay between building the adapter and requesting the ad.
		loadStartTime = System.currentTimeMillis();
		banners = ClientConfig.getInstance(activity.getApplicationContext()).banners;

		synchronized (lock) {

			bannerView = new MoPubView(activity);
			bannerView.setAdUnitId(adView.getCurrent().adUnitId);
			// With auto refresh off, a new banner load happens only through requestAd.
			bannerView.setAutorefreshEnabled(false);
			bannerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {

				@Override
				public void onBannerLoaded(MoPubView banner) {
					loadEndTime = System.currentTimeMillis();
					adView.printTime("Succes - Mopub", (loadEndTime - loadStartTime));
					// Setting loaded on success stops a later failure callback from sending the
					// AdView on to its next ad.
					loaded = true;
					adView.refreshAdView();
				}

				@Override
				public void onBannerFailed(MoPubView banner,
						MoPubErrorCode errorCode) {
					loadEndTime = System.currentTimeMillis();
					adView.printTime("Failed - Mopub", (loadEndTime - loadStartTime));

					// At most one failure is passed on, and none after a success.
					if (!loaded) {
						loaded = true;
						adView.next();
					}
				}

				@Override
				public void onBannerClicked(MoPubView banner) {
					// The click is recorded first and then handled, both with the AdView's
					// context.
					trackClick(adView.getContext(), "Mopub", "???");
					handleClick(adView.getContext());
				}

				@Override
				public void onBannerExpanded(MoPubView banner) {
				}

				@Override
				public void onBannerCollapsed(MoPubView banner) {
				}
			});

		}
	}

	@Override
	public void requestAd() {

		synchronized (lock) {
			bannerView.loadAd();
		}
	}

	@Override
	public void destroy() {

		synchronized (lock) {
			// The destroyed banner stays in the field, so this adapter should not request or show
			// ads after destroy.
			bannerView.destroy();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public ViewGroup getAdView() {
		synchronized (lock) {
			return bannerView;
		}
	}

}
