package com.solrolix.crosspromotion.util;

public class StringUtil {

    /**
     * Only null and "" count; whitespace is not trimmed.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 比较两个字符串，null 只等于 null
     */
    public static boolean compare(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
