/*
 * Lets the user pick the keyboard's portrait background from a grid of tiles. The tiles are a
 * default tile, a camera tile, an add tile, an optional delete tile, and user-added or built-in
 * wallpapers. The tile list is read from a private JSON file when the view is created. It is held
 * in mWallpaperList, with a parallel bitmap cache in mWallpaperBuffers, and written back after
 * each change. Gallery and camera images pass through a UCrop step; onActivityResult then adds or
 * fills a tile and records the choice in default shared preferences. Storage permission is checked
 * before the picker or camera starts, through a bottom dialog that either requests the permission
 * or opens the app settings.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.TouchGridView;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid screen for keyboard wallpapers. It also receives the results of PermissionHelper permission
 * requests, which can restart the gallery or camera flow the user began before being prompted.
 */
public class WallpaperSettingFragment extends BaseFragment implements PermissionHelper.PermissionCallbacks
{
    private static final String TAG = "WallpaperSettingFragment";

    /**
     * Name of the app-private file holding the Gson-serialized tile list. getWallpaperListFromFile
     * reads it and saveWallpaperListToFile overwrites it.
     */
    public static final String WALLPAPER_LIST_FILE = "wallpaper_list_file";

    public static final int    MAX_WALLPAPER_LIST_SIZE       = 1;
    /**
     * Cap checked when the add tile is tapped. Once 10 GRID_TYPE_WALLPAPER tiles exist, a toast is
     * shown instead of the picker. Camera and built-in tiles do not count toward it.
     */
    public static final int    MAX_WALLPAPER_LIST_PRIME_SIZE = 10;
    /**
     * Values stored in WallpaperItem.mGridType and persisted in the JSON file. Changing a value
     * would make lists saved earlier be read as a different tile kind.
     */
    public static final int    GRID_TYPE_DEFAULT             = 0;
    public static final int    GRID_TYPE_ADD                 = 1;
    public static final int    GRID_TYPE_DELETE              = 2;
    public static final int    GRID_TYPE_WALLPAPER_BUILDIN   = 3;
    public static final int    GRID_TYPE_WALLPAPER           = 4;
    public static final int    GRID_TYPE_ADD_CAMERA          = 5;
    /**
     * While true, wallpaper tiles and a filled camera tile show a delete badge, and tapping them
     * removes their image. Tapping most other tiles, empty grid space, or Back leaves the mode.
     */
    private boolean            mIsInDeleteMode               = false;
    private TouchGridView      mGridView;
    private WallpaperGridViewAdapter mGridViewAdapter;
    /**
     * Output path chosen just before a crop starts. UCrop writes the cropped image there, and the
     * crop result handlers store this path as the tile's URL.
     */
    private String             mCropImagePath                = "";

    /**
     * Ordered tile list behind the grid adapter. Position i here matches slot i in
     * mWallpaperBuffers, so every insert or removal must be mirrored there.
     */
    private ArrayList<WallpaperItem> mWallpaperList = new ArrayList<WallpaperItem>();

    /**
     * Preference holding the URL of the chosen background: a file path for added or camera tiles,
     * the item URL for built-in ones.
     */
    public static final String PREF_KEY_KEYBOARD_PORTRAILT_BG      = "pref_key_keyboard_portrait_bg";
    public static final String PREF_KEY_USE_CUSTOM_WALLPAPER        = "pref_key_use_custom_wallpaper";

    /**
     * getView treats the segment after the first colon of a built-in tile's URL as a drawable
     * resource name.
     */
    public static final String BUILD_IN_WALLPAPER_URL_PREFIX        = "kk_build_in_wallpaper_url:";

