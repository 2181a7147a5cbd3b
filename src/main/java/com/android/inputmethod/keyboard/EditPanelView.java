/*
 * A panel of editing keys. Each key's tag holds a key code that goes to the KeyboardActionListener
 * as a press, a code input and a release. Five keys are driven by RepeatTouchListener, which sends
 * once on touch and then repeats on a background thread while the finger stays down; the other
 * keys, the select toggle and the copied-text view go through onClick. Key backgrounds and text
 * color come from a theme package when one is installed, otherwise from the style, and onDraw
 * reapplies any custom colors and font from preferences on every draw. setKeyboardActionListener
 * must be called before any key is touched.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.inputmethod.latin.kkuirearch.extras.FontItem;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.google.gson.Gson;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.KeyStateDrawables;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayList;

public final class EditPanelView extends android.widget.LinearLayout implements View.OnClickListener {
	/**
	 * Listens to one key's touches: DOWN sends the key once and starts a RepeatThread, and UP or
	 * CANCEL stops it. Each listener owns at most one thread at a time.
	 */
	final class RepeatTouchListener implements OnTouchListener {
		/**
		 * Steps every repeatInterval milliseconds for at most 30 seconds, and once the elapsed
		 * time exceeds startTimeout it posts one key per step. Example: with a start timeout of
		 * 400 and an interval of 50, the steps at 0 through 400 send nothing. The first repeat
		 * goes out at 450 with count 10, since count starts at 1 and grows by one per step.
		 */
		final class RepeatThread extends Thread {
			/**
			 * Set by stopRepeat from the main thread and checked once per step, so the thread ends
			 * within one interval after release.
			 */
			public boolean stopped = false;

			@Override
			public final void run() {
				int count = 1;
				for (int delay = 0; delay < 30 * 1000; delay += repeatInterval) {
					if (stopped)
						return;
					// The keys go out on the main thread, where the input method handles its input.
					if (delay > startTimeout) {
						// Copied into a final local because count keeps changing after the
						// Runnable is posted.
						final int repeatCount = count;
						post(new Runnable() {
							@Override
							public void run() {
								sendKey(repeatCount);
							}
						});
					}
					count++;
					// An interruption only cuts this step's sleep short; the loop keeps going.
					try {
						Thread.sleep(repeatInterval);
					} catch (final InterruptedException e) {
					}
				}
			}
		}

		private RepeatThread repeatThread;
		private final int keyCode;
		private final long repeatInterval;
		private final long startTimeout;

		/**
		 * Both timings are read once from integer resources and used as milliseconds, as
		 * Thread.sleep takes them.
		 */
		public RepeatTouchListener(final Context context, final int keyCode) {
			super();
			final Resources resources = context.getResources();
			startTimeout = resources
					.getInteger(com.brinefen.keyboard.R.integer.config_key_repeat_start_timeout);
			repeatInterval = resources
					.getInteger(com.brinefen.keyboard.R.integer.config_key_repeat_interval);
			this.keyCode = keyCode;
		}

		private synchronized void startRepeat() {
			// Any thread still running is stopped first, so two threads never send the same key at
			// once.
			if (repeatThread != null)
				stopRepeat();
			repeatThread = new RepeatThread();
			repeatThread.start();
		}

		private synchronized void stopRepeat() {
			// The thread is not joined; it sees the flag at its next step and returns.
			repeatThread.stopped = true;
			repeatThread = null;
		}

		public final void sendKey(final int count) {
			// count is 0 for the first press and the step count for repeats.
			keyListener.onPressKey(keyCode, count, true);
			keyListener.onCodeInput(keyCode, -1, -1);
			keyListener.onReleaseKey(keyCode, false);
		}

		@Override
		public final boolean onTouch(final View v, final MotionEvent event) {
			// Only DOWN, UP and CANCEL are handled; any other action returns false. Returning true
			// on DOWN is what delivers the matching UP or CANCEL to this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				// The first key goes out at once, before any repeat delay.
				sendKey(0);
				startRepeat();
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				stopRepeat();
				return true;
			}
			return false;
		}
	}

	private static final String TAG = "EditPanelView";

	private KeyboardActionListener keyListener;
	/**
	 * Every key view, the select toggle included, so theme backgrounds, colors and font can be
	 * applied to all of them in one loop.
	 */
	public ArrayList<Button> buttons = new ArrayList<Button>();
	private TextView copiedTextView;
	private Context context;
	private ToggleButton selectButton;
	private boolean selectionMode = false;
	/**
	 * Key text color from the style, replaced by the theme package's color and, in onDraw, by a
	 * custom color.
	 */
	private int textColor;
	private int backgroundResId;
	/**
	 * onDraw treats this value as "no custom background" and only replaces key backgrounds when
	 * the value differs from it.
	 */
	private int backgroundColor = 0x00ffffff; //transparency

	public EditPanelView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray keyboardView = context.obtainStyledAttributes(attrs,
				R.styleable.KeyboardView, defStyle, com.brinefen.keyboard.R.style.KeyboardView);
		backgroundResId = keyboardView.getResourceId(0, 0);
		keyboardView.recycle();

		TypedArray keyAttr = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key,
				defStyle, com.brinefen.keyboard.R.style.KeyboardView);
		this.textColor = keyAttr.getColor(26, 0);
		// A theme package, when present, overrides the style's text color.
		if (ThemeResources.hasThemePackage(getContext())) {
			textColor = ThemeResources.loadColor(getContext(),
					ThemeResources.getThemePackage(getContext()),
					"keyTextColor");
		}
		keyAttr.recycle();
		this.context = context;
	}

	public EditPanelView(final Context context, final AttributeSet attrs) {
		this(context, attrs, com.brinefen.keyboard.R.attr.mainKeyboardViewStyle);
		this.context = context;

	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final Resources res = getContext().getResources();

		final int width = EventTracker.adjustWidth(ResourceUtils.getDefaultKeyboardWidth(res)
				+ getPaddingLeft() + getPaddingRight());

		final int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		final int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
			ResourceUtils.getDefaultKeyboardHeight(res),
			MeasureSpec.AT_MOST);

		final LinearLayout keysLayout = (LinearLayout) findViewById(com.brinefen.keyboard.R.id.edit_keyboard_keys);
		// The keys row is measured at the exact panel width and at most the keyboard height. The
		// panel itself still reports the keyboard height plus the suggestion strip and padding.
		keysLayout.measure(widthMeasureSpec2, heightMeasureSpec2);
		keysLayout.getMeasuredHeight();

		setMeasuredDimension(width,
				ResourceUtils.getDefaultKeyboardHeight(res) + res.getDimensionPixelSize(com.brinefen.keyboard.R.dimen.suggestions_strip_height) + getPaddingTop()
						+ getPaddingBottom());
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onFinishInflate() {
		Button button;
		button = (Button) findViewById(com.brinefen.keyboard.R.id.delete_button);
		// Each tag is the key code sent for that button; the codes are passed to the listener as
		// they are.
		button.setTag(-5);
		buttons.add(button);
		// Held keys use RepeatTouchListener instead of onClick, so they repeat while pressed.
		button.setOnTouchListener(new RepeatTouchListener(context,
			-5));

		button = (Button) findViewById(com.brinefen.keyboard.R.id.back_button);
		button.setTag(-3);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.enter_button);
		button.setTag(10);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.space_button);
		button.setTag(32);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.up_button);
		button.setTag(-15);
		buttons.add(button);
		button.setOnTouchListener(new RepeatTouchListener(context,
			-15));

		button = (Button) findViewById(com.brinefen.keyboard.R.id.down_button);
		button.setTag(-16);
		buttons.add(button);
		button.setOnTouchListener(new RepeatTouchListener(context,
			-16));

		button = (Button) findViewById(com.brinefen.keyboard.R.id.left_button);
		button.setTag(-17);
		buttons.add(button);
		button.setOnTouchListener(new RepeatTouchListener(context,
			-17));

		button = (Button) findViewById(com.brinefen.keyboard.R.id.right_button);
		button.setTag(-18);
		buttons.add(button);
		button.setOnTouchListener(new RepeatTouchListener(context,
			-18));

		button = (Button) findViewById(com.brinefen.keyboard.R.id.home_button);
		button.setTag(-19);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.end_button);
		button.setTag(-20);
		buttons.add(button);
		button.setOnClickListener(this);

		selectButton = (ToggleButton) findViewById(com.brinefen.keyboard.R.id.select_button);
		// The toggle gets no tag here; onClick sets one on each press.
		buttons.add(selectButton);
		selectButton.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.copy_button);
		button.setTag(-23);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.paste_button);
		button.setTag(-24);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.cut_button);
		button.setTag(-25);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.all_button);
		button.setTag(-26);
		buttons.add(button);
		button.setOnClickListener(this);

		button = (Button) findViewById(com.brinefen.keyboard.R.id.clear_button);
		button.setTag(-27);
		buttons.add(button);
		button.setOnClickListener(this);

		for (Button item : buttons) {
			// With a theme package, each key gets a drawable built from it. setBackground exists
			// from API 16, so older versions use setBackgroundDrawable.
			if (ThemeResources.hasThemePackage(getContext())) {
				if(android.os.Build.VERSION.SDK_INT >= 16) {
					item.setBackground(KeyStateDrawables.buildKeyDrawable(getContext()));
				} else {
					item.setBackgroundDrawable(KeyStateDrawables.buildKeyDrawable(getContext()));
				}
			} else {
				// Without a theme package, the key uses the background resource read from the
				// style in the constructor.
				item.setBackgroundResource(backgroundResId);
			}
		}

		copiedTextView = (TextView) findViewById(com.brinefen.keyboard.R.id.copied_text_view);
		//we are reusing the PasteKey to paste the text.
		copiedTextView.setTag(-24);
		copiedTextView.setTextColor(textColor);
		copiedTextView.setHintTextColor(textColor);//same color as the text color.
		copiedTextView.setOnClickListener(this);
		// Shows the current system clipboard text as soon as the panel is built.
		refreshCopiedText();
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// A custom text color is taken only when custom colors are enabled and the stored value is
		// not 0x00ffffff; otherwise textColor keeps its current value.
		int cp = ColorSettingFragment.getColorSettingValue(getContext(),
				"pref_theme_key_textcolor");
		if (ColorSettingFragment.isCustomColorEnable(getContext())
				&& cp != 0x00ffffff) {
			textColor = cp;
		}
		cp = ColorSettingFragment.getColorSettingValue(getContext(),
				"pref_theme_key_background_color");
		// Unlike the text color, the background falls back to 0x00ffffff when custom colors are
		// off, so the loop below leaves backgrounds alone.
		if (ColorSettingFragment.isCustomColorEnable(getContext()) && cp != 0x00ffffff) {
			backgroundColor = cp;
		} else {
			backgroundColor = 0x00ffffff;
		}

		// Loaded on every draw, so a font change in settings shows at the next redraw; null keeps
		// each view's current typeface.
		Typeface typeface = loadCustomTypeface(getContext());
		for (Button item : buttons) {

			item.setTextColor(textColor);
			if (null != typeface) {
				item.setTypeface(typeface);
			}
			if (backgroundColor != 0x00ffffff) {
				item.setBackgroundDrawable(ColorSettingFragment.getBackGroundSelector(backgroundColor));
			}
		}
		copiedTextView.setTextColor(textColor);
		copiedTextView.setHintTextColor(textColor);//same color as the text color.
		if (null != typeface) {
			copiedTextView.setTypeface(typeface);
		}
		super.onDraw(canvas);
	}

	/**
	 * The font the font page saved, or null for the default one; the letters keyboard
	 * (KeyboardSwitcher) reads it too.
	 */
	static Typeface loadCustomTypeface(final Context context) {
		Typeface typeface = null;
		if (FontSettingFragment.isCustomFontEnable(context)) {
			String fontPath = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"pref_key_select_font_file", null);

			String fontStr = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"pref_key_use_app_font", null);

			// A font file path takes precedence over an app font. An app font is loaded from
			// another package's assets. If either load fails (a moved file, a removed app), the
			// default typeface stays.
			if (fontPath != null) {
				try {
					typeface = Typeface.createFromFile(fontPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fontStr != null) {
				FontItem item = new Gson().fromJson(fontStr, FontItem.class);
				try {
					typeface = Typeface.createFromAsset(context.createPackageContext(item.packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets(), item.path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return typeface;
	}

	@Override
	public final void onClick(final View v) {
		// The toggle's tag is set before sending, so entering selection mode sends -21 and leaving
		// it sends -22; with that Integer tag it then takes the shared send below.
		if (v == selectButton) {
			final ToggleButton toggleButton = (ToggleButton) v;
			if (selectionMode) {
				toggleButton.setTag(-22);
				selectionMode = false;
			} else {
				toggleButton.setTag(-21);
				selectionMode = true;
			}
		}
		// Any view with an Integer tag is sent this way; keyListener must already be set.
		if (v.getTag() instanceof Integer) {
			final int code = (Integer) v.getTag();
			keyListener.onPressKey(code, 0, true);
			keyListener.onCodeInput(code, -1, -1);
			keyListener.onReleaseKey(code, false);
		}
	}

	public final void setKeyboardActionListener(
			final KeyboardActionListener listener) {
		keyListener = listener;
	}

	// Updates the selection mode and the toggle state without sending a key.
	public final void setSelectionMode(final boolean aMode) {
		// Calling with the current mode does nothing.
		if (aMode == selectionMode) {
			return;
		}
		if (aMode) {
			selectionMode = true;
			selectButton.setChecked(true);
		} else {
			selectionMode = false;
			selectButton.setChecked(false);
		}
	}

	public final void refreshCopiedText() {
		final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// getPrimaryClip returns null when the clipboard holds nothing; the view then keeps its
		// previous text.
		final ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData != null) {
			// Only the first item is shown. An item without text, such as one holding only a URI,
			// leaves the view unchanged.
			final CharSequence charSequence = clipData.getItemAt(0).getText();
			if (charSequence != null) {
				copiedTextView.setText(charSequence);
			}
		}
	}
}
