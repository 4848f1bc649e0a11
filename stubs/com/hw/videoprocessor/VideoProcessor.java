// Stand-in for VideoProcessor (com.hw.videoprocessor, a fork with a completion callback, not on Maven
// Central): the real one re-encodes a video at a smaller size with MediaCodec, which cannot run here.
// process() copies the input to the output unchanged, reports progress up to 1 and then completion,
// so the caller uploads the video at its original size.
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {
    private VideoProcessor() {
    }

    public static Processor processor(Context context) {
        return new Processor();
    }

    public interface VideoProgressListener {
        void onProgress(float progress);
    }

    public interface VideoCompleteListener {
        void onComplete();
    }

    public static class Processor {
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private VideoProgressListener progressListener;
        private VideoCompleteListener completeListener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        /** The size asked for; the copy keeps the source's own size. */
        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        /** Called once when processing has ended; an empty or missing output means it failed. */
        public Processor completeListener(VideoCompleteListener listener) {
            this.completeListener = listener;
            return this;
        }

        /** Runs on the calling thread. */
        public void process() throws IOException {
            try {
                File source = new File(input);
                long total = Math.max(1L, source.length());
                long done = 0L;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (progressListener != null) {
                            progressListener.onProgress(Math.min(1f, done / (float) total));
                        }
                    }
                }
                if (progressListener != null) {
                    progressListener.onProgress(1f);
                }
            } finally {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        }
    }
}
