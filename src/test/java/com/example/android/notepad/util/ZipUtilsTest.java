/*
 * Checks that unzipping refuses an archive entry whose name, ../escaped.jpg, points above the
 * target directory. ZipUtils.unZipFile must throw an IOException whose message mentions "outside",
 * and no file may appear in the parent folder.
 */
package com.example.android.notepad.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entryLeavingTheDirectoryIsRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This name climbs one level out of dir, to the temporary root where the final check
            // looks.
            out.putNextEntry(new ZipEntry("../escaped.jpg"));
            out.write(1);
            out.closeEntry();
        }
        File dir = tmp.newFolder("dir");
        try {
            // Only the archive and the target path are given; the first and last arguments are
            // null.
            ZipUtils.unZipFile(null, zip, dir.getPath(), null);
            fail("entry outside the directory was accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("outside"));
        }
        assertFalse(new File(tmp.getRoot(), "escaped.jpg").exists());
    }
}
