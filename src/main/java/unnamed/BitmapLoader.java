package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Group icons, kept in the assets as 0.png, 1.png, ... so that an icon's index is its file name.
 */
public class BitmapLoader {

    public static Bitmap loadAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing or unreadable asset gives null. decodeStream also gives null for data it
            // cannot decode.
            return null;
        }
    }

    /**
     * Every group icon in index order, up to the first missing file.
     */
    public static List<Bitmap> loadGroupIcons() {
        List<Bitmap> icons = new ArrayList<>();
        Bitmap icon;
        // Stops at the first gap. With 0.png, 1.png and 3.png, only two icons load.
        while ((icon = loadAsset(AppState.application, icons.size() + ".png")) != null) {
            icons.add(icon);
        }
        return icons;
    }
}
