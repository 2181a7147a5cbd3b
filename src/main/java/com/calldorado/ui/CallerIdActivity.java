/*
 * Shows a caller-information screen after a call or a number search. onCreate reads the launching
 * intent, parses the JSON search result down to its first Item, settles the phone number and
 * screen type, and filters the follow-up options. It then binds to BannerLoadingService, and
 * nothing is laid out until that service connects. The connection callback builds the view tree,
 * places an ad, restores a pending block state, fills the list with either follow-up rows or
 * alternative results, and then stops and unbinds the service. Blocking works on the SdkManager
 * block list, keyed by the formatted number or its country-code-stripped form. Contact-save and
 * call requests that need a runtime permission resume in onRequestPermissionsResult under request
 * codes 60 and 68.
 */
package com.calldorado.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import common.AbItem;
import common.AdLoader;
import common.BlockList;
import common.CommentCallback;
import common.CountryCodes;
import common.DimensionUtils;
import common.FirstTimeDialog;
import common.FollowUpGroup;
import common.FollowUpItem;
import common.FollowUpType;
import common.InputCallback;
import common.IntentHelper;
import common.InterstitialLoader;
import common.Logger;
import common.ManualContact;
import common.NetworkWaitCallback;
import common.NetworkWaitTask;
import common.PermissionHelper;
import common.PhoneNumberProvider;
import common.QuickAction;
import common.RatingCallback;
import common.ReminderTask;
import common.ResourceUtils;
import common.Review;
import common.SdkManager;
import common.SnackbarHelper;
import common.Strings;
import common.UndoCallback;
import common.ViewAlphaProxy;

import com.calldorado.analytics.CalldoradoStatsReceiver;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdView;
import com.calldorado.android.ad.BannerLoadingService;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.contact.ContactApiSdk5;
import com.calldorado.android.db.dao.EventDao;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.data.Address;
import com.calldorado.data.Item;
import com.calldorado.data.Phone;
import com.calldorado.data.ReEngagement;
import com.calldorado.data.Search;
import com.calldorado.ui.Dialogs.DialogHandler;
import com.calldorado.ui.FollowUpList.ABListAdapter;
import com.calldorado.ui.FollowUpList.FollowUpListAdapter;
import com.calldorado.ui.views.LinearListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes its current instance through the static instance field, so anonymous listeners,
 * dialogs and permission requests can reach it. Most fields are set once in onCreate and only read
 * later, when the banner service connects.
 */
public class CallerIdActivity extends Activity {

	static final String logTag = CallerIdActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate and not reset in onDestroy; getInstance returns whatever was stored
	 * last.
	 */
	static CallerIdActivity instance;
	/**
	 * Parsed from the "search" JSON extra. Stays null when the extra is absent or empty, or when
	 * parsing throws. getName, getAddress, getRating and getPhone index into its items list.
	 */
	Search searchResult;
	RelativeLayout rootLayout;
	private QuickActionView quickActionView;
	/**
	 * True only when the JSON parse succeeded. Web search and saveContact use it to choose between
	 * the item's number and the current call's number.
	 */
	boolean hasSearchData;
	/**
	 * First phone of the first item for search screens, otherwise the call-info number. It is ""
	 * for a search result with no items, and handleBlock treats that as nothing to block.
	 */
	String phoneNumber;
	private InterstitialLoader interstitialAd;
	private long createdTime;
	/**
	 * When true, the ad is built as a fresh AdView after a network check instead of reusing the
	 * preloaded banner, and survey-type (200) entries are left out of both lists.
	 */
	boolean postLoading;
	boolean isSearchResult = false;
	/**
	 * Key under which handleBlock stores a blocked number; the block checks also try its
	 * cleanPhoneNumber form.
	 */
	String formattedNumber;
	/**
	 * Set to true whenever an ad view is placed in adContainer, whether it is the reused banner or
	 * a new AdView.
	 */
	boolean adFilled;

	/**
	 * Set to "fromSaveButton" just before the report action asks for contact-write permission.
	 */
	String source;

	private ArrayList<String> requiredPermissions;
	/**
	 * Read from default shared preferences; falls back to "000" when never stored.
	 */
	private String deniedPermissionStatus;
	/**
	 * Ad zone from the intent. The interstitial loader uses this value with "_interstitial"
	 * appended, and AdView receives it as given.
	 */
	private String zone = "";
	/**
	 * Forced to false in onCreate. As a result the first-time dialog may show, sharing in the
	 * contact card stays off, and setupLayout takes the non-header quick-action branch.
	 */
	private boolean isHeaderEnabled = false;
	private BannerLoadingService bannerService;
	/**
	 * Holds the bindService result until one of the unbind paths clears it; checked before every
	 * unbindService so the service is never unbound twice.
	 */
	private boolean bannerBound;
	/**
	 * Recomputed in setupLayout to equal isBusiness; decides which list loads first when a survey
	 * item exists.
	 */
	private boolean showFollowUpTab = true;
	// Values read from the launching intent
	boolean missedCall;
	boolean isInContacts;
	boolean isIncoming;
	/**
	 * Starts as the "screen_type" extra and is overridden to 8 for spam or to 6 when the first
	 * item has no name. It selects the title prefix, the follow-up group, the alternative-results
	 * list and the review event type.
	 */
	int screenType;
	boolean isSpam = false;
	boolean isBusiness;
	/**
	 * First item of searchResult. saveContact and addToContacts replace it with a one-phone Item
	 * built from the call number when no search data is available.
	 */
	Item item;
	/**
	 * Follow-up group for the screen type, pruned in prepareFollowUps and rendered by
	 * loadFollowUps.
	 */
	FollowUpGroup followUpTypes = null;
	FrameLayout adContainer;
	AdView adView;
	public AdLoader adLoader;
	/**
	 * Rows of the follow-up list; cleared and rebuilt on every loadFollowUps call.
	 */
	ArrayList<FollowUpItem> followUpItems = new ArrayList<>();
	LinearListView listView;
	/**
	 * Rows of the alternative-results list; filled only for screen type 5.
	 */
	ArrayList<AbItem> abItems = new ArrayList<>();
	private TabBarView tabBar;
	/**
	 * True when the pruned follow-up types contain constant 200. It stops the preloaded banner
	 * from being reused and changes which list is tried first.
	 */
	public boolean hasSurveyItem = false;
	// widgets
	private LinearLayout contentLayout;
	// Quick Actions
	private ArrayList<QuickAction> quickActions = new ArrayList<>();

	FrameLayout headerContainer;
	/**
	 * Application-wide SdkManager; source of config, call info and the block list.
	 */
	SdkManager manager;

	/**
	 * One-shot guards: the review event, the manual-contact broadcast and the spam broadcast are
	 * each sent at most once per activity instance.
	 */
	boolean reviewSent = false;
	boolean contactUpdateSent = false;
	boolean spamRequestSent = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time handed to every AdView created in showAdView.
		createdTime = System.currentTimeMillis();
		// Hides the platform action bar so the custom HeaderView is the only bar shown.
		if (Build.VERSION.SDK_INT >= 11 && getActionBar() != null) {
			getActionBar().hide();
		}

		try {
			// Published before any listener or dialog can call getInstance.
			instance = this;
		} catch (IllegalStateException e) {
			Logger.debug(logTag, "Exception. Need to use a Theme.AppCompat theme " + "in this activity. e = " + e.getMessage());
		}

		manager = SdkManager.getInstance(getApplicationContext());
		isHeaderEnabled = false;


		Intent i = this.getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			// getInt returns 0 when the extra is missing; a spam or nameless item overrides the
			// value below.
			screenType = b.getInt("screen_type");
			Logger.debug(logTag, "Search. type =  " + screenType);
			zone = b.getString("zone");

