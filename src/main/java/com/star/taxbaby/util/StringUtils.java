package com.star.taxbaby.util;

public class StringUtils {
    /**
     * 截取指定字符串之前的字符串
     * @param str 被截取字符串
     * @param separator 截取位置（正则表达式）
     * @return 截取后的字符串
     */
    public static String substringBefore(String str, String separator){
        // The separator is a regex. The whole string comes back when it doesn't match, and "" when
        // str starts with it.
        String[] spl = str.split(separator, 2);
        return spl[0];
    }
}
