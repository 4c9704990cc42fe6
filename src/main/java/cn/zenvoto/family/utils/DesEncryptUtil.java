/*
 * Encrypts text with DES under a fixed key and returns the ciphertext as single-line Base64; any
 * failure is rethrown unchecked.
 */
package cn.zenvoto.family.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密(DES/ECB/PKCS5Padding，密钥"zenvoto1")，结果为不换行的Base64，用于上传密码
 */
public class DesEncryptUtil {

    private static final String KEY = "zenvoto1";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("US-ASCII"))));
            // PKCS5 padding rounds up to a multiple of 8 bytes. A 6-byte input gives 8 bytes and
            // 12 Base64 characters; an 8-byte input gives 16 bytes and 24 characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
