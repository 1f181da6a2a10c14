/*
 * Thin helpers around hashing, Base64 and the shared XxteaCipher instance; encrypt and
 * decryptToString use whichever key was last set on that instance, so setKey must run first.
 */
package net.garrimex.core.net.http.util.cypher;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 加密帮助类
 */
public abstract class CypherHelper {

    /**
     * 计算并获取 md5 加密字符串(32位,16进制,小写)
     */
    public static String md5Hex(String src) {
        // Null or empty input returns an empty string without hashing.
        if (!TextUtils.isEmpty(src)) {
            byte[] bs = new byte[2];
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                bs = md5.digest(src.getBytes("UTF-8"));
            } catch (Exception ignore) {
            }
            StringBuilder hex = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                int val = b & 0xFF;
                // Pads single-digit bytes, so 0x0a gives "0a" rather than "a", keeping two digits
                // per byte.
                if (val < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(val));
            }
            return hex.toString().toLowerCase();
        }
        return "";
    }

    /**
     * 加密
     *
     * @param data 明文
     * @return 密文
     */
    public static byte[] encrypt(byte[] data) {
        return XxteaCipher.getInstance().encrypt(data);
    }

    /**
     * 解密
     *
     * @param data 密文
     * @return 明文
     */
    public static String decryptToString(byte[] data) {
        // Decodes with the platform default charset after decrypt has removed trailing zero bytes.
        return new String(XxteaCipher.getInstance().decrypt(data));
    }

    /**
     * 转base64编码
     *
     * @param data 原始数据
     * @return base64 字符串
     */
    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
