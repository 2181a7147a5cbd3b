/*
 * Lets the user walk the folder tree and pick one file, handing its absolute path back as the
 * activity result. onCreate builds the list and reads the start folder and extension filter from
 * the launching intent. It then calls showDirectory, which refills mFiles and the adapter in step.
 * A tap on a folder calls showDirectory again, and a tap on a file ends the activity with
 * RESULT_OK. mDirectory, set by each showDirectory call, is where Back climbs from.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinefen.keyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the file system from the folder in the "file_path" extra and returns the chosen file's
 * absolute path under "file_path". When "accepted_file_extensions" is given, only folders and files
 * ending in one of those extensions are listed.
 */
public class FilePickerActivity extends AppCompatActivity {

    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = "accepted_file_extensions";

    private File mDirectory;
    private ArrayList<String> mExtensions;
    /**
     * Kept parallel to the adapter: entry i here is the file behind list row i.
     */
    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity);
        mPathView = (TextView) findViewById(R.id.file_picker_path);
        ListView listView = (ListView) findViewById(R.id.file_picker_list);
        listView.setEmptyView(findViewById(R.id.file_picker_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFiles directly, which holds only because showDirectory
                // adds the adapter labels in mFiles order.
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    showDirectory(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
        mExtensions = getIntent().getStringArrayListExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS);
        // Without the extra, browsing starts at the external storage root.
        File start = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        showDirectory(start);
    }

    private void showDirectory(File directory) {
        mDirectory = directory;
        mPathView.setText(directory.getAbsolutePath());
        mFiles.clear();
        // Folders first, each group in name order.
        List<File> plainFiles = new ArrayList<>();
        // listFiles gives null when the folder cannot be listed; the list then stays empty and the
        // empty view shows.
        File[] files = directory.listFiles();
        if (files != null) {
            // Sorting by path name gives name order, since every entry shares this parent.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                // Folders are kept whatever the extension filter, so the user can still move
                // through them; hidden entries of either kind were skipped above.
                if (file.isDirectory()) {
                    mFiles.add(file);
                } else if (isAccepted(file.getName())) {
                    plainFiles.add(file);
                }
            }
        }
        mFiles.addAll(plainFiles);
        mAdapter.clear();
        for (File file : mFiles) {
            // Folders get a trailing separator, so a folder named Music shows as Music/.
            mAdapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isAccepted(String name) {
        if (mExtensions == null || mExtensions.isEmpty()) {
            return true;
        }
        String lowerName = name.toLowerCase();
        for (String extension : mExtensions) {
            // A case-insensitive suffix test: with extensions [".gif"], "Cat.GIF" lowers to
            // "cat.gif" and is accepted.
            if (lowerName.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back climbs to the parent folder first; at the top it cancels the pick.
        File parent = mDirectory != null ? mDirectory.getParentFile() : null;
        // An unreadable parent counts as the top, so Back cancels the pick instead of showing a
        // folder it could not list.
        if (parent != null && parent.canRead()) {
            showDirectory(parent);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
