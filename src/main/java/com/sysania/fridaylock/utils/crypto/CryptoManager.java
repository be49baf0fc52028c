/*
 * Singleton that owns the phone's X25519 key pair and the AES key derived with the current lock.
 * The call order matters. initStoredKey must run before getPublicKey or setKey, because both
 * dereference keyPair. setKey must then succeed before encrypt or decrypt can produce output.
 * initStoredKey and resetKey both discard the derived key. The async variants only route the
 * synchronous result into a CryptoCallback. keyId is stored and returned but not used anywhere in
 * this class.
 */
package com.sysania.fridaylock.utils.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;

import org.libsodium.jni.encoders.Encoder;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the phone's X25519 key pair (stored, made on first use) and the key it shares with the
 * lock. Public keys travel as their 32 raw bytes. A sealed message is a 12-byte random nonce
 * followed by the AES-256-GCM ciphertext and its 16-byte tag; the AES key is the SHA-256 of the
 * X25519 secret of the phone's private key and the lock's public key.
 */
public class CryptoManager {
    private static final String TAG = "CryptoManager";
    /**
     * 32 is the raw X25519 key length. The raw key is also the last 32 bytes of the key's X.509
     * encoding.
     */
    private static final int KEY_SIZE = 32;
    private static final int NONCE_SIZE = 12;
    private static CryptoManager instance;

    private final SecureRandom random = new SecureRandom();
    private KeyPair keyPair;
    private SecretKey sharedKey;
    /**
     * Defaults to 0 until setKeyId is called.
     */
    private int keyId;

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    /**
     * Loads the stored key pair, making and storing one if there is none, and forgets the lock's
     * key.
     */
    public void initStoredKey() {
        // Cleared first, so a key derived from an earlier pair or lock never outlives a reload.
        sharedKey = null;
        SharedPreferences prefs = prefs();
        try {
            // Only the presence of the private entry is checked. The two entries are always
            // written together in one edit.
            if (!prefs.contains("private")) {
                KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
                // Stored as Base64 of the X.509 and PKCS#8 encodings, which the specs below read
                // back.
                prefs.edit().putString("public", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                        .putString("private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                        .apply();
            }
            KeyFactory factory = KeyFactory.getInstance("X25519");
            keyPair = new KeyPair(
                    factory.generatePublic(new X509EncodedKeySpec(Base64.decode(prefs.getString("public", ""), Base64.NO_WRAP))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(prefs.getString("private", ""), Base64.NO_WRAP))));
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so callers see an IllegalStateException instead of a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the stored key pair, so the next initStoredKey makes a new one.
     */
    public void resetKey() {
        // clear wipes the whole crypto preferences file, not just the two key entries.
        prefs().edit().clear().apply();
        keyPair = null;
        sharedKey = null;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("crypto", Context.MODE_PRIVATE);
    }

    public byte[] getPublicKey() {
        byte[] encoded = keyPair.getPublic().getEncoded();
        // An X25519 X.509 encoding is a 12-byte header followed by the key, so for 44 bytes this
        // copies indices 12 to 43.
        return Arrays.copyOfRange(encoded, encoded.length - KEY_SIZE, encoded.length);
    }

    /**
     * The lock's 32-byte public key. A key that gives no shared secret leaves none, so sealing
     * and opening then fail.
     */
    public void setKey(byte[] lockKey) {
        sharedKey = null;
        try {
            // The X.509 form of the lock's key is that of the phone's key with the last 32 bytes
            // replaced.
            byte[] encoded = keyPair.getPublic().getEncoded();
            // A lockKey shorter than 32 bytes throws here. The catch below then leaves sharedKey
            // null.
            System.arraycopy(lockKey, 0, encoded, encoded.length - KEY_SIZE, KEY_SIZE);
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(encoded)), true);
            // SHA-256 turns the 32-byte X25519 secret into a 32-byte AES-256 key.
            sharedKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");
        } catch (GeneralSecurityException | RuntimeException e) {
            // Failures are only logged, so callers get no exception, and encrypt and decrypt later
            // return null.
            Logger.logErrorException(TAG, "setKey()", e);
        }
    }

    public void setKey(String lockKeyHex) {
        // 64 hex characters decode to the 32 key bytes.
        setKey(Encoder.HEX.decode(lockKeyHex));
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    /**
     * Null when the message cannot be sealed.
     */
    public byte[] encrypt(byte[] message) {
        try {
            // GCM must never reuse a nonce under the same key, so each message draws a fresh
            // random one.
            byte[] nonce = new byte[NONCE_SIZE];
            random.nextBytes(nonce);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(message);
            // For example, a 5-byte message gives 21 sealed bytes (5 plus a 16-byte tag), and 33
            // bytes once the nonce is in front.
            return ByteBuffer.allocate(NONCE_SIZE + sealed.length).put(nonce).put(sealed).array();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Null when the message cannot be opened.
     */
    public byte[] decrypt(byte[] sealed) {
        try {
            // The first 12 bytes are the nonce, and the rest is ciphertext plus tag. A tag
            // mismatch, a missing key or input too short to split all end in null.
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(sealed, NONCE_SIZE)).doFinal(sealed, NONCE_SIZE, sealed.length - NONCE_SIZE);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag means GCM appends 16 bytes on sealing and checks them on opening.
        cipher.init(mode, sharedKey, new GCMParameterSpec(128, nonce));
        return cipher;
    }

    /**
     * The callback runs on the calling thread, so frames keep their order.
     */
    public void encryptAsync(byte[] message, CryptoCallback callback) {
        // Despite the name, this works synchronously and calls the callback before returning.
        deliver(encrypt(message), callback);
    }

    public void decryptAsync(byte[] sealed, CryptoCallback callback) {
        deliver(decrypt(sealed), callback);
    }

    /**
     * A null result from encrypt or decrypt is reported through onFailure.
     */
    private static void deliver(byte[] result, CryptoCallback callback) {
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }
}
