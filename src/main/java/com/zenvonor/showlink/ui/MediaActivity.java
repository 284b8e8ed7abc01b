/*
 * Base activity for screens that take a photo with the camera and turn it into a bitmap or Base64
 * text. takePhoto checks the TAKE_PHOTO permission, creates a timestamped file in the app's
 * external pictures directory, stores its path in mCurrentPath and launches the capture intent.
 * onActivityResult then decodes that same path with subsampling and passes path and bitmap to
 * onBitmapReturned, which subclasses override. If the permission is missing, a granted request
 * result calls takePhoto again. Helpers then rotate by EXIF orientation, resize and JPEG-encode to
 * Base64.
 */
package com.zenvonor.showlink.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MediaActivity extends BaseActivity {

    /**
     * Public target sizes for callers of rotateAndResizeBitmap; both pairs keep a 3:4
     * width-to-height ratio, and the small pair is half of each dimension.
     */
    public static final int BITMAP_WIDTH = 768;
    public static final int BITMAP_HEIGHT = 1024;
    public static final int BITMAP_WIDTH_SMALL = 384;
    public static final int BITMAP_HEIGHT_SMALL = 512;

    /**
     * 10 MiB (10 * 1024 * 1024 bytes), sent to the camera as EXTRA_SIZE_LIMIT.
     */
    private static final long MAX_CONTENT_SIZE = 10 * 1024 * 1024;
    /**
     * Divisor that convertImageUriToBitmap uses to pick the decode sample size.
     */
    private static final int IMAGE_MAX_SIZE = 800;
    private static final String FILE_DATE_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * Path of the file from the last successful createFile call; onActivityResult reads it, so it
     * must still hold the same photo when the camera returns.
     */
    private String mCurrentPath;

    public void takePhoto() {
        if (checkPermission(Permission.TAKE_PHOTO)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_CONTENT_SIZE);
            // When no app can handle the capture intent, this returns silently, before any file is
            // created.
            if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
                return;
            }
            File photo = createFile("JPEG", ".jpg", Environment.DIRECTORY_PICTURES);
            // createFile returns null on IOException, so the capture is dropped with no error
            // shown.
            if (photo == null) {return;}

            // The file URI goes in EXTRA_OUTPUT so the camera app writes the photo into that file,
            // and the flag lets the receiving app read the URI.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getFileUri(this, photo)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(takePictureIntent, Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            requestPermission(Permission.TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted TAKE_PHOTO request retries the capture; other request codes are left to
        // the superclass.
        if (werePermissionsGranted(grantResults)) {
            if (requestCode == Permission.TAKE_PHOTO.requestCode) {
                takePhoto();
            }
        }
    }

    /**
     * Resize a bitmap to a given height and width.
     *
     * @param bitmap    Bitmap to resize
     * @param newHeight New target height
     * @param newWidth  New target width
     * @return Resized bitmap
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width and height scale separately, so the aspect ratio can change: a 1536x2048 bitmap
        // resized to 1024 high and 768 wide gets 0.5 and 0.5, but 2048x1536 gets 0.375 and about
        // 0.67.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Converts a bitmap to a compressed byte array
     *
     * @param bitmap Bitmap to translate
     * @return Translated image
     */
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 70 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Falls back to the URI string when the cursor is null or empty or the DATA value is null;
     * getColumnIndexOrThrow throws if the provider lacks that column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = contentUri.toString();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
            if (path == null) {
                path = contentUri.toString();
            }
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling is silent; any other non-OK result, or any exception while decoding or in
        // onBitmapReturned, shows camera_error.
        if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    onBitmapReturned(mCurrentPath, convertImageUriToBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorMessage(R.string.camera_error);
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showErrorMessage(R.string.camera_error);
            }
        }
    }

    public static Bitmap convertImageUriToBitmap(String imagePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        final int photoWidth = options.outWidth;
        final int photoHeight = options.outHeight;

        // Example: a 3000x4000 photo gives min(3, 5) = 3, which BitmapFactory rounds down to a
        // power of two, 2, decoding 1500x2000. A photo smaller than 800 on either side gives 0,
        // and a sample size of 1 or less decodes at full size.
        final int scaleFactor = Math.min(photoWidth / IMAGE_MAX_SIZE, photoHeight / IMAGE_MAX_SIZE);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    protected void showErrorMessage(int resId) {
        AlertHelper.showAlert(this, this, R.string.error_title, getString(resId), android.R.drawable.ic_dialog_alert);
    }

    private File createFile(String prefix, String suffix, String directory) {
        File image = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(FILE_DATE_FORMAT);
            String timestamp = dateFormat.format(new Date());
            // createTempFile adds random digits after this prefix, so two photos taken within the
            // same second still get distinct names.
            String profilePhotoPrefix = prefix + timestamp + "_";
            image = File.createTempFile(
                    profilePhotoPrefix,
                    suffix,
                    getExternalFilesDir(directory));
            // Set only after the file exists; on failure mCurrentPath keeps its previous value.
            mCurrentPath = image.getPath();
        } catch (IOException ignored) {

        }
        return image;
    }

    private Bitmap convertImageUriToBitmap () {
        return convertImageUriToBitmap(mCurrentPath);
    }

    /**
     * Hook for subclasses; the default ignores the result. The bitmap may be null if decoding
     * failed.
     */
    protected void onBitmapReturned(String path, Bitmap image) {}

    /**
     * Rotates first, so width and height apply to the upright image; a zero width or height skips
     * resizing, and a null bitmap is returned unchanged.
     */
    public Bitmap rotateAndResizeBitmap(Bitmap bitmap, String path, int width, int height) {
        if (bitmap != null) {
            bitmap = rotateImageIfRequired(bitmap, path);
            if (width != 0 && height != 0) {
                bitmap = getResizedBitmap(bitmap, height, width);
            }
        }
        return bitmap;
    }

    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            byte[] byteArray = bitmapToByteArray(bitmap);
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return "";
    }

    public Bitmap rotateImageIfRequired(Bitmap img, String path) {
        // Orientation is read from the file at path, so img must be the bitmap decoded from that
        // same file.
        int rotationAngle = MediaActivity.getRotation(path);
        Bitmap rotatedBitmap = img;

        if (rotationAngle != 0) {
            // Getting width & height of the given image.
            int w = img.getWidth();
            int h = img.getHeight();
            // Setting pre rotate
            Matrix mtx = new Matrix();
            mtx.postRotate(rotationAngle);
            // Rotating Bitmap
            rotatedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, mtx, true);
        }
        return rotatedBitmap;
    }


    /**
     * Maps EXIF orientation to degrees for Matrix.postRotate; mirrored, transposed or missing
     * orientations and read errors all give 0, leaving the image unrotated.
     */
    private static int getRotation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