			String searchString = i.getStringExtra("search");
			Logger.debug(logTag, "****searchString = " + searchString);
			boolean parseResult = false;
			// Only a non-empty string is parsed. A JSONException is printed and leaves
			// searchResult null and hasSearchData false.
			if (searchString != null && !TextUtils.isEmpty(searchString)) {
				Logger.debug(logTag, "full searchString = " + searchString);

				try {
					searchResult = Search.fromJson(new JSONObject(searchString));
					parseResult = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hasSearchData = parseResult;
			if (searchResult != null) {
				Logger.debug(logTag, "Search object = " + searchResult);
				// Spam beats the intent's screen type. A first item with spam=true forces 8, and a
				// non-spam item with a null or empty name forces 6; any other item keeps the
				// intent value.
				item = Search.getFirstItem(searchResult);
				if (item != null) {
					isBusiness = item.business;
					if (item.spam) {
						isSpam = true;
						screenType = 8;
						Logger.debug(logTag, "SPAM item.getType() = " + item.type);
					} else {
						if (item.name == null || item.name.length() == 0) {
							Logger.debug(logTag, "item.getType() = " + item.type);
							screenType = 6;
						}
					}
				}
			}

			// All boolean flags default to false when their extra is missing.
			postLoading = getIntent().getBooleanExtra("postLoading", false);
			Logger.debug(logTag, "AdActivity postLoading: " + postLoading);

			isIncoming = getIntent().getBooleanExtra("isIncoming", false);
			Logger.debug(logTag, "AdActivity inComing: " + isIncoming);

			Logger.debug(logTag, "AdActivity isBusiness: " + isBusiness);

			isInContacts = getIntent().getBooleanExtra("isInContacts", false);
			Logger.debug(logTag, "AdActivity isInContacts: " + isInContacts);

			missedCall = getIntent().getBooleanExtra("missedCall", false);
			Logger.debug(logTag, "AdActivity missedCall: " + missedCall);
			isSearchResult = getIntent().getBooleanExtra("isSearch", false);
			Logger.debug(logTag, "AdActivity isSearchResult: " + isSearchResult);

			Logger.debug(logTag, "procesIntent(). isSpam = " + isSpam);

		}
		// Search screens take the first phone of the first item, which assumes that item has at
		// least one phone. Call screens use the number the SDK recorded for the current call.
		if (isSearchResult && searchResult != null) {
			if (searchResult.items == null || searchResult.items.isEmpty()) {
				phoneNumber = "";
			} else {
				phoneNumber = searchResult.items.get(0).phones.get(0).number;
			}
		} else {
			phoneNumber = manager.getCallInfo().phoneNumber;
		}


		// Formatting needs the search result as context; without it the raw number becomes the
		// block-list key.
		if (phoneNumber != null && searchResult != null) {
			formattedNumber = DimensionUtils.formatPhoneNumber(getApplicationContext(), phoneNumber, searchResult);
		} else {
			formattedNumber = phoneNumber;
		}

		// Must run after isSpam, isBusiness and phoneNumber are settled, because its pruning rules
		// read all three.
		prepareFollowUps();


		// The dialog shows on every launch while the flag is still false; nothing in this class
		// sets it.
		SharedPreferences prefs = getSharedPreferences("calldorado", MODE_PRIVATE);
		if (!prefs.getBoolean("first_time_dialog_shown", false)) {
			// Show dialog only if header not enabled
			if (!isHeaderEnabled) {
				new FirstTimeDialog(this).show();
			}
		}

		CalldoradoStatsReceiver.trackActivityStart(this);

		// Layout is deferred to bannerConnection.onServiceConnected, so every view field stays
		// null until the service connects.
		Intent bindIntent = new Intent(getApplicationContext(), BannerLoadingService.class);
		bannerBound = bindService(bindIntent, bannerConnection, Context.BIND_AUTO_CREATE);

		// The interstitial for this zone starts loading right away, independent of the banner
		// flow.
		interstitialAd = new InterstitialLoader(this, zone + "_interstitial");
		interstitialAd.load();

		requiredPermissions = new ArrayList<>();
		requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
		requiredPermissions.add(Manifest.permission.WRITE_CONTACTS);
		requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

		// Three-character status string, defaulting to "000" when no value has been saved.
		deniedPermissionStatus = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getString("permissionDeniedDoNotAskAgainStatus", "000");
	}

	/**
	 * Builds the whole view tree. A RelativeLayout root holds a header pinned to the top, an ad
	 * container pinned to the bottom, and a ScrollView between them. The scroll content is a 180dp
	 * contact card (ContactView above QuickActionView), then the tab bar and the list. It is
	 * called only from onServiceConnected, which relies on adContainer, listView, tabBar and
	 * quickActionView existing afterwards.
	 */
	private void setupLayout() {

		if (isBusiness) showFollowUpTab = true;
		else showFollowUpTab = false;

		// Setup root layout
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(XMLAttributes.getInstance(getApplicationContext()).backgroundColor);
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);


		// Setup header layout
		headerContainer = new FrameLayout(this);
		// Ids are generated because the ScrollView's BELOW and ABOVE rules refer to the header and
		// ad container by id.
		DimensionUtils.generateViewId(headerContainer);
		LayoutParams headerContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the alignment rule on.
		headerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		headerContainer.setLayoutParams(headerContainerParams);


