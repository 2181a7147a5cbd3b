/*
 * Prepares a pair of DES ciphers, one for encryption and one for decryption, from a key string
 * supplied by the native library cipher-jni, which is loaded when the class initialises. The
 * string's bytes, in the platform default charset, are fitted to a DES key by deriveDesKey, and
 * both ciphers share that key. If any step fails, the stack trace is printed and the ciphers stay
 * null.
 */
package com.lorrivel;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class of DES Cipher Encrypt/Decrypt utilities.
 *
 */

public class CipherUtils {

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    private CipherUtils() {
        String cipherKey = getCipherKeyFromJNI();
        try {
            Key decryptKey = deriveDesKey(cipherKey.getBytes());
            encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, decryptKey);
            decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static native String getCipherKeyFromJNI();

    static {
        System.loadLibrary("cipher-jni");
    }

    // DES needs an 8-byte key: take the first 8 bytes, zero-padded if shorter.
    private static Key deriveDesKey(byte[] key) throws Exception {
        byte[] desKey = new byte[8];
        for (int i=0; i<key.length; i++) {
            if (i < 8) desKey[i] = key[i];
            else break;
        }

        return new SecretKeySpec(desKey, "DES");
    }

}
