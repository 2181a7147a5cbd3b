/*
 * Records an uncaught exception in a log file on external storage, reports it to Umeng, may open a
 * crash dialog, and then ends the process. The singleton keeps a Context and a previous handler in
 * public fields. Callers must set these before a crash arrives, because the handler reads context
 * for package info, reporting and preferences. The same text goes both to the file and into
 * logBuilder, which becomes the dialog text. The dialog needs the remote flag
 * bool_enable_crash_dialog on and the preference pref_is_show_crash_dialog (default true) not
 * turned off.
 */
package com.common.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.inputmethod.latin.kkuirearch.CrashDialogActivity;
import com.common.firebase.config.RemoteConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = "CrashHandler";

  /**
   * Resolved once when the class loads; each dump goes to kk_crash.log inside this directory.
   */
  public static final String crashLogDir = Environment.getExternalStorageDirectory()
      .getPath() + "/EmojiKeyboard/crash/log/";

  private static CrashHandler instance = new CrashHandler();

  public Context context;

  public Thread.UncaughtExceptionHandler defaultHandler;

  /**
   * Rebuilt on a crash only when storage is mounted. When storage is unmounted the field keeps its
   * earlier value, which is null before the first dump, so no dialog is started.
   */
  private StringBuilder logBuilder;

  private CrashHandler() {
  }

  public static CrashHandler getInstance() {
    return instance;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    try {
      // Set to true for any non-null throwable, so the previous handler runs only when throwable
      // is null; every other path sleeps and then kills the process.
      boolean handled = false;
      if (null != throwable) {
        handled = true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          Log.w(TAG, "sdcard unmounted,skip dump exception");
        } else {
          final File dir = new File(crashLogDir);
          if (!dir.exists()) {
            dir.mkdirs();
          }

          long current = System.currentTimeMillis();
          String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
          File file = new File(crashLogDir + "kk_crash.log");
          FileWriter fileWriter = null;

          logBuilder = new StringBuilder();

          try {
            // start a fresh log once the file grows past 500 KB
            if (file.length() > 500 * 1024) {
              // Example: a 600 KB file is over 512,000 bytes, so it is truncated and this crash
              // starts it fresh; a 400 KB file is appended to.
              fileWriter = new FileWriter(file, false);
            } else {
              fileWriter = new FileWriter(file, true);
            }
            PrintWriter pw = new PrintWriter(new BufferedWriter(fileWriter));

            pw.println(time);
            logBuilder.append(time).append("\n");

            PackageManager pm = context.getPackageManager();

            PackageInfo pi;
            // If the package info is missing, the version line is left out of both the file and
            // logBuilder, and the rest of the dump continues.
            try {
              pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
              pw.print("App Version: ");
              pw.print("kk".toUpperCase());
              pw.print("_V");
              pw.println(pi.versionName);
              logBuilder.append("App Version: ").append("kk".toUpperCase()).append("_V").append(pi.versionName).append("\n");
            } catch (PackageManager.NameNotFoundException e) {
              Log.e(TAG, "NameNotFoundException");
            }

            pw.print("OS Version: ");
            pw.print(Build.VERSION.RELEASE);
            pw.print("_");
            pw.println(Build.VERSION.SDK_INT);

            pw.print("Vendor: ");
            pw.println(Build.MANUFACTURER);
            pw.print("Model: ");
            pw.println(Build.MODEL);
            pw.print("CPU ABI: ");
            pw.println(Build.CPU_ABI);
            logBuilder.append("OS Version: ").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).append("\n");

            logBuilder.append("Vendor: ").append(Build.MANUFACTURER).append("\n");
            logBuilder.append("Model: ").append(Build.MODEL).append("\n");
            logBuilder.append("CPU ABI: ").append(Build.CPU_ABI).append("\n");


            pw.println();
            throwable.printStackTrace(pw);
            pw.println();
            pw.print("================================================");
            pw.println();
            // Closing flushes the buffered writer into the file. An exception anywhere above jumps
            // to the catch below, skips the remaining lines and can leave logBuilder only partly
            // filled.
            pw.close();

            // The stack trace is rendered a second time into a string, because the PrintWriter
            // above writes only to the file.
            StringWriter sWriter = new StringWriter();
            PrintWriter pWriter = new PrintWriter(sWriter);
            ((Throwable) throwable).printStackTrace(pWriter);
            pWriter.close();

            logBuilder.append(sWriter.toString()).append("\n");
          } catch (Exception e) {
            Log.e(TAG, "dump crash info failed");
          }

        }

        // report exception to umeng
        MobclickAgent.reportError(context, throwable);


        if (RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_enable_crash_dialog")) {
          final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          boolean show = prefs.getBoolean("pref_is_show_crash_dialog", true);
          if (show) {
            if (logBuilder != null) {
              CrashDialogActivity.start(context, logBuilder.toString());
            }
          }
        }
      }

      if (!handled && defaultHandler != null)
        defaultHandler.uncaughtException(thread, throwable);
      else {
        try {
          // The three-second pause leaves time for the report and the dialog start before the
          // process is killed.
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          Log.e(TAG, e.getMessage());
        }
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    throwable.printStackTrace();
  }
}
