/*
 * Encrypts text for logs with an RSA public key decoded from an embedded X.509 key and cached in
 * one shared cipher. encryptRsa encrypts a message directly and Base64-encodes it on a single
 * line. encryptPackage encrypts the text with AESUtil, then RSA-encrypts the AES key and IV,
 * joining the three Base64 parts with newlines. Both methods return the input unchanged if
 * encryption fails.
 */
package com.sysania.fridaylock.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

class RsaCipher {
    /**
     * Set on first use by either method and reused afterwards.
     */
    private static Cipher cipher;

    private static void initCipher() throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException {
        byte[] publicBytes =  Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApaLxkZZ8dZ7atoPSyS42Y1f/aDSt7ffHEKxgguJQNe647jMXyWzweqX3rZBcmcdi0itvXKLSzYR/TPfUaeoHZ69PZPUyePthWztFil/UpHhs/ALUchYh2IKseJDzRSn1F08NO4t6lwujkFngFu8ep47Q8XWnAAF/8xcN1XInNhI7YjN64FqIZd+/yxPxwkufNe7PBFa7EKY110yvhQgf3DA63/dhfA5cAZjcrH3bBLzIEqSROE/9HBs+m3pXeP1r1eTKArougCaSODCGXm3JxmcwiOYPHUI6rLJ52HdqFD679bbKsVeOyQ5rInX4f9zRUz5arvyC5JKsa+pMZZxvrQIDAQAB", Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    }

    static String encryptRsa(String input) {
        String resp = "";
        try {
            if (cipher == null) {
                initCipher();
            }
            // RSA with PKCS#1 padding accepts at most the modulus length minus 11 bytes, so a
            // longer message throws and the input is returned as it was.
            resp = Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(resp)) {
            resp = input;
        }
        return resp;
    }

    static String encryptPackage(String input) {
        String resp = "";
        try {
            if (cipher == null) {
                initCipher();
            }

            String message = AESUtil.encrypt(input);
            String key = Base64.encodeToString(cipher.doFinal(AESUtil.extractKey()), Base64.DEFAULT);
            String iv = Base64.encodeToString(cipher.doFinal(AESUtil.extractIV()), Base64.DEFAULT);
            // The parts sit on separate lines in this order: AES ciphertext, encrypted key,
            // encrypted IV. The DEFAULT Base64 flag can add its own line breaks inside the two RSA
            // parts.
            resp = message + "\n" + key + "\n" + iv;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(resp)) {
            resp = input;
        }
        return resp;
    }
}
