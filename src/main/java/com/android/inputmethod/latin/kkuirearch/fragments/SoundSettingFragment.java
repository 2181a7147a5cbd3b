/*
 * Lets the user pick a key-press sound from a grid, save it in the default shared preferences, and
 * hear it through preview buttons. onCreateView builds the views, loads the saved sound name
 * (using "Sound Off" when sound is disabled) and writes it back, so the preference and the grid
 * agree from the start. A grid tap updates "sound_on" and the saved name, then plays a preview.
 * The Customize entry needs a saved .ogg path first; that path comes from a file picker which
 * needs storage permission, asked for through a bottom dialog. onActivityResult stores the picked
 * path and refreshes the grid. mSoundNames, mSoundShownNames and mSoundResIds are all indexed by
 * the same grid position.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.KeyCodeDispatcher;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.kkuirearch.views.MyGridView;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class SoundSettingFragment extends BaseFragment implements PermissionHelper.PermissionCallbacks {

    /**
     * Preference key holding the internal name of the chosen sound, taken from mSoundNames. It is
     * read and rewritten in onCreateView and written again on each grid selection.
     */
    public final static String PREF_KEY_SOUND_NAME = "pref_key_sound_name";
    /**
     * Preference key for the picked .ogg path. The Customize cell shows that file's base name, and
     * selecting Customize is refused while this is empty.
     */
    public final static String PREF_KEY_CUSTOM_SOUND_PATH = "pref_key_custom_sound_path";

    private ImageView mPreviewBg;
    private ImageButton mDeleteKeyBtn, mSpaceKeyBtn, mEnterKeyBtn, mOtherKeyBtn;
    private LinearLayout mBottomll;
    private ScrollView mScrollView;
    private ImageView mBlankImageView;

    /**
     * Grid of selectable sounds, fed by mGridViewAdapter with one cell per entry of
     * mSoundShownNames.
     */
    private MyGridView mSoundGridView;
    private SoundGridViewAdapter mGridViewAdapter;

    //菜单的语音文件在此定义，只要显示新的语言文件，即可用此语音显示
    public static final String[] mSoundNames = {
            "Sound Off",
            "Default",
            "Customize",  // only used to show choose ogg file if customize sound is chosen.
            "Tick",
            "Tick W",
            "Auto",
            "Typewriter",
            "Gun",
            "Cup",
            "Piano",
            "Horse",
            "Cannon",
            "Telegram",
            "Beep",
            "Drums",
            "Bicycle",
            "Cock",
            "Dog",
            "Snooker"
    };

    /**
     * Display labels from the resource array, in the same order as mSoundNames. Its length sets
     * the grid's count, so mSoundNames and mSoundResIds must have at least as many entries or
     * getView will index past their ends.
     */
    private String[] mSoundShownNames;
    /**
     * Cell icon for each position. Several positions share the default drawable.
     */
    private int[] mSoundResIds = {
            R.drawable.sound_off,
            R.drawable.sound_default,
            R.drawable.sound_customize,
            R.drawable.sound_default,
            R.drawable.sound_default,
            R.drawable.sound_auto,
            R.drawable.sound_typewriter,
            R.drawable.sound_gun,
            R.drawable.sound_cup,
            R.drawable.sound_piano,
            R.drawable.sound_horse,
            R.drawable.sound_cannon,
            R.drawable.sound_telegram,
            R.drawable.sound_beep,
            R.drawable.sound_drums,
            R.drawable.sound_bicycle,
            R.drawable.sound_cock,
            R.drawable.sound_dog,
            R.drawable.sound_snooker
    };

    /**
     * One listener serves all four preview buttons; each button's key code is kept in its view
     * tag.
     */
    BtnOnClickListener mBtnClickListener = new BtnOnClickListener();
    /**
     * Internal name of the current sound. getView compares it case-insensitively to decide which
     * cell shows the check mark.
     */
    private String mSelectedSoundName = "";

    /**
     * Index of Customize in all three arrays. Both the item click handler and the adapter branch
     * on it.
     */
    public static final int CUSTOMIZE_SOUND_POSITION = 2;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_CODE_STORAGE = 101;
    public static final int CODE_SELECT_FILE = 100;
    /**
     * Set true in onPermissionsDenied. While it is true, the dialog's grant button opens the app
     * settings instead of asking for the permission again.
     */
    private static final String PREF_BOOLEAN_STORAGE_DENIED = "boolean_storage_denied";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base fragment's view is what gets returned. The inflated layout is inserted as its
        // first child; if the base returns null, the layout is never attached and null is
        // returned.
        final ViewGroup rootGroup = (ViewGroup) super.onCreateView(inflater, container,
                savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_sound_setting, container, false);
        if (rootGroup != null){
            rootGroup.addView(root,0);
        }
        mSoundShownNames = this.getResources().getStringArray(R.array.sounds_name_list);

        mPreviewBg = (ImageView) root.findViewById(R.id.sound_img);
        mPreviewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The big preview image plays the same key code as the "other key" button.
                int code = 33;
                KeyCodeDispatcher.getInstance().playKeySound(code);
            }
        });

        mDeleteKeyBtn = (ImageButton) root.findViewById(R.id.sound_delete_key);
        // Tags hold the key codes that BtnOnClickListener reads back, one per preview button.
        mDeleteKeyBtn.setTag(-5);
        mDeleteKeyBtn.setOnClickListener(mBtnClickListener);

        mSpaceKeyBtn = (ImageButton) root.findViewById(R.id.sound_space_key);
        mSpaceKeyBtn.setTag(32);
        mSpaceKeyBtn.setOnClickListener(mBtnClickListener);

        mEnterKeyBtn = (ImageButton) root.findViewById(R.id.sound_enter_key);
        mEnterKeyBtn.setTag(10);
        mEnterKeyBtn.setOnClickListener(mBtnClickListener);

        mOtherKeyBtn = (ImageButton) root.findViewById(R.id.sound_other_key);
        mOtherKeyBtn.setTag(33);
        mOtherKeyBtn.setOnClickListener(mBtnClickListener);

        mSoundGridView = (MyGridView) root.findViewById(R.id.sound_gridview);
        mGridViewAdapter = new SoundGridViewAdapter();
        mSoundGridView.setAdapter(mGridViewAdapter);
        mSoundGridView.setOnItemClickListener(new GridItemClickListener());

        mScrollView = (ScrollView) root.findViewById(R.id.sound_scroll_view);
        // The first drag over the scroll view hides the bottom panel. Returning false lets the
        // scroll view still handle the touch and scroll. mBottomll is assigned just below, before
        // any touch can arrive.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mBottomll.getVisibility() == View.VISIBLE){
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        mBottomll.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        mBottomll = (LinearLayout) root.findViewById(R.id.sound_bottom_ll);
        // Consuming every touch on the bottom panel keeps it from falling through to the scroll
        // view behind it.
        mBottomll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //设置占位的ImageView的高度为底部布局的高度
        mBlankImageView = (ImageView) root.findViewById(R.id.sound_blank_view);
        // This runs after every layout pass, so the blank view's minimum height keeps matching the
        // panel's measured height. That lets the last grid rows scroll clear of the panel.
        mBlankImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mBottomll.getMeasuredHeight();
                mBlankImageView.setMinimumHeight(height);
            }
        });


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With sound enabled and "Piano" saved, the name stays "Piano". With sound disabled it
        // becomes "Sound Off" whatever was saved.
        mSelectedSoundName = sp.getString(PREF_KEY_SOUND_NAME, mSoundNames[1]);
        mSelectedSoundName = KeyToneSettings.isSoundOn(sp, getActivity()
                .getResources()) ? sp.getString(PREF_KEY_SOUND_NAME, mSoundNames[1]) : mSoundNames[0];

        // commit writes the resolved name back synchronously, so the stored name agrees with the
        // sound on/off state.
        sp.edit().putString(PREF_KEY_SOUND_NAME, mSelectedSoundName).commit();

        // Rebinds the cells so the check mark reflects the loaded name.
        mGridViewAdapter.notifyDataSetChanged();

        hideFABtn();
        return rootGroup;
    }

    final class BtnOnClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View v) {
            // A shake on the pressed button gives feedback alongside the sound.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);
            if (animation != null){
                v.startAnimation(animation);
            }

            // Each preview button is given an Integer tag in onCreateView. A view without a tag
            // would fail at this unboxing.
            final int keyCode = (Integer) v.getTag();
            KeyCodeDispatcher.getInstance().playKeySound(keyCode);
        }
    }

    final class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            EventTracker.trackEvent(mActivity, "SOUND_SET");

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Customize with no saved path only shows a toast and returns before any preference
            // changes, so the previous selection stays.
            if (position == CUSTOMIZE_SOUND_POSITION) {
                String path = sp.getString(PREF_KEY_CUSTOM_SOUND_PATH, "");

                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getActivity(), R.string.select_ogg_file, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Only position 0 ("Sound Off") stores false under "sound_on"; every other position
            // stores true.
            if (position == 0) {
                sp.edit().putBoolean("sound_on", false).apply();
            } else {
                sp.edit().putBoolean("sound_on", true).apply();
            }

            // Shows the mark on the tapped cell at once. The refresh below rebinds the other
            // cells, which compare against mSelectedSoundName as it is set by the call at the end
            // of this method.
            ImageView imageView = (ImageView) view.findViewById(R.id.selected_indicator);
            imageView.setVisibility(View.VISIBLE);

            //更新Gridview中的选中标志
            mGridViewAdapter.notifyDataSetChanged();

            //更新底部布局的可见性和设置预览的语音
            mBottomll.setVisibility(View.VISIBLE);
            // The position indexes mSoundNames, so the grid order and that array must line up.
            setSelectedSoundNameAndPlaySound(mSoundNames[position]);
        }
    }

    /**
     * Stores the name in the field and, synchronously through commit, in preferences. It then
     * waits 200 ms on the calling thread and plays the preview key code. If the wait is
     * interrupted, the stack trace is printed and the sound still plays.
     */
    private void setSelectedSoundNameAndPlaySound(String soundName) {
        mSelectedSoundName = soundName;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putString(PREF_KEY_SOUND_NAME, soundName).commit();

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int code = 33;
        KeyCodeDispatcher.getInstance().playKeySound(code);
    }

    /**
     * Binds each grid position to its label, icon and selection mark, and shows the file-select
     * icon only on Customize.
     */
    final class SoundGridViewAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return mSoundShownNames.length;
        }

        @Override
        public final Object getItem(final int position) {
            // The item is just its position; no separate model object backs the grid.
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {

            // Recycled cells are reused; only a missing cell is inflated, with no parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.griditem_sound, null);
            }

            ImageView bgImageView = (ImageView) convertView.findViewById(R.id.sound_img);
            ImageView iv = (ImageView) convertView.findViewById(R.id.selected_indicator);
            TextView tv = (TextView) convertView.findViewById(R.id.sound_name);
            ImageView select = (ImageView) convertView.findViewById(R.id.select_file_indicator);

            // A fresh listener is attached on each bind; the icon is visible only on Customize.
            // Without storage permission it shows the request dialog and stops. Otherwise it opens
            // the file picker at the external storage root, limited to .ogg files, and the result
            // comes back to onActivityResult.
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionHelper.hasPermissions(getActivity(), StoragePermissions.PERMISSIONS)) {
                        showPermissionRequestDialog(getActivity(), PREF_BOOLEAN_STORAGE_DENIED, REQUEST_CODE_STORAGE, StoragePermissions.PERMISSIONS);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                    intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString());

                    List<String> exts = new ArrayList<>();
                    exts.add(".ogg");
                    intent.putStringArrayListExtra("accepted_file_extensions", (ArrayList<String>) exts);

                    startActivityForResult(intent, CODE_SELECT_FILE);
                }
            });

            // The same position indexes all three arrays.
            final String shownName = mSoundShownNames[position];
            final String soundName = mSoundNames[position];
            tv.setText(shownName);
            bgImageView.setImageResource(mSoundResIds[position]);

            //Customize时显示出“选择音频文件”
            if (position == CUSTOMIZE_SOUND_POSITION) {
                select.setVisibility(View.VISIBLE);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String path = sp.getString(PREF_KEY_CUSTOM_SOUND_PATH, "");
                if (!TextUtils.isEmpty(path)) {
                    //如果文件路径不为空时，显示这个文件
                    path = TextUtils.substring(path, TextUtils.lastIndexOf(path, '/') + 1, TextUtils.lastIndexOf(path, '.'));
                    tv.setText(path);
                }
            } else {
                select.setVisibility(View.GONE);
            }
            // Case-insensitive, so a stored name that differs only in case still marks its cell.
            if (mSelectedSoundName.equalsIgnoreCase(soundName)) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, with this fragment as the callbacks object.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The grant event is counted only when the storage permission is in the list and all
        // required permissions are now held. The picker then opens whatever the request code,
        // using the same intent the grid icon builds.
        if (perms.contains(StoragePermissions.PERMISSIONS[0]) && PermissionHelper.hasPermissions(getActivity(), StoragePermissions.PERMISSIONS)) {
            EventTracker.trackEvent(getActivity(), "sd_grant_to_allow");
        }
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString());

        List<String> exts = new ArrayList<>();
        exts.add(".ogg");
        intent.putStringArrayListExtra("accepted_file_extensions", (ArrayList<String>) exts);

        startActivityForResult(intent, CODE_SELECT_FILE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The deny event is counted when the storage permission was refused and is still missing.
        if (perms.contains(StoragePermissions.PERMISSIONS[0]) && !PermissionHelper.hasPermissions(getActivity(), StoragePermissions.PERMISSIONS)) {
            EventTracker.trackEvent(getActivity(), "sd_grant_to_deny");
        }
        // The flag is recorded only when the rationale can still be shown and permission is
        // missing. After that, the dialog's grant button sends the user to the app settings.
        if (PermissionHelper.shouldShowRationale(SoundSettingFragment.this, perms) &&
                !PermissionHelper.hasPermissions(getActivity(), StoragePermissions.PERMISSIONS)) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sp.edit().putBoolean(PREF_BOOLEAN_STORAGE_DENIED, true).apply();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is the platform's cancelled code, so nothing changes.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case CODE_SELECT_FILE:
                if (data != null) {
                    // Only the path is stored; Customize is not selected here, and the user still
                    // has to tap it. The refresh shows the file's base name in the Customize cell.
                    String path = data.getStringExtra("file_path");

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putString(PREF_KEY_CUSTOM_SOUND_PATH, path).apply();

                    mGridViewAdapter.notifyDataSetChanged();
                }
                return;
            // returning from the app settings screen
            case 16061:
                // Counts a grant made on the settings screen once the user comes back.
                if (PermissionHelper.hasPermissions(getActivity(), StoragePermissions.PERMISSIONS)) {
                    EventTracker.trackEvent(getActivity(), "sd_grant_to_allow");
                }
                return;
        }
    }

    /**
     * Builds a non-cancelable dialog pinned to the bottom at full width. Its grant button either
     * requests the permissions or, once a denial has been recorded, opens the app settings, then
     * dismisses the dialog. The close icon only dismisses it.
     */
    private void showPermissionRequestDialog(final Context context, final String storagePermissionPref, final int requestCode, final String[] permissions) {
        EventTracker.trackEvent(context, "sd_show");
        View layout = LayoutInflater.from(context).inflate(R.layout.permission_request, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.BaseDialog);
        dialog.setView(layout);
        final AlertDialog show = dialog.create();
        show.setCancelable(false);

        TextView name = (TextView) layout.findViewById(R.id.tv_name);
        name.setText(getResources().getString(R.string.permission_keytone_title));
        TextView desc = (TextView) layout.findViewById(R.id.tv_desc);
        desc.setText(getResources().getString(R.string.permission_keytone));
        TextView grant = (TextView) layout.findViewById(R.id.tv_grant);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the denial flag at click time, so a denial recorded after the dialog
                // opened is still taken into account.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(storagePermissionPref, false)) {
                    PermissionHelper.openAppSettings(SoundSettingFragment.this);
                } else {
                    PermissionHelper.requestPermissions(SoundSettingFragment.this, requestCode, permissions);
                }
                show.dismiss();
                EventTracker.trackEvent(getActivity(), "sd_grant_to_click");
            }
        });
        ImageView icon = (ImageView) layout.findViewById(R.id.iv_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        Window window = show.getWindow();

        if (window != null) {
            window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
            window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
            window.setWindowAnimations(R.style.dialog_bottom_animation);  //添加动画
            WindowManager.LayoutParams layoutParams = window
                    .getAttributes();
            //使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        show.show();
    }

    /**
     * Gives callers the bottom panel, which item clicks show and scroll drags hide.
     */
    public LinearLayout getBottomll() {
        return mBottomll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-view start and end are paired in onResume and onPause under the same name,
        // "Key-tone".
        MobclickAgent.onPageStart("Key-tone");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Key-tone");
    }
}
