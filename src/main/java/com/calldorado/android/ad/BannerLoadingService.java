package com.calldorado.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import core.BannerHelper;
import core.BannerLoader;
import core.DebugLog;
import core.DimensionUtils;
import core.NetworkWaitTask;
import core.SdkCore;
import core.WaitCallback;

import com.calldorado.analytics.CalldoradoStatsReceiver;
import com.calldorado.ui.CallerIdActivity;

public class BannerLoadingService extends Service {

	private static final String TAG = BannerLoadingService.class.getSimpleName();

	public BannerHelper helper;

	public final class LocalBinder extends Binder {
		public final BannerLoadingService getService() {
			DebugLog.debug("BANNER_FLOW_TAG", " - preparing binder");
			return BannerLoadingService.this;
		}
	}

	private final LocalBinder binder = new LocalBinder();

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		DebugLog.debug(TAG, "Start id: " + startId);

		// START_STICKY restarts can deliver a null intent. Such intents, and ones without extras,
		// are ignored.
		if (intent != null && intent.getExtras() != null)	
		{

			// Banners are preloaded here only when ads are enabled and post loading is off.
			// Otherwise the caller id screen is started directly.
			if (SdkCore.getInstance (getApplicationContext ()).settings.adsEnabled   && !SdkCore.getInstance (getApplicationContext ()).settings.postLoading ) {

				if (DimensionUtils.isNetworkConnected (this)) {

					new BannerLoader (getApplicationContext (), intent);
					CalldoradoStatsReceiver.sendNetworkStats (this, true, true, BannerLoadingService.class.getSimpleName () + " Util.isNetworkConnected(this)" , System.currentTimeMillis());

				} else {

					// Without a connection, the wait task runs first. The loader starts whatever
					// the result. A false result sets the noNetwork flag, which Targeting reports
					// as "nonetwork".
					NetworkWaitTask task = new NetworkWaitTask (this, new WaitCallback () {
						@Override
						public final void onResult (boolean result) {

							new BannerLoader (getApplicationContext (), intent);

							if (result == false) {

								SdkCore.getInstance (getApplicationContext ()).settings.setNoNetwork (true);
								CalldoradoStatsReceiver.sendNetworkStats(BannerLoadingService.this, false, true, BannerLoadingService.class.getSimpleName() + "waittask without result", System.currentTimeMillis());
							} else {

								CalldoradoStatsReceiver.sendNetworkStats(BannerLoadingService.this, true, true, BannerLoadingService.class.getSimpleName() + "waittask with result", System.currentTimeMillis());
							}
						}
					});
					task.execute ();
				}
			}
			else 
			{
				DebugLog.debug(TAG, "Banner loading is post ui or user is premium");
				startCallerIdActivity(intent, "onStartCommand");
			}
		}


		return Service.START_STICKY;
	}


	/**
	 * Starts the calleridactivity and adds relevant extras
	 * @param intent
	 */
	public final void startCallerIdActivity(final Intent intent, String fromWhere)
	{

		DebugLog.debug(TAG, "fromWhere: " + fromWhere);

		Intent i = new Intent(this, CallerIdActivity.class);
		Bundle extra = intent.getExtras();

		int where2go = extra.getInt("where2go");

		boolean isBusiness = extra.getBoolean("isBusiness");

		DebugLog.debug(TAG, "IsBusiness value: " + isBusiness);

		boolean isIncoming = false;
		// Only where2go 2 counts as incoming. A missing key reads as 0.
		if(where2go==2){
			isIncoming = true;
		}
		extra.putBoolean("isIncoming", isIncoming);

		String zoneE = BannerLoader.getZone(intent);
		extra.putString("zone", zoneE);
		extra.putInt("screen_type", BannerLoader.getScreenType(intent));

		if (SdkCore.getInstance(getApplicationContext()).settings.postLoading)
		{
			extra.putBoolean("postLoading",true);
		}else{
			extra.putBoolean("postLoading",false);
		}

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_FROM_BACKGROUND);


		i.putExtras(extra);

		// The activity is started only while callState is 0. Otherwise it is skipped.
		if(SdkCore.getInstance(getApplicationContext()).getCallData().callState==0)
		{
			try {
				DebugLog.debug(TAG, "Starting calleridactivity");
				startActivity(i);
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		else
		{
			DebugLog.debug(TAG, "Skipping start of activity");
		}
	}



	/**
	 * Returns a binder that gives access to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.debug("BANNER_FLOW_TAG", " - onBind");
		// The binder hands out this service instance, so only clients in the same process can use
		// it.
		return binder;
	}
}
