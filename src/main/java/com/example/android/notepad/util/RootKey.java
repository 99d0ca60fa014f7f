/*
 * Derives a static AES seed from three 32-byte components, read from a string resource, an XML
 * resource and an asset, and loads an IV from another string resource. encryptAES and decryptAES
 * then run AES/CBC/PKCS5Padding with that seed and IV. getRootKey(Context) must run first, because
 * both cipher calls read the static fields it fills.
 */
package com.example.android.notepad.util;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.EncryptUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

//RootKey生成函数
//rk1取自字符串资源，rk2取自xml资源，rk3取自assets文件
//根密钥生成规律：rootSeed = sha256((sha256(rk1<<4 ^ rk2) >> 6) ^ rk3)

public class RootKey {
    private static final String SHA256 = "sha-256";
    private static final int COMPONENT_LENGTH = 32;

    private static final String TAG = "RootKey";

    //rootSeed用于生成AES密钥
    //rootIV用于解密过程的初始IV
    private static byte[] rootSeed = null;
    private static byte[] rootIV = null;

    //获取根密钥
    public static void getRootKey(Context context){
        byte[] cmpt1 = KeyUtil.getComponentFromString(context, R.string.notepad_rk1);
        byte[] cmpt2 = KeyUtil.getComponentFromXml(context, R.xml.notepad_rk2);
        byte[] cmpt3 = KeyUtil.getComponentFromAssets(context, "note_rk3.dat");

        // Any component that is null or not exactly 32 bytes makes the seed an empty array, and
        // the caller is not told.
        rootSeed = getRootKey(cmpt1, cmpt2, cmpt3);
        rootIV = KeyUtil.getComponentFromString(context, R.string.notepad_iv_conf);

    }

    public static byte[] decryptAES(byte[] encrypted){
        return cipherAES(Cipher.DECRYPT_MODE, encrypted);
    }

    /**
     * The counterpart of decryptAES, for storing the data key; an empty array on checked crypto
     * failures.
     */
    public static byte[] encryptAES(byte[] plain){
        return cipherAES(Cipher.ENCRYPT_MODE, plain);
    }

    /**
     * Builds a new key generator from rootSeed on every call and uses its key with rootIV.
     * NumberFormatException and checked failures such as bad padding are printed and return the
     * empty array set up first, so a zero-length result means failure. Other runtime exceptions
     * propagate.
     */
    private static byte[] cipherAES(int mode, byte[] input){
        byte[] decrypted = new byte[0];
        try {
            KeyGenerator kgen = EncryptUtil.createKgen(rootSeed);
            AlgorithmParameterSpec spec = new IvParameterSpec(rootIV);

            SecretKey skey = kgen.generateKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, skey, spec);

            decrypted = cipher.doFinal(input);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    private static byte[] getRootKey(byte[] cmpt1, byte[] cmpt2, byte[] cmpt3) {
        if(cmpt1 == null || cmpt1.length != COMPONENT_LENGTH || cmpt2 == null
                || cmpt2.length != COMPONENT_LENGTH || cmpt3 == null || cmpt3.length != COMPONENT_LENGTH){
            Log.i(TAG, "cmpt1 len:" + (cmpt1 == null ? 0 : cmpt1.length));
            Log.i(TAG, "cmpt2 len:" + (cmpt2 == null ? 0 : cmpt2.length));
            Log.i(TAG, "cmpt3 len:" + (cmpt3 == null ? 0 : cmpt3.length));
            Log.e(TAG, "one or more is invalid");
            return new byte[0];
        }

        // Signum 1 reads each component as an unsigned big-endian number, so a first byte of 0x80
        // or more does not make it negative.
        BigInteger bi1 = new BigInteger(1, cmpt1);
        BigInteger bi2 = new BigInteger(1, cmpt2);
        BigInteger bi3 = new BigInteger(1, cmpt3);

        BigInteger temp = bi1.shiftLeft(4);
        temp = temp.xor(bi2);

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception1");
        }

        if(md == null){
            Log.e(TAG, "MessageDigest is null");
            return new byte[0];
        }

        byte[] key = md.digest(temp.toByteArray());

        // The first digest is read as signed here, so a digest with its top bit set becomes
        // negative and stays negative after shiftRight(6). The length from toByteArray then
        // depends on the value, and those exact bytes are what the second digest hashes.
        key = md.digest(new BigInteger(key).shiftRight(6).xor(bi3).toByteArray());

        return key;
    }

}
