/*
 * Writes content as UTF-8 to fileName in the app's files directory, replacing earlier contents,
 * and returns false instead of throwing on any IOException.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a text file into the app's files directory.
 */
public final class FileSaver {

    public static boolean saveToFile(String fileName, String content) {
        File file = new File(AppState.application.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
