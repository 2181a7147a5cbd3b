/*
 * Shows quick-response phrases as a tabbed ViewPager, one page per category, gathered from this
 * app's resources and from extra packages listed as JSON in the preference
 * "pref_qr_package_collection". reloadAllCategories fills three parallel lists of names, titles
 * and phrase arrays that the pager adapter reads by position, and a JSON list in
 * "pref_quick_response_list" can replace the phrases of the default category. As a preference
 * listener, a change to the custom list updates the open default page in place, while a change to
 * the package list rebuilds every category and installs a new adapter. The more button opens a
 * market URL for a phrase-collection package.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.kkuirearch.utils.QuickResponseLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.widget.pageindicator.IconPagerDrawableAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayList;
import java.util.List;

public class QuickResponseContainer extends RelativeLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener {

    private TabPageIndicator tabIndicator;
    private ViewPager pager;
    private QuickResponsePagerAdapter pagerAdapter;
    private ImageView collectionMoreButton;
    private KeyboardActionListener keyboardActionListener;
    private QuickResponseLoader resourceHelper;
    /**
     * These three lists are parallel: one index refers to the same category in each, so entries
     * are only ever added together and cleared together.
     */
    private List<String> categoryNames = new ArrayList<String>();
    private List<String> categoryTitles = new ArrayList<String>();
    private List<String[]> categoryArrays = new ArrayList<String[]>();
    /**
     * Pages currently instantiated by the pager; instantiateItem adds them and destroyItem removes
     * them, and preference changes push new arrays to them.
     */
    private List<QRArrayListener> pageViews = new ArrayList<QRArrayListener>();

    public QuickResponseContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickResponseContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Categories are loaded in the constructor, before inflation, so the adapter created in
        // onFinishInflate already has its counts.
        resourceHelper = QuickResponseLoader.getInstance(context);
        reloadAllCategories();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);

        pager = (ViewPager) findViewById(R.id.qr_pager);
        // ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);
        pagerAdapter = new QuickResponsePagerAdapter();
        pager.setAdapter(pagerAdapter);
        final int color = getResources().getColor(R.color.xxxxlight_gray_color);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setIndicatorColor(color);
        tabIndicator.setTabTitleColor(color);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setUseIconIndicator(false);
        pageViews.clear();
        // The more button shows when no extra packages are listed, or when the online list is
        // non-empty and differs in size from it. With 2 extra and 3 online it shows; with 2 and 2,
        // or with 2 extra and an empty online list, it hides.
        List<String> exQrPkgNames = getExQrPkgNames();
        final List<String> collectionPackages = new ArrayList<String>();
        final String collectionPkgs = PreferenceManager.
                getDefaultSharedPreferences(getContext()).getString("pref_main_online_qr_pkg_list", "");
        if (!TextUtils.isEmpty(collectionPkgs)) {
            ArrayList<String> packageNames = new Gson()
                    .fromJson(collectionPkgs,
                            new TypeToken<ArrayList<String>>() {
                            }.getType());
            if (packageNames != null) {
                collectionPackages.addAll(packageNames);
            }
        }
        collectionMoreButton = (ImageView) findViewById(R.id.collection_more);
        collectionMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Uses the first online package, or a fixed collection package name when the list
                // is empty.
                final String pkgName = collectionPackages.size() > 0 ? collectionPackages
                        .get(0) : "love.messages.sms.collection";
                final String downloadUrl = CampaignUtils.getMarketUrl(pkgName,
                        getContext().getString(R.string.message_collection_promotion_utm_campaign));
                CampaignUtils.openUrl(getContext(), downloadUrl);
                EventTracker.logEvent(getContext(), "click_quick_response_add_btn");
            }
        });
        if (exQrPkgNames.size() ==0 ||
                (collectionPackages.size() > 0 && collectionPackages.size() != exQrPkgNames.size())) {
            collectionMoreButton.setVisibility(View.VISIBLE);
        } else {
            collectionMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * This app's own package is loaded first, and loadCategories skips names already present, so
     * its categories win over duplicates from extra packages. The custom default list is applied
     * last.
     */
    private void reloadAllCategories() {
        categoryNames.clear();
        categoryTitles.clear();
        categoryArrays.clear();
        List<String> packageNames = new ArrayList<String>();
        packageNames.add(getContext().getPackageName());
        List<String> exQrPkgNames = getExQrPkgNames();
        if(exQrPkgNames.size() > 0){
            packageNames.addAll(exQrPkgNames);
        }
        for(String pkg: packageNames){
            loadCategories(pkg);
        }
        //overide default quick response
        overrideDefaultCategory();

    }

    /**
     * Reads the extra package names from a JSON string array; a missing or empty preference, or a
     * null Gson result, gives an empty list.
     */
    private List<String> getExQrPkgNames() {
        List<String> packageNames = new ArrayList<String>();
        final String defaultQrPkg = PreferenceManager.
                getDefaultSharedPreferences(getContext()).getString("pref_qr_package_collection", "");
        if (!TextUtils.isEmpty(defaultQrPkg)) {
            List<String> names = new Gson()
                    .fromJson(defaultQrPkg,
                            new TypeToken<List<String>>() {
                            }.getType());
            if (names != null) {
                packageNames.addAll(names);
            }
        }
        return packageNames;
    }

    /**
     * Pairs names and titles by index up to the shorter array, so 5 names with 4 titles gives at
     * most 4 categories. The default category's phrases come straight from the package's
     * resources. Other categories come from the loader's responseMap, but only once loadThread
     * exists and has finished; before that they are skipped. A category whose array is null is
     * left out of all three lists, which keeps them aligned.
     */
    private void loadCategories(String packageName) {
        String[] cats = ThemeResources.getStringArray(getContext(), packageName, "qr_category_name");
        String[] titles = ThemeResources.getStringArray(getContext(), packageName, "qr_category_title");
        if(cats == null || titles == null){
            return;
        }
        int catSize =  cats.length;
        int titleSize = titles.length;
        int min = Math.min(catSize, titleSize);
        String title;
        String[] array;

        for(int i = 0; i < min; i++){
            title = titles[i];
            String category = cats[i];
            if(categoryNames.contains(category)){
                continue;
            }
            if(category.equals("default_quick_response")){
                array = ThemeResources.getStringArray(getContext(), packageName, category);
            }else{
                // cached arrays are only read once the loader thread has finished
                if (!TextUtils.isEmpty(category) && resourceHelper.loadThread != null
                        && !resourceHelper.loadThread.isAlive()) {
                    array = resourceHelper.responseMap.get(category);
                } else {
                    array = null;
                }
            }
            if(array != null){
                categoryNames.add(category);
                categoryTitles.add(title);
                categoryArrays.add(array);
            }
        }
    }

    /**
     * When a custom list is stored and the default category exists, its array is replaced at the
     * same index, so the tab order stays the same. An empty preference keeps the resource phrases.
     */
    private void overrideDefaultCategory(){
        int indexOfDefault = categoryNames.indexOf("default_quick_response");
        final String customPrefs = PreferenceManager.
                getDefaultSharedPreferences(getContext()).getString("pref_quick_response_list", null);
        if (!TextUtils.isEmpty(customPrefs)) {
            List<String> list = new Gson()
                    .fromJson(customPrefs,
                            new TypeToken<List<String>>() {
                            }.getType());
            if (list != null && indexOfDefault >= 0 && indexOfDefault < categoryArrays.size()) {
                String[] newList = new String[list.size()];
                list.toArray(newList);
                categoryArrays.remove(indexOfDefault);
                categoryArrays.add(indexOfDefault, newList);
            }
        }
    }

    final class QuickResponsePagerAdapter extends PagerAdapter implements
            IconPagerDrawableAdapter {

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            final QuickResponsePageView pageView = (QuickResponsePageView) inflater.inflate(
                    R.layout.quick_response_page, container, false);
            pageView.setKeyboardActionListener(keyboardActionListener);
            String name = categoryNames.get(position);
            // Page type 0 marks the default category, 1 the favorites and 2 any other category;
            // onSharedPreferenceChanged looks for type 0.
            if(name.equals("default_quick_response")) {
                pageView.setPageType(0);
            }else if(name.equals("qr_favorite")){
                pageView.setPageType(1);
            }else{
                pageView.setPageType(2);
            }
            pageView.setQRArray(categoryArrays.get(position));
            pageView.setId(position);
            pageViews.add(pageView);
            container.addView(pageView);
            return pageView;
        }

        /**
         * Also drops the page from pageViews, so later preference updates only reach pages that
         * still exist.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
                pageViews.remove(object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public Drawable getIconDrawable(int index) {
            return null;
        }

    }

    public void setKeyboardActionListener(
            KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    @Override
    public void onPageSelected(int position) {
        // The event name is the page title appended to "quick_response_", so a tab titled Love
        // logs quick_response_Love.
        EventTracker.logEvent(getContext(), "quick_response_" + pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each live default page gets the override re-applied from the newly stored list, then
        // receives the array at the default category's index.
        if (key.equals("pref_quick_response_list")) {
            for(QRArrayListener pageView: pageViews) {
                if (pageView instanceof QuickResponsePageView) {
                    QuickResponsePageView quickResponseView = (QuickResponsePageView) pageView;
                    if (quickResponseView.getPageType() == 0) {
                        overrideDefaultCategory();
                        int indexOfDefault = categoryNames.indexOf("default_quick_response");
                        pageView.replaceQRArray(categoryArrays.get(indexOfDefault));
                    }
                }
            }
        }else if(key.equals("pref_qr_package_collection") ){
            // A new adapter makes the ViewPager drop its old pages, and the indicator is refreshed
            // to the rebuilt tabs. The more button here depends only on whether any extra packages
            // are listed.
            reloadAllCategories();
            pagerAdapter = new QuickResponsePagerAdapter();
            pager.setAdapter(pagerAdapter);
            tabIndicator.notifyDataSetChanged();
            if(getExQrPkgNames().size() == 0){
                collectionMoreButton.setVisibility(View.VISIBLE);
            }else{
                collectionMoreButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Lets a page take a replacement phrase array without being rebuilt.
     */
    protected interface QRArrayListener{
        void replaceQRArray(String[] list);
    }
}
