/*
 * Shows a full-screen lock screen while the device charges, with a clock and date, the battery
 * level with charging-stage indicators or usage estimates, and a native ad card. onCreate binds
 * the views, starts the shimmer text and builds the menu popup. It then either shows a cached
 * static native ad or requests a content ad. onResume registers the time and battery receivers,
 * which redraw the clock and battery panels, and onPause unregisters them. A separate receiver,
 * registered in onCreate, finishes the activity on the unlock broadcast, and the
 * "lock_screen_launching" preference stays true from onCreate until onDestroy.
 */
package com.sydarex.emoji.keyboard.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.inputmethod.latin.kkuirearch.ChargingLockerSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.AdLoaderHolder;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.brinefen.keyboard.R;
import com.mopub.nativeads.MoPubNativeAdLoader;
import com.mopub.nativeads.StaticNativeAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds on BaseLockActivity, whose swipeBackLayout supplies the edge swipe configured at the end
 * of onCreate.
 */
public class LockScreenActivity extends BaseLockActivity {
	private static final String TAG = "LockScreenActivity";
    /**
     * Set true to log the swipe deltas, the static-ad path and every battery broadcast action.
     */
    private static final Boolean DEBUG_LOG = false;
	
	private PopupWindow switchPopup = null;
	private ViewGroup rootView;
	
	private ImageView popMenu;
	private TextView clockTime;
	private TextView dateText;
	private TextView batteryInfo;
	private ImageView batteryBg;
	private ImageView percentImage;
	private ImageView batteryBgUnlight;
	
	private LinearLayout batteryChargeMain;
	private LinearLayout batteryChargeMode;
	private LinearLayout batteryRemain;
	private TextView batteryRemainLabel;
	private TextView batteryRemainTime;
	private ImageView speedImage;
	private ImageView continuousImage;
	private ImageView trickleImage;
	private TextView speedText;
	private TextView continuousText;
	private TextView trickleText;
	private TextView remainCallingText;
	private TextView remainWifiText;
	private TextView remainMoveText;
	private TextView availableTimeText;
	
	/**
	 * These fields are overwritten on every ACTION_BATTERY_CHANGED broadcast; batteryLevel reads
	 * 100 until the first broadcast arrives.
	 */
	private boolean batteryReceived = false;
    private boolean charging = false;
    private int batteryLevel = 100;
    private int batteryScale;
    /**
     * Holds the raw EXTRA_PLUGGED value, which is passed to the charge-time estimate.
     */
    private int chargingSource;
	
	private Animation trickleAnimation;
	private Animation continuousAnimation;
	private Animation speedAnimation;
	private Animation blinkAnimation;
	
	/**
	 * Text colors for a stage that charging has reached (lit) and one it has not.
	 */
	private int chargingColor;
	private int noChargeColor;
	    
	private Context appContext;
	private ScrollView scrollView;
	LinearLayout nativeAdContainer;
	LinearLayout nativeAdTransparentContainer;
	NativeContentAdView contentAdView;

	/**
	 * Set when the user taps or swipes the static ad; onPause then finishes the activity so the
	 * ad's destination stays in front.
	 */
	private boolean adClicked;
	
	private ShimmerTextView shimmerTextView;
	private ShimmerAnimator shimmerAnimator;
	
	AppEventsLogger analyticsLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        rootView = (ViewGroup) findViewById(R.id.root);
        clockTime = (TextView) findViewById(R.id.clocktime);
        dateText = (TextView) findViewById(R.id.date);
        batteryInfo = (TextView) findViewById(R.id.batteryinfo);
        
        // Loads the light font from assets and applies it to the battery percentage text only.
        Typeface tf = Typeface.createFromAsset(this.getAssets(),
		        		"fonts/robotolight.ttf");
        batteryInfo.setTypeface(tf);
        
        shimmerTextView = (ShimmerTextView)findViewById(R.id.shimmer_tv);
        shimmerAnimator = new ShimmerAnimator();

        // Length in milliseconds of one shimmer sweep.
        shimmerAnimator.duration = 2000L;
        
        // Start shimmering now if the view is set up, otherwise once it is.
        ShimmerAnimator shimmer = shimmerAnimator;
        ShimmerTextView shimmerTarget = shimmerTextView;
        // Skips starting when the animator already exists and is running.
        if (!(shimmer.animator != null && shimmer.animator.isRunning())) {
            Runnable startShimmer = new ShimmerAnimator.StartRunnable(shimmer, shimmerTarget);
            if (!shimmerTarget.isSetUp()) {
                shimmerTarget.setAnimationSetupCallback(new ShimmerAnimator.SetupCallback(shimmer, startShimmer));
            } else {
                startShimmer.run();
            }
        }
     
