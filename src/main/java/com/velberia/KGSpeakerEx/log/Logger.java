/*
 * Static wrappers over android.util.Log that drop null messages. Info lines are also dropped
 * unless KGSpeechEngin.DEBUG is true, while warnings and errors are logged regardless of that
 * flag, optionally with a Throwable.
 */
package com.velberia.KGSpeakerEx.log;

import android.util.Log;

import com.velberia.KGSpeakerEx.KGSpeechEngin;

public class Logger {

    public static void logInfo(String TAG, String line) {
        if (KGSpeechEngin.DEBUG && line != null)
            Log.i(TAG, line);
    }

    public static void logWarning(String TAG, String line) {
        if (line != null)
            Log.w(TAG, line);
    }

    public static void logError(String TAG, String line) {
        if (line != null)
            Log.e(TAG, line);
    }

    public static void logWarning(String TAG, String message, Throwable t){
       if (message != null)
           Log.w(TAG, message, t);
    }

    public static void logError(String TAG, String message, Throwable t){
        if (message !=null)
            Log.e(TAG, message, t);
    }
}
