/*
 * Makes the cipher that a fingerprint check is bound to. createCipher opens the Android keystore,
 * makes the AES key on first use and starts an encrypting cipher with it. If the key has been
 * invalidated, it is deleted and made again once, and a second failure is thrown to the caller.
 */
package com.valsadex.uirelated.biometric;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Builds the CryptoObject for a fingerprint authentication: an AES cipher over a key kept in the
 * Android keystore, usable only after the user is authenticated.
 */
public class CryptoObjectHelper {
    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String KEY_NAME = "com.valsadex.esaystorage.fingerprint";
    /**
     * AES/CBC/PKCS7Padding, the same block mode and padding that createKey restricts the key to;
     * any other pair would make cipher.init fail.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    public FingerprintManager.CryptoObject buildCryptoObject() throws Exception {
        return new FingerprintManager.CryptoObject(createCipher(true));
    }

    private Cipher createCipher(boolean retry) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
        // The Android keystore takes no stream or password; load(null) just opens it.
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_NAME)) {
            createKey();
        }
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // A fingerprint was added or removed since the key was made: make a new key once.
            keyStore.deleteEntry(KEY_NAME);
            if (retry) {
                // The second pass runs with retry false, so a key that fails again right after
                // being made ends in the exception instead of looping.
                return createCipher(false);
            }
            throw e;
        }
        return cipher;
    }

    private void createKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }
}
