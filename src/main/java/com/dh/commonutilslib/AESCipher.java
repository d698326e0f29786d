/*
 * Encrypts text into Base64 AES-CFB ciphertext and decrypts it back. Each call builds a fresh
 * Cipher from the raw bytes of the key string and the same fixed IV, so text only round-trips when
 * both sides use the same key string. Any failure is printed and then rethrown to the caller.
 */
package com.dh.commonutilslib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具
 */
public class AESCipher {

    /**
     * 加密模式
     */
    private static final String CipherMode = "AES/CFB/NoPadding";

    /**
     * 加密
     *
     * @param key  密钥
     * @param data 明文
     * @return 密文
     * @throws Exception
     */
    public static String encrypt(String key, String data) throws Exception {
        String encry_data = null;
        try {
            Cipher cipher = Cipher.getInstance(
                    CipherMode);
            // The key string's byte length must be 16, 24 or 32; any other length makes init throw
            // InvalidKeyException, which is printed and rethrown.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            // NoPadding works because CFB runs as a stream mode, so the ciphertext is exactly as
            // long as the plaintext bytes before Base64 encoding.
            byte[] encrypted = cipher.doFinal(data.getBytes());
            encry_data = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        return encry_data;
    }

    /**
     * 解密
     *
     * @param key
     * @param data 密文
     * @return 明文
     * @throws Exception
     */
    public static String decrypt(String key, String data) throws Exception {
        String init_data = null;
        try {
            byte[] byte_data = Base64.decode(data.getBytes(), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance(
                    CipherMode);
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");

            cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(new byte[cipher.getBlockSize()]));

            byte[] original = cipher.doFinal(byte_data);

            init_data = new String(original, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return init_data;
    }

}
