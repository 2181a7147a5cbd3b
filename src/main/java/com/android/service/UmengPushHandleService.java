/*
 * Turns incoming push messages into system notifications. onMessage parses the intent's "body"
 * JSON into a UMessage and, unless BillingHelper.isPushBlocked says otherwise, posts it to
 * PushHandler. PushHandler picks a target activity and its extras from the "msg_type" extra and
 * calls showNotification. showNotification reads the notification_* extras into fields, checks the
 * user's push preference, builds the pending intent and builder, and may load a picture first;
 * buildNotification then loads the icon and posts. All calls share the fields and builder, so
 * image callbacks must put this call's values back through restoreFields before buildNotification
 * reads them.
 */
package com.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.TipsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.utils.ToolbarSettings;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.searchbox.SearchActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class UmengPushHandleService extends UmengMessageService {
	/**
	 * Created in the constructor; Handler's no-argument constructor binds it to the looper of the
	 * thread that builds the service.
	 */
	private PushHandler handler;

	private String title;
	private String text;
	private String icon;
	private String bigText;
	private String ticker;
	private String picture;
	private String bigPicture;
	private String forceReceive;

	private NotificationCompat.Builder builder;
	private RemoteViews remoteViews;

	private Context context;

	public UmengPushHandleService() {
		handler = new PushHandler(this);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		// Kept so that showNotification and the tips branch can use the context the push arrived
		// with.
		this.context = context;
		try {
			String message = intent.getStringExtra("body");

			// A missing "body" or malformed JSON throws here, and the catch below only prints it,
			// so that push is dropped.
			UMessage msg = new UMessage(new JSONObject(message));

			if (!BillingHelper.isPushBlocked(context)) {
				// what 0 is the only code PushHandler acts on; obj carries the parsed message.
				handler.sendMessage(handler.obtainMessage(0, msg));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued messages not yet handled; image loads that have already started are not
		// touched by this call.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	private void showNotification(UMessage msg, Intent intent,
			Class<?> parentClazz, final boolean isOngoing) {
		// Returns without notifying on a null message, null extras, a disabled preference without
		// forced delivery, or a null raw payload.
		if (msg == null)
			return;

		Map<String, String> extra = msg.extra;
		if (extra == null)
			return;

		// These fields and builder are per service and overwritten on every call; the image
		// callbacks below use copies taken for this call.
		title = extra.get("notification_title");
		text = extra.get("notification_text");
		icon = extra.get("notification_icon");
		ticker = extra.get("notification_ticker");
		bigText = extra.get("notification_bigtext");
		picture = extra.get("notification_picture");
		bigPicture = extra.get("notification_big_picture");
		forceReceive = extra.get("forcetoreceive");

		// Any value other than empty or "false" (in any case) forces delivery; e.g. "true" skips
		// the preference check. The preference counts as true when it was never set.
		if ("false".equalsIgnoreCase(forceReceive)
				|| TextUtils.isEmpty(forceReceive)) {
			// Without forced delivery, respect the user's push setting.
			boolean value = PreferenceManager.getDefaultSharedPreferences(
					this.context).getBoolean("pref_key_enable_push_notification", true);
			if (!value) { // 开关close（false）
				return;
			}
		}

		if (msg.getRaw() == null)
			return;

		// The raw JSON goes on the target intent as "body", the same key onMessage read it from.
		intent.putExtra("body", msg.getRaw().toString());

		// The declared parents of parentClazz are stacked under the target intent, so Back from
		// the opened activity walks through them.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(parentClazz);
		stackBuilder.addNextIntent(intent);
		// Every push uses request code 0 with FLAG_UPDATE_CURRENT, so a new push replaces the
		// extras of an earlier matching pending intent.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder = new NotificationCompat.Builder(this);
		remoteViews = new RemoteViews(getPackageName(),
				com.brinefen.keyboard.R.layout.notification_custom_view);

		final NotificationCompat.Builder pushBuilder = builder;
		final RemoteViews pushViews = remoteViews;
		final String pushTitle = title;
		final String pushText = text;
		final String pushTicker = ticker;
		final String pushIcon = icon;

		NotificationCompat.Builder notificationBuilder = builder;
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setSmallIcon(com.brinefen.keyboard.R.mipmap.ic_keyboard_notify_small_icon);
		if (isOngoing) {
			// 固定在通知栏上 | 禁止用户清楚通知
			builder.setOngoing(true);
			builder.setAutoCancel(false);
		} else {
			builder.setAutoCancel(true);
		}

		// Only one image is used: picture wins over bigPicture, and with neither the notification
		// is built at once.
		if (!TextUtils.isEmpty(picture)) {
			Glide.with(getApplicationContext())
					.load(picture)
					.asBitmap()
					.into(new SimpleTarget(128, 128) {
						@Override
						public void onResourceReady(Object resource,
								GlideAnimation anim) {
							Bitmap bitmap = (Bitmap) resource;
							// A null bitmap leaves the default content in place but still goes on
							// to build.
							if (bitmap != null) {
								pushViews.setImageViewBitmap(
										com.brinefen.keyboard.R.id.notification_custom_image,
										bitmap);
								pushBuilder.setContent(pushViews);
							}
							// Another push may have overwritten the shared fields and builder
							// while the image loaded; this puts back this call's values, since
							// buildNotification reads only the fields.
							restoreFields(pushBuilder, pushTitle, pushText, pushTicker, pushIcon);
							buildNotification();
						}
					});
		} else if (!TextUtils.isEmpty(bigPicture)) {
			Glide.with(getApplicationContext())
					.load(bigPicture)
					.asBitmap()
					.into(new SimpleTarget(128, 128) {
						@Override
						public void onResourceReady(Object resource,
								GlideAnimation anim) {
							Bitmap bitmap = (Bitmap) resource;
							if (bitmap != null) {
								NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
								bigPictureStyle.bigPicture(bitmap);
								bigPictureStyle.setSummaryText(pushText);
								pushBuilder.setStyle(bigPictureStyle);
							}
							restoreFields(pushBuilder, pushTitle, pushText, pushTicker, pushIcon);
							buildNotification();
						}
					});
		} else {
			buildNotification();
		}
	}

	private void buildNotification() {
		// Title, text, ticker and icon must all be non-empty; otherwise nothing is posted, even
		// after an image was loaded.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)
				|| TextUtils.isEmpty(ticker) || TextUtils.isEmpty(icon)) {
			return;
		}

		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setTicker(ticker);
		// Captured because the field may point to another push's builder by the time the icon has
		// loaded.
		final NotificationCompat.Builder notifBuilder = builder;

		Glide.with(getApplicationContext()).load(icon).asBitmap()
				.into(new SimpleTarget(128, 128) {
					@Override
					public void onResourceReady(Object resource,
							GlideAnimation anim) {
						Bitmap bitmap = (Bitmap) resource;
						// The notification is posted only from here, so a push whose icon yields
						// no bitmap is never shown.
						if (bitmap != null) {
							notifBuilder.setLargeIcon(bitmap);

							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							if (notificationManager != null) {
								// From API 26 a notification needs a channel; the channel is
								// created with high importance before every post and set on the
								// builder.
								if (Build.VERSION.SDK_INT >= 26) {
									String channelId = getResources()
											.getString(
													com.brinefen.keyboard.R.string.new_version_notif_channel_id);
									String channelDescription = getResources()
											.getString(com.brinefen.keyboard.R.string.app_name);
									NotificationChannel notificationChannel = new NotificationChannel(
											channelId, channelDescription,
											NotificationManager.IMPORTANCE_HIGH);
									notificationManager
											.createNotificationChannel(notificationChannel);
									notifBuilder.setChannelId(channelId);
								}
								Notification notification = notifBuilder.build();

								// Every push uses id 0, so each new notification replaces the one
								// before it.
								int notificationNumber = 0;
								notificationManager.notify(notificationNumber,
										notification);
							}
						}
					}
				});
	}

	/**
	 * Copies one call's captured builder and texts back into the shared fields that
	 * buildNotification reads.
	 */
	private void restoreFields(NotificationCompat.Builder pushBuilder, String pushTitle,
			String pushText, String pushTicker, String pushIcon) {
		builder = pushBuilder;
		title = pushTitle;
		text = pushText;
		ticker = pushTicker;
		icon = pushIcon;
	}

	/**
	 * getPackageInfo throws when the package is absent, which leaves installed false; any other
	 * exception also gives false.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return installed;
	}

	static final class PushHandler extends Handler {
		/**
		 * Held weakly, so messages waiting in the queue do not keep the service alive;
		 * handleMessage returns once the service has been collected.
		 */
		private final WeakReference<UmengPushHandleService> serviceRef;

		public PushHandler(UmengPushHandleService service) {
			serviceRef = new WeakReference<UmengPushHandleService>(service);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			UmengPushHandleService service = serviceRef.get();
			if (service == null)
				return;
			if (msg == null)
				return;

			// Only what 0 is handled; other codes fall through silently.
			switch (msg.what) {
			case 0: {
				// Dispatch the push by its "msg_type" extra.
				UMessage bmsg = (UMessage) msg.obj;
				if ((bmsg == null) || (bmsg.extra == null)) {
					return;
				}

				String msgType = bmsg.extra.get("msg_type");
				// A theme push needs theme_name, package_name and google_play_url, and notifies
				// only while that package is not installed, opening ThemeDetailsActivity with all
				// three.
				if ("theme".equalsIgnoreCase(msgType)) {
					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String themeName = bmsg.extra.get("theme_name");
					String packageName = bmsg.extra.get("package_name");
					String googlePlayUrl = bmsg.extra.get("google_play_url");

					if (TextUtils.isEmpty(themeName)
							|| TextUtils.isEmpty(packageName)
							|| TextUtils.isEmpty(googlePlayUrl))
						return;

					if (!service.isPackageInstalled(packageName)) {
						Intent intent = new Intent(service, ThemeDetailsActivity.class);
						intent.putExtra("title", themeName);
						intent.putExtra("package_name", packageName);
						intent.putExtra("url", googlePlayUrl);
						service.showNotification(bmsg, intent, ThemeDetailsActivity.class, false);
					}
				} else if ("featured_theme".equalsIgnoreCase(msgType)) {
					Intent intent = new Intent(service, KKEmojiSetupActivity.class);
					intent.putExtra("from_FeaturedThemePush", true);
					service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
				} else if ("art".equalsIgnoreCase(msgType)) {
					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String packageName = bmsg.extra.get("package_name");
					// Unlike theme, an empty package_name still notifies; only a named package
					// that is already installed suppresses it.
					if (!TextUtils.isEmpty(packageName)
							&& service.isPackageInstalled(packageName))
						return;

					Intent intent = new Intent(service, KKEmojiSetupActivity.class);
					intent.putExtra("from_ArtPush", true);
					service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
				} else if ("sticker".equalsIgnoreCase(msgType)) {
					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String stickerName = bmsg.extra.get("sticker_name");
					String packageName = bmsg.extra.get("package_name");

					// Both names are required, and the notification is shown only while the
					// sticker package is absent.
					if (TextUtils.isEmpty(stickerName)
							|| TextUtils.isEmpty(packageName))
						return;

					if (!service.isPackageInstalled(packageName)) {
						Intent intent = new Intent(service, StickersGalleryDetailActivity.class);
						intent.putExtra("title", stickerName);
						intent.putExtra("package_name", packageName);
						intent.putExtra("from_sticker_push", true);
						service.showNotification(bmsg, intent, StickersGalleryDetailActivity.class, false);
					}
				} else if ("sticker_gallery".equalsIgnoreCase(msgType)) {
					Intent intent = new Intent(service, KKEmojiSetupActivity.class);
					intent.putExtra("from_sticker_gallery_push", true);
					service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
				} else if ("holiday".equalsIgnoreCase(msgType)) {
					InputMethodManager imm = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Notifies only when this keyboard is not enabled or not the selected input
					// method, and then opens setup.
					if (!SetupActivity.isKeyboardEnabled(service, imm)
							|| !SetupActivity.isKeyboardSelected(service, imm))
						service.showNotification(bmsg, new Intent(service, KKEmojiSetupActivity.class), KKEmojiSetupActivity.class, false);
				} else if ("emoji".equalsIgnoreCase(msgType)) {

					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String packageName = bmsg.extra.get("package_name");
					// Same rule as art: the push is suppressed only when a named package is
					// installed.
					if (!TextUtils.isEmpty(packageName)
							&& service.isPackageInstalled(packageName))
						return;

					Intent intent = new Intent(service, KKEmojiSetupActivity.class);
					intent.putExtra("from_emoji_push", true);
					service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
				} else if ("search".equalsIgnoreCase(msgType)) {
					Intent intent = new Intent(service, SearchActivity.class);
					intent.putExtra("from_search_push", true);
					service.showNotification(bmsg, intent, SearchActivity.class, false);
				} else if ("search_tab2".equalsIgnoreCase(msgType)) {
					Intent intent = new Intent(service, SearchActivity.class);
					intent.putExtra("from_search_tab2_push", true);
					service.showNotification(bmsg, intent, SearchActivity.class, false);
				} else if ("gif".equalsIgnoreCase(msgType)) {
					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String gifKeyword = bmsg.extra.get("gif_keyword");
					// An empty gif_keyword drops the push; otherwise the keyword is passed on to
					// the setup activity.
					if (!TextUtils.isEmpty(gifKeyword)) {
						Intent intent = new Intent(service, KKEmojiSetupActivity.class);
						intent.putExtra("from_gif_push", true);
						intent.putExtra("gif_keyword", gifKeyword);
						service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
					}
				} else if ("tips".equalsIgnoreCase(msgType)) {
					if ((bmsg == null) || (bmsg.extra == null)) {
						return;
					}
					String subtip = bmsg.extra.get("sub_tip");
					ToolbarSettings.getInstance(service);
					int menuId = ToolbarSettings.getMenuIndex(subtip);
					// Any result other than -1 opens TipsActivity with that index as sub_tip; -1
					// drops the push.
					if (menuId != -1) {
						Intent intent = new Intent(service, TipsActivity.class);
						intent.putExtra("sub_tip", menuId);

						// Index 17 needs the named package to be installed with a lower version
						// code than the push's version_code; e.g. installed 118 against "120"
						// notifies, while 120 does not.
						if (menuId == 17) {
							String packageName = bmsg.extra.get("package_name");
							if (TextUtils.isEmpty(packageName)
									|| !PromotionUtils.isPackageInstalled(service.context, packageName))
								return;

							// Stays -1 when version_code is missing or not a number, so any
							// installed version code of -1 or more returns below.
							int version_code = -1;
							try { // parseInt integer
								String versionCode = bmsg.extra.get("version_code");
								version_code = Integer.parseInt(versionCode);
							} catch (NumberFormatException e) {
							}
							int installedVersionCode = Utils.getVersionCode(service.context, packageName);
							if (installedVersionCode >= version_code)
								return;

							intent.putExtra("package_name", packageName);
							// The notification is pinned and not auto-cancelled only when the
							// named package is this app itself.
							boolean isOngoing = service.context.getPackageName().equalsIgnoreCase(packageName);
							service.showNotification(bmsg, intent,TipsActivity.class, isOngoing);

						} else if (menuId == 19) {
							// Index 19 is the reverse: it needs a named package that is not
							// installed.
							String packageName = bmsg.extra.get("package_name");
							if (TextUtils.isEmpty(packageName)
									|| PromotionUtils.isPackageInstalled(service.context, packageName))
								return;

							intent.putExtra("package_name", packageName);
							service.showNotification(bmsg, intent, TipsActivity.class, false);
						} else {
							service.showNotification(bmsg, intent, TipsActivity.class, false);
						}
					}
				}else if ("premium".equalsIgnoreCase(msgType)) {
						// Shown only to users whom BillingHelper does not report as premium.
						if (!BillingHelper.isPremium(service)) {
							Intent intent = new Intent(service, KKEmojiSetupActivity.class);
							intent.putExtra("from_search_ad_close", true);
							service.showNotification(bmsg, intent, KKEmojiSetupActivity.class, false);
						}
				}else {
					// An unrecognised or missing msg_type is logged and dropped.
					Log.e("XXX", "Unknown MSG TYPE");
				}
			}
			}
		}

	}
}
