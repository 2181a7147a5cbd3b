/*
 * Lists the backup files kept on Google Drive and lets the user pick one to restore or mark
 * several for deletion, switching the same list view between a restore adapter and a delete
 * adapter. File lists arrive through the BackupRestoreManager listener callbacks, which copy them
 * into the shared files list and post message 0 to RestoreHandler; the handler then redraws on the
 * main thread. The preference pref_backup_google_latest_file carries the chosen file's display
 * name between list refreshes, row clicks and the restore button. A broadcast receiver, registered
 * in onActivityCreated and unregistered in onDestroy, re-reads sign-in state and asks for the list
 * again.
 */
package com.android.inputmethod.latin.backup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.fragments.BaseFragment;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.common.google.SignInManager;
import com.common.google.drive.entity.GoogleDriveFile;
import com.brinefen.keyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, row-click and backup listener, so all UI events and manager callbacks
 * land in this one instance and share its fields.
 */
public class RestoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BackupRestoreManager.BackupListener {

    private static final String TAG = "g";
    private SharedPreferences prefs;
    private SignInManager driveHelper;
    /**
     * True while the delete layout and checkbox adapter are shown; most handlers branch on it to
     * decide which adapter and which meaning of a row click apply.
     */
    private boolean deleteMode;

    private ListView listView;
    private Button restoreButton;
    private ProgressBar progressBar;
    private TextView noFileView;
    private LinearLayout deleteLayout;
    MaterialDialog dialog;
    private TextView loginNoteView;

    private DeleteFileAdapter deleteAdapter;
    private BackupFileAdapter backupAdapter;

    /**
     * Both adapters are built over this same list instance, so it is only ever changed in place
     * with clear, addAll or iterator removal; assigning a new list would leave the adapters
     * showing stale data.
     */
    private List<GoogleDriveFile> files = new ArrayList<>();
    /**
     * Display names, not positions, of rows checked in delete mode, kept without duplicates;
     * deletion works through it from index 0 onward.
     */
    private ArrayList<String> selectedFiles = new ArrayList<>();

    public static RestoreFragment newInstance() {
        return new RestoreFragment();
    }

