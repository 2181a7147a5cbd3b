/*
 * Process and memory helpers built on ActivityManager and the /proc filesystem. Total RAM is read
 * from the first line of /proc/meminfo, while available RAM comes from ActivityManager.MemoryInfo;
 * both are reported in megabytes. Running process names come from walking the numeric directories
 * of /proc, reading each cmdline file and falling back to the stat file when cmdline is empty or
 * unreadable. A fixed package list backs isPackageAllowed, and getInstance keeps one lazily
 * created object holding the first Context it is given.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ProcessUtils {

    /**
     * Log tag shared by the static helpers below.
     */
    private static final String TAG = "g";

    public static ProcessUtils instance;

    public Context context;
    private ActivityManager activityManager;

    /**
     * Filled once by the static block; isPackageAllowed does exact, case-sensitive matches against
     * it.
     */
    private static List<String> emojiKeyboardPackages = new ArrayList<>();

    static {
        emojiKeyboardPackages.add("emoji.keyboard.emoticonkeyboard");
        emojiKeyboardPackages.add("emoji.keyboard.emoticonkeyboard.premium");
        emojiKeyboardPackages.add("com.brinefen.keyboard");
        emojiKeyboardPackages.add("com.emojifamily.emoji.keyboard");
    }

    /**
     * The object is created on the first call only, so later calls get the first caller's Context
     * and ignore their own argument.
     */
    public static ProcessUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessUtils(context);
        }
        return instance;
    }

    private ProcessUtils(Context context) {
        this.context = context;
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        this.activityManager = (ActivityManager) context.getSystemService("activity");
    }


    public static void killBackgroundProcess(Context context, String packageName) {
        ((ActivityManager) context.getSystemService("activity")).killBackgroundProcesses(packageName);
    }

    public static boolean isPackageAllowed(String pkg) {
        return emojiKeyboardPackages.contains(pkg);
    }

    /**
     * 获取手机总运行内存(RAM)
     */
    public static long getTotalMemory() {
        // Stays 0 when /proc/meminfo cannot be read, so callers see 0 rather than an exception.
        long l = 0L;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // The first line looks like "MemTotal: 3883376 kB"; splitting on whitespace makes
            // index 1 the kB count, and integer division by 1024 gives 3792 MB.
            l = Integer.valueOf(bufferedReader.readLine().split("\\s+")[1]) / 1024;
            bufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return l;
    }

    /**
     * 获取手机可用运行内存(RAM)
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // availMem is in bytes; dividing by 1048576 (1024 * 1024) gives whole MB, so 536870912
        // bytes become 512.
        return memoryInfo.availMem / 1048576L;
    }


    public static List<String> getRunningProcessNames() {
        List<String> allProcesses = new ArrayList<>();

        // Process all files under /proc.
        for (File processDir : new File("/proc").listFiles()) {
            // If the file is a directory and consists of only digits, it
            // represents a process.
            int pid;

            // Only numeric directory names are process IDs; entries such as "self" fail parseInt
            // and are skipped.
            if (processDir.isDirectory()) {

                try {
                    pid = Integer.parseInt(processDir.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    allProcesses.add(getProcessName(pid));
                } catch (IOException e) {
                    // A process that exits mid-scan makes its files unreadable; it is logged and
                    // left out, and the scan goes on.
                    Log.e(TAG, "Error reading from /proc/%d." + String.valueOf(pid));
                }
            }
        }

        return allProcesses;
    }

    private static String getProcessName(int pid) throws IOException {
        String processName = null;

        // Try to read the process name from the command line.
        try {
            // cmdline separates arguments with NUL characters, which trim() strips from the ends,
            // so kernel threads with an empty cmdline end up empty here.
            processName = readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
            // Ignored - we should try to read the 'stat' file.
        }

        // Try to read from the stat file
        if (TextUtils.isEmpty(processName)) {
            String stats = readFile(String.format("/proc/%d/stat", pid));
            // The stat file starts like "1234 (name) S ...", so token 1 with its parentheses
            // removed is the short name.
            processName = stats.split("\\s+")[1].replace("(", "").replace(")", "");
        }

        return processName;
    }

    /**
     * Lines are joined with "\n" and no trailing newline; the reader is closed in finally even
     * when reading throws.
     */
    private static String readFile(String path) throws IOException {
        String fileAsString;
        BufferedReader reader = null;
        try {
            StringBuilder output = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            String newLine = "";
            while (line != null) {
                output.append(newLine).append(line);
                newLine = "\n";
                line = reader.readLine();
            }
            fileAsString = output.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return fileAsString;
    }


}
