/*
 * Singleton Tree that appends each log line to a per-day file on a background HandlerThread. init
 * sets the folder and size limit and starts the thread once. Until then, log drops lines and post
 * runs work inline. After each write, trim deletes the oldest files until the folder fits the
 * limit, sparing the file just written.
 */
package com.valtemex.melody.utils.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志按天写入 dir 下的文件（log_yyyy-MM-dd.txt），写入在单独线程上依次进行；
 * 目录总大小超过 logMaxSize 时先删最旧的文件。
 */
public class TimberFileTree extends Timber.Tree {

    private static final TimberFileTree INSTANCE = new TimberFileTree();

    /**
     * Indexed by the android.util.Log priority values, from VERBOSE 2 to ASSERT 7; slots 0 and 1
     * are blanks.
     */
    private static final char[] PRIORITY = {' ', ' ', 'V', 'D', 'I', 'W', 'E', 'A'};

    private File logDir;
    private long logMaxSize;
    private Handler handler;

    /**
     * SimpleDateFormat is not thread-safe. These formats are used only in write, which runs on the
     * single handler thread.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private TimberFileTree() {
    }

    public static TimberFileTree get() {
        return INSTANCE;
    }

    public synchronized void init(File dir, long maxSize) {
        logDir = dir;
        logMaxSize = maxSize;
        if (logDir != null && !logDir.exists()) {
            logDir.mkdirs();
        }
        // A second init changes the folder and limit but keeps the thread already started.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TimberFileTree", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public File getLogDir() {
        return logDir;
    }

    public long getLogMaxSize() {
        return logMaxSize;
    }

    /**
     * 排在已提交的日志写入之后执行；尚未 init 时直接执行。
     */
    public void post(Runnable runnable) {
        Handler h = handler;
        if (h == null) {
            runnable.run();
        } else {
            h.post(runnable);
        }
    }

    @Override
    protected void log(final int priority, final String tag, final String message, Throwable t) {
        final File dir = logDir;
        if (dir == null || handler == null) {
            return;
        }
        // Time and thread name are taken on the calling thread, so each line shows when and where
        // it was logged, not when it was written.
        final long time = System.currentTimeMillis();
        final String thread = Thread.currentThread().getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                write(dir, time, thread, priority, tag, message);
            }
        });
    }

    private void write(File dir, long time, String thread, int priority, String tag, String message) {
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date date = new Date(time);
        File file = new File(dir, "log_" + dayFormat.format(date) + ".txt");
        // Priorities outside 0..7 print as '?'.
        char level = priority >= 0 && priority < PRIORITY.length ? PRIORITY[priority] : '?';
        String line = timeFormat.format(date) + " " + level + "/" + (tag == null ? "" : tag)
                + " [" + thread + "]: " + message + "\n";
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            return;
        }
        trim(dir, file);
    }

    private void trim(File dir, File current) {
        File[] files = dir.listFiles();
        // A limit of zero or less turns trimming off.
        if (files == null || logMaxSize <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= logMaxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // Files are visited oldest first by lastModified. Once the total is within the limit,
            // the rest are kept. The file just written is skipped, so the folder can stay over the
            // limit if that file alone exceeds it.
            if (total <= logMaxSize || f.equals(current)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }
}
