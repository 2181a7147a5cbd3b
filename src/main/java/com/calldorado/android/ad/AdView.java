package com.calldorado.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.DebugLog;
import core.SdkCore;

import com.calldorado.analytics.CalldoradoStatsReceiver;
import com.calldorado.android.Banners;
import com.calldorado.android.Targeting;
import com.calldorado.android.ad.adaptor.AdAdapter;
import com.calldorado.android.ad.adaptor.DfpAdapter;
import com.calldorado.android.ad.adaptor.FacebookNativeAdapter;
import com.calldorado.android.ad.adaptor.InMobiNativeAdapter;
import com.calldorado.android.ad.adaptor.MopubAdapter;
import com.calldorado.android.ad.adaptor.PubnativeAdapter;
import com.calldorado.android.ad.adaptor.SmaatoAdapter;
import com.calldorado.data.BannerProfile;

import java.util.ArrayList;

/**
 * Tries the zone's banner profiles one at a time, in order. On failure it moves to the next
 * profile, and reports no fill once all are used.
 */
public class AdView extends FrameLayout
{
	private String TAG = AdView.class.getSimpleName();

	private long timestamp;

	private int index = 0;

	private static final int MAKE_VISIBLE = 0;
	private static final int ANIMATION_COMPLETE = 2;			
	
	private boolean isSearch;
	protected boolean isIncoming;
	protected boolean isBusiness;
	protected boolean isInContacts;
	protected boolean missedCall;
	private String zone;
	
	
	private Activity activity;
	
	private ArrayList<BannerProfile> bannerProfiles = null;
	private AdAdapter mCurrentAdAdapter;
	public ViewGroup adcontainer;
	
	private Banners banners;
	private Targeting targeting;
	
	private BannerProfile current;

	
	
	protected boolean completedLoading = false;
	
