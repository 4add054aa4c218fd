/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV built
 * from fixed UTF-8 strings, so every encrypt output decrypts again here. A new Cipher is made for
 * each call, so the shared instance keeps no cipher state between calls.
 */
package com.dorlaria.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of values kept on the device (saved password, gesture password, token):
 * AES/CBC with the app's fixed key, text as Base64.
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "dorlaria.vplus.k".getBytes(UTF8);
    private static final byte[] IV = "vplus.dorlaria.i".getBytes(UTF8);

    private static EncryptUtils instance;

    public static synchronized EncryptUtils getInstance() {
        if (instance == null) {
            instance = new EncryptUtils();
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        // Expects NO_WRAP Base64 of a whole ciphertext; malformed Base64 or bytes that encrypt did
        // not produce make this throw, and the exception goes to the caller.
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(out, UTF8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
