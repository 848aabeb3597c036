// Stand-in for com.videosoft.android.encoder.videoprocessing.FileWriter, whose listing is the maker's
// native video-processing library (libvideosoftfilewriter, not to be had here): the same file work in
// Java. collectFiles adds every file under a recordings directory, its subdirectories included.
package com.videosoft.android.encoder.videoprocessing;

import java.io.File;
import java.util.ArrayList;

public final class FileWriter {
    public static final FileWriter Companion = new FileWriter();
    public static FileWriter instance;
    /** Part of the MediaStore relative path that recordings are looked up under; "" matches any. */
    public static String recordingsFolder = "";

    public static void collectFiles(String dir, ArrayList<File> files) {
        File[] entries = dir == null ? null : new File(dir).listFiles();
        if (entries == null) return;
        for (File entry : entries) {
            if (entry.isDirectory()) collectFiles(entry.getPath(), files);
            else files.add(entry);
        }
    }
}
