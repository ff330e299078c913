/*
 * Keeps one RSA key pair for this app in the Android Keystore and uses it to encrypt and decrypt
 * short strings. getInstance returns a shared instance, binds it to the given Context, looks for
 * an existing alias and generates a pair under the package name when none is found. Generation
 * uses KeyGenParameterSpec on API 23 and above and KeyPairGeneratorSpec on API 18 to 22; below API
 * 18 no key is made. encrypt, decrypt and getSigningKey all read the entry under mKeyAlias through
 * getPrivateKeyEntry, and encrypt and decrypt share the cipher built by getCipher. mCtx is set
 * only in getInstance, so an object from the public constructor has a null Context.
 */
package com.dormefen.app.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class CKeyStoreManager {
    /**
     * Created on the first getInstance call and reused afterwards; each later call replaces its
     * Context and re-resolves its alias.
     */
    private static CKeyStoreManager mInstance;
    /**
     * Context from the latest getInstance call, used for the package name, the pre-API-23 key spec
     * and the delete dialog.
     */
    private Context mCtx;
    private final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private final String TYPE_RSA = "RSA";
    private final String PADDING_TYPE = "PKCS1Padding";
    private final String BLOCKING_MODE = "NONE";
    private final String SIGNATURE_SHA256withRSA = "SHA256withRSA";
    private final String SIGNATURE_SHA512withRSA = "SHA512withRSA";

    /**
     * Alias of the key pair in use; an empty string means no key was found or the key was deleted
     * through the dialog.
     */
    private String mKeyAlias = "";

    public CKeyStoreManager() {
    }

    /**
     * Each call re-reads the keystore, so a key created or deleted since the last call is noticed.
     * When findExistsKey yields "", createNewKeys runs and its checked exceptions are printed and
     * swallowed. mKeyAlias then still holds the package name even if no key exists. A
     * RuntimeException thrown by createKeysM is not caught here and leaves getInstance.
     */
    public static CKeyStoreManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new CKeyStoreManager();
        }

        mInstance.mCtx = ctx;
        mInstance.mKeyAlias = mInstance.findExistsKey();

        if (mInstance.mKeyAlias.equals("")) {
            try {
                mInstance.createNewKeys();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }

        return mInstance;
    }

    /**
     * Walks every alias and keeps overwriting _foundKey, so the last alias the enumeration yields
     * wins; for aliases a then b it returns b. It returns "" when there are none or when loading
     * fails.
     */
    private String findExistsKey() {
        String _foundKey = "";
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The keystore must be loaded before aliases() or getEntry can be called; loading with
            // null is how the Android Keystore is opened.
            keyStore.load(null);

            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                _foundKey = aliases.nextElement();
            }
        } catch (KeyStoreException e) {
            mKeyAlias = "";
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return _foundKey;
    }


    /**
     * Creates a public and private key and stores it using the Android Key Store, so that only
     * this application will be able to access the keys.
     */
    public void createNewKeys() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // The alias is set to the package name before the existence check, so after this call
        // mKeyAlias names the intended key whether or not generation succeeds.
        mKeyAlias = mCtx.getPackageName();
        // Generation runs only when no entry has this alias, so repeated calls never replace an
        // existing pair.
        if (!isSigningKey()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Create new key if needed
                createKeysM(mKeyAlias, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                createKeysJBMR2(mCtx, mKeyAlias);
            }
        }
    }

    /**
     * Returns true only on API 18 and above when the keystore loads and has an entry under
     * mKeyAlias. Any exception, or an older API level, gives false.
     */
    public boolean isSigningKey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                KeyStore ks = KeyStore.getInstance(ANDROID_KEY_STORE);
                ks.load(null);
                return ks.containsAlias(mKeyAlias);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Pre-API-23 path: builds a self-describing certificate spec whose subject CN is the alias and
     * whose serial number comes from the absolute value of the alias hash code, so the same alias
     * always gives the same serial. The validity period runs from now to thirty years ahead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createKeysJBMR2(Context context, String mAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // RSA key pair valid for 30 years from now
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(mAlias)
                .setSubject(new X500Principal("CN=" + mAlias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(mAlias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator
                .getInstance(TYPE_RSA, ANDROID_KEY_STORE);
        generator.initialize(spec);

        // With the Android Keystore provider, generating the pair also stores it under the alias,
        // so the returned KeyPair need not be kept.
        generator.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void createKeysM(String mAlias, boolean alertUser) {
        try {
            /* Create an RSA key pair in the keystore using the KeyPairGenerator API.
             * The purpose has been set to encrypt and decrypt data.
             */
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
            kpg.initialize(new KeyGenParameterSpec.Builder(
                    mAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(alertUser)
                    .build());
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the user and then deletes the key pair from the keystore.
     *
     * @param alias The KeyStore alias to use
     */
    public void deleteKey(final String alias) {
        // Create dialog to ask user if they want to remove key from the store
        AlertDialog.Builder deleteMessage = new AlertDialog.Builder(mCtx)
                .setTitle("Delete Key")
                .setMessage("Do you want to delete the key \"" + alias + "\" from the keystore?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Reached only when the user taps Yes in the dialog that deleteKey shows, so
                    // deletion happens after deleteKey has returned. mCtx must be able to show a
                    // dialog. mKeyAlias is cleared even when the deleted alias differs from it,
                    // and later calls then find no entry until getInstance creates one.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Get the KeyStore instance
                            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
                            // Reload the keystore contents
                            keyStore.load(null);
                            // Delete the key entry from the keystore
                            keyStore.deleteEntry(alias);

                            mKeyAlias = "";
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Dismiss the dialog
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked No, dismiss the dialog
                        dialog.dismiss();
                    }
                });
        // Show the dialog
        deleteMessage.create().show();
    }

    /**
     * Returns null when there is no entry under mKeyAlias, when the entry is not a private key
     * pair, or when loading throws. A null protection parameter is enough because keystore entries
     * are not password protected.
     */
    private KeyStore.PrivateKeyEntry getPrivateKeyEntry() {

        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(mKeyAlias, null);

            if (entry == null) {
                return null; // "No key found under alias: " + mKeyAlias
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null; // "Not an instance of a PrivateKeyEntry"
            }

            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Retrieves the PrivateKey entry from the Android keystore and then
     * uses the PublicKey to RSA encrypt the data.
     */
    public String encrypt(String text) {
        // The public key comes from the entry's certificate. Text bytes use the platform default
        // charset, and the ciphertext is Base64 without line breaks. A 2048-bit key with PKCS1
        // padding takes at most 245 input bytes (256 minus 11). A missing entry causes a
        // NullPointerException inside the try, so every failure surfaces as RuntimeException.
        KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
        try {
            PublicKey publicKey = entry.getCertificate().getPublicKey();
            Cipher inputCipher = getCipher();
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(inputCipher.doFinal(text.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Retrieves the PrivateKey entry from the Android keystore and then
     * decrypts the data.
     */
    public String decrypt(String encryptedText) {
        // Reverses encrypt: Base64 decode with NO_WRAP, RSA decrypt with the private key, then a
        // String in the default charset. Encrypt output for a 2048-bit key is 256 bytes, which is
        // 344 Base64 characters. Any failure, including a missing entry, is rethrown as
        // RuntimeException.
        KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
        try {
            PrivateKey privateKey = entry.getPrivateKey();
            Cipher output = getCipher();
            output.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(output.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Creates the Cipher instance the same way in both the encrypt and
     * decrypt operations.
     */
    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Yields "RSA/NONE/PKCS1Padding"; encrypt and decrypt both use it, so changing it affects
        // both sides.
        String transformation = String.format("%s/%s/%s", TYPE_RSA, BLOCKING_MODE, PADDING_TYPE);
        return Cipher.getInstance(transformation);
    }

    /**
     * Returns the certificate stored with the key pair, encoded and then Base64'd without line
     * breaks. It returns null below API 18, when there is no entry or certificate, or when
     * encoding fails.
     */
    public String getSigningKey() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
            if (entry == null) {
                return null;
            }
            Certificate cert = entry.getCertificate();
            if (cert == null) {
                return null;
            }

            try {
                return Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
