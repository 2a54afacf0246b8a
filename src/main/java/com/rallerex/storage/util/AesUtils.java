/*
 * Encrypts a string with AES in CBC mode, using a key made from the raw bytes of a caller string
 * and a fixed IV, and returns Base64 text. Decrypt reverses those steps with the same key rule and
 * IV. Both methods catch the checked crypto exceptions, print the trace and return null, so
 * callers must handle a null result.
 */
package com.rallerex.storage.util;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */
public class AesUtils {
    public static String encrypt(String secretKey, String src) {
        try {
            // The key bytes come straight from the string in the platform default charset, so AES
            // accepts the key only when that gives 16, 24 or 32 bytes. Any other length raises
            // InvalidKeyException and the method returns null.
            byte[] key = secretKey.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // PKCS5Padding names the same padding as PKCS7 for AES's 16-byte blocks (same bytes), and
            // every JCE provider has it; a plain JVM has no "PKCS7Padding".
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the same 16 bytes on every call. Decrypt must use the identical bytes, or
            // the first block comes out wrong.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec("1234432188888888".getBytes()));
            byte[] result = cipher.doFinal(src.getBytes());

            // Base64.DEFAULT output can contain line breaks, so the text is meant to go back
            // through decode with the same flag, as decrypt does.
            return Base64.encodeToString(result, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    public static String decrypt(String secretKey, String dest) {
        try {
            byte[] key = secretKey.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec("1234432188888888".getBytes()));

            // A wrong key or altered ciphertext usually fails the padding check, giving null. Text
            // that is not valid Base64 makes decode throw IllegalArgumentException, which this
            // catch does not cover, so it reaches the caller. The plaintext is rebuilt with the
            // default charset, matching encrypt.
            byte[] result = cipher.doFinal(Base64.decode(dest, Base64.DEFAULT));
            return new String(result);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
}
