package com.example.android.notepad.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void filesComeBackAndInjectedEntriesAreSkipped() throws Exception {
        File src = tmp.newFolder("src");
        File zip = new File(tmp.getRoot(), "a.zip");
        ZipUtils.zipFiles(Arrays.asList(write(src, "a.jpg", "first"), write(src, "b.jpg", "second")),
                zip);

        File out = tmp.newFolder("out");
        ZipUtils.unZipFile(null, zip, out.getPath(), new ZipUtils.ZipInjector() {
            @Override
            public boolean process(Context context, String filePath) {
                return "b.jpg".equals(filePath);
            }
        });
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(out, "a.jpg").toPath()));
        assertFalse(new File(out, "b.jpg").exists());

        File all = tmp.newFolder("all");
        ZipUtils.unZipFile(null, zip, all.getPath(), null);
        assertEquals(2, all.list().length);
    }

    @Test
    public void entryLeavingTheDirectoryIsRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.jpg"));
            out.write(1);
            out.closeEntry();
        }
        File dir = tmp.newFolder("dir");
        try {
            ZipUtils.unZipFile(null, zip, dir.getPath(), null);
            fail("entry outside the directory was accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("outside"));
        }
        assertFalse(new File(tmp.getRoot(), "escaped.jpg").exists());
    }
}
