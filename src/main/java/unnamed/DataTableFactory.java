package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Names, creates and drops the device and group tables that each network owns, and records a new
 * network in the current mesh table.
 */
public class DataTableFactory {

    public static DataTableFactory instance;

    /**
     * The second null check inside the lock keeps a thread that waited for the lock from creating
     * a second factory.
     */
    public static DataTableFactory getInstance() {
        if (instance == null) {
            synchronized (DataTableFactory.class) {
                if (instance == null) {
                    instance = new DataTableFactory();
                }
            }
        }
        return instance;
    }

    /**
     * One name yields a pair of tables that differ only by prefix: "x" gives "Dx" and "Gx".
     * dropTables relies on the same prefixes.
     */
    public String deviceTableName(String name) {
        return "D" + name;
    }

    public String groupTableName(String name) {
        return "G" + name;
    }

    /**
     * Creates the network's device and group tables and writes its row, with the factory name and
     * password every network is made with, into the current mesh table.
     */
    public long insertRecord(String name, String meshName, String password, String gatewayId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // IF NOT EXISTS means a second call for the same name keeps the existing tables and their
        // rows. The name is quoted, so it may contain spaces.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + deviceTableName(name) + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, id TEXT, type TEXT, red INTEGER, green INTEGER, blue INTEGER, warm INTEGER,"
                + " cold INTEGER, grouptext TEXT, scenetext TEXT, alarmtext TEXT, firmware TEXT,"
                + " brightness INTEGER, macaddress TEXT, dayandnight TEXT, NetId TEXT, Net_pid TEXT,"
                + " controlparam TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + groupTableName(name) + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, id TEXT, devicetext TEXT, scenetext TEXT, alarmtext TEXT, icon TEXT,"
                + " keytext TEXT, dayandnight TEXT)");
        // Returns the row id from insertMesh. Unlike the tables, the mesh row has no guard, so a
        // repeated call adds another row. The creation time is stored as millisecond text.
        return AppState.getMeshTable().insertMesh(meshName, password, "Fulife", "2846",
                String.valueOf(System.currentTimeMillis()), deviceTableName(name), groupTableName(name),
                gatewayId, "", "", "", "");
    }

    /**
     * Removes only the two tables; the network's row in the mesh table stays.
     */
    public void dropTables(String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL("DROP TABLE IF EXISTS \"" + deviceTableName(name) + "\"");
        db.execSQL("DROP TABLE IF EXISTS \"" + groupTableName(name) + "\"");
    }
}
