/*
 * Lets the user reorder the installed sticker list by dragging and saves the new order. onResume
 * reads the list from the pref_sticker_installed_list preference as Gson JSON into stickers, which
 * is handed to StickerSortAdapter. drop moves an item within the adapter's items. The done button
 * writes stickers back as JSON, broadcasts action_sticker_changed and closes; an empty list is
 * never written.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapter.StickerSortAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.mobeta.android.dslv.DragSortListView;
import com.miriria.promotion.entity.StickerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸排序
 */
public class StickersSortActivity extends AppCompatActivity implements View.OnClickListener, DragSortListView.DropListener {

    private static final String TAG = StickersSortActivity.class.getSimpleName();

    private Toolbar toolbar;
    private DragSortListView sortList;
    private TextView doneButton;

    private StickerSortAdapter adapter;
    /**
     * Filled in onResume from the stored JSON and given to the adapter. The done button saves this
     * list.
     */
    private List<StickerInfo> stickers = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_sort);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sortList = (DragSortListView) findViewById(R.id.sort_list);
        adapter = new StickerSortAdapter(this, stickers);
        sortList.setAdapter(adapter);
        // Enables dragging; the reorder itself is done in drop, which is set as the drop listener
        // below.
        sortList.setDragEnabled(true);

        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        sortList.setDropListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stickers_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so coming back reloads the stored order. An empty or missing
        // preference leaves the current list as it is.
        String installedJson = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_sticker_installed_list", "");
        if (!TextUtils.isEmpty(installedJson)) {
            try {
                // A parse failure is logged and caught here, so it doesn't crash the screen.
                List<StickerInfo> list = new Gson().fromJson(installedJson, new TypeToken<List<StickerInfo>>() {
                }.getType());
                stickers.clear();
                stickers.addAll(list);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickers != null && !stickers.isEmpty()) {
            stickers.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Saving an empty list is refused with a toast, so the stored list is not overwritten with
        // nothing.
        if (!stickers.isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            preferences.edit().putString("pref_sticker_installed_list", gson.toJson(stickers)).apply();
            Toast.makeText(this, R.string.stickers_sort_save_success, Toast.LENGTH_SHORT).show();
            // The broadcast carries no package extra, so receivers that filter by package, such as
            // the detail screen's, ignore it.
            sendBroadcast(new Intent("action_sticker_changed"));
            finish();
        } else {
            Toast.makeText(this, R.string.no_stickers_installed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void drop(int from, int to) {
        if (from != to) {
            StickerInfo item = (StickerInfo) adapter.getItem(from);
            adapter.items.remove(from);
            adapter.notifyDataSetChanged();

            adapter.items.add(to, item);
            adapter.notifyDataSetChanged();
        }
    }
}
