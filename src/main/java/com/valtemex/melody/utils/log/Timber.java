/*
 * Sends log calls to every planted Tree. Each level method goes through log, which takes this
 * thread's pending tag, formats the message, appends any stack trace and passes the result to each
 * tree. DebugTree writes the result to logcat in chunks.
 */
package com.valtemex.melody.utils.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志分发：tag() 只作用于当前线程的下一条日志，每条日志交给所有已种下的 Tree。
 */
public final class Timber {

    /**
     * CopyOnWriteArrayList lets plant add trees while another thread iterates in log, without a
     * ConcurrentModificationException.
     */
    private static final List<Tree> FOREST = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();

    private Timber() {
    }

    public static void plant(Tree... trees) {
        for (Tree tree : trees) {
            if (tree != null) {
                FOREST.add(tree);
            }
        }
    }

    public static void tag(String tag) {
        NEXT_TAG.set(tag);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        log(Log.WARN, t, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        String tag = NEXT_TAG.get();
        // After removal, a later call with no tag() before it passes null, which DebugTree
        // replaces with "Timber".
        NEXT_TAG.remove();
        String msg = message == null ? "" : message;
        // 只有带参数时才按格式串处理，消息里单独的 % 不会出错
        if (args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        if (t != null) {
            // With a throwable and an empty message only the trace is logged; otherwise the trace
            // follows on a new line.
            msg = msg.isEmpty() ? Log.getStackTraceString(t) : msg + "\n" + Log.getStackTraceString(t);
        }
        for (Tree tree : FOREST) {
            tree.log(priority, tag, msg, t);
        }
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * 输出到 logcat，没有 tag 时用 "Timber"。
     */
    public static class DebugTree extends Tree {
        private static final int MAX_LOG_LENGTH = 4000;

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            String logTag = tag == null ? "Timber" : tag;
            // Longer messages are split into 4000-character lines. For example, 9000 characters
            // print as 4000, 4000 and 1000.
            if (message.length() <= MAX_LOG_LENGTH) {
                Log.println(priority, logTag, message);
                return;
            }
            for (int i = 0; i < message.length(); i += MAX_LOG_LENGTH) {
                Log.println(priority, logTag, message.substring(i, Math.min(message.length(), i + MAX_LOG_LENGTH)));
            }
        }
    }
}
