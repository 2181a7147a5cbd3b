/*
 * Lists cloud backup files for deletion, one row per GoogleDriveFile with its display name and a
 * checkbox that mirrors its flagged field. Rows are reused: the view holder is created with a new
 * row, stored in its tag and read back when the row is recycled. A null or empty list shows no
 * rows. The adapter only displays the flag; nothing here changes it.
 */
package com.android.inputmethod.latin.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.google.drive.entity.GoogleDriveFile;
import com.brinefen.keyboard.R;

import java.util.List;

public final class DeleteFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GoogleDriveFile> files;

    public DeleteFileAdapter(Context context, List<GoogleDriveFile> files) {
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public final int getCount() {
        if (files == null || files.isEmpty()) {
            return 0;
        }
        return files.size();
    }

    @Override
    public final Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable across
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so the child views are looked up
        // only once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_google_delete_file, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoogleDriveFile driveFile = (GoogleDriveFile) getItem(position);
        viewHolder.fileName.setText(driveFile.displayName);
        // Set on every bind because a recycled row may still show the previous file's check state.
        viewHolder.checkBox.setChecked(driveFile.flagged);
        return convertView;
    }

    static final class ViewHolder {

        public ViewHolder(View convertView) {
            fileName = (TextView) convertView.findViewById(R.id.file_picker_text);
            checkBox = (CheckBox) convertView.findViewById(R.id.chb);
        }

        TextView fileName;

        CheckBox checkBox;
    }
}
