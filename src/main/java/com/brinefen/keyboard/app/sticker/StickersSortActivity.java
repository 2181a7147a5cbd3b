/*
 * Lets the user reorder installed sticker packs by drag and drop and then save the order. onResume
 * reloads installedStickers from StickerHelper, and the adapter is built on that same list, so
 * each resume discards unsaved moves. drop reorders entries through the adapter. The save button
 * writes installedStickers as JSON to the default shared preferences, broadcasts a sticker change
 * and closes the screen.
 */
package com.brinefen.keyboard.app.sticker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.adapters.facebook.R;
import com.google.gson.Gson;
import com.brinefen.keyboard.Util.StickerHelper;
import com.brinefen.keyboard.app.BaseActivity;
import com.brinefen.keyboard.entity.StickerInfo;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class StickersSortActivity extends BaseActivity
    implements View.OnClickListener, DragSortListView.DropListener {

  private StickerSortAdapter adapter;

  private DragSortListView sortListView;
  private TextView saveBtn;
  /**
   * The same list instance is given to the adapter, so clearing and refilling it here changes what
   * the list view shows.
   */
  private final List<StickerInfo> installedStickers = new ArrayList<>();


  /**
   * Needs the adapter from initView, which onCreate creates before onResume can call this.
   */
  private void reloadStickers() {
    List<StickerInfo> stickerInfos = StickerHelper.getInstalledStickers(this);
    installedStickers.clear();
    installedStickers.addAll(stickerInfos);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131623978);
    initView();
    bindListeners();

  }

  private void bindListeners() {
    saveBtn.setOnClickListener(this);
    sortListView.setDropListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131689484, menu);
    return true;
  }

  private void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(2131231501);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StickersSortActivity.this.finish();
      }
    });
    sortListView = findViewById(R.id.update_list_view);
    adapter = new StickerSortAdapter(this, installedStickers);
    sortListView.setAdapter(adapter);
    sortListView.setDragEnabled(true);
    saveBtn = findViewById(R.id.save);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    reloadStickers();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (installedStickers!= null &&!installedStickers.isEmpty()) {
      installedStickers.clear();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    item.getItemId();
    return super.onOptionsItemSelected(item);
  }


  /**
   * A drop onto its own position is ignored; otherwise the item at from is taken out and inserted
   * at to.
   */
  @Override public void drop(int from, int to) {
    if (from != to) {
      final StickerInfo item = (StickerInfo) adapter.getItem(from);
      adapter.remove(from);
      adapter.insert(to, item);
    }
  }

  /**
   * Registered only on the save button. An empty list shows a message and saves nothing.
   */
  @Override public void onClick(View v) {
    if (!installedStickers.isEmpty()) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      Gson gson = new Gson();
      preferences.edit().putString("pref_sticker_installed_list", gson.toJson(installedStickers)).apply();
      Toast.makeText(this, 2131952953, Toast.LENGTH_SHORT).show();
      // The broadcast carries no package extra.
      sendBroadcast(new Intent("action_sticker_changed"));
      finish();
    } else {
      Toast.makeText(this, 2131952361, Toast.LENGTH_SHORT).show();
    }
  }
}
