package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {
    @Test
    public void dataKeyIsStoredUnderTheRootKeyAndCiphertextIsDeterministic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The key is kept per process; forget one that an earlier test loaded from another files dir.
        Field key = EncryptUtil.class.getDeclaredField("sDataKey");
        key.setAccessible(true);
        key.set(null, null);
        // After the field is cleared, the call must leave notepad_data.key in this test's files
        // dir, which the next step reads.
        assertTrue(EncryptUtil.getSecretKeyFromFile(context));

        // The data key file holds 32 bytes (key and IV) that only the root key opens.
        File keyFile = new File(context.getFilesDir(), "notepad_data.key");
        byte[] stored = Files.readAllBytes(keyFile.toPath());
        assertEquals(32, RootKey.decryptAES(stored).length);

        String cipher = EncryptUtil.encryptAES("31.2304");
        assertNotEquals("31.2304", cipher);
        // HistoryAddressProvider finds duplicates by comparing ciphertexts.
        assertEquals(cipher, EncryptUtil.encryptAES("31.2304"));
        // A one-digit change must change the ciphertext too, so that equal ciphertexts mean equal
        // texts.
        assertNotEquals(cipher, EncryptUtil.encryptAES("31.2305"));
        assertEquals("31.2304", EncryptUtil.decryptAES(cipher));

        // Null stays null on encrypt. Empty text decrypts to empty, the same result a failed
        // decrypt gives below.
        assertNull(EncryptUtil.encryptAES(null));
        assertEquals("", EncryptUtil.decryptAES(""));
        // Text that is no ciphertext of this key reads as empty, which callers parse as a failure.
        assertEquals("", EncryptUtil.decryptAES("not a cipher"));
        // 15 bytes: no whole cipher block, so it fails under any key (16 random bytes would pass
        // the padding check now and then)
        assertEquals("", EncryptUtil.decryptAES("AAAAAAAAAAAAAAAAAAAA"));
    }
}
