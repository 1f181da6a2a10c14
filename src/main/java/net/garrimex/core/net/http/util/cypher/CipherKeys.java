/*
 * Derives two 16-character lowercase hex keys from AppConfig.keyA and keyB by reversing, case
 * folding, slicing and MD5 hashing. getKeyA reads characters 5 to 13 of the reversed keyA, so keyA
 * needs at least 14 characters.
 */
package net.garrimex.core.net.http.util.cypher;

import net.garrimex.common.AppConfig;

/**
 * 加解密字符生成
 */
public abstract class CipherKeys {

    /**
     * 生成密匙 16位
     * @return {@link String}
     */
    public static String getKeyA() {
        String rndStrEnd = StringTransforms.toUpperCase(StringTransforms.reverse(AppConfig.keyA));
        rndStrEnd = StringTransforms.substring(rndStrEnd, 5, 14);
        rndStrEnd = CypherHelper.md5Hex(rndStrEnd + "_and");
        return StringTransforms.substring(rndStrEnd, 3, 19);
    }

    /**
     * 生成第二个密匙 16位
     * @return {@link String}
     */
    public static String getKeyB() {
        String rndStrStart = AppConfig.keyB + AppConfig.keyA;
        rndStrStart = CypherHelper.md5Hex(StringTransforms.toLowerCase(rndStrStart));
        return StringTransforms.substring(rndStrStart, 0, 16);
    }
}
