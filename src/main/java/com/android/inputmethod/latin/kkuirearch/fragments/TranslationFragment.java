/*
 * Runs a text translation screen. The user picks source and target languages from a popup list,
 * types text and taps translate. The request goes to the shared TranslateManager, and its listener
 * callbacks post messages to OnlineHandler, so every view change happens in handleMessage. A
 * connectivity receiver swaps an error view in or out, and the chosen language names are kept in
 * default SharedPreferences. Setup runs in order: onCreateView registers the listener and
 * receiver, onViewCreated binds views and the adapter, and onActivityCreated restores languages
 * and builds the popup; onDestroy undoes the registrations.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.TranslationSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.LanguagesPopupWindow;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.google.TranslateManager;
import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TranslationFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TranslateManager.TranslateListener {
    private static final String TAG = "TranslationFragment";

    /**
     * These are message codes for OnlineHandler. Callbacks and the receiver post them instead of
     * touching views themselves.
     */
    private static final int MSG_NET_REQUEST_INFO = 1;
    private static final int MSG_NET_ERROR = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_UPDATE_TRANSLATE_RESULT = 5;
    private static final int MSG_DO_NOT_TRANSLATE = 6;
    private static final int MSG_ONLY_STOP_ANIM = 7;
    private static final int MSG_NETWORK_UNAVAILABLE = 8;
    private static final int MSG_NETWORK_AVAILABLE = 9;

    /**
     * These are the values of mShowType. showLanguagesPopupWindow and the adapter compare
     * mShowType against the literals 0 and 1, so these constants must stay 0 and 1.
     */
    private static final int ORIGIN = 0;
    private static final int TARGET = 1;

    public static final String PREF_TRANSLATION_LANGUAGE_ORIGIN = "translation_language_origin";
    public static final String PREF_TRANSLATION_LANGUAGE_TARGET = "translation_language_target";
    /**
     * This is set to true on the first focus of the input field. From then on, the IME enable and
     * picker prompts are skipped.
     */
    public static final String PREF_TRANSLATION_SELECTED_CURRENT_IME = "translation_selected_current_ime";

    /**
     * These are the language codes passed to translate. Each is empty when its label matches no
     * list entry, as for the auto-detect origin.
     */
    private String mOriginCode;
    private String mTargetCode;
    /**
     * These hold prefill values from the arguments. onActivityCreated applies them once and then
     * clears them.
     */
    private String mFrom;
    private String mTo;
    private String mOriginText;
    private String mTargetText;
    /**
     * When true, restoring the network view also focuses the input and forces the soft keyboard.
     */
    private boolean mFromTranslationView;

    private View mOriginView;
    private View mTargetView;
    private TextView mOriginLanguageSelectTv;
    private TextView mTargetLanguageSelectTv;
    private TextView mTargetLanguageTv;
    private EditText mInputEt;
    private TextView mOutputTv;
    private ImageView mStartTranslateIv;
    private ImageView mShareIv;
    private ImageView mCopyIv;
    private LinearLayout mTargetLayout;
    private ListViewAdapter mLanguagesAdapter;
    private ListView mListView;
    private ProgressBar mProgressLoading;
    private RelativeLayout mNetUnavailableLayout;

    private TranslateManager mTranslateManager;
    /**
     * Both lists are replaced in onViewCreated. Names in mLanguageList and codes in mListViewCodes
     * are looked up by the same index.
     */
    private ArrayList<String> mLanguageList = new ArrayList<String>();
    private ArrayList<String> mListViewCodes = new ArrayList<String>();

    /**
     * This is the id of the most recent translate call. onParseSuccessfully drops any result with
     * another id, so only the newest request updates the output.
     */
    private int mNetRequestId;

    /**
     * The handler holds this fragment only weakly, so queued messages don't keep it alive.
     */
    private OnlineHandler mHandler = new OnlineHandler(this);

    private PopupWindow mPopupWindow;
    /**
     * This records which popup is open. The adapter uses it to decide whether to prepend the
     * auto-detect row, and onItemClick uses it to decide which side to update.
     */
    private int mShowType;

    /**
     * unRegisterReceiver nulls this field, so the unregister call runs at most once.
     */
    private BroadcastReceiver mNetworkReceiver = new NetworkConnectChangedReceiver();

    public static TranslationFragment newInstance() {
        return new TranslationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mTranslateManager = TranslateManager.getInstance(mActivity);
        // The listener added here and the receiver registered on the activity are both removed in
        // onDestroy.
        mTranslateManager.addListener(this);
        registerReceiver();

        Bundle args = getArguments();
        // Missing string keys come back as null. onActivityCreated treats null the same as empty
        // through TextUtils.isEmpty.
        mFrom = args.getString("translate_from");
        mTo = args.getString("translate_to");
        mOriginText = args.getString("translate_originText");
        mTargetText = args.getString("translate_targetText");
        mFromTranslationView = args.getBoolean("from_translation_view", false);
        return inflater.inflate(R.layout.fragment_translation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOriginView = view.findViewById(R.id.rl_origin);
        mTargetView = view.findViewById(R.id.rl_target);
        mOriginLanguageSelectTv = (TextView) view.findViewById(R.id.tv_select_origin);
        mTargetLanguageSelectTv = (TextView) view.findViewById(R.id.tv_select_target);
        mTargetLanguageTv = (TextView) view.findViewById(R.id.tv_target);
        mInputEt = (EditText) view.findViewById(R.id.et_input);
        mOutputTv = (TextView) view.findViewById(R.id.tv_output);
        mOutputTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mStartTranslateIv = (ImageView) view.findViewById(R.id.iv_translate);
        mShareIv = (ImageView) view.findViewById(R.id.iv_share);
        mCopyIv = (ImageView) view.findViewById(R.id.iv_copy);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_bar_dialog_loading);
        mNetUnavailableLayout = (RelativeLayout) view.findViewById(R.id.relative_net_unavailable);
        mTargetLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);

        // The list is inflated without a parent because it becomes the popup window's content.
        mListView = (ListView) LayoutInflater
                .from(mActivity).inflate(R.layout.popub_language_list, null);
        mListView.setOnItemClickListener(this);
        mLanguagesAdapter = new ListViewAdapter();
        mLanguageList = mTranslateManager.getSourceLanguages();
        mListViewCodes = mTranslateManager.getTargetLanguages();
        // The adapter keeps a reference to the same list as mLanguageList, not a separate one.
        mLanguagesAdapter.setTextArray(mLanguageList);
        mListView.setAdapter(mLanguagesAdapter);
        // This runs before initLanguage fills the selector labels. onClick therefore recomputes
        // the codes on every translate tap.
        initLanguageCode();
        mInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // If this IME isn't enabled, IME settings open. If it is enabled but not current,
                // the picker opens instead. The flag is then stored whatever happened, so the
                // prompts can only appear on a focus that comes before the flag is saved.
                if (hasFocus) {
                    boolean selectedCurrentIME = PreferenceManager.getDefaultSharedPreferences(mActivity)
                            .getBoolean(PREF_TRANSLATION_SELECTED_CURRENT_IME, false);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (!SetupActivity.isImeEnabled(mActivity.getApplicationContext(), imm)
                            && !selectedCurrentIME) {
                        showIMESettings(false);
                    } else if (!SetupActivity.isImeCurrent(mActivity.getApplicationContext(), imm)
                            && !selectedCurrentIME) {
                        showIMEPicker();
                    }
                    PreferenceManager.getDefaultSharedPreferences(mActivity)
                            .edit().putBoolean(PREF_TRANSLATION_SELECTED_CURRENT_IME, true).apply();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLanguage();
        createLanguagesPopupWindow();
        mOriginView.setOnClickListener(this);
        mTargetView.setOnClickListener(this);
        mStartTranslateIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mCopyIv.setOnClickListener(this);

        // If any one of the four values is non-empty, all four are applied. They overwrite the
        // labels that initLanguage restored just before.
        if (!(TextUtils.isEmpty(mFrom) && TextUtils.isEmpty(mTo)
                && TextUtils.isEmpty(mOriginText) && TextUtils.isEmpty(mTargetText))) {
            mOriginLanguageSelectTv.setText(mFrom);
            mTargetLanguageSelectTv.setText(mTo);
            mTargetLanguageTv.setText(mTo);
            mInputEt.setText(mOriginText);
            mOutputTv.setText(mTargetText);
            // clear
            mFrom = mTo = mOriginText = mTargetText = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup is dismissed on stop so it isn't left showing after the screen goes away.
        dismissLanguagesPopupWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including pending results, so no view update runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        unRegisterReceiver();
        mTranslateManager.removeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.translation_setting, menu);
        // Two items of the shared menu resource are dropped because this screen doesn't use them.
        menu.removeItem(R.id.action_application_box);
        menu.removeItem(R.id.menu_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            Intent translationSettingsIntent = new Intent(mActivity, TranslationSettingsActivity.class);
            startActivity(translationSettingsIntent);
        }
        // Choosing settings starts the activity but still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_translate:
                // Each tap hides the keyboard and recomputes the codes from the current labels. A
                // request is queued only if none is waiting, so repeated taps before the handler
                // runs collapse into one.
                hideKeyboard();
                initLanguageCode();
                if (!mHandler.hasMessages(MSG_NET_REQUEST_INFO)) {
                    mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                }
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_copy:
                doCopy();
                break;
            case R.id.rl_origin:
                showLanguagesPopupWindow(ORIGIN);
                break;
            case R.id.rl_target:
                showLanguagesPopupWindow(TARGET);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In ORIGIN mode, row 0 is auto-detect, so the list index is position - 1; for example,
        // row 3 reads mListViewCodes.get(2). Target rows map one to one. The stored preference is
        // the display name, and initLanguageCode maps it back to a code.
        String selectedItem = (String) mLanguagesAdapter.getItem(position);
        if (mShowType == ORIGIN) {
            mOriginLanguageSelectTv.setText(selectedItem);
            PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .edit().putString(PREF_TRANSLATION_LANGUAGE_ORIGIN, selectedItem).apply();
            if (position == 0) {
                mOriginCode = "";
            } else {
                mOriginCode = mListViewCodes.get(position - 1);
            }
        } else {
            mTargetLanguageSelectTv.setText(selectedItem);
            mTargetLanguageTv.setText(selectedItem);
            PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .edit().putString(PREF_TRANSLATION_LANGUAGE_TARGET, selectedItem).apply();
            mTargetCode = mListViewCodes.get(position);
        }
        dismissLanguagesPopupWindow();
    }

    /**
     * A failure only stops the progress bar and leaves the output as it was. Unlike success, it is
     * not checked against mNetRequestId.
     */
    @Override
    public void onRequestFailed(String requestId) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ERROR;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onParseSuccessfully(String response, String requestId) {
        // The id is parsed as a decimal int and compared with the latest id issued. A response to
        // an older request is ignored.
        if (Integer.parseInt(requestId) == mNetRequestId) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_TRANSLATE_RESULT;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onParseFailed(String requestId) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ERROR;
        mHandler.sendMessage(msg);
    }

    /**
     * The receiver is registered on the activity, so it must be unregistered from the activity,
     * which onDestroy does.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mNetworkReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        if (mNetworkReceiver != null) {
            mActivity.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // The network counts as usable only when its state is CONNECTED and
                    // isAvailable is true. Any other state shows the error view, and a broadcast
                    // without network info changes nothing.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        // network available
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_NETWORK_AVAILABLE;
                        mHandler.sendMessage(msg);
                    } else {
                        // network unavailable
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_NETWORK_UNAVAILABLE;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * The handler is static and holds a WeakReference. Once the fragment has been collected,
     * queued messages are ignored.
     */
    static class OnlineHandler extends Handler {
        private final WeakReference<TranslationFragment> weakReference;

        public OnlineHandler(TranslationFragment fragment) {
            this.weakReference = new WeakReference<TranslationFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TranslationFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_NET_REQUEST_INFO:
                        // Connectivity is checked when the message is handled. If it is up, the
                        // spinner is shown and doTranslate runs. If not, NET_ERROR is posted,
                        // which hides the spinner and shows the error view.
                        if (PromotionUtils.isNetworkAvailable(fragment.mActivity)) {
                            fragment.playWaitTranslateAnim();
                            fragment.doTranslate();
                        } else {
                            sendEmptyMessage(MSG_NET_ERROR);
                        }
                        break;
                    case MSG_NET_ERROR:
                        fragment.stopWaitTranslateAnim();
                        fragment.setNetworkErrorView();
                        break;
                    case MSG_ERROR:
                        fragment.stopWaitTranslateAnim();
                        break;
                    case MSG_UPDATE_TRANSLATE_RESULT:
                        fragment.stopWaitTranslateAnim();
                        // msg.obj is the response string posted by onParseSuccessfully.
                        fragment.updateTranslateResult(msg.obj.toString());
                        break;
                    case MSG_DO_NOT_TRANSLATE:
                        fragment.stopWaitTranslateAnim();
                        fragment.doNotTranslate();
                        break;
                    case MSG_ONLY_STOP_ANIM:
                        fragment.stopWaitTranslateAnim();
                        break;
                    case MSG_NETWORK_UNAVAILABLE:
                        fragment.setNetworkErrorView();
                        break;
                    case MSG_NETWORK_AVAILABLE:
                        fragment.removeNetworkErrorView();
                        break;
                }
            }
        }
    }

    private void playWaitTranslateAnim() {
        mProgressLoading.setVisibility(View.VISIBLE);
    }

    private void stopWaitTranslateAnim() {
        mProgressLoading.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the hidden views' layout space. removeNetworkErrorView reverses exactly
     * these four visibility changes.
     */
    private void setNetworkErrorView() {
        mNetUnavailableLayout.setVisibility(View.VISIBLE);
        mInputEt.setVisibility(View.INVISIBLE);
        mStartTranslateIv.setVisibility(View.INVISIBLE);
        mTargetLayout.setVisibility(View.INVISIBLE);
    }

    private void removeNetworkErrorView() {
        mNetUnavailableLayout.setVisibility(View.GONE);
        mInputEt.setVisibility(View.VISIBLE);
        mStartTranslateIv.setVisibility(View.VISIBLE);
        mTargetLayout.setVisibility(View.VISIBLE);
        // Only when the screen was opened from the translation view does restoring the network
        // focus the input and show the keyboard.
        if (mFromTranslationView) {
            mInputEt.requestFocus();
            mImm.showSoftInput(mInputEt, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * When both languages are the same, the input is copied to the output unchanged.
     */
    private void doNotTranslate() {
        mOutputTv.setText(mInputEt.getText().toString());
    }

    private void doTranslate() {
        // Each early return posts a message that stops the spinner, which the caller has already
        // shown; nothing else would hide it.
        if (TextUtils.isEmpty(mInputEt.getText().toString())) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_ONLY_STOP_ANIM;
            mHandler.sendMessage(msg);
            return;
        }

        String fromSelectLang = mOriginLanguageSelectTv.getText().toString();
        String toSelectLang = mTargetLanguageSelectTv.getText().toString();
        // This compares display labels, not codes; for example, "English" to "English" sends no
        // request. An empty origin label skips the check.
        if (!TextUtils.isEmpty(fromSelectLang) && fromSelectLang.equals(toSelectLang)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DO_NOT_TRANSLATE;
            mHandler.sendMessage(msg);
            return;
        }

        // next request id, wrapping back to 0 after Integer.MAX_VALUE
        mNetRequestId = mTranslateManager.requestId == Integer.MAX_VALUE
                ? 0 : mTranslateManager.requestId + 1;
        // The new id is written back to the manager's shared counter before translate is called.
        // For example, a counter of 41 sends request 42, and onParseSuccessfully then accepts only
        // 42.
        mTranslateManager.requestId = mNetRequestId;
        mTranslateManager.translate(mOriginCode, mTargetCode, mInputEt.getText().toString());
    }

    private void updateTranslateResult(String result) {
        mOutputTv.setText(result);
    }

    /**
     * Stored display names are restored, with defaults of the auto-detect string for the origin
     * and Utils.getTranslationName for the target.
     */
    private void initLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String originDefaultName = mActivity.getResources()
                .getString(R.string.translation_auto_detect);
        String originLanguage = sp.getString(PREF_TRANSLATION_LANGUAGE_ORIGIN, originDefaultName);
        mOriginLanguageSelectTv.setText(originLanguage);
        String targetDefaultName = Utils.getTranslationName(mActivity);
        String targetLanguage = sp.getString(PREF_TRANSLATION_LANGUAGE_TARGET, targetDefaultName);
        mTargetLanguageSelectTv.setText(targetLanguage);
        mTargetLanguageTv.setText(targetLanguage);
    }

    /**
     * Each label is looked up by name in mLanguageList, and the code is read from mListViewCodes
     * at the same index. If a name repeats, the last match wins. A label not in the list, such as
     * auto-detect, gives an empty code.
     */
    private void initLanguageCode() {
        int position = -1;
        for (int i = 0; i < mLanguageList.size(); i++) {
            if (mLanguageList.get(i).equals(mOriginLanguageSelectTv.getText().toString())) {
                position = i;
            }
        }
        if (position == -1) {
            mOriginCode = "";
        } else {
            mOriginCode = mListViewCodes.get(position);
        }

        position = -1;
        for (int i = 0; i < mLanguageList.size(); i++) {
            if (mLanguageList.get(i).equals(mTargetLanguageSelectTv.getText().toString())) {
                position = i;
            }
        }
        if (position == -1) {
            mTargetCode = "";
        } else {
            mTargetCode = mListViewCodes.get(position);
        }
    }

    /**
     * The ColorDrawable(0) background is transparent. Making the popup focusable and
     * outside-touchable lets a tap outside it close it.
     */
    private void createLanguagesPopupWindow() {
        mPopupWindow = new LanguagesPopupWindow(mListView, mActivity.getResources()
                .getDimensionPixelSize(R.dimen.popup_languages_width));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void showLanguagesPopupWindow(int showType) {
        // mShowType is set before showing so that the adapter's row count and items follow the
        // chosen side.
        mShowType = showType;
        if (mShowType == 0) {
            mPopupWindow.showAsDropDown(mOriginView);
        } else {
            mPopupWindow.showAsDropDown(mTargetView);
        }
    }

    private void dismissLanguagesPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    final class ListViewAdapter extends BaseAdapter {
        private ArrayList<String> mText;

        public ListViewAdapter() {
        }

        public final void setTextArray(ArrayList<String> tempArray) {
            mText = tempArray;
        }

        /**
         * ORIGIN mode adds the auto-detect row, so 50 languages give 51 origin rows and 50 target
         * rows. A list that was never set gives 0.
         */
        @Override
        public final int getCount() {
            if (mText == null) {
                return 0;
            }
            if (mShowType == 0) {
                return mText.size() + 1;
            } else if (mShowType == 1) {
                return mText.size();
            }
            return mText.size();
        }

        @Override
        public final Object getItem(int position) {
            if (mText == null) {
                return null;
            }
            if (mShowType == 0) {
                if (position == 0) {
                    return getResources().getString(R.string.translation_auto_detect);
                }
                return mText.get(position - 1);
            } else {
                return mText.get(position);
            }
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View contentView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so the layout is inflated and
            // findViewById called only for new rows.
            ListViewHolder vh = null;
            View v;
            if (contentView == null) {
                vh = new ListViewHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.item_translation_language, parent, false);
                vh.text = (TextView) v.findViewById(R.id.tv_language);
                v.setTag(vh);
            } else {
                v = contentView;
                vh = (ListViewHolder) v.getTag();
            }

            String result = (String) getItem(position);
            vh.text.setText(result);

            return v;
        }
    }

    class ListViewHolder {
        TextView text;
    }

    /**
     * Sharing runs only when the output has text. It opens a plain-text chooser titled with
     * action_share.
     */
    private void share() {
        String shareText = mOutputTv.getText().toString();
        if (!TextUtils.isEmpty(shareText)) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent,
                    mActivity.getString(R.string.action_share)));
        }
    }

    private void doCopy() {
        // Copying is skipped when the output view is missing, not visible or empty. Otherwise the
        // text goes to the clipboard and a confirmation toast appears.
        if (mOutputTv == null || mOutputTv.getVisibility() != View.VISIBLE
                || TextUtils.isEmpty(mOutputTv.getText())) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(mOutputTv.getText().toString());
        Toast.makeText(mActivity, mActivity.getResources()
                .getString(R.string.toast_translate_copy_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * The keyboard is hidden through the input field's window token with no flags.
     */
    private void hideKeyboard() {
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
    }
}
