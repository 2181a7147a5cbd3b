/*
 * Shows a small dialog-style window that translates text between two languages picked from
 * dropdown lists. The source text is either the keyboard's first clip entry or text typed into an
 * edit field. Clicks, the TextWatcher, the TranslateManager callbacks and both broadcast receivers
 * post message codes to one ActivityHandler, which does the work on the main thread: it starts
 * requests, shows results and toggles the offline views. Each request takes the next id from the
 * shared manager's counter, and a successful result is used only when its id equals
 * pendingRequestId. The language titles shown on screen are mapped to codes by updateLanguageCodes
 * or by the list adapter when a row is tapped.
 */
package com.android.inputmethod.latin.translate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.TranslationSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.google.TranslateManager;
import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class TranslateFloatWindowActivity extends Activity implements
		View.OnClickListener, TranslateManager.TranslateListener {

	/**
	 * Message codes used as Message.what values by ActivityHandler, plus the two modes, the close
	 * broadcast action, preference keys and the intent extra keys; only the distinctness of the
	 * codes matters.
	 */
	private static final class Constants {
		static final int ASK_TO_TRANSLATE = 1;
		static final int NO_NETWORK = 2;
		static final int REQUEST_FAILED = 3;
		static final int PARSE_SUCCESSFULLY = 5;
		static final int INIT = 6;
		static final int EQUAL_LANGUAGE = 7;
		static final int EMPTY_CONTENT = 8;
		static final int NETWORK_UNAVAILABLE = 9;
		static final int NETWORK_AVAILABLE = 10;

		/**
		 * SELECT shows the clip text with the footer button; MANUAL starts when the footer is
		 * pressed and shows the edit field instead. NETWORK_AVAILABLE reads the mode to decide on
		 * the footer and on auto-translation.
		 */
		static final int TRANSLATE_MODE_SELECT = 0;
		static final int TRANSLATE_MODE_MANUAL = 1;

		static final String ACTION_TRANSLATE_COPY = "emoji.keyboard.emoticonkeyboard.translate.copy.action";
		/**
		 * Holds a language display name: it is the default target title in onCreate and the origin
		 * title in manual mode, and it is overwritten when a target is picked while the edit field
		 * is hidden.
		 */
		static final String PRIMARY_LANGUAGE_FOR_FLOATING_WINDOW = "language_primary_for_floating_window";
		static final String MOST_OFTEN_LANGUAGE_FOR_FLOATING_WINDOW = "language_translate_most_often_for_floating_window";

		/**
		 * Extra keys filled by the open-app button; the language values are display titles, not
		 * codes.
		 */
		static final String TRANSLATE_INTENT_CALLED_FROM_FLOAT_WINDOW = "from_translate_popup_window";
		static final String TRANSLATE_INTENT_FROM_LANGUAGE = "translate_from";
		static final String TRANSLATE_INTENT_TO_LANGUAGE = "translate_to";
		static final String TRANSLATE_INTENT_ORIGIN_TEXT = "translate_originText";
		static final String TRANSLATE_INTENT_TARGET_TEXT = "translate_targetText";
	}

	private TextView headerText;
	private TextView originText;
	TextView targetText;
	private LinearLayout footerLayout;
	private TextView footerButton;
	private ImageView closeButton;
	private RelativeLayout originContainer;
	private RelativeLayout targetContainer;
	private ProgressBar progressBar;
	private RelativeLayout networkUnavailableLayout;
	private TextView originTitle;
	private TextView targetTitle;
	private ImageView copyButton;
	private ImageView openAppButton;
	private ImageView settingButton;
	EditText originEdit;
	private ListView listView;
	private LanguageAdapter languageAdapter;
	/**
	 * Both popups show the same popupContent and adapter, so the adapter's selectMode must be set
	 * before showing to decide what a tapped row changes.
	 */
	private PopupWindow originPopup;
	private PopupWindow targetPopup;
	private View popupContent;
	private BroadcastReceiver connectivityReceiver;
	private TranslateManager translationClient;
	/**
	 * Parallel lists: the display name at index i in languageNames belongs to the code at index i
	 * in languageCodes.
	 */
	private ArrayList<String> languageNames;
	private ArrayList<String> languageCodes;
	/**
	 * Codes passed to translate; the empty string is used for auto-detect or when a title matches
	 * no name.
	 */
	private String sourceLanguageCode;
	private String targetLanguageCode;
	private int mode = Constants.TRANSLATE_MODE_SELECT;
	/**
	 * Id of the newest request; onParseSuccessfully drops results carrying any other id.
	 */
	private int pendingRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		languageNames = new ArrayList<String>();
		languageCodes = new ArrayList<String>();
		setContentView(R.layout.activity_translate_float_window_dialog);
		// copyActionReceiver is a field initializer, so it already exists here, before it is
		// registered.
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter copyActionFilter = new IntentFilter();
		copyActionFilter.addAction(Constants.ACTION_TRANSLATE_COPY);
		registerReceiver(copyActionReceiver, copyActionFilter);
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, connectivityFilter);
		// The activity listens on the shared manager until onDestroy removes it, so callbacks for
		// older requests may still arrive and are filtered by id.
		translationClient = TranslateManager
				.getInstance(TranslateFloatWindowActivity.this);
		translationClient.addListener(TranslateFloatWindowActivity.this);
		headerText = (TextView) findViewById(R.id.tv_dialog_header_text);
		headerText.setText(Html.fromHtml(getString(R.string.title_translate_popup)));
		originText = (TextView) findViewById(R.id.tv_dialog_origin_language_text);
		targetText = (TextView) findViewById(R.id.tv_dialog_target_language_text);
		originText.setMovementMethod(ScrollingMovementMethod.getInstance());
		targetText.setMovementMethod(ScrollingMovementMethod.getInstance());
		footerLayout = (LinearLayout) findViewById(R.id.linear_dialog_footer_btn);
		footerButton = (TextView) findViewById(R.id.tv_dialog_footer_btn);
		footerButton.setOnClickListener(TranslateFloatWindowActivity.this);
		closeButton = (ImageView) findViewById(R.id.iv_dialog_header_close);
		closeButton.setOnClickListener(TranslateFloatWindowActivity.this);
		originContainer = (RelativeLayout) findViewById(R.id.relative_dialog_select_origin_container);
		originContainer.setOnClickListener(TranslateFloatWindowActivity.this);
		targetContainer = (RelativeLayout) findViewById(R.id.relative_dialog_select_target_container);
		targetContainer.setOnClickListener(TranslateFloatWindowActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_dialog_loading);
		networkUnavailableLayout = (RelativeLayout) findViewById(R.id.relative_net_unavailable);
		originTitle = (TextView) findViewById(R.id.tv_dialog_select_origin_title);
		targetTitle = (TextView) findViewById(R.id.tv_dialog_select_target_title);
		// Target title defaults to the stored primary language, else the device locale's display
		// language, for example "English".
		String defaultTarget = Locale.getDefault().getDisplayLanguage();
		String defaultLanguage = PreferenceManager.getDefaultSharedPreferences(
				TranslateFloatWindowActivity.this).getString(
				Constants.PRIMARY_LANGUAGE_FOR_FLOATING_WINDOW, defaultTarget);
		targetTitle.setText(defaultLanguage);
		copyButton = (ImageView) findViewById(R.id.iv_dialog_select_target_copy);
		copyButton.setOnClickListener(TranslateFloatWindowActivity.this);
		openAppButton = (ImageView) findViewById(R.id.iv_dialog_select_target_open_app);
		openAppButton.setOnClickListener(TranslateFloatWindowActivity.this);
		settingButton = (ImageView) findViewById(R.id.iv_dialog_header_setting);
		settingButton.setOnClickListener(TranslateFloatWindowActivity.this);
		originEdit = (EditText) this.findViewById(R.id.tv_dialog_origin_language_edit);

		// Requests a translation each time a word is finished with one space. For "hello " the
		// last char is a space and the one before is "o", so a request is queued. For "hello  "
		// the previous char is a space, so nothing happens. A lone " " returns early.
		originEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != targetText) {
					targetText.scrollTo(0, 0);
				}
				if (s.toString().equals(" ")) {
					return;
				} else {
					int length = s.length();
					// A length of at least two keeps preIndex from being -1.
					if (length > 1) {
						int lastIndex = s.length() - 1;
						int preIndex = s.length() - 2;
						CharSequence lastString = s.subSequence(lastIndex,
								length);
						CharSequence preString = s.subSequence(preIndex,
								lastIndex);
						// Translate once a word has been finished with a space
						if (lastString.toString().equals(" ")) {
							if (!preString.toString().equals(" ")) {
								// The hasMessages check stops fast typing from queuing several
								// translations at once.
								if (!handler
										.hasMessages(Constants.ASK_TO_TRANSLATE)) {
									handler.sendEmptyMessage(Constants.ASK_TO_TRANSLATE);
								}
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (originPopup == null) {
			originPopup = new PopupWindow(this);
		}

		if (targetPopup == null) {
			targetPopup = new PopupWindow(this);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		popupContent = inflater.inflate(R.layout.part_list, null);
		listView = (ListView) popupContent.findViewById(R.id.list_view);
		languageAdapter = new LanguageAdapter();
		// The names feed the adapter rows, and the codes are indexed by the same positions.
		languageNames = translationClient.getSourceLanguages();
		languageCodes = translationClient.getTargetLanguages();
		languageAdapter.setItems(languageNames);
		listView.setAdapter(languageAdapter);
		mode = Constants.TRANSLATE_MODE_SELECT;
		// Resolves codes for the titles set so far; the origin title still holds whatever the
		// layout gave it.
		updateLanguageCodes();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the first clip entry into originText; the guard avoids queuing the
		// load twice.
		if (!handler.hasMessages(Constants.INIT)) {
			handler.sendEmptyMessage(Constants.INIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so none touch views after teardown.
		handler.removeCallbacksAndMessages(null);
		translationClient.removeListener(this);
		// Clearing each field after unregistering keeps a later pass from unregistering the same
		// receiver again.
		if (copyActionReceiver != null) {
			unregisterReceiver(copyActionReceiver);
			copyActionReceiver = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (targetPopup != null) {
		    targetPopup.dismiss();
		}
		if (originPopup != null) {
		    originPopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_dialog_header_close:
			finish();
			break;

		case R.id.iv_dialog_header_setting:
			startActivity(new Intent(TranslateFloatWindowActivity.this,
					TranslationSettingsActivity.class));
			break;

		// Copies only when the result is visible and non-empty; the offline states make targetText
		// INVISIBLE, which blocks copying.
		case R.id.iv_dialog_select_target_copy:
			if (null != targetText) {
				if (targetText.getVisibility() == View.VISIBLE) {
					CharSequence text = targetText.getText();
					if (!TextUtils.isEmpty(text)) {
						ClipboardManager clipBoard = (ClipboardManager)
								getSystemService(Context.CLIPBOARD_SERVICE);
						clipBoard.setText(text);
						Toast.makeText(TranslateFloatWindowActivity.this,
								getResources().getString(
										R.string.toast_translate_copy_success),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		// Hands the current titles and both texts to the setup activity, then closes. The source
		// text is read from whichever of the edit field and the clip view is in use.
		case R.id.iv_dialog_select_target_open_app:
			Intent translationIntent = new Intent(TranslateFloatWindowActivity.this,
					KKEmojiSetupActivity.class);
			translationIntent.putExtra(Constants.TRANSLATE_INTENT_CALLED_FROM_FLOAT_WINDOW, true);
			translationIntent.putExtra(Constants.TRANSLATE_INTENT_FROM_LANGUAGE, originTitle
					.getText().toString());
			translationIntent.putExtra(Constants.TRANSLATE_INTENT_TO_LANGUAGE, targetTitle.getText()
					.toString());
			if (originEdit.getVisibility() != View.VISIBLE) {
				translationIntent.putExtra(Constants.TRANSLATE_INTENT_ORIGIN_TEXT, originText
						.getText().toString());
			} else {
				translationIntent.putExtra(Constants.TRANSLATE_INTENT_ORIGIN_TEXT, originEdit
						.getText().toString());
			}
			translationIntent.putExtra(Constants.TRANSLATE_INTENT_TARGET_TEXT, targetText.getText()
					.toString());
			startActivity(translationIntent);
			this.finish();
			break;

		// Toggles the origin list, which has an auto-detect row; it does nothing if no languages
		// were loaded.
		case R.id.relative_dialog_select_origin_container:
			if (originPopup != null) {
				if (languageNames == null || languageNames.size() == 0) {
					break;
				}
				if (!originPopup.isShowing()) {
					languageAdapter.setSelectMode(0);
					originPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					originPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					originPopup.setContentView(popupContent);
					// Focusable, outside-touchable and a transparent background together let a tap
					// outside the popup dismiss it.
					originPopup.setFocusable(true);
					originPopup.setOutsideTouchable(true);
					originPopup.setBackgroundDrawable(new ColorDrawable(0));
					originPopup.showAsDropDown(originContainer);
				} else {
					originPopup.dismiss();
				}
			}
			break;

		// Switches to manual mode. It shows and focuses the edit field, then either opens the
		// input method settings (IME not enabled), the IME picker (not current), or forces the
		// soft keyboard 100 ms later.
		case R.id.tv_dialog_footer_btn:
			originEdit.setVisibility(View.VISIBLE);
			originEdit.setFocusable(true);
			originEdit.setFocusableInTouchMode(true);
			originEdit.clearFocus();
			originEdit.requestFocus();
			final InputMethodManager systemService = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			if (!SetupActivity.isImeEnabled(getApplicationContext(), systemService)) {
				Intent setting = new Intent();
	            setting.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
	            setting.addCategory(Intent.CATEGORY_DEFAULT);
	            startActivity(setting);
			} else if (!SetupActivity.isImeCurrent(getApplicationContext(), systemService)) {
				systemService.showInputMethodPicker();
			} else {
				systemService.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				originEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						systemService.showSoftInput(originEdit,
								InputMethodManager.SHOW_FORCED);
					}
				}, 100);
			}
			// Hides the clip text and clears the old result. ASK_TO_TRANSLATE then reads the edit
			// field, because originText is GONE and originEdit is VISIBLE.
			originText.setVisibility(View.GONE);
			targetText.setText("");
			mode = Constants.TRANSLATE_MODE_MANUAL;
			footerLayout.setVisibility(View.GONE);
			// In manual mode the origin becomes the stored primary language, or the locale name.
			// The target becomes the most-often language, defaulting to Utils.getTranslationName.
			String displayLanguage = Locale.getDefault().getDisplayLanguage();
			String primaryLanguage = PreferenceManager.getDefaultSharedPreferences(
					TranslateFloatWindowActivity.this).getString(
					Constants.PRIMARY_LANGUAGE_FOR_FLOATING_WINDOW, displayLanguage);
			originTitle.setText(primaryLanguage);
			String mostOftenLanguage = PreferenceManager.getDefaultSharedPreferences(
					TranslateFloatWindowActivity.this).getString(
					Constants.MOST_OFTEN_LANGUAGE_FOR_FLOATING_WINDOW,
					Utils.getTranslationName(TranslateFloatWindowActivity.this));
			targetTitle.setText(mostOftenLanguage);
			// Must run after both titles change so the codes match them.
			updateLanguageCodes();
			break;

		// The target list has no auto-detect row, so a row's position indexes languageCodes
		// directly.
		case R.id.relative_dialog_select_target_container:
			if (targetPopup != null) {
				if (languageNames == null || languageNames.size() == 0) {
					break;
				}
				if (!targetPopup.isShowing()) {
					languageAdapter.setSelectMode(1);
					targetPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					targetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					targetPopup.setContentView(popupContent);
					targetPopup.setFocusable(true);
					targetPopup.setOutsideTouchable(true);
					targetPopup.setBackgroundDrawable(new ColorDrawable(0));
					targetPopup.showAsDropDown(targetContainer);
				} else {
					targetPopup.dismiss();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Both failure callbacks only hide the progress bar through REQUEST_FAILED; the message text
	 * is not used.
	 */
	@Override
	public void onRequestFailed(String message) {
		Message failedMessage = handler.obtainMessage();
		failedMessage.what = Constants.REQUEST_FAILED;
		handler.sendMessage(failedMessage);
	}

	@Override
	public void onParseSuccessfully(String result, String requestId) {
		// The id arrives as a string and is compared as an int with the newest request's id.
		int currentId = Integer.parseInt(requestId);
		// Results of outdated requests are ignored
		if (currentId == pendingRequestId) {
			Message successMessage = handler.obtainMessage();
			successMessage.what = Constants.PARSE_SUCCESSFULLY;
			successMessage.obj = result;
			handler.sendMessage(successMessage);
		}
	}

	@Override
	public void onParseFailed(String message) {
		Message failedMessage = handler.obtainMessage();
		failedMessage.what = Constants.REQUEST_FAILED;
		handler.sendMessage(failedMessage);
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; messages are ignored once it is collected.
	 */
	static final class ActivityHandler extends Handler {
		private final WeakReference<TranslateFloatWindowActivity> activityRef;

		public ActivityHandler(TranslateFloatWindowActivity activity) {
			activityRef = new WeakReference<TranslateFloatWindowActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TranslateFloatWindowActivity activity = activityRef.get();
			if (null != activity) {
				switch (msg.what) {
				// Offline posts NO_NETWORK. Otherwise the source text is taken from whichever view
				// pair matches GONE/VISIBLE. Any other combination leaves it empty, which posts
				// EMPTY_CONTENT and only hides the progress bar.
				case Constants.ASK_TO_TRANSLATE:
					if (PromotionUtils.isNetworkAvailable(activity)) {
						activity.progressBar.setVisibility(View.VISIBLE);
						String origin = "";
						if (activity.originText.getVisibility() == View.GONE
								&& activity.originEdit.getVisibility() == View.VISIBLE) {
							origin = activity.originEdit.getText()
									.toString();
						} else if (activity.originText.getVisibility() == View.VISIBLE
								&& activity.originEdit.getVisibility() == View.GONE) {
							origin = activity.originText.getText().toString();
						}
						if (TextUtils.isEmpty(origin)) {
							Message message = activity.handler.obtainMessage();
							message.what = Constants.EMPTY_CONTENT;
							activity.handler.sendMessage(message);
						} else {
							String originLanguageTitle = activity.originTitle
									.getText().toString();
							String targetLanguageTitle = activity.targetTitle
									.getText().toString();
							// Titles are compared as display names. If both read "French", no
							// request is made and EQUAL_LANGUAGE echoes the text.
							if (!TextUtils.isEmpty(originLanguageTitle)
									&& originLanguageTitle
											.equals(targetLanguageTitle)) {
								Message message = activity.handler
										.obtainMessage();
								message.what = Constants.EQUAL_LANGUAGE;
								activity.handler.sendMessage(message);
							} else {
								// Next id wraps from Integer.MAX_VALUE to 0; otherwise it is the
								// manager's counter plus one, for example 41 becomes 42. It is
								// stored in both places, so a late result tagged "41" is dropped.
								activity.pendingRequestId = (activity.translationClient.requestId == Integer.MAX_VALUE) ? 0
										: (activity.translationClient.requestId + 1);
								activity.translationClient.requestId = activity.pendingRequestId;
								activity.translationClient.translate(
										activity.sourceLanguageCode,
										activity.targetLanguageCode,
										origin);
							}
						}
					} else {
						activity.handler.sendEmptyMessage(Constants.NO_NETWORK);
					}
					break;

				// Shows the offline layout and hides the result and footer; NETWORK_AVAILABLE
				// undoes this.
				case Constants.NO_NETWORK:
					activity.progressBar.setVisibility(View.GONE);
					activity.networkUnavailableLayout.setVisibility(View.VISIBLE);
					activity.targetText.setVisibility(View.INVISIBLE);
					activity.footerLayout.setVisibility(View.INVISIBLE);
					break;

				case Constants.REQUEST_FAILED:
					activity.progressBar.setVisibility(View.GONE);
					break;
					
				case Constants.PARSE_SUCCESSFULLY:
					activity.progressBar.setVisibility(View.GONE);
					// msg.obj is the result string passed in by onParseSuccessfully.
					activity.targetText.setText(msg.obj.toString());
					break;
					
				case Constants.INIT:
					// Loads the first clip entry's mText as the source text. Translation of it
					// starts from NETWORK_AVAILABLE in select mode or from a language choice.
					LatinIME.ClipText clipText = LatinIME.mClipArray.get(0);
					activity.originText.setText(clipText.mText);
					break;

				// Same-language case: the source text is shown as the result without a request.
				case Constants.EQUAL_LANGUAGE:
					activity.progressBar.setVisibility(View.GONE);
					if (activity.originText.getVisibility() == View.GONE
							&& activity.originEdit.getVisibility() == View.VISIBLE) {
						activity.targetText.setText(activity.originEdit
								.getText().toString());
					} else if (activity.originText.getVisibility() == View.VISIBLE
							&& activity.originEdit.getVisibility() == View.GONE) {
						activity.targetText.setText(activity.originText
								.getText().toString());
					}
					break;

				case Constants.EMPTY_CONTENT:
					activity.progressBar.setVisibility(View.GONE);
					break;

				// Like NO_NETWORK but leaves the progress bar as it is.
				case Constants.NETWORK_UNAVAILABLE:
					activity.networkUnavailableLayout.setVisibility(View.VISIBLE);
					activity.targetText.setVisibility(View.INVISIBLE);
					activity.footerLayout.setVisibility(View.INVISIBLE);
					break;

				// In select mode, restores the footer and queues a translation of the clip text.
				// In manual mode the footer stays hidden and nothing is sent.
				case Constants.NETWORK_AVAILABLE:
					activity.networkUnavailableLayout.setVisibility(View.GONE);
					activity.targetText.setVisibility(View.VISIBLE);
					if (activity.mode == Constants.TRANSLATE_MODE_SELECT) {
						activity.footerLayout.setVisibility(View.VISIBLE);
						if (!activity.handler
								.hasMessages(Constants.ASK_TO_TRANSLATE)) {
							activity.handler
									.sendEmptyMessage(Constants.ASK_TO_TRANSLATE);
						}
					} else if (activity.mode == Constants.TRANSLATE_MODE_MANUAL) {
						activity.footerLayout.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	final class ItemViewHolder {
		TextView textView;
	}

	/**
	 * One adapter serves both popups. selectMode 0 is the origin list, with an auto-detect row at
	 * position 0; mode 1 is the target list.
	 */
	final class LanguageAdapter extends BaseAdapter {
		ArrayList<String> items;
		int selectMode = 0;

		public LanguageAdapter() {
		}

		void setSelectMode(int mode) {
			selectMode = mode;
		}

		void setItems(ArrayList<String> items) {
			this.items = items;
		}

		/**
		 * With 20 names this returns 21 in mode 0 and 20 otherwise.
		 */
		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else if (selectMode == 0) {
				// Extra first entry for automatic detection
				return items.size() + 1;
			} else if (selectMode == 1) {
				return items.size();
			} else {
				return items.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				return null;
			} else if (selectMode == 0) {
				if (position == 0) {
					return getResources().getString(
							R.string.translation_auto_detect);
				} else {
					return items.get(position - 1);
				}
			} else {
				return items.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position alone.
			return 0;
		}

		/**
		 * Reuses recycled views but sets a new click listener on each bind, capturing this row's
		 * position and text.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			ItemViewHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new ItemViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(TranslateFloatWindowActivity.this);
				view = inflater.inflate(R.layout.listview_text_item, null,
						false);
				holder.textView = (TextView) view.findViewById(R.id.textview);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			final String itemText = (String) getItem(position);
			holder.textView.setText(itemText);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The source code is set after the message is posted. This still works because
					// the handler runs it later on this same main thread. Auto-detect at position
					// 0 gives the empty code.
					if (selectMode == 0) {
						originTitle.setText(itemText);
						originPopup.dismiss();
						if (!handler.hasMessages(Constants.ASK_TO_TRANSLATE)) {
							handler.sendEmptyMessage(Constants.ASK_TO_TRANSLATE);
						}
						if (position == 0) {
							sourceLanguageCode = "";
						} else {
							sourceLanguageCode = languageCodes.get(position - 1);
						}
					} else if (selectMode == 1) {
						// A target picked while the edit field is hidden is saved as the primary
						// language. The code then comes straight from languageCodes at the row's
						// position.
						targetTitle.setText(itemText);
						if (originEdit.getVisibility() != View.VISIBLE) {
							PreferenceManager
									.getDefaultSharedPreferences(TranslateFloatWindowActivity.this)
									.edit()
									.putString(
											Constants.PRIMARY_LANGUAGE_FOR_FLOATING_WINDOW,
											itemText).apply();
						}
						targetPopup.dismiss();
						if (!handler.hasMessages(Constants.ASK_TO_TRANSLATE)) {
							handler.sendEmptyMessage(Constants.ASK_TO_TRANSLATE);
						}
						targetLanguageCode = languageCodes.get(position);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Closes the window when the copy action is broadcast.
	 */
	private BroadcastReceiver copyActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Constants.ACTION_TRANSLATE_COPY.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Turns connectivity broadcasts into NETWORK_AVAILABLE when connected and available, or
	 * NETWORK_UNAVAILABLE otherwise. A broadcast without NetworkInfo is ignored.
	 */
	final class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				return;
			}

			NetworkInfo info = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				NetworkInfo.State state = info.getState();
				if (NetworkInfo.State.CONNECTED == state && info.isAvailable()) {
					Message message = handler.obtainMessage();
					message.what = Constants.NETWORK_AVAILABLE;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = Constants.NETWORK_UNAVAILABLE;
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Looks up both titles in languageNames by a linear scan in which a later match overwrites an
	 * earlier one. A missing title gives the empty code. If "French" sits at index 4, the code is
	 * languageCodes.get(4), so both lists must stay aligned.
	 */
	private void updateLanguageCodes() {
		String originLanguage = originTitle.getText().toString();
		int pos = -1;
		for (int i = 0; i < languageNames.size(); i++) {
			if (languageNames.get(i).equals(originLanguage)) {
				pos = i;
			}
		}
		if (pos == -1) {
			sourceLanguageCode = "";
		} else {
			sourceLanguageCode = languageCodes.get(pos);
		}
		String targetLanguage = targetTitle.getText().toString();
		pos = -1;
		for (int i = 0; i < languageNames.size(); i++) {
			if (languageNames.get(i).equals(targetLanguage)) {
				pos = i;
			}
		}
		if (pos == -1) {
			targetLanguageCode = "";
		} else {
			targetLanguageCode = languageCodes.get(pos);
		}
	}

	/**
	 * Created with the activity on the main thread, so it posts to the main looper; callbacks from
	 * other threads reach the views through it.
	 */
	ActivityHandler handler = new ActivityHandler(this);
}
