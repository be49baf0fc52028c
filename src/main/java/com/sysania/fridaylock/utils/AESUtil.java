/*
 * Generates a fresh 32-byte AES key and 16-byte IV on every call, then returns the Base64
 * ciphertext. The pair lives in static fields, so extractKey and extractIV must be read after the
 * matching encrypt and before the next one. Before any encrypt, both return null.
 */
package com.sysania.fridaylock.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with a new random key and IV for each text. extractKey and extractIV return the
 * pair the last encrypt used, for RsaCipher to wrap.
 */
class AESUtil {
    private static byte[] key;
    private static byte[] iv;

    static String encrypt(String text) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        key = new byte[32];
        iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static byte[] extractKey() {
        return key;
    }

    static byte[] extractIV() {
        return iv;
    }
}
