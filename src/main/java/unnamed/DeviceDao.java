/*
 * Keeps device records in one SQLite table of the database that DatabaseManager provides.
 * insertDevice writes a full row, the update methods rewrite chosen columns of the rows with a
 * given id, and deleteById removes rows. queryAll rebuilds MeshDeviceInfo objects keyed by mesh
 * address, and hasName tests whether a name is taken. Every method that touches the database is
 * synchronized on the DAO instance; setTableName is not synchronized, and it switches the table
 * that all later calls use. Column names are written as string literals in each method, so insert,
 * query and update must stay in step.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

public class DeviceDao {


    /**
     * The default table; it is public and mutable, and setTableName replaces it.
     */
    public String TABLENAME = "DFulife";

    public DeviceDao() {

    }


    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. The id is stored as text, and
     * queryAll parses it as an int, so it must be a decimal integer. The controlparam column is
     * not written here; saveControlParam fills it later.
     */
    public synchronized long insertDevice(String name, String deviceId, String sceneText, String groupText, int red,
                                          int green, int blue, int warm, int cold, String type, String alarm,
                                          int brightness, String firmware, String macaddress,
                                          String dayAndNight, String ip, String port) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("id", deviceId);
        values.put("type", type);
        values.put("red", red);
        values.put("green", green);
        values.put("warm", warm);
        values.put("cold", cold);
        values.put("blue", blue);
        values.put("grouptext", groupText);
        values.put("scenetext", sceneText);
        values.put("alarmtext", alarm);
        values.put("firmware", firmware);
        values.put("brightness", brightness);
        values.put("macaddress", macaddress);
        values.put("dayandnight", dayAndNight);
        values.put("NetId", ip);
        values.put("Net_pid", port);
        return db.insert(TABLENAME, null, values);
    }

    public synchronized SparseArray<MeshDeviceInfo> queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // All columns, with no filter and no ordering; the SparseArray below orders entries by key
        // anyway.
        Cursor cursor = db.query(TABLENAME, null, null, null, null, null,
                null);
        SparseArray<MeshDeviceInfo> list = new SparseArray<>();
        // A null cursor gives an empty map instead of an exception.
        if (cursor == null) {
            return list;
        }
        // Column indexes are looked up once before the loop; getColumnIndex returns -1 for a
        // column the table lacks.
        int nameCol = cursor.getColumnIndex("name");

        int typeCol = cursor.getColumnIndex("type");
        int idCol = cursor.getColumnIndex("id");
        int redCol = cursor.getColumnIndex("red");
        int blueCol = cursor.getColumnIndex("blue");
        int greenCol = cursor.getColumnIndex("green");
        int coldCol = cursor.getColumnIndex("cold");
        int warmCol = cursor.getColumnIndex("warm");
        int brightnessCol = cursor.getColumnIndex("brightness");
        int firmwareCol = cursor.getColumnIndex("firmware");
        int dayAndNightCol = cursor.getColumnIndex("dayandnight");
        int alarmCol = cursor.getColumnIndex("alarmtext");
        int ipCol = cursor.getColumnIndex("NetId");
        int portCol = cursor.getColumnIndex("Net_pid");
        int macAddressCol = cursor.getColumnIndex("macaddress");
        int controlParamCol = cursor.getColumnIndex("controlparam");
        String name = null;
        String type = null;
        String id = null;
        String dayAndNight = null;
        String alarm = null;
        String ip = null;
        String port = null;
        String macaddress = null;

        int r = 0;
        int b = 0;
        int g = 0;
        int w = 0;
        int c = 0;
        int brightness = 0;
        String firmware = null;

        while (cursor.moveToNext()) {
            name = cursor.getString(nameCol);
            id = cursor.getString(idCol);
            type = cursor.getString(typeCol);
            // These two values are read and then dropped; scene and group text are never copied
            // into MeshDeviceInfo.
            cursor.getString(cursor.getColumnIndex("scenetext"));
            cursor.getString(cursor.getColumnIndex("grouptext"));
            dayAndNight = cursor.getString(dayAndNightCol);
            alarm = cursor.getString(alarmCol);
            ip = cursor.getString(ipCol);
            port = cursor.getString(portCol);
            macaddress = cursor.getString(macAddressCol);
            r = cursor.getInt(redCol);
            b = cursor.getInt(blueCol);
            g = cursor.getInt(greenCol);
            w = cursor.getInt(warmCol);
            c = cursor.getInt(coldCol);
            brightness = cursor.getInt(brightnessCol);
            firmware = cursor.getString(firmwareCol);

            // A fresh object is built for each row, while the locals above are only reused as
            // scratch.
            MeshDeviceInfo deviceInfo = new MeshDeviceInfo();
            // The parsed id becomes the map key, so if two rows share an id, only the later row is
            // kept.
            deviceInfo.meshAddress = Integer.parseInt(id);
            deviceInfo.name = name;
            deviceInfo.macAddress = macaddress;
            deviceInfo.brightness = brightness;
            deviceInfo.firmware = firmware;
            // Read straight from the cursor; it is null for rows where saveControlParam never ran.
            deviceInfo.customData = cursor.getString(controlParamCol);
            deviceInfo.dayNight = JsonUtils.parseDayAndNight(dayAndNight);
            deviceInfo.alarms = JsonUtils.parseAlarms(alarm);
            // type is stored as text. When it is null, empty or the literal "type", the fixed
            // default 41215 is used; otherwise the text is parsed as an int.
            if (!TextUtils.isEmpty(type) && !type.equals("type")) {
                deviceInfo.deviceType = Integer.parseInt(type);
            } else {
                deviceInfo.deviceType = 41215;
            }
            // refresh is called only after every field has been set.
            deviceInfo.refresh();
            list.put(deviceInfo.meshAddress, deviceInfo);
        }
        cursor.close();
        return list;
    }

    public synchronized boolean hasName(String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.query(TABLENAME, new String[]{"id"}, "name=? ",
                new String[]{name}, null, null, null);
        // Returns true only when the first row with this name has an id other than -1. For
        // example, a row ("Lamp", "3") gives true, a row ("Lamp", "-1") gives false, and no
        // matching row gives false.
        boolean result = true;

        if (cursor.moveToNext()) {

            int idIndex = cursor.getColumnIndex("id");
            // getColumnIndex returns -1 when the column is absent; that case is reported as false.
            if (idIndex == -1) {
                cursor.close();
                return false;
            }
            String idText = cursor.getString(cursor
                    .getColumnIndex("id"));
            cursor.close();
            int id = Integer.parseInt(idText);
            if (id == -1) {
                result = false;
            } else {
                result = true;
            }

        } else {
            cursor.close();
            result = false;
        }
        return result;
    }

    public void setTableName(String tableName) {
        // A null or empty name is ignored, and the previous table stays in use.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        TABLENAME = tableName;
    }

    /**
     * Each update method returns the number of rows changed, which is 0 when no row has this id.
     */
    public synchronized int updateAlarmText(String alarm, String deviceId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("alarmtext", alarm);
        return db.update(TABLENAME, values, "id=?",
                new String[]{deviceId});
    }

    public synchronized int updateDayAndNight(String deviceId, String dayAndNight) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("dayandnight", dayAndNight);
        return db.update(TABLENAME, values, "id=?",
                new String[]{deviceId});
    }

    /**
     * type is written as text, so it must follow the parsing rules that queryAll applies: decimal
     * text, or empty for the default.
     */
    public synchronized int updateTypeAndName(String type, String name, String id) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        return db.update(TABLENAME, values, "id=?", new String[]{id});
    }

    public synchronized int updateMacAddress(String macAddress, String id) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("macaddress", macAddress);
        return db.update(TABLENAME, values, "id=?", new String[]{id});
    }

    /**
     * Removes every row with this id and returns how many rows were deleted, which is 0 when none
     * match.
     */
    public synchronized int deleteById(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        return db.delete(TABLENAME, "id=?", new String[]{id});
    }

    /**
     * controlparam is the one column that insertDevice leaves unset; queryAll copies it into
     * customData.
     */
    public synchronized int saveControlParam(String controlParam, String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("controlparam", controlParam);
        return db.update(TABLENAME, values, "id=?", new String[]{id});
    }

    public synchronized int updateName(String name, String id) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.update(TABLENAME, values, "id=?", new String[]{id});
    }


}
