// Stand-in for the Facebook SDK, which no registry serves: the one helper the code uses.
package com.facebook.internal;

import java.io.File;

public final class Utility {
    public static void deleteDirectory(File directoryOrFile) {
        if (directoryOrFile == null || !directoryOrFile.exists()) {
            return;
        }
        File[] children = directoryOrFile.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directoryOrFile.delete();
    }
}
