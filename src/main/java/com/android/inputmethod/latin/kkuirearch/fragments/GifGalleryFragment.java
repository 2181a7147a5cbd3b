/*
 * Hosts a GIF search bar above a child GifSearchFragment, which shows either category tabs or
 * search results. The search button and the keyboard's Go action both read the typed text and
 * ignore it when empty. Otherwise they URL-encode it as UTF-8 and pass it to the child's
 * editChanged. Pressing back while results are shown resets the child to its categories. After the
 * activity is created, a message to MyHandler reads the launching Intent: it reports a
 * push-message click and, if a gif_keyword extra is present, types it in and clicks search.
 * Pending handler messages are dropped in onDestroy.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinefen.keyboard.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.QueryTextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GifGalleryFragment extends BaseFragment{
	private static final String TAG = "GifGalleryFragment";
	private static final int HANDLE_UMENG_PUSH = 0;

	/**
	 * Set in onAttach. It is used for event logging, the input method service and the launching
	 * Intent, so those paths need the fragment to be attached.
	 */
	private Activity mActivity;
	private GifSearchFragment mGifSearchFragment;
	private QueryTextView mEdit;
	private FrameLayout mSearchButton;
	/**
	 * The last text read from the search box; both the button and the editor action write it
	 * before goSearch reads it.
	 */
	private String mEditContent;
	private final MyHandler mHandler = new MyHandler(this);

	public static GifGalleryFragment newInstance() {
		return new GifGalleryFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base view is cast to ViewGroup so the search bar can be added to it. If it is null,
		// the bar is not added and null is returned.
		ViewGroup rootView = (ViewGroup) super.onCreateView(inflater,container,savedInstanceState);
		View searchBarView = inflater.inflate(R.layout.gif_search_layout, container,false);
		//add search bar
		if(rootView != null) {
			// Index 0 places the search bar above the base content.
			rootView.addView(searchBarView,0);
		}
		hideFABtn();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		// Posting a message defers the Intent handling to a later main-thread turn, after the
		// current lifecycle callbacks have returned, instead of running it inside
		// onActivityCreated.
		mHandler.sendEmptyMessage(HANDLE_UMENG_PUSH);
	}

	private void initView(View view){
		mEdit = (QueryTextView) view.findViewById(R.id.gif_search_src_text);
		mSearchButton = (FrameLayout) view.findViewById(R.id.gif_search_go_btn);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditContent = mEdit.getText().toString();
				if(TextUtils.isEmpty(mEditContent)) {
					return;
				}
				goSearch();
			}
		});
		mEdit.setOnEditorActionListener(new QueryTextEditorActionListener());
		mGifSearchFragment = new GifSearchFragment();
		// commit() is asynchronous, so the child fragment's views are not created when this
		// returns.
		getChildFragmentManager().beginTransaction().replace(R.id.gif_contents,mGifSearchFragment).commit();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The inherited search action is removed before this screen's own menu is added, and the
		// invisible item then carries the custom toolbar view.
		menu.removeItem(R.id.menu_search);
		inflater.inflate(R.menu.menu_gif_gallery, menu);
		//set custom view
		View customView = LayoutInflater.from(mActivity).inflate(R.layout.tool_bar_gif_gallery_fragment_custom_view, null);
		MenuItem menuItem = menu.findItem(R.id.action_invisible);
		menuItem.setActionView(customView);
	}

	@Override
	public boolean onBackPressed() {
		// The child shows category mode when its tabs are visible. Otherwise results are shown, so
		// an empty query switches back to categories and back is consumed by returning true.
		if (!mGifSearchFragment.isCloseGifSearchActivity()) {
			mGifSearchFragment.editChanged("");
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Clears the queued push message so handleUmengPush cannot run after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void goSearch() {
		EventTracker.logEvent(mActivity, "Gif_Gallery_do_search");
		hideInputMethod();
		try {
			// For example, "happy cat" is passed on as "happy+cat", because URLEncoder turns
			// spaces into '+'.
			mGifSearchFragment.editChanged(URLEncoder.encode(mEditContent, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void handleUmengPush(Intent intent) {
		// The "body" extra is parsed as JSON for click tracking. A parse failure is only printed,
		// and the keyword below is still handled.
		String umengPush = intent.getStringExtra("body");
		if (!TextUtils.isEmpty(umengPush)) {
			try {
				JSONObject jsonObject = new JSONObject(umengPush);
				UMessage msage = new UMessage(jsonObject);
				UTrack.getInstance(mActivity).trackMsgClick(msage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String query = intent.getStringExtra("gif_keyword");
		if (!TextUtils.isEmpty(query)) {
			mEdit.setText(query);
			// Going through performClick reuses the button listener, so the empty check and URL
			// encoding apply here too.
			mSearchButton.performClick();
		}
	}
	


	public void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard to stay hidden for the window and also hides it right away from
		// the search box.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
	}

	class QueryTextEditorActionListener implements TextView.OnEditorActionListener {

		private QueryTextEditorActionListener() {}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Go action searches. An empty box returns true so the action is consumed,
			// while every other path returns false.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				mEditContent = mEdit.getText().toString();
				if(TextUtils.isEmpty(mEditContent)) {
					return true;
				}
				goSearch();
			}
			return false;
		}
	}

	static class MyHandler extends Handler {
		private final WeakReference<GifGalleryFragment> mFragment;

		public MyHandler(GifGalleryFragment fragment) {
			mFragment = new WeakReference<GifGalleryFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the fragment be collected while a message is queued; in that
			// case the message is ignored.
			GifGalleryFragment fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
					case HANDLE_UMENG_PUSH:
						fragment.handleUmengPush(fragment.mActivity.getIntent());
						break;
				}
			}
		}
	}
}
