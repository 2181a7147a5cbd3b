/*
 * Shows a full-size overlay on top of the keyboard frame, holding a three-page pager (a
 * TopMenuPopup, a QuickResponseContainer and a ClipBoardView), a tab indicator and a button that
 * removes the overlay. show appends this view as the frame's last child, hide removes it, and
 * isShowing only checks whether the frame contains it. The adapter builds pages lazily and hands
 * each one the action listener stored at that moment, so setKeyboardActionListener must be called
 * before pages are created. The clipboard page registers itself with LatinIME for clip changes;
 * destroyItem and destroy both clear that link, and destroy also removes the preference listener
 * registered after inflation.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.views.pageindicator.TabIconProvider;
import com.brinefen.keyboard.views.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TopMenuPopupViewPager extends FrameLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Page positions used by the adapter's switch; they must follow the order of mTabIconIds,
     * whose length fixes the page count at 3.
     */
    private static final int TAB_FAV_INDEX = 0;
    private static final int TAB_FAST_REPLY_INDEX = 1;
    private static final int TAB_CLIPBOARD_INDEX = 2;

    public final static String PREF_QUICK_RESPONSE_LIST = "pref_quick_response_list";
    /**
     * Written as true when the Got button dismisses the setup indicator.
     */
    private final static String PREF_TOP_BAR_SET_GUIDE_HINT = "pref_top_bar_set_guide_hint";

    private ArrayList<String> mResponseList = new ArrayList<String>();
    /**
     * Set by show and kept after hide, so isShowing tests whether the frame holds this view rather
     * than whether this field is null.
     */
    private FrameLayout mMainKeyboardFrame;
    private Context mContext;
    private KeyboardActionListener mKeyboardActionListener;
    private ViewPager mViewPager;
    private TopPopupPagerAdapter mPageAdapter;
    private TabPageIndicator mIndicator;
    /**
     * One icon per page, indexed by page position; its length is the adapter's page count.
     */
    private final int[] mTabIconIds = {R.drawable.ic_kk_top_favorite_menu,
            R.drawable.ic_kk_top_quick_reply_menu,
            R.drawable.ic_kk_menu_general_editing};
    private ImageView mTabSwitchToKeyboard;
    private ImageView mTopMenuGuideBg;
    private ImageView mTopMenuGuide;
    private TextView mTopMenuGuideText;

    private View mSetIndicator;
    private TextView mTryBtn;
    private TextView mGotBtn;

    private ListView mResponseListView;
    private ResponseListAdapter mResponseAdapter;

    public TopMenuPopupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void destroy() {
        // Undoes the registration made at the end of onFinishInflate.
        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);
        // Clearing the clip listener stops LatinIME from sending clipboard changes to a page that
        // may be gone; the instanceof check skips this for listeners that are not LatinIME.
        if (mKeyboardActionListener instanceof LatinIME) {
            ((LatinIME)mKeyboardActionListener).setClipChangedListener(null);
        }
    }

    public void hide() {
        // Removes the overlay only if the frame actually holds it, so calling hide twice or before
        // show does nothing.
        if (mMainKeyboardFrame != null && mMainKeyboardFrame.indexOfChild(this) != -1) {
            mMainKeyboardFrame.removeView(this);
        }
    }

    public boolean isShowing() {
        return (mMainKeyboardFrame != null && mMainKeyboardFrame.indexOfChild(this) != -1);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation has finished, so all lookups and wiring happen
        // here.
        mViewPager = (ViewPager) findViewById(R.id.top_popup_viewpager);
        mPageAdapter = new TopPopupPagerAdapter();
        mViewPager.setAdapter(mPageAdapter);

        mIndicator = (TabPageIndicator)findViewById(R.id.top_menu_indicator);
        int indicatorColor = getResources().getColor(R.color.top_popup_indicator_color);
        mIndicator.setIndicatorColor(indicatorColor);
        mIndicator.setFixed(true);
        // The indicator gets the pager so its tabs follow page changes; this view also receives
        // the page callbacks, which are all empty.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(this);

        mTabSwitchToKeyboard = (ImageView)findViewById(R.id.top_menu_keyboard_button);
        mTabSwitchToKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the keyboard just means detaching the overlay.
                if (isShowing()) {
                    hide();
                }
            }
        });

        mTopMenuGuideBg = (ImageView)findViewById(R.id.top_menu_guide_background);
        mTopMenuGuide = (ImageView)findViewById(R.id.top_menu_guide);
        mTopMenuGuideText = (TextView)findViewById(R.id.top_menu_guide_text);

        // The guide starts hidden; a click on any of its three parts hides all three together.
        mTopMenuGuideBg.setVisibility(View.GONE);
        mTopMenuGuide.setVisibility(View.GONE);
        mTopMenuGuideText.setVisibility(View.GONE);

        mTopMenuGuideBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopMenuGuideBg.setVisibility(View.GONE);
                mTopMenuGuide.setVisibility(View.GONE);
                mTopMenuGuideText.setVisibility(View.GONE);
            }
        });

        mTopMenuGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopMenuGuideBg.setVisibility(View.GONE);
                mTopMenuGuide.setVisibility(View.GONE);
                mTopMenuGuideText.setVisibility(View.GONE);
            }
        });

        mTopMenuGuideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopMenuGuideBg.setVisibility(View.GONE);
                mTopMenuGuide.setVisibility(View.GONE);
                mTopMenuGuideText.setVisibility(View.GONE);
            }
        });

        mSetIndicator = findViewById(R.id.top_bar_set_indicator);
        mTryBtn = (TextView)findViewById(R.id.top_menu_set_try);
        mTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mGotBtn = (TextView)findViewById(R.id.top_menu_set_got);
        mGotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the setup indicator and records it with apply, which writes in the
                // background instead of blocking the UI thread.
                mSetIndicator.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_TOP_BAR_SET_GUIDE_HINT, true).apply();
            }
        });
        mSetIndicator.setVisibility(View.GONE);

        // Registered here and removed in destroy.
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public void show(FrameLayout frame) {
        // Kept so that hide and isShowing can find the parent later.
        mMainKeyboardFrame = frame;

        if (mViewPager != null) {
            // Each show starts on the first page; the pager is null only if inflation has not
            // finished.
            mViewPager.setCurrentItem(0);
        }

        // Sizes the overlay to the frame's current size, so the frame must already be laid out;
        // before layout both values are 0 and the overlay gets no area.
        int width = frame.getWidth();
        int height = frame.getHeight();

        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Index getChildCount appends this view last, so it draws above the keyboard views. The
        // view must not already have a parent, because a second addView throws; call hide before
        // showing again.
        frame.addView(this, frame.getChildCount());

        computeGuideHeight();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Adapter for quick-response rows; a click on a row types that row's text through the keyboard
     * action listener.
     */
    private class ResponseListAdapter extends ArrayAdapter<String> {
        private List<String> mResponseArray;
        public ResponseListAdapter(Context context, List<String> resArray) {
            super(context, 0, resArray);
            mResponseArray = resArray;
        }

        @Override
        public int getCount() {
            return  mResponseArray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String response = mResponseArray.get(position);
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses the recycled row when the list supplies one and inflates a new row only
            // otherwise.
            View view = convertView;
            if (view == null) {
                view = li.inflate(R.layout.kk_quick_response_grid_item_kk, null, false);
            }

            TextView text = (TextView)view.findViewById(R.id.quick_reponse_grid_text);
            text.setText(response);

            // A fresh listener is set on every bind, so a recycled row types its current text and
            // not the text of its earlier position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyboardActionListener.onTextInput(response);
                }
            });

            return view;
        }

        /**
         * Replaces the list that getCount and getView read; the list view must be refreshed for
         * the change to show.
         */
        public void setResponseArray(List<String> resArray) {
            mResponseArray = resArray;
        }
    }

    /**
     * Builds each pager page on demand and supplies the tab icons to the indicator.
     */
    public class TopPopupPagerAdapter extends PagerAdapter implements TabIconProvider {
        @Override
        public int getCount() {
            return mTabIconIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            switch (position) {
                case TAB_FAV_INDEX:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.kk_top_menu_popup, container, false);
                    TopMenuPopup tmp = (TopMenuPopup)v;
                    tmp.setKeyboardActionListener(mKeyboardActionListener);
                    tmp.setTopMenuPopupViewpager(TopMenuPopupViewPager.this);
                    break;
                case TAB_FAST_REPLY_INDEX:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.kk_quick_response_fragment, container, false);
                    QuickResponseContainer frc = (QuickResponseContainer)v;
                    frc.setKeyboardActionListener(mKeyboardActionListener);
                    break;
                case TAB_CLIPBOARD_INDEX:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.kk_suggest_pin_board_view, container, false);
                    ClipBoardView clipboard = (ClipBoardView)v;
                    clipboard.setKeyboardActionListener(mKeyboardActionListener);
                    // The clipboard page casts the listener to LatinIME and registers itself for
                    // clip changes, so this page requires a LatinIME listener.
                    clipboard.setInputMethodService((LatinIME)mKeyboardActionListener);
                    ((LatinIME)mKeyboardActionListener).setClipChangedListener(clipboard);
                    break;
            }
            container.addView(v);
            return v;
        }
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view and, for the clipboard position, unhooks it from LatinIME so
            // clip changes stop reaching a detached view.
            if (object instanceof View) {
                container.removeView((View)object);
            }
            if (position == TAB_CLIPBOARD_INDEX) {
                ((LatinIME)mKeyboardActionListener).setClipChangedListener(null);
            }
        }
        @Override
        public Drawable getIconDrawable(int position) {
            // Icons come from mTabIconIds by position; getIconResId below returns 0 for every
            // index.
            return mContext.getResources().getDrawable(mTabIconIds[position]);
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }
    };

    public void computeGuideHeight() {

    }
}