		ImageView shareButton = new ImageView(this);
		// The share action is wired only for search results and shares the first item's name and
		// the phone number as plain text.
		if (isSearchResult) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String toShare = item.name + "\n" + phoneNumber;
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, toShare);
					startActivity(Intent.createChooser(i, "ShareWith"));
				}
			});

		}

		boolean isReengagePartner = false;
		// Screen type 6, set for a nameless first item, switches HeaderView into its
		// reengage-partner mode.
		if (screenType == 6) isReengagePartner = true;
		HeaderView hV = new HeaderView(this, isHeaderEnabled, isSearchResult, shareButton, isReengagePartner);


		// On Lollipop and later the status bar is drawn with the configured colour, which requires
		// clearing the translucent flag first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(XMLAttributes.getInstance(this).statusBarColor);
		}
		// Header bar height is fixed at 56dp, converted to pixels for this screen.
		RelativeLayout.LayoutParams headerViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(56, this));


		hV.setLayoutParams(headerViewParams);
		hV.setBackgroundColor(XMLAttributes.getInstance(this).headerColor);

		headerContainer.addView(hV);
		// Add AdView
		adContainer = new FrameLayout(this);
		DimensionUtils.generateViewId(adContainer);
		LayoutParams adContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		adContainer.setLayoutParams(adContainerParams);


		ScrollView scrollView = new ScrollView(this);

		LayoutParams scrollViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollViewParams.addRule(RelativeLayout.BELOW, headerContainer.getId());
		scrollViewParams.addRule(RelativeLayout.ABOVE, adContainer.getId());
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setVerticalScrollBarEnabled(false);

		FrameLayout scrollViewWrapper = new FrameLayout(this);
		FrameLayout.LayoutParams scrollViewWrapperParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollViewWrapper.setLayoutParams(scrollViewWrapperParams);

		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(scrollViewWrapperParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(XMLAttributes.getInstance(this).backgroundColor);

		LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentViewParams.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout contentView = contentLayout;
		LinearLayout.LayoutParams cwParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(180, this));
		FrameLayout cw = new FrameLayout(this);
		LinearLayout wrapper = new LinearLayout(this);

		wrapper.setOrientation(LinearLayout.VERTICAL);

		String itemNumber = null;
		String title;
		int r = 0;
		boolean shareEnabled;
		// Chooses the card title and number. Spam shows no title. A known contact is looked up by
		// its cleaned number (the item's number for searches, the call number otherwise), then by
		// the raw item number, and falls back to the item name. Screen type 6 uses the
		// unknown-caller title. Every other case uses the item name.
		if (item != null) {
			itemNumber = item.phones.get(0).number;
			// The rating is cast and so truncated: 3.8 becomes 3 here, whereas getRating rounds it
			// to 4.
			r = (int) item.rating;
			if (screenType == 8) {
				shareEnabled = false;
				title = null;
			} else if (isInContacts) {
				String baseNumber;
				if (isSearchResult) {
					baseNumber = cleanPhoneNumber(itemNumber);
				} else {
					baseNumber = cleanPhoneNumber(manager.getCallInfo().phoneNumber);
				}
				Contact c = ContactApi.getInstance().findContact(this, baseNumber);
				Logger.debug(logTag, "setupContactView* baseNumber = " + baseNumber + ",      contact = " + c);
				if (c != null) {
					title = c.name;
				} else {

					Contact c2 = ContactApi.getInstance().findContact(this, itemNumber);
					if (c2 != null){
						title = c2.name;
					} else {
						title = null;
					}
				}
				if (title == null || title.length() <= 0)
					title = item.name;
				shareEnabled = true;
			} else if (screenType == 6) {
				title = Strings.getInstance().unknownCallerTitle;
				shareEnabled = false;
			} else {
				title = item.name;
				shareEnabled = true;
			}
			Logger.debug(logTag, "name = " + title);
		} else if (screenType == 6) {
			title = Strings.getInstance().unknownCallerTitle;
			itemNumber = new PhoneNumberProvider(this).phoneNumber;
			shareEnabled = false;
		} else {
			title = null;
			shareEnabled = true;
		}
		// With the header disabled, sharing is turned off whatever the branch above decided.
		if (!isHeaderEnabled) {
			shareEnabled = false;
		}

		// Title prefix by screen type: 2 completed, 3 missed, 4 and 5 redial. For 6 and 8, a
		// missed incoming call shows missed, a missed outgoing call shows not answered, and
		// everything else shows completed. Any other type gets no prefix.
		String pre = "";
		switch (screenType) {
		case 2:
			pre = Strings.getInstance().completedCallTitle;
			break;
		case 3:
			pre = Strings.getInstance().missedCallTitle;
			break;
		case 4:
			pre = Strings.getInstance().redialTitle;
			break;
		case 5:
			pre = Strings.getInstance().redialTitle;
			break;
		case 6:
			if (isIncoming) {
				if (missedCall) {
					pre = Strings.getInstance().missedCallTitle;

				} else {
					pre = Strings.getInstance().completedCallTitle;
				}
			} else {
				if (missedCall) {
					pre = Strings.getInstance().notAnsweredTitle;
				} else {
					pre = Strings.getInstance().completedCallTitle;
				}
			}
			break;
		case 8:
			if (isIncoming) {
				if (missedCall) {
					pre = Strings.getInstance().missedCallTitle;

				} else {
					pre = Strings.getInstance().completedCallTitle;
				}
			} else {
				if (missedCall) {
					pre = Strings.getInstance().notAnsweredTitle;
				} else {
					pre = Strings.getInstance().completedCallTitle;
				}
			}
			break;
		default:
			break;
		}

		// Zero height with weight 1 lets ContactView take the space the quick-action bar leaves
		// free inside the 180dp card.
		LinearLayout.LayoutParams quickActionParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f);

		String topLeft;
		// Contact calls that are not searches show the raw call number. Otherwise the item number
		// is shown, which is null when there is no item and the screen type is not 6.
		if (!isSearchResult && isInContacts) {
			topLeft = manager.getCallInfo().phoneNumber;
		} else {
			topLeft = itemNumber;
		}

		ContactView topContainer = new ContactView(this, pre, title, topLeft, isBusiness, shareEnabled, r, isSpam, isSearchResult,
				searchResult, new ContactView.ShareListener() {
					@Override
					public void onShare() {
					}
				});
		wrapper.addView(topContainer, quickActionParams);

		// Both branches start with actions 0 and 1, then add 2 when no contact matches the cleaned
		// or raw number and 3 when one does. The header branch adds 3 only for a non-null account
		// type other than the one sync type compared here, and always appends 4.
		if (isHeaderEnabled) {

			quickActions.add(new QuickAction(0));
			quickActions.add(new QuickAction(1));

			// cleanPhoneNumber returns null when a prefixed number matches no known country code,
			// so the raw number is tried as a second lookup.
			String number = cleanPhoneNumber(phoneNumber);
			Contact contact = ContactApiSdk5.getInstance().findContact(this, number);

			if (contact == null) {
				contact = ContactApiSdk5.getInstance().findContact(this, phoneNumber);
			}

			if (contact == null) {
				quickActions.add(new QuickAction(2));
			} else {
				String accountType = getAccountType(phoneNumber);
				if (accountType != null && !(accountType.equals("com.skype.contacts.sync"))) {
					quickActions.add(new QuickAction(3));
				}
			}

			quickActions.add(new QuickAction(4));
		} else {
			quickActions.add(new QuickAction(0));
			quickActions.add(new QuickAction(1));
			String number = cleanPhoneNumber(phoneNumber);
			Contact contact = ContactApiSdk5.getInstance().findContact(this, number);

			if (contact == null) {
				contact = ContactApiSdk5.getInstance().findContact(this, phoneNumber);
			}

			if (contact == null) {
				quickActions.add(new QuickAction(2));
			} else {
				quickActions.add(new QuickAction(3));
			}
		}

		quickActionView = new QuickActionView(this, quickActions,
				new QuickActionView.QuickActionListener() {

					@Override
					public void onSms() {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null)));
						} catch (ActivityNotFoundException e) {
							Logger.debug(logTag, "Exception in onSMS(). e = " + e.getMessage());
						}
					}

					@Override
					public void onShare() {
					}

					// Saving needs WRITE_CONTACTS only when both the device and the app target are
					// M or later. The target defaults to 23 if the package info lookup fails. A
					// missing grant is requested with code 60, and onRequestPermissionsResult then
					// calls saveContact.
					@Override
					public void onReport() {

						int targetSdkVersion = 23;
						try {
							PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
							targetSdkVersion = info.applicationInfo.targetSdkVersion;
						} catch (PackageManager.NameNotFoundException e) {
							Logger.debug(logTag, "NameNotFoundException: " + e.getMessage());
						}
						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (targetSdkVersion >= Build.VERSION_CODES.M)) {
							if (!PermissionHelper.hasPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS)) {
								source = "fromSaveButton";
								ArrayList<String> permissionsToRequest = new ArrayList<>();
								permissionsToRequest.add(Manifest.permission.WRITE_CONTACTS);
								ActivityCompat.requestPermissions(CallerIdActivity.getInstance(), permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 60);
							} else {
								saveContact();

							}

						} else {
							saveContact();
						}
					}

					@Override
					public void onEmail() {
					}

					@Override
					public void onDetails() {
					}

					// Same gate as onReport, but for READ_PHONE_STATE with request code 68. A
					// grant in onRequestPermissionsResult places the call to phoneNumber.
					@Override
					public void onCall() {
						Logger.debug(logTag, "oncall clicked");
						int targetSdkVersion = 23;
						try {
							PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
							targetSdkVersion = info.applicationInfo.targetSdkVersion;
						} catch (PackageManager.NameNotFoundException e) {
							Logger.debug(logTag, "NameNotFoundException: " + e.getMessage());
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
							if (!PermissionHelper.hasPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {

								ArrayList<String> permissionList = new ArrayList<>();
								permissionList.add(Manifest.permission.READ_PHONE_STATE);
								ActivityCompat.requestPermissions(CallerIdActivity.getInstance(), permissionList.toArray(new String[permissionList.size()]), 68);
							} else {
								IntentHelper.call(CallerIdActivity.this, phoneNumber);
							}
						} else {
							IntentHelper.call(CallerIdActivity.this, phoneNumber);
						}
					}

					@Override
					public void onCopy() {
						addToContacts();
					}

					// Toggles blocking. An unblocked number first shows a confirmation overlay
					// naming the first result (or the call number when there is no name), and only
					// confirmation calls handleBlock. An already blocked number is unblocked at
					// once under both keys.
					@Override
					public void onBlock(final ImageView imageView) {

						BlockList block = SdkManager.getInstance(instance).blockList;

						// A number counts as blocked under either key. If the country-code table
						// holds 45, then "+4512345678" is also checked as "12345678".
						boolean phoneNumberIsBlocked =
								block.getNumbers().containsKey(formattedNumber) ||
								block.getNumbers().containsKey(cleanPhoneNumber(formattedNumber));
						Logger.debug(logTag, "onBlock()   isBlocked = " + phoneNumberIsBlocked +
								",       block.getCallLogAndContactNumberMap().containsKey(phoneNumber) = " +
								block.getNumbers().containsKey(formattedNumber) +
								"    block.getCallLogAndContactNumberMap().containsKey(getCleanPhoneNo(phoneNumber) = " +
								block.getNumbers().containsKey(cleanPhoneNumber(phoneNumber)));
						if (!phoneNumberIsBlocked) {
							String blockConfirmUserIdentifier = "";
							if (!TextUtils.isEmpty(getName(0))) {
								blockConfirmUserIdentifier = getName(0);
							} else {
								blockConfirmUserIdentifier = manager.getCallInfo().phoneNumber;
							}
							DialogHandler.showInfoOverlay(CallerIdActivity.instance, blockConfirmUserIdentifier,
									new DialogHandler.ConfirmCallback() {
								@Override
								public void onConfirmed() {
									handleBlock(phoneNumber, imageView, SdkManager.getInstance(instance).blockList);
								}
							}, rootLayout, false);
						} else {
							if (block.getNumbers().containsKey(formattedNumber)) {
								Logger.debug(logTag, "handleBlock()    removing from blocked list " +
										"formattedPhoneNumber: " + formattedNumber);
								// Both key forms are removed because a block may have been stored
								// under either one; the map is saved once afterwards.
								block.getNumbers().remove(formattedNumber);
							}
							if (block.getNumbers().containsKey(cleanPhoneNumber(formattedNumber))) {
								Logger.debug(logTag, "handleBlock()    removing from blocked list " +
										"formattedPhoneNumber: " + cleanPhoneNumber(formattedNumber));
								block.getNumbers().remove(cleanPhoneNumber(formattedNumber));
							}
							block.save(block.getNumbers());
							SnackbarHelper.show(instance, rootLayout,
									Strings.getInstance().numberUnblocked);
							// Alpha goes through the ViewAlphaProxy wrapper when its needsProxy
							// flag is set and is set directly otherwise. 1 marks the icon as
							// unblocked and 0.5 as blocked.
							if (ViewAlphaProxy.needsProxy) {
								ViewAlphaProxy.wrap(imageView).setAlpha(1f);
							} else {
								imageView.setAlpha(1f);
							}
						}

					}


				}, isSpam, searchResult);

		FrameLayout.LayoutParams quickActionViewParamss = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		wrapper.addView(quickActionView, quickActionViewParamss);

		// The whole card, contact view and action bar alike, takes the spam colour when the result
		// is flagged as spam.
		if (isSpam) {
			wrapper.setBackgroundColor(XMLAttributes.getInstance(this).spamBackgroundColor);
		} else {
			wrapper.setBackgroundColor(XMLAttributes.getInstance(this).contactBackgroundColor);
		}

		cw.addView(wrapper);

		contentView.addView(cw, cwParams);

		tabBar = new TabBarView(this);
		// Each tab clears the adapter before reloading, so the other list's rows disappear. The
		// left tab can leave the list empty, because loadAbItems sets an adapter only for screen
		// type 5 with matches.
		tabBar.setOnTabBarClickCallback(new TabBarView.OnTabBarClickCallback() {
			@Override
			public void onLeftTabClick() {
				listView.setAdapter(null);
				loadAbItems();
			}

			@Override
			public void onRightTabClick() {
				listView.setAdapter(null);
				loadFollowUps();
			}
		});
		listView = new LinearListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setOrientation(LinearLayout.VERTICAL);
		listView.setBackgroundColor(XMLAttributes.getInstance(this).listBackgroundColor);

		contentLayout.addView(tabBar);
		contentLayout.addView(listView);

		scrollViewWrapper.addView(contentLayout);

		scrollView.addView(scrollViewWrapper);

		// Add to root
		rootLayout.addView(headerContainer);
		rootLayout.addView(scrollView);
		rootLayout.addView(adContainer);

		setContentView(rootLayout);
	}

	/**
	 * Takes the follow-up group for the screen type and may put a banner type first. It then drops
	 * warn (150) unless spam, rate (170) unless business, the first of 170 or 140 when ads are
	 * off, and help-us (180) when the number is already a contact. Each loop stops at its first
	 * match, so only one entry per rule is removed.
	 */
	private void prepareFollowUps(){

		// Sort and remove follow up options based on conditions
		followUpTypes = manager.config.followUpConfig.getFollowUps(screenType);
		ArrayList<FollowUpType> removeItems = new ArrayList<>();

		if (SdkManager.getInstance(getApplicationContext()).config.bannerFollowUpEnabled) {
			// The banner type is inserted into the group's own list, at position 0.
			followUpTypes.types.add(0, new FollowUpType("banner", "ads"));
		}

		// Conditions to hide follow up options

		if (!isSpam) {
			for (FollowUpType item : followUpTypes.types) {
				// warn
				if (item.getConstant() == 150) {
					removeItems.add(item);
					break;
				}
			}
		}

		if (!isBusiness) {
			for (FollowUpType item : followUpTypes.types) {
				// rate
				if (item.getConstant() == 170) {
					removeItems.add(item);
					break;
				}
			}
		}

		// The loop stops at whichever of 170 or 140 comes first in the list, even if that entry is
		// already queued by the rule above.
		if (!manager.config.showAds) {
			for (FollowUpType item : followUpTypes.types) {
				// rate or banner free
				if (item.getConstant() == 170 || item.getConstant() == 140) {
					removeItems.add(item);
					break;
				}
			}
		}

		if (ContactApiSdk5.getInstance().findContact(this, phoneNumber) != null) {
			for (FollowUpType item : followUpTypes.types) {
				// help us
				if (item.getConstant() == 180) {
					removeItems.add(item);
					break;
				}
			}
		}

		// Removals are collected first and applied after the loops, because removing inside a
		// for-each loop would throw ConcurrentModificationException.
		followUpTypes.types.removeAll(removeItems);
		removeItems.clear();

		// Detected after pruning, so a survey entry only counts if it survived the filters.
		for (FollowUpType item : followUpTypes.types) {
			if (item.getConstant() == 200) {
				hasSurveyItem = true;
				break;
			}
		}

	}

	/**
	 * Drives the rest of the screen once BannerLoadingService connects. It builds the layout,
	 * places the ad, replays a block already made, picks the list, and then stops and unbinds the
	 * service. If the binder cannot be cast, the catch at the end skips all of this and the
	 * activity shows no layout.
	 */
	private ServiceConnection bannerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.debug("BANNER_FLOW_TAG", "AdActivity - binding to BannerLoadingService");

			BannerLoadingService.LocalBinder binder = null;
			try {
				binder = (BannerLoadingService.LocalBinder) service;


			// The binder is a local in-process binder, so the service object can be used directly.
			bannerService = binder.getService();

			Logger.debug("BANNER_FLOW_TAG", " - getAdLoader");
			// Takes the service's preloaded loader; it is reused below when postLoading is false.
			adLoader = bannerService.helper;
			bannerBound = true;

			// Must come before ad placement and list loading, which use adContainer, listView and
			// tabBar created here.
			setupLayout();


			final CallerIdActivity activity = CallerIdActivity.this;
			// In post-loading mode any old ad is cleared and a new AdView is shown at once if
			// connected. If the network is connecting or down, the code waits with NetworkWaitTask
			// and shows the ad whatever the wait result, reporting only whether the wait
			// succeeded.
			if (activity.postLoading) {
				if (SdkManager.getInstance(activity.getApplicationContext()).config.showAds) {
					final FrameLayout container = activity.adContainer;

					if (activity.adContainer != null) {
						activity.adContainer.removeAllViews();
					}

					if (activity.adView != null) {
						activity.adView.removeAllViews();
						activity.adView = null;
					}

					if (DimensionUtils.isNetworkConnected(activity)) {

						// network is available
						activity.showAdView(container);
						CalldoradoStatsReceiver.reportAdRequest(activity, true,false ,
								CallerIdActivity.class.getSimpleName()
										+ " Util.isNetworkConnected(this) 2", System.currentTimeMillis());
					} else if (!DimensionUtils.isNetworkConnected(activity) && DimensionUtils
							.getNetworkState(activity) == NetworkInfo.State.CONNECTING) {
						new NetworkWaitTask(activity, new NetworkWaitCallback() {
							@Override
							public void onResult(boolean success) {
								if (success) {
									CalldoradoStatsReceiver.reportAdRequest(activity, true,false,
											CallerIdActivity.class.getSimpleName()
													+ " waittask 2 with result", System.currentTimeMillis());

								} else {
									CalldoradoStatsReceiver.reportAdRequest(activity, false,false,
											CallerIdActivity.class.getSimpleName()
													+ " waittask 2 without result", System.currentTimeMillis());
								}
								activity.showAdView(container);
							}
						}).execute();
					} else if (!DimensionUtils.isNetworkConnected(activity)) {

						// no network available, waiting for network availability
						new NetworkWaitTask(activity, new NetworkWaitCallback() {
							@Override
							public void onResult(boolean success) {
								if (success) {
									CalldoradoStatsReceiver.reportAdRequest(activity, true,false,
											CallerIdActivity.class.getSimpleName()
													+ " waittask 3 with result", System.currentTimeMillis());
								} else {
									CalldoradoStatsReceiver.reportAdRequest(activity, false,false,
											CallerIdActivity.class.getSimpleName()
													+ " waittask 3 without result", System.currentTimeMillis());
								}
								activity.showAdView(container);
							}
						}).execute();
					}
				}
			} else {

				// Reuse is skipped when ads are off or a survey item exists. Otherwise the
				// preloaded banner view is moved into the container, and loadAd runs when there is
				// no loader or no view.
				if (SdkManager.getInstance(activity.getApplicationContext()).config.showAds && !hasSurveyItem) {
					final FrameLayout container = activity.adContainer;


					if (activity.adLoader != null) {
						ViewGroup adview = activity.adLoader.getAdView();

						if (adview != null) {


							// A view may have only one parent, so the banner is detached from its
							// old container first; addView would throw otherwise.
							ViewGroup parent = (ViewGroup) adview.getParent();
							if (parent != null) {
								parent.removeView(adview);
							}
							container.removeAllViews();
							container.addView(adview);
							Logger.debug(logTag, "Reporting fill=true");
							activity.adFilled = true;
							CalldoradoStatsReceiver.reportAdFill(activity, activity.isSearchResult,
									activity.isIncoming, activity.isBusiness,
									activity.isInContacts, activity.missedCall, true, System.currentTimeMillis());

						} else {
							Logger.debug(logTag, "adview == null");
							activity.loadAd(container);
						}
					} else {
						Logger.debug(logTag, "Loader == null");
						activity.loadAd(container);
					}
				}
			}


			// This preference records a block made before this screen opened. The icon is dimmed
			// and an undo snackbar offered, and the flag is cleared so this replay happens once.
			if (SdkManager.getInstance(instance).config.preferences.getBoolean("wic_block_pressed", false)) {
				View block = quickActionView.getBlockImageView();
				if (ViewAlphaProxy.needsProxy) {
					ViewAlphaProxy.wrap(block).setAlpha(0.5f);
				} else {
					block.setAlpha(0.5f);
				}

				final BlockList blockMap = SdkManager.getInstance(instance).blockList;
				SnackbarHelper.showWithUndo(CallerIdActivity.instance, rootLayout,
						Strings.getInstance().numberBlocked, new UndoCallback() {
							@Override
							public void onUndo() {
								String cleanPhoneNo = DimensionUtils
										.formatPhoneNumber(getApplicationContext(), SdkManager.getInstance(instance).getCallInfo().phoneNumber,
												searchResult);
								// Undo tries the raw call number key first and the formatted key
								// second, removing and saving only the first that is present.
								if (blockMap.getNumbers().containsKey(SdkManager
										.getInstance(instance).getCallInfo().phoneNumber)) {
									blockMap.getNumbers().remove(SdkManager
											.getInstance(instance).getCallInfo().phoneNumber);
									blockMap.save(blockMap
											.getNumbers());
									View block = quickActionView.getBlockImageView();
									if (ViewAlphaProxy.needsProxy) {
										ViewAlphaProxy.wrap(block).setAlpha(1f);
									} else {
										block.setAlpha(1f);
									}
								} else if (blockMap.getNumbers().containsKey(cleanPhoneNo)) {
									blockMap.getNumbers().remove(cleanPhoneNo);
									blockMap.save(blockMap.getNumbers());
									View block = quickActionView.getBlockImageView();
									if (ViewAlphaProxy.needsProxy) {
										ViewAlphaProxy.wrap(block).setAlpha(1f);
									} else {
										block.setAlpha(1f);
									}
								}
							}
						});
				SdkManager.getInstance(instance).config.setWicBlockPressed(false);
			}



			// With a survey item, business results try alternative results first (hiding the tab
			// and falling back to follow-ups if there are none), and other results try follow-ups
			// first. Without one, business results show both tabs and hide them when either list
			// is empty, and other results show follow-ups with alternative results as the
			// fallback.
			if (hasSurveyItem) {
				if (showFollowUpTab) {
					tabBar.setVisibility(View.VISIBLE);
					loadAbItems();
					if (abItems.isEmpty()) {
						tabBar.setVisibility(View.GONE);
						listView.setAdapter(null);
						loadFollowUps();
					}
				} else {
					tabBar.setVisibility(View.GONE);
					loadFollowUps();
					if (followUpItems.isEmpty()) {
						listView.setAdapter(null);
						loadAbItems();
					}
				}
			} else if (isBusiness) {
				tabBar.setVisibility(View.VISIBLE);
				loadAbItems();
				if (abItems != null && abItems.isEmpty()) {
					if (tabBar != null) {
						tabBar.setVisibility(View.GONE);
					}
					listView.setAdapter(null);
					loadFollowUps();
				} else if (followUpTypes.types.isEmpty()) {
					tabBar.setVisibility(View.GONE);
				}
			} else {
				tabBar.setVisibility(View.GONE);
				loadFollowUps();
				if (followUpItems.isEmpty()) {
					listView.setAdapter(null);
					loadAbItems();
				}
			}

				Logger.debug("BANNER_FLOW_TAG", " - getAdLoader");
				// Drops the service's reference to the loader taken above.
				bannerService.helper = null;


			Logger.debug("BANNER_FLOW_TAG", "AdActivity - onServiceConnected");
			// The service is stopped and unbound right after use. bannerBound is cleared so
			// onDestroy does not unbind again.
			Intent intent = new Intent(getApplicationContext(),
					BannerLoadingService.class);
			stopService(intent);
			if (bannerBound) {
				unbindService(bannerConnection);
				bannerBound = false;

			}



		}catch(ClassCastException e){
			e.printStackTrace();
		}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.debug("BANNER_FLOW_TAG", "AdActivity - unbinding from BannerLoadingService");
			// Only clears the flag; the views already built stay in place.
			bannerBound = false;
		}
	};

	/**
	 * An empty number does nothing. An unblocked number is stored under formattedNumber, with the
	 * first result's name for contacts or a "yyyy.MM.dd HH:mm" timestamp otherwise; the spam
	 * broadcast is sent once and an undo snackbar shown. A blocked number is removed under both
	 * key forms.
	 */
	private void handleBlock(final String phoneNumber, final View block,
							 final BlockList bitField) {
		Logger.debug(logTag, "handleBlock()    phoneNumber = " + phoneNumber);
		if (!phoneNumber.isEmpty()) {
			boolean isBlocked =
					bitField.getNumbers().containsKey(formattedNumber) ||
							bitField.getNumbers().containsKey(cleanPhoneNumber(formattedNumber));
			Logger.debug(logTag, "handleBlock()   phoneNumberIsBlocked = " + isBlocked);
			if (!isBlocked) {

				// Block phone number
				if (isInContacts) {
					// getName returns null when there is no search result, and the timestamp is
					// then stored instead.
					String name = getName(0);
					if (name != null){
						bitField.getNumbers().put(formattedNumber, name);
					} else {
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
						String strDate = "" + sdf.format(date);
						bitField.getNumbers().put(formattedNumber, strDate);
					}
				} else {
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
					String strDate = "" + sdf.format(date);
					bitField.getNumbers().put(formattedNumber, strDate);
				}
				bitField.save(bitField.getNumbers());

				// Spam results send their own screen type with status "1"; other results send
				// screen type 5 with status "2". The number comes from the first item's phone, or
				// else from the call info.
				if (!spamRequestSent) {
					spamRequestSent = true;
					Intent intentSpamRequest = new Intent();
					if (isSpam) {
						intentSpamRequest.setAction("com.calldorado.android.intent.SPAM_REQUEST");
						intentSpamRequest.putExtra("screenType", screenType);
						if (item != null && item.phones != null && (item.phones.get(0) != null) && (item.phones.get(0).number != null)) {
							intentSpamRequest.putExtra("spam-number", item.phones.get(0).number);
						} else {
							intentSpamRequest.putExtra("spam-number", manager.getCallInfo().phoneNumber);
						}
						intentSpamRequest.putExtra("spam-status", "1");
					} else {
						intentSpamRequest.setAction("com.calldorado.android.intent.SPAM_REQUEST");
						intentSpamRequest.putExtra("screenType", 5);
						if (item != null && item.phones != null && (item.phones.get(0) != null) && (item.phones.get(0).number != null)) {
							intentSpamRequest.putExtra("spam-number", item.phones.get(0).number);
						} else {
							intentSpamRequest.putExtra("spam-number", manager.getCallInfo().phoneNumber);
						}
						intentSpamRequest.putExtra("spam-status", "2");
					}
					sendBroadcast(intentSpamRequest);
				}
                if (ViewAlphaProxy.needsProxy) {
                    ViewAlphaProxy.wrap(block).setAlpha(0.5f);
                } else {
                    block.setAlpha(0.5f);
                }
				SnackbarHelper.showWithUndo(CallerIdActivity.instance, rootLayout,
						Strings.getInstance().numberBlocked, new UndoCallback() {
					@Override
					public void onUndo() {
						// Unblock
						bitField.getNumbers().remove(formattedNumber);
						bitField.save(bitField.getNumbers());
						if (ViewAlphaProxy.needsProxy) {
							ViewAlphaProxy.wrap(block).setAlpha(1f);
						} else {
							block.setAlpha(1f);
						}
					}
				});
			} else {
				if (bitField.getNumbers().containsKey(formattedNumber)) {
					Logger.debug(logTag, "handleBlock()    removing from blocked list " +
							"formattedPhoneNumber: " + formattedNumber);
					bitField.getNumbers().remove(formattedNumber);
				}
				if (bitField.getNumbers().containsKey(cleanPhoneNumber(formattedNumber))) {
					Logger.debug(logTag, "handleBlock()    removing from blocked list " +
							"formattedPhoneNumber: " + cleanPhoneNumber(formattedNumber));
					bitField.getNumbers().remove(cleanPhoneNumber(formattedNumber));
				}
				bitField.save(bitField.getNumbers());
				// Unblock phone number
				SnackbarHelper.show(CallerIdActivity.instance, rootLayout,
						Strings.getInstance().numberUnblocked);
				if (ViewAlphaProxy.needsProxy) {
					ViewAlphaProxy.wrap(block).setAlpha(1f);
				} else {
					block.setAlpha(1f);
				}
			}
		}

	}

	/**
	 * Runs only for screen type 5 and reads follow-up group 7. Each non-200 type advances i from
	 * 1, so the n-th such type maps to search item n, item 0 being the one on the card. A row is
	 * added only when that item has a name, an address and a phone with a number.
	 */
	private void loadAbItems() {
		abItems.clear();
		if (screenType == 5) {
			FollowUpGroup item = manager.config.followUpConfig.getFollowUps(7);
			ArrayList<FollowUpType> l2 = item.types;
			if (SdkManager.getInstance(getApplicationContext()).config.bannerFollowUpEnabled) {
				l2.add(0, new FollowUpType("banner", "ads"));
			}

			int i = 0;
			for (FollowUpType t : l2) {
				// Type 200 becomes a placeholder row when not post-loading. For types [200, x, y]
				// this yields a placeholder and then items 1 and 2.
				if (t.getConstant() == 200 && !postLoading) {
					abItems.add(new AbItem("", "", 0, "", 200, 0));
				} else {
					i++;
					// getName returns null once i passes the result count, so types beyond the
					// available items add nothing.
					if (getName(i) != null && getAddress(i) != null && getPhone(i) != null && !TextUtils.isEmpty(getPhone(i).number)) {
						abItems.add(new AbItem((getName(i) == null) ? "" : getName(i)
										, (getAddress(i) == null) ? "" : getAddress(i)
										, (getRating(i) == null) ? 0 : getRating(i)
										, (getPhone(i) != null && !TextUtils.isEmpty(getPhone(i).number)) ? getPhone(i).number : ""
										, 220
										, i));
					}
				}
			}
			Logger.debug(logTag, "AbItem list: " + abItems);
			// The adapter is set only when rows exist, so callers check abItems.isEmpty() to
			// decide on a fallback.
			if (!abItems.isEmpty()) {
				ABListAdapter adapter = new ABListAdapter(this, abItems);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(null);
			}
		}
	}

	/**
	 * Rebuilds the follow-up rows. A reengagement row for the current time goes first, then one
	 * row per known type constant. Unknown constants are skipped, and the click listener
	 * dispatches by the row's type.
	 */
	private void loadFollowUps() {
		followUpItems.clear();
		final ReEngagement reEngagement = EventDao.getInstance(CallerIdActivity.this).getReEngagement(Calendar.getInstance().getTime());
		Logger.debug(logTag, "reEngagement: " + reEngagement);
		if (reEngagement != null) {
			if (reEngagement.imageData != null) {
				addReEngagementItem(followUpItems, reEngagement, true);
			} else {
				addReEngagementItem(followUpItems, reEngagement, false);
			}
		}

		ArrayList<FollowUpType> l = followUpTypes.types;

		Logger.debug(logTag, "FollowUpTypes: " + l);
		for (FollowUpType f : l) {
			Logger.debug(logTag, "FollowUpConstant: " + f.getConstant());
			switch (f.getConstant()) {
			case 100: // address
				String address = "";
				ArrayList<Address> adressList = null;

				if (item != null) {
					adressList = item.addresses;
				}
				// The address row appears only when the first item has a non-empty formatted
				// address.
				if (adressList != null && !adressList.isEmpty()) {
					address = getAddress(0);
					if (address == null) {
						address = "";
					}
				}

				if (address != null && !address.isEmpty()) {
					FollowUpItem item2;
					item2 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 18), address, 100);
					followUpItems.add(item2);
				}

				break;
			case 110: // email
				FollowUpItem item2;
				item2 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 17), Strings.getInstance().followUpEmail, 110);
				followUpItems.add(item2);
				break;
			case 140: // banner free
				FollowUpItem item8;
				item8 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 13), Strings.getInstance().followUpBannerFree,
						140);
				followUpItems.add(item8);
				break;
			case 150: // warn
				FollowUpItem item5;
				item5 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 41), Strings.getInstance().followUpWarn, 150);
				followUpItems.add(item5);
				break;
			case 160: // reminder
				FollowUpItem item9;
				item9 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 28), Strings.getInstance().followUpReminder, 160);
				followUpItems.add(item9);
				break;
			case 170: // rate
				FollowUpItem item10;
				item10 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 24), Strings.getInstance().followUpRate, 170);
				followUpItems.add(item10);
				break;
			case 180: // help us
				FollowUpItem item6;
				item6 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 24), Strings.getInstance().followUpHelp, 180);
				followUpItems.add(item6);
				break;
			case 190: // search on the web
				FollowUpItem item7;
				item7 = new FollowUpItem(ResourceUtils.getBitmap(getApplicationContext(), 45), Strings.getInstance().followUpSearch,
						190);
				followUpItems.add(item7);
				break;
			case 200: // banner
				// The banner row needs both non-post-loading mode and ads enabled.
				if (!postLoading && (SdkManager.getInstance(getApplicationContext()).config.showAds)) {
					FollowUpItem item3;
					item3 = new FollowUpItem(null, "", 200);
					followUpItems.add(item3);
				}
				break;
			default:
				break;
			}
		}

		// With no rows the previous adapter and listener are left as they were, so callers clear
		// the adapter before calling.
		if (!followUpItems.isEmpty()) {
			final FollowUpListAdapter adapter = new FollowUpListAdapter(this, followUpItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					FollowUpItem i = (FollowUpItem) adapter.getItem(position);
					switch (i.type) {
					case 150:
						Logger.debug(logTag, "WARN");

						// "###" in the warn message is replaced by the first item's number, and
						// the app link is appended before the text is shared.
						String phone = item.phones.get(0).number;
						Context c = CallerIdActivity.this;
						String subject = Strings.getInstance().warnSubject;
						String st = Strings.getInstance().warnMessage;
						String body = st.replace("###", phone) + " " + DimensionUtils.getAppLink(getPackageName());
						Intent i22 = new Intent(android.content.Intent.ACTION_SEND);
						i22.setType("text/plain");
						i22.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						i22.putExtra(android.content.Intent.EXTRA_TEXT, body);
						c.startActivity(i22);
						break;
					case 180:
						Logger.debug(logTag, "HELP US");
						DialogHandler.showSingleLineInputDialog(CallerIdActivity.this,
								new InputCallback() {
									@Override
									public void onInput(final Dialog dialog,
												 String text) {
										// Empty input leaves the dialog open. The name goes out
										// once as JSON together with the call number, but thanks
										// is shown on every non-empty submit.
										if (!TextUtils.isEmpty(text)) {
											dialog.dismiss();
											// Report the entered name to the SDK
											Context context = CallerIdActivity.this;
											if (!contactUpdateSent) {
												contactUpdateSent = true;
												Intent msg = new Intent();
												msg.setAction("com.calldorado.android" + ".intent.CONTACT_MANUAL");

												ManualContact cm = new ManualContact();
												cm.name = text;

												Logger.debug(logTag, "Send update contact - Name: " + SdkManager.getInstance(context).getCallInfo().phoneNumber);
												Logger.debug(logTag, "Send update contact - Phone number: " + SdkManager.getInstance(context).getCallInfo().phoneNumber);

												cm.phone = SdkManager.getInstance(context).getCallInfo().phoneNumber;
												msg.putExtra("contact-manual-data", ManualContact.toJson(cm).toString());
												context.sendBroadcast(msg);
											}
                                            SnackbarHelper.show(CallerIdActivity.this, rootLayout, Strings.getInstance().feedbackThanks);
										}
									}
								});
						break;
					case 100:
						Logger.debug(logTag, "MAPS");
						String address = "";
						ArrayList<Address> adressList = null;

						adressList = item.addresses;
						if (adressList == null || adressList.isEmpty()) {

						} else {
							address = getAddress(0);
						}

						if (!address.isEmpty()) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(address)));
							startActivity(intent);
						}
						break;
					case 110:
						Logger.debug(logTag, "EMAIL");
						// The mail composer opens with the first item's address when present and
						// with an empty recipient otherwise.
						if (item != null && item.emails != null && !item.emails.isEmpty()) {
							if (item.emails.get(0).address != null && !TextUtils.isEmpty(item.emails.get(0).address)) {
								String email = item.emails.get(0).address;
								IntentHelper.sendEmail(CallerIdActivity.this, email, "", "");
							} else {
								IntentHelper.sendEmail(CallerIdActivity.this, "", "", "");
							}
						} else {
							IntentHelper.sendEmail(CallerIdActivity.this, "", "", "");
						}
						break;
					case 140:
						Logger.debug(logTag, "BANNERFREE");
						Intent intent2 = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
						SdkManager m = SdkManager.getInstance(CallerIdActivity.this);
						// The broadcast is limited to the package named in config and carries a
						// boolean flag extra.
						intent2.setPackage(m.config.bannerFreePackage);
						intent2.putExtra("fromCalldorado", true);
						sendBroadcast(intent2);
						break;
					case 190:
						Logger.debug(logTag, "SEARCH ON GOOGLE");
						if (i != null) {
							// Without search data the call number is searched, otherwise the first
							// item's number. Both are URL-encoded as UTF-8, so "+123" becomes
							// "%2B123".
							if (!hasSearchData) {
							    String searchString = manager.getCallInfo().phoneNumber;
                                String encoded = null;
                                try {
                                    encoded = URLEncoder.encode(searchString,"utf-8");
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                }
                                String searchUrl = "http://www.google.com/search?q=" + encoded;
                                DialogHandler.showWebDialog(CallerIdActivity.this, searchUrl);
							} else if (item != null && item.phones != null && !item.phones.isEmpty()) {
								if (item.phones.get(0).number != null && !TextUtils.isEmpty(item.phones.get(0).number)) {
									String q = null;
									try {
										q = URLEncoder.encode(item.phones.get(0).number, "utf-8");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									String searchUrl = "http://www.google.com/search?q=" + q;
									DialogHandler.showWebDialog(CallerIdActivity.this, searchUrl);
								}
							}
						}
						break;
					case 160:
						Logger.debug(logTag, "REMINDER");
						DialogHandler.showReminderDialog(CallerIdActivity.this,
								new DialogHandler.ReminderCallback() {
									@Override
									public void onReminderSet(long millis) {
										Logger.debug(logTag, "millis " + millis);
										// The reminder uses the first result's phone when there is
										// one and phoneNumber otherwise.
										new ReminderTask(CallerIdActivity.this, getPhone(0) != null ? getPhone(0).number : phoneNumber, millis, searchResult).execute();
										SnackbarHelper.show(CallerIdActivity.this, rootLayout, Strings.getInstance().reminderSet);
									}

									@Override
									public void onCancel() {
									}
								});
						break;
					case 170:
						Logger.debug(logTag, "RATE");
						final Review rv = new Review();
						DialogHandler.showRatingDialog(CallerIdActivity.this,
								new RatingCallback() {
									@Override
									public void onRated(float starRating) {
										// The star value is truncated, so 4.5 is recorded as 4.
										// The comment variant records only after the comment
										// dialog returns.
										rv.rating = (int) starRating;
										recordReview(rv.rating, "");
										SnackbarHelper.show(CallerIdActivity.this,
												rootLayout, Strings.getInstance().feedbackThanks);
									}

									@Override
									public void onRatedWithComment(float rating) {
										rv.rating = (int) rating;
										DialogHandler.showMultiLineInputDialog(CallerIdActivity.this,
												new CommentCallback() {
													@Override
													public void onComment(String text) {
														rv.comment = text;
														recordReview(rv.rating, rv.comment);
														SnackbarHelper.show(CallerIdActivity.this,
																rootLayout, Strings.getInstance().feedbackThanks);
													}

												});

									}
								});
						break;
					case 210:
						Logger.debug(logTag, "REENGAGEMENT");
						if (reEngagement != null) {
							PackageManager packageManager = getPackageManager();
							try {
								Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
								// A null launch intent is turned into NameNotFoundException, so
								// the click does nothing; the event is logged only after a
								// successful start.
								if (launchIntent == null) {
									throw new PackageManager.NameNotFoundException();
								}
								launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								Logger.debug(logTag, "ReEngagement prefix path: " + reEngagement.deepLink);
								launchIntent.setData(Uri.parse(reEngagement.deepLink));
								startActivity(launchIntent);
								logReEngagement(reEngagement);
							} catch (PackageManager.NameNotFoundException e) {
								// no launch intent for this package
							}
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * With image data, the decoded bitmap is used only if it is exactly 320x90; this path sets
	 * neither icon nor text. Without image data, the icon is picked by id, with ids outside 1 to 9
	 * getting the same icon as id 3. Either way the row is inserted at index 0.
	 */
	final void addReEngagementItem(ArrayList<FollowUpItem> list, ReEngagement reEngagement,
			boolean isRichmedia) {
		FollowUpItem item = new FollowUpItem();
		item.type = 210;
		if (isRichmedia) {
			Bitmap bmp = BitmapFactory.decodeByteArray(reEngagement.imageData, 0, reEngagement.imageData.length);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			if (width == 320 && height == 90) {
				item.hasRichMedia = true;
				item.richMediaBitmap = bmp;
			} else {
				item.hasRichMedia = false;
				item.richMediaBitmap = null;
			}
		} else {
			Bitmap bmp;
			Logger.debug(logTag, "ReEngagement id: " + reEngagement.id);
			switch (reEngagement.id) {
			case 1:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 54);
				break;
			case 2:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 55);
				break;
			case 3:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 56);
				break;
			case 4:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 57);
				break;
			case 5:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 58);
				break;
			case 6:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 59);
				break;
			case 7:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 60);
				break;
			case 8:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 61);
				break;
			case 9:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 62);
				break;
			default:
				bmp = ResourceUtils.getBitmap(getApplicationContext(), 56);
				break;
			}
			item.hasRichMedia = false;
			item.richMediaBitmap = null;
			item.icon = bmp;
			item.text = reEngagement.text;
		}

		list.add(0, item);
	}

	/**
	 * Records a REENGAGE event only when the first item has a phone. Call type is missed or
	 * completed, the business flag comes from the item, isFake takes the call's incoming flag, and
	 * contact presence is looked up by the first number.
	 */
	private void logReEngagement(ReEngagement reEngagement) {
		if (item != null && item.phones != null && item.phones.get(0) != null) {
			String name = item.phones.get(0).number;
			boolean isInContacts = ContactApi.getInstance().findContact(this, name) != null;
			boolean isBusiness = (item != null) ? item.business : false;
			boolean isFake = SdkManager.getInstance(getApplicationContext()).getCallInfo().incoming;
			// Sets the shared static formatter to UTC before formatting; the change stays in place
			// for every other user of EventModel.dateFormat.
			EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String timestampString = EventModel.dateFormat.format(Calendar.getInstance().getTime());
			if (item.phones != null && item.phones.size() > 0) {
				if (item.phones.get(0).number != null) {
					EventDao.getInstance(getApplicationContext()).insertEvent(new EventModel(((missedCall) ?
							EventModel.CallType.MISSED :
							EventModel.CallType.COMPLETED), isBusiness, isFake, isInContacts,
							EventModel.Action.REENGAGE, timestampString, reEngagement.reference, ""));
				}
			}
		}
	}

	/**
	 * Connected: the ad is shown at once and the request reported. Otherwise the code waits for
	 * the network and shows the ad whatever the outcome, reporting whether the wait succeeded.
	 */
	final void loadAd(final FrameLayout container) {
		if (DimensionUtils.isNetworkConnected(this)) {
			// network is available
			showAdView(container);
			CalldoradoStatsReceiver.reportAdRequest(this, true,false, CallerIdActivity.class
					.getSimpleName() + " Util.isNetworkConnected(this) 1", System.currentTimeMillis());
		} else if (!DimensionUtils.isNetworkConnected(this) && DimensionUtils.getNetworkState
				(this) == NetworkInfo.State.CONNECTING || !DimensionUtils.isNetworkConnected(this)) {
			// No network
			// Wait for network
			new NetworkWaitTask(this, new NetworkWaitCallback() {
				@Override
				public void onResult(boolean success) {
					showAdView(container);
					if (!success) {
						CalldoradoStatsReceiver.reportAdRequest(CallerIdActivity.this, false,false,
								CallerIdActivity.class.getSimpleName()
										+ " waittask 1 without result", System.currentTimeMillis());
						Logger.debug(logTag, "AdView null - zone: " + zone);
					} else {
						CalldoradoStatsReceiver.reportAdRequest(CallerIdActivity.this, true,false ,
								CallerIdActivity.class
										.getSimpleName() + " waittask 1 with result", System.currentTimeMillis());
					}
				}
			}).execute();
		}
	}

	/**
	 * Each call builds a new AdView and replaces whatever the container held.
	 */
	final void showAdView(FrameLayout container) {
		if (SdkManager.getInstance(getApplicationContext()).config.showAds) {
			adView = new AdView(this, createdTime, zone, isSearchResult, isIncoming, isBusiness, isInContacts, missedCall);
			if (adView != null){
				container.removeAllViews();
				container.addView(adView);
				adFilled = true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(logTag, "onStart ()");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(logTag, "onPause ()");

	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean screenInteractive = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20; older devices use isScreenOn. The result is only
		// logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			screenInteractive = pm.isInteractive();
		} else {
			screenInteractive = pm.isScreenOn();
		}
		if (screenInteractive) {
			Logger.debug(logTag, "Screen is UNLOCKED");
		} else {
			Logger.debug(logTag, "Screen is LOCKED");
		}
		Logger.debug(logTag, "onResume ()");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(logTag, "onStopped ()");
	}

	@Override
	protected void onDestroy() {
		// Only unbinds if onServiceConnected has not already done so.
		if (bannerBound) {
			unbindService(bannerConnection);
			bannerBound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked: code 60 resumes saveContact and code 68 places
		// the call. A denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 60) {
				saveContact();
			} else if (requestCode == 68) {
				IntentHelper.call(CallerIdActivity.this, phoneNumber);
			}
		}
	}

	/**
	 * Runs once per activity. Screen types map to call types: 1 search, 2 completed, 3 missed, 4
	 * redial, 5 autosuggest, 6 unknown, and any other, such as 8, defaults to completed. item must
	 * be non-null with at least one phone, since its id and first number are read without checks.
	 */
	public final void recordReview(int rating, String comment) {

		if (!reviewSent) {
			reviewSent = true;
			Logger.info(logTag, "Inserting review event to DB...!");
			EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String timestampString = EventModel.dateFormat.format(Calendar.getInstance().getTime());
			EventModel.CallType source = EventModel.CallType.COMPLETED;
			switch (screenType) {
			case 1:
				source = EventModel.CallType.SEARCH;
				break;
			case 2:
				source = EventModel.CallType.COMPLETED;
				break;
			case 3:
				source = EventModel.CallType.MISSED;
				break;
			case 4:
				source = EventModel.CallType.REDIAL;
				break;
			case 5:
				source = EventModel.CallType.AUTOSUGGEST;
				break;
			case 6:
				source = EventModel.CallType.UNKNOWN;
				break;

			default:
				break;

			}

			EventDao.getInstance(getApplicationContext()).insertEvent(new EventModel(source, isBusiness,
					isIncoming, isInContacts, EventModel.Action.REVIEW, timestampString,
					item.itemId, item.phones.get(0).number, rating, comment));

			{
				// After the event is stored, a rating request is broadcast with an empty rating
				// extra.
				Intent msg = new Intent();
				msg.setAction("com.calldorado.android.intent.SEND_RATING_REQ");
				msg.putExtra("rating", "");
				sendBroadcast(msg);
			}

		}

	}

	public static CallerIdActivity getInstance() {
		return instance;
	}

	/**
	 * Queries the PhoneLookup filter URI for the encoded number; any returned row means a contact
	 * exists. The cursor is closed in finally.
	 */
	private boolean hasContact(CallerIdActivity callerIdActivity, String phone) {

		Uri lookupUri = Uri
				.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phone));
		final String[] PHONES_PROJECTION = new String[]{
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME};

		Cursor cursor = callerIdActivity.getContentResolver().query(lookupUri, PHONES_PROJECTION, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Returns the account type of the raw contact that belongs to the given number,
	 * or an empty string if there is none.
	 */
	private String getAccountType(String phone) {
		// Any exception returns the value held so far; finally closes the cursor.
		Cursor cursor = null;
		String accountType = "";
		try {
			cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
					new String[]{"account_name", "account_type"}, "contact_id=?",
					new String[]{String.valueOf(getContactId(phone, instance))}, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				accountType = cursor.getString(cursor.getColumnIndex("account_type"));
			} else {
				accountType = "";
			}
		} catch (Exception e) {
			return accountType;
		} finally {
			cursor.close();
		}
		return accountType;
	}

	/**
	 * Looks up the contact id for the given number; returns a random value if no
	 * contact is found.
	 */
	private static int getContactId(String phone, CallerIdActivity activity) {
		String encoded = Uri.encode(phone);
		int contactId = new Random().nextInt();
		try {
			Cursor cursor = activity.getContentResolver()
					.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encoded),
							new String[]{"display_name", "_id"}, null, null, null);
			if (cursor != null) {
				// When several contacts match, the loop keeps the last row's _id.
				while (cursor.moveToNext()) {
					contactId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag, "onActivityResult()        requestCode = " + requestCode + ",          resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Code 888 with RESULT_OK and a contact now matching the first number marks isInContacts
		// and replaces action type 2 with type 3. The view found by tag gets the contact icon, a
		// click handler calling addToContacts and a tint, and a saved snackbar is shown. Code 889
		// only confirms with a snackbar. Both cases read item.phones, so item must be set.
		switch (requestCode) {
		case 888: {

			if (item.phones != null && item.phones.size() > 0) {
				if (hasContact(this, item.phones.get(0).toString())) {

					// Contact was saved
					if (resultCode == RESULT_OK) {
						isInContacts = true;
						if (quickActions != null) {
							Iterator<QuickAction> iterator = quickActions.iterator();
							boolean isContactItem = false;
							int index = 0;
							while (iterator.hasNext()) {
								index = iterator.next().type;
								if (index == 2) {
									isContactItem = true;
									break;
								}
							}
							if (isContactItem) {
								quickActions.remove(index);
								quickActions.add(index, new QuickAction(3));
								// Changing ImageView
								ImageView tmp = (ImageView) quickActionView
										.findViewWithTag(index);
								if (tmp != null) {
									tmp.setImageBitmap(ResourceUtils.getBitmap(instance, 16));
									tmp.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											addToContacts();
										}
									});
								}

								if (isSpam && (!"emergency".equalsIgnoreCase("cia"))) {
									DimensionUtils.tintView(tmp, XMLAttributes.getInstance(instance).spamIconColor);
								} else {
									DimensionUtils.tintView(tmp, XMLAttributes.getInstance(instance).iconColor);
								}

								Logger.debug(logTag, "onActivityResult()        phone = " + String
										.valueOf(item.phones.get(0)));
								SnackbarHelper.show(this, rootLayout, Strings.getInstance().contactSaved);
							}
						}
					}
				}
			}

			break;
		}
		case 889: {

			if (item.phones != null && item.phones.size() > 0) {
				if (hasContact(this, item.phones.get(0).toString())) {

					if (resultCode == RESULT_OK) {

						Logger.debug(logTag, "onActivityResult()        phone = " + String
								.valueOf(item.phones.get(0)));
						SnackbarHelper.show(this, rootLayout, Strings.getInstance().contactSaved);

					}
				}
			}

			break;
		}
		}
	}

	/**
	 * Formats the first address of item pos. For street "Main St", number "5", postal "1000", city
	 * "Town" and country "X" it returns "Main St 5\n1000 Town, X". Without a city it gives "Main
	 * St 5\nX", and with only a country it gives "X". It is null when there is no item at pos or
	 * the item has no addresses.
	 */
	public final String getAddress(int pos) {
		// Stays true unless the city is missing, which decides between the ", " and "\n" country
		// separators.
		boolean hasCity = true;

		if (searchResult != null) {
			if (getResultCount() > pos) {
				ArrayList<Address> adressList = searchResult.items.get(pos).addresses;

				if (adressList != null && !adressList.isEmpty()) {

					Address a = searchResult.items.get(pos).addresses.get(0);
					boolean hasAbove;
					String address;
					if (a.street != null && !TextUtils.isEmpty(a.street)) {
						address = "" + a.street;
						if (a.houseNumber != null && !TextUtils.isEmpty(a.houseNumber)) {
							address += " " + a.houseNumber;
						}
						hasAbove = true;
					} else {
						address = "";
						hasAbove = false;
					}

					if (a.city != null && !TextUtils.isEmpty(a.city)) {
						if (a.postalCode != null && !TextUtils.isEmpty(a.postalCode)) {
							if (hasAbove) {
								address += "\n" + a.postalCode + " " + a.city;
							} else {
								address += a.postalCode + " " + a.city;
							}
							hasAbove = true;
						} else {
							if (hasAbove) {
								address += "\n" + a.city;
							} else {
								address += a.city;
							}
						}
					} else {
						hasCity = false;
					}

					if (a.country != null && !TextUtils.isEmpty(a.country)) {
						if (hasCity) {
							return address + ", " + a.country;
						}
						if (hasAbove) {
							return address + "\n" + a.country;
						}
						address += a.country;
					}

					return address;
				}
			}
		}

		return null;
	}

	/**
	 * Null when there is no search result or pos is beyond the item count.
	 */
	public final String getName(int pos) {
		String name = null;
		if (searchResult != null) {
			if (getResultCount() > pos) {
				Logger.debug(logTag, "***getNAme(). getITemCount() = " + getResultCount());
				name = searchResult.items.get(pos).name;
			}
		}

		return name;
	}

	private Integer getResultCount() {
		// Null without a search result; every caller checks searchResult first, because unboxing
		// null for the comparison would throw.
		return (searchResult != null) ? searchResult.items.size() : null;
	}

	/**
	 * Returns rating or null if not found.
	 */
	public final Integer getRating(int index) {
		Integer rating = null;
		if (searchResult != null) {
			if (getResultCount() > index) {
				// Math.round on the float rating: 3.5 gives 4 and 3.4 gives 3.
				rating = Math.round(searchResult.items.get(index).rating);
			}
		}

		return rating;
	}

	public final Phone getPhone(int index) {
		Phone phone = null;
		if (searchResult != null) {
			if (getResultCount() > index) {
				// Returns the item's first phone, so it assumes the phones list is non-empty for
				// an index in range.
				phone = searchResult.items.get(index).phones.get(0);
			}
		}
		return phone;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores a fixed key-value pair before delegating, and ignores an IllegalStateException
		// thrown while saving state.
		try {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Returns the phone number without a leading country code given after + or 00 or
	 * inside parentheses, the number itself if it has no such prefix, or null if no
	 * known country code matches.
	 */
	static String cleanPhoneNumber(String pNo) {
		String baseNumber = null;
		String cCode = "";
		Logger.debug(logTag, "getCleanPhoneNo()   phone = " + pNo);
		// Null or single-character input returns null. Input without a leading "+", "00" or "(" is
		// returned unchanged.
		if (pNo != null && pNo.length() > 1) {
			if (pNo.charAt(0) == '+' || pNo.substring(0, 2).equals("00")
					|| pNo.charAt(0) == '(') {
				// Get all country code key entries
				Map<?, ?> values = new CountryCodes().codes;
				// Codes are tried in the map's iteration order and the first match wins. With code
				// 44, "+4412" gives "12", "004412" gives "12", and "(+44) 12" gives " 12", keeping
				// the leading space after ')'.
				for (Map.Entry<?, ?> entry : values.entrySet()) {
					cCode = "" + entry.getValue();
					if (pNo.charAt(0) == '+' && pNo.length() > cCode.length() && pNo.substring
							(1, cCode.length() + 1).equals(cCode)) {
						// + cc and more
						baseNumber = pNo.substring(cCode.length() + 1);
						break;
					} else if (pNo.substring(0, 2).equals
							("00") && pNo.length() > cCode.length() + 1 && pNo
							.substring(2, cCode.length() + 2).equals(cCode)) {
						// 00 cc and more
						baseNumber = pNo.substring(cCode.length() + 2);
						break;
					} else if (pNo.charAt(0) == '(' && pNo.contains(")") && pNo
							.length() > pNo.indexOf(')') && pNo.substring(0, pNo
							.indexOf(')')).contains(cCode)) {
						baseNumber = pNo.substring(pNo.indexOf(')') + 1);
						break;
					}
				}
			} else {
				baseNumber = pNo;
			}
		}
		return baseNumber;
	}

	private void saveContact() {
		// Without search data, the item field is replaced by a one-phone Item holding the call
		// number, which later reads of item will see.
		if (hasSearchData && item != null) {
			DimensionUtils.saveContact(instance, item);
		} else {
			ArrayList<Phone> phoneList = new ArrayList<>();
			Phone phoneObj = new Phone();
			phoneObj.number = manager.getCallInfo().phoneNumber;
			phoneList.add(phoneObj);
			item = new Item();
			item.phones = phoneList;

			DimensionUtils.saveContact(instance, item);
		}

	}

	private void addToContacts() {

		// In contacts, the number is cleaned (the item's number for searches, the call number
		// otherwise). Screen type 6 uses PhoneNumberProvider, and every other case passes null. A
		// non-search contact call then overrides this with the raw call number.
		if (item != null) {
			String baseNumber = null;
			String phone = item.phones.get(0).number;
			if (isInContacts) {
				if (isSearchResult) {
					baseNumber = cleanPhoneNumber(phone);
				} else {
					baseNumber = cleanPhoneNumber(manager.getCallInfo().phoneNumber);
				}

			} else if (screenType == 6) {
				baseNumber = new PhoneNumberProvider(CallerIdActivity.instance).phoneNumber;
			}

			String number = baseNumber;
			if (!isSearchResult && isInContacts) {
				number = manager.getCallInfo().phoneNumber;
			}

			DimensionUtils.addToContacts(CallerIdActivity.instance, item, number);
		} else {
			// With no item, a one-phone Item is built from the call number and stored in the item
			// field, and the cleaned call number is passed along.
			ArrayList<Phone> phoneList = new ArrayList<>();
			Phone phoneObj = new Phone();
			phoneObj.number = manager.getCallInfo().phoneNumber;
			phoneList.add(phoneObj);
			item = new Item();
			item.phones = phoneList;
			String baseNumber = cleanPhoneNumber(manager.getCallInfo().phoneNumber);
			DimensionUtils.addToContacts(CallerIdActivity.instance, item, baseNumber);

		}

	}
}
