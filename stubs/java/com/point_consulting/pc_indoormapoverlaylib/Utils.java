// Stand-in for point_consulting's pc_indoormapoverlaylib Utils, which is not served here: the
// library's debug log.
package com.point_consulting.pc_indoormapoverlaylib;

public class Utils {
    public static void Log(String message) {
        android.util.Log.d("IndoorMap", message);
    }
}
