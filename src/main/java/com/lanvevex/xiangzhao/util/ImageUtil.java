/*
 * Prepares a picked or captured photo for display and upload. A gallery Uri is resolved to a file
 * path, the EXIF orientation is read from that path, the file is decoded at reduced size, turned
 * upright and written to a cache file as JPEG. The decode, rotate and save steps each accept a
 * null from the step before and return null, so a failed step ends the chain in null rather than
 * an exception.
 */
package com.lanvevex.xiangzhao.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：读取旋转角度、压缩、旋转、保存为文件
 */
public class ImageUtil {

    // 不指定像素数时缩略图的最大像素数，与发布服务时预览用的一致
    private static final int DEFAULT_MAX_NUM_OF_PIXELS = 160 * 1000;

    /**
     * 相册选图的文件路径：MediaStore的DATA列（第一行），缩略图、旋转和上传都要用文件路径。
     * 没有cursor、没有行或没有DATA列时为null
     */
    public static String getPicturePath(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // moveToFirst fails on an empty result and getColumnIndex gives -1 for a missing
            // column; either way the path stays null.
            if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return picturePath;
    }

    /**
     * 读取图片EXIF中的旋转角度，读不到时为0
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag defaults to normal, which maps to 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored orientations fall to the default
            // and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as 0, so the caller rotates nothing.
            Log.e("ImageUtil", "getBitmapDegree: " + path, e);
        }
        return degree;
    }

    /**
     * 按默认最大像素数生成缩略图
     */
    public static Bitmap createImageThumbnail(String path) {
        return createImageThumbnail(path, DEFAULT_MAX_NUM_OF_PIXELS);
    }

    /**
     * 解码图片文件，缩小到不超过 maxNumOfPixels 个像素。文件不能解码时返回null
     */
    public static Bitmap createImageThumbnail(String path, int maxNumOfPixels) {
        // Null paths and paths that are not files return null before any decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this reads only the width and height into options and
        // decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        // Non-positive sizes mean the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until the sampled pixel count fits. A 4000 x 3000 photo with the
        // 160000 limit gives 12000000, 3000000, 750000 and 187500 pixels at sizes 1 to 8, then 250
        // x 187 = 46750 at 16, which is kept. The long cast keeps the product from overflowing.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        // Second pass decodes the real pixels at the chosen sample size and can still return null.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 将图片旋转指定角度，bitmap为null时返回null
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0, return the same bitmap object, not a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels; a 90 or 270 degree turn swaps width and height
        // in the new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 将图片以JPEG保存到应用缓存目录下的新文件，bitmap为null或写入失败时返回null
     */
    public static File bitMapToFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // createTempFile puts a unique part between prefix and suffix, so repeated calls never
            // reuse a file.
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            Log.e("ImageUtil", "bitMapToFile", e);
            // Failures are logged and returned to the caller as null.
            return null;
        }
    }
}
