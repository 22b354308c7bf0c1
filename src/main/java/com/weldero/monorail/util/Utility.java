/*
 * Holds shared date formatters and strips a backslash-delimited domain prefix from account names.
 */
package com.weldero.monorail.util;

import java.text.SimpleDateFormat;

public class Utility {
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat fileFormatter = new SimpleDateFormat("MM_dd_yyyy__HH_mm_ss");

    public static String getDomainlessName(String name) {
        int ix = name.lastIndexOf("\\");
        if (ix == -1)
            return name;
        return name.substring(ix+1);
    }
}
