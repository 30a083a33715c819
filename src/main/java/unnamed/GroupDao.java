/*
 * Stores and reads group rows through the database from DatabaseManager, in whatever table
 * TABLENAME names at the time of the call. insert writes every column at once, each update method
 * changes a single column through the private update helper, and queryAll turns all rows into
 * GroupInfo objects keyed by address. Every public method except setTableName is synchronized on
 * the instance, so setTableName should be called before another network's rows are read or
 * written.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Data access for group rows in one SQLite table, written like DeviceDao: rows match on the text
 * column "id" (the group address).
 */
public class GroupDao {

    /**
     * Mutable so setTableName can point this instance at another network's table.
     */
    public String TABLENAME = "GFulife";

    public synchronized long insert(String name, String groupId, String deviceText, String sceneText,
                                    String alarmText, String icon, String keyText, String dayAndNight) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("id", groupId);
        values.put("devicetext", deviceText);
        values.put("scenetext", sceneText);
        values.put("alarmtext", alarmText);
        values.put("icon", icon);
        values.put("keytext", keyText);
        values.put("dayandnight", dayAndNight);
        // Returns the new row id, or -1 when SQLite could not insert.
        return db.insert(TABLENAME, null, values);
    }

    /**
     * Keyed by group address. The bound keys and the member lamps are read from their JSON lists.
     */
    public synchronized SparseArray<GroupInfo> queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(TABLENAME, null, null, null, null, null, null);
        SparseArray<GroupInfo> list = new SparseArray<>();
        // A null cursor gives an empty result instead of an error.
        if (cursor == null) {
            return list;
        }
        // Column indexes are looked up once before the loop; devicetext is the exception and is
        // looked up on every row.
        int nameCol = cursor.getColumnIndex("name");
        int idCol = cursor.getColumnIndex("id");
        int iconCol = cursor.getColumnIndex("icon");
        int keyCol = cursor.getColumnIndex("keytext");
        while (cursor.moveToNext()) {
            GroupInfo group = new GroupInfo();
            group.name = cursor.getString(nameCol);
            // The id column holds the address as decimal text, e.g. "32785" for 0x8011, and must
            // parse as an int.
            group.meshAddress = Integer.parseInt(cursor.getString(idCol));
            String icon = cursor.getString(iconCol);
            // An empty or missing icon becomes index 0.
            group.icon = TextUtils.isEmpty(icon) ? 0 : Integer.parseInt(icon);
            String keys = cursor.getString(keyCol);
            // keytext is a JSON array of addresses, e.g. "[32769,32770]" for 0x8001 and 0x8002;
            // empty text gives an empty list.
            group.keyGroups = TextUtils.isEmpty(keys) ? new ArrayList<Integer>()
                    : new ArrayList<>(JSON.parseArray(keys, Integer.class));
            group.members = new SparseArray<>();
            String devices = cursor.getString(cursor.getColumnIndex("devicetext"));
            if (!TextUtils.isEmpty(devices)) {
                // Each address is both key and value, so duplicates in the JSON collapse to one
                // member.
                for (Integer address : JSON.parseArray(devices, Integer.class)) group.members.put(address, address);
            }
            // A later row with the same address replaces the earlier one in the result.
            list.put(group.meshAddress, group);
        }
        cursor.close();
        return list;
    }

    public void setTableName(String tableName) {
        // null or "" keeps the current table.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        TABLENAME = tableName;
    }

    public synchronized boolean containsName(String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(TABLENAME, new String[]{"id"}, "name=? ", new String[]{name}, null, null, null);
        // True when at least one row has exactly this name.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * The stored name of a group, or null when no row has this id.
     */
    public synchronized String queryName(String groupId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(TABLENAME, new String[]{"name"}, "id=?", new String[]{groupId}, null, null, null);
        String name = null;
        if (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    public synchronized int updateIcon(String groupId, String icon) {
        // Returns the number of rows changed, 0 when no row has this id; note the id comes first
        // here but last in the other update methods.
        return update("icon", icon, groupId);
    }

    public synchronized int updateKeys(String keyText, String groupId) {
        return update("keytext", keyText, groupId);
    }

    public synchronized int updateName(String name, String groupId) {
        return update("name", name, groupId);
    }

    /** Saves the member lamps' addresses (a JSON list). */
    public synchronized int updateDevices(String deviceText, String groupId) {
        return update("devicetext", deviceText, groupId);
    }

    public synchronized int delete(String groupId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Returns the number of rows removed.
        return db.delete(TABLENAME, "id=?", new String[]{groupId});
    }

    /**
     * Not synchronized itself, but it is only called from synchronized methods, so it runs under
     * the instance lock.
     */
    private int update(String column, String value, String groupId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.update(TABLENAME, values, "id=?", new String[]{groupId});
    }
}
