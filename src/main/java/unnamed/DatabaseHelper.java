/*
 * SQLiteOpenHelper runs onCreate only when the database file is new. DatabaseManager wraps this
 * helper and opens it through getWritableDatabase.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates its fixed tables: user_info and the default mesh table
 * "DefaultMesh". The per-network device and group tables are made by DataTableFactory.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "mesh_lamp.db";
    /**
     * Raising this runs onUpgrade, which leaves existing tables unchanged. Table changes in
     * onCreate reach only new installs.
     */
    public static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT,"
                + " password TEXT, country TEXT, country_code TEXT, nick_name TEXT, icon_path TEXT,"
                + " recently_mesh TEXT, mesh_table TEXT, login_time TEXT, create_time TEXT)");
        // The twelve columns after _id take, in order, the values DataTableFactory.insertRecord
        // passes to insertMesh.
        db.execSQL("CREATE TABLE IF NOT EXISTS DefaultMesh (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account TEXT, password TEXT, factory_name TEXT, factory_password TEXT, table_time TEXT,"
                + " device_table_name TEXT, group_table_name TEXT, gatewayId TEXT, color_lump TEXT,"
                + " mesh_scene_data TEXT, mesh_alarm_data TEXT, net_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
