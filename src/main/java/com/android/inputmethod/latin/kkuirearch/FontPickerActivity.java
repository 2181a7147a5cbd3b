/*
 * Builds the font list in onCreate: row 0 opens the file picker, and row n maps to mFonts index n
 * minus one. loadAppFonts scans every installed package whose name starts with
 * FONT_APP_PACKAGE_PREFIX and turns each .ttf asset under fonts into a FontItem. A file pick comes
 * back through onActivityResult, which builds a FontItem from the path. Both paths end in
 * returnFont, which sets RESULT_OK with the item and finishes.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.kkuirearch.extras.FontItem;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a keyboard font: one of the ".ttf" files under "fonts/" in the assets of an
 * installed font app (the same place FontApplyReceiver reads them from), or a font file chosen
 * through FilePickerActivity. The pick goes back to FontSettingFragment as a FontItem under
 * FontSettingFragment.TAG_FONT_ITEM.
 */
public class FontPickerActivity extends AppCompatActivity {

    /**
     * Package prefix of installed font apps.
     */
    public static final String FONT_APP_PACKAGE_PREFIX = "com.monotype.android.font.";
    /**
     * Request code for the file picker; onActivityResult ignores results with other codes.
     */
    private static final int CODE_SELECT_FONT_FILE = 100;

    /**
     * Fonts listed after the "from file" row at position 0.
     */
    private final List<FontItem> mFonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_picker_activity);
        // Must fill mFonts before the names are built, so label order matches mFonts order.
        loadAppFonts(this);
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.font_picker_from_file));
        for (FontItem item : mFonts) {
            names.add(item.name);
        }
        ListView listView = (ListView) findViewById(R.id.font_picker_list);
        // names holds the from-file label first, then one label per font, which is why the click
        // handler subtracts one.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(FontPickerActivity.this, FilePickerActivity.class);
                    // The extra "file_path" carries the start folder here and the chosen file's
                    // path in the result; only names ending in .ttf are offered.
                    intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString());
                    ArrayList<String> exts = new ArrayList<>();
                    exts.add(".ttf");
                    intent.putStringArrayListExtra("accepted_file_extensions", exts);
                    startActivityForResult(intent, CODE_SELECT_FONT_FILE);
                } else {
                    // For example, position 3 maps to mFonts index 2.
                    returnFont(mFonts.get(position - 1));
                }
            }
        });
    }

    private void loadAppFonts(Context context) {
        PackageManager pm = context.getPackageManager();
        // A package that can't be opened or whose assets can't be listed is printed and skipped
        // while the loop goes on.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (!info.packageName.startsWith(FONT_APP_PACKAGE_PREFIX)) {
                continue;
            }
            try {
                // CONTEXT_IGNORE_SECURITY lets this app open the other package's context to read
                // its assets.
                String[] files = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY)
                        .getAssets().list("fonts");
                if (files == null) {
                    continue;
                }
                for (String file : files) {
                    // The match ignores case, and the name drops the last four characters, so
                    // "Bold.TTF" is kept as "Bold".
                    if (file.toLowerCase().endsWith(".ttf")) {
                        FontItem item = new FontItem();
                        item.type = FontSettingFragment.GRID_TYPE_FONT_FROM_APP;
                        item.name = file.substring(0, file.length() - ".ttf".length());
                        // The path is relative to the font app's assets, so it is only usable
                        // together with packageName.
                        item.path = "fonts/" + file;
                        item.packageName = info.packageName;
                        item.selected = false;
                        mFonts.add(item);
                    }
                }
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void returnFont(FontItem item) {
        Intent data = new Intent();
        // The cast picks the Serializable overload of putExtra and fails at runtime unless
        // FontItem implements Serializable.
        data.putExtra(FontSettingFragment.TAG_FONT_ITEM, (Serializable) item);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing path leaves this activity open on the list.
        if (requestCode == CODE_SELECT_FONT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("file_path");
            if (path == null) {
                return;
            }
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            FontItem item = new FontItem();
            item.type = FontSettingFragment.GRID_TYPE_FONT_FROM_FILE;
            // Cut at the last dot unless the dot comes first: "/sdcard/My.Font.ttf" gives
            // "My.Font", while ".ttf" stays ".ttf".
            item.name = dot > 0 ? name.substring(0, dot) : name;
            item.path = path;
            // Fonts from files carry no package; TypefaceCache loads them by path alone.
            item.packageName = "";
            item.selected = false;
            returnFont(item);
        }
    }
}
