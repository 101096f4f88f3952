/*
 * Static logging entry points: l takes a mode and a message, and lf, which also takes a Context,
 * forwards to l. Both return without output.
 */
package com.syvalor.milobeyond.utils;

import android.content.Context;

import java.io.File;

public class OGILVYLog {

    private static final String TAG = "TN_LOG";

    public static final boolean DEBUG_ON=false;
    public static final boolean LOCAL_TEST_ON=false;
    private static final boolean DEBUG_LOGFILE = false;
    private static final String LABS_LOGFILE = "MGlog.txt";

    private static File mLogFile;
    private static String mPathFile;
    private static int mCanWriteToFile = -1;

    private static Context mLastContext = null;

    /** Logging is disabled in this build; messages are discarded. **/
    public static void l(int mode, String message) {
    }

    public static void lf(Context context, int mode, String message){
        // The context is not passed on, so lf behaves exactly as l.
        l(mode, message);
    }
}
