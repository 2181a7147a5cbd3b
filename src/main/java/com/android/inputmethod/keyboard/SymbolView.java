/*
 * Shows a paged keyboard of text symbols. Page 0 holds recently used symbols, and the pages after
 * it come from an encrypted JSON resource read by loadSymbols. onFinishInflate builds the page
 * list and wires a ViewPager to a TabPageIndicator through SymbolPagerAdapter, which inflates one
 * GridView per page. Tapping a grid cell sends its string through keyboardActionListener and
 * records it in RecentSymbols, which keeps at most 40 entries in a deque persisted as a
 * comma-joined preference string. Taps made on the recent page itself are queued under a lock and
 * only merged on the next flush, so keyboardActionListener must be set before symbols are tapped.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class SymbolView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
		TabPageIndicator.OnTabReselectedListener
{

	/**
	 * Tab icons by page index, with index 0 for the recent page; getIconResId indexes this
	 * directly, so the number of pages cannot exceed these eight entries.
	 */
	private static final int symbolIcons[] = new int[] {
			R.drawable.ic_emoji_recent_light,
			R.drawable.ic_symbol_01_light,
			R.drawable.ic_symbol_02_light,
			R.drawable.ic_symbol_03_light,
			R.drawable.ic_symbol_04_light,
			R.drawable.ic_symbol_05_light,
			R.drawable.ic_symbol_06_light,
			R.drawable.ic_symbol_07_light
	};

	TabPageIndicator tabIndicator;
	ViewPager pager;
	SymbolPagerAdapter pagerAdapter;
	private RecentSymbols recentSymbols = null;
	private SymbolGridAdapter recentAdapter = null;
	private int currentPage = 0;
	private ArrayList<Symbol> symbolPages = null;
	KeyboardActionListener keyboardActionListener = null;
	private final int keyboardViewResId;
	private final int keyPreviewResId;
	private int keyTextColor;
	private Context context;

	public SymbolView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Indices 0 and 1 of the KeyboardView styleable give the keyboard view and key preview
		// resources, defaulting to 0 when unset.
		final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
				attrs, emoji.keyboard.emoticonkeyboard.R.styleable.KeyboardView, defStyle,
				R.style.KeyboardView);
		keyboardViewResId = keyboardViewAttr.getResourceId(0, 0);
		keyPreviewResId = keyboardViewAttr.getResourceId(1, 0);
		keyboardViewAttr.recycle();
		TypedArray keyAttrs = context.obtainStyledAttributes(attrs,
				emoji.keyboard.emoticonkeyboard.R.styleable.Keyboard_Key, defStyle,
				R.style.KeyboardView);
		// The key text color starts from index 26 of the Keyboard_Key styleable (transparent when
		// absent), is replaced by a theme package color when one exists, and finally by the custom
		// color setting, so the user setting wins when it is enabled and not 0xFFFFFF.
		keyTextColor = keyAttrs.getColor(26, 0x00000000);
		keyAttrs.recycle();
		if (ThemeResources.hasThemePackage(getContext()))
		{
			keyTextColor = ThemeResources.loadColor(getContext(),
					ThemeResources.getThemePackage(getContext()), "keyTextColor");
		}

		int customColor = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
		if (ColorSettingFragment.isCustomColorEnable(getContext()) && customColor != 0xFFFFFF)
		{
			keyTextColor = customColor;
		}

		this.context = context;		
		recentSymbols = new RecentSymbols(context);
	}

	public SymbolView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The page list is rebuilt on every inflate with the recent page always at position 0,
		// which the position-0 checks in the adapter and in onPageSelected rely on.
		if (symbolPages == null)
		{
			symbolPages = new ArrayList<Symbol>();
		}
		symbolPages.clear();
		Symbol symbol1 = new Symbol();
		symbol1.name = "";
		symbol1.contents = recentSymbols.getSymbols();
		symbolPages.add(symbol1);
		// A null result from any loading failure leaves only the recent page.
		ArrayList<Symbol> list = loadSymbols(this.context.getPackageName());
		if (list != null)
		{
			symbolPages.addAll(list);
		}
		pager = (ViewPager) findViewById(R.id.emoticons_keyboard_pager);
		pager.setOffscreenPageLimit(0);
		pager.setPersistentDrawingCache(0);
		tabIndicator = (TabPageIndicator) findViewById(R.id.emoticon_indicator);
		pagerAdapter = new SymbolPagerAdapter();
		tabIndicator.setTabTitleSize(18);
		pager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(pager);
		tabIndicator.setOnTabReselectedListener(this);
		tabIndicator.setOnPageChangeListener(this);
		// With no recent symbols, the pager opens on the first loaded page instead of an empty
		// grid.
		if (recentSymbols.getSymbols().isEmpty())
		{
			pager.setCurrentItem(1);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Only views tagged with an Integer key code are handled; the code is sent as a full
		// press, code input and release sequence without a null check on the listener.
		if ((view.getTag() instanceof Integer))
		{
			int i = ((Integer) view.getTag()).intValue();
			keyboardActionListener.onPressKey(i, 0, true);
			keyboardActionListener.onCodeInput(i, -1, -1);
			keyboardActionListener.onReleaseKey(i, false);
		}
	}

	@Override
	protected void onVisibilityChanged(View view, int visibility)
	{
		// Any visibility change merges queued recent taps and writes the recent list to
		// preferences.
		super.onVisibilityChanged(view, visibility);
		if (recentSymbols != null)
			recentSymbols.flush();
	}

	// Decrypts the raw/symbol resource of the given package and parses it as a JSON list of symbol pages.
	private ArrayList<Symbol> loadSymbols(String packageName)
	{
		// The key bytes come from a token derived from a hash computed by Utils; s2 serves both as
		// the key algorithm and as the Cipher transformation, so it must be valid for both.
		String s1 = Utils.extractToken(this.context,
				Utils.computeEmojiImageHash(this.context));
		String s2 = new String(Utils.keyBytes);
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(s1.getBytes(), s2);
		StringBuffer localStringBuffer = new StringBuffer("");
		try
		{
			Gson localGson = new Gson();

			int i = 0;
			InputStream localInputStream = null;
			// The raw resource is looked up by name in the named package's resources; a missing
			// resource makes openRawResource throw, which ends in the catch below.
			i = this.context.createPackageContext(packageName
					, Context.CONTEXT_IGNORE_SECURITY).getResources()
					.getIdentifier("raw/symbol", "raw", packageName);
			localInputStream = this.context
					.createPackageContext(packageName,
							Context.CONTEXT_IGNORE_SECURITY).getResources()
					.openRawResource(i);

			Cipher localCipher = Cipher.getInstance(s2);
			localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
			CipherInputStream localCipherInputStream = new CipherInputStream(
					localInputStream, localCipher);

			// The decrypted stream is read in 10 KB chunks, and each chunk is converted to a
			// String and appended until read returns -1.
			byte[] arrayOfByte = new byte[10240];
			while (true)
			{
				int j = localCipherInputStream.read(arrayOfByte);
				if (j == -1)
					break;
				localStringBuffer.append(new String(arrayOfByte, 0, j));
			}
			localCipherInputStream.close();
			Type localType = new TypeToken<ArrayList<Symbol>>() {
			}.getType();
			return (ArrayList<Symbol>) localGson
					.fromJson(localStringBuffer.toString(), localType);
		} catch (Exception localException)
		{
			localException.printStackTrace();
			return null;
		}
	}

	@Override
	public void onTabReselected(int position)
	{
		pager.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int pageIndex)
	{
		// Reselecting the current page does nothing; entering page 0 refreshes the recent grid
		// from getSymbols, which first flushes taps queued while on that page.
		if (currentPage == pageIndex)
			return;
		if (pageIndex == 0 && recentAdapter != null)
		{
			recentAdapter.symbols = recentSymbols.getSymbols();
			recentAdapter.notifyDataSetChanged();
		}
		currentPage = pageIndex;
	}

	final class SymbolPagerAdapter extends PagerAdapter implements
			IconPagerAdapter
	{
		@Override
		public int getCount()
		{
			return symbolPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Page 0 gets a fresh snapshot of the recents, and its adapter is kept in
			// recentAdapter so onPageSelected can swap in newer data later; other pages show the
			// parsed contents list of their Symbol.
			Symbol symbol = symbolPages.get(position);
			View rootView = LayoutInflater.from(container.getContext())
					.inflate(R.layout.symbol_keyboard_page, container, false);
			GridView grid = (GridView) rootView.findViewById(R.id.gv_symbol);
			if (position == 0)
			{
				recentAdapter = new SymbolGridAdapter(recentSymbols.getSymbols());
				grid.setAdapter(recentAdapter);
			}
			else
				grid.setAdapter(new SymbolGridAdapter(symbol.contents));
			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view)
		{
			// Removes the page view that instantiateItem returned, which is also the key object
			// matched by isViewFromObject.
			if ((view instanceof View))
			{
				container.removeView((View) view);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return (view == object);
		}

		@Override
		public int getIconResId(int index)
		{
			return symbolIcons[index];
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}

	}

	/**
	 * Caches the TextView of a recycled grid cell in the cell's tag so getView avoids repeated
	 * findViewById calls.
	 */
	final class SymbolViewHolder
	{
		TextView symbolText;
	}

	final class SymbolGridAdapter extends BaseAdapter
	{

		/**
		 * Replaced wholesale by onPageSelected for the recent page, followed by
		 * notifyDataSetChanged.
		 */
		ArrayList<String> symbols;

		@Override
		public final int getCount()
		{
			return symbols.size();
		}

		@Override
		public final Object getItem(int index)
		{
			return symbols.get(index);
		}

		@Override
		public final long getItemId(int index)
		{
			return 0;
		}

		public SymbolGridAdapter(ArrayList<String> symbols)
		{
			this.symbols = symbols;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			SymbolViewHolder symbolViewHolder = null;
			View view = convertView;
			// A recycled cell already carries its holder in its tag; a new cell is inflated and
			// tagged once.
			if (view == null)
			{
				symbolViewHolder = new SymbolViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.symbol_icon,
						null, false);
				symbolViewHolder.symbolText = (TextView) view
						.findViewById(R.id.symbol);
				view.setTag(symbolViewHolder);
			}
			else
			{
				symbolViewHolder = (SymbolViewHolder) view.getTag();
			}
			symbolViewHolder.symbolText.setText((String) getItem(position));
			symbolViewHolder.symbolText.setTextColor(keyTextColor);
			// A new listener is set on every bind so that it captures the current position.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View arg0)
				{
					if (keyboardActionListener != null)
					{
						String str = (String) getItem(position);
						keyboardActionListener.onTextInput(str);
						// On the recent page the tap is only queued, so the recent deque does not
						// change until the next flush; on other pages the symbol moves to the
						// front at once.
						if (pager.getCurrentItem() == 0)
						{
							synchronized (recentSymbols.lock)
							{
								recentSymbols.pendingSymbols.addLast(str);
							}
						}
						else
							recentSymbols.addSymbol(str, true);
						EventTracker.trackEvent(getContext(), "SEND_SYMBOL");
						return;
					}
					return;
				}
			});
			return view;
		}
	}

	/**
	 * Keeps the recent symbols most recent first, together with a queue of taps waiting to be
	 * merged, and saves the list to default shared preferences.
	 */
	public final class RecentSymbols
	{

		private Context context;
		private static final String PREFS_RECENT_SYMBOLS = "prefs_recent_symbols";
		private final ArrayDeque<String> recentSymbols = new ArrayDeque<String>();

		/**
		 * Taps from the recent page wait here until flush; this queue and the deque are both
		 * guarded by lock.
		 */
		final ArrayDeque<String> pendingSymbols = new ArrayDeque<String>();
		final Object lock = new Object();

		public RecentSymbols(Context context)
		{
			// The application context is stored so the object does not hold onto the view's
			// context.
			this.context = context.getApplicationContext();
			loadFromPrefs();
		}

		private void loadFromPrefs()
		{
			String dataFromPrefs = PreferenceManager
					.getDefaultSharedPreferences(this.context)
					.getString(PREFS_RECENT_SYMBOLS, "");
			// Saved entries are appended in stored order, so "a,b" loads as [a, b] with a still
			// first.
			for (StringTokenizer st = new StringTokenizer(dataFromPrefs, ","); st
					.hasMoreTokens();)
				addSymbol(st.nextToken(), false);
		}

		/**
		 * Returns a copy taken after flushing, so callers see queued taps merged and cannot change
		 * the deque.
		 */
		public final ArrayList<String> getSymbols()
		{
			flush();
			ArrayList<String> symbols = new ArrayList<String>();
			Iterator<String> iterator = recentSymbols.iterator();
			while (iterator.hasNext())
				symbols.add(iterator.next());
			return symbols;
		}

		/**
		 * Queued taps are moved to the front in FIFO order, so the last one tapped ends up first;
		 * preferences are written even when the queue is empty.
		 */
		public final void flush()
		{
			synchronized (lock)
			{
				while (!pendingSymbols.isEmpty())
					addSymbol(pendingSymbols.pollFirst(), true);
				saveToPrefs();
				return;
			}
		}

		private void saveToPrefs()
		{
			StringBuilder sb = new StringBuilder();
			int i = 0;
			int j = recentSymbols.size();
			Iterator<String> iterator = recentSymbols.iterator();
			while (iterator.hasNext())
			{
				sb.append(iterator.next());
				// A comma goes only between items: for three entries a, b, c the string is
				// "a,b,c".
				if (i < -1 + j)
					sb.append(",");
				i++;
			}
			PreferenceManager.getDefaultSharedPreferences(this.context).edit()
					.putString(PREFS_RECENT_SYMBOLS, sb.toString()).apply();
		}

		/**
		 * Removes every existing copy so each symbol appears once, inserts it at the front or the
		 * back, then trims from the back until at most 40 remain; a null symbol is ignored.
		 */
		final void addSymbol(String symbol, boolean addFirst)
		{
			if (symbol == null)
				return;
			synchronized (lock)
			{
				while (recentSymbols.remove(symbol))
					;
				if (addFirst)
					recentSymbols.addFirst(symbol);
				else
					recentSymbols.addLast(symbol);
				while (recentSymbols.size() > 40)
					recentSymbols.removeLast();
				return;
			}
		}
	}
}
