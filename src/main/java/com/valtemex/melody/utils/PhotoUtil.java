/*
 * Static helpers for getting and preparing images: launch the gallery picker or the camera with
 * `startActivityForResult`, resolve a picked Uri to a file path, and start uCrop with fixed
 * styling. Background crops are 3:2 PNG; avatar crops are 1:1 JPEG with a circular dimmed overlay,
 * capped at `CROP_AVATAR_SIZE`. The caller supplies request codes, handles results in its own
 * `onActivityResult`, and reads the cropped Uri back with `getCircleImageUri`. `scanMediaFile`
 * broadcasts a scan request so a saved file gets indexed.
 */
package com.valtemex.melody.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;
import com.valtemex.melody.R;
import com.valtemex.melody.utils.log.TrendLog;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoUtil {

    /**
     * Upper bound in pixels for both the width and the height of an avatar crop.
     */
    public static int CROP_AVATAR_SIZE = 1000;

    public static int CROP_BACKGROUND_SIZE = 1000;

    public static void cropBackgroundImage(@NonNull Activity context, @NonNull Uri originUri, @NonNull Uri cropUri, int requestCode) {
        // Despite `@NonNull`, a null origin is tolerated: nothing is started and the caller gets
        // no result.
        if (originUri != null) {
            UCrop uCrop = UCrop.of(originUri, cropUri);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(context.getString(R.string.edit_photo));
            options.setHideBottomControls(true);
            options.setShowCropGrid(false);
            options.setShowCropFrame(false);
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.black));
            options.setToolbarColor(ContextCompat.getColor(context, R.color.black));

            // No maximum result size is set here, so the background output isn't capped by this
            // method.
            uCrop = uCrop.withOptions(options)
                    .withAspectRatio(3, 2);
            uCrop.start(context, requestCode);
        }
    }

    public static void cropCircleImage(@NonNull Activity context, @NonNull Uri originUri, @NonNull Uri cropUri, int requestCode) {
        if (originUri != null) {
            UCrop uCrop = UCrop.of(originUri, cropUri);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(context.getString(R.string.edit_photo));
            options.setHideBottomControls(true);
            options.setCircleDimmedLayer(true);
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setShowCropGrid(false);
            options.setShowCropFrame(false);
            options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.black));
            options.setToolbarColor(ContextCompat.getColor(context, R.color.black));

            uCrop = uCrop.withOptions(options)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(CROP_AVATAR_SIZE, CROP_AVATAR_SIZE);
            uCrop.start(context, requestCode);
        }
    }

    /**
     * Returns the DATA column of the first row, or null if there is no resolver, no cursor or no
     * row. `getColumnIndexOrThrow` throws if that column is absent.
     */
    public static String findImagePathFromUri(Context context, Uri selectedImage) {
        ContentResolver resolver = context.getContentResolver();
        if (null != resolver) {
            Cursor cursor = resolver.query(selectedImage, null, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Runs on the return and on a throw alike, so the cursor is always closed.
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static Uri getCircleImageUri(Intent data) {
        // Reads the output Uri that uCrop put into the result Intent, that is, the `cropUri` given
        // when cropping started.
        return UCrop.getOutput(data);
    }

    public static void getPhotoFromAlbum(Activity context, int reqcode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // With no picker app installed this only logs, so the caller never gets a result for
        // `reqcode`.
        if (photoPickerIntent.resolveActivity(context.getPackageManager()) == null) {
            Log.e("PhotoPick","getVideoFromAlbum: No Activity found to handle Intent");
        } else {
            context.startActivityForResult(photoPickerIntent, reqcode);
        }
    }

    public static void getPhotoFromAlbumWithFragment(Fragment fragment, int requestCode) {
        TrendLog.d("PhotoPickFlow", "get photo with album");
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // `requireActivity` throws if the fragment isn't attached to an activity.
        if (photoPickerIntent.resolveActivity(fragment.requireActivity().getPackageManager()) == null) {
            TrendLog.d("PhotoPickFlow", "getVideoFromAlbum: No Activity found to handle Intent");
            Log.e("PhotoPick","getVideoFromAlbum: No Activity found to handle Intent");
        } else {
            TrendLog.d("PhotoPickFlow", "startActivity for choose photo");
            // Started from the fragment, so the result comes to the fragment's `onActivityResult`.
            fragment.startActivityForResult(photoPickerIntent, requestCode);
        }
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the file at `path` through a file Uri.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 拍摄一张照片
     * @param context
     * @param reqCode takePhoto request code
     * @return 照片的File
     */
    public static File takePhoto(Activity context, int reqCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Uses the default locale. `createTempFile` appends random digits to the prefix,
                // giving a name like "JPEG_yyyyMMdd_HHmmss_<digits>.jpg".
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                photoFile = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        context.getExternalCacheDir()      /* directory */
                );

                // The camera app receives a content Uri from FileProvider rather than a file Uri.
                // `getUriForFile` throws if the file isn't under a path configured for this
                // authority.
                Uri photoURI = FileProvider.getUriForFile(context, "com.pelroza.space.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Every app that can handle the capture intent is granted read and write on the
                // Uri, so whichever camera the user picks can write the image.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivityForResult(takePictureIntent, reqCode);
            } catch (Exception ex) {
                // Any failure is only printed; photoFile is still returned, and it is null only if
                // the temp file was never created.
                ex.printStackTrace();
            }
            // The file stays empty until the camera writes to it, so the caller should read it
            // only after a successful result for `reqCode`.
            return photoFile;
        }
        // Null means no camera app was found and nothing was started.
        return null;
    }
}
