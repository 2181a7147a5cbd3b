/*
 * Hosts two tabs in a ViewPager, the sticker gallery at index 0 and ImojiFragment at index 1,
 * under a SlidingTabLayout, with a sort action in the menu. The child fragments are built once in
 * onCreate and handed to the pager adapter together with the child fragment manager. The starting
 * page comes from the "ItemNumber" argument. Selecting a page shows an ad unless a purchase is
 * recorded, and hideInputMethod lets outside code close the Imoji search keyboard.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersSortActivity;
import com.android.inputmethod.latin.kkuirearch.adapters.StickerAndImojiPagerAdapter;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sticker和Imoji承载页
 * <p/>INFO: KKUIReArch
 */
public class StickerAndImojiFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private StickerAndImojiPagerAdapter mAdapter;
    private List<Fragment> mFragments;

    public static StickerAndImojiFragment newInstance() {
        return new StickerAndImojiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so a recreated view reuses the same two
        // instances.
        initFragments();
    }

    /**
     * 初始化fragments
     */
    private void initFragments() {
        mFragments = new ArrayList<Fragment>();
        StickerGalleryFragment stickerFragment = StickerGalleryFragment.newInstance();
        ImojiFragment imojiFragment = ImojiFragment.newInstance();
        // Order matters: hideInputMethod casts index 1 to ImojiFragment.
        mFragments.add(stickerFragment);
        mFragments.add(imojiFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view serves as the root, and this layout is inserted first among its
        // children. If the base returns null, the inflated layout is dropped and null is returned.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sticker_and_imoji, container, false);
        if (rootView != null) {
            rootView.addView(view, 0);
        }
        hideFABtn();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new StickerAndImojiPagerAdapter(mActivity, getChildFragmentManager(), mFragments);
        ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        viewpager.setAdapter(mAdapter);
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.indicator_tab);
        tabs.setCustomTabView(R.layout.sliding_tab_indicator);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewpager);
        // Page changes reach this fragment through the tab layout's listener, not through the
        // ViewPager directly.
        tabs.setOnPageChangeListener(this);
        // Requires arguments to be set. A missing "ItemNumber" key reads as 0, so the pager starts
        // on the sticker tab.
        int localSticker = getArguments().getInt("ItemNumber");
        viewpager.setCurrentItem(localSticker);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_stickers_gallery, menu);
        // The sort item shows a custom action view, so its clicks are wired in
        // onPrepareOptionsMenu rather than through item selection.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.menu_sticker_gallery_view, null);
        menu.findItem(R.id.action_sort).setActionView(v);
        menu.findItem(R.id.action_application_box).setVisible(false);
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A fresh click listener that opens StickersSortActivity is attached every time the menu
        // is prepared.
        menu.findItem(R.id.action_sort).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, StickersSortActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page change in either direction shows an ad to users without a purchase. The cast
        // requires the host activity to be KKEmojiSetupActivity.
        if (!BillingUtils.isPurchased(mActivity)) {
            ((KKEmojiSetupActivity) mActivity).showAd();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    public void hideInputMethod() {
        // Does nothing before onViewCreated builds the adapter; after that, item 1 is the
        // ImojiFragment added by initFragments.
        if (mAdapter != null) {
            ((ImojiFragment) mAdapter.getItem(1)).hideInputMethod();
        }
    }
}
