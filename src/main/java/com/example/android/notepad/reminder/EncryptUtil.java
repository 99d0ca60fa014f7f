package com.example.android.notepad.reminder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.RootKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the places a user has used (addresses, coordinates) before they are stored.
 * The data key and IV are random, made on first run and kept in a file encrypted with the root
 * key (RootKey). Encryption is deterministic, so equal texts give equal ciphertexts, and the
 * ciphertext is Base64 text.
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";
    private static final String KEY_FILE = "notepad_data.key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes is AES-128 and also the IV length; the key file holds 32 bytes, key then IV.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * Set once by getSecretKeyFromFile; until then every cipher call returns null.
     */
    private static SecretKeySpec sDataKey = null;
    private static IvParameterSpec sDataIv = null;

    /**
     * An AES key generator whose keys follow from seed alone: the same seed gives the same key.
     */
    public static KeyGenerator createKgen(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // Key size in bits: 16 * 8 = 128.
        kgen.init(KEY_LENGTH * 8, new SeededRandom(seed));
        return kgen;
    }

    /**
     * Loads the data key, or on first run creates it and stores it encrypted with the root key.
     * Returns false when no key could be had.
     */
    public static synchronized boolean getSecretKeyFromFile(Context context) {
        // Once loaded, the key file is not read again.
        if (sDataKey != null) {
            return true;
        }
        RootKey.getRootKey(context);
        File file = new File(context.getFilesDir(), KEY_FILE);
        byte[] material;
        if (file.exists()) {
            // A failed read or decrypt that does not yield 32 bytes is caught by the length check
            // below.
            material = RootKey.decryptAES(readFile(file));
        } else {
            // 32 random bytes: the first 16 become the key, the last 16 the IV.
            material = new byte[KEY_LENGTH * 2];
            new SecureRandom().nextBytes(material);
            if (!writeFile(file, RootKey.encryptAES(material))) {
                // A key that cannot be stored is not used, so nothing gets encrypted under a key
                // that is gone after a restart.
                return false;
            }
        }
        // Guards both branches: a short, empty or damaged file loads no key.
        if (material.length != KEY_LENGTH * 2) {
            Log.e(TAG, "data key unreadable");
            return false;
        }
        sDataKey = new SecretKeySpec(Arrays.copyOf(material, KEY_LENGTH), "AES");
        sDataIv = new IvParameterSpec(Arrays.copyOfRange(material, KEY_LENGTH, KEY_LENGTH * 2));
        return true;
    }

    /**
     * Null and empty text pass through; "" when there is no key yet or encryption fails.
     */
    public static String encryptAES(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // UTF-8 both ways, so decryptAES returns the same text.
        byte[] encrypted = doCipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP gives one line of Base64; decryptAES decodes with the same flag.
        return encrypted == null ? "" : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Null and empty text pass through; "" when the text is no ciphertext of this key.
     */
    public static String decryptAES(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        byte[] decrypted = null;
        try {
            // android.util.Base64 throws IllegalArgumentException on malformed input; it is logged
            // and read as "".
            decrypted = doCipher(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "decryptAES: not Base64");
        }
        return decrypted == null ? "" : new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * Same class lock as getSecretKeyFromFile, so key and IV are never read half set; a new Cipher
     * per call avoids sharing one across threads.
     */
    private static synchronized byte[] doCipher(int mode, byte[] input) {
        if (sDataKey == null) {
            Log.e(TAG, "data key not loaded");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A fixed IV with CBC is what makes equal texts give equal ciphertexts.
            cipher.init(mode, sDataKey, sDataIv);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "cipher failed: " + e.getMessage());
            return null;
        }
    }

    private static byte[] readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file length; a short read returns only the bytes read, and an
            // IOException returns an empty array.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Arrays.copyOf(data, read);
        } catch (IOException e) {
            Log.e(TAG, "read key file failed: " + e.getMessage());
            return new byte[0];
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static boolean writeFile(File file, byte[] data) {
        // An empty result from RootKey.encryptAES is not written, so no empty key file is created.
        if (data.length == 0) {
            Log.e(TAG, "data key not encrypted");
            return false;
        }
        FileOutputStream out = null;
        try {
            // Overwrites any existing file.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write key file failed: " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * SHA-1 (SHA1Impl) of the given bytes.
     */
    private static byte[] sha1(byte[] data) {
        int[] words = new int[87];
        // The five SHA-1 initial values, placed at index 82 onward, where the digest is read back
        // below.
        words[82] = 0x67452301;
        words[83] = 0xEFCDAB89;
        words[84] = 0x98BADCFE;
        words[85] = 0x10325476;
        words[86] = 0xC3D2E1F0;
        // The message, a 1 bit, zeros, and its length in bits fill whole 64-byte blocks.
        int padded = ((data.length + 8) / 64 + 1) * 64;
        // E.g. 55 bytes pad to 64; 56 bytes pad to 128, since 56 + 1 + 8 overflows one block.
        byte[] message = Arrays.copyOf(data, padded);
        // Arrays.copyOf zero-fills, so only the marker byte and the length need setting.
        message[data.length] = (byte) 0x80;
        long bits = data.length * 8L;
        for (int i = 0; i < 8; i++) {
            // The bit length is big-endian: i = 0 puts the lowest byte last.
            message[padded - 1 - i] = (byte) (bits >>> (8 * i));
        }
        SHA1Impl.updateHash(words, message, 0, padded - 1);
        byte[] digest = new byte[20];
        for (int i = 0; i < 20; i++) {
            // The digest is the five words big-endian: byte i is byte i % 4 of word i / 4, high
            // byte first.
            digest[i] = (byte) (words[82 + i / 4] >>> (24 - 8 * (i % 4)));
        }
        return digest;
    }

    /**
     * A random stream that is a function of its seed: block n is SHA-1(seed, n).
     */
    private static final class SeededRandom extends SecureRandom {
        SeededRandom(byte[] seed) {
            super(new Spi(seed), null);
        }
    }

    private static final class Spi extends SecureRandomSpi {
        private byte[] mSeed;
        private long mCounter = 0;
        private byte[] mBlock = new byte[0];
        private int mUsed = 0;

        Spi(byte[] seed) {
            // Copied so later changes to the caller's array do not alter the stream; null counts
            // as an empty seed.
            mSeed = seed == null ? new byte[0] : seed.clone();
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            // Called by SecureRandom's constructor with no seed to add; seeds stay fixed.
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                // mBlock starts empty, so the first call hashes counter 0; each block yields 20
                // bytes.
                if (mUsed == mBlock.length) {
                    // Input is the seed followed by the counter as 8 little-endian bytes: a 4-byte
                    // seed and counter 1 give 12 bytes ending 01 00 00 00 00 00 00 00.
                    byte[] input = Arrays.copyOf(mSeed, mSeed.length + 8);
                    for (int j = 0; j < 8; j++) {
                        input[mSeed.length + j] = (byte) (mCounter >>> (8 * j));
                    }
                    mCounter++;
                    mBlock = sha1(input);
                    mUsed = 0;
                }
                bytes[i] = mBlock[mUsed++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            // Drawn from the same stream, so seeds too depend only on the seed and advance the
            // counter.
            byte[] out = new byte[numBytes];
            engineNextBytes(out);
            return out;
        }
    }
}
