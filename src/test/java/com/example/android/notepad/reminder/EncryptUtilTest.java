package com.example.android.notepad.reminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.android.notepad.util.RootKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {
    @Test
    public void dataKeyIsStoredUnderTheRootKeyAndCiphertextIsDeterministic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The key is kept per process; forget one that an earlier test loaded from another files dir.
        Field key = EncryptUtil.class.getDeclaredField("sDataKey");
        key.setAccessible(true);
        key.set(null, null);
        assertTrue(EncryptUtil.getSecretKeyFromFile(context));

        // The data key file holds 32 bytes (key and IV) that only the root key opens.
        File keyFile = new File(context.getFilesDir(), "notepad_data.key");
        byte[] stored = Files.readAllBytes(keyFile.toPath());
        assertEquals(32, RootKey.decryptAES(stored).length);

        String cipher = EncryptUtil.encryptAES("31.2304");
        assertNotEquals("31.2304", cipher);
        // HistoryAddressProvider finds duplicates by comparing ciphertexts.
        assertEquals(cipher, EncryptUtil.encryptAES("31.2304"));
        assertNotEquals(cipher, EncryptUtil.encryptAES("31.2305"));
        assertEquals("31.2304", EncryptUtil.decryptAES(cipher));
        assertEquals("上海市 No. 1", EncryptUtil.decryptAES(EncryptUtil.encryptAES("上海市 No. 1")));

        assertNull(EncryptUtil.encryptAES(null));
        assertEquals("", EncryptUtil.decryptAES(""));
        // Text that is no ciphertext of this key reads as empty, which callers parse as a failure.
        assertEquals("", EncryptUtil.decryptAES("not a cipher"));
        assertEquals("", EncryptUtil.decryptAES("AAAAAAAAAAAAAAAAAAAAAA=="));
    }

    @Test
    public void keyGeneratorFollowsItsSeed() throws Exception {
        byte[] seed = {1, 2, 3};
        assertArrayEquals(EncryptUtil.createKgen(seed).generateKey().getEncoded(),
                EncryptUtil.createKgen(seed.clone()).generateKey().getEncoded());
        assertFalse(java.util.Arrays.equals(EncryptUtil.createKgen(seed).generateKey().getEncoded(),
                EncryptUtil.createKgen(new byte[] {1, 2, 4}).generateKey().getEncoded()));
    }

    @Test
    public void sha1ImplHashesLikeSha1AcrossBlockBoundaries() throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (int length : new int[] {0, 3, 55, 56, 63, 64, 65, 130}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (i * 7 + 1);
            }
            assertArrayEquals("length " + length, sha1.digest(data), EncryptUtil.sha1(data));
        }
    }
}
