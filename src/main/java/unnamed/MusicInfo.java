package unnamed;

import android.net.Uri;

/**
 * One track of the device's audio library: its title, artist and content Uri.
 */
public class MusicInfo {
    public String name;
    public String singer;
    public Uri uri;

    /**
     * Keeps the three values as given, with no checks.
     */
    public MusicInfo(String name, String singer, Uri uri) {
        this.name = name;
        this.singer = singer;
        this.uri = uri;
    }
}
