package com.brightcove.android.util;

import android.util.Log;

/**
 * Logs through android.util.Log under the simple name of the class it is made for. The format is
 * applied only when arguments are given, so a message that carries '%' from a URL or a command
 * is logged as it is.
 */
public class Logger {

    private final String mTag;

    public Logger(Class<?> pClass) {
        mTag = pClass.getSimpleName();
    }

    public void d(String pFormat, Object... pArgs) {
        Log.d(mTag, format(pFormat, pArgs));
    }

    public void d(Throwable pThrowable, String pFormat, Object... pArgs) {
        Log.d(mTag, format(pFormat, pArgs), pThrowable);
    }

    public void i(String pFormat, Object... pArgs) {
        Log.i(mTag, format(pFormat, pArgs));
    }

    public void w(String pFormat, Object... pArgs) {
        Log.w(mTag, format(pFormat, pArgs));
    }

    public void e(String pFormat, Object... pArgs) {
        Log.e(mTag, format(pFormat, pArgs));
    }

    public void e(Throwable pThrowable, String pFormat, Object... pArgs) {
        Log.e(mTag, format(pFormat, pArgs), pThrowable);
    }

    private static String format(String pFormat, Object... pArgs) {
        // Without arguments the text is logged unchanged, so "100%" logs as is. With arguments, a
        // literal % must be written as %%.
        return (pArgs == null || pArgs.length == 0) ? pFormat : String.format(pFormat, pArgs);
    }
}
