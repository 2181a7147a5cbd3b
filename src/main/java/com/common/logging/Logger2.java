/*
 * Logs under the tag EMsg with a prefix naming the source file and line of the calling code, found
 * by scanning the current stack trace.
 */
package com.common.logging;

import android.util.Log;

/**
 * Logging helper that prefixes each message with the caller's file and line.
 *
 */
public final class Logger2 {
  private static Logger2 instance;

  private static synchronized Logger2 getInstance() {
    if (instance == null) {
      instance = new Logger2();
    }
    return instance;
  }

  private static String getCallerInfo() {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    if (stack == null) {
      return null;
    }

    // The first frame that is not native and not in Thread or Logger2 is taken as the caller,
    // giving output like "[ Foo.java:42 ] - msg". If no frame qualifies, the prefix is the text
    // null.
    for (StackTraceElement element : stack) {
      if (!element.isNativeMethod()
          && !element.getClassName().equals(Thread.class.getName())
          && !element.getClassName().equals(Logger2.getInstance().getClass().getName())) {
        return "[ " + element.getFileName() + ":" + element.getLineNumber() + " ]";
      }
    }
    return null;
  }

  public static int error(String msg) {
    return Log.e("EMsg", getCallerInfo() + " - " + msg);
  }

  public static int debug(String msg) {
    return Log.d("EMsg", getCallerInfo() + " - " + msg);
  }
}