	/**
	 * A Handler built with no arguments uses the looper of the creating thread. All posted steps
	 * run there one after another.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_VISIBLE:
				setVisibility(VISIBLE);
				break;
			default:
				break;
			}
		}
	};


	
	public AdView(Activity activity, long timestamp, String zone, boolean isSearch, boolean isIncoming, boolean isBusiness, boolean isInContacts, boolean missedCall) {
		super(activity);
		this.timestamp = timestamp;
		this.activity = activity;

		this.isIncoming = isIncoming;
		this.isBusiness = isBusiness;
		this.isInContacts = isInContacts;
		this.missedCall = missedCall;
		this.isSearch = isSearch;
		
		DebugLog.debug(TAG, "constructor");
		SdkCore factory = SdkCore.getInstance(getContext().getApplicationContext());
		banners = factory.banners;
		targeting = factory.targeting;

		this.zone = zone;

		bannerProfiles = banners.getBannerProfiles(banners.findZone(zone));
		
		load();
	}
	
	public BannerProfile getCurrent(){return current;}
	
	public Targeting getTargeting(){return targeting;}
	
	public Activity getActivity(){return activity;}
	
	private void load() {
		// Posted rather than called, so the adapter is created after the constructor returns.
		mHandler.post(mCreateAdAdapter);
	}

	private final Runnable mCreateAdAdapter = new Runnable() {
		@Override
		public void run() {
			createAdAdapterOnUiThread();
		}
	};
	public void destroy() {
		// Drops any queued load steps; otherwise does nothing without an adapter. Not-loaded stats
		// are sent only if refreshAdView never ran.
		mHandler.removeCallbacks(mCreateAdAdapter);
		mHandler.removeCallbacks(mNext);
		if (mCurrentAdAdapter != null) {					
			if(completedLoading == false)
			{
				CalldoradoStatsReceiver.sendAdNotLoadedStats(getActivity(), isIncoming, isBusiness, isInContacts, missedCall, System.currentTimeMillis());
			}

			mCurrentAdAdapter.destroy();
			if(adcontainer!=null){adcontainer.setVisibility(GONE);}		
			mCurrentAdAdapter = null;					
		}
	}

	public void printTime(String text, long time){
		DebugLog.debug("BANNERTIME", text+" : "+time+" milli" );
	}
	
	private void createAdAdapterOnUiThread() 
	{
		if (bannerProfiles == null || bannerProfiles.isEmpty())
		{
			next();
			DebugLog.debug("AdView", "BannerProfiles is null or empty");
		}
		else 
		{

			if (index < bannerProfiles.size()) 
			{
				current = bannerProfiles.get(index);
			} 
			else 
			{
				// If the index is past the end, the last profile is reused.
				current = (BannerProfile) this.bannerProfiles
						.get(-1 + this.bannerProfiles.size());
			}

			current.applyConfig(current);
			if(current.valid)
			{

				AdAdapter adAdapter = null;				
				String provider = current.sdkProvider;
				DebugLog.debug("BannerProvider", "Provider = " + provider);
				if (provider.equalsIgnoreCase("dfp")) {
					adAdapter = new DfpAdapter(this);
				}else if (provider.equalsIgnoreCase("facebook")){
					// Facebook is tried only on API 16 and up. InMobi native is skipped on API 17
					// and 18. An unknown or skipped provider leaves the adapter null, which moves
					// on to the next profile.
					if (Build.VERSION.SDK_INT >= 16) {
						adAdapter = new FacebookNativeAdapter(this);
					} else {
						DebugLog.debug("BannerProvider", "Skipped trying to load banner from Facebook as we know it will fail to load on older device. Trying to load other ad.");
					}
				}else if (provider.equalsIgnoreCase("pubnative")){
					adAdapter = new PubnativeAdapter(this);
				}else if (
						provider.equalsIgnoreCase("inmobinative") && 
						(Build.VERSION.SDK_INT < 17 || Build.VERSION.SDK_INT >= 19)
						) {
					adAdapter = new InMobiNativeAdapter(this);
				} else if (provider.equalsIgnoreCase("smaato")) {
					adAdapter = new SmaatoAdapter(this);
				} else if (provider.equalsIgnoreCase("mopub")){
					adAdapter = new MopubAdapter(this);
				}
				
				mCurrentAdAdapter = adAdapter;

				DebugLog.debug("AdView", "Current adapter valid - Provider: " + current.sdkProvider);		

				if (mCurrentAdAdapter != null) 
				{
					DebugLog.debug("AdView", "Current adapter NOT null");
					mCurrentAdAdapter.requestAd();
					mCurrentAdAdapter.setCallInfo(isIncoming, isBusiness, isInContacts, missedCall);
				} else 
				{
					DebugLog.debug("AdView", "Current adapter null");
					next();
				}
			}else{
				DebugLog.debug("AdView", "Next");
				next();
			}

		}

	}

	public void next() {
		mHandler.post(mNext);
	}

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			nextOnUIThread();
		}
	};

	public void nextOnUIThread() {
		// The index advances before the bounds check. When no profile is left, a no-fill broadcast
		// and unfilled stats are sent, and targeting is reset so the last name and number are
		// dropped.
		index++;
		if (this.bannerProfiles == null || !(index < this.bannerProfiles.size())) {
			
			final Intent intent = new Intent();
			intent.setAction("com.calldorado.fabrictest.nofill");
			activity.sendBroadcast(intent);

			CalldoradoStatsReceiver.sendAdFillStats(getActivity(), isSearch, isIncoming, isBusiness, isInContacts, missedCall, false, System.currentTimeMillis());
			if(targeting != null)
			{
				targeting.reset();
			}	
		} else {
			load();
		}
	}

	public void refreshAdView() {
		mHandler.post(mUpdateAdView);
	}

	private final Runnable mUpdateAdView = new Runnable() {
		@Override
		public void run() {
			refreshAdViewOnUiThread();
		}
	};

	private void refreshAdViewOnUiThread() {
		// Set before anything else, so destroy() no longer sends the not-loaded stats.
		completedLoading = true;
		DebugLog.debug(TAG, "done send stats - filled");
		CalldoradoStatsReceiver.sendAdFillStats(getActivity(), isSearch, isIncoming, isBusiness, isInContacts, missedCall, true, System.currentTimeMillis());
		try {
			if (mCurrentAdAdapter != null) {

				adcontainer = mCurrentAdAdapter.getAdView();

				if (adcontainer != null) {

					addView(adcontainer);
					setVisibility(VISIBLE);
				} else {
					setVisibility(GONE);
				}
			} else {
				removeAllViews();
				setVisibility(GONE);
			}
		} catch (Exception e) {
			DebugLog.error("exampleApp", "refreshAdViewOnUiThread Exception " + e.getMessage());
		}
	}

	/**
	 * Invoked when the current window acquires or loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		getParent();
	}

	/**
	 * Invoked when AdView is added to the window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Invoked when AdView is removed from the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void adImpressionCount(Activity activity) {
	}
}