    /**
     * Reads the flag that setWallpaper and the tile click handler write. It is false when the flag
     * was never stored.
     */
    public static boolean isCustomWallpaperEnable(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, false);
    }

    /**
     * PICK and CAMERA are started through the parent fragment. The two CROP codes are passed to
     * UCrop, and all four are matched in onActivityResult.
     */
    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK = 1001;
    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP = 1002;
    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA = 1003;
    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP = 1004;

    /**
     * One cached preview bitmap per tile, indexed like mWallpaperList. A slot stays null until
     * getView decodes it, and onDestroy recycles the non-null slots.
     */
    private ArrayList<Bitmap>  mWallpaperBuffers = new ArrayList<Bitmap>();

    /**
     * Codes passed through showPermissionRequestDialog to PermissionHelper. onPermissionsGranted
     * uses them to decide whether to open the gallery or the camera.
     */
    private static final int REQUEST_CODE_STORAGE_CAMERA = 101;
    private static final int REQUEST_CODE_STORAGE_PHOTO = 102;
    private static final int REQUEST_CODE_CAMERA = 103;


    /**
     *  拍照返回的临时文件路径
     */
    private File mTempFile;
    private Uri mCaptureTempUri;

    /**
     * Prepares the wallpaper directory and loads the tile list before building the adapter.
     * Tapping empty grid space leaves delete mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // mkdir creates only the last path level, and its result is not checked.
        File file = new File(KeyToneSettings.WALLPAPER_DIR);
        if (!file.exists())
            file.mkdir();

        // Must run before the adapter is set, so that getCount and getView see the loaded list and
        // a buffer list of equal length.
        getWallpaperListFromFile();

        View root = inflater.inflate(R.layout.fragment_wallpaper_setting, container, false);
        mGridView = (TouchGridView)root.findViewById(R.id.wallpaper_gridview);
        mGridViewAdapter = new WallpaperGridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new WallpaperItemClickListener());
        mGridView.setOnNoItemClickListener(new TouchGridView.NoItemClickListener()
        {
            @Override
            public void onNoItemClick()
            {
                if (mIsInDeleteMode)
                {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                }
            }
        });

        return root;
    }

    /**
     * On first use, no background URL is stored yet. In that case the first tile (the default tile
     * in the built-in layout) is marked selected and the list is saved. The null check covers a
     * call before onCreateView has built the adapter.
     */
    @Override
    public void onPageSelected()
    {
        String bgStr = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getString(PREF_KEY_KEYBOARD_PORTRAILT_BG, null);
        if (bgStr == null)
        {
            setSelectedItem(0);
            saveWallpaperListToFile();

        }
        if (mGridViewAdapter != null)
            mGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Resumes the action that triggered the permission prompt. REQUEST_CODE_STORAGE_PHOTO opens
     * the gallery picker, and REQUEST_CODE_STORAGE_CAMERA launches the camera with a fresh temp
     * file, mirroring the tile click handler.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        if (perms.contains(StoragePermissions.STORAGE_PERMISSIONS[0]) && PermissionHelper
                        .hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS))
        {
            EventTracker.logEvent(getActivity(), "sd_grant_to_allow");
        }
        if (requestCode == REQUEST_CODE_STORAGE_PHOTO) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Started from the parent fragment. The result is matched in onActivityResult under
            // CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK.
            getParentFragment().startActivityForResult(intent, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK);
        } else if (requestCode == REQUEST_CODE_STORAGE_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // Naming the file by current milliseconds gives each capture its own file in
            // WALLPAPER_DIR.
            String imagePath = KeyToneSettings.WALLPAPER_DIR + System.currentTimeMillis() + ".png";
            mTempFile = new File(imagePath);
            try {
                // A failure here is only logged; the camera is still launched with the URI of this
                // file.
                mTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mCaptureTempUri = FileProvider.getUriForFile(mActivity,
                        mActivity.getPackageName()+".fileprovider",
                        mTempFile);
            }else{
                mCaptureTempUri = Uri.fromFile(mTempFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureTempUri);
            getParentFragment().startActivityForResult(intent, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA);
        }
    }

    /**
     * Once the rationale can be shown and storage is still missing, PREF_BOOLEAN_STORAGE_DENIED is
     * set. After that, the dialog's grant button opens the app settings page instead of asking
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        if (perms.contains(StoragePermissions.STORAGE_PERMISSIONS[0]) && !PermissionHelper.hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS))
        {
            EventTracker.logEvent(getActivity(), "sd_grant_to_deny");
        }
        if (PermissionHelper.shouldShowRationale(this, perms) && !PermissionHelper.hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS))
        {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_BOOLEAN_STORAGE_DENIED, true).apply();;
        }
    }

    /**
     * Results arrive in two ways. Cancelled results and a detached fragment return early. A
     * RESULT_OK under UCrop.REQUEST_CROP adds a wallpaper tile. The switch then handles each
     * request code: a picked image goes to cropping, a camera photo is rotated if needed and
     * cropped, a finished crop adds a tile, and a camera crop fills the camera tile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (resultCode == 16061 && PermissionHelper.hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS)) {
            EventTracker.logEvent(getActivity(), "sd_grant_to_allow");
        }

        if (resultCode == Activity.RESULT_OK) {
            // UCrop.start with a fragment and no request code delivers its result under
            // UCrop.REQUEST_CROP.
            if (requestCode == UCrop.REQUEST_CROP) {
                // The new tile is inserted at the add tile's index, which pushes the add tile
                // right. For example, [default, camera, add] gives pos 2 and becomes [default,
                // camera, new, add].
                WallpaperItem wallpaperItem = new WallpaperItem();
                wallpaperItem.mGridType = WallpaperSettingFragment.GRID_TYPE_WALLPAPER;
                wallpaperItem.mIsSelected = true;
                wallpaperItem.mUrl = mCropImagePath;
                int pos = getAppendWallpaperPostion();
                mWallpaperList.add(pos, wallpaperItem);
                // A null slot keeps the buffer list aligned with the tile list; getView decodes
                // the bitmap when the tile is first drawn.
                mWallpaperBuffers.add(pos, null);

                // Clears the selection on every other tile, so exactly one tile shows the selected
                // indicator.
                setSelectedItem(pos);
                setWallpaper(wallpaperItem.mUrl);

                // Adds the delete tile now that a removable wallpaper exists. This runs before the
                // notify so the grid shows it right away.
                showOrHideDeleteItem();
                mGridViewAdapter.notifyDataSetChanged();

                // Persists the new tile and the selection so they survive the next
                // getWallpaperListFromFile.
                saveWallpaperListToFile();
            }
        }

        // falls back to position 1 when no camera item is found
        int pos = 1;
        WallpaperItem myWallpaper = null;
        switch (requestCode)
        {
            case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK:
                if (null != data) {
                    // A new output name for each crop keeps earlier wallpaper files from being
                    // overwritten.
                    mCropImagePath = KeyToneSettings.WALLPAPER_DIR + System.currentTimeMillis()+ ".png";
                    // The screen size is used both as the crop aspect ratio and as the maximum
                    // output size. For example, a 1080 by 1920 screen gives a 1080:1920 ratio and
                    // at most 1080 by 1920 pixels.
                    int[] ints = Utils.getScreenSize(getActivity());
                    int width = ints[0];
                    int height = ints[1];
                    startPhotoZoom(data.getData(), width, height, width, height, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP,mCropImagePath);
                }
                break;
            // Runs after the camera has written into mTempFile through mCaptureTempUri.
            case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA:
                {
                    mCropImagePath = KeyToneSettings.WALLPAPER_DIR + System.currentTimeMillis()+ ".png";
                    int[] ints = Utils.getScreenSize(getActivity());
                    int width = ints[0];
                    int height = ints[1];
                    if (mTempFile != null) {
                        String absolutePath = mTempFile.getAbsolutePath();
                        // The photo's rotation is read from the file. At 90 or 270 degrees the
                        // rotated bitmap is inserted into MediaStore and its URI becomes the crop
                        // source. Any other degree crops the raw capture through the original URI.
                        int i = Utils.getBitmapDegree(absolutePath);
                        if (i == 90 || i == 270){
                            Bitmap bitmap = Utils.rotateBitmap(i, BitmapFactory.decodeFile(mTempFile.getAbsolutePath()));
                            try {
                                // insertImage returns null on failure. mCaptureTempUri then keeps
                                // pointing at the unrotated temp file.
                                String s = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                                if (s != null)
                                    mCaptureTempUri = Uri.parse(s);
                            }catch (NullPointerException e){
                                Log.d("MediaStore","MediaStore\ufe55Failed to insert image");
                                e.printStackTrace();
                            }
                        }
                    }
                    // The camera crop uses its own request code, so the result fills the camera
                    // tile instead of adding a new tile.
                    startPhotoZoom(mCaptureTempUri, width, height, width, height, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP,mCropImagePath);
                }
                break;
            case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP:
                // Same tile creation as the UCrop.REQUEST_CROP branch above, but reached under
                // this module's own crop code.
                if(resultCode == Activity.RESULT_OK && null != data) {
                    myWallpaper = new WallpaperItem();
                    myWallpaper.mGridType = WallpaperSettingFragment.GRID_TYPE_WALLPAPER;
                    myWallpaper.mIsSelected = true;
                    myWallpaper.mUrl = mCropImagePath;

                    pos = getAppendWallpaperPostion();
                    mWallpaperList.add(pos, myWallpaper);
                    mWallpaperBuffers.add(pos, null);

                    setSelectedItem(pos);
                    setWallpaper(myWallpaper.mUrl);

                    showOrHideDeleteItem();
                    mGridViewAdapter.notifyDataSetChanged();

                    saveWallpaperListToFile();
                }

                break;
            // The camera photo replaces the URL of the single camera tile instead of adding a
            // tile. mDirty makes getView re-decode it, because the cached bitmap at that position
            // belongs to the previous photo.
            case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP:
                if(resultCode == Activity.RESULT_OK && null != data) {
                    myWallpaper = new WallpaperItem();
                    // The scan stops at the first camera tile. If none is found, myWallpaper keeps
                    // the empty URL of the fresh item.
                    for (int i = 0; i < mWallpaperList.size(); ++i)
                    {
                        WallpaperItem cameraWallpaper = mWallpaperList.get(i);
                        if (cameraWallpaper.mGridType == GRID_TYPE_ADD_CAMERA)
                        {
                            cameraWallpaper.mUrl = mCropImagePath;
                            cameraWallpaper.mDirty = true;
                            cameraWallpaper.mIsSelected = true;
                            myWallpaper = cameraWallpaper;
                            pos = i;
                            break;
                        }
                    }
                    setSelectedItem(pos);
                    setWallpaper(myWallpaper.mUrl);

                    showOrHideDeleteItem();
                    mGridViewAdapter.notifyDataSetChanged();

                    saveWallpaperListToFile();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes three preferences with separate apply calls: custom wallpaper on, the background URL,
     * and the int 0xFFFFFF under pref_theme_keyboard_bg. The tile click handler repeats these
     * writes inline for wallpaper and built-in tiles.
     */
    private void setWallpaper(String url)
    {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("pref_key_use_custom_wallpaper", true)
                        .apply();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(PREF_KEY_KEYBOARD_PORTRAILT_BG, url)
                        .apply();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putInt("pref_theme_keyboard_bg", 0xFFFFFF)
                        .apply();
    }

    /**
     * Keeps single selection: only the given index is marked, all others are cleared. An empty
     * list or an index at or past the end leaves every flag unchanged. A negative index clears
     * them all. For example, 0 on [default, camera, add] selects only the default tile.
     */
    private void setSelectedItem(int selectedItemPosition)
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty() || selectedItemPosition >= mWallpaperList.size())
            return;

        for (int i = 0; i < mWallpaperList.size(); ++i)
        {
            WallpaperItem wallpaperItem = mWallpaperList.get(i);
            if (i == selectedItemPosition)
                wallpaperItem.mIsSelected = true;
            else
                wallpaperItem.mIsSelected = false;
        }
    }

    /**
     * check if this wallpaper item in the list
     */
    private boolean isWallpaperItemInList(WallpaperItem wallpaperItem)
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty() || wallpaperItem == null)
            return false;

        for (int i = 0; i < mWallpaperList.size(); ++i)
        {
            if (mWallpaperList.get(i).mUrl.equalsIgnoreCase(wallpaperItem.mUrl))
                return true;
        }

        return false;
    }

    /**
     * check if there is any wallpaper that can be deleted
     */
    private boolean isRemoveableWallpaperAvaiable()
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty())
            return false;

        for (int i = 0; i < mWallpaperList.size(); ++i)
        {
            WallpaperItem wallpaperItem = mWallpaperList.get(i);
            if (wallpaperItem.mGridType == GRID_TYPE_WALLPAPER)
                return true;
            else if (wallpaperItem.mGridType == GRID_TYPE_ADD_CAMERA && wallpaperItem.mUrl != null && !wallpaperItem.mUrl.equals(""))
                return true;
        }

        return false;
    }

    /**
     * get wallpaper which is in customized type
     */
    private int getCustomizedWallpaperCount()
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty())
            return 0;
        int ct = 0;

        for (int i = 0; i < mWallpaperList.size(); ++i)
        {
            WallpaperItem wallpaperItem = mWallpaperList.get(i);
            if (wallpaperItem.mGridType == GRID_TYPE_WALLPAPER)
                ct++;
        }

        return ct;
    }

    /**
     * Returns the add tile's index, which is where new wallpapers are inserted. Without an add
     * tile it returns 0, so an insert would go to the front.
     */
    private int getAppendWallpaperPostion ()
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty())
            return 0;

        for (int i = 0; i < mWallpaperList.size(); ++i)
        {
            if (mWallpaperList.get(i).mGridType == GRID_TYPE_ADD)
                return i;
        }

        return 0;
    }

    /**
     * Reads the whole file in 10240-byte chunks into one string, parses it with Gson, then inserts
     * any missing built-in tile at index 1. It resets every buffer slot to null and adds or drops
     * the delete tile. Any exception, such as the missing file on first run or malformed JSON,
     * falls back to the three built-in tiles.
     */
    private void getWallpaperListFromFile()
    {
        Gson gson = new Gson();

        FileInputStream in = null;
        try
        {
            in = getActivity().openFileInput(WALLPAPER_LIST_FILE);
            StringBuffer readBuf = new StringBuffer("");
            int size = 10240;
            byte[] buf = new byte[size];
            int readLen;
            while ((readLen=in.read(buf)) != -1)
            {
                String str = new String(buf, 0, readLen);
                readBuf.append(str);
            }
            // Gson returns null for empty input. The inserts below then throw, and the catch block
            // rebuilds the list.
            mWallpaperList = gson.fromJson(readBuf.toString(),new TypeToken<List<WallpaperItem>>(){}.getType());

            // add buildin wallpaper into the list if it is not in yet
            ArrayList<WallpaperItem> buildinWallpaperList = getBuildinWallpaperList();
            for (int i = 0 ; i < buildinWallpaperList.size(); ++i)
            {
                WallpaperItem buildin = buildinWallpaperList.get(i);
                if (!isWallpaperItemInList(buildin))
                    mWallpaperList.add(1, buildin);
            }

            // Rebuilt as nulls so the buffer list has exactly one slot per loaded tile.
            mWallpaperBuffers.clear();
            for (int i = 0 ; i < mWallpaperList.size(); ++i)
            {
                mWallpaperBuffers.add(null);
            }

            showOrHideDeleteItem();
        }
        catch (Exception e)
        {
            // Either way, the list ends up as exactly the three built-in tiles, with one null
            // buffer slot each.
            if (mWallpaperList == null)
                mWallpaperList = new ArrayList<WallpaperItem>();
            {
                mWallpaperList.clear();
                mWallpaperList.addAll(getBuildinWallpaperList());
            }

            mWallpaperBuffers.clear();
            for (int i = 0 ; i < mWallpaperList.size(); ++i)
            {
                mWallpaperBuffers.add(null);
            }

            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes every tile field, including selection and mDirty, and replaces the file's
     * contents because MODE_PRIVATE overwrites. Write errors are only logged, so the in-memory
     * list can differ from the file.
     */
    private void saveWallpaperListToFile ()
    {
        Gson gson = new Gson();
        String info = gson.toJson(mWallpaperList);

        FileOutputStream out = null;
        try
        {
            out = getActivity().openFileOutput(WALLPAPER_LIST_FILE, Context.MODE_PRIVATE);
            out.write(info.getBytes());
            out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three fixed tiles in order: default (selected), camera, and add, all with an
     * empty URL. The names are taken from string resources at build time.
     */
    private ArrayList<WallpaperItem> getBuildinWallpaperList()
    {
        ArrayList<WallpaperItem> buildinWallpaperList = new ArrayList<WallpaperItem>();

        WallpaperItem def = new WallpaperItem();
        def.mGridType = GRID_TYPE_DEFAULT;
        def.mIsSelected = true;
        def.mUrl = "";
        def.mName = getString(R.string.wallpaper_default);

        WallpaperItem add_camera = new WallpaperItem();
        add_camera.mGridType = GRID_TYPE_ADD_CAMERA;
        add_camera.mIsSelected = false;
        add_camera.mUrl = "";
        add_camera.mName = getString(R.string.wallpaper_add_camera);

        WallpaperItem add = new WallpaperItem();
        add.mGridType = GRID_TYPE_ADD;
        add.mIsSelected = false;
        add.mUrl = "";
        add.mName = getString(R.string.wallpaper_add);

        buildinWallpaperList.add(def);
        buildinWallpaperList.add(add_camera);
        buildinWallpaperList.add(add);
        return buildinWallpaperList;
    }

    /**
     * Keeps at most one delete tile, appended at the end, whenever something is removable.
     * Otherwise it removes the first delete tile and leaves delete mode. Every list change is
     * mirrored in mWallpaperBuffers.
     */
    private void showOrHideDeleteItem()
    {
        if (mWallpaperList == null || mWallpaperList.isEmpty())
            return;

        if (isRemoveableWallpaperAvaiable())
        {
            for (int i = 0; i < mWallpaperList.size(); ++i)
            {
                if (mWallpaperList.get(i).mGridType == GRID_TYPE_DELETE)
                    return;
            }

            WallpaperItem delete = new WallpaperItem();
            delete.mGridType = GRID_TYPE_DELETE;
            delete.mIsSelected = false;
            delete.mUrl = "";
            delete.mName = getString(R.string.wallpaper_delete);
            mWallpaperList.add(delete);
            mWallpaperBuffers.add(null);
        }
        else
        {
            mIsInDeleteMode = false;
            for (int i = 0; i < mWallpaperList.size(); ++i)
            {
                if (mWallpaperList.get(i).mGridType == GRID_TYPE_DELETE)
                {
                    mWallpaperList.remove(i);
                    mWallpaperBuffers.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * start crop picture method
     * @param uri Picture to be cropped
     * @param outputX aspect ratio width
     * @param outputY aspect ratio height
     */
    private void startPhotoZoom(Uri uri, int outputX, int outputY, int fixedWidth, int fixedHeight, int requestCode, String outputPath) {
        // The crop is written to outputPath, and UCrop delivers its result to this fragment under
        // the given requestCode.
        UCrop.of(uri, Uri.fromFile(new File(outputPath)))
                .withAspectRatio(outputX, outputY)
                .withMaxResultSize(fixedWidth, fixedHeight)
                .start(getActivity(),this, requestCode);
    }

    /**
     * Back first leaves delete mode and consumes the press; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed()
    {
        if (mIsInDeleteMode)
        {
            mIsInDeleteMode = false;
            mGridViewAdapter.notifyDataSetChanged();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Recycles each cached preview, since the grid is going away; slots that were never
        // decoded are null and skipped.
        int size = mWallpaperBuffers.size();
        for (int i=0; i<size; ++i)
        {
            Bitmap bitmap = mWallpaperBuffers.get(i);
            if (bitmap != null)
                bitmap.recycle();
        }
        // Only a hint to the runtime to collect the freed bitmaps.
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the analytics page for this tab; onPause ends it with the same name so the two
        // calls pair up.
        MobclickAgent.onPageStart(getString(R.string.wallpaper_tab));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.wallpaper_tab));
    }

    /**
     * Set in onPermissionsDenied and read by the dialog's grant button to choose between
     * requesting the permission and opening settings.
     */
    private static final String PREF_BOOLEAN_STORAGE_DENIED = "boolean_storage_denied";
    private static final String PREF_BOOLEAN_CAMERA_DENIED = "boolean_camera_denied";

    /**
     * Gson writes and reads these fields by their names, so renaming one stops saved files from
     * filling it.
     */
    final class WallpaperItem
    {
        public int    mGridType; // 0:default  1:add  2:delete  3:wallpaper(buildin)  4:wallpaper(add)  5:wallpaper(camera)
        public boolean mIsSelected = false;
        public String mUrl = "";
        public String mName = "";

        /**
         * Set when the camera tile gets a new photo; getView re-decodes that tile once and then
         * clears it.
         */
        public boolean mDirty;
    }

    /**
     *   -----------------ListAdapter---------------------
     */
    final class WallpaperGridViewAdapter extends BaseAdapter
    {
        @Override
        public final int getCount()
        {
            return mWallpaperList.size();
        }

        @Override
        public final Object getItem(int i)
        {
            return mWallpaperList.get(i);
        }

        @Override
        public final long getItemId(int i)
        {
            return i;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup)
        {
            WallpaperItem wallpaperItem = mWallpaperList.get(position);
            // Recycled cells keep the previous tile's state, so the indicators are reset below for
            // every tile.
            if(view == null)
                view = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_wallpaper_setting, null);

            ImageView preview = (ImageView)view.findViewById(R.id.wallpaper_preview);
            ImageView selectedIndicator = (ImageView)view.findViewById(R.id.selected_indicator);
            ImageView deleteIndicator = (ImageView)view.findViewById(R.id.delete_indicator);
            ImageView unstockedIndicator = (ImageView)view.findViewById(R.id.buy_indicator);

            deleteIndicator.setVisibility(View.GONE);
            unstockedIndicator.setVisibility(View.GONE);

            if (wallpaperItem.mGridType == GRID_TYPE_DEFAULT)
            {
                preview.setImageResource(R.drawable.wallpaper_setting_default);
            }
            else if (wallpaperItem.mGridType == GRID_TYPE_ADD)
            {
                preview.setImageResource(R.drawable.icon_add);
            }
            else if (wallpaperItem.mGridType == GRID_TYPE_ADD_CAMERA)
            {
                if (wallpaperItem.mUrl == null || wallpaperItem.mUrl.equals(""))
                {
                    preview.setImageResource(R.drawable.icon_camera);
                }
                else
                {
                    // The first draw after a new photo decodes it and clears mDirty. The delete
                    // badge is only set on the branch that reuses the cached bitmap.
                    Bitmap bitmap = mWallpaperBuffers.get(position);
                    if (wallpaperItem.mDirty || bitmap == null)
                    {
                        // The file is decoded through Utils with a requested size of 720 by 640,
                        // and the result replaces the cached slot.
                        bitmap = Utils.decodeSampledBitmapFromFile(wallpaperItem.mUrl, 720, 640);
                        mWallpaperBuffers.set(position, bitmap);
                        wallpaperItem.mDirty = false;
                    }
                    else
                    {
                        // when not in delete mode, don't show delete icon in it.
                        if (mIsInDeleteMode)
                            deleteIndicator.setVisibility(View.VISIBLE);
                    }

                    preview.setImageBitmap(bitmap);
                }
            }
            else if (wallpaperItem.mGridType == GRID_TYPE_DELETE)
            {
                preview.setImageResource(R.drawable.icon_delete);
            }
            else if (wallpaperItem.mGridType == GRID_TYPE_WALLPAPER_BUILDIN)
            {
                // For example, a URL of the form prefix:name yields name, which getIdentifier
                // looks up as a drawable. getIdentifier returns 0 when no drawable has that name.
                String url = wallpaperItem.mUrl.split(":")[1];

                Resources res=getActivity().getResources();

                int resuouce = res.getIdentifier(url, "drawable", getActivity().getPackageName());

                Bitmap bitmap = mWallpaperBuffers.get(position);
                if (bitmap == null)
                {
                    bitmap = Utils.decodeSampledBitmapFromResource(res, resuouce, 720, 640);
                    mWallpaperBuffers.set(position, bitmap);
                }

                preview.setImageBitmap(bitmap);
            }
            else if (wallpaperItem.mGridType == GRID_TYPE_WALLPAPER)
            {
                Bitmap bitmap = mWallpaperBuffers.get(position);
                if (bitmap == null)
                {
                    bitmap = Utils.decodeSampledBitmapFromFile(wallpaperItem.mUrl, 720, 640);
                    mWallpaperBuffers.set(position, bitmap);
                }
                preview.setImageBitmap(bitmap);

                // when not in delete mode, don't show delete icon in it.
                if (mIsInDeleteMode)
                    deleteIndicator.setVisibility(View.VISIBLE);
            }

            // Reflects mIsSelected, which setSelectedItem keeps true on at most one tile.
            if (wallpaperItem.mIsSelected)
            {
                selectedIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                selectedIndicator.setVisibility(View.GONE);
            }

            TextView wallpaperName = (TextView)view.findViewById(R.id.name);
            wallpaperName.setText(wallpaperItem.mName);

            return view;
        }
    }

    /**
     * Wallpaper setting item onclick listener
     */
    final class WallpaperItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Dispatches by tile kind. In delete mode, taps on the default, add, and built-in
            // tiles only leave the mode. Taps on wallpaper and filled camera tiles remove their
            // image.
            EventTracker.logEvent(mActivity, "WALLPAPER_SET");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            WallpaperItem wallpaperItem = mWallpaperList.get(position);
            switch (wallpaperItem.mGridType)
            {
                case GRID_TYPE_DEFAULT:     // default
                {
                    if (mIsInDeleteMode)
                    {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Choosing the default tile only turns the custom wallpaper flag off; the
                        // stored background URL stays as it was.
                        setSelectedItem(position);
                        sharedPreferences.edit()
                                .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, false)
                                .apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                }
                break;

                case GRID_TYPE_ADD_CAMERA:  // add by camera
                {
                    // A camera tile with a photo is either emptied (in delete mode) or selected as
                    // the background. An empty camera tile starts a capture instead.
                    if (wallpaperItem.mUrl != null && !wallpaperItem.mUrl.equals("")) {
                        if (mIsInDeleteMode) {
                            // Deleting the selected photo first moves the selection to index 0 and
                            // turns off the custom wallpaper flag.
                            if (wallpaperItem.mIsSelected) {
                                setSelectedItem(0);
                                sharedPreferences.edit()
                                        .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, false)
                                        .apply();
                            }
                            String oldPath = wallpaperItem.mUrl;
                            // The URL is cleared before showOrHideDeleteItem so the removable
                            // check sees this tile as empty. The tile itself stays in the list.
                            wallpaperItem.mUrl = "";
                            showOrHideDeleteItem();
                            mGridViewAdapter.notifyDataSetChanged();
                            saveWallpaperListToFile();

                            // The image file is deleted only after the emptied tile list has been
                            // saved.
                            File oldFile = new File(oldPath);
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        } else {
                            setSelectedItem(position);
                            setWallpaper(wallpaperItem.mUrl);
                            mGridViewAdapter.notifyDataSetChanged();
                            saveWallpaperListToFile();
                        }
                    } else {
                        // Without storage access the dialog requests it under
                        // REQUEST_CODE_STORAGE_CAMERA, and onPermissionsGranted later repeats the
                        // camera launch below.
                        if (!PermissionHelper.hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS)) {
                            showPermissionRequestDialog(getActivity(), PREF_BOOLEAN_STORAGE_DENIED,
                                REQUEST_CODE_STORAGE_CAMERA, StoragePermissions.STORAGE_PERMISSIONS);
                        }else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                            String imagePath = KeyToneSettings.WALLPAPER_DIR + System.currentTimeMillis() + ".png";
                            mTempFile = new File(imagePath);
                            try {
                                mTempFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                mCaptureTempUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mTempFile);
                            }else{
                                mCaptureTempUri = Uri.fromFile(mTempFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureTempUri);
                            getParentFragment().startActivityForResult(intent, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA);
                        }
                    }
                }
                break;

                case GRID_TYPE_ADD:         // add
                {
                    if (mIsInDeleteMode)
                    {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    }
                    else if(getCustomizedWallpaperCount() >= MAX_WALLPAPER_LIST_PRIME_SIZE)
                    {
                        Toast.makeText(getActivity(),R.string.wallpaper_max_size_warning, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The same permission gate as the camera tile, but under
                        // REQUEST_CODE_STORAGE_PHOTO, so a later grant opens the gallery.
                        if (!PermissionHelper.hasPermissions(getActivity(), StoragePermissions.STORAGE_PERMISSIONS)) {
                            showPermissionRequestDialog(getActivity(), PREF_BOOLEAN_STORAGE_DENIED,
                                REQUEST_CODE_STORAGE_PHOTO, StoragePermissions.STORAGE_PERMISSIONS);
                        }else {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            getParentFragment().startActivityForResult(intent, CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK);
                        }
                    }
                }
                break;

                case GRID_TYPE_DELETE:      // remove
                {
                    // Toggles delete mode. It is entered only when something removable exists, so
                    // the delete tile does nothing on a grid without added wallpapers.
                    if (mIsInDeleteMode)
                        mIsInDeleteMode = false;
                    else
                    {
                        if (isRemoveableWallpaperAvaiable())
                            mIsInDeleteMode = true;
                    }
                    mGridViewAdapter.notifyDataSetChanged();
                }
                break;

                case GRID_TYPE_WALLPAPER:   // wallpaper(add)
                {
                    if (mIsInDeleteMode)
                    {
                        // Removing the selected wallpaper moves the selection to index 0 and turns
                        // the custom wallpaper flag off.
                        if (wallpaperItem.mIsSelected)
                        {
                            setSelectedItem(0);
                            sharedPreferences.edit()
                                    .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, false)
                                    .apply();
                        }
                        // The tile and its buffer slot are removed at the same position to keep
                        // the two lists aligned. This may also drop the delete tile when it was
                        // the last removable one.
                        mWallpaperList.remove(position);
                        mWallpaperBuffers.remove(position);
                        showOrHideDeleteItem();

                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();

                        // remove image file
                        String url = wallpaperItem.mUrl;
                        File file = new File(url);
                        if (file.exists())
                        {
                            file.delete();
                        }
                    }
                    else
                    {
                        // Selects the wallpaper with the same three preference writes as
                        // setWallpaper, done inline.
                        sharedPreferences.edit()
                                .putString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, wallpaperItem.mUrl)
                                .apply();
                        sharedPreferences.edit()
                                .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, true)
                                .apply();
                        setSelectedItem(position);
                        sharedPreferences.edit()
                                .putInt("pref_theme_keyboard_bg", 0xFFFFFF)
                                .apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                }
                break;

                case GRID_TYPE_WALLPAPER_BUILDIN: // build in wall paper
                {
                    // Built-in wallpapers cannot be deleted, so in delete mode a tap only leaves
                    // the mode.
                    if (mIsInDeleteMode)
                    {
                        mIsInDeleteMode = false;
                        mGridViewAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        sharedPreferences.edit()
                                .putString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, wallpaperItem.mUrl)
                                .apply();
                        sharedPreferences.edit()
                                .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, true)
                                .apply();
                        setSelectedItem(position);
                        sharedPreferences.edit()
                                .putInt("pref_theme_keyboard_bg", 0xFFFFFF)
                                .apply();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                }
                break;
            }
        }
    }

    /**
     *   showPermissionRequestDialog
     */
    private void showPermissionRequestDialog(final Context context, final String storagePermissionPref,
        final int rcPermission,final String[] permission) {
        // Shows a bottom-anchored permission dialog that the user cannot dismiss by Back. Grant
        // either requests the permission or, after an earlier recorded denial, opens the app
        // settings. Both paths dismiss the dialog and log tracking events.
        EventTracker.logEvent(getActivity(), "sd_show");
        View view = LayoutInflater.from(context).inflate(R.layout.permission_request, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BaseDialog);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        title.setText(getResources().getString(R.string.permission_wallpaper_title));
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        desc.setText(getResources().getString(R.string.permission_wallpaper));
        TextView grant = (TextView) view.findViewById(R.id.tv_grant);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if deny once, we need to go to app's settings page for permission grant.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(storagePermissionPref, false)) {
                    PermissionHelper.openAppSettings(WallpaperSettingFragment.this);
                } else {
                    PermissionHelper.requestPermissions(WallpaperSettingFragment.this, rcPermission, permission);
                }
                dialog.dismiss();
                EventTracker.logEvent(getActivity(), "sd_grant_to_click");
            }
        });

        ImageView close = (ImageView)view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Pins the dialog to the bottom edge at full width, with no decor padding and the bottom
        // animation.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialog.show();
    }

    /**
     *   showPermissionRequestDialog
     */
    private void showPermissionRequestDialog(final Context context, final String storagePermissionPref,
                                             final String cameraPermissionPref, final int rcPermission,
                                             final String[] permission) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_request, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BaseDialog);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        title.setText(getResources().getString(R.string.permission_des));
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        desc.setText(getResources().getString(R.string.camera_storage_rationale));
        TextView grant = (TextView) view.findViewById(R.id.tv_grant);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if deny once, we need to go to app's settings page for permission grant.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(storagePermissionPref, false) ||
                        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(cameraPermissionPref, false)) {
                    PermissionHelper.openAppSettings(WallpaperSettingFragment.this);
                } else {
                    PermissionHelper.requestPermissions(WallpaperSettingFragment.this, rcPermission, permission);
                }
                dialog.dismiss();
            }
        });

        ImageView close = (ImageView)view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Same bottom, full-width window setup as the storage-only dialog.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialog.show();
    }
}
