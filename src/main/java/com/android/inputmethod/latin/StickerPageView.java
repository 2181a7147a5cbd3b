/*
 * A grid page of stickers inside the keyboard, with two modes. When mStickerTab is empty and a
 * recents manager is set, the page shows recent keys. Otherwise it loads the sticker names for
 * mStickerPkg and mAssetsFilePath, possibly with one "ad" entry inserted. The adapter decodes each
 * entry into a package, an assets path and a tag, or into an imoji id and URL, and loads the image
 * with Glide. On a tap it shares the sticker through the LatinIME listener and records its key in
 * recents. The setters must run before the queued updateStickers call fires.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.brinefen.keyboard.Util.Utils;
import com.brinefen.keyboard.Util.FileUtil;
import com.brinefen.keyboard.Util.PermissionUtil;
import com.brinefen.keyboard.Util.ShareUtil;
import com.brinefen.keyboard.Util.ThemeConstants;
import com.brinefen.keyboard.Util.StickerAssets;
import com.brinefen.keyboard.Util.StickerHelper;
import com.brinefen.keyboard.Util.StickerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StickerPageView extends LinearLayout {

    private String mStickerPkg;
    private String mStickerTab;
    private String mAssetsFilePath;

    /**
     * This same list instance is handed to the adapter, so entries added here show up in the grid
     * until setStickers gives the adapter a different list.
     */
    private List<String> mStickers = new ArrayList<>();
    private StickerGridViewAdapter mAdapter;

    private StickerView.StickerRecentsManager mRecentsManager;
    private KeyboardActionListener mKeyboardActionListener;

    /**
     * A zero-based index derived from a one-based resource value. For example, a resource value of
     * 4 gives index 3.
     */
    private int mAdPosition;


    public StickerPageView(Context context) {
        this(context, null);
    }

    public StickerPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiGridViewPageStyle);
    }

    public StickerPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GridView mGridView = (GridView) findViewById(R.id.stickers_gridView);
        mGridView.setAdapter(mAdapter = new StickerGridViewAdapter(mStickers));
        mAdPosition = getContext().getResources().getInteger(R.integer.sticker_ad_position) - 1;

        // The time argument is an absolute uptime in milliseconds, not a delay. Because the call
        // is queued rather than run inline, setters called right after inflation are seen by
        // updateStickers.
        new Handler().postAtTime(this::updateStickers, 500);
    }

    public void setAssetsFilePath(String assetsFilePath) {
        mAssetsFilePath = assetsFilePath;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        mKeyboardActionListener = keyboardActionListener;
    }

    public void setRecentManager(StickerView.StickerRecentsManager recentsManager) {
        mRecentsManager = recentsManager;
    }

    public void setStickerPkg(String stickerPkg) {
        mStickerPkg = stickerPkg;
    }

    public void setStickerTab(String stickerTab) {
        mStickerTab = stickerTab;
    }

    public void updateStickers() {
        // Recents mode. Keys are either "pkg:tag" for packaged stickers or "id:imoji:url" for
        // downloaded imoji.
        if (TextUtils.isEmpty(mStickerTab) && mRecentsManager != null) {
            List<String> keyList = mRecentsManager.getKeyList();
            Iterator<String> iterator = keyList.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only packaged keys are checked. A key whose package is no longer installed is
                // dropped from both the list and the stored preference.
                if (!key.contains(":imoji:")) {
                    String pkg = key.split(":")[0];
                    if (!Utils.isInstalled(getContext(), pkg)) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks.
                        iterator.remove();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        final String stickerRecents = prefs.getString("prefs_recent_stickers", "");
                        // Stored keys are comma-terminated, so "a:x,b:y," minus key "a:x" becomes
                        // "b:y,". The replace only matches when a comma follows the key.
                        String pref = stickerRecents.replace(key + ",", "");
                        prefs.edit().putString("prefs_recent_stickers", pref).apply();
                    }
                }
            }
            mAdapter.setStickers(keyList);
            mAdapter.notifyDataSetChanged();
            mRecentsManager.loadRecents();
        } else {
            // Loads only when the list is empty, so repeated calls do not duplicate entries.
            if (mStickers == null || mStickers.isEmpty()) {
                if (mStickers == null) {
                    mStickers = new ArrayList<>();
                }
                String[] stickers = StickerAssets.loadStickerNames(getContext(), mStickerPkg, mAssetsFilePath);
                if (stickers != null) {
                    mStickers.addAll(Arrays.asList(stickers));
                }
                // The ad goes in only when the list has more than mAdPosition + 1 entries. With
                // mAdPosition 3, at least 5 stickers are needed; "ad" then takes index 3 and the
                // later stickers shift right by one.
                if (Utils.shouldShowAds(getContext()) && mStickers.size() > mAdPosition + 1) {
                    mStickers.add(mAdPosition, "ad");
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    final class StickerGridViewAdapter extends BaseAdapter {

        List<String> mStickers;

        public StickerGridViewAdapter(List<String> stickers) {
            mStickers = stickers;
        }

        @Override
        public int getCount() {
            // A null or empty list reports 0 items, so getItem is never asked for a position.
            return mStickers != null && !mStickers.isEmpty() ? mStickers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mStickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views reuse their holder; only new views are inflated and tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sticker, parent, false);
                holder = new ViewHolder();
                holder.stickerImg = (ImageView) convertView.findViewById(R.id.stickerImg);
                holder.adTxt = (TextView) convertView.findViewById(R.id.stickerAd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String stickerAssets;
            String stickerTag;
            String stickerPkg = "";
            String stickerUrl = "";
            String id = "";
            // Recents entries encode their own package and assets path, while asset-mode entries
            // are bare tags that use the page's fields.
            if (TextUtils.isEmpty(mStickerTab)) {
                String imoji = mStickers.get(position);
                if (!imoji.contains(":imoji:")) {
                    String[] split = imoji.split(":");
                    stickerPkg = split[0];
                    stickerTag = split[1];
                    // Keys from the keyboard's own package may carry "assets-tag". For example,
                    // "sticker/Pack-x.png" gives assets "sticker/Pack" and tag "x.png". Only the
                    // first two parts of each split are used.
                    if ("com.brinefen.keyboard".equals(stickerPkg)) {
                        if (stickerTag.contains("-")) {
                            String[] tagSplit = stickerTag.split("-");
                            stickerAssets = tagSplit[0];
                            stickerTag = tagSplit[1];
                        } else {
                            stickerAssets = "sticker/Local";
                        }
                    } else {
                        stickerAssets = "sticker";
                    }
                } else {
                    // Split on the whole marker rather than ":", because the URL itself contains
                    // colons.
                    String[] split = imoji.split(":imoji:");
                    stickerAssets = stickerTag = "";
                    id = split[0];
                    stickerUrl = split[1];
                }
            } else {
                stickerPkg = mStickerPkg;
                stickerTag = mStickers.get(position);
                stickerAssets = mAssetsFilePath;
            }
            final String tag = stickerTag;

            // Both branches hide the ad label. The ad entry shows a fixed drawable instead of a
            // loaded image.
            if (!"ad".equals(tag)) {
                holder.adTxt.setVisibility(GONE);
                if (TextUtils.isEmpty(stickerUrl)) {
                    DrawableTypeRequest<StickerModel> request = Glide.with(getContext()).load(new StickerModel(stickerPkg, stickerAssets, stickerTag));
                    // Disk caching is turned off, so each bind loads the image again rather than
                    // reading a cached copy.
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.into(holder.stickerImg);
                } else {
                    DrawableTypeRequest<String> request = Glide.with(getContext()).load(stickerUrl);
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.into(holder.stickerImg);
                }
            } else {
                holder.adTxt.setVisibility(GONE);
                holder.stickerImg.setImageResource(R.drawable.ic_smile_plus);
            }

            // Effectively final copies let the click lambda capture values computed in the
            // branches above.
            String finalStickerAssets = stickerAssets;
            String finalStickerUrl = stickerUrl;
            String finalId = id;
            String finalStickerPkg = stickerPkg;
            convertView.setOnClickListener(v -> {
                // The listener must be a LatinIME. An empty target package means there is no app
                // to share into, so the tap is ignored.
                String packageName = ((LatinIME) mKeyboardActionListener).getCurrentPackage();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if ("ad".equals(tag)) {
                    // Tapping the ad entry types a string resource as text instead of sharing
                    // anything.
                    mKeyboardActionListener.onTextInput(getContext().getString(R.string.unity_video_name));
                    return;
                }

                // Below KitKat the share needs a permission; without it the IME shows its request
                // view and stops.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&
                        !PermissionUtil.check(getContext(), ThemeConstants.PERMISSION)) {
                    ((LatinIME) mKeyboardActionListener).showPermissionRequestView();
                    return;
                }

                if (TextUtils.isEmpty(mStickerTab) && !TextUtils.isEmpty(finalStickerUrl)) {
                    // When the target app is this app itself, the URL is typed as text; the share
                    // logic below still runs.
                    if (packageName.equals(getContext().getPackageName())) {
                        mKeyboardActionListener.onTextInput(finalStickerUrl);
                    }
                    String imojiPath = Utils.getImojiPath(finalId);
                    // With no stored file, the image is downloaded and ImojiTarget shares it when
                    // ready. Otherwise the stored file is shared at once.
                    if (TextUtils.isEmpty(imojiPath) || !new File(imojiPath).exists()) {
                        ImojiTarget target = new ImojiTarget<>(finalId);
                        Glide.with(getContext()).load(finalStickerUrl).downloadOnly(target);
                    } else {
                        File file = new File(imojiPath);
                        ShareUtil.share((LatinIME) mKeyboardActionListener, "", "image/gif", file, packageName);
                    }
                    // The key is recorded whether or not the share succeeded, using the same
                    // "id:imoji:url" form that getView decodes.
                    mRecentsManager.addPendingKey(finalId + ":imoji:" + finalStickerUrl);
                } else {
                    // With no SD card, nothing is saved or shared, but the key is still recorded
                    // below.
                    if (FileUtil.isSdCardAvailable()) {
                        byte[] bytes = StickerAssets.loadStickerBytes(getContext(), finalStickerPkg, finalStickerAssets, tag);
                        if (bytes != null) {
                            // Strips the "sticker/" prefix. For example, "sticker/Local" gives
                            // STICKER_DIR + "/Local", while a bare "sticker" has no slash and
                            // stays "sticker".
                            String shareDir = StickerHelper.STICKER_DIR
                                    + "/"
                                    + finalStickerAssets.replace("sticker/", "");
                            FileUtil.saveFile(bytes, shareDir, tag);
                            File file = new File(shareDir, tag);
                            // The existence check after saving catches a save that wrote nothing
                            // and shows a toast instead.
                            if (file.exists()) {
                                ShareUtil.share((LatinIME) mKeyboardActionListener, "", "image/gif", file, packageName);
                            } else {
                                Toast.makeText(getContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Own-package keys re-encode the assets path with "-" so that getView's split
                    // can recover the assets path and tag.
                    if ("com.brinefen.keyboard".equals(finalStickerPkg)) {
                        mRecentsManager.addPendingKey(finalStickerPkg + ":" + finalStickerAssets + "-" + tag);
                    } else {
                        mRecentsManager.addPendingKey(finalStickerPkg + ":" + tag);
                    }
                }
            });
            return convertView;
        }

        /**
         * After this call the adapter no longer shares the outer mStickers list, so later
         * additions to that list do not reach the grid.
         */
        public void setStickers(List<String> stickers) {
            mStickers = stickers;
        }

        class ViewHolder {
            ImageView stickerImg;
            TextView adTxt;
        }
    }

    /**
     * Receives the result of downloadOnly for one imoji id and finishes the share that onClick
     * could not complete yet.
     */
    class ImojiTarget<T> extends SimpleTarget<T> {

        private final String mId;

        public ImojiTarget(String id) {
            mId = id;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            Toast.makeText(getContext(), "Load Failed..", Toast.LENGTH_SHORT).show();
            super.onLoadFailed(e, errorDrawable);
        }

        @Override
        public void onResourceReady(T resource, com.bumptech.glide.request.animation.GlideAnimation<? super T> transition) {
            // The downloaded resource's string form is used as a file path and given a ".png"
            // suffix.
            String oldPath = resource.toString();
            String newPath = oldPath + ".png";
            File oldName = new File(oldPath);
            File newName = new File(newPath);
            oldName.renameTo(newName);
            // Stores the renamed path under the id through Utils.saveImoji.
            Utils.saveImoji(getContext(), mId, newPath);
            String packageName = ((LatinIME) mKeyboardActionListener).getCurrentPackage();
            // Shares only into another app. When the target is this app, onClick has already typed
            // the URL.
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(getContext().getPackageName())) {
                ShareUtil.share((LatinIME) mKeyboardActionListener, "", "image/gif", newName, packageName);
            }
        }
    }
}
