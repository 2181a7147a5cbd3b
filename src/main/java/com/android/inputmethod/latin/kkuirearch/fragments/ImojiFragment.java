/*
 * Hosts the Imoji search box above a child ImojiCategoryFragment and manages the soft keyboard for
 * that box. Tapping the search placeholder hides it and shows the keyboard. Pressing Go hides the
 * keyboard, opens ImojiSearchActivity with the typed text as both title and query, and clears the
 * box. The keyboard is also hidden when this page becomes invisible or when the category grid
 * scrolls, through the reference handed to the child.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.ImojiSearchActivity;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.utils.Utils;

/**
 * Imoji Fragment，承载搜索框和所有分类
 * <p/>INFO: KKUIReArch
 */
public class ImojiFragment extends BaseFragment {

    public static ImojiFragment newInstance() {
        return new ImojiFragment();
    }

    private EditText mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imoji, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.txt_search);
        // Only IME_ACTION_GO is consumed; other actions return false, so the default handling
        // still runs.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String search = view.getText().toString();
                    hideInputMethod();
                    doSearch(search);
                    // The query was already read into search, so clearing the box does not change
                    // the search that was launched.
                    mEditText.setText("");
                    handled = true;
                }

                return handled;
            }
        });

        final View searchView = view.findViewById(R.id.ll_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placeholder stays gone once tapped; nothing here shows it again.
                searchView.setVisibility(View.GONE);
                showInputMethod();
            }
        });

        ImojiCategoryFragment fragment = ImojiCategoryFragment.newInstance();
        // The commit is asynchronous, so setImojiFragment below still runs before the child's view
        // and scroll listener exist.
        getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        fragment.setImojiFragment(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Works on items inflated elsewhere, such as the sticker gallery menu set up by
        // StickerAndImojiFragment. This method only ever shows the box and search items; it never
        // hides them.
        menu.findItem(R.id.action_sort).setVisible(false);
        if (!BillingUtils.isPurchased(mActivity)) {
            menu.findItem(R.id.action_application_box).setVisible(true);
        }
        if (!Utils.isSearchMenuDisabled(mActivity)) {
            menu.findItem(R.id.menu_search).setVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 滑动页面关闭键盘
        if (!isVisibleToUser) {
            hideInputMethod();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInputMethod() {
        // mEditText is null before onViewCreated, so calls from setUserVisibleHint or the category
        // grid before then do nothing.
        if (mEditText != null) {
            InputMethodManager m = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Besides hiding the keyboard now, this sets the window's soft input mode to always
            // hidden; showInputMethod switches it back to visible.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * 点击搜索框弹出键盘
     */
    private void showInputMethod() {
        if (mEditText != null) {
            InputMethodManager m = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which
            // hideInputMethod does.
            m.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The typed text serves both as the toolbar title and as the query; an empty string is passed
     * through unchanged.
     */
    private void doSearch(String searchText) {
        Intent i = new Intent(mActivity, ImojiSearchActivity.class);
        i.putExtra("category", searchText);
        i.putExtra("search", searchText);
        startActivity(i);
    }
}
