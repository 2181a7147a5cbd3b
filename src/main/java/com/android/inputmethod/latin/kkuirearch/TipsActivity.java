/*
 * Shows one feature tip, chosen by the "sub_tip" intent extra, loads its title, text and image
 * from a remote service, and lets the user dismiss it or jump to the feature it describes.
 * onCreate checks stored preferences to decide whether the feature was already used, which is the
 * only case that shows the dismiss button, then posts message 0 to TipsHandler. The handler runs
 * the HTTP request, and the response callbacks post the result back to the handler as 0x02 (body
 * text) or 0x03 (failure), so view changes run on the main thread where the handler was created.
 * onClick sends "try it" to a campaign link, a settings screen or a keyboard preview dialog;
 * onResume and onPause set and clear the tip on ToolbarSettings.latinIME.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.utils.ToolbarSettings;
import com.android.inputmethod.latin.kkuirearch.utils.StickerListToken;
import com.android.inputmethod.latin.kkuirearch.utils.QuickResponseListToken;
import com.android.inputmethod.latin.kkuirearch.utils.ArtPackageMapToken;
import com.android.inputmethod.latin.kkuirearch.utils.ThemePreviewCallback;
import com.android.inputmethod.latin.kkuirearch.utils.ShowKeyboardRunnable;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.TipsInfo;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.apache.http.Header;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

public class TipsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = TipsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView tipsTitle;
    private TextView tipsContent;
    private TextView knowButton;
    private TextView tryButton;

    private ImageView tipsImage;
    private View tipsLayout;
    private View loadFailView;
    private ProgressBar progressBar;
    /**
     * Tip index from the "sub_tip" extra, -1 when the extra is absent and 0 if there is no intent;
     * it picks the used-check in onCreate, the try-button action in onClick, and whether onResume
     * and onPause forward it.
     */
    private int subTip;
    /**
     * Read from the intent only for tips 17 and 19; it is the target package of the campaign link
     * built in onClick.
     */
    private String packageName;
    private ToolbarSettings tipsPreferences;
    /**
     * Created by TipsHandler on the first fetch and reused when the user retries.
     */
    private AsyncHttpClient httpClient;
    /**
     * Set in onDestroy so a 0x02 message handled afterwards does not fill in the title, text and
     * image.
     */
    private boolean destroyed;
    /**
     * Both this activity and the HTTP response callbacks post through this handler; it must exist
     * before the first sendEmptyMessage in onCreate.
     */
    TipsHandler messageHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipsImage = (ImageView) findViewById(R.id.tips_img);
        tipsTitle = (TextView) findViewById(R.id.tips_title);
        tipsContent = (TextView)findViewById(R.id.tips_content);
        knowButton = (TextView) findViewById(R.id.btn_i_know);
        tryButton = (TextView)findViewById(R.id.btn_try_it);
        tipsLayout = findViewById(R.id.tips_layout);
        loadFailView = findViewById(R.id.loadResFail);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra gives -1, which reaches the default branch below: not used, so no
            // dismiss button.
            subTip = intent.getIntExtra("sub_tip", -1);
            if(17 == subTip || 19 == subTip){
                packageName = intent.getStringExtra("package_name");
                // Notification 0 is cancelled only for tip 17 when its target package equals this
                // app's package, compared case-insensitively; a null package_name compares false.
                if(getPackageName().equalsIgnoreCase(packageName) && 17 == subTip){
                    ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                }
            }
        }
        tipsPreferences = ToolbarSettings.getInstance(this);
        // Whether the feature this tip is about has already been used
        boolean hasUsed;
        // Each case reads one stored setting. For example tip 0 counts as used when
        // "show_top_number_row_emoji" decodes to 2, and tip 1 when "kbd_emoji_style" decodes above
        // 2, its default being "2" on API 19 and up and "0" below, so with nothing stored tip 1 is
        // unused. Integer.decode throws NumberFormatException if the stored string is not a
        // number.
        switch (subTip) {
            case 0:
                hasUsed = Integer.decode(tipsPreferences.preferences.getString("show_top_number_row_emoji", "0")).intValue() == 2;
                break;
            case 1:
                hasUsed = Integer.decode(tipsPreferences.preferences.getString("kbd_emoji_style",
                        Build.VERSION.SDK_INT >= 19 ? "2" : "0")).intValue() > 2;
                break;
            case 2:
                hasUsed = !TextUtils.isEmpty(tipsPreferences.preferences.getString("keyboard_theme_pkgs_installed", ""));
                break;
            case 3: {
                String stickers = tipsPreferences.preferences.getString("pref_sticker_installed_list", "");
                if (!TextUtils.isEmpty(stickers)) {
                    // The stored JSON is turned into a list with the type from StickerListToken;
                    // the tip is used when that list exists and has entries.
                    List list = (List) new Gson().fromJson(stickers, new StickerListToken(tipsPreferences).getType());
                    hasUsed = list != null && !list.isEmpty();
                } else {
                    hasUsed = false;
                }
                break;
            }
            case 4: {
                // The default is null, which TextUtils.isEmpty treats as empty. The tip counts as
                // used only when more than three responses are stored: four entries give true,
                // three give false.
                String responses = tipsPreferences.preferences.getString("pref_quick_response_list", null);
                if (!TextUtils.isEmpty(responses)) {
                    List list = (List) new Gson().fromJson(responses, new QuickResponseListToken(tipsPreferences).getType());
                    hasUsed = !list.isEmpty() && list.size() > 3;
                } else {
                    hasUsed = false;
                }
                break;
            }
            case 5:
                hasUsed = tipsPreferences.preferences.getBoolean("pref_theme_key_use_custom_color", false);
                break;
            case 6:
                hasUsed = tipsPreferences.preferences.getBoolean("pref_key_use_custom_wallpaper", false);
                break;
            case 7:
                hasUsed = tipsPreferences.preferences.getBoolean("pref_key_use_custom_font", false);
                break;
            case 8:
                // Used only when key sounds are enabled and the chosen sound name differs from
                // "Default".
                hasUsed = KeyToneSettings.isKeySoundEnabled(tipsPreferences.preferences, tipsPreferences.appContext.getResources())
                        && !tipsPreferences.preferences.getString("pref_key_sound_name", "Default").equals("Default");
                break;
            case 9: {
                String artPackages = tipsPreferences.preferences.getString("pref_art_pacakge_collection", "");
                if (!TextUtils.isEmpty(artPackages)) {
                    // The art package JSON becomes a map through ArtPackageMapToken; any entry
                    // marks the tip as used.
                    LinkedHashMap map = (LinkedHashMap) new Gson().fromJson(artPackages, new ArtPackageMapToken(tipsPreferences).getType());
                    hasUsed = map != null && !map.isEmpty();
                } else {
                    hasUsed = false;
                }
                break;
            }
            case 10:
                hasUsed = tipsPreferences.preferences.getInt("keyboard_layout_style_id", 0) != 0;
                break;
            case 11:
                hasUsed = tipsPreferences.preferences.getBoolean("show_bottom_arrows_row", false);
                break;
            case 13:
                // Reads the static clip list on LatinIME rather than a preference.
                hasUsed = !LatinIME.mClipArray.isEmpty();
                break;
            case 18:
                hasUsed = tipsPreferences.preferences.getBoolean("pref_backup_restore_feature_used", false);
                break;
            default:
                hasUsed = false;
                break;
        }
        // The dismiss button appears only for a used feature; INVISIBLE keeps its space in the
        // layout, unlike GONE.
        Boolean bShouldShowSkipButton = Boolean.valueOf(hasUsed);
        if(bShouldShowSkipButton){
            knowButton.setVisibility(View.VISIBLE);
        } else{
            knowButton.setVisibility(View.INVISIBLE);
        }
        // These two labels match the upgrade and download branches in onClick.
        if(subTip == 17){
            tryButton.setText(R.string.btn_upgrade);
        } else if(subTip == 19){
            tryButton.setText(R.string.btn_download);
        }
        messageHandler = new TipsHandler(this);
        // Starts the content fetch; TipsHandler hides the progress bar once it handles 0x02 or
        // 0x03.
        messageHandler.sendEmptyMessage(0);
        knowButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);
        loadFailView.setOnClickListener(this);

        // When the "body" extra holds message JSON, it is rebuilt into a UMessage and its click is
        // tracked; malformed JSON is only printed.
        String body = getIntent().getStringExtra("body");
        if(!TextUtils.isEmpty(body)){
            try {
                JSONObject jsonObject = new JSONObject(body);
                UMessage msg = new UMessage(jsonObject);
                UTrack.getInstance(this).trackMsgClick(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_i_know:
                EventTracker.trackEvent(this, "Tips_Know");
                finish();
                break;
            case R.id.btn_try_it:
                // Both tips open a campaign URL for packageName with their own tracking string;
                // only tip 17 falls back to this app's package when none was passed.
                if(subTip == 17 || subTip==19){
                    if(subTip==17){
                        EventTracker.trackEvent(this, "Tips_Upgrade");
                        String packageName = this.packageName;
                        if(TextUtils.isEmpty(packageName)){
                            packageName = getPackageName();
                        }
                        String referUrl = CampaignUtils.buildCampaignUrl(packageName, getString(R.string.utm_tips_upgrade));
                        CampaignUtils.openUrl(this, referUrl);
                        finish();
                    } else {
                        EventTracker.trackEvent(this, "Tips_Download");
                        String referUrl = CampaignUtils.buildCampaignUrl(this.packageName, getString(R.string.utm_tips_download));
                        CampaignUtils.openUrl(this, referUrl);
                        finish();
                    }
                } else {
                    EventTracker.trackEvent(this, "Tips_Try");
                    int type = this.subTip;
                    // Linear search of generalMenuIds for the tip index; a match goes to the
                    // settings screen, otherwise the extra menu ids are checked next.
                    int[] generalMenuIds = this.tipsPreferences.generalMenuIds;
                    int array_length = generalMenuIds.length;
                    boolean isGeneralSetting = false;
                    for(int i=0; i<array_length;i++){
                        int _id = generalMenuIds[i];
                        if(_id == type){
                            isGeneralSetting = true;
                            break;
                        }
                    }
                    if(isGeneralSetting){
                        String whichSetting = "";
                        Intent startIntent = new Intent(this, KKEmojiSetupActivity.class);
                        switch (type){
                            case 0:
                                whichSetting = "tips_top_row_emoji";
                                break;
                            case 1:
                                whichSetting = "tips_emoji_plugin";
                                break;
                            case 2:
                                whichSetting = "tips_online_theme";
                                break;
                            case 3:
                                whichSetting = "tips_sticker";
                                break;
                            case 4:
                                whichSetting = "tips_quick_response";
                                break;
                            case 5:
                                whichSetting = "tips_color_setting";
                                break;
                            case 6:
                                whichSetting = "tips_wallpaper";
                                break;
                            case 7:
                                whichSetting = "tips_font";
                                break;
                            case 8:
                                whichSetting = "tips_key_tone";
                                break;
                            case 9:
                                whichSetting = "tips_emoji_art";
                                break;
                            case 10:
                                whichSetting = "tips_one_hand";
                                break;
                            case 11:
                                whichSetting = "tips_arrow_keys";
                                break;
                            case 18:
                                whichSetting = "tips_backup_restore";
                                break;
                            default:
                                break;
                        }
                        // The settings screen learns which section to open from a boolean extra
                        // named after it; a general id not listed in the switch puts the extra
                        // under an empty key.
                        startIntent.putExtra(whichSetting, true);
                        startActivity(startIntent);
                        finish();
                    } else {
                        boolean isExtra = this.tipsPreferences.isInExtraMenuIds(type);
                        if(isExtra){
                            ToolbarSettings settings = this.tipsPreferences;
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The preview needs this keyboard enabled, so without it the setup
                            // dialog is started and the break leaves the activity open.
                            boolean hasKeyboardSetuped = SetupActivity.isKeyboardEnabled(getApplicationContext(), imm);
                            if (!hasKeyboardSetuped) {
                                Intent newIntent = new Intent(this, KeyboardSetupDialogActivity.class);
                                newIntent.putExtra("startPreviewComponent", "Preview");
                                startActivity(newIntent);
                                break;
                            }

                            // Builds the preview dialog with a text field as its custom view and
                            // an OK button; ThemePreviewCallback receives the settings, this
                            // activity and the input manager.
                            final MaterialDialog materialDialogBuilder = new MaterialDialog.MaterialDialogBuilder(this).title(R.string.keyboard_theme_preview).customView(R.layout.text_in_preview_dialog).positiveText(R.string.dialog_ok).colorRes(R.color.black_87_alpha).callback(new ThemePreviewCallback(settings, this, imm)).build();
                            materialDialogBuilder.getWindow().getAttributes().gravity = 49;
                            materialDialogBuilder.show();
                            imm.toggleSoftInput(0, 2);
                            // The dialog's content view is cast to EditText, so
                            // text_in_preview_dialog must supply an EditText as that view.
                            EditText editText = (EditText) materialDialogBuilder.contentView;
                            // ShowKeyboardRunnable gets the dialog, the field and the input
                            // manager and runs 100 ms later, after show() has returned.
                            editText.postDelayed(new ShowKeyboardRunnable(settings, materialDialogBuilder, imm, editText), 100);
                        }
                    }
                }
                break;
            // Tapping the failure view retries: the progress bar is shown, the failure view hidden
            // and message 0 sent again.
            case R.id.loadResFail:
                progressBar.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // latinIME may be null. Only tips in the extra menu ids are forwarded, and onPause sets -1
        // again, so the tip is set only while this screen is resumed.
        if(ToolbarSettings.latinIME != null){
            if(tipsPreferences.isInExtraMenuIds(subTip)){
                ToolbarSettings.latinIME.setSubTip(subTip);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(ToolbarSettings.latinIME != null){
            if(tipsPreferences.isInExtraMenuIds(subTip)){
                ToolbarSettings.latinIME.setSubTip(-1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Removes every queued message for this handler; destroyed is set first so the 0x02 branch
        // also skips its view updates.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive, and
     * messages that arrive after it is collected are ignored. Message 0 starts a fetch, 0x02
     * carries the response text in obj and fills the views, and 0x03 shows the failure view with a
     * toast.
     */
    static final class TipsHandler extends Handler {
        WeakReference<TipsActivity> activityRef;
        public TipsHandler(TipsActivity activity){
            activityRef = new WeakReference<TipsActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TipsActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what){
                    case 0:
                        if (PromotionUtils.isNetworkAvailable(activity)){
                            if (activity.httpClient == null) {
                                activity.httpClient = new AsyncHttpClient();
                            }
                            // A 7000 ms timeout is set on each fetch. The callbacks below do not
                            // touch views; they only post 0x02 or 0x03 back to the handler.
                            activity.httpClient.setTimeout(7000);
                            activity.httpClient.get(ServiceAddress.of("http://service.example:7080/tips/tips.php"), new TextHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    activity.messageHandler.sendEmptyMessage(0x03);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    Message message = Message.obtain();
                                    message.what = 0x02;
                                    message.obj = responseString;
                                    activity.messageHandler.sendMessage(message);
                                }
                            });
                        } else {
                            // Without a network no request is made and the failure state is shown
                            // directly.
                            activity.messageHandler.sendEmptyMessage(0x03);
                        }
                        break;
                    case 0x01:
                        activity.loadFailView.setVisibility(View.VISIBLE);
                        activity.tipsLayout.setVisibility(View.GONE);
                        activity.progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        break;
                    case 0x02:
                        // A body that is not valid TipsInfo JSON, or parses to null, falls back to
                        // the failure state through 0x03.
                        String string = msg.obj.toString();
                        TipsInfo tipsInfo = activity.parseTipsInfo(string);
                        if (tipsInfo == null) {
                            activity.messageHandler.sendEmptyMessage(0x03);
                            break;
                        }
                        if ((tipsInfo != null) && !activity.isFinishing() && !activity.destroyed) {
                            activity.tipsTitle.setText(tipsInfo.getTitle());
                            activity.tipsContent.setText(tipsInfo.getDescription());
                            Uri uri = Uri.parse(tipsInfo.getImage());
                            // The default image is shown while loading and also when loading the
                            // URI fails.
                            Glide.with(activity).load(uri).placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(activity.tipsImage);
                        }
                        activity.tipsLayout.setVisibility(View.VISIBLE);
                        activity.loadFailView.setVisibility(View.GONE);
                        activity.progressBar.setVisibility(View.GONE);
                        break;
                    case 0x03:
                        activity.loadFailView.setVisibility(View.VISIBLE);
                        activity.tipsLayout.setVisibility(View.GONE);
                        activity.progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }

    /**
     * Returns the TipsInfo parsed from the JSON text, or null; any exception thrown while parsing,
     * such as for malformed JSON, is swallowed and gives null too.
     */
    private TipsInfo parseTipsInfo(String string) {
        TipsInfo info;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<TipsInfo>() {}.getType();
            info = gson.fromJson(string, type);
            if (info != null) {
                return info;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
