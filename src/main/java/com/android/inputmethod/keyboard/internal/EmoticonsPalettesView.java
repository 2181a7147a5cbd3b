/*
 * Builds an emoticon keyboard panel from a ViewPager of emoticon grids tied to a tab indicator.
 * Page 0 shows the recently used emoticons, and the other pages load string arrays from resources.
 * Tapping a grid cell sends its text to the KeyboardActionListener and records it in
 * RecentEmoticons, which keeps up to 20 entries in memory and saves them to the default shared
 * preferences as one comma-joined string. Taps made on the recent page are only queued, so the
 * list shown there does not shift under the finger. The queue is merged by flush, which runs when
 * the view's visibility changes or when the recent list is read again on returning to page 0.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.brinefen.keyboard.R;
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Emoticon keyboard view: a tabbed pager of emoticon grids, the first page
 * holding the recently used emoticons.
 */
public class EmoticonsPalettesView extends LinearLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager pager;
	public TabPageIndicator indicator;
	EmoticonPagerAdapter pagerAdapter;
	/**
	 * Index i gives the string array for page i, and the same index in tabIconIds gives its tab
	 * icon. Slot 0 holds 0 because the recent page is filled from RecentEmoticons, not from
	 * resources. The two arrays must stay the same length, since getCount reads only this one.
	 */
	final int[] emoticonListIds = new int[] {
			0, // fake recent emoticons
			R.array.emoticon_list1,
			R.array.emoticon_list18,
			R.array.emoticon_list5,
			R.array.emoticon_list2,
			R.array.emoticon_list7,
			R.array.emoticon_list3,
			R.array.emoticon_list4,
			R.array.emoticon_list6,
			R.array.emoticon_list8,
	};
	final int[] tabIconIds = new int[] {
			R.drawable.ic_emoji_recent_light,
			R.drawable.ic_emoticon_face_light,
			R.drawable.ic_emoticon_kaomoji_light,
			R.drawable.ic_emoticon_hot_light,
			R.drawable.ic_emoticon_happy_light,
			R.drawable.ic_emoticon_sad_light,
			R.drawable.ic_emoticon_eyebrow_light,
			R.drawable.ic_emoticon_pickup_light,
			R.drawable.ic_emoticon_sorry_light,
			R.drawable.ic_emoticon_crazy_light
	};

	private final int backgroundResId;
	private final int hintResId;
	/**
	 * Color applied to every emoticon label, decided once in the constructor.
	 */
	private int textColor;
	private Context context;

    private RecentEmoticons recentEmoticons = null;
    private EmoticonAdapter recentAdapter = null;
    private int currentPage = 0;

    public KeyboardActionListener listener = null;

    public EmoticonsPalettesView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

    public EmoticonsPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray viewAttrs = context.obtainStyledAttributes(
                attrs, emoji.keyboard.emoticonkeyboard.R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        backgroundResId = viewAttrs.getResourceId(0, 0);
        hintResId = viewAttrs.getResourceId(1, 0);
        viewAttrs.recycle();

        final TypedArray keyAttrs = context.obtainStyledAttributes(
                attrs, emoji.keyboard.emoticonkeyboard.R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        textColor = keyAttrs.getColor(26, 0);
        keyAttrs.recycle();

        // Later steps take precedence: a theme package color replaces the style color, and an
        // enabled custom color replaces both unless it equals the excluded value.
        if (ThemeResources.hasThemePackage(getContext())) {
            textColor = ThemeResources.loadColor(getContext(),
                    ThemeResources.getThemePackage(getContext()),
                    "keyTextColor");
        }

        int value = ColorSettingFragment.getColorSettingValue(getContext(),
                "pref_theme_key_textcolor");
        if (ColorSettingFragment.isCustomColorEnable(getContext())) {
            if (value != 16777215) {
                textColor = value;
            }
        }

        this.context = context;
        // Loaded here so the saved list is ready when onFinishInflate picks the starting page.
        recentEmoticons = new RecentEmoticons(context);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pager = (ViewPager) findViewById(R.id.emoticons_keyboard_pager);
		pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(PERSISTENT_NO_CACHE);

		indicator = (TabPageIndicator) findViewById(R.id.emoticon_indicator);

		pagerAdapter = new EmoticonPagerAdapter();
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
        // The listener is registered on the indicator rather than on the pager, so onPageSelected
        // is reached through the indicator.
        indicator.setOnPageChangeListener(this);

        // With no recent emoticons, the empty page 0 is skipped and the first resource page is
        // shown.
        if (recentEmoticons.getEmoticons().isEmpty()) {
            pager.setCurrentItem(1);
        }
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with an Integer key code are handled, and the code is sent as a full
		// press, input and release sequence.
		if(v.getTag() instanceof Integer) {
            int key = ((Integer) v.getTag()).intValue();
            listener.onPressKey(key, 0, true);
            listener.onCodeInput(key, -1, -1);
            listener.onReleaseKey(key, false);
		}
	}

	/**
	 * Newest-first list of emoticons, capped at 20 and stored under prefs_recent_emoticons. lock
	 * guards both deques, and pendingEmoticons holds picks that reach the main list only when
	 * flush runs.
	 */
	public final class RecentEmoticons
    {
        private final ArrayDeque<String> emoticons = new ArrayDeque<String>();
        final ArrayDeque<String> pendingEmoticons = new ArrayDeque<String>();
        final Object lock = new Object();
        private Context appContext;

        public RecentEmoticons(Context context) {
            appContext = context.getApplicationContext();
            loadFromPrefs();
        }

        private void loadFromPrefs() {
            SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(appContext);
            String value = prefs.getString(
                    "prefs_recent_emoticons", "");
            // Tokens are appended in saved order, so the stored newest-first order is kept; an
            // empty string yields no tokens and an empty list.
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                addEmoticon(st.nextToken(), false);
            }
        }

        /**
         * Merges pending picks first, which also saves, and then returns a new list so callers can
         * turn it into an array without touching the deque.
         */
        public final ArrayList<String> getEmoticons() {
            flush();
            ArrayList<String> emojisList = new ArrayList<String>();
            for (String emoticon : emoticons) {
                emojisList.add(emoticon);
            }
            return emojisList;
        }

        /**
         * Pending entries are taken oldest first and each is moved to the front, so the last one
         * picked ends up first. For example, pending [a, b] over [c] gives [b, a, c]. The list is
         * saved even when nothing was pending.
         */
        public final void flush() {
            synchronized (lock) {
                while (!pendingEmoticons.isEmpty()) {
                    addEmoticon(pendingEmoticons.pollFirst(), true);
                }
                // Save the updated state.
                saveToPrefs();
            }
        }

        private void saveToPrefs() {
            // Joins the entries with commas and no trailing separator, so [x, y, z] becomes x,y,z.
            StringBuilder str = new StringBuilder();
            int n = emoticons.size();
            int i = 0;
            for (String emoticon : emoticons) {
                str.append(emoticon);
                if (i < n - 1) str.append(",");
                i++;
            }
            SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefs_recent_emoticons",
                    str.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so flush does not wait on storage.
            editor.apply();
        }

        /**
         * Every existing copy is removed before inserting, so each emoticon appears once. addFirst
         * puts a new pick at the front, while loading from storage appends at the back. Entries
         * past the 20th are dropped from the back, so the oldest go first. Null is ignored.
         */
        final void addEmoticon(String emoticon, boolean addFirst) {
            if (emoticon == null) return;
            synchronized (lock) {
                while (emoticons.remove(emoticon));

                if (addFirst) {
                    emoticons.addFirst(emoticon);
                } else {
                    emoticons.addLast(emoticon);
                }

                while (emoticons.size() > 20) {
                    emoticons.removeLast();
                }
            }
        }
	}

    /**
     * Grid adapter over a fixed String array; onPageSelected replaces items directly and then
     * calls notifyDataSetChanged to refresh the recent page.
     */
    final class EmoticonAdapter extends BaseAdapter {
        String[] items;
        public EmoticonAdapter(String[] items){
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder of a recycled cell and inflates the emoticon layout only when no
            // cell is passed in.
            EmoticonViewHolder holder;
            if(convertView == null) {
                holder = new EmoticonViewHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.emoticon, null, false);
                holder.text = (TextView) convertView.findViewById(R.id.emoticon);
                convertView.setTag(holder);
            } else {
                holder = (EmoticonViewHolder) convertView.getTag();
            }

            holder.text.setText((String) getItem(position));
            holder.text.setTextColor(textColor);
            // A new click listener is set on every bind, because a recycled cell can now stand for
            // a different position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if(listener != null) {
                        final String emoticon = (String) getItem(position);
                        listener.onTextInput(emoticon);
                        // On the recent page, queue the emoticon so the visible list is not reordered
                        if(pager.getCurrentItem() == 0) {
                            // Uses the same lock as flush, so a flush cannot run in the middle of
                            // the add.
                            synchronized (recentEmoticons.lock) {
                                recentEmoticons.pendingEmoticons.addLast(emoticon);
                            }
                        } else {
                            // On other pages the pick goes straight to the front of the list and
                            // is saved on the next flush.
                            recentEmoticons.addEmoticon(emoticon, true);
                        }
                    }
                }
            });
            return convertView;
        }

    }

    final class EmoticonViewHolder {
        TextView text;
    }

    final class EmoticonPagerAdapter extends android.support.v4.view.PagerAdapter implements IconPagerAdapter {

		@Override
		public final int getIconResId(int index) {
			return tabIconIds[index];
		}

		@Override
		public final int getCount() {
			return emoticonListIds.length;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
        public Object instantiateItem(ViewGroup container, final int position) {
			View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.emoticons_keyboard_page, container, false);

            GridView gv = (GridView) pageView.findViewById(R.id.gv_emoticon);
            // Sends the tapped item's text to the listener without touching the recent list.
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if(listener != null) {
                        listener.onTextInput((String) adapterView.getItemAtPosition(i));
                    }
                }
            });
            if(position == 0) {
                // The recent page takes a snapshot of the list when it is created, and later
                // changes appear only when onPageSelected refreshes recentAdapter.
                recentAdapter = new EmoticonAdapter(recentEmoticons.getEmoticons().toArray(new String[0]));
                gv.setAdapter(recentAdapter);
            } else {
                // Other pages read the string array stored at the same position in
                // emoticonListIds.
                String[] items = getContext().getResources().getStringArray(emoticonListIds[position]);
                gv.setAdapter(new EmoticonAdapter(items));
            }
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page object is the inflated view itself, as isViewFromObject compares identity,
			// so that view is removed.
			if(object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
        // Selecting the page already current does nothing. Returning to page 0 from another page
        // reloads the recent list, which also flushes pending picks, so emoticons chosen on page 0
        // appear there only after leaving the page and coming back.
        if (currentPage == position) return;
        if (position == 0){
            if(recentAdapter != null) {
                recentAdapter.items = recentEmoticons.getEmoticons().toArray(new String[0]);
                recentAdapter.notifyDataSetChanged();
            }
        }
        currentPage = position;
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility change, to shown or to hidden, merges the pending picks and saves the
        // list.
        if(recentEmoticons != null)
            recentEmoticons.flush();
    }
}
