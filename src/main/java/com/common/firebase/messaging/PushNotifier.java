/*
 * Turns Firebase data messages into either a system notification or a direct activity launch,
 * picking the target screen from the msg_type value. handlePush reads the type and its own keys,
 * checks conditions such as whether a package is installed, builds an Intent, and then either
 * passes it to showNotification or starts it directly. showNotification respects the user's push
 * setting, wraps the Intent in a PendingIntent with a back stack, and shows a picture in a custom
 * view if a picture link loads. Otherwise buildNotificationContent fills in title, text, ticker
 * and big text. Posting goes through postNotification under id 0.
 */
package com.common.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.searchbox.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public final class PushNotifier {

    /**
     * The value under this data key picks the branch in handlePush, and that match ignores case.
     */
    public static final String KEY_MSG_TYPE = "msg_type";

    /**
     * These values of msg_type are compared with equalsIgnoreCase, so "THEME" also selects the
     * theme branch.
     */
    public static final String TYPE_THEME = "theme";

    /**
     * A theme push needs this key, KEY_PACKAGE_NAME and KEY_PLAY_URL all non-empty; otherwise
     * nothing happens.
     */
    private static final String KEY_THEME_NAME = "theme_name";

    /**
     * Used both as a data key to read and as the Intent extra name that passes the package on.
     */
    private static final String KEY_PACKAGE_NAME = "package_name";

    private static final String KEY_PLAY_URL = "play_url";

    public static final String TYPE_FEATURED_THEME = "featured_theme";

    public static final String TYPE_ART = "art";

    public static final String TYPE_STICKER = "sticker";

    public static final String TYPE_STICKER_GALLERY = "sticker_gallery";

    public static final String TYPE_EMOJI = "emoji";

    public static final String TYPE_SEARCH = "search";

    public static final String TYPE_SEARCH_TAB2 = "search_tab2";

    public static final String TYPE_GIF = "gif";

    public static final String TYPE_TIPS = "tips";

    public static final String TYPE_HOLIDAY = "holiday";

    public static final String TYPE_PREMIUM = "premium";

    public static final String KEY_NOTIF_TITLE = "notification_title";

    public static final String KEY_NOTIF_TEXT = "notification_text";

    public static final String KEY_NOTIF_ICON = "notification_icon";

    public static final String KEY_NOTIF_TICKER = "notification_ticker";

    public static final String KEY_NOTIF_BIG_TEXT = "notification_bigtext";

    public static final String KEY_NOTIF_PICTURE = "notification_picture";

    /**
     * Any value other than empty or "false" (ignoring case) makes showNotification ignore the
     * user's push setting.
     */
    public static final String KEY_NOTIF_FORCETORECEIVE = "forcetoreceive";

    private static final String KEY_STICKER_NAME = "sticker_name";

    private static final String KEY_GIF_KEYWORD = "gif_keyword";

    /**
     * Parsed as an integer only for tip index 17; a missing or malformed value becomes -1.
     */
    private static final String KEY_VERSION_CODE = "version_code";

    /**
     * Data key that holds the tip name. The same string names the Intent extra, but that extra
     * carries the resolved int menu index instead.
     */
    private static final String KEY_SUB_TIP = "sub_tip";

    /**
     * TITLE and URL are the Intent extra names that theme and sticker pushes use for the display
     * name and the store link.
     */
    public static final String TITLE = "title";

    public static final String URL = "url";

    /**
     * Boolean extra, always true, added to featured theme intents bound for KKEmojiSetupActivity.
     */
    public static final String FROM_FEATUREDTHEME_PUSH = "from_FeaturedThemePush";

    /**
     * Filled by the static block below with data keys and msg_type values mixed together; in this
     * class it is only ever added to there.
     */
    private static final List<String> pushKeys = new ArrayList<>();

    static {
        pushKeys.add(KEY_MSG_TYPE);
        pushKeys.add(TYPE_THEME);
        pushKeys.add(TYPE_FEATURED_THEME);
        pushKeys.add(TYPE_ART);
        pushKeys.add(TYPE_STICKER);
        pushKeys.add(TYPE_STICKER_GALLERY);
        pushKeys.add(TYPE_HOLIDAY);
        pushKeys.add(TYPE_EMOJI);
        pushKeys.add(TYPE_SEARCH);
        pushKeys.add(TYPE_SEARCH_TAB2);
        pushKeys.add(TYPE_GIF);
        pushKeys.add(TYPE_TIPS);
        pushKeys.add(TYPE_PREMIUM);
        pushKeys.add(KEY_NOTIF_TITLE);
        pushKeys.add(KEY_NOTIF_TEXT);
        pushKeys.add(KEY_NOTIF_ICON);
        pushKeys.add(KEY_NOTIF_TICKER);
        pushKeys.add(KEY_NOTIF_BIG_TEXT);
        pushKeys.add(KEY_NOTIF_PICTURE);
        pushKeys.add(KEY_NOTIF_FORCETORECEIVE);
        pushKeys.add(KEY_THEME_NAME);
        pushKeys.add(KEY_STICKER_NAME);
        pushKeys.add(KEY_PACKAGE_NAME);
        pushKeys.add(KEY_PLAY_URL);
        pushKeys.add(KEY_VERSION_CODE);
        pushKeys.add(KEY_GIF_KEYWORD);
        pushKeys.add(KEY_SUB_TIP);
    }

    /**
     * The match is exact and case-sensitive: isKnownPushKey("Theme") is false, although handlePush
     * would still route "Theme" as a theme push.
     */
    public static final boolean isKnownPushKey(String key) {
        return pushKeys.contains(key);
    }

    /**
     * Topic names are fixed strings, and Firebase completes subscribe and unsubscribe
     * asynchronously after the call returns.
     */
    public static final void subscribeNormalTopic() {
        FirebaseMessaging.getInstance()
                .subscribeToTopic("normal_topic");
    }

    public static final void unsubscribeNormalTopic() {
        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic("normal_topic");
    }

    public static final void subscribePrimeTopic() {
        FirebaseMessaging.getInstance()
                .subscribeToTopic("prime_topic");
    }

    public static final void unsubscribePrimeTopic() {
        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic("prime_topic");
    }

    /**
     * Every branch follows one pattern. If its conditions fail, the push is dropped without
     * notice. Otherwise an Intent for the branch's activity is built and either handed to
     * showNotification, when shouldCreateNotification is true, or started right away. A null or
     * unknown msg_type matches no branch and is only logged.
     */
    public static final void handlePush(Context context, RemoteMessage remoteMessage, boolean shouldCreateNotification) {
        String msgType = remoteMessage.getData()
                .get(KEY_MSG_TYPE);
        if (TYPE_THEME.equalsIgnoreCase(msgType)) {
            String themeName = remoteMessage.getData()
                    .get(KEY_THEME_NAME);
            String packageName = remoteMessage.getData()
                    .get(KEY_PACKAGE_NAME);
            String playUrl = remoteMessage.getData()
                    .get(KEY_PLAY_URL);
            // Example: with all three keys set, a package that is already installed ends the
            // branch with no notification and no launch.
            if (!TextUtils.isEmpty(themeName) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(playUrl)) {
                if (!isPackageInstalled(context, packageName)) {
                    Intent intent = new Intent(context, ThemeDetailsActivity.class);
                    intent.putExtra(TITLE, themeName);
                    intent.putExtra(KEY_PACKAGE_NAME, packageName);
                    intent.putExtra(URL, playUrl);
                    if (shouldCreateNotification) {
                        // The last argument is false here and in every branch except tips, so
                        // these notifications are cancelled when tapped.
                        showNotification(context, remoteMessage, intent, ThemeDetailsActivity.class, false);
                    } else {
                        // Starting an activity from a non-activity context such as a Service needs
                        // FLAG_ACTIVITY_NEW_TASK; every branch repeats this same guard.
                        if (context instanceof Service) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            }
        } else if (TYPE_FEATURED_THEME.equalsIgnoreCase(msgType)) {
            Intent intent = new Intent(context, KKEmojiSetupActivity.class);
            intent.putExtra(FROM_FEATUREDTHEME_PUSH, true);
            if (shouldCreateNotification) {
                showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
            } else {
                if (context instanceof Service) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (TYPE_ART.equalsIgnoreCase(msgType)) {
            String packageName = remoteMessage.getData()
                    .get(KEY_PACKAGE_NAME);
            // Unlike the theme branch, an empty package name still goes through; only an installed
            // package stops it. The emoji branch follows the same rule.
            if (TextUtils.isEmpty(packageName) || !isPackageInstalled(context, packageName)) {
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.putExtra("from_ArtPush", true);
                if (shouldCreateNotification) {
                    showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
                } else {
                    if (context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else if (TYPE_STICKER.equalsIgnoreCase(msgType)) {
            String stickerName = remoteMessage.getData()
                    .get(KEY_STICKER_NAME);
            String packageName = remoteMessage.getData()
                    .get(KEY_PACKAGE_NAME);
            // A sticker push needs both a name and a package, and the package must not be
            // installed.
            if (!TextUtils.isEmpty(stickerName) && !TextUtils.isEmpty(packageName)) {
                if (!isPackageInstalled(context, packageName)) {
                    Intent intent = new Intent(context, StickersGalleryDetailActivity.class);
                    intent.putExtra(TITLE, stickerName);
                    intent.putExtra(KEY_PACKAGE_NAME, packageName);
                    intent.putExtra("from_sticker_push", true);
                    if (shouldCreateNotification) {
                        showNotification(context, remoteMessage, intent, StickersGalleryDetailActivity.class, false);
                    } else {
                        if (context instanceof Service) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            }
        } else if (TYPE_STICKER_GALLERY.equalsIgnoreCase(msgType)) {
            // There are no conditions here, so every sticker gallery push goes through, and the
            // same holds for featured theme, search and search_tab2 pushes.
            Intent intent = new Intent(context, KKEmojiSetupActivity.class);
            intent.putExtra("from_sticker_gallery_push", true);
            if (shouldCreateNotification) {
                showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
            } else {
                if (context instanceof Service) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (TYPE_HOLIDAY.equalsIgnoreCase(msgType)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Goes ahead only when SetupActivity reports the input method as not enabled or not
            // selected; once both are true, holiday pushes are dropped.
            if (!SetupActivity.isImeEnabled(context, imm) || !SetupActivity.isImeSelected(context, imm)) {
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                if (shouldCreateNotification) {
                    showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
                } else {
                    if (context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else if (TYPE_EMOJI.equalsIgnoreCase(msgType)) {
            String packageName = remoteMessage.getData()
                    .get(KEY_PACKAGE_NAME);
            if (TextUtils.isEmpty(packageName) || !isPackageInstalled(context, packageName)) {
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.putExtra("from_emoji_push", true);
                if (shouldCreateNotification) {
                    showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
                } else {
                    if (context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else if (TYPE_SEARCH.equalsIgnoreCase(msgType)) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("from_search_push", true);
            if (shouldCreateNotification) {
                showNotification(context, remoteMessage, intent, SearchActivity.class, false);
            } else {
                if (context instanceof Service) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (TYPE_SEARCH_TAB2.equalsIgnoreCase(msgType)) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("from_search_tab2_push", true);
            if (shouldCreateNotification) {
                showNotification(context, remoteMessage, intent, SearchActivity.class, false);
            } else {
                if (context instanceof Service) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (TYPE_GIF.equalsIgnoreCase(msgType)) {
            String gifKeyword = remoteMessage.getData()
                    .get(KEY_GIF_KEYWORD);
            // A GIF push without a keyword is dropped; the keyword is passed on under the same key
            // name.
            if (!TextUtils.isEmpty(gifKeyword)) {
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.putExtra("from_gif_push", true);
                intent.putExtra(KEY_GIF_KEYWORD, gifKeyword);
                if (shouldCreateNotification) {
                    showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
                } else {
                    if (context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else if (TYPE_TIPS.equalsIgnoreCase(msgType)) {
            final String subTip = remoteMessage.getData()
                    .get(KEY_SUB_TIP);
            ToolbarSettings.getInstance(context);
            // An index of -1 from getMenuIndex drops the push. Indices 17 and 19 get extra package
            // checks, and all other indices go straight through.
            int menuIndex = ToolbarSettings.getMenuIndex(subTip);
            if (menuIndex != -1) {
                boolean cancel = false;
                boolean isSelfPackage = false;
                final Intent intent = new Intent(context, TipsActivity.class);
                intent.putExtra(KEY_SUB_TIP, menuIndex);
                // Index 17 goes ahead only when the named package is installed at a version below
                // version_code. Example: version_code "120" with 118 installed passes, because 118
                // >= 120 is false; with 120 installed it is cancelled.
                if (menuIndex == 17) {
                    String packageName = remoteMessage.getData()
                            .get(KEY_PACKAGE_NAME);
                    if (TextUtils.isEmpty(packageName) || !PromotionUtils.isAppInstalled(context.getApplicationContext(), packageName)) {
                        cancel = true;
                    } else {
                        int versionCode = -1;
                        try {
                            // Integer.parseInt throws NumberFormatException on a null or
                            // non-numeric value, which leaves versionCode at -1. The check below
                            // then cancels unless getVersionCode returns less than -1.
                            versionCode = Integer.parseInt(remoteMessage.getData()
                                    .get(KEY_VERSION_CODE));
                        } catch (NumberFormatException e) {
                        }
                        if (Utils.getVersionCode(context.getApplicationContext(), packageName) >= versionCode) {
                            cancel = true;
                        } else {
                            intent.putExtra(KEY_PACKAGE_NAME, packageName);
                            // When the target package is this app itself, the flag makes the
                            // notification ongoing instead of auto-cancelling.
                            isSelfPackage = context.getApplicationContext().getPackageName().equalsIgnoreCase(packageName);
                        }
                    }
                }else if (menuIndex == 19) {
                    String packageName = remoteMessage.getData().get(KEY_PACKAGE_NAME);
                    if (TextUtils.isEmpty(packageName) || PromotionUtils.isAppInstalled(context.getApplicationContext(), packageName)) {
                        cancel = true;
                    } else {
                        intent.putExtra(KEY_PACKAGE_NAME, packageName);
                    }
                }
                if (!cancel) {
                    if (shouldCreateNotification) {
                        showNotification(context, remoteMessage, intent, TipsActivity.class, isSelfPackage);
                    } else {
                        if (context instanceof Service) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            }
        } else if (TYPE_PREMIUM.equalsIgnoreCase(msgType)) {
            // Only users who are not premium get this push.
            if (!BillingHelper.isPremium(context)) {
                final Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.putExtra("from_search_ad_close", true);
                if (shouldCreateNotification) {
                    showNotification(context, remoteMessage, intent, KKEmojiSetupActivity.class, false);
                } else {
                    if (context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else {
            Log.e("XXX", "Unknown MSG TYPE");
        }
    }

    /**
     * Suppression is checked first, then the PendingIntent and builder are prepared. Posting
     * happens either right away or later from a Glide callback, when an image has to load first.
     */
    private static void showNotification(final Context context, final RemoteMessage remoteMessage, final Intent intent,
                                         final Class<?> targetActivityClass, final boolean isCancel) {
        remoteMessage.getData()
                .get(KEY_NOTIF_ICON);

        String pictureLink = remoteMessage.getData()
                .get(KEY_NOTIF_PICTURE);
        // Example: forcetoreceive "TRUE" or "1" posts even with the setting off, while "False",
        // null or "" leaves the decision to the setting.
        String isForceToReceive = remoteMessage.getData().get(KEY_NOTIF_FORCETORECEIVE);

        // skip when push notifications are disabled, unless the message forces delivery
        if (("false".equalsIgnoreCase(isForceToReceive) || TextUtils.isEmpty(isForceToReceive)) && !PreferenceManager.getDefaultSharedPreferences(
                  context.getApplicationContext())
                  .getBoolean("pref_key_enable_push_notification", true)
                  ) {
            return;
        }

        // addParentStack adds the parent activities declared for the target class, so Back from
        // the opened screen passes through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(targetActivityClass);
        stackBuilder.addNextIntent(intent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later push with a matching Intent reuses
        // this PendingIntent and replaces its extras. FLAG_IMMUTABLE keeps other apps from
        // changing the Intent.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_view);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.mipmap.ic_keyboard_notify_small_icon);
        // When isCancel is true the notification stays pinned: it is ongoing and is not dismissed
        // on tap.
        if (isCancel) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setAutoCancel(false);
        } else {
            notificationBuilder.setAutoCancel(true);
        }

        // If a picture link is given and the bitmap loads, the notification shows only the custom
        // view with the picture, with no title or text. A null bitmap or a failed load falls back
        // to the text content.
        if (!TextUtils.isEmpty(pictureLink)) {
            Glide.with(context.getApplicationContext())
                    .load(pictureLink)
                    .asBitmap()
                    .into(new SimpleTarget(128, 128) {
                        @Override
                        public final void onResourceReady(Object resource, GlideAnimation transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            if (bitmap != null) {
                                remoteView.setImageViewBitmap(R.id.notification_custom_image, bitmap);
                                notificationBuilder.setContent(remoteView);
                                postNotification(context, notificationBuilder);
                            } else {
                                buildNotificationContent(context, remoteMessage, notificationBuilder);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            buildNotificationContent(context, remoteMessage, notificationBuilder);
                        }
                    });
        } else {
            buildNotificationContent(context, remoteMessage, notificationBuilder);
        }
    }

    /**
     * Posts nothing unless both title and text are non-empty. With an icon link, posting waits for
     * Glide: the icon becomes the large icon, or the notification is posted without it if loading
     * fails. Without an icon link it posts at once.
     */
    private static void buildNotificationContent(final Context context, final RemoteMessage remoteMessage, final NotificationCompat.Builder notificationBuilder) {
        String title = remoteMessage.getData()
                .get(KEY_NOTIF_TITLE);
        String content = remoteMessage.getData()
                .get(KEY_NOTIF_TEXT);
        String tickerText = remoteMessage.getData()
                .get(KEY_NOTIF_TICKER);
        String bigText = remoteMessage.getData()
                .get(KEY_NOTIF_BIG_TEXT);

        String icon = remoteMessage.getData()
                .get(KEY_NOTIF_ICON);

        if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);

            Glide.with(context.getApplicationContext())
                    .load(icon)
                    .asBitmap()
                    .into(new SimpleTarget(128, 128) {
                        @Override
                        public final void onResourceReady(Object resource, GlideAnimation transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            // A null bitmap ends here and nothing is posted; only onLoadFailed
                            // posts without the icon.
                            if (bitmap != null) {
                                notificationBuilder.setLargeIcon(bitmap);
                                postNotification(context, notificationBuilder);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            postNotification(context, notificationBuilder);
                        }
                    });
        }
        // Ticker and big text are optional and are set regardless of the title, text and icon
        // checks.
        if (!TextUtils.isEmpty(tickerText)) {
            notificationBuilder.setTicker(tickerText);
        }
        if (!TextUtils.isEmpty(bigText)) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }
        if (TextUtils.isEmpty(icon) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            postNotification(context, notificationBuilder);
        }
    }

    /**
     * On Android O and later a channel is created before each post; creating a channel that
     * already exists leaves its importance unchanged. Because the id is always 0, each new
     * notification replaces the one before.
     */
    private static void postNotification(Context context, NotificationCompat.Builder notificationBuilder) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel = context.getResources()
                        .getString(R.string.new_version_notif_channel_id);
                String name = context.getResources()
                        .getString(R.string.app_name);
                NotificationChannel mChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
                notificationBuilder.setChannelId(channel);
            }
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Any failure from getPackageInfo, including NameNotFoundException for a missing package,
     * counts as not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
