package com.lormetec.wrongbook.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * AES with a 256-bit key made from the SHA-256 of the given key, so a key of any length works
     * and the same key and data always give the same bytes.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }

    public static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
