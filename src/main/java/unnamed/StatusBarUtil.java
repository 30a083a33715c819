/*
 * Colours the status bar of an activity: on API 21 and above through the Window API, and on API 20
 * only by adding a coloured View, sized to the status bar height, to the content view. A colour of
 * -1 means none was given: on API 21+ nothing changes, and on API 20 the translucent default is
 * used. Below API 20 the method does nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class StatusBarUtil {

    /**
     * A mostly transparent black, used on API 20 when the caller passes -1.
     */
    public static final int TRANSLUCENT_COLOR = Color.parseColor("#20000000");

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        //5.0及以上，使用原生方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (statusColor != -1) {
                Window window = activity.getWindow();
                window.setStatusBarColor(statusColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //4.4W及以上5.0以下，添加一个自定义颜色的状态栏View
            int color_bg;
            ViewGroup contentView;
            color_bg = TRANSLUCENT_COLOR;
            contentView = activity.findViewById(android.R.id.content);
            //预留一个statusbar的位置
            if (statusColor == -1) {
                statusColor = color_bg;
            }
            View statusView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, getStatusBarHeight(activity));
            statusView.setBackgroundColor(statusColor);
            // Each call on this path adds a new View to the content view.
            contentView.addView(statusView, lp);
        }
    }

    /**
     * Looks up the framework's "status_bar_height" dimension by name and returns its pixel size,
     * or 0 when the identifier is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