    public RestoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.backup_list);
        listView.setOnItemClickListener(this);
        loginNoteView = (TextView) view.findViewById(R.id.note_login);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noFileView = (TextView) view.findViewById(R.id.no_file);
        deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete);
        restoreButton = (Button) view.findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These objects need the host activity, so they are created here rather than in
        // onViewCreated.
        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        driveHelper = SignInManager.getInstance(mActivity);
        handler = new RestoreHandler(this);
        backupAdapter = new BackupFileAdapter(mActivity, files);
        deleteAdapter = new DeleteFileAdapter(mActivity, files);
        // Pairs with the unregisterReceiver call in onDestroy; the receiver must stay registered
        // for the whole span between the two.
        IntentFilter filter = new IntentFilter("action_update_status");
        mActivity.registerReceiver(statusReceiver, filter);
        setHasOptionsMenu(true);
    }

    /**
     * Passed to sign-in calls that should report back; calls made only to refresh an existing
     * account pass null instead.
     */
    private SignInManager.SignInListener loginCallback = new SignInManager.SignInListener() {
        @Override
        public void onSignedIn() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The allow-to-cloud flag is false until the first successful sign-in here, so the
            // toast and event fire once, and only if restoreAccount also reports an account.
            boolean isFirstLogin = !preferences.getBoolean("pref_user_has_allow_to_cloud", false);
            if (isFirstLogin && driveHelper != null && driveHelper.restoreAccount()) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_user_has_allow_to_cloud", true).apply();
                Toast.makeText(getContext(), "connected successfully!", Toast.LENGTH_SHORT).show();
                EventTracker.logEvent(getContext(), "restore_google_login_success");
            }
        }

        @Override
        public void onSignInFailed() {
            // Checks the context first because the fragment may already be detached when a sign-in
            // failure is reported.
            if (getContext() != null) {
                Toast.makeText(getContext(), "Login failed!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 1 restarts sign-in with the callback; other results
        // fall through to the base class only.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (driveHelper != null) {
                driveHelper.signInFromFragment(this, loginCallback);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_restore, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_page) {
            // Delete mode needs an account: without one, the user is asked to sign in and the menu
            // press is consumed without entering delete mode.
            if (!driveHelper.restoreAccount()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.note_login_to_delete_files), Toast.LENGTH_SHORT ).show();
                driveHelper.signInFromFragment(this, loginCallback);
                return true;
            }
            driveHelper.signInFromFragment(this, null);
            if (!deleteMode) {
                deleteMode = true;
                restoreButton.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (!files.isEmpty()) {
                    loginNoteView.setVisibility(View.VISIBLE);
                    loginNoteView.setText(R.string.note_delete);
                    // The restore adapter used flagged to mark the chosen backup, so every flag is
                    // cleared before the same objects go to the delete adapter.
                    for (GoogleDriveFile file : files) {
                        file.flagged = false;
                    }
                    listView.setAdapter(deleteAdapter);
                    deleteAdapter.notifyDataSetChanged();
                } else {
                    loginNoteView.setVisibility(View.GONE);
                    noFileView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Reached after the delete_page branch too, so that item's press is finally reported
        // through the base class.
        return super.onOptionsItemSelected(item);
    }

    private void exitDeleteMode() {
        // Selections are dropped even when delete mode is already off, so stale names never carry
        // into the next delete session.
        selectedFiles.clear();
        if (!deleteMode) {
            return;
        }
        deleteMode = false;
        restoreButton.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        updateLoginNote();
        if (files.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            noFileView.setVisibility(View.VISIBLE);
        } else {
            // Re-marks the restore choice: with pref "b" and files a, b, c, only b is flagged;
            // with an empty pref the first file is flagged but, unlike the handler, the pref is
            // not written.
            String latestFile = prefs.getString("pref_backup_google_latest_file", "");
            if (!TextUtils.isEmpty(latestFile)) {
                for (GoogleDriveFile f : files) {
                    f.flagged = latestFile.equals(f.displayName);
                }
            } else {
                files.get(0).flagged = true;
            }
            listView.setAdapter(backupAdapter);
            backupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                exitDeleteMode();
                break;
            case R.id.btn_delete:
                if (!selectedFiles.isEmpty()) {
                    // clear pref
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String latestFile = pref.getString("pref_backup_google_latest_file", "");
                    for (String s : selectedFiles) {
                        if (s.equals(latestFile)) {
                            pref.edit().putString("pref_backup_google_latest_file", "").apply();
                            break;
                        }
                    }
                    BackupRestoreManager.getInstance(mActivity);
                    // Only the first selected file is started here; onError removes each finished
                    // name and starts the next, so a selection of x and y is handled one after
                    // another.
                    BackupRestoreManager.startDeleteFile(mActivity, selectedFiles.get(0));
                } else {
                    Toast.makeText(mActivity, R.string.note_delete, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_restore:
                // Restore is gated in order: an account, then the keyboard enabled, then the
                // keyboard set as current; each failed check prompts the user and returns before
                // any restore starts.
                if (!driveHelper.restoreAccount()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.note_login_to_restore), Toast.LENGTH_SHORT ).show();
                    driveHelper.signInFromFragment(this, loginCallback);
                    EventTracker.logEvent(mActivity, "BR_Restore_Login");
                    return;
                } else {
                    driveHelper.signInFromFragment(this, null);
                }
                //keyboard is not setup yet
                if (!SetupActivity.isImeEnabled(mActivity, mImm)) {
                    showIMESettings(true);
                    return;
                }
                //keyboard is not set as default
                if (!SetupActivity.isImeCurrent(mActivity, mImm)) {
                    showIMEPicker();
                    return;
                }
                EventTracker.logEvent(mActivity, "BR_Restore_Button");
                String latest = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("pref_backup_google_latest_file", "");
                // An empty pref means no backup has been chosen or the chosen one was deleted, so
                // a toast is shown in place of the dialog.
                if (!TextUtils.isEmpty(latest)) {
                    dialog = new MaterialDialog.Builder(getContext())
                            .title(getString(R.string.title_activity_tips))
                            .customView(new TextView(getContext()))
                            .positiveText(R.string.tab_restore)
                            .applyDefaultStyle()
                            .titleColorRes(R.color.restore_tips_title_color)
                            .negativeText(R.string.tab_backup)
                            .negativeColorRes(R.color.accent_color)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Dismisses through the field rather than the callback
                                    // argument; both refer to the dialog built here.
                                    RestoreFragment.this.dialog.dismiss();
                                    Intent i = new Intent(mActivity, BRProgressActivity.class);
                                    // ProgressType 1 is the value this screen sends when starting
                                    // the progress activity for a restore.
                                    i.putExtra("ProgressType", 1);
                                    startActivity(i);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    RestoreFragment.this.dialog.dismiss();
                                    // The negative button does not restore; it broadcasts a
                                    // page-switch action for whichever receiver handles it.
                                    Intent i = new Intent("action_switch_page");
                                    mActivity.sendBroadcast(i);
                                }
                            })
                            .build();
                    // The custom view was passed as a plain TextView in the builder above, so the
                    // cast holds; text, size and colour are set after build.
                    TextView contentView = (TextView) dialog.customView;
                    contentView.setText(R.string.restore_tips_dialog_content);
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_huge));
                    contentView.setTextColor(getResources().getColor(R.color.restore_tips_title_color));
                    dialog.show();
                } else {
                    Toast.makeText(getContext(), R.string.can_not_backup_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoogleDriveFile file = files.get(position);
        if (!deleteMode) {
            // Clicking the row that is already flagged does nothing; otherwise the new choice is
            // saved to the pref before the loop below leaves only this row flagged.
            if (!file.flagged) {
                file.flagged = true;
                String fileDisplayName = file.displayName;
                prefs.edit().putString("pref_backup_google_latest_file", fileDisplayName).apply();
                EventTracker.logEvent(mActivity, "BR_Restore_SelectFile");
            } else {
                return;
            }
            for (int i = 0; i < files.size(); i++) {
                files.get(i).flagged = i == position;
            }
            backupAdapter.notifyDataSetChanged();
        } else {
            // In delete mode the checkbox inside the row view is toggled directly, and
            // selectedFiles follows its new state by display name, adding only if absent and
            // removing only if present.
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.chb);
            checkBox.setChecked(!checkBox.isChecked());
            String fileDisplayName = files.get(position).displayName;
            if (checkBox.isChecked()) {
                if (!selectedFiles.contains(fileDisplayName)) {
                    selectedFiles.add(fileDisplayName);
                }
            } else {
                if (selectedFiles.contains(fileDisplayName)) {
                    selectedFiles.remove(fileDisplayName);
                }
            }
        }
    }

    @Override
    public final void onBackupFinished(String newBackupFile) {
    }

    @Override
    public final void onFileRestored(String backupFile) {
    }

    @Override
    public final void onRestoreFinished(List<GoogleDriveFile> f) {
        // Ignored when the fragment is not attached; otherwise the list is replaced in place and
        // the redraw is handed to the handler so view work runs on its thread.
        if (isAdded()) {
            files.clear();
            files.addAll(f);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public final void onError(String fileName) {
        if (isAdded()) {
            if (files != null && !files.isEmpty()) {
                Iterator<GoogleDriveFile> iterator = files.iterator();
                while (iterator.hasNext()) {
                    GoogleDriveFile next = iterator.next();
                    if (next.displayName.equals(fileName)) {
                        iterator.remove();
                    }
                }
            }
            // With selection x, y: onError("x") removes x and starts y; onError("y") empties the
            // selection and posts message 0 to redraw.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                if (selectedFiles.contains(fileName)) {
                    selectedFiles.remove(fileName);
                }
                if (!selectedFiles.isEmpty()) {
                    BackupRestoreManager.getInstance(mActivity);
                    BackupRestoreManager.startDeleteFile(mActivity, selectedFiles.get(0));
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the account is checked; without one the user is
        // prompted and the empty view shown, and with one the list is requested again.
        if (isVisibleToUser) {
            if (driveHelper != null && !driveHelper.restoreAccount()) {
                Toast.makeText(mActivity,
                        R.string.note_login_to_restore, Toast.LENGTH_SHORT).show();
                driveHelper.signInFromFragment(this, loginCallback);
                progressBar.setVisibility(View.GONE);
                noFileView.setVisibility(View.VISIBLE);
                EventTracker.logEvent(mActivity, "BR_Restore_Login");
                return;
            } else {
                driveHelper.signInFromFragment(this, null);
            }
            // The listener is set before backupToCloud is called so any callback that call
            // triggers reaches this fragment.
            BackupRestoreManager.getInstance(mActivity).listener = this;
            // The spinner is shown only while the list is still empty; existing rows stay visible
            // while the request runs.
            if (backupAdapter != null && backupAdapter.getCount() == 0 && listView != null) {
                progressBar.setVisibility(View.VISIBLE);
                noFileView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                noFileView.setVisibility(View.GONE);
            }
            BackupRestoreManager.getInstance(mActivity).backupToCloud(mActivity);
        } else {
            // Leaving the page drops any half-made delete selection.
            if (deleteMode) {
                exitDeleteMode();
            }
        }
    }

    private void updateLoginNote() {
        // Shows the sign-in hint only while restoreAccount reports no account; it is re-checked on
        // resume, on status broadcasts and on leaving delete mode.
        if (!driveHelper.restoreAccount()) {
            loginNoteView.setVisibility(View.VISIBLE);
            loginNoteView.setText(R.string.note_login_to_restore);
        } else {
            loginNoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginNote();
    }

    @Override
    public void onDestroy() {
        if (files != null && !files.isEmpty()) {
            files.clear();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            selectedFiles.clear();
        }
        // Drops any pending refresh so the handler does not touch this fragment's views after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (statusReceiver != null) {
            mActivity.unregisterReceiver(statusReceiver);
        }
        if (driveHelper != null) {
            // Clears the helper's listener so the helper no longer holds a callback into this
            // fragment.
            driveHelper.listener = null;
        }
        super.onDestroy();
    }

    /**
     * Created in onActivityCreated; onDestroy calls it without a null check, so it must exist by
     * then.
     */
    private RestoreHandler handler;

    // Refreshes the file list on the main thread once the cloud file list changes.
    static final class RestoreHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a destroyed fragment in memory; a cleared
         * reference makes the message a no-op.
         */
        private WeakReference<RestoreFragment> fragment;

        public RestoreHandler(RestoreFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            RestoreFragment f = fragment.get();
            // Only message 0, the list-changed signal, is handled; any other what value is
            // ignored.
            if (f == null || msg.what != 0) return;
            if (!f.deleteMode) {
                if (f.files.isEmpty()) {
                    f.progressBar.setVisibility(View.GONE);
                    f.noFileView.setVisibility(View.VISIBLE);
                } else {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(f.mActivity);
                    String latest = pref.getString("pref_backup_google_latest_file", "");
                    // Flags the row whose name matches the pref; with no pref the first file is
                    // flagged and its name written back, so pref empty with files a, b gives a
                    // flagged and pref "a".
                    if (!TextUtils.isEmpty(latest)) {
                        for (int i = 0; i < f.files.size(); i++) {
                            GoogleDriveFile file = f.files.get(i);
                            file.flagged = TextUtils.equals(latest, file.displayName);
                        }
                    } else {
                        for (int i = 0; i < f.files.size(); i++) {
                            GoogleDriveFile file = f.files.get(i);
                            file.flagged = i == 0;
                        }
                        latest = f.files.get(0).displayName;
                    }
                    // Written on both paths, so after this refresh the pref holds the current
                    // choice, or, if no file matched, a name missing from the list.
                    PreferenceManager.getDefaultSharedPreferences(f.mActivity)
                            .edit()
                            .putString("pref_backup_google_latest_file", latest)
                            .apply();
                    f.progressBar.setVisibility(View.GONE);
                    f.noFileView.setVisibility(View.GONE);
                    f.listView.setAdapter(f.backupAdapter);
                    f.backupAdapter.notifyDataSetChanged();
                }
            } else {
                // In delete mode the list is redrawn with checkboxes, and the empty view tracks
                // whether any file is left, for example after the last one is deleted.
                f.listView.setAdapter(f.deleteAdapter);
                f.deleteAdapter.notifyDataSetChanged();
                if (f.deleteAdapter.getCount() == 0) {
                    f.noFileView.setVisibility(View.VISIBLE);
                } else if (f.noFileView.getVisibility() == View.VISIBLE) {
                    f.noFileView.setVisibility(View.GONE);
                }
            }
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only to the status action it was registered for.
            if ("action_update_status".equals(action)) {
                updateLoginNote();
                // Without an account no list request is made: the spinner is hidden, the empty
                // view reflects the current adapter, and delete mode is left.
                if (driveHelper == null || !driveHelper.restoreAccount()) {
                    if (!deleteMode) {
                        if (backupAdapter != null && backupAdapter.getCount() == 0) {
                            progressBar.setVisibility(View.GONE);
                            noFileView.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noFileView.setVisibility(View.GONE);
                        }
                    } else {
                        exitDeleteMode();
                    }
                    return;
                }
                if (!deleteMode) {
                    if (backupAdapter != null && backupAdapter.getCount() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        noFileView.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noFileView.setVisibility(View.GONE);
                    }
                    // With an account, the list is requested again just as when the page becomes
                    // visible, unless delete mode is on, in which case that mode is simply left.
                    BackupRestoreManager.getInstance(mActivity).listener = RestoreFragment.this;
                    BackupRestoreManager.getInstance(mActivity).backupToCloud(mActivity);
                } else {
                    exitDeleteMode();
                }
            }
        }
    };
}
