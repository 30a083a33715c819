package unnamed;

import android.util.Log;

// 日志类：负责控制应用程序的日志输出
public class AppLog {

    // 日志输出标签，默认为"WeSmart"
    public static String TAG = "WeSmart";

    // 控制是否启用日志输出，默认为false
    public static boolean enabled = false;

    // 输出debug级别的日志
    public static void debug(String msg) {
        // 检查日志是否启用，未启用则直接返回
        if (!enabled) return;
        // 输出debug日志
        Log.d(TAG, msg);
    }

    // 输出info级别的日志
    public static void info(String msg) {
        // 检查日志是否启用，未启用则直接返回
        if (!enabled) return;
        // 输出info日志
        Log.i(TAG, msg);
    }

    // 使用指定的标签输出log日志
    public static void logWithTag(String tag, String msg) {
        // 检查日志是否启用，未启用则直接返回
        if (!enabled) return;
        // 输出带有特定标签的日志
        Log.i(tag, msg);
    }

}
