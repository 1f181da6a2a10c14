/*
 * Implements a TEA-style 64-bit block cipher with a 128-bit key, held in one lazily created
 * instance whose key every caller shares. setKey packs a 16-character key into four little-endian
 * words. encrypt zero-pads the data to whole 8-byte blocks and enciphers each block on its own
 * with 32 rounds, and decrypt runs the rounds backwards and strips trailing zero bytes.
 */
package net.garrimex.core.net.http.util.cypher;

import android.os.Build;

import java.nio.charset.StandardCharsets;

/**
 * TEA 加密算法(8 字节分组, 32 轮)
 */
public class XxteaCipher {
    private final int[] key = new int[4];

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile XxteaCipher instance;

    private XxteaCipher() {
    }

    public static XxteaCipher getInstance() {
        if (instance == null) {
            synchronized (XxteaCipher.class) {
                // Rechecked under the lock so two threads racing past the first check create only
                // one instance.
                if (instance == null) {
                    instance = new XxteaCipher();
                }
            }
        }
        return instance;
    }

    /**
     * 加密一个 32 位的整数数组
     *
     * @param v 长度为2的整数数组
     */
    private void encryptBlock(int[] v) {
        int y = v[0];
        int z = v[1];
        int sum = 0;
        int delta = 0x9e3779b9;
        int n = 32;

        while (n-- > 0) {
            sum += delta;
            // Java's + binds tighter than ^, so this is ((z<<4)+key[0]) ^ (z+sum) ^
            // ((z>>>5)+key[1]), with int arithmetic wrapping modulo 2^32.
            y += (z << 4) + key[0] ^ z + sum ^ (z >>> 5) + key[1];
            z += (y << 4) + key[2] ^ y + sum ^ (y >>> 5) + key[3];
        }
        v[0] = y;
        v[1] = z;
    }

    /**
     * 解密一个 32 位的整数数组
     *
     * @param v 长度为2的整数数组
     */
    private void decryptBlock(int[] v) {
        int y = v[0];
        int z = v[1];
        int sum = -957401312;
        int delta = 0x9e3779b9;
        int n = 32;

        // Undoes encryptBlock round by round in reverse: z is updated before y, and sum is
        // decremented after each round instead of incremented before it.
        while (n-- > 0) {
            z -= (y << 4) + key[2] ^ y + sum ^ (y >>> 5) + key[3];
            y -= (z << 4) + key[0] ^ z + sum ^ (z >>> 5) + key[1];
            sum -= delta;
        }
        v[0] = y;
        v[1] = z;
    }

    /**
     * 去除尾部的零
     *
     * @param decrypted 解密后的二进制数组
     * @return 去除尾部零后的二进制数组
     */
    private byte[] trimTrailingZeros(byte[] decrypted) {
        int i = decrypted.length - 1;
        // An all-zero array ends with i at -1 and yields an empty array; [0x41, 0, 0] yields
        // [0x41].
        while (i >= 0 && decrypted[i] == 0) {
            i--;
        }
        byte[] out = new byte[i + 1];
        System.arraycopy(decrypted, 0, out, 0, i + 1);
        return out;
    }

    /**
     * 设置密匙
     * @param key {@link String}
     * @return {@link XxteaCipher}
     */
    public XxteaCipher setKey(String key) {
        // The length check counts characters, while packing reads the first 16 bytes of the
        // lowercased encoding.
        if (key.length() == 16) {
            byte[] bytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lowercasing first means keys that differ only in letter case give identical key
                // words.
                bytes = key.toLowerCase().getBytes(StandardCharsets.UTF_8);
            }else {
                bytes = key.toLowerCase().getBytes();
            }

            for (int i = 0; i < 4; i++) {
                // Little-endian: the first byte is the lowest, so bytes 61 62 63 64 (hex) give
                // 0x64636261.
                this.key[i] = (bytes[i * 4] & 0xff) |
                        ((bytes[i * 4 + 1] & 0xff) << 8) |
                        ((bytes[i * 4 + 2] & 0xff) << 16) |
                        ((bytes[i * 4 + 3] & 0xff) << 24);
            }
        } else {
            throw new IllegalArgumentException("Key length must be 16 bytes.");
        }

        // Returns the shared instance so calls chain, as in getInstance().setKey(k).encrypt(data).
        return instance;
    }

    /**
     * 加密
     * @param data {@code byte[]}
     * @return {@code byte[]}
     */
    public byte[] encrypt(byte[] data) {
        // Rounds up to a multiple of 8: 13 bytes become 16 with three zero bytes appended, and
        // empty input gives empty output.
        int length = (data.length + 7) / 8 * 8;
        byte[] paddedData = new byte[length];
        System.arraycopy(data, 0, paddedData, 0, data.length);

        int numBlocks = paddedData.length / 8;
        byte[] encryptedData = new byte[paddedData.length];

        for (int i = 0; i < numBlocks; i++) {
            int y = (paddedData[i * 8] & 0xff) |
                    ((paddedData[i * 8 + 1] & 0xff) << 8) |
                    ((paddedData[i * 8 + 2] & 0xff) << 16) |
                    ((paddedData[i * 8 + 3] & 0xff) << 24);

            int z = (paddedData[i * 8 + 4] & 0xff) |
                    ((paddedData[i * 8 + 5] & 0xff) << 8) |
                    ((paddedData[i * 8 + 6] & 0xff) << 16) |
                    ((paddedData[i * 8 + 7] & 0xff) << 24);

            int[] v = new int[]{y, z};
            encryptBlock(v);

            for (int j = 0; j < 4; j++) {
                // Writes the halves back little-endian, mirroring how they were read.
                encryptedData[i * 8 + j] = (byte) (v[0] >>> (j * 8));
                encryptedData[i * 8 + 4 + j] = (byte) (v[1] >>> (j * 8));
            }
        }
        return encryptedData;
    }

    /**
     * 解密
     * @param data {@code byte[]}
     * @return {@code byte[]}
     */
    public byte[] decrypt(byte[] data) {
        int numBlocks = data.length / 8;
        byte[] decryptedData = new byte[data.length];

        for (int i = 0; i < numBlocks; i++) {
            int y = (data[i * 8] & 0xff) |
                    ((data[i * 8 + 1] & 0xff) << 8) |
                    ((data[i * 8 + 2] & 0xff) << 16) |
                    ((data[i * 8 + 3] & 0xff) << 24);

            int z = (data[i * 8 + 4] & 0xff) |
                    ((data[i * 8 + 5] & 0xff) << 8) |
                    ((data[i * 8 + 6] & 0xff) << 16) |
                    ((data[i * 8 + 7] & 0xff) << 24);

            int[] v = new int[]{y, z};
            decryptBlock(v);

            for (int j = 0; j < 4; j++) {
                decryptedData[i * 8 + j] = (byte) (v[0] >>> (j * 8));
                decryptedData[i * 8 + 4 + j] = (byte) (v[1] >>> (j * 8));
            }
        }
        // Removes encrypt's zero padding, which also drops any zero bytes the plaintext itself
        // ended with.
        return trimTrailingZeros(decryptedData);
    }
}
