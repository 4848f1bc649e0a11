/*
 * Sends logging through Timber so that each line goes both to the debug console and to a
 * file-backed tree, and exposes that tree's settings and a way to bundle the log directory into a
 * zip. Both trees are planted only by init, so the file tree sees nothing logged before the first
 * call, and later calls change nothing. The level helpers set a one-shot tag and forward to
 * Timber. untilFinish blocks the caller on a task posted to the file tree, and zipLogsSync packs
 * the cache "logs" directory into a per-user, per-day archive.
 */
package com.valtemex.melody.utils.log;

import android.content.Context;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.account.AccountManager;
import com.valtemex.melody.utils.FileUtil;
import com.valtemex.melody.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;

public class LogRecorder {

    /**
     * Set once the trees are planted, so repeated init calls do not plant a second pair and
     * duplicate every log line.
     */
    private static boolean sInit = false;

    /**
     * @param dir 指定用于保存日志文件的路径
     * @param logMaxSize 日志文件最大尺寸
     */
    public static void init(File dir, long logMaxSize) {
        // A later call with a different dir or logMaxSize is ignored, not applied.
        if (!sInit) {
            //noinspection PlantTimberTree
            TimberFileTree.get().init(dir, logMaxSize);
            Timber.plant(new Timber.DebugTree(), TimberFileTree.get());
            sInit = true;
        }
    }

    public static void init(Context context) {

        // The maximum size is 5 * 1024 * 1024 = 5,242,880 bytes, in the "logs" subfolder of the
        // cache directory.
        init(FileUtil.INSTANCE.getSubCacheDirectory(context,"logs"), 5 * 1024 * 1024);
    }

    public static File getLogDir() {
        return TimberFileTree.get().getLogDir();
    }

    public static long getLogMaxSize() {
        return TimberFileTree.get().getLogMaxSize();
    }

    /**
     * 在所有日志记录写入完毕后执行runnable
     */
    public static void untilFinish(final Runnable runnable) {
        // The count of one is released by the single countDown in the posted task.
        final CountDownLatch latch = new CountDownLatch(1);
        TimberFileTree.get().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and the runnable still runs, without that ordering;
            // the interrupt flag is not restored.
            e.printStackTrace();
        }
        // A null runnable is allowed, and the call then only waits.
        if (runnable != null) {
            runnable.run();
        }
    }

    public static String zipLogsSync(Context context){
        // The name takes the form "<userId>_<yyyy-MM-dd>_log.zip", using the default locale and
        // time zone, so two calls on the same day target the same path.
        String fileName = AccountManager.INSTANCE.getCurrentUserInfo().userId+"_"+new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())+"_log.zip";
        String targetPath = MainApplication.getApplicationInstance().getCacheDir().getAbsolutePath()+ File.separator+fileName;
        try {
            // The result is ignored: createNewFile returns false if the file already exists, and
            // an IOException is only printed.
            new File(targetPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtil.INSTANCE.zipFolder(FileUtil.INSTANCE.getSubCacheDirectory(context,"logs").getAbsolutePath(), "zipFile");

        try {
            // A failure here is only printed, and the path is returned anyway, so it may name the
            // empty file created above.
            ZipUtil.zip(FileUtil.INSTANCE.getSubCacheDirectory(context,"logs").getAbsolutePath(),targetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetPath;
    }

    public static void d(String tag, String message, Object... args) {
        // Timber.tag applies only to the next log call on this thread, so the tag and log calls
        // must stay adjacent.
        Timber.tag(tag);
        Timber.d(message, args);
    }

    public static void i(String tag, String message, Object... args) {
        Timber.tag(tag);
        Timber.i(message, args);
    }

    public static void v(String tag, String message, Object... args) {
        Timber.tag(tag);
        Timber.v(message, args);
    }

    public static void w(String tag, String message, Throwable throwable, Object... args) {
        Timber.tag(tag);
        // Timber takes the throwable first, so the arguments are reordered here.
        Timber.w(throwable, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        Timber.tag(tag);
        Timber.w(message, args);
    }

    public static void e(String tag, String message, Throwable throwable, Object... args) {
        Timber.tag(tag);
        Timber.e(throwable, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        Timber.tag(tag);
        Timber.e(message, args);
    }

}
