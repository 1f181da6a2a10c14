package net.garrimex.core.net.http.util.cypher;

/**
 * 字符串变换
 */
public abstract class StringTransforms {

    /**
     * 反转
     *
     * @param src 原字符串
     * @return 反转后的字符串
     */
    public static String reverse(String src) {
        char[] srcA = src.toCharArray();
        char tmp;
        for (int i = 0, j = srcA.length - 1; i < j; i++, j--) {
            tmp = srcA[i];
            srcA[i] = srcA[j];
            srcA[j] = tmp;
        }
        return new String(srcA);
    }

    /**
     * 转换为小写
     *
     * @param src 原字符串
     * @return 小写字符串
     */
    public static String toLowerCase(String src) {
        char[] srcA = src.toCharArray();
        for (int i = 0; i < srcA.length; i++) {
            char c = srcA[i];
            if (c >= 'A' && c <= 'Z') {
                srcA[i] = (char) (c - 'A' + 'a');
            }
        }
        return new String(srcA);
    }

    /**
     * 转换为大写
     *
     * @param src 原字符串
     * @return 大写字符串
     */
    public static String toUpperCase(String src) {
        char[] srcA = src.toCharArray();
        for (int i = 0; i < srcA.length; i++) {
            char c = srcA[i];
            if (c >= 'a' && c <= 'z') {
                srcA[i] = (char) (c - 'a' + 'A');
            }
        }
        return new String(srcA);
    }

    /**
     * 获取子字符串
     *
     * @param src      原始字符串
     * @param startIdx 开始下标
     * @param endIdx   结束下标
     * @return 子字符串
     */
    public static String substring(String src, int startIdx, int endIdx) {
        char[] srcA = new char[endIdx - startIdx];
        for (int i = startIdx; i < endIdx; i++) {
            srcA[i - startIdx] = src.charAt(i);
        }
        return new String(srcA);
    }
}
