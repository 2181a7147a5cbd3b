// Stand-in for Google Drive, which no registry serves: the drive is a directory on this machine (the
// system property drive.dir, else drive/ in the app's files dir). A folder is a directory and a file
// is a file, each named by its title; a hidden .mimetypes file in each folder keeps the MIME types
// of its entries. A DriveId is the entry's path below the drive's root ("" for the root).
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class LocalDrive {
    static final String FOLDER_MIME_TYPE = DriveFolder.MIME_TYPE;
    private static final String MIME_FILE = ".mimetypes";

    final File root;

    private LocalDrive(File root) {
        this.root = root;
        root.mkdirs();
    }

    static LocalDrive open(Context context) {
        String dir = System.getProperty("drive.dir");
        return new LocalDrive(dir != null ? new File(dir) : new File(context.getFilesDir(), "drive"));
    }

    File file(DriveId id) {
        return id.path.isEmpty() ? root : new File(root, id.path);
    }

    synchronized Metadata metadata(DriveId id) {
        File f = file(id);
        if (!f.exists()) {
            return null;
        }
        String mime = f.isDirectory() ? FOLDER_MIME_TYPE : mimeTypes(f.getParentFile()).getProperty(f.getName());
        // The created date given here is the file's last-modified time, unlike Drive, which
        // reports when the entry was created.
        return new Metadata(id, id.path.isEmpty() ? "root" : f.getName(), mime, f.isDirectory() ? 0L : f.length(),
                new Date(f.lastModified()));
    }

    synchronized List<Metadata> children(DriveId folder) {
        List<Metadata> list = new ArrayList<Metadata>();
        String[] names = file(folder).list();
        if (names != null) {
            java.util.Arrays.sort(names);
            for (String name : names) {
                if (!name.equals(MIME_FILE)) {
                    list.add(metadata(new DriveId(folder.path.isEmpty() ? name : folder.path + "/" + name)));
                }
            }
        }
        return list;
    }

    synchronized List<Metadata> all(DriveId folder, List<Metadata> into) {
        for (Metadata m : children(folder)) {
            into.add(m);
            if (m.isFolder()) {
                all(m.getDriveId(), into);
            }
        }
        return into;
    }

    synchronized DriveId create(DriveId parent, String title, String mimeType, File contents) throws IOException {
        // A slash is refused because the title is the file name, though Drive accepts slashes in
        // titles.
        if (title == null || title.isEmpty() || title.contains("/") || title.equals(MIME_FILE)) {
            throw new IOException("Invalid title: " + title);
        }
        File dir = file(parent);
        if (!dir.isDirectory()) {
            throw new IOException("No such folder: " + parent);
        }
        // An existing file with this title is overwritten and an existing folder is reused, unlike
        // Drive, which lets one folder hold many entries with the same title.
        File target = new File(dir, title);
        if (FOLDER_MIME_TYPE.equals(mimeType)) {
            if (!target.isDirectory() && !target.mkdir()) {
                throw new IOException("Cannot create folder " + target);
            }
        } else {
            copy(contents, target);
            Properties types = mimeTypes(dir);
            if (mimeType != null) {
                types.setProperty(title, mimeType);
            } else {
                types.remove(title);
            }
            OutputStream out = new FileOutputStream(new File(dir, MIME_FILE));
            try {
                types.store(out, null);
            } finally {
                out.close();
            }
        }
        return new DriveId(parent.path.isEmpty() ? title : parent.path + "/" + title);
    }

    synchronized boolean delete(DriveId id) {
        if (id.path.isEmpty()) {
            return false;
        }
        return deleteTree(file(id));
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }

    private static Properties mimeTypes(File dir) {
        Properties types = new Properties();
        File f = new File(dir, MIME_FILE);
        if (f.exists()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    types.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // An unreadable list leaves the types unknown.
            }
        }
        return types;
    }

    static void copy(File from, File to) throws IOException {
        InputStream in = from != null && from.exists() ? new FileInputStream(from) : null;
        OutputStream out = new FileOutputStream(to);
        try {
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
        }
    }
}
