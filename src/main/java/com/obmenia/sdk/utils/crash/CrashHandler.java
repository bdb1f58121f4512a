/*
 * Installs itself as the process-wide handler for uncaught exceptions. When a thread dies, it
 * builds a record from the time, the thread name and the stack trace. It writes that record to the
 * log and appends it to crash.log in the cache directory. It then passes the same thread and
 * exception to the handler that was in place before init.
 */
package com.obmenia.sdk.utils.crash;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception to crash.log in the cache directory and the log, then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the handler does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The check stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // Locale.US keeps the digits Western whatever the device language; the record is the time,
        // a space and the thread name, then the stack trace on the following lines.
        String record = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " " + thread.getName() + "\n" + trace + "\n";
        Log.e("crash: " + record);
        // Opened in append mode, so records of earlier crashes stay in the file.
        try (FileWriter writer = new FileWriter(new File(context.getCacheDir(), "crash.log"), true)) {
            writer.write(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no earlier handler, the exception ends here once it has been recorded.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
