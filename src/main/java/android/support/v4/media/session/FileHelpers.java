package android.support.v4.media.session;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's file helpers: snapshots, moving a file into a folder. */
public final class FileHelpers {
    private FileHelpers() {
    }

    /** Saves the bitmap as "<name>-yyyyMMdd-HHmmss.jpg" in Pictures; false when it could not be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        String fileName = name + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Moves the file at path into dir under fileName, creating dir; false when it could not. */
    public static boolean moveIntoDir(String path, String fileName, String dir) {
        File target = new File(dir);
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        return new File(path).renameTo(new File(target, fileName));
    }

    /** Copies the file at path to dir/relPath, creating folders; the new file, or null when it could not be written. */
    public static File copyIntoDir(String path, String relPath, String dir) {
        File target = new File(dir, relPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
