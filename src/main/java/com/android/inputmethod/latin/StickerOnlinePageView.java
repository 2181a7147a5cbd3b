/*
 * A page view that shows one remote image and acts on a tap by either opening a store URL or
 * starting a detail activity. Callers fill its fields through the setters before the user taps;
 * the click handler reads those fields. onFinishInflate must run before setImageUrl, since it is
 * what finds and assigns mImageView.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.applovin.sdk.R;
import com.brinefen.keyboard.Util.AppIntents;
import com.brinefen.keyboard.app.sticker.StickersGalleryDetailActivity;
import com.safedk.android.utils.Logger;

public class StickerOnlinePageView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = StickerOnlinePageView.class.getSimpleName();
	/**
	 * Assigned in onFinishInflate. It also receives the click listener, so a tap anywhere else on
	 * the page does nothing.
	 */
	private ImageView mImageView;
	private Context mContext;
	private String mImageUrl;
	private String mPlayUrl;
	private String mTitle;
	private String mPackageName;
	private boolean mIsInstall;
	private String mDownloads;
	private String mTopImageUrl;
	private String mBottomImageUrl;
	private String mDirectGooglePlay;

	public StickerOnlinePageView(Context context) {
		this(context, null);
		mContext = context;
	}

	public StickerOnlinePageView(Context context, AttributeSet attrs) {
		this(context, attrs, 2130968979);
		mContext = context;
	}

	/**
	 * Every constructor ends here, so mContext always holds the context passed in.
	 */
	public StickerOnlinePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.image) {
			// Only the exact, case-sensitive string "true" takes the direct path. Null or any
			// other value opens the detail activity instead.
			if("true".equals(mDirectGooglePlay)) {
				// Any exception thrown while opening the URL is printed and not rethrown, so a
				// failed tap gives no visible result.
				try {
					AppIntents.openUrl(mContext, mPlayUrl);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// Extras carry whatever the setters stored. A setter that was never called leaves
				// its extra null, or false for the install flag.
				Intent intent = new Intent(mContext, StickersGalleryDetailActivity.class);
				intent.putExtra("title", mTitle);
				intent.putExtra("isInstalled", mIsInstall);
				intent.putExtra("downloads", mDownloads);
				intent.putExtra("top_img_url", mTopImageUrl);
				intent.putExtra("bottom_img_url", mBottomImageUrl);
				intent.putExtra("url", mPlayUrl);
				intent.putExtra("package_name", mPackageName);
				intent.putExtra("fromWhere", this.getResources().getString(2131953189));
				// The new-task flag lets startActivity succeed when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityWithLog(mContext, intent);
			}
		}
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
		// A null URL leaves the previous image in place. Otherwise Glide loads the URL
		// asynchronously and uses the same drawable as both placeholder and error image.
		if (mImageUrl != null) {
			DrawableTypeRequest<String> request = Glide.with(getContext()).load(mImageUrl);
			request.placeholder(2131232008);
			request.error(2131232008);
			request.into(mImageView);
		}
	}

	public void setPlayUrl(String url) {
		mPlayUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setPackageName(String pkgName) {
		mPackageName = pkgName;
	}

	public void setmIsInstall(boolean isInstalled) {
		mIsInstall = isInstalled;
	}

	public void setmDownloads(String downloads) {
		mDownloads = downloads;
	}

	public void setmTopImageUrl(String url) {
		mTopImageUrl = url;
	}

	public void setmBottomImageUrl(String url) {
		mBottomImageUrl = url;
	}
	
	public void setDirectGooglePlay(String direct) {
		mDirectGooglePlay = direct;
	}

	// Logs the call before starting the activity; a null intent is ignored.
	public static void startActivityWithLog(Context context, Intent intent) {
		// The log line is written before the null check, so a null intent is still logged.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

}
