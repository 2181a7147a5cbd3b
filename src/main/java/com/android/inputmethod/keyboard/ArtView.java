/*
 * A keyboard panel that shows pages of text art and offers art packages that are not yet
 * installed. loadArtPages fills artPages from two JSON caches kept in shared preferences, and it
 * also fills onlineArts with online entries whose packages are missing. ArtPagerAdapter turns each
 * page into a RecyclerView grid run by ArtListAdapter, which gets its strings from loadArtList;
 * ArtGridAdapter shows onlineArts in a second panel that swaps visibility with the art board.
 * Tapping an art string sends it through keyListener, and tapping an online entry opens
 * ArtDetailsActivity. refresh relies on the views found in onFinishInflate, so it only works after
 * inflation.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.ArtDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.extras.ExtraInfo;
import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment.OnlineArtFromServer;
import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment.OnlineArtInfo;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconTextView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.widget.pageindicator.TabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventLogger;
import emoji.keyboard.emoticonkeyboard.resources.KeyStateDrawables;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds two sibling panels, artBoardView with the paged art and onlineArtView with the download
 * grid, and shows exactly one of them after each handler below runs.
 */
public final class ArtView extends LinearLayout implements View.OnClickListener {
	public ArtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


		int layout = com.brinefen.keyboard.R.style.KeyboardView;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KeyboardView, defStyle, layout);
		// Background resource read from the first KeyboardView styled attribute, 0 when unset; it
		// is the last fallback after a custom color and a theme package.
		backgroundResId = a.getResourceId(0, 0);
		a.recycle();


		TypedArray key = context.obtainStyledAttributes(attrs,
				R.styleable.Keyboard_Key, defStyle, layout);
		// Text color from the Keyboard_Key styled attributes, 0 when unset; an installed theme
		// package overrides it below.
		textColor = key.getColor(26, 0);
		// Use the installed theme's key text color when a theme is active.
		if (ThemeResources.hasThemePackage(getContext())) {
			textColor = ThemeResources.loadColor(getContext(),
					ThemeResources.getThemePackage(getContext()), "keyTextColor");
		}
		key.recycle();
		// Kept apart from textColor so onDraw can fall back to the style or theme color when
		// custom colors are switched off.
		defaultTextColor = textColor;
		this.context = context;
	}

	public ArtView(Context context, AttributeSet attrs) {
		this(context, attrs,
				com.brinefen.keyboard.R.attr.emojiPalettesViewStyle);
		this.context = context;
	}

	Context context;

	/**
	 * Stays null until set from outside; ArtListAdapter checks it before sending text.
	 */
	KeyboardActionListener keyListener = null;
	View artBoardView, onlineArtView;

	GridView onlineArtGrid;


	 ArtGridAdapter artGridAdapter;

	ProgressBar refreshProgress;
	TextView refreshButton;
	ImageView backButton, moreButton;
	TabPageIndicator indicatorTab;
	private int selectedPage = -1;

	private int textColor;
	private int defaultTextColor;
	/**
	 * 0xFFFFFF has no alpha bits and serves here as the marker for no custom background; onDraw
	 * writes it, and every background choice below tests for it.
	 */
	private int backgroundColor = 0xFFFFFF;
	private int backgroundResId;

	private ViewPager viewPager;
	private ArtPagerAdapter pagerAdapter;
	private View addLayout;
	private ImageView addButton;
	private ImageView addPointIcon;

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();
		// Pages must be loaded before the pager adapter is attached, because getCount and
		// getPageTitle read artPages directly.
		loadArtPages();
		artBoardView = findViewById(com.brinefen.keyboard.R.id.art_board);
		onlineArtView = findViewById(com.brinefen.keyboard.R.id.online_art);
		onlineArtView.setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(com.brinefen.keyboard.R.id.viewpager);


		pagerAdapter = new ArtPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		//view para khusus buat online art
		onlineArtGrid = (GridView) findViewById(com.brinefen.keyboard.R.id.online_art_gridview);


		// The adapter shares the onlineArts list itself, so when loadArtPages refills that list
		// the grid shows the new entries after notifyDataSetChanged.
		artGridAdapter = new ArtGridAdapter(onlineArts);
		onlineArtGrid.setAdapter(artGridAdapter);

		refreshProgress = (ProgressBar) findViewById(com.brinefen.keyboard.R.id.refresh_progress);
		refreshButton = (TextView) findViewById(com.brinefen.keyboard.R.id.refresh_btn);
		// Puts the online panel into its loading state. Of the handlers here, only the add-layout
		// click hides the progress bar again and shows the grid.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				context.sendBroadcast(new Intent(
						"emoji.keyboard.emoticonkeyboard.ACTION_REFRESH_ONLINE_ART"));
				onlineArtView.setVisibility(View.VISIBLE);
				artBoardView.setVisibility(View.GONE);

				refreshButton.setVisibility(View.GONE);
				onlineArtGrid.setVisibility(View.GONE);
				refreshProgress.setVisibility(View.VISIBLE);
			}
		});

		indicatorTab = (TabPageIndicator) findViewById(com.brinefen.keyboard.R.id.indicator_tab);

		// The indicator builds its tabs from the pager adapter's getPageTitle.
		indicatorTab.setViewPager(viewPager);

		backButton = (ImageView) findViewById(com.brinefen.keyboard.R.id.back_to_artview);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Rebuilds the pages before returning to the board, so they match the current
				// preference caches and install state.
				refresh();
				onlineArtView.setVisibility(View.GONE);
				artBoardView.setVisibility(View.VISIBLE);
			}
		});
		moreButton = (ImageView) findViewById(com.brinefen.keyboard.R.id.more_btn);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				final Intent intent = new Intent(context, KKEmojiSetupActivity.class);
				intent.putExtra("from_ArtView",true);
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}
		});

		addLayout=findViewById(com.brinefen.keyboard.R.id.relative_add_layout);
		addPointIcon=(ImageView)findViewById(com.brinefen.keyboard.R.id.btn_add_point);
		addButton=(ImageView)findViewById(com.brinefen.keyboard.R.id.add_btn);

		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				refresh();
				// An empty online cache means nothing has been fetched yet, so only the refresh
				// button is offered; otherwise the grid, filled by refresh, is shown.
				if(TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_online_art_info_cache_artview", ""))) {
					onlineArtView.setVisibility(View.VISIBLE);
					artBoardView.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
					refreshProgress.setVisibility(View.GONE);
					onlineArtGrid.setVisibility(View.GONE);
				}else {
					onlineArtView.setVisibility(View.VISIBLE);
					artBoardView.setVisibility(View.GONE);
					refreshButton.setVisibility(View.GONE);
					refreshProgress.setVisibility(View.GONE);
					onlineArtGrid.setVisibility(View.VISIBLE);
				}
				// refresh above refilled onlineArts in place, so the grid needs this notify
				// to pick up the changes.
				artGridAdapter.notifyDataSetChanged();
				addPointIcon.setVisibility(View.INVISIBLE);
				// Clearing the flag keeps the marker dot hidden at the next inflate and visibility
				// change, until something sets the flag to true again.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_online_art_package_updated", false).apply();
				EventLogger.logEvent(context,
						"ArtView_AddButton");

			}
		});
		// The default of true shows the dot when the flag has never been written.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean
				("pref_online_art_package_updated", true)) {
			addPointIcon.setVisibility(View.VISIBLE);
			} else {
			addPointIcon.setVisibility(View.INVISIBLE);
			}


		// Picks the background in priority order: custom color selector, then the theme package's
		// key drawable, then the styled resource. setBackground exists from API 16; older levels
		// use setBackgroundDrawable.
		if (backgroundColor != 0xFFFFFF) {

			StateListDrawable background = ColorSettingFragment.getBackGroundSelector
					(backgroundColor);

 			refreshButton.setBackgroundDrawable(background);
		}else{
			if(ThemeResources.hasThemePackage(getContext())){
				if (Build.VERSION.SDK_INT >=16) {
					refreshButton.setBackground(KeyStateDrawables.buildKeyDrawable(getContext()));

				}
				else {
					refreshButton.setBackgroundDrawable(KeyStateDrawables.buildKeyDrawable(getContext()));

				}
			}else{
				refreshButton.setBackgroundResource(backgroundResId);
			}

		}

	}

	private ArrayList<ExtraInfo> artPages = new ArrayList<>();
	private RecyclerView artListView;
    private ArrayList<OnlineArtInfo> onlineArts = new ArrayList<>();

	/**
	 * Builds the page order: the default page first, then the stored packages, then up to three
	 * online pages of type 2. Example: stored map A,B,C and missing online X,Y,Z,W give Greeting,
	 * C, B, A, Z, Y, X.
	 */
	private void loadArtPages() {
		// Cleared so that repeated calls from refresh don't duplicate pages.
		artPages.clear();
		String package_str = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_art_pacakge_collection", "");

		if (!package_str.isEmpty()) {
			Gson gson = new Gson();
			Type typeOfObjectsMap = new TypeToken<LinkedHashMap<String, ExtraInfo>>() {}.getType();
			LinkedHashMap<String, ExtraInfo> linkedInfo = gson.fromJson(package_str, typeOfObjectsMap);
			ArrayList<ExtraInfo> infos = new ArrayList<>(linkedInfo.values());
			// LinkedHashMap keeps the stored order, so reversing puts the map's last entry first.
			Collections.reverse(infos);
			artPages.addAll(infos);

		}
		String online_pkg_str = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_online_art_info_cache_artview", "");
		if (!TextUtils.isEmpty(online_pkg_str)) {

			OnlineArtFromServer onlineArtFromServer=null;
			// A parse failure is only logged and leaves onlineArtFromServer null, so onlineArts
			// keeps its earlier contents.
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<OnlineArtFromServer>() {
				}.getType();
				onlineArtFromServer = gson.fromJson(online_pkg_str, type);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (onlineArtFromServer != null) {
				if(onlineArtFromServer.themes!=null) {
					onlineArts.clear();
					for(OnlineArtInfo info : onlineArtFromServer.themes){
						// Packages that are already installed are left out of both the online
						// pages and the online grid.
						if ( !isPackageInstalled(info.package_name)){
							onlineArts.add(info);
						}
					}
					// Caps the online pages at three, and the loop adds them newest index first,
					// for example indices 2, 1, 0.
					int itemCount = onlineArts.size() > 3 ? 3 : onlineArts.size();
					for(int i = 0; i < itemCount; i++){
						OnlineArtInfo info = onlineArts.get(itemCount - 1 - i);
						ExtraInfo extraInfo = new ExtraInfo();
						extraInfo.packageName = info.package_name;
						// Only the first space-separated word of the title is used as the tab
						// title; a title without spaces is used whole.
						extraInfo.title = info.title.split(" ")[0];
						extraInfo.icon = info.icon;
						extraInfo.type = 2;
						artPages.add(extraInfo);
					}
				}
			}

		}
		//for default art

		ExtraInfo extraInfo = new ExtraInfo();
		extraInfo.packageName = context.getPackageName();
		extraInfo.title = "Greeting";
		extraInfo.type = 1;
		// Inserted at index 0 after the other pages, so the default page always comes first; its
		// package is this app, whose raw/artlist loadArtList reads.
		artPages.add(0, extraInfo);


	}

	@Override
	protected final void onDraw(Canvas canvas) {

		int textColor = ColorSettingFragment.getColorSettingValue(getContext(),
				"pref_theme_key_textcolor");
		if (ColorSettingFragment.isCustomColorEnable(getContext())
				&& textColor != 0xFFFFFF) {
			this.textColor = textColor;
		} else {
			this.textColor = defaultTextColor;
		}

		int backgroundColor = ColorSettingFragment.getColorSettingValue(getContext(),
				"pref_theme_key_background_color");
		if (ColorSettingFragment.isCustomColorEnable(getContext())
				&& backgroundColor != 0xFFFFFF) {
			this.backgroundColor = backgroundColor;
		} else {
			this.backgroundColor = 0xFFFFFF;
		}

		refreshButton.setTextColor(this.textColor);
		super.onDraw(canvas);
	}

	@Override
	public final void onClick(View v) {
		// Only views tagged with an Integer key code are handled; they are sent to the listener as
		// a full press, input and release sequence.
		if (v.getTag() instanceof Integer) {
			final int keyCode = (Integer) v.getTag();
			this.keyListener.onPressKey(keyCode, 0, true);
			this.keyListener.onCodeInput(keyCode, -1, -1);
			this.keyListener.onReleaseKey(keyCode, false);
		}
	}

	/**
	 * Gives one page per artPages entry. Each page's view is also its key object, which is why
	 * isViewFromObject compares identity and destroyItem removes that view.
	 */
	public final class ArtPagerAdapter extends PagerAdapter {

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

			ExtraInfo pageItem = artPages.get(position);
			// Art pages use 4 columns in landscape and 2 otherwise; an online page has a single
			// image cell, so it uses 1.
			int columns = (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) ? 4 : 2;

			if (pageItem.type == 2){
				columns =1;
			}
			 	View view = LayoutInflater.from(container.getContext())
                    .inflate(com.brinefen.keyboard.R.layout.art_page, container, false);
			 	// The field is overwritten by each new page, so it refers to the most recently
			 	// created page's list.
			 	artListView =  (RecyclerView) view.findViewById(com.brinefen.keyboard.R.id.art_list);
			 	artListView.setHasFixedSize(true);
				artListView.setLayoutManager(new StaggeredGridLayoutManager(columns,StaggeredGridLayoutManager.VERTICAL));

			 	ArtListAdapter artListAdapter = new ArtListAdapter(container.getContext(),pageItem);
			 	artListView.setAdapter(artListAdapter);
				container.addView(view);
				return view;
		}

		@Override
		public final boolean isViewFromObject(View v, Object obj) {
			return (v == obj);
		}

		@Override
		public final int getCount() {
			return artPages.size();
		}
		@Override
		public final CharSequence getPageTitle(int position) {
			return artPages.get(position).title;
		}

	}

	/**
	 * Loads its items once, in the constructor, from loadArtList. For an online page the only item
	 * is the icon, and the cell shows that image instead of text.
	 */
	final class ArtListAdapter extends RecyclerView.Adapter {
		ArrayList<String> items;
		Context context ;
		ExtraInfo pageItem;

		@SuppressLint("NewApi")
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ArtListViewHolder vholder = (ArtListViewHolder) holder;
			View v = vholder.itemView;
			// Same background priority as the refresh button, applied again on each bind so color
			// changes reach recycled cells.
			if (backgroundColor != 0xFFFFFF) {
				StateListDrawable background = ColorSettingFragment
						.getBackGroundSelector(backgroundColor);
				v.setBackgroundDrawable(background);
			}else{
				if(ThemeResources.hasThemePackage(getContext())){
					if (Build.VERSION.SDK_INT >=16){
						v.setBackground(KeyStateDrawables.buildKeyDrawable(getContext()));

					}else{
						v.setBackgroundDrawable(KeyStateDrawables.buildKeyDrawable(getContext()));
					}
				}else{
					v.setBackgroundResource(backgroundResId);
				}
			}
			if (pageItem.type == 2){
				vholder.textView.setText(com.brinefen.keyboard.R.string.free_download_art);
				vholder.imageView.setVisibility(View.VISIBLE);
				// Glide shows the default image while loading and if loading fails.
				Glide.with(context).load(pageItem.icon).placeholder(com.brinefen.keyboard.R.drawable.image_loaded_by_default)
						.error(com.brinefen.keyboard.R.drawable.image_loaded_by_default).into( vholder.imageView);

			}else {
				vholder.imageView.setVisibility(View.GONE);
				// Read on each bind, so a style change reaches cells as they are rebound.
				String emojiStyle = PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_style", "2");
				vholder.textView.setmEmojiStyle(emojiStyle);
				vholder.textView.setText(items.get(position));
				vholder.textView.setTextColor(textColor);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An online cell opens the details screen for that package; an art cell sends
					// its string to keyListener and logs the send.
					if (pageItem.type == 2){
						final Intent intent = new Intent(context, ArtDetailsActivity.class);
						intent.putExtra("icon",pageItem.icon);
						intent.putExtra("packageName",pageItem.packageName);
						intent.putExtra("title",pageItem.title);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else {
						if (keyListener != null) {
							String artStr = items.get(position);
							keyListener.onTextInput(artStr);
						}
						EventLogger.logEvent(getContext(),
								"SEND_ART");
					}
				}
			});
		}

		public ArtListAdapter(Context context,ExtraInfo pageItem) {
			this.context = context;
			this.pageItem = pageItem;
			items = loadArtList(pageItem);
		}


		@Override
		public final int getItemCount() {
			return items.size();
		}



		public final class ArtListViewHolder extends RecyclerView.ViewHolder {
			public final EmojiconTextView textView;
			public final ImageView imageView;


			public ArtListViewHolder(View itemView) {
				super(itemView);
				textView = (EmojiconTextView) itemView.findViewById(com.brinefen.keyboard.R.id.articon);
				imageView=(ImageView)itemView.findViewById(com.brinefen.keyboard.R.id.preview_img);

			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(context).inflate(com.brinefen.keyboard.R.layout.art_icon,parent,false);
			ArtListViewHolder holder = new ArtListViewHolder(v);
			return holder;
		}
	}
	/**
	 * For an online page, returns a one-item list holding the icon. Otherwise it reads the page
	 * package's raw/artlist resource, deciphers it with a key from Utils, and parses it as a JSON
	 * string array. The listed exceptions are logged and give an empty list, so the page shows no
	 * cells.
	 */
	private ArrayList<String> loadArtList(ExtraInfo page){
		ArrayList<String> pairs = new ArrayList<String>();
		if (page.type == 2){
			pairs.add(page.icon);
		}else {
			String tokenKey = Utils.extractToken(context, Utils.computeEmojiImageHash(context));
			String ALGO = new String(Utils.keyBytes);
			Gson gson = new Gson();
			SecretKey key = new SecretKeySpec(tokenKey.getBytes(), ALGO);
			StringBuffer sb = new StringBuffer("");
			try {
				// CONTEXT_IGNORE_SECURITY lets this app load resources from another installed
				// package.
				Context otherAppContext = context.createPackageContext(page.packageName, Context.CONTEXT_IGNORE_SECURITY);
				Resources resources = otherAppContext.getResources();
				// getIdentifier returns 0 when the resource is missing, and openRawResource then
				// throws Resources.NotFoundException, which is caught below.
				int rawRscId = resources.getIdentifier("raw/artlist", "raw", page.packageName);
				InputStream inputStream = resources.openRawResource(rawRscId);
				Cipher c = Cipher.getInstance(ALGO);
				c.init(Cipher.DECRYPT_MODE, key);
				CipherInputStream cipherInputStream = new CipherInputStream(inputStream, c);
				byte bytes[] = new byte[10 * 1024];
				int length = 0;
				// Reads in 10 KB chunks and appends each decoded chunk until the stream reports
				// end of input.
				while ((length = cipherInputStream.read(bytes)) != -1) {
					sb.append(new String(bytes, 0, length));
				}
				cipherInputStream.close();
				return gson.fromJson(sb.toString(), new TypeToken<ArrayList<String>>() {
				}.getType());

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return pairs;

	}
/**
 * Drives the online grid from the shared onlineArts list; each cell shows the title's first word
 * and the icon, and a tap passes the full title to the details screen.
 */
final class ArtGridAdapter extends BaseAdapter {

	ArrayList<OnlineArtInfo> artInfos;

	public ArtGridAdapter(ArrayList<OnlineArtInfo> items) {
		this.artInfos = items;
	}

	@Override
	public final int getCount() {
		return artInfos.size();
	}

	@Override
	public final Object getItem(int position) {
		return artInfos.get(position);
	}

	@Override
	public final long getItemId(int position) {

		return 0;
	}

	@Override
	public final View getView(final int position, View v, ViewGroup parent) {

		final OnlineArtInfo info = artInfos.get(position);
		// Reuses the recycled cell when the grid supplies one and inflates a new one only
		// otherwise.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(
					com.brinefen.keyboard.R.layout.art_icon_online, null, false);
		}
		if (backgroundColor != 0xFFFFFF) {
			StateListDrawable background = ColorSettingFragment
					.getBackGroundSelector(backgroundColor);
			v.setBackgroundDrawable(background);
		}else{
			if(ThemeResources.hasThemePackage(getContext())){
				if (Build.VERSION.SDK_INT >=16){
					v.setBackground(KeyStateDrawables.buildKeyDrawable(getContext()));
				}else{
					v.setBackgroundDrawable(KeyStateDrawables.buildKeyDrawable(getContext()));
				}
			}else{
				v.setBackgroundResource(backgroundResId);
			}
		}
		String[] strings = info.title.split(" ");
		TextView textview = (TextView) v
				.findViewById(com.brinefen.keyboard.R.id.articon);
		textview.setTextColor(textColor);
		textview.setText(strings[0]);
		ImageView imageView=(ImageView)v.findViewById(com.brinefen.keyboard.R.id.preview_img);
		Glide.with(context).load(info.icon).placeholder(com.brinefen.keyboard.R.drawable.image_loaded_by_default)
				.error(com.brinefen.keyboard.R.drawable.image_loaded_by_default).into( imageView);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {


 				final Intent intent = new Intent(context, ArtDetailsActivity.class);
				intent.putExtra("icon",info.icon);
				intent.putExtra("packageName",info.package_name);
				intent.putExtra("title",info.title);
 				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 				context.startActivity(intent);

			}
		});
		return v;
	}
}

	/**
	 * Installs a new adapter instead of notifying the old one, because a PagerAdapter with the
	 * default getItemPosition keeps existing pages after notifyDataSetChanged. The indicator is
	 * then told to rebuild its tabs from the new titles.
	 */
	public final void refresh() {
		loadArtPages();
		pagerAdapter = new ArtPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		indicatorTab.notifyDataSetChanged();
	}
	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean
				("pref_online_art_package_updated", true)) {
			addPointIcon.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(context, com.brinefen.keyboard.R.anim.shake_x_slow);
			if (anim != null) {
				addButton.startAnimation(anim);
			}


		} else {
			addPointIcon.setVisibility(View.INVISIBLE);

			  }
		onlineArtView.setVisibility(View.GONE);
		artBoardView.setVisibility(View.VISIBLE);
	}
	/**
	 * getPackageInfo throws when the package is absent; any exception here counts as not
	 * installed.
	 */
	private boolean isPackageInstalled(String package_name) {
		PackageManager packageManager = context.getPackageManager();
		boolean isInstallled = false;
		try {
			packageManager.getPackageInfo(package_name, 0);
			isInstallled = true;
		} catch (Exception e) {
			e.printStackTrace();
			isInstallled = false;
		}
		return isInstallled;
	}


}
