/*
 * Static getters and setters over the app's private SharedPreferences. The context comes from the
 * first PreferenceStore constructed and is kept for the process, so one instance must exist before
 * any static method runs; until then appContext is null and every call fails. Values are split
 * across three files: "user" for the account, newest version and update flag, "mesh" for the mesh
 * account, and "MeshLamp" for the generic string helpers and the saved colors.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;


    public PreferenceStore(Context context) {
        // Only the first context is kept; later instances leave it unchanged.
        if (null == PreferenceStore.appContext)
            PreferenceStore.appContext = context;

    }
    // 返回用户名
    public static String getAccount() {
        String username;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        username = sp.getString("account", "");
        return username;
    }

    public static void saveAccount(String username) {
        SharedPreferences.Editor editor;
        editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("account", username);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        editor.apply();
    }

    public static void saveLocalNewestVersion(String local_newest) {
        SharedPreferences.Editor editor;
        editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("local_newest_version", local_newest);
        editor.apply();

    }

    public static String getLocalNewestVersion() {
        String local_newest;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        local_newest = sp.getString("local_newest_version", "");
        return local_newest;
    }


    public static void setNeedUpdate(boolean needUpdate) {
        SharedPreferences.Editor editor;
        editor = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putBoolean("need_update", needUpdate);
        editor.apply();

    }

    public static boolean isNeedUpdate() {
        boolean needUpdate;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        // An unset update flag reads as false.
        needUpdate = sp.getBoolean("need_update", false);
        return needUpdate;
    }

    //保存获取上次操作的颜色
    public static String getColorLumpOneW() {

        // Each color getter and saver pair shares one key in the "MeshLamp" file through getString
        // and putString; the getter falls back to an empty string when the key is unset.
        return getString("color_lump_one_w", "");
    }

    public static void saveColorLumpOneW(String input) {
        putString("color_lump_one_w", input);
    }

    public static String getColorLumpOneC() {

        return getString("color_lump_one_c", "");
    }

    public static void saveColorLumpOneC(String input) {
        putString("color_lump_one_c", input);
    }

    public static String getColorLumpTwo() {

        return getString("color_lump_two", "");
    }

    public static void saveColorLumpTwo(String input) {
        putString("color_lump_two", input);
    }


    public static String getColorLumpFourW() {

        return getString("color_lump_four_w", "");
    }

    public static void saveColorLumpFourW(String input) {
        putString("color_lump_four_w", input);
    }

    public static String getColorLumpFourC() {

        return getString("color_lump_four_c", "");
    }

    public static void saveColorLumpFourC(String input) {
        putString("color_lump_four_c", input);
    }

    public static String getColorLumpThree() {

        return getString("color_lump_three", "");
    }

    public static void saveColorLumpThree(String input) {
        putString("color_lump_three", input);
    }

    public static String getColorLumpFive() {

        return getString("color_lump_five", "");
    }

    public static void saveColorLumpFive(String input) {
        putString("color_lump_five", input);
    }

    public static String getMeshAccount() {
        String response;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        // Uses the same "account" key as the user account but in the "mesh" file, so the two
        // values are independent; unset reads as "ExampleMesh".
        response = sp.getString("account", "ExampleMesh");
        return response;
    }

    public static void saveMeshAccount(String username) {
        SharedPreferences.Editor editor;
        editor = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE).edit();
        editor.putString("account", username);
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        String value;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE);
        value = sp.getString(key, defaultValue);
        return value;
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor;
        editor = appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads a boolean from any named file; a missing key reads as true, unlike isNeedUpdate, which
     * defaults to false.
     */
    public static Boolean getBooleanPref(String pref, String valueFlag) {
        Boolean response;
        SharedPreferences sp;
        sp = appContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        response = sp.getBoolean(valueFlag, true);
        return response;
    }


}
