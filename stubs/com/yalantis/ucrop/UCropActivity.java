// Stand-in for uCrop's UCropActivity (com.yalantis:ucrop 2.2.0 cannot run here): the crop without a screen.
// It reads the source and destination Uris, the aspect ratio, the maximum size and the output format and
// quality from its extras (UCrop builds them; callers may also fill them by hand), cuts the centre of the
// source (turned upright by its EXIF orientation) to the aspect ratio, scales it down to the maximum size,
// writes it to the destination and finishes with RESULT_OK and the destination as UCrop.EXTRA_OUTPUT_URI, or
// with UCrop.RESULT_ERROR and the cause as UCrop.EXTRA_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final int DEFAULT_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The crop of the first start is still running or has answered.
            return;
        }
        final Intent intent = getIntent();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent result = new Intent();
            int resultCode;
            try {
                Uri output = crop(intent);
                result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
                resultCode = RESULT_OK;
            } catch (Throwable t) {
                result.putExtra(UCrop.EXTRA_ERROR, t);
                resultCode = UCrop.RESULT_ERROR;
            }
            final int code = resultCode;
            main.post(() -> {
                setResult(code, result);
                finish();
            });
        }, "ucrop").start();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (input == null || output == null) {
            throw new IllegalArgumentException("Both input and output Uri must be specified");
        }
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName == null
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        int quality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_QUALITY);

        // Size first, so a large photo is decoded at no more than about twice the size it ends at.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read the image " + input);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        int longestWanted = Math.max(maxX, maxY);
        if (longestWanted > 0) {
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            while (longest / (decode.inSampleSize * 2) >= longestWanted * 2) {
                decode.inSampleSize *= 2;
            }
        }
        Bitmap source;
        try (InputStream in = open(input)) {
            source = BitmapFactory.decodeStream(in, null, decode);
        }
        if (source == null) {
            throw new IOException("Cannot decode the image " + input);
        }

        int rotation = 0;
        try (InputStream in = open(input)) {
            rotation = new ExifInterface(in).getRotationDegrees();
        } catch (IOException ignored) {
            // No EXIF: the picture is taken as it is stored.
        }
        if (rotation != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(rotation);
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
            if (upright != source) {
                source.recycle();
                source = upright;
            }
        }

        // The centre of the source with the wanted ratio.
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) width / height > ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        float scale = 1f;
        if (maxX > 0 && cropWidth > maxX) {
            scale = Math.min(scale, (float) maxX / cropWidth);
        }
        if (maxY > 0 && cropHeight > maxY) {
            scale = Math.min(scale, (float) maxY / cropHeight);
        }
        Matrix shrink = new Matrix();
        shrink.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, shrink, true);

        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            if (out == null || !cropped.compress(format, quality, out)) {
                throw new IOException("Cannot write the image to " + output);
            }
        } finally {
            if (cropped != source) {
                cropped.recycle();
            }
            source.recycle();
        }
        return output;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
