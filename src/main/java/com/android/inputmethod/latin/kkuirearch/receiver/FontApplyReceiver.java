/*
 * Merges the .ttf fonts found in another package's assets/fonts folder into this app's saved font
 * list, then opens the setup screen. onReceive reads the JSON list from a private file with Gson,
 * uses findSelectedFontIndex to choose where new fonts go, skips fonts that containsFont already
 * finds, writes the list back to the same file, and starts KKEmojiSetupActivity marked as coming
 * from a font apply. The broadcast must carry the source package name in its extra; without it
 * nothing happens.
 */
package com.android.inputmethod.latin.kkuirearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.extras.FontItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FontApplyReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // This is the package whose assets supply the fonts; it is also stored on each new entry.
        String packageName = intent.getStringExtra("keyboard_fonts_apply_from");
        if (packageName != null) {
            Gson gson = new Gson();
            ArrayList<FontItem> fontItems = null;
            // A missing or unreadable file leaves fontItems null, which the code below treats as
            // an empty list; the file is read in chunks of 10240 chars.
            try (FileInputStream inputStream = context.openFileInput("font_list_file_new_ui_setting_1")) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                StringBuffer buffer = new StringBuffer("");
                int read;
                char[] chars = new char[10240];
                while((read = reader.read(chars)) != -1) {
                    buffer.append(chars, 0, read);
                }
                // Gson returns null for empty input, so the null check below is still needed after
                // a successful read.
                fontItems = gson.fromJson(buffer.toString(), new TypeToken<List<FontItem>>() {}.getType());
            } catch (IOException ignored) {
            }
            if (fontItems == null) {
                fontItems = new ArrayList<>();
            }
            AssetManager assetManager;
            try {
                // The package context is used only to reach that package's assets; if the package
                // is not installed, the method returns without writing the file or opening setup.
                assetManager = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets();
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            try {
                // The index is computed once, so every new font is inserted at the same position
                // and later ones land in front of earlier ones. For example, with [A(type 1), B]
                // and files x.ttf then y.ttf, the list becomes [x, A, B] and then [y, x, A, B].
                int insertIndex = findSelectedFontIndex(fontItems);
                String[] mFileList = assetManager.list("fonts");
                for (String string : mFileList) {
                    // The extension test ignores case, but replace removes only a lowercase
                    // ".ttf", so a file named Foo.TTF keeps its extension in the name.
                    if (string.toLowerCase().endsWith(".ttf")) {
                        FontItem fontItem = new FontItem();
                        fontItem.path = "fonts/" + string;
                        fontItem.name = string.replace(".ttf", "");
                        fontItem.packageName = packageName;
                        fontItem.type = 4;
                        // Entries match on path (ignoring case) plus package, so a repeated
                        // broadcast from the same package adds nothing new.
                        if (!containsFont(fontItems, fontItem)) {
                            fontItems.add(insertIndex, fontItem);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The list is written back even if listing the assets failed, and the private file is
            // fully overwritten.
            String fontItemListJson = gson.toJson(fontItems);
            try {
                FileOutputStream mFileOutputStream = context.openFileOutput("font_list_file_new_ui_setting_1", Context.MODE_PRIVATE);
                mFileOutputStream.write(fontItemListJson.getBytes());
                mFileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent setupIntent = new Intent();
            setupIntent.setClassName(context, KKEmojiSetupActivity.class.getName());
            // NEW_TASK is required to start an activity from a receiver's context, which has no
            // task of its own.
            setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setupIntent.putExtra("from_FontApply", true);
            context.startActivity(setupIntent);
        }
    }

    /**
     * Returns the position of the first entry with type 1, or 0 for a null list, an empty list, or
     * a list without such an entry, so new fonts go just before that entry or at the front.
     */
    private static int findSelectedFontIndex(ArrayList<FontItem> fontItemArrayList) {
        if (fontItemArrayList != null && !fontItemArrayList.isEmpty()) {
            for (int i = 0; i < fontItemArrayList.size(); ++i) {
                if (fontItemArrayList.get(i).type == 1) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Matches on path ignoring case and on packageName exactly; a null or empty list gives false.
     * fontItem's path and packageName must be non-null, while a list item with a null path or
     * package simply does not match.
     */
    private static boolean containsFont(ArrayList<FontItem> fontItemArrayList,FontItem fontItem) {
        if (fontItemArrayList != null && !fontItemArrayList.isEmpty()) {
            for (int i = 0; i < fontItemArrayList.size(); ++i) {
                FontItem item = fontItemArrayList.get(i);
                if (fontItem.path.equalsIgnoreCase(item.path) && fontItem.packageName.equals(item.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
