/*
 * Accepts file names that start with the given prefix and rejects null names; an empty prefix
 * accepts every non-null name.
 */
package com.example.android.notepad.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter {
    private String mFilterName;

    public FileFilter(String filterName) {
        mFilterName = filterName;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name != null) {
            return name.startsWith(mFilterName);
        } else {
            return false;
        }
    }
}
