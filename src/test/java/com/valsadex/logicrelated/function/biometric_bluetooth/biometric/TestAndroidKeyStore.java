/*
 * Registers a JCA provider named AndroidKeyStore so that KeyStore.getInstance("AndroidKeyStore")
 * and the AES KeyGenerator resolve to the two nested classes. Both classes read and write one
 * static map from alias to AES key. A test calls install() first. After that, code that generates
 * a key from a KeyGenParameterSpec gets random bytes stored under the spec's alias, and the same
 * key object comes back through the KeyStore. Keys live only in memory and stay in the map until
 * they are deleted through the store.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Test host: the phone's "AndroidKeyStore" (Robolectric has none), AES keys kept in memory. */
public class TestAndroidKeyStore extends Provider {
    /**
     * Shared by Generator and Store: the generator puts keys in, and the store reads, lists and
     * deletes them. It is a plain HashMap with no synchronisation.
     */
    static final Map<String, SecretKey> KEYS = new HashMap<>();

    public static void install() {
        // Adds the provider at most once; if any provider with that name is already registered, it
        // is left in place and nothing new is added.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new TestAndroidKeyStore());
        }
    }

    TestAndroidKeyStore() {
        super("AndroidKeyStore", 1.0, "test keystore");
        // Maps the JCA service names to the nested classes by class name; the framework
        // instantiates them reflectively, which is why they are public static classes with the
        // implicit public no-arg constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        /**
         * Only this init form sets spec, and engineGenerateKey reads it, so the key generator must
         * be initialised with a KeyGenParameterSpec before a key is generated.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { }
        @Override protected SecretKey engineGenerateKey() {
            // The key length comes from the spec in bits: setKeySize(256) gives 32 random bytes.
            // Generating again under an existing alias replaces the earlier key.
            byte[] bytes = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(bytes);
            KEYS.put(spec.getKeystoreAlias(), new SecretKeySpec(bytes, "AES"));
            return KEYS.get(spec.getKeystoreAlias());
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        /**
         * Loading does nothing, so KeyStore.load(null) only marks the store as initialised.
         * Certificates are never held and the set-entry calls store nothing, so Generator is the
         * only way a key gets in.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
    }
}