        appContext = this.getApplicationContext();
        
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.popupwindow, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources res = appContext.getResources();
        // A non-null background drawable lets the popup close on outside touches together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(res.getColor(android.R.color.transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        TextView menu = (TextView) contentView.findViewById(R.id.switch_status) ;
        menu.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
				// commit writes synchronously, so the disabled flag is stored before finish;
				// onResume reads the same key and finishes when it is false.
				PreferenceManager.getDefaultSharedPreferences(LockScreenActivity.this)
				.edit()
				.putBoolean(LockScreenService.lockScreenEnableKey, false)
				.commit();
				switchPopup.dismiss();
				analyticsLogger.logEvent("DISABLE_CHARGING_LOCK");
				finish();
			}
		});
       
        switchPopup = popupWindow;
        
        // The menu icon opens the charging locker settings screen.
        popMenu = (ImageView)findViewById(R.id.popmenu);
        popMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LockScreenActivity.this,ChargingLockerSettingsActivity.class);
				startActivity(intent);
			}
		});
       
        appContext = getApplicationContext();
        chargingColor = getApplicationContext().getResources().getColor(R.color.battery_chargeing_tv);
        noChargeColor = getApplicationContext().getResources().getColor(R.color.battery_no_charge_tv);
        batteryBg = (ImageView) findViewById(R.id.battery_bg);
        batteryBgUnlight = (ImageView) findViewById(R.id.battery_bg_unlight);
        percentImage = (ImageView) findViewById(R.id.percent_img);
        batteryRemainTime = (TextView) findViewById(R.id.batterRemainTime);
        batteryRemainLabel = (TextView) findViewById(R.id.batterRemainTv);
        batteryChargeMain = (LinearLayout) findViewById(R.id.batteryChargeMain);
        batteryChargeMode = (LinearLayout) findViewById(R.id.batteryChargeMode);
        batteryRemain = (LinearLayout) findViewById(R.id.batteryRemain);
        speedImage = (ImageView) findViewById(R.id.speedImage);
        continuousImage = (ImageView) findViewById(R.id.continuousImage);
        trickleImage = (ImageView) findViewById(R.id.trickleImage);
        speedText = (TextView) findViewById(R.id.speedTv);
        continuousText = (TextView) findViewById(R.id.continuousTv);
        trickleText = (TextView) findViewById(R.id.trickleTv);
        remainCallingText = (TextView) findViewById(R.id.remainCallingT);
        remainWifiText = (TextView) findViewById(R.id.remainWifiT);
        remainMoveText = (TextView) findViewById(R.id.remianMoveT);
        
        availableTimeText = (TextView) findViewById(R.id.availableTime);
        // Each charging stage gets its own blink instance, so cancelling one stage leaves the
        // others running; blinkAnimation drives the battery background.
        speedAnimation = createBlinkAnimation();
        continuousAnimation = createBlinkAnimation();
        trickleAnimation = createBlinkAnimation();
        blinkAnimation = createBlinkAnimation();
        
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
      
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LockScreenService.unlockAction);
        // Registered here and unregistered in onDestroy, so the unlock broadcast closes the lock
        // screen even while it is paused.
        registerReceiver(finishReceiver, intentFilter);

        nativeAdContainer = (LinearLayout)findViewById(R.id.native_ad_container);
        nativeAdContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Forwards the tap to the transparent container that showNativeAdUI hands to
					// the ad loader, so the click is handled there.
					nativeAdTransparentContainer.performClick();
					adClicked = true;
			}
		});
        
        
       nativeAdContainer.setOnTouchListener(new SwipeTouchListener(nativeAdContainer, new SwipeTouchListener.SwipeDeltaCallback() {
			
			@Override
			public void onSwipe(float deltaX) {
				if(DEBUG_LOG){
					Log.d(TAG, "NativeAdContainer:deltaX--->" + deltaX);
				}
				// A positive horizontal delta counts as an ad click; whatever the direction, the
				// swipe hides both ad containers.
				if(deltaX>0){
					nativeAdTransparentContainer.performClick();
					adClicked = true;
				}
					nativeAdContainer.setVisibility(View.GONE);
					nativeAdTransparentContainer.setVisibility(View.GONE);
			}
		}));
       
       // Assigned after the listeners above, which read the field only when a tap or swipe arrives
       // after onCreate has returned.
       nativeAdTransparentContainer = (LinearLayout)findViewById(R.id.native_ad_transparent_container);
       
       analyticsLogger = AppEventsLogger.newLogger(this);
       analyticsLogger.logEvent("CHARGING_LOCK_LAUNCHED");
       
       // 8: track swipes from the bottom edge
       this.swipeBackLayout.setEdgeTrackingEnabled(8);
		// Edge size in pixels, taken from the slide-to-unlock dimension.
		int padding = (int)getResources().getDimension(R.dimen.lockscreen_slide_to_unlock_size);
		this.swipeBackLayout.setEdgeSize(padding);
		
		// Marks the lock screen as showing; onDestroy sets the flag back to false.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("lock_screen_launching", true).apply();
				
		// A static ad already cached in the shared holder is shown at once; otherwise a content ad
		// is requested from the Google Mobile Ads loader.
		StaticNativeAd staticNativeAd = AdLoaderHolder.adLoader.getStaticNativeAd();
		if(staticNativeAd!= null){

		      	showNativeAdUI(staticNativeAd);
				
		}else{

			 AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				        @Override
				        public void onContentAdLoaded(NativeContentAd ad) {
				            // Show the content ad.
				        	Log.d(TAG, "onContentAdLoaded");
				        	contentAdView = (NativeContentAdView)findViewById(R.id.admob_native_ad_container);
							TextView headlineView = (TextView)contentAdView.findViewById(R.id.ad_title);
							TextView callToActionView = (TextView)contentAdView.findViewById(R.id.call_to_action);
							ImageView adIcon = (ImageView)contentAdView.findViewById(R.id.ad_icon);
							ImageView adImage = (ImageView)contentAdView.findViewById(R.id.ad_image);
							// Each asset view is filled and registered with the ad view before
							// setNativeAd is called at the end.
							if(ad!= null){
								headlineView.setText(ad.getHeadline());
								contentAdView.setHeadlineView(headlineView);
								callToActionView.setText(ad.getCallToAction());
								contentAdView.setCallToActionView(callToActionView);
								try{
									
									NativeAd.Image logo = ad.getLogo();
									if(logo != null){
										Glide.with(LockScreenActivity.this).load(logo.getUri()).into(adIcon);
										contentAdView.setLogoView(adIcon);
									}
									
									 // Only the first non-null image is used; with an empty list
									 // uri stays null, nothing is loaded and the empty image view
									 // is still registered.
									 NativeAd.Image imageItem = null;
									 Uri uri = null;
									 for (NativeAd.Image item : ad.getImages()) {
										 if(item != null){
											 imageItem = item;
				                             uri = imageItem.getUri();
				                             break;
										 }
									 }
									 if(uri != null){
				                         Glide.with(LockScreenActivity.this).load(uri).into(adImage);
				                     }
				                     contentAdView.setImageView(adImage);
								}catch(Exception e){
									Log.d(TAG, e.getMessage());
								}
								
								
								contentAdView.setNativeAd(ad);	
								contentAdView.setVisibility(View.VISIBLE);
								// The content ad replaces the static-ad containers, so only one ad
								// card is visible.
								nativeAdContainer.setVisibility(View.GONE);
								nativeAdTransparentContainer.setVisibility(View.GONE);
								
								scrollToBottom();
								
								
							}  	
				        }
				    });
				AdLoader adLoader = builder.withAdListener(new AdListener() {
				        @Override
				        public void onAdFailedToLoad(int errorCode) {
				        	super.onAdFailedToLoad(errorCode);
				        	Log.d(TAG, "onAdFailedToLoad-->" + errorCode);
				        }
				        
				        @Override
				        public void onAdClosed() {
				        	super.onAdClosed();
				        }

						@Override
						public void onAdOpened() {
							super.onAdOpened();
							// Opening the ad closes the lock screen.
							finish();
						}
			     }).build();
				// The request is asynchronous; the listeners above run when it completes or fails.
				adLoader.loadAd(new AdRequest.Builder().build());
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState,
    		PersistableBundle persistentState) {
    	// Only delegates to the superclass; all setup happens in the single-argument onCreate.
    	super.onCreate(savedInstanceState, persistentState);
    }
    
    
    /**
     * Fills the shared ad views from the static ad. The containers become visible only if the
     * holder's loader exists to prepare the transparent container for clicks.
     */
    private void showNativeAdUI(StaticNativeAd staticNativeAd){
    	if(DEBUG_LOG){
    		Log.d(TAG,"showNativeAdUI()");
    	}
	
		ImageView adImage = (ImageView)rootView.findViewById(R.id.ad_image);
        ImageView adIcon = (ImageView)rootView.findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) rootView.findViewById(R.id.ad_title);
        TextView adActionTxt = (TextView)rootView.findViewById(R.id.call_to_action);
		
		  adTitle.setText(staticNativeAd.getTitle());
		  String action = staticNativeAd.getCallToAction();
		  // Call-to-action text shorter than two characters falls back to the default string; for
		  // example "" or "X" shows the default, while "Go" is kept.
		  if(!TextUtils.isEmpty(action)&&action.length()>1){
			  adActionTxt.setText(action);
		  }else{  
			  adActionTxt.setText(getString(R.string.main_activity_native_ad_action_txt_default));
		  }
		  try{
			  Glide.with(this).load(staticNativeAd.getMainImageUrl()).into(adImage);
			  Glide.with(this).load(staticNativeAd.getIconImageUrl()).into(adIcon);
		  }catch(Exception e){
			  Log.d(TAG, e.getMessage());
		  }
		  
		  MoPubNativeAdLoader adLoader = AdLoaderHolder.adLoader;
		  if(adLoader != null){
			  adLoader.prepare(nativeAdTransparentContainer,staticNativeAd);
			 
			  nativeAdContainer.setVisibility(View.VISIBLE);
			  nativeAdTransparentContainer.setVisibility(View.VISIBLE);
			  
			  scrollToBottom();
		  }
	
    }
    /**
     * Releases what onCreate set up: the finish receiver, the three stage animations, the content
     * ad view and the shimmer animator. It also clears the launching flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        
        if(trickleAnimation!=null){
       	 trickleAnimation.cancel();
        }
        
        if(continuousAnimation !=null){
       	 continuousAnimation.cancel();
        }
       
        if(speedAnimation != null){
       	 speedAnimation.cancel();
        }
        
        if(contentAdView != null){
        	 NativeAdView adView = contentAdView;
        	 adView.destroy();
        }
       
       if(shimmerAnimator.animator != null){
    	   shimmerAnimator.animator.cancel();
       } 
     
       PreferenceManager.getDefaultSharedPreferences(LockScreenActivity.this).edit().putBoolean("lock_screen_launching", false).apply();
       
    }
    
    /**
     * Finishes the activity when the unlock action registered in onCreate arrives.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
    /**
     * For Battery Changed
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(DEBUG_LOG){
            	Log.d("LockScreenActivity", "mBatteryReceiver() : " + action);
            }
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                final boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                final int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                final int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                final String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                // A battery reporting full counts as charging, so the charging panel and the
                // all-lit stage view appear at 100.
                final boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
                
                batteryReceived = true;
                LockScreenActivity.this.charging = charging;
                LockScreenActivity.this.batteryLevel = level;
                LockScreenActivity.this.batteryScale = scale;
                LockScreenActivity.this.chargingSource = plugType;
                
                if(batteryReceived){

             	   String remainTime = ""+ batteryLevel;
             	   batteryInfo.setText(remainTime);
             	   // The raw level selects the low styling: level 10 gets the red background and
             	   // percent sign, level 11 gets the normal ones.
             	   if(batteryLevel<=10){
             		  batteryBg.setImageResource(R.drawable.ic_battery_low_bg);
             		  batteryInfo.setTextColor(Color.parseColor("#f85776"));
             		  percentImage.setImageResource(R.drawable.ic_percent_red);
             		  batteryBgUnlight.setImageResource(R.drawable.ic_battery_low_bg_unlight);
             	   }else{
             		  
             		  batteryBg.setImageResource(R.drawable.ic_battery_normal_bg);
             		  batteryInfo.setTextColor(Color.parseColor("#ffffff"));
             		  percentImage.setImageResource(R.drawable.ic_percent);
             		  batteryBgUnlight.setImageResource(R.drawable.ic_battery_normal_bg_unlight);
             	   }
             	   // Charging shows the charge panel and the remaining-time row and hides the
             	   // usage estimates; not charging does the reverse.
             	   if (charging) {
             		  batteryChargeMain.setVisibility(View.VISIBLE);
             		  batteryRemain.setVisibility(View.VISIBLE);
             		  batteryChargeMode.setVisibility(View.GONE);
             		  batteryRemainLabel.setText(R.string.battery_chargeing_remain_text);
             		  
             		  String remainString = RemainingTimeFormatter.formatChargingTime(appContext, batteryLevel,chargingSource);

                      batteryRemainTime.setText(remainString);

                      // Below 100, both the label and the time are shown; at 100 the time is
                      // hidden and the label switches to its full-charge text.
                      if(batteryLevel < 100){
                    	  batteryRemainLabel.setVisibility(View.VISIBLE);
                          batteryRemainTime.setVisibility(View.VISIBLE);
                      }else{
                    	  batteryRemainTime.setVisibility(View.GONE);
                    	  batteryRemainLabel.setText(R.string.battery_chargeing_remain_text_full);
                      }
             		  
             		  updateChargeAnimation(true,batteryLevel);
             	   } else {
             		   
             		  batteryChargeMain.setVisibility(View.GONE);
             		  batteryChargeMode.setVisibility(View.VISIBLE);
             		  batteryRemain.setVisibility(View.GONE);
             		  // Each estimate comes from level and scale through RemainingTimeFormatter.
             		  String availableTime = RemainingTimeFormatter.formatAvailableTime(appContext, batteryLevel,batteryScale);
             		  availableTimeText.setText(availableTime);
             		  
             		  String remainCalling = RemainingTimeFormatter.formatCallingTime(appContext, batteryLevel,batteryScale);
             		  remainCallingText.setText(remainCalling);
             		  
             		  String remainWifiTime = RemainingTimeFormatter.formatWifiTime(appContext, batteryLevel,batteryScale);
             		  remainWifiText.setText(remainWifiTime);
             		  
             		  String remainMoveTime = RemainingTimeFormatter.formatMoveTime(appContext, batteryLevel,batteryScale);
             		  remainMoveText.setText(remainMoveTime);
             		  
             		  // Stops the background blink that onResume started, so the battery does not
             		  // blink while unplugged.
             		  blinkAnimation.cancel();
             		  batteryBg.clearAnimation();
             		  updateChargeAnimation(false,batteryLevel);
             	   }
             	   // Scrolls after the visibility changes so the bottom of the panel stays in
             	   // view.
             	   scrollToBottom();
                }
            
            }
        }
    };

    
    /**
     * Updates the stage indicators after a 50 ms delay, posted on a Handler for the calling
     * thread. Below 80 only speed blinks; from 80 to 89 speed is steady and continuous blinks;
     * from 90 to 99 speed and continuous are steady and trickle blinks; at 100 or more all three
     * are steady with no animation. Level 85 takes the second branch. When not charging, only the
     * battery background is hidden.
     */
    private void updateChargeAnimation(final boolean charging,final int level){
	 
    new Handler().postDelayed(new Runnable() {
		
		@Override
		public void run() {
			 if(charging){
				  batteryBg.setVisibility(View.VISIBLE);
				  if(level < 80){
					   // The animation is attached only when the image first becomes visible;
					   // later broadcasts just call start again.
					   if(speedImage.getVisibility()!=View.VISIBLE){
					      speedImage.setVisibility(View.VISIBLE);
					      speedText.setTextColor(chargingColor);
					      speedImage.setAnimation(speedAnimation);
					   }
				       speedAnimation.start();
				    
					   
				       continuousImage.setVisibility(View.INVISIBLE);
				       continuousText.setTextColor(noChargeColor);
				       
				       trickleImage.setVisibility(View.INVISIBLE);
				       trickleText.setTextColor(noChargeColor);
					 }else if(level < 90){
						 if(continuousImage.getVisibility()!=View.VISIBLE){
						      continuousImage.setVisibility(View.VISIBLE);
						      continuousText.setTextColor(chargingColor);
						      continuousImage.setAnimation(continuousAnimation);
						  }
							 continuousAnimation.start();
							
							 // Stops the speed blink so the reached stage stays lit without
							 // fading.
							 speedImage.clearAnimation(); 
							 speedAnimation.cancel();
							 
					       speedImage.setVisibility(View.VISIBLE);
					       speedText.setTextColor(chargingColor);
					      
					       trickleImage.setVisibility(View.INVISIBLE);
					       trickleText.setTextColor(noChargeColor);
					
					    }else if(level < 100){
						    if(trickleImage.getVisibility()!=View.VISIBLE){
						      trickleImage.setVisibility(View.VISIBLE);
						      trickleText.setTextColor(chargingColor);
						      trickleImage.setAnimation(trickleAnimation);
					        }
						   trickleAnimation.start();
						
						    speedImage.setVisibility(View.VISIBLE);
						    speedText.setTextColor(chargingColor);
						
						    continuousImage.clearAnimation();
						    continuousAnimation.cancel();
					       continuousImage.setVisibility(View.VISIBLE);
					       continuousText.setTextColor(chargingColor);
						
					  }else{
					   speedAnimation.cancel();
					   continuousAnimation.cancel();
					   trickleAnimation.cancel();
					   blinkAnimation.cancel();
		        		
	            	   batteryBg.clearAnimation();
	            	  
	            	   speedText.setTextColor(chargingColor);
	            	   continuousText.setTextColor(chargingColor);
	            	   trickleText.setTextColor(chargingColor);
	            	   
	            	   speedImage.setVisibility(View.VISIBLE);
	            	   continuousImage.setVisibility(View.VISIBLE);
	            	   trickleImage.setVisibility(View.VISIBLE);
				   }
			  }else{
				  batteryBg.setVisibility(View.GONE);
			  }
		}
	}, 50);
    }
  
    /**
     * Fades alpha from 1 to 0 over 1000 ms and then back, repeating forever, so one full blink
     * takes 2 seconds.
     */
    private static Animation createBlinkAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 0.00f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
    
    
    
    /**
     * Unregisters the receivers that onResume registered, keeping each registration paired with
     * one removal.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        
        blinkAnimation.cancel();
 		batteryBg.clearAnimation();
 		
 		// After an ad tap, the lock screen closes once the ad's destination covers it.
 		if(adClicked){
 			finish();
 		}
    }

    /**
     * Returns false without calling the superclass, so Activity's default key-down handling does
     * not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        
 		// The battery background blinks while the activity is in front; onPause and the unplugged
 		// branch stop it.
 		batteryBg.startAnimation(blinkAnimation);
         
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.DATE_CHANGED");
        registerReceiver(timeTickReceiver, filter);
        // Draws the clock immediately instead of waiting up to a minute for the first TIME_TICK.
        updateClockAndDate();
        
      
        
        IntentFilter batteryFliter = new IntentFilter();
        batteryFliter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away
        // and the battery panel fills in on resume.
        registerReceiver(batteryReceiver, batteryFliter);
        
        boolean locksreenEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LockScreenService.lockScreenEnableKey, true);
        // Finishes if the lock screen was disabled, for example from the popup entry.
        if(!locksreenEnable){
        	 finish();
        }

    }

    /**
     * Posting defers the scroll until after the pending layout pass, so newly shown views count
     * toward the scroll range.
     */
    final void scrollToBottom() {
    	scrollView.post(new Runnable() { 
            public void run() { 
            	scrollView.fullScroll(View.FOCUS_DOWN); 
          
            } 
        });
	}
    /**
     * In 24-hour mode the pattern comes from R.string.timestring; otherwise it is "hh:mm". The
     * date line is the weekday from DateUtils, two spaces, then the datestring pattern.
     */
    private void updateClockAndDate() {
        String timeformat = DateFormat.is24HourFormat(this) ? getString(R.string.timestring) : "hh:mm";
        String dateformat = getString(R.string.datestring);

        SimpleDateFormat formatter = new SimpleDateFormat(timeformat,Locale.PRC);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateformat,Locale.PRC);
        
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr = formatter.format(curDate);
        
        String dateStr = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
        dateStr += "  ";
        dateStr += dateFormatter.format(curDate);
        
        Drawable divisionDraw = getResources().getDrawable(R.drawable.ez_lockscreen_time_division);
        divisionDraw.setBounds(0, 0, divisionDraw.getIntrinsicWidth(), divisionDraw.getIntrinsicHeight());
        // For example, "09:05" becomes "9:05".
        if (timeStr.startsWith("0")) {
            // Remove unnecessary first digit of hour field
            timeStr = timeStr.substring(1);
        }
        SpannableString ss = new SpannableString(timeStr);
        // The colon is drawn as the division drawable through an ImageSpan; this relies on the
        // time pattern containing a colon, since indexOf returns -1 otherwise.
        int pos = timeStr.indexOf(":");
        ImageSpan divisionSpan = new ImageSpan(divisionDraw, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(divisionSpan, pos, pos+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        clockTime.setText(ss);
        dateText.setText(dateStr);
       
        
    }
    
    /**
     * Redraws the clock and date on each minute tick and on time, date, zone or configuration
     * changes.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateClockAndDate();
        }
    };
    
   

}
