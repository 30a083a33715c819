package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one database of the app. getDatabase opens it again after shutdown, because the
 * stores are used again when a screen is re-created.
 */
public class DatabaseManager {

    public static DatabaseManager instance;
    public DatabaseHelper helper;
    public SQLiteDatabase database;

    public DatabaseManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Runs on every launcher start; only the first call takes the helper.
     */
    public static synchronized void initialize(DatabaseHelper helper) {
        // Later calls keep the first helper and ignore the one passed in.
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    /**
     * Null until initialize has run.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Opens the database on first use, and again after shutdown has closed the helper.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void shutdown() {
        // Closing the helper closes the open database. Clearing the field makes the next
        // getDatabase reopen it.
        helper.close();
        database = null;
    }

    /**
     * First run: writes the default network "Fulife" with its tables into "DefaultMesh", and the
     * "MeshLamp" account that opens it, so later launches find both.
     */
    public void init() {
        // One timestamp feeds both time arguments of the user row.
        String now = String.valueOf(System.currentTimeMillis());
        // This must come first: insertRecord writes the network's row into the mesh table's
        // current table, which is "DefaultMesh" only after this call.
        AppState.getMeshTable().setTableName("DefaultMesh");
        DataTableFactory.getInstance().insertRecord("Fulife", "Fulife", CodeVerifier.decode("Fulife"), "");
        // The user row names "DefaultMesh" as its mesh table, the same table the network was
        // written into above.
        AppState.getStorageDao().insertUser("MeshLamp", "", "", "", "", "", "Fulife", "DefaultMesh", now, now);
    }
}
