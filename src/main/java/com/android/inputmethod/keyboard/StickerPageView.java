/*
 * Shows a grid of stickers in one of two modes, chosen by whether stickerTab is empty. With an
 * empty tab the grid lists recent stickers from recentManager, held as "pkg:item" or
 * "id:imoji:url" strings. Otherwise it lists one pack's files from StickerAssets and may insert an
 * "ad" share cell. A tap checks the focused app and storage permission, then shares a cached file
 * to that app and records the sticker in recents. Remote imoji GIFs are shared from a local
 * mapping when one exists, or else downloaded through GifDownloadTarget.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.utils.glide.StickerSource;
import com.android.inputmethod.latin.utils.ExternalStorage;
import com.android.inputmethod.latin.utils.StickerAssets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StickerPageView extends LinearLayout {
	private static final String TAG = StickerPageView.class.getSimpleName();
	/**
	 * Pack stickers are written here as cache.gif or cache.png, overwriting the previous tap's
	 * file.
	 */
	private static final String STICKER_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator + "EmojiKeyboard/sticker";
	private GridView gridView;
	private KeyboardActionListener keyboardListener;
	/**
	 * In pack mode this list is the same object the adapter reads, so filling it and notifying
	 * updates the grid. Recent mode points the adapter at a different list.
	 */
	private List<String> stickers = new ArrayList<>();
	private StickerAdapter adapter;
	private StickerView.RecentStickers recentManager;
	private String stickerTab; // 表情类型
	private String stickerPkg; // 表情包名
	/**
	 * Column count minus one, the last cell of the first row. For example, 4 columns gives index
	 * 3.
	 */
	private int adIndex;

	public StickerPageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
        
	}

	public StickerPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		gridView = (GridView) findViewById(R.id.gv_sticker);
		adapter = new StickerAdapter(stickers);
		gridView.setAdapter(adapter);
		adIndex = getContext().getResources().getInteger(R.integer.sticker_column) - 1;
		// Loading runs from a posted Runnable, so the tab, package and recent manager set right
		// after inflation are in place when it runs.
		new Handler().postAtTime(new Runnable() {

			@Override
			public void run() {
				loadStickers();
			}
		}, 500);

	}

    public final void loadStickers() {

        // Recent mode: local entries whose package is no longer installed are dropped from the
        // shown list and from the saved preference.
        if(TextUtils.isEmpty(stickerTab) && recentManager != null){
            List<String> copyList = recentManager.getRecent();
            Iterator<String> iterator = copyList.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                if(!s.contains(":imoji:")) {
                    String uniqueOnly = s.split(":")[0];    //本地表情的真是包名
                    if (!PromotionUtils.isPackageInstalled(getContext(), uniqueOnly)) {
                        iterator.remove();
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                        String savedRecents = sp.getString("prefs_recent_stickers", "");
                        // Each saved entry is taken to be followed by a comma. Removing "a:1.png,"
                        // from "a:1.png,b:2.png," leaves "b:2.png,".
                        String replace = savedRecents.replace(s + ",", "");
                        sp.edit().putString("prefs_recent_stickers", replace).apply();
                    }
                }
            }

			adapter.stickers = copyList;
			adapter.notifyDataSetChanged();
			recentManager.reload();
			return;
		}
		// Pack mode fills the list only while it is empty, so repeated calls do not duplicate
		// stickers or the ad cell.
		if (stickers == null || stickers.isEmpty()) {
			if (stickers == null) {
				stickers = new ArrayList<>();
			}
			if (stickers.isEmpty()) {
				String[] str = StickerAssets.listStickers(
						getContext(), stickerPkg, "sticker");

				if (str != null) {
					stickers.addAll(Arrays.asList(str));
				}
				// the share item goes to the last cell of the first row
				if (!PromotionUtils.isAdFree(getContext())) {
					// The ad cell is inserted only when there is more than one full row. With 4
					// columns, 5 stickers become [s0, s1, s2, ad, s3, s4].
					if (stickers.size() > (adIndex + 1)) {
						stickers.add(adIndex, "ad");
					}
				}

			}
			adapter.notifyDataSetChanged();
		}

	}

	public void setKeyboardActionListener(KeyboardActionListener row) {
		this.keyboardListener = row;
	}

	public void setRecentManager(StickerView.RecentStickers recentManager) {
		this.recentManager = recentManager;
	}

	public void setStickerTab(String stickerTab) {
		this.stickerTab = stickerTab;
	}

	public void setStickerPkg(String stickerPkg) {
		this.stickerPkg = stickerPkg;
	}

	final class StickerAdapter extends BaseAdapter {
		List<String> stickers;

		public StickerAdapter(List<String> stickers) {
			this.stickers = stickers;
		}

		@Override
		public int getCount() {
			return (stickers == null || stickers.isEmpty()) ? 0 : stickers
					.size();
		}

		@Override
		public Object getItem(int pos) {
			return stickers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			StickerViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.sticker_icon, parent, false);
				holder = new StickerViewHolder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.sticker_img);
				holder.adLabel = (TextView)convertView.findViewById(R.id.txt_ad);
				convertView.setTag(holder);
			} else {
				holder = (StickerViewHolder) convertView.getTag();
			}
			String uniquePkg = "";
			String uniqueItem = "";
			String isImoji = "";
			String unique = "";
			// Recent entries are parsed by shape. "pkg:item.png" gives package and item.
			// "id:imoji:url", split on ":imoji:", gives the mapping key and the remote URL. In
			// pack mode, items are file names within stickerPkg.
			if (TextUtils.isEmpty(stickerTab)) {
				String sticker = stickers.get(pos);
				if(!sticker.contains(":imoji:")) {
					String[] split = sticker.split(":");
					uniquePkg = split[0];
					uniqueItem = split[1];
				} else {
					String[] split = sticker.split(":imoji:");
					isImoji = split[0];
					unique = split[1];
				}

			} else {
				uniquePkg = stickerPkg;
				uniqueItem = stickers.get(pos);
			}
			if(!"ad".equals(uniqueItem)) {
				holder.adLabel.setVisibility(View.GONE);
			}
			else {
				holder.adLabel.setVisibility(View.GONE);
			}

			// An empty unique marks a pack sticker or the ad cell; otherwise the remote URL is
			// loaded. Disk caching is turned off for both kinds of load.
			if (TextUtils.isEmpty(unique)) {
				if (!"ad".equals(uniqueItem)) {
					Glide
							.with(getContext())
							.load(
									new StickerSource(uniquePkg, "sticker",
											uniqueItem))
							.diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imageView);
				}  else {
					holder.imageView
							.setImageResource(R.drawable.sticker_share_keyboard);
				}
			} else {
				Glide
						.with(getContext())
						.load(unique)
						.diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imageView);
			}

			// Copies the parsed parts into final variables so the click listener can capture them.
			final String finalUnique = unique;
			final String finalIsImoji = isImoji;
			final String finalUniquePkg = uniquePkg;
			final String finalUniqueItem = uniqueItem;

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// With no focused target app the tap does nothing at all.
					final String currentPackage = ((LatinIME) keyboardListener)
							.getCurrentPackage();
					if (TextUtils.isEmpty(currentPackage)) {
						return;
					}
					// The ad cell types share text into the field instead of sending an image.
					if ("ad".equals(finalUniqueItem)) {
						keyboardListener.onTextInput(getContext().getString(R.string.sticker_view_share_logo_text));
						EventTracker.logEvent(getContext(), "sticker_share_keyboard_clicked");
						return;
					}
					// Without storage permission, the permission prompt is shown before any file
					// work happens.
					if (!PermissionHelper.hasPermissions(getContext(),
							StoragePermissions.PERMISSIONS)) {
						((LatinIME) keyboardListener)
								.showPermissionRequestView();
						return;
					}
					// Imoji path: if the focused app is this keyboard's own package, the URL is
					// typed as text. Sharing then uses the mapped local file, or starts a
					// download.
					if (TextUtils.isEmpty(stickerTab)
							&& !TextUtils.isEmpty(finalUnique)) {
						if (currentPackage.equals(getContext().getPackageName())) {
							keyboardListener.onTextInput(finalUnique);
						}

						File localImoji = null;
						String localPath = Utils.getGifMapping(
								finalIsImoji);

						if (!TextUtils.isEmpty(localPath)&&new File(localPath).exists()) {
							localImoji = new File(localPath);


							ShareHelper.shareFile(
									(LatinIME) keyboardListener, "",
									"image/gif", localImoji, currentPackage);
						} else {
							// Downloading runs asynchronously; the target shares the file once it
							// arrives.
							GifDownloadTarget giftarget = new GifDownloadTarget<>(
									finalIsImoji);
							Glide.with(getContext())
									.load(finalUnique)
									.downloadOnly(giftarget);
						}
						recentManager.enqueueRecent(finalIsImoji + ":imoji:" + finalUnique);

						EventTracker.logEvent(getContext(), "SEND_IMOJI");
						return;
					}
					// Pack path: the sticker bytes are written to the cache file chosen by the
					// ".gif" extension, and that file is then shared.
					if (ExternalStorage.isAvailable()) {

						byte[] data = StickerAssets.loadSticker(getContext(), finalUniquePkg, "sticker",
								finalUniqueItem);
						if (data != null) {
							final String catchfile = (finalUniqueItem
									.endsWith(".gif") ? "cache.gif"
									: "cache.png");
							ExternalStorage.writeFile(
									data,
									STICKER_DIR,
									catchfile);


							File cacheFile = finalUniqueItem.endsWith(".gif")? new File(STICKER_DIR, "cache.gif")
									: new File(STICKER_DIR, "cache.png");
							if (cacheFile.exists()) {
								ShareHelper.shareFile(
										(LatinIME) keyboardListener, "",
										"image/gif", cacheFile, currentPackage);
								EventTracker.logEvent(getContext(), finalUniquePkg+"_"+finalUniqueItem);
							} else {
								Toast.makeText(getContext(),
										R.string.file_not_found,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					// This runs after the storage branch whatever its outcome, so the sticker is
					// recorded as recent even when nothing was shared.
					recentManager.enqueueRecent(finalUniquePkg + ":"
							+ finalUniqueItem);
					EventTracker.logEvent(getContext(), "SEND_STICKER");
				}
			});

			return convertView;
		}

		final class StickerViewHolder {
			ImageView imageView;
			TextView adLabel;
		}
	}



	/**
	 * A Glide downloadOnly target. It renames the downloaded file, stores a mapping from the imoji
	 * key to the new path so later taps share locally, then shares the file to the focused app
	 * unless that app is this keyboard.
	 */
	final class GifDownloadTarget<T> extends com.bumptech.glide.request.target.SimpleTarget<T> {
		private String stickerId;
		private String localPath;

		public GifDownloadTarget(String imojiUrl) {
			this.stickerId = imojiUrl;
		}

		@Override
		public void onResourceReady(T resource,
				com.bumptech.glide.request.animation.GlideAnimation<? super T> glideAnimation) {
			// The resource's string form is used as its file path. For example, "/cache/abc"
			// becomes "/cache/abc.png".
			localPath = resource.toString() + ".png";
			File sourceFile = new File(resource.toString());
			File dest = new File(localPath);
			sourceFile.renameTo(dest);
			Utils.putGifMapping(
					getContext(), stickerId, localPath);
			final String currentPackage = ((LatinIME) keyboardListener)
					.getCurrentPackage();
			if (!TextUtils.isEmpty(currentPackage)
					&& !currentPackage.equals(getContext().getPackageName())) {

				ShareHelper.shareFile(
						(LatinIME) keyboardListener, "",
						"image/gif",dest, currentPackage);

			}
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			// A failed download only shows a toast. No mapping is stored, so the next tap tries
			// the download again.
			Toast.makeText(getContext(), "Load Failed..", Toast.LENGTH_SHORT)
					.show();
			super.onLoadFailed(e, errorDrawable);
		}

	}

}
