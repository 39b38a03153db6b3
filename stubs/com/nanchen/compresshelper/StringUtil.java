// Stand-in for CompressHelper's StringUtil (not served on the registries): the one text check the
// app calls.
package com.nanchen.compresshelper;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
