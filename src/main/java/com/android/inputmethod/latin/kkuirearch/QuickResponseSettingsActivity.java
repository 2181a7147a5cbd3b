/*
 * Lets the user manage the quick response list stored as a JSON string array under
 * "pref_quick_response_list". The list is shown in a DragSortListView. Dragging reorders it
 * through drop, tapping a row opens an edit dialog, the floating button opens an add dialog, and
 * the delete menu item opens QuickResponseDeleteActivity. Each add, edit and reorder saves the
 * whole list at once. Opening either dialog dismisses the other, so at most one is shown.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.mobeta.android.dslv.DragSortListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickResponseSettingsActivity extends AppCompatActivity implements DragSortListView.DropListener {

    /**
     * The latest add and edit dialogs are kept so each click handler can dismiss the other's
     * dialog. editText and addEditText point at the EditText of the latest dialog of each kind,
     * and that dialog's OK callback reads it.
     */
    MaterialDialog editDialog;
    MaterialDialog addDialog;
    EditText editText;
    EditText addEditText;

    private DragSortListView dragList;
    ResponseAdapter responseAdapter;

    /**
     * The single list shared by the adapter, loadResponses and saveResponses. loadResponses clears
     * and refills it in place instead of replacing it, so the adapter keeps showing this same
     * object after a reload.
     */
    ArrayList<String> responses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_response_settings_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.quick_response_title);
        }
        // Written as true on every creation; this class only writes this flag and never reads it.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("quick_response_new_hint", true).apply();
        // Loads before the adapter is built; onResume then loads again, since it always follows
        // onCreate.
        loadResponses();
        dragList = (DragSortListView) findViewById(R.id.response_drag_sort_list);
        responseAdapter = new ResponseAdapter(this, responses);
        dragList.setAdapter(responseAdapter);
        dragList.setOnItemClickListener(new ItemClickListener());
        dragList.setDropListener(this);
        dragList.setDragEnabled(true);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The custom view from text_in_preview_dialog is cast to EditText below, so that
                // layout's root must be an EditText.
                addDialog = new MaterialDialog.MaterialDialogBuilder(QuickResponseSettingsActivity.this)
                        .title(R.string.add_response)
                        .customView(R.layout.text_in_preview_dialog)
                        .positiveText(R.string.dialog_ok)
                        .negativeText(R.string.dialog_cancel)
                        .contentColor(R.color.black_87_alpha)
                        .callback(new MaterialDialog.MaterialDialogCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                String newResponse = addEditText.getText().toString();
                                // An empty entry only shows a toast. The dialog is still dismissed
                                // below, so the user must open it again.
                                if (TextUtils.isEmpty(newResponse)){
                                    Toast.makeText(QuickResponseSettingsActivity.this, R.string.response_cannot_be_null, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Index 0 puts the new response at the top. It is saved before
                                    // the adapter is told, so the stored list already matches what
                                    // is shown.
                                    responses.add(0, newResponse);
                                    saveResponses();
                                    responseAdapter.notifyDataSetChanged();
                                }
                                addDialog.dismiss();
                                // Both callbacks hide the keyboard in two ways: they set the
                                // window's soft input state to hidden and ask the IME to hide for
                                // the dialog view's window.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                addDialog.dismiss();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                            }
                        })
                        .build();
                addEditText = (EditText) addDialog.customView;
                addDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                addDialog.show();
                // The keyboard is toggled once right away and again 100 ms later with SHOW_FORCED.
                // The delayed call is posted on the field's view, so it runs on the UI thread
                // after show() returns.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                addEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from preferences on every resume, so deletions made in
        // QuickResponseDeleteActivity appear on return.
        loadResponses();
        // Needed because loadResponses refills the list in place without telling the adapter.
        responseAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart(getString(R.string.quick_response_title));
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    /**
     * Uses the same loading rule as QuickResponseDeleteActivity: a missing or empty stored string
     * gives the default_quick_response array, and anything else is parsed by Gson as a list of
     * strings. The list is cleared first so repeated calls never append duplicates.
     */
    private void loadResponses(){
        responses.clear();
        String savedResponseListStr = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_quick_response_list", null);
        if (TextUtils.isEmpty(savedResponseListStr)){
            List<String> savedResponseList = Arrays.asList(getResources().getStringArray(R.array.default_quick_response));
            responses.addAll(savedResponseList);
        } else {
            List<String> savedResponseList = new Gson().fromJson(savedResponseListStr, new TypeToken<List<String>>(){}.getType());
            responses.addAll(savedResponseList);
        }
    }

    /**
     * Serializes the whole list, for example ["Hi","Busy"], and stores it with apply(), which
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    final void saveResponses(){
        String savedContentStr = new Gson().toJson(responses);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_quick_response_list", savedContentStr).apply();
    }

    /**
     * Called by DragSortListView when a dragged row is dropped. Moves one item: [A,B,C,D] with
     * drop(0,2) becomes [B,C,D] after the remove, then [B,C,A,D]. The new order is saved at once.
     */
    @Override
    public final void drop(int from, int to) {
        if (from != to) {
            String item = responses.get(from);
            responses.remove(from);
            responseAdapter.notifyDataSetChanged();
            responses.add(to, item);
            saveResponses();
            responseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_response_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            // No save is needed before leaving, because every add, edit and reorder here has
            // already been saved, and the delete screen reads the list from the preference.
            startActivity(new Intent(this, QuickResponseDeleteActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.quick_response_title));
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Like the delete screen's adapter, it counts and reads the outer responses list. It reuses
     * convertView when one is given and otherwise inflates a row with a null parent.
     */
    final class ResponseAdapter extends ArrayAdapter<String> {

        public ResponseAdapter(Context context, List<String> responses) {
            super(context, 0, responses);
        }

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String response = responses.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_response_setting_list_item, null, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.response);
            textView.setText(response);
            return convertView;
        }
    }

    final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // An open add dialog is dismissed first, as the floating button does for the edit
            // dialog, so the two dialogs never overlap.
            if (addDialog != null && addDialog.isShowing()){
                addDialog.dismiss();
            }
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            editDialog = new MaterialDialog.MaterialDialogBuilder(QuickResponseSettingsActivity.this)
                    .title(R.string.edit_response)
                    .customView(R.layout.text_in_preview_dialog)
                    .positiveText(R.string.dialog_ok)
                    .negativeText(R.string.dialog_cancel)
                    .contentColor(R.color.black_87_alpha)
                    .callback(new MaterialDialog.MaterialDialogCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            String editedContent = editText.getText().toString();
                            if (TextUtils.isEmpty(editedContent)){
                                Toast.makeText(QuickResponseSettingsActivity.this, R.string.response_cannot_be_null, Toast.LENGTH_SHORT).show();
                            } else {
                                // position was captured when the row was tapped. The edited text
                                // replaces the item at that index, and the list is saved at once.
                                responses.set(position, editedContent);
                                saveResponses();
                                responseAdapter.notifyDataSetChanged();
                            }
                            editDialog.dismiss();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            editDialog.dismiss();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                        }
                    })
                    .build();
            editText = (EditText) editDialog.customView;
            editDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            editDialog.show();
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // The field is filled with the current text after show(), so OK with no changes writes
            // the same text back.
            final String oldContent = responses.get(position);
            editText.setText(oldContent);
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing on this screen removes items, so the list is empty only if the stored one was.
        // Skipping the save then leaves the preference unchanged.
        if (! responses.isEmpty()){
            saveResponses();
        }
        super.onBackPressed();
    }
}
