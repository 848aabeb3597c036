/*
 * Queries the platform MediaStore for videos whose relative path contains
 * FileWriter.recordingsFolder and works on the rows newest first. listRecordings filters rows by a
 * UTC-style name, a time window and an optional camera index, and builds MobileRecord entries from
 * them. deleteOldRecordings keeps a running size total and deletes each further matching row once
 * the total passes a limit. openRecordingStream opens the first matching file whose name contains
 * a given string. Each method runs its own query through the Context's ContentResolver and closes
 * the cursor with try-with-resources, so no state is kept between calls.
 */
package app.media;

import kotlin.jvm.internal.Reflection;

import app.util.CompatHelper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.videosoft.android.combined.model.FEPURecordingsList;
import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.encoder.videoprocessing.FileWriter;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MediaStore helper methods for retrieving video recordings
 */
public final class MediaStoreHelper {
    public static final int NO_FLAGS = 0;

    static {
        Reflection.getOrCreateKotlinClass(MediaStoreHelper.class).getSimpleName();
    }

    /**
     * List recordings from MediaStore
     */
    public static FEPURecordingsList listRecordings(
            final Context context,
            final Date start,
            final Date stop,
            final int filterOnCameraNumber) throws IOException {

        // The list is attached before it is filled, so the caller gets an empty list, not null,
        // when the query matches nothing or the cursor is null.
        final FEPURecordingsList result = new FEPURecordingsList();
        final ArrayList<MobileRecord> records = new ArrayList<>();
        result.setList(records);

        // Column order matters because rows are read by position: 0 is the name, 1 the date added,
        // 2 the size and 3 the id.
        final String[] projection = new String[]{
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID
        };

        final String selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        // LIKE with % on both sides matches the folder name anywhere in the relative path,
        // including in nested folders.
        final String[] selectionArgs = new String[]{'%' + FileWriter.recordingsFolder + '%'};

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String displayName = cursor.getString(0);
                    // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds to
                    // compare with Date.getTime(). For example, 100 s becomes 100000 ms.
                    long localTime = cursor.getLong(1) * 1000;
                    long size = cursor.getLong(2);

                    if (!CompatHelper.isUtcFilename(displayName)) {
                        continue; // Not a UTC file
                    }

                    // The window is half-open: a file added exactly at start is kept, and one
                    // added exactly at stop is dropped.
                    if (localTime < start.getTime() || localTime >= stop.getTime()) {
                        continue;
                    }

                    // Zero disables the camera filter. Any other value keeps only names whose
                    // CompatHelper.parseFileIndex result equals it.
                    if (filterOnCameraNumber != 0 &&
                            filterOnCameraNumber != CompatHelper.parseFileIndex(displayName)) {
                        continue; // Wrong camera number
                    }

                    // allOk stays false only when reading the size from the file throws, and such
                    // a row is left out of the result.
                    boolean allOk = true;

                    // Size unknown: read it from the file descriptor
                    if (size <= 0) {
                        allOk = false;

                        try {
                            // _ID is looked up by name here, while the other columns are read by
                            // position.
                            final int colIdx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                            final long id = cursor.getLong(colIdx);
                            final Uri uri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                            try (ParcelFileDescriptor pfd = context.getContentResolver()
                                    .openFileDescriptor(uri, "r")) {
                                // A null descriptor leaves size at its non-positive value. The row
                                // is still added, because allOk becomes true below.
                                if (pfd != null) {
                                    size = pfd.getStatSize();
                                }
                            }
                            allOk = true;
                        } catch (Exception ex) {
                            ;
                        }
                    }

                    if (allOk) {
                        final MobileRecord rec = new MobileRecord();
                        rec.setCameranumber(CompatHelper.parseFileIndex(displayName));
                        rec.setFilename(displayName);
                        rec.setFilesize(size);
                        // The time stored is the MediaStore add time formatted by
                        // CompatHelper.formatIso, not a time parsed from the name.
                        rec.setDatetime(CompatHelper.formatIso(new Date(localTime)));
                        records.add(rec);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Delete oldest recordings to keep total size under limit
     */
    public static void deleteOldRecordings(
            final Context context,
            final long maxStorage) throws IOException {

        final String[] projection = new String[]{
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID
        };

        final String selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        final String[] selectionArgs = new String[]{'%' + FileWriter.recordingsFolder + '%'};

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {

            if (cursor != null) {
                // Rows come newest first, so the running total covers the newest files, and only
                // older ones push it past the limit.
                long totalSize = 0;

                while (cursor.moveToNext()) {
                    final String displayName = cursor.getString(0);
                    final long size = cursor.getLong(2);
                    final long id = cursor.getLong(3);
                    final Uri uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                    // Splitting on every dash with limit 0 keeps all the parts. A name such as
                    // a-b-UTC-c gives four parts with UTC third.
                    final List<String> list = StringsKt.split(displayName, new String[]{"-"}, false, 0);

                    // Names whose StringsKt.split list lacks four entries with "UTC" third are neither
                    // counted nor deleted.
                    if (list.size() != 4 || !"UTC".equals(list.get(2))) {
                        continue;
                    }

                    // The size is added before the check, so the file that first crosses the limit
                    // is itself deleted. With maxStorage 100 and sizes 40, 50, 30, 20 newest
                    // first, the totals are 40, 90, 120 and 140, so the 30 and 20 files are
                    // deleted.
                    totalSize += size;

                    // Deleted sizes still count toward totalSize, so once the total is over the
                    // limit every later matching row is deleted too.
                    if (totalSize > maxStorage) {
                        try {
                            // The delete targets the item URI and also restricts by _ID. A
                            // SecurityException leaves the file in place and the loop goes on,
                            // while other exceptions leave the method.
                            context.getContentResolver().delete(
                                    uri,
                                    MediaStore.Video.Media._ID + " = ?",
                                    new String[]{String.valueOf(id)});
                        } catch (SecurityException ex) {
                            ;
                        }
                    }
                }
            }
        }
    }

    /**
     * Open recording for reading
     */
    public static InputStream openRecordingStream(
            final Context context,
            final String fileName) throws IOException {

        final String[] projection = new String[]{
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID
        };

        // fileName is matched as a substring of DISPLAY_NAME, so a partial name can match several
        // rows. LIKE wildcards inside fileName also take effect.
        final String[] selectionArgs = new String[]{'%' + fileName + '%'};

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DISPLAY_NAME + " like ? ",
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String displayName = cursor.getString(0);
                    final long id = cursor.getLong(3);
                    final Uri uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                    final List<String> list = StringsKt.split(displayName, new String[]{"-"}, false, 0);

                    // The first row, newest first, with a four-part UTC name wins. If opening it
                    // throws, the trace is printed and the next row is tried.
                    if (list.size() == 4 && "UTC".equals(list.get(2))) {
                        try {
                            return context.getContentResolver().openInputStream(uri);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        // Returns null when no row matched, when the cursor was null, or when every open attempt
        // failed.
        return null;
    }
}
