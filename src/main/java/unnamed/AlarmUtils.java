package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Static helpers for alarms (week masks, dates, command bytes), display metrics, toasts, sounds and
 * tap feedback. The application context is kept from the constructor or {@link #init(Context)}.
 */
public class AlarmUtils {

    /**
     * Null until the constructor or init has run; dpToPx, pxToDp, getScreenSize, the toasts,
     * getString and playSound all need it set first.
     */
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the application context and replaces any context set earlier.
     */
    public AlarmUtils(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Keeps only the first context it gets and never replaces one already set. Unlike the
     * constructor, it stores ctx itself, not its application context.
     */
    public static void init(Context ctx) {
        if (context == null) {
            context = ctx;
        }
    }

    // ---- alarms ----

    /** Seven 0/1 flags (index = bit) to a week mask; -1 for anything else. */
    public static int toWeekMask(int[] days) {
        if (days == null || days.length != 7) {
            return -1;
        }
        int mask = 0;
        for (int i = 0; i < 7; i++) {
            // Only the low bit of each entry counts, so 2 acts as 0 and 3 as 1. For example,
            // {1,0,1,0,0,0,0} gives 0b101 = 5.
            mask |= (days[i] & 1) << i;
        }
        return mask;
    }

    /**
     * Inverse of toWeekMask, and bits above 6 are ignored. For example, 5 gives {1,0,1,0,0,0,0}.
     */
    public static int[] toWeekDays(int mask) {
        int[] days = new int[7];
        for (int i = 0; i < 7; i++) {
            days[i] = (mask >> i) & 1;
        }
        return days;
    }

    /** {month (1-12), day} of the next time hour:minute comes: today if still ahead, else tomorrow. */
    public static byte[] toDateBytes(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now, or earlier in the current minute, counts as passed. At 10:30:20,
        // 10:30 gives tomorrow.
        if (!next.after(now)) {
            // add rolls over month and year, so on 31 Dec a passed time gives {1, 1}.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Calendar.MONTH is 0-based, hence the +1.
        return new byte[]{(byte) (next.get(Calendar.MONTH) + 1), (byte) next.get(Calendar.DAY_OF_MONTH)};
    }

    /** Scene byte of the set command; -1 (no scene) gives 0xFF. */
    public static byte toModeByte(int sceneIndex) {
        // The cast keeps the low 8 bits. -1 becomes 0xFF, 2 becomes 0x02, and 256 wraps to 0x00.
        return (byte) sceneIndex;
    }

    /** A one-time alarm has expired when its month/day/hour:minute of this year is not ahead of now. */
    public static boolean isExpired(AlarmInfo alarm) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        // Built in the current year only, so a month/day already past this year counts as expired.
        // No next-year date is tried.
        at.set(now.get(Calendar.YEAR), alarm.month - 1, alarm.day, alarm.hour, alarm.minute, 0);
        at.set(Calendar.MILLISECOND, 0);
        return !at.after(now);
    }

    public static String formatTime(int hour, int minute) {
        // -1 in either field means unset and gives an empty string.
        if (hour == -1 || minute == -1) {
            return "";
        }
        // Two digits each, so 9 and 5 give "09:05".
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public static String formatDuration(int minutes) {
        return minutes == -1 ? "" : String.valueOf(minutes);
    }

    // ---- display ----

    public static float dpToPx(double dp) {
        // At density 2.0, 16 dp gives 32 px.
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(double px) {
        return (float) (px / context.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize() {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when the real display is taller or wider than the area apps get, i.e. a navigation bar takes the rest. */
    public static boolean hasNavigationBar(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(app);
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    public static int getNavigationBarHeight(Context ctx) {
        Resources res = ctx.getResources();
        // 0 when the platform defines no navigation_bar_height dimen. The size is returned whether
        // or not a bar is actually shown.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // ---- messages, resources, sound ----

    public static void showToast(final int resId) {
        showToast(context.getString(resId));
    }

    public static void showToast(final String text) {
        // Posted to the main looper, so this can be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void playSound(int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // create returns null when the resource cannot be played, and then nothing sounds.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call makes its own player, and the player is released once it finishes.
                mp.release();
            }
        });
        player.start();
    }

    // ---- tap feedback and colour ----

    /** Tap feedback: a short shrink-and-back pulse of the tapped view. */
    public static void animateClick(View view) {
        ScaleAnimator.ScaleConfig config = new ScaleAnimator.ScaleConfig();
        config.setScale(0.9f);
        // Scale 0.9 with 100 ms per half, so the whole pulse takes 200 ms.
        ScaleAnimator.create(view, 100, config).start();
    }

    /** Fades the view out and back in over the given time. */
    public static void animateView(View view, int durationMs) {
        // Alpha goes 1 → 0.3 → 1, so the view ends fully opaque.
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f);
        fade.setDuration(durationMs);
        fade.start();
    }

    /** Hue in degrees, saturation and value in 0..1 (Color.RGBToHSV). */
    public static float[] rgbToHsv(int red, int green, int blue) {
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        return hsv;
    }

    /** Scale pulse: the view shrinks (or grows) to the configured scale and comes back. */
    public static class ScaleAnimator {

        public static class ScaleConfig {
            float scale = 1f;

            public ScaleConfig() {
            }

            public void setScale(float scale) {
                this.scale = scale;
            }
        }

        /** Each half of the pulse takes {@code durationMs}. */
        public static AnimatorSet create(View view, int durationMs, ScaleConfig config) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, config.scale, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1f, config.scale, 1f));
            // AnimatorSet.setDuration sets each child's duration. Each child runs 1 → scale → 1
            // over twice durationMs, so each half takes durationMs.
            set.setDuration(durationMs * 2L);
            return set;
        }
    }
}
