/*
 * Shows a list of GoogleDriveFile entries as rows, each holding a display name and a checkbox.
 * Each row view is inflated from item_google_backup_file only when no recycled view is offered,
 * and its two child views are cached in a ViewHolder stored as the view's tag.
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

public final class BackupFileAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so a caller must call notifyDataSetChanged after changing this list.
	 */
	private List<GoogleDriveFile> driveFiles;

	public BackupFileAdapter(Context context, List<GoogleDriveFile> files) {
		this.inflater = LayoutInflater.from(context);
		this.driveFiles = files;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the host view asks for no rows.
		return driveFiles == null || driveFiles.isEmpty() ? 0 : driveFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return driveFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder in the tag, so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_google_backup_file, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoogleDriveFile file = (GoogleDriveFile) getItem(position);
		holder.fileNameView.setText(file.displayName);
		// The checkbox mirrors the file's flagged field; no listener is attached here, so ticking
		// the box does not change flagged.
		holder.checkBox.setChecked(file.flagged);

		return convertView;
	}

	static final class ViewHolder {

		TextView fileNameView;
		CheckBox checkBox;

		public ViewHolder(View rootView) {
			fileNameView = (TextView) rootView.findViewById(R.id.file_picker_text);
			checkBox = (CheckBox) rootView.findViewById(R.id.chb);
		}
	}
}
