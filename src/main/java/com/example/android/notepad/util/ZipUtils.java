/*
 * Packs files into a zip with one flat entry per file, and extracts a zip into a directory; both
 * stream through copy. Extraction checks each entry's resolved path against the target before the
 * optional ZipInjector is asked, so an escaping entry aborts the run even if the injector would
 * skip it. Streams close in finally blocks, so a failure can leave a partly written zip or a
 * partly extracted directory.
 */
package com.example.android.notepad.util;

import android.content.Context;

import com.example.android.notepad.logUtil.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs attachment files into a flat zip (backup, cloud upload) and unpacks one into a directory.
 */
public final class ZipUtils {
    private static final String TAG = "ZipUtils";
    /**
     * Bytes moved per read in copy; each call allocates its own buffer, so concurrent calls share
     * nothing.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Decides per entry whether unZipFile skips it.
     */
    public interface ZipInjector {
        /**
         * @param filePath the entry's name
         * @return true to skip the entry
         */
        boolean process(Context context, String filePath) throws UnsupportedEncodingException;
    }

    private ZipUtils() {
    }

    /**
     * Writes each file (directories are left out) under its own name into zipFile.
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            for (File file : files) {
                // Null entries and anything that is not a regular file, such as a directory or a
                // missing path, are passed over without an entry.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Only the base name is stored, so two files with the same name in different
                // folders collide, and ZipOutputStream throws a ZipException for the second.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    copy(in, out);
                } finally {
                    IoUtils.closeQuietly(in);
                }
                out.closeEntry();
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Extracts zipFile into dir. Entries the injector returns true for are skipped; an entry whose
     * path leaves dir is refused with an IOException.
     */
    public static void unZipFile(Context context, File zipFile, String dir, ZipInjector injector)
            throws IOException {
        File target = new File(dir);
        String targetPath = target.getCanonicalPath() + File.separator;
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                File out = new File(target, name);
                // The trailing separator matters: with dir /data/a, entry ../ab/x resolves to
                // /data/ab/x, which starts with /data/a but not with /data/a/, so it is refused;
                // an entry resolving to dir itself is refused too.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("zip entry outside target directory: " + name);
                }
                if (injector != null && injector.process(context, name)) {
                    Log.d(TAG, "skip entry " + name);
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    // copy reads until ZipInputStream reports the end of the current entry, not of
                    // the whole file; an existing file of the same name is overwritten.
                    copy(in, os);
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
